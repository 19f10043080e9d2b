/*
 * Adapts the MoPub native ad library to the SDK's native ad contract. The constructor rejects any
 * context that is not an Activity and posts library initialization to the UI thread. load()
 * requests a static native ad with targeting keywords, and on success copies its assets into the
 * SDK's asset slots. prepareView() wires the loaded ad's impression and click events, the
 * container click and the privacy icon back to the library. The stored NativeAd links loading,
 * view preparation, impression sending and destroy, and prepareView and
 * sendImpressionsFromSupportNetwork act on it only after a load has stored it.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AdClientMediaView;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdBinder;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdNetworkAdapter;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.asset.AssetType;
import com.nordenor.android.sdk.nativeads.asset.ImageAsset;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.common.util.Drawables;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.lang.reflect.Method;
import java.util.EnumSet;

public class MoPubNativeAdapter extends AdClientNativeAdNetworkAdapter {

    /**
     * Set only in onNativeLoad and cleared in destroy(), so it stays null until a load succeeds;
     * prepareView and sendImpressionsFromSupportNetwork check it before using it.
     */
    private NativeAd mopubNativeAd;
    private MoPubNative moPubNative;
    private MoPubAdRenderer moPubAdRenderer;
    /**
     * True from the start of a reflective impression call until onImpression fires or the call
     * throws; while true, further send attempts are ignored.
     */
    private boolean isSendingImpression = false;
    /**
     * Serves both as the ad unit for each request and as the id passed to SdkConfiguration during
     * library initialization.
     */
    private String adUnitId;

    public MoPubNativeAdapter(
            @NonNull final Context context,
            @NonNull AdClientNativeAd nativeAd,
            String adUnitId
    ) throws Exception {
        super(AdNetworkType.MO_PUB, context, nativeAd);
        this.adUnitId = adUnitId;

        // The check runs after super(...), so the base class is built even for a rejected context,
        // but the exception leaves the caller with no adapter.
        if(!(context instanceof Activity)) {
            throw new Exception("Context not is instance of Activity");
        }

        // Initialization is posted rather than run inline, and initializeSdk skips it when the
        // library reports it is already initialized, so several adapters do not initialize it
        // twice.
        getNativeAd().postRunnableInUIThread(new Runnable() {
            @Override
            public void run() {
                initializeSdk(context);
            }
        });
    }

    @Override
    protected boolean loadInUiThread() {
        // Returning true makes the base class run load() on the UI thread.
        return true;
    }

    @Override
    protected void load() throws Exception {
        MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener =
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        AdClientLog.d("AdClientSDK", "[MO_PUB] [NATIVE] onNativeLoad");
                        // The ad is stored before its type is checked. Only a StaticNativeAd leads
                        // to a listener callback here; for any other ad type the ad is kept but
                        // neither the loaded nor the failed callback fires.
                        mopubNativeAd = nativeAd;
                        if(nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
                            StaticNativeAd staticNativeAd = (StaticNativeAd) nativeAd.getBaseNativeAd();

                            if (staticNativeAd != null) {
                                fillStaticNativeAd(staticNativeAd);
                                abstractNativeAdListener.onLoadedAd(getContext(), getNativeAd(), true);
                            } else {
                                abstractNativeAdListener.onFailedToLoadAd(getContext(), getNativeAd(), "Error of loading MoPub native ad");
                            }
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        AdClientLog.d("AdClientSDK", "[MO_PUB] [NATIVE] onNativeFail: " +
                                (nativeErrorCode != null ? nativeErrorCode.toString() : ""));
                        // A null error code reaches the listener as null, while the log line shows
                        // an empty string in its place.
                        abstractNativeAdListener.onFailedToLoadAd(getContext(), getNativeAd(), nativeErrorCode != null ? nativeErrorCode.toString() : null);
                    }
                };
        // A new request object is built on each load and kept in the field so destroy() can
        // release it; results arrive later through the listener above.
        moPubNative = new MoPubNative(getContext(), adUnitId, moPubNativeNetworkListener);

        // These requested assets line up with the text, image and rating slots that
        // fillStaticNativeAd copies.
        EnumSet<RequestParameters.NativeAdAsset> assetsSet = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);
        RequestParameters.Builder requestParameters = new RequestParameters.Builder();

        TargetingParams targetingParams = getNativeAd().getParamParser().getTargetingParams();

        if (targetingParams != null) {
            if (targetingParams.getLocation() != null) {
                requestParameters.location(targetingParams.getLocation());
            }

            // Keywords are built from age and gender. Age 30 with Gender.MALE gives
            // "m_age:30,m_gender:m". Gender alone, if not MALE, gives "m_gender:f". An age of 0 or
            // less is left out, and with neither value present no keywords are set.
            StringBuilder sb = new StringBuilder();
            if (targetingParams.getAge() > 0) {
                sb.append("m_age:").append(targetingParams.getAge());
            }
            if (targetingParams.getGender() != null) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("m_gender:").append(targetingParams.getGender() == Gender.MALE ? "m" : "f");
            }

            String keywords = sb.toString();
            if (keywords.length() > 0) {
                requestParameters.keywords(keywords);
            }

        }

        requestParameters.desiredAssets(assetsSet);

        // Rendering is done by the SDK itself; this renderer only declares support for static ads.
        moPubAdRenderer = new MoPubAdRenderer() {
            @NonNull
            @Override
            public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
                return null;
            }

            @Override
            public void renderAdView(@NonNull View view, @NonNull BaseNativeAd baseNativeAd) {

            }

            @Override
            public boolean supports(@NonNull BaseNativeAd nativeAd) {
                // Only StaticNativeAd is accepted, which matches the casts to StaticNativeAd in
                // onNativeLoad and prepareView.
                return nativeAd != null && (nativeAd instanceof StaticNativeAd);
            }
        };
        moPubNative.registerAdRenderer(moPubAdRenderer);
        moPubNative.makeRequest(requestParameters.build());
    }

    /**
     * Image assets get width and height 0 because only URLs are read from the ad.
     */
    private void fillStaticNativeAd(StaticNativeAd staticNativeAd) {

        addImageAsset(AssetType.ICON_IMAGE, new ImageAsset(staticNativeAd.getIconImageUrl(), 0, 0));
        addImageAsset(AssetType.MAIN_IMAGE, new ImageAsset(staticNativeAd.getMainImageUrl(), 0, 0));

        addTextAsset(AssetType.TITLE_TEXT, staticNativeAd.getTitle());
        addTextAsset(AssetType.DESCRIPTION_TEXT, staticNativeAd.getText());
        addTextAsset(AssetType.CALL_TO_ACTION_TEXT, staticNativeAd.getCallToAction());
        // The rating is converted to text, so a rating of 4.5 becomes "4.5"; a missing rating is
        // stored as null.
        addTextAsset(AssetType.RATING, staticNativeAd.getStarRating() != null ?
                staticNativeAd.getStarRating().toString(): null);

        // The privacy asset depends on the click-through URL, not on the image URL. With a
        // click-through URL but no image URL, an ImageAsset with a null URL is stored, and
        // prepareView shows the library's built-in drawable instead. With no click-through URL,
        // the slot is set to null.
        if (staticNativeAd.getPrivacyInformationIconClickThroughUrl() != null) {
            addImageAsset(AssetType.PRIVACY_ICON_IMAGE, new ImageAsset(staticNativeAd.getPrivacyInformationIconImageUrl(), 0, 0));
        } else {
            addImageAsset(AssetType.PRIVACY_ICON_IMAGE, null);
        }
    }

    @Override
    public void destroy() {
        // The request object is released first, then the ad, then the renderer reference, and then
        // the base class. Nulling each field makes a repeated destroy() skip what was already
        // released.
        if(moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
        if(mopubNativeAd != null) {
            mopubNativeAd.destroy();
            mopubNativeAd = null;
        }
        moPubAdRenderer = null;
        super.destroy();
    }

    @Override
    protected synchronized void prepareView(@NonNull final View container) throws Exception {
        AdClientNativeAdRenderer.removeAdNetworkAdView(container, true);

        View v = getNativeAd().getRenderer().getViewByType(container, AdClientNativeAdBinder.ViewType.MEDIA_VIEW);
        // A media view still active from an earlier ad is reset before rewiring; since
        // isHasOwnMediaViewLogic returns false, the adapter does nothing else with it.
        if(v != null && v instanceof AdClientMediaView) {
            AdClientMediaView mv = (AdClientMediaView)v;
            if(mv.isActive()) {
                mv.reset();
            }
        }

        if (mopubNativeAd != null) {
            // This listener is the way events come back from the library. onImpression marks the
            // impression as sent by the network and clears isSendingImpression, which completes
            // the attempt started in sendImpressionsFromSupportNetwork. onClick opens the
            // destination and reports a click only when the destination URL is non-empty.
            mopubNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    AdClientLog.d("AdClientSDK", "[MO_PUB] [NATIVE] onBannerImpression");
                    setImpressionsSentBySupportNetwork(true);
                    abstractNativeAdListener.onImpression(view.getContext(), getNativeAd());
                    isSendingImpression = false;
                }

                @Override
                public void onClick(View view) {
                    AdClientLog.d("AdClientSDK", "[MO_PUB] [NATIVE] onClick");
                    StaticNativeAd staticNativeAd = (StaticNativeAd) mopubNativeAd.getBaseNativeAd();
                    final String url = staticNativeAd.getClickDestinationUrl();

                    if (!TextUtils.isEmpty(url)) {
                        NativeClickHandler clickHandler = new NativeClickHandler(view.getContext());
                        clickHandler.openClickDestinationUrl(url, view);
                        abstractNativeAdListener.onClickedAd(view.getContext(), getNativeAd());
                    }
                }
            });

            // A container click calls the ad's handleClick with the container as the view; if the
            // lookup or the call throws, the error is logged and the click goes no further.
            getNativeAd().getRenderer().setOnClickListener(container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mopubNativeAd != null) {
                        // MoPub's click handling is not public, so it is invoked by reflection.
                        try {
                            Method method = mopubNativeAd.getClass().getDeclaredMethod("handleClick", View.class);
                            method.setAccessible(true);
                            method.invoke(mopubNativeAd, container);
                            // Accessibility is switched back off after the call; an exception
                            // thrown before this point skips the reset.
                            method.setAccessible(false);
                        } catch (Exception e) {
                            AdClientLog.e("AdClientSDK", "Error retrieving MoPub native clickTrackers: " + e.getMessage(), e);
                        }
                    }
                }
            });

            if (mopubNativeAd != null) {
                ImageView imageView = (ImageView) getNativeAd().getRenderer().getViewByType(
                        container,
                        AdClientNativeAdBinder.ViewType.PRIVACY_ICON_IMAGE_VIEW);
                // The privacy icon is wired only when the layout binds a privacy icon view. With a
                // click-through URL, the network is flagged as supplying its own icon. Without
                // one, the flag is set to false and no click listener is added.
                if (imageView != null) {
                    final String privacyInformationIconClickThroughUrl =
                            ((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getPrivacyInformationIconClickThroughUrl();

                    if (privacyInformationIconClickThroughUrl != null) {
                        setSupportNetworkHasPrivacyIcon(true);
                        // When the ad gives a click-through URL but no icon image, the library's
                        // built-in privacy drawable fills the view, so the icon still appears.
                        if(((StaticNativeAd) mopubNativeAd.getBaseNativeAd()).getPrivacyInformationIconImageUrl() == null) {
                            Drawable privacyInformationIconDrawable =
                                    Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(container.getContext());
                            imageView.setImageDrawable(privacyInformationIconDrawable);
                        }
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click-through URL goes to the library's URL handler, which
                                // acts on it only through the listed actions: browser, in-app
                                // browser, share, deep link, or ignoring an about: URL.
                                new UrlHandler.Builder()
                                        .withSupportedUrlActions(
                                                UrlAction.IGNORE_ABOUT_SCHEME,
                                                UrlAction.OPEN_NATIVE_BROWSER,
                                                UrlAction.OPEN_IN_APP_BROWSER,
                                                UrlAction.HANDLE_SHARE_TWEET,
                                                UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                                UrlAction.FOLLOW_DEEP_LINK)
                                        .build().handleUrl(container.getContext(), privacyInformationIconClickThroughUrl);
                            }
                        });
                    } else {
                        setSupportNetworkHasPrivacyIcon(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean isHasOwnMediaViewLogic() {
        // False leaves media view handling to the SDK, which matches the reset-only treatment in
        // prepareView.
        return false;
    }

    @Override
    public synchronized void sendImpressionsFromSupportNetwork(@NonNull View container) {
        // Three things block a new recording: a call already in flight, an impression already
        // confirmed, or no loaded ad. isSendingImpression is cleared by onImpression or by a failed
        // call, so a later call can try again, and synchronized keeps overlapping calls from
        // racing on it.
        if(!isSendingImpression && !isImpressionsSentBySupportNetwork() && mopubNativeAd != null) {
            // The flag is set before the reflective call, so a second call arriving before
            // onImpression fires is turned away.
            isSendingImpression = true;

            // MoPub's impression recording is not public, so it is invoked by reflection.
            try {
                // The ad's recordImpression(View) is not public, so it is found and invoked by
                // reflection with the container as the impression view. A missing method or a
                // failed call is logged and ends the attempt.
                Method method = mopubNativeAd.getClass().getDeclaredMethod("recordImpression", View.class);
                method.setAccessible(true);
                method.invoke(mopubNativeAd, container);
                method.setAccessible(false);
            } catch (Exception e) {
                AdClientLog.e("AdClientSDK", "Error retrieving MoPub native clickTrackers: " + e.getMessage(), e);
                isSendingImpression = false;
            }
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Returning false means this adapter asks for no wait for a minimal shown time.
        return false;
    }

    private void initializeSdk(Context context) {
        // The init callback runs only when this adapter started initialization, so the consent
        // check is skipped if the library was already initialized.
        if (!MoPub.isSdkInitialized()) {
            MoPub.initializeSdk(context, new SdkConfiguration.Builder(adUnitId).build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    initConsentDialog();
                }
            });
        }
    }

    private void initConsentDialog() {
        final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // The dialog is loaded only when the manager says it should be shown, and it is shown as
        // soon as it loads. A load failure is only logged, and ad loading is not affected.
        boolean shouldShowConsentDialog = personalInfoManager.shouldShowConsentDialog();
        AdClientLog.d("AdClientSDK", "[Mopub]: shouldShowConsentDialog = " + shouldShowConsentDialog);
        if (shouldShowConsentDialog) {
            personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                @Override
                public void onConsentDialogLoaded() {
                    AdClientLog.d("AdClientSDK", "[Mopub]: onConsentDialogLoaded.");
                    if (personalInfoManager != null) {
                        personalInfoManager.showConsentDialog();
                    }
                }

                @Override
                public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
                    AdClientLog.d("AdClientSDK", "[Mopub]: Consent dialog failed to load.");
                }
            });
        }
    }

}
