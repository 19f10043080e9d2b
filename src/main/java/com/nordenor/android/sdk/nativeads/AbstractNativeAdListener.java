/*
 * Callbacks the app implements to follow one native ad; each receives the context and the ad. The
 * adapter calls onFailedToLoadAd with the message of any exception its load step throws.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;

/** What happens to a native ad; the app subclasses it. */
public abstract class AbstractNativeAdListener {
    public abstract void onLoadedAd(Context context, AdClientNativeAd nativeAd, boolean isLoaded);

    public abstract void onFailedToLoadAd(Context context, AdClientNativeAd nativeAd, String error);

    public abstract void onImpression(Context context, AdClientNativeAd nativeAd);

    public abstract void onClickedAd(Context context, AdClientNativeAd nativeAd);
}
