/*
 * Maps each ViewType to a layout view id. Binding a type again replaces its id, and an unbound
 * type gives null, which the renderer turns into a null view.
 */
package com.nordenor.android.sdk.nativeads;

import java.util.EnumMap;
import java.util.Map;

/** Which view of the app's ad layout, by id, plays which part. */
public class AdClientNativeAdBinder {
    public enum ViewType {
        MEDIA_VIEW, PRIVACY_ICON_IMAGE_VIEW
    }

    private final Map<ViewType, Integer> viewIds = new EnumMap<>(ViewType.class);

    public AdClientNativeAdBinder bindView(ViewType type, int viewId) {
        viewIds.put(type, viewId);
        return this;
    }

    public Integer getViewId(ViewType type) {
        return viewIds.get(type);
    }
}
