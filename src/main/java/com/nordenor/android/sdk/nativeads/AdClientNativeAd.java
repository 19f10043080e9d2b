/*
 * Holds what the network adapters need from the app's ad: targeting through its ParamParser, the
 * renderer that finds bound views, and the listener for results. Its Handler is tied to the
 * context's main looper, so postRunnableInUIThread queues work for the main thread and never runs
 * it inline.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.os.Handler;

import com.nordenor.android.sdk.util.ParamParser;

/** The app's native ad: its parameters, renderer and listener, shared by the network adapters. */
public class AdClientNativeAd {
    private final Handler uiHandler;
    private final ParamParser paramParser = new ParamParser();
    private AdClientNativeAdRenderer renderer;
    private AbstractNativeAdListener nativeAdListener;

    public AdClientNativeAd(Context context) {
        // Uses the context's main looper and not the calling thread's, so the ad can be created on
        // any thread and still post to the UI.
        uiHandler = new Handler(context.getMainLooper());
    }

    public void postRunnableInUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public ParamParser getParamParser() {
        return paramParser;
    }

    public AdClientNativeAdRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(AdClientNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public AbstractNativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    public void setNativeAdListener(AbstractNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }
}
