/*
 * Drives AppActivity's static consent, ad and analytics entry points the way the native game calls
 * them, and checks the callbacks they send back. Each test starts from the fresh activity and the
 * empty callback and event lists that GameHost's setup provides. Before a call, a test arranges
 * the next outcome on MobileAds, UserMessagingPlatform or MetaData. received() runs the main
 * looper and drains the callbacks, so each assertion sees only what the calls since the previous
 * drain produced.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class AdsTest extends GameHost {
    @Test
    public void euDecidedByCountry() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        // The activity is rebuilt after the SIM country is set, so this EU check runs against a
        // setup that saw "de".
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(AppActivity.isUserFromEU());

        // With the SIM country emptied, the network country "US" decides, and the result is not
        // EU.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("");
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso("US");
        assertFalse(CookieHelper.isUserFromEU(context));
    }

    @Test
    public void cmpGivesExactlyOneCallback() {
        AppActivity.initCMP();
        // Each initCMP gives exactly one callback, whether it succeeds or fails; the drain between
        // calls keeps one run's callback out of the next assertion.
        assertEquals(List.of("callbackInitializedCMP()"), received());
        // A failed consent-info update, and below it a failed form, both end in the same failure
        // callback.
        UserMessagingPlatform.failNextUpdate(2, "no network");
        AppActivity.initCMP();
        assertEquals(List.of("callbackInitializedFailedCMP()"), received());
        UserMessagingPlatform.failNextForm(1, "form failed");
        AppActivity.initCMP();
        assertEquals(List.of("callbackInitializedFailedCMP()"), received());
    }

    @Test
    public void initAdsSetsUnityConsentAndInitializes() {
        AppActivity.initAds();
        assertEquals(List.of("callbackInitialized()"), received());
        // Without a decline in the form, the consent committed to Unity's metadata is true.
        assertEquals(true, MetaData.committed.get("gdpr.consent"));

        // An EU user who declines in the consent form
        UserMessagingPlatform.answerNextForm(false);
        // The form must run before initAds for the decline to reach gdpr.consent; the drained
        // callbacks are not checked here.
        AppActivity.initCMP();
        received();
        AppActivity.initAds();
        received();
        assertEquals(false, MetaData.committed.get("gdpr.consent"));
    }

    @Test
    public void bannerShowHideAndPaidEvent() {
        MobileAds.payNextShow(1500000, "USD");
        AppActivity.showBannerAd();
        // The amount and currency arranged with payNextShow reach the native callback unchanged,
        // here 1500000 and USD.
        assertEquals(List.of("callbackAdPaidBanner(1500000, USD)"), received());
        assertTrue(AppActivity.isBannerAdShown());
        AppActivity.hideBannerAd();
        received();
        assertFalse(AppActivity.isBannerAdShown());
        assertEquals(50, AppActivity.getBannerHeight());
    }

    @Test
    public void interstitialLoadShowAndPaid() {
        AppActivity.loadInterstitialAd();
        received();
        assertTrue(AppActivity.isInterstitialReady());
        // A second load while the ad is held keeps it ready.
        AppActivity.loadInterstitialAd();
        received();
        assertTrue(AppActivity.isInterstitialReady());
        MobileAds.payNextShow(20000, "EUR");
        AppActivity.showInterstitialAd();
        // The callbacks come in this order: shown, paid, dismissed. Once dismissed, the
        // interstitial is no longer ready.
        assertEquals(List.of("callbackInterstitialShown()", "callbackAdPaidInterstitial(20000, EUR)", "callbackInterstitialDismissed()"), received());
        assertFalse(AppActivity.isInterstitialReady());
    }

    @Test
    public void interstitialFailures() {
        MobileAds.failNextLoad(3, "no fill");
        AppActivity.loadInterstitialAd();
        received();
        // A load failure sets the failed flag and leaves the ad not ready.
        assertTrue(AppActivity.isInterstitialFailed());
        assertFalse(AppActivity.isInterstitialReady());

        AppActivity.loadInterstitialAd();
        received();
        // After a fresh load, a failure at show time gives only the failed-to-show callback and
        // sets the failed flag again.
        MobileAds.failNextShow(1, "not ready");
        AppActivity.showInterstitialAd();
        assertEquals(List.of("callbackInterstitialFailedToShow()"), received());
        assertTrue(AppActivity.isInterstitialFailed());
    }

    @Test
    public void rewardedVideoLoadShowAndFailure() {
        AppActivity.loadRewardedVideo();
        // In both the success case and the failure case below, the loading callback comes before
        // the outcome.
        assertEquals(List.of("callbackRewardVideoLoading()", "callbackRewardVideoLoaded()"), received());
        assertTrue(AppActivity.isRewardedVideoReady());
        MobileAds.payNextShow(7000, "USD");
        AppActivity.showRewardedVideo();
        assertEquals(List.of("callbackRewardVideoShown()", "callbackAdPaidRewarded(7000, USD)", "callbackRewardVideoGranted()",
                "callbackRewardVideoDismissed()"), received());

        MobileAds.failNextLoad(3, "no fill");
        AppActivity.loadRewardedVideo();
        assertEquals(List.of("callbackRewardVideoLoading()", "callbackRewardVideoFailedToLoad()"), received());
        assertTrue(AppActivity.isRewardedVideoFailed());
        assertFalse(AppActivity.isRewardedVideoReady());
    }

    @Test
    public void analyticsEvents() {
        AppActivity.logLevelStart(7);
        // Level 51 logs no event, which is why five calls give four events; level 7 is zero-padded
        // to "07".
        AppActivity.logLevelStart(51);
        AppActivity.logLevelEnd(12, 1);
        AppActivity.logLevelEnd(3, 0);
        AppActivity.logShare();
        received();
        assertEquals(4, FirebaseAnalytics.events.size());
        assertEquals("z_level_start_07", FirebaseAnalytics.events.get(0).first);
        assertEquals("z_level_end_12", FirebaseAnalytics.events.get(1).first);
        // A result of 1 is logged as "pass" and 0 as "fail" under z_result.
        assertEquals("pass", FirebaseAnalytics.events.get(1).second.getString("z_result"));
        assertEquals("z_level_end_03", FirebaseAnalytics.events.get(2).first);
        assertEquals("fail", FirebaseAnalytics.events.get(2).second.getString("z_result"));
        assertEquals("z_share", FirebaseAnalytics.events.get(3).first);
    }

    @Test
    public void testLabDeviceSkipsAdsAndConsent() {
        // With "firebase.test.lab" set to "true", none of the calls below gives a callback or
        // shows the banner, and both full-screen ads report failed.
        Settings.System.putString(controller.get().getContentResolver(), "firebase.test.lab", "true");
        AppActivity.initCMP();
        AppActivity.initAds();
        AppActivity.loadInterstitialAd();
        AppActivity.loadRewardedVideo();
        AppActivity.showBannerAd();
        assertEquals(List.of(), received());
        assertFalse(AppActivity.isBannerAdShown());
        assertTrue(AppActivity.isInterstitialFailed());
        assertTrue(AppActivity.isRewardedVideoFailed());
    }
}
