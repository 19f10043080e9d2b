/*
 * Drives MoPubNativeAdapter against a test ad server: loading with targeting, failed loads,
 * impressions on show, clicks opening MoPub's browser, the privacy icon, and a destroyed adapter
 * sending nothing. Each test builds an Activity whose container holds a media view bound as id 1
 * and a privacy ImageView bound as id 2, plus a native ad whose listener appends each callback to
 * events as text. Results are read from events, from the adapter's assets and from the server's
 * recorded requests. Asynchronous work is pumped by waitFor and idle, which advance the main
 * looper and also sleep in real time.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubBrowser;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.network.StandInAdServer;
import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientMediaView;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdBinder;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdRenderer;
import com.nordenor.android.sdk.nativeads.asset.AssetType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MoPubNativeAdapterTest {
    // MoPub keeps its request queue and its initialisation for the whole JVM.
    private static StandInAdServer server;

    /**
     * A thread-safe list, since waitFor reads it while callbacks add to it from the looper or
     * other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    private FrameLayout container;
    private ImageView privacyIcon;
    private AdClientMediaView mediaView;
    private AdClientNativeAd nativeAd;
    private MoPubNativeAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Created and filled once, then kept in the static field for later tests; both ad units
        // are registered only here.
        if (server == null) {
            server = new StandInAdServer();
            server.install();
            server.putAd("unit", ad(server.url("/image/privacy.png")));
            // putOpt with null leaves the privacyicon key out, so this unit's ad has no privacy
            // icon image.
            server.putAd("no-privacy-icon", ad(null));
        }
        // Cleared so the request counts in each test cover that test only.
        server.getRequests().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        activity = Robolectric.setupActivity(Activity.class);
        container = new FrameLayout(activity);
        mediaView = new AdClientMediaView(activity);
        // Ids 1 and 2 must match the binder below, or the renderer finds neither view.
        mediaView.setId(1);
        privacyIcon = new ImageView(activity);
        privacyIcon.setId(2);
        container.addView(mediaView);
        container.addView(privacyIcon);
        activity.setContentView(container);

        nativeAd = new AdClientNativeAd(activity);
        nativeAd.setRenderer(new AdClientNativeAdRenderer(new AdClientNativeAdBinder()
                .bindView(AdClientNativeAdBinder.ViewType.MEDIA_VIEW, 1)
                .bindView(AdClientNativeAdBinder.ViewType.PRIVACY_ICON_IMAGE_VIEW, 2)));
        nativeAd.setNativeAdListener(new AbstractNativeAdListener() {
            // Each callback adds a short text, so tests compare the whole sequence as a string
            // such as [loaded true, impression].
            public void onLoadedAd(Context context, AdClientNativeAd ad, boolean isLoaded) { events.add("loaded " + isLoaded); }
            public void onFailedToLoadAd(Context context, AdClientNativeAd ad, String error) { events.add("failed " + error); }
            public void onImpression(Context context, AdClientNativeAd ad) { events.add("impression"); }
            public void onClickedAd(Context context, AdClientNativeAd ad) { events.add("clicked"); }
        });
        TargetingParams targeting = new TargetingParams();
        targeting.setAge(30);
        targeting.setGender(Gender.MALE);
        Location location = new Location("gps");
        location.setLatitude(52.5);
        targeting.setLocation(location);
        // Set on the ad's ParamParser, which the adapter reads; loadsStaticAdWithTargeting finds
        // these values in the request body.
        nativeAd.getParamParser().setTargetingParams(targeting);
    }

    // A delivery MoPub still has pending would hang the next test's image loads.
    @After
    public void tearDown() throws InterruptedException {
        idle();
    }

    private JSONObject ad(String privacyIconUrl) throws Exception {
        // Every url points at the test server, so image loads, clicks and tracker hits are
        // recorded as requests there.
        return new JSONObject().put("title", "Title").put("text", "Text").put("ctatext", "Get")
                .put("iconimage", server.url("/image/icon.png")).put("mainimage", server.url("/image/main.png"))
                .put("starrating", 4.5).put("clk", server.url("/click")).put("privacyclkurl", server.url("/privacy"))
                .putOpt("privacyicon", privacyIconUrl)
                .put("imptracker", new JSONArray().put(server.url("/impression"))).put("clktracker", server.url("/clicked"));
    }

    private void load(String unit) throws Exception {
        // Each call builds a new adapter, so a test that loads twice gets fresh adapter state.
        adapter = new MoPubNativeAdapter(activity, nativeAd, unit);
        waitFor(MoPub::isSdkInitialized);
        adapter.loadAd();
        // Returns after the first callback, whether it reports a load or a failure.
        waitFor(() -> !events.isEmpty());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean isDone;
        // At most 100 rounds of 100 ms looper time plus a 50 ms real sleep, about 5 s of real
        // time. isDone is assigned before i is compared, so the condition is checked a 101st time
        // after the last round.
        for (int i = 0; !(isDone = done.getAsBoolean()) && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(isDone);
    }

    private long requests(String path) {
        // Requests are recorded as the path followed by a space, so matching on path plus space
        // keeps /impression from also matching a longer path.
        return server.getRequests().stream().filter(r -> r.startsWith(path + " ")).count();
    }

    static Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it found; getNextStartedActivity removes what
        // it returns, so each start is seen only once.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void loadsStaticAdWithTargeting() throws Exception {
        load("unit");

        // Only the load callback arrived, with no failure or impression.
        assertEquals("[loaded true]", events.toString());
        // The targeting from setUp reaches the ad request as m_age:30,m_gender:m and ll 52.5,0.0,
        // where the longitude is the Location's unset 0.0.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("/m/ad ")
                && r.contains("\"id\":\"unit\"") && r.contains("\"q\":\"m_age:30,m_gender:m\"")
                && r.contains("\"ll\":\"52.5,0.0\"")));
        assertEquals(server.url("/image/icon.png"), adapter.getImageAsset(AssetType.ICON_IMAGE).getUrl());
        assertEquals(server.url("/image/main.png"), adapter.getImageAsset(AssetType.MAIN_IMAGE).getUrl());
        assertEquals(server.url("/image/privacy.png"), adapter.getImageAsset(AssetType.PRIVACY_ICON_IMAGE).getUrl());
        assertEquals("Title", adapter.getTextAsset(AssetType.TITLE_TEXT));
        assertEquals("Text", adapter.getTextAsset(AssetType.DESCRIPTION_TEXT));
        assertEquals("Get", adapter.getTextAsset(AssetType.CALL_TO_ACTION_TEXT));
        // The 4.5 star rating is kept as the text 4.5.
        assertEquals("4.5", adapter.getTextAsset(AssetType.RATING));
    }

    @Test
    public void failedLoadsAreReported() throws Exception {
        load("unknown-unit");
        // The server has no ad for this unit, and MoPub's EMPTY_AD_RESPONSE code becomes the
        // failure text.
        assertEquals("[failed " + NativeErrorCode.EMPTY_AD_RESPONSE + "]", events.toString());

        events.clear();
        // A null unit id is reported through the listener with this message and is not thrown to
        // the test.
        load(null);
        assertEquals("[failed AdUnitId may not be null.]", events.toString());
    }

    @Test
    public void showRecordsImpressionOnceAndResetsMediaView() throws Exception {
        load("unit");
        // A child view and a click listener left from an earlier bind, which showAd is expected to
        // remove.
        mediaView.addView(new View(activity));
        mediaView.setOnClickListener(v -> events.add("earlier bind"));

        adapter.showAd(container);
        // Both the listener's impression and exactly one tracker request must happen.
        waitFor(() -> events.contains("impression") && requests("/impression") == 1);
        assertEquals(0, mediaView.getChildCount());
        assertFalse(mediaView.hasOnClickListeners());

        // Showing the same ad again adds no second impression callback and no second tracker
        // request.
        adapter.showAd(container);
        idle();
        assertEquals("[loaded true, impression]", events.toString());
        assertEquals(1, requests("/impression"));
    }

    @Test
    public void containerClickOpensLandingPageInMoPubsBrowser() throws Exception {
        load("unit");
        adapter.showAd(container);

        // The click goes to the container itself, where the renderer sets the click listener.
        container.performClick();
        Intent browser = nextStartedActivity();
        assertEquals(MoPubBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.url("/landing"), browser.getStringExtra("URL"));
        // The click also gives the listener's clicked event and exactly one /clicked tracker
        // request.
        assertTrue(events.contains("clicked"));
        assertEquals(1, requests("/clicked"));
    }

    @Test
    public void privacyIconWithoutImageShowsMoPubsDrawableAndOpensPrivacyPage() throws Exception {
        load("no-privacy-icon");
        adapter.showAd(container);
        // With no privacy icon url in the ad, the adapter still reports the network's privacy icon
        // as present.
        assertTrue(adapter.isSupportNetworkHasPrivacyIcon());
        // MoPub's own drawable is placed in the bound ImageView instead.
        assertNotNull(privacyIcon.getDrawable());

        privacyIcon.performClick();
        Intent browser = nextStartedActivity();
        assertEquals(MoPubBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.url("/privacy"), browser.getStringExtra("URL"));
        // A privacy icon click is not an ad click, so the listener gets no clicked event.
        assertFalse(events.contains("clicked"));
    }

    @Test
    public void destroyedAdapterSendsNothing() throws Exception {
        load("unit");
        // destroy drops the listener, so after this neither showAd nor a click may reach the
        // listener or the trackers.
        adapter.destroy();

        adapter.showAd(container);
        container.performClick();
        idle();
        assertEquals("[loaded true]", events.toString());
        assertEquals(0, requests("/impression"));
        assertEquals(0, requests("/clicked"));
    }

    private static void idle() throws InterruptedException {
        // 300 ms of looper time and then 300 ms of real time, to run posted work and let
        // deliveries on other threads finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
    }
}
