/*
 * A FrameLayout that counts as active while it has any child. reset removes every child, so
 * isActive stays false until a view is added again.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds a network's media while it is active. */
public class AdClientMediaView extends FrameLayout {
    public AdClientMediaView(Context context) {
        super(context);
    }

    public boolean isActive() {
        return getChildCount() > 0;
    }

    public void reset() {
        removeAllViews();
    }
}
