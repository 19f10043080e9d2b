/*
 * Looks up the binder's views inside an ad container and sets the container's click listener. It
 * can also strip click listeners again from a container and, if asked, from its whole subtree.
 */
package com.nordenor.android.sdk.nativeads;

import android.view.View;
import android.view.ViewGroup;

/** Finds the bound views of an ad container and attaches the networks' listeners to it. */
public class AdClientNativeAdRenderer {
    private final AdClientNativeAdBinder binder;

    public AdClientNativeAdRenderer(AdClientNativeAdBinder binder) {
        this.binder = binder;
    }

    public View getViewByType(View container, AdClientNativeAdBinder.ViewType type) {
        Integer viewId = binder.getViewId(type);
        // An unbound type returns null without a lookup; a bound id that is missing from the
        // container also gives null from findViewById.
        return viewId == null ? null : container.findViewById(viewId);
    }

    public void setOnClickListener(View container, View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }

    /** Undoes an earlier bind on the container; with clearChildViews, on its child views too. */
    public static void removeAdNetworkAdView(View container, boolean clearChildViews) {
        container.setOnClickListener(null);
        if (clearChildViews && container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            // Each child is called with true, so the clearing reaches every depth, for example
            // container, then media view, then the media view's own children.
            for (int i = 0; i < group.getChildCount(); i++) {
                removeAdNetworkAdView(group.getChildAt(i), true);
            }
        }
    }
}
