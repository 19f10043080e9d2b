/*
 * Base class for one network's native ad. Subclasses implement load, prepareView and the
 * impression hooks, and fill the image and text asset maps that the app reads back by AssetType.
 * loadAd takes the listener from the shared AdClientNativeAd, then runs load either inline or
 * posted to the main thread, and reports any exception as a failed load. showAd binds the ad to
 * the app's container and, unless the subclass waits for a minimum shown time, sends impressions
 * at once; destroy empties the assets and drops the listener.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.nativeads.asset.AssetType;
import com.nordenor.android.sdk.nativeads.asset.ImageAsset;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.EnumMap;
import java.util.Map;

/** One ad network's side of a native ad: loads it, copies its assets and shows it in the app's container. */
public abstract class AdClientNativeAdNetworkAdapter {
    private final AdNetworkType adNetworkType;
    private final Context context;
    private final AdClientNativeAd nativeAd;
    private final Map<AssetType, ImageAsset> imageAssets = new EnumMap<>(AssetType.class);
    private final Map<AssetType, String> textAssets = new EnumMap<>(AssetType.class);
    private boolean impressionsSentBySupportNetwork;
    private boolean supportNetworkHasPrivacyIcon;
    /**
     * Null before the first loadAd and again after destroy; subclasses use it for their callbacks.
     */
    protected AbstractNativeAdListener abstractNativeAdListener;

    public AdClientNativeAdNetworkAdapter(AdNetworkType adNetworkType, Context context, AdClientNativeAd nativeAd) {
        this.adNetworkType = adNetworkType;
        this.context = context;
        this.nativeAd = nativeAd;
    }

    protected abstract boolean loadInUiThread();

    protected abstract void load() throws Exception;

    protected abstract void prepareView(View container) throws Exception;

    public abstract boolean isHasOwnMediaViewLogic();

    public abstract void sendImpressionsFromSupportNetwork(View container);

    public abstract boolean waitForShowedMinimalTimeFromSupportNetwork();

    public void loadAd() {
        // Read at each call, so a listener set on the ad later is only seen by the next loadAd.
        abstractNativeAdListener = nativeAd.getNativeAdListener();
        Runnable loader = new Runnable() {
            @Override
            public void run() {
                try {
                    load();
                } catch (Exception e) {
                    // The message may be null for an exception that has none.
                    abstractNativeAdListener.onFailedToLoadAd(context, nativeAd, e.getMessage());
                }
            }
        };
        // When posted, loadAd returns before load starts; otherwise load runs on the caller's
        // thread and has finished when loadAd returns.
        if (loadInUiThread()) {
            nativeAd.postRunnableInUIThread(loader);
        } else {
            loader.run();
        }
    }

    public void showAd(View container) {
        try {
            // A failing prepareView is only logged, and the impression step below still runs.
            prepareView(container);
        } catch (Exception e) {
            AdClientLog.e("AdClientSDK", "Error preparing " + adNetworkType + " ad view: " + e.getMessage(), e);
        }
        // If the subclass returns true, it sends impressions itself later.
        if (!waitForShowedMinimalTimeFromSupportNetwork()) {
            sendImpressionsFromSupportNetwork(container);
        }
    }

    public void destroy() {
        // Afterwards getImageAsset and getTextAsset return null; the impression and privacy-icon
        // flags keep their values.
        imageAssets.clear();
        textAssets.clear();
        abstractNativeAdListener = null;
    }

    public AdClientNativeAd getNativeAd() {
        return nativeAd;
    }

    public Context getContext() {
        return context;
    }

    protected void addImageAsset(AssetType type, ImageAsset asset) {
        imageAssets.put(type, asset);
    }

    protected void addTextAsset(AssetType type, String text) {
        textAssets.put(type, text);
    }

    public ImageAsset getImageAsset(AssetType type) {
        return imageAssets.get(type);
    }

    public String getTextAsset(AssetType type) {
        return textAssets.get(type);
    }

    public boolean isImpressionsSentBySupportNetwork() {
        return impressionsSentBySupportNetwork;
    }

    protected void setImpressionsSentBySupportNetwork(boolean impressionsSentBySupportNetwork) {
        this.impressionsSentBySupportNetwork = impressionsSentBySupportNetwork;
    }

    public boolean isSupportNetworkHasPrivacyIcon() {
        return supportNetworkHasPrivacyIcon;
    }

    protected void setSupportNetworkHasPrivacyIcon(boolean supportNetworkHasPrivacyIcon) {
        this.supportNetworkHasPrivacyIcon = supportNetworkHasPrivacyIcon;
    }
}
