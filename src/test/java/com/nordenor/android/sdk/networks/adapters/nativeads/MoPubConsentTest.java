/*
 * Checks MoPub adapter setup. With an ad server that says consent applies, creating an adapter for
 * an Activity opens MoPub's consent dialog activity and MoPub finishes initialising. Creating one
 * with the Application context throws.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import static com.nordenor.android.sdk.networks.adapters.nativeads.MoPubNativeAdapterTest.nextStartedActivity;
import static com.nordenor.android.sdk.networks.adapters.nativeads.MoPubNativeAdapterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogActivity;
import com.mopub.network.StandInAdServer;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A class of its own: MoPub asks whether consent applies once per JVM, at its initialisation.
@RunWith(RobolectricTestRunner.class)
public class MoPubConsentTest {

    @Test
    public void startsMoPubAndShowsItsConsentDialog() throws Exception {
        StandInAdServer server = new StandInAdServer();
        server.setConsentApplies(true);
        server.install();
        Application application = RuntimeEnvironment.getApplication();
        // Granted explicitly so MoPub's INTERNET permission check passes under Robolectric.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        // The adapter needs an Activity context; the second test shows an Application context is
        // refused.
        Activity activity = Robolectric.setupActivity(Activity.class);

        new MoPubNativeAdapter(activity, new AdClientNativeAd(activity), "unit");
        // nextStartedActivity polls until an activity start is recorded, then this checks that it
        // is MoPub's consent dialog.
        assertEquals(ConsentDialogActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Fails if initialisation does not finish within waitFor's limit.
        waitFor(MoPub::isSdkInitialized);
    }

    @Test
    public void refusesContextThatIsNoActivity() {
        Application application = RuntimeEnvironment.getApplication();
        // Any exception type passes; the test only fixes that construction fails.
        assertThrows(Exception.class, () -> new MoPubNativeAdapter(application, new AdClientNativeAd(application), "unit"));
    }
}
