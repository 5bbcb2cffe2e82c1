/*
 * Connects the game's native code to Android services: banner, interstitial and rewarded ads, the
 * consent prompt, analytics events, scheduled reminder notifications and in-app purchases. Native
 * code calls the public static methods, which mostly post work to the UI thread through the
 * activity held in mAppActivity. Results go back to native code in two ways: native callback
 * methods, and static flags that native code polls, such as isInterstitialReady. onCreate must run
 * before nearly any static method is used, since they dereference mAppActivity or read state it
 * prepares. internalInitAds reads the consent values that the consent flow stores in default
 * shared preferences, so finishing initCMP first lets that choice reach the ad metadata.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.metadata.MetaData;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.iap.Product;
import org.cocos2dx.cpp.iap.PurchaseEventListener;
import org.cocos2dx.cpp.iap.PurchaseManager;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay1;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay10;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay15;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay2;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay21;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay28;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay3;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay4;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay5;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay6;
import org.cocos2dx.cpp.notifications.NotifyWorkerDay7;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The single game activity. Its static members form the API that native code calls. It also
 * implements PurchaseEventListener, so PurchaseManager results arrive in the on... methods near
 * the end of the class and are passed to native code as JSON strings.
 */
public class AppActivity extends Cocos2dxActivity implements PurchaseEventListener
{
    /**
     * Store page that share appends to the shared text and that getMarketUrl returns for the rate
     * prompt.
     */
    private static final String DEF_MARKET_LINK_GOOGLEPLAY = "https://play.google.com/store/apps/details?id=com.example.puzzlegame";
    private static final String DEF_MARKET_LINK_SAMSUNGAPPS = "samsungapps://ProductDetail/com.example.puzzlegame";
    private static final String DEF_MARKET_LINK_SLIDEME = "sam://details?id=com.example.puzzlegame";

    // admob ids
    private static final String DEF_AD_ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    /**
     * Ad unit that initBanner assigns when it creates the single AdView.
     */
    private static final String DEF_AD_ADMOB_BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_UNIT_ID";
    /**
     * Ad unit that each fresh interstitial request in internalLoadAdmobInterstitial passes to
     * InterstitialAd.load.
     */
    private static final String DEF_AD_ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_UNIT_ID";
    /**
     * Ad unit that internalLoadAdmobRewardedVideo passes to RewardedAd.load.
     */
    private static final String DEF_AD_ADMOB_REWARDED_VIDEO_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_UNIT_ID";

    /**
     * Set in onCreate and read by nearly every static entry point, including isTestDevice. It is
     * null before onCreate has run, so those calls would then throw NullPointerException; only
     * isUserFromEU and getBannerHeight avoid it.
     */
    private static AppActivity mAppActivity = null;

    /**
     * Tracks banner visibility, not whether an ad has loaded. Only internalShowAdmobBanner sets it
     * true; onCreate, initBanner and internalHideAdmobBanner clear it.
     */
    private static boolean mAdBannerShown = false;
    /**
     * Computed once in onCreate from the anchored adaptive size for the orientation current at
     * that moment. It is not updated afterwards.
     */
    private static int mBannerHeight;
    /**
     * Interstitial state that native code polls. Ready means a loaded ad is held, failed means the
     * last load or show failed, and loading means a request is in flight. Each load and show
     * callback leaves at most one of them true; all false means idle or just reset.
     */
    private static boolean mInterstitialReady = false;
    private static boolean mInterstitialFailed = false;
    private static boolean mInterstitialLoading = false;
    /**
     * Rewarded-video counterparts of the interstitial flags, with the same meanings. They are set
     * by internalLoadAdmobRewardedVideo and by the show and reward callbacks.
     */
    private static boolean mRewardedVideoReady = false;
    private static boolean mRewardedVideoFailed = false;
    private static boolean mRewardedVideoLoading = false;

    /**
     * Computed once in onCreate by CookieHelper and returned unchanged by isUserFromEU.
     */
    private static boolean mUserFromEU = false;

    /**
     * Static so the static log methods can reach it. Each log call checks it for null because it
     * is only assigned in onCreate.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    private Random mRandom;
    /**
     * Guards internalLoadAdmobBanner. It becomes true after the first request and nothing in this
     * class clears it, so later load or show calls send no further request.
     */
    private boolean mAdBannerLoading;

    // admob objects
    private AdView mAdmobBannerView;
    /**
     * Held from onAdLoaded until the ad is shown, fails to show, or a load fails. While it is
     * non-null, internalLoadAdmobInterstitial reports ready instead of requesting another ad.
     */
    private InterstitialAd mAdmobInterstitialAd;
    /**
     * Held from onAdLoaded until showing, a show failure, the reward or dismissal clears it.
     * internalShowAdmobRewardedVideo does nothing while it is null.
     */
    private RewardedAd mRewardedVideoAd;

    // gdpr objects
    private ConsentInformation mConsentInformation;

    // notification work tags
    private static final String workTag1 = "workDay1";
    /**
     * Together with workTag1, these tags mark the reminder requests built in checkNotifications,
     * one tag per day offset, so WorkManager can look up or cancel each reminder by tag.
     */
    private static final String workTag2 = "workDay2";
    private static final String workTag3 = "workDay3";
    private static final String workTag4 = "workDay4";
    private static final String workTag5 = "workDay5";
    private static final String workTag6 = "workDay6";
    private static final String workTag7 = "workDay7";
    private static final String workTag10 = "workDay10";
    private static final String workTag15 = "workDay15";
    private static final String workTag21 = "workDay21";
    private static final String workTag28 = "workDay28";

    /**
     * Every static flag is reset here because static fields outlive an activity instance. A
     * recreated activity in the same process would otherwise inherit ready or shown states that
     * refer to ad objects the old instance held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs first so the parent activity is set up before initBanner, at the end of this
        // method, attaches the banner to mFrameLayout.
        super.onCreate(savedInstanceState);

        // make sure screen will not be put to standby
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // store instance of app activity
        mAppActivity = this;

        // randomiser
        mRandom = new Random();

        // assign base values     
        mAdBannerLoading = false;
        mAdBannerShown = false;
        mInterstitialReady = false;
        mInterstitialFailed = false;
        mInterstitialLoading = false;
        mRewardedVideoReady = false;
        mRewardedVideoFailed = false;
        mRewardedVideoLoading = false;

        // make banner height
        mBannerHeight = getAdBannerSize(this).getHeight();

        // check if user is from EU region
        mUserFromEU = CookieHelper.isUserFromEU(this);

        // init firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // inapps
        mPurchaseManager = new PurchaseManager(this);
        // Registers this activity as the listener, so every PurchaseManager result reaches the
        // listener methods near the end of this class.
        mPurchaseManager.setPurchaseEventListener(this);

        // init banner
        initBanner();
    }

    public static void share(final String text)
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       private String shareText = text;

                                       @Override
                                       public void run()
                                       {
                                           shareText += "\n" + DEF_MARKET_LINK_GOOGLEPLAY;

                                           Intent intent = new Intent();
                                           intent.setAction(Intent.ACTION_SEND);
                                           intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                           intent.setType("text/plain");
                                           mAppActivity.startActivity(intent);
                                       }
                                   }

        );
    }

    /**
     * Opens the store page from getMarketUrl through the engine's URL helper, on the UI thread.
     */
    public static void showRateMe()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           Cocos2dxHelper.openURL(mAppActivity.getMarketUrl());
                                       }
                                   }
        );
    }

    /**
     * Posts checkNotifications to the UI thread. Each call enqueues another full set of reminders;
     * it does not replace the earlier set.
     */
    public static void setupNotifications()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.checkNotifications();
                                       }
                                   }
        );
    }

    /**
     * Returns the value computed in onCreate. It does not touch mAppActivity, so it needs no
     * switch to the UI thread.
     */
    public static boolean isUserFromEU()
    {
        return mUserFromEU;
    }

    /**
     * On a test device this returns before anything is posted, so neither callbackInitializedCMP
     * nor callbackInitializedFailedCMP ever fires.
     */
    public static void initCMP()
    {
       if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalInitCMP();
                                       }
                                   }
        );
    }

    /**
     * On a test device this returns early, so neither callbackInitialized nor
     * callbackInitializationFailed fires. Native code waiting on them must also check for that
     * case.
     */
    public static void initAds()
    {
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalInitAds();
                                       }
                                   }
        );
    }

    /**
     * Asks the platform to update the consent status, then loads and shows the form only if the
     * platform says one is required. Every path ends in exactly one of the two native consent
     * callbacks.
     */
    protected void internalInitCMP()
    {
        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(this, params, () -> {
            // A null error covers two cases, a form that was shown and finished and no form
            // needed, and both are reported to native code as success.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
                if (loadAndShowError != null) {
                    callbackInitializedFailedCMP();
                } else {
                    callbackInitializedCMP();
                }
            });
        }, requestConsentError -> {
            // If the status update fails, the form is skipped entirely and failure is reported.
            callbackInitializedFailedCMP();
        });
    }

    protected void internalInitAds()
    {
        // Unity Ads metadata is set before MobileAds starts with the user's CMP choice: the TCF
        // consent to purpose 1 where GDPR applies, else true.
        SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(this);
        // Worked cases: gdprApplies absent or 0 gives true whatever the consents; gdprApplies 1
        // with consents "1011" gives true; gdprApplies 1 with consents "0110" gives false.
        boolean consent = tcf.getInt("IABTCF_gdprApplies", 0) != 1 || tcf.getString("IABTCF_PurposeConsents", "").startsWith("1");
        MetaData gdprMetaData = new MetaData(this);
        gdprMetaData.set("gdpr.consent", consent);
        gdprMetaData.commit();

        // Only an exception thrown while calling initialize reports failure. The completion
        // listener reports success whatever per-adapter states initializationStatus holds.
        try
        {
            MobileAds.initialize(this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                    callbackInitialized();
                }
            });
        }
        catch (Exception exc)
        {
            callbackInitializationFailed();
        }
    }

    // -- Admob: Banner
    public static void loadBannerAd()
    {
        // Test devices never create or load a banner. Otherwise the load runs on the UI thread and
        // has effect only for the first request, as mAdBannerLoading explains.
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalLoadAdmobBanner();
                                       }
                                   }
        );
    }

    /**
     * The posted show also issues the load if none has been issued yet, so native code may call
     * show without calling load first.
     */
    public static void showBannerAd()
    {
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalShowAdmobBanner();
                                       }
                                   }
        );
    }

    /**
     * Only hides the view. The banner's ad and the loading guard stay as they are, so a later show
     * reuses them.
     */
    public static void hideBannerAd()
    {
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalHideAdmobBanner();
                                       }
                                   }
        );
    }

    /**
     * Reports the visibility flag only; a shown banner may still be waiting for its ad. Test
     * devices always get false.
     */
    public static boolean isBannerAdShown()
    {
        if (AppActivity.isTestDevice())
        {
            return false;
        }
        return mAdBannerShown;
    }

    // -- Admob: Interstitial
    public static void loadInterstitialAd()
    {
        // Test devices never load. isInterstitialFailed returns true for them, so native code can
        // stop waiting.
        if (AppActivity.isTestDevice())
        {
            return;
        }
        
        // A call while a request is in flight is ignored. This keeps the reset below from clearing
        // the state that the pending load callback is about to set.
        if (mInterstitialLoading)
        {
            return;
        }

        // The flags are cleared on the calling thread before the load is posted. If an ad object
        // is already held, the posted load returns at once and reports it ready again.
        AppActivity.resetInterstitial();

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalLoadAdmobInterstitial();
                                       }
                                   }
        );
    }

    /**
     * Posts the show to the UI thread. If no ad is held when that task runs, nothing is shown and
     * no interstitial callback fires.
     */
    public static void showInterstitialAd()
    {
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalShowAdmobInterstitial();
                                       }
                                   }
        );

        // Clears the flags at once on the calling thread, before the posted show runs, so polling
        // code stops seeing ready straight away. The show callbacks reset the flags again later.
        AppActivity.resetInterstitial();
    }

    /**
     * Clears only the three flags. mAdmobInterstitialAd is left as it is, which is why a following
     * load can report ready straight away.
     */
    public static void resetInterstitial()
    {
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mInterstitialLoading = false;
        mInterstitialReady = false;
        mInterstitialFailed = false;
    }

    /**
     * Test devices always get false, so a wait-for-ready loop never succeeds on them.
     */
    public static boolean isInterstitialReady()
    {
        if (AppActivity.isTestDevice())
        {
            return false;
        }

        return mInterstitialReady;
    }

    /**
     * Test devices always get true, so native code treats the interstitial as failed and does not
     * wait for it.
     */
    public static boolean isInterstitialFailed()
    {
        if (AppActivity.isTestDevice())
        {
            return true;
        }
        return mInterstitialFailed;
    }

    /**
     * Height in dp of the adaptive banner from getAdBannerSize, fixed at onCreate.
     */
    public static int getBannerHeight()
    {
        return mBannerHeight;
    }

    // -- Admob: Video
    public static void loadRewardedVideo()
    {
        // On other devices the guards in internalLoadAdmobRewardedVideo drop the call if an ad is
        // already held or a request is already in flight.
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalLoadAdmobRewardedVideo();
                                       }
                                   }
        );
    }

    /**
     * If no rewarded ad is held when the posted task runs, nothing is shown and no rewarded
     * callback fires.
     */
    public static void showRewardedVideo()
    {
        if (AppActivity.isTestDevice())
        {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.internalShowAdmobRewardedVideo();
                                       }
                                   }
        );
    }

    /**
     * Test devices always get false; otherwise this is true only between onAdLoaded and the next
     * show, show failure, reward or dismissal.
     */
    public static boolean isRewardedVideoReady()
    {
        if (AppActivity.isTestDevice())
        {
            return false;
        }
        return mRewardedVideoReady;
    }

    /**
     * True from the start of a request until its load or failure callback. Test devices always get
     * false.
     */
    public static boolean isRewardedVideoLoading()
    {
        if (AppActivity.isTestDevice())
        {
            return false;
        }

        return mRewardedVideoLoading;
    }

    /**
     * Test devices always get true, like isInterstitialFailed, so native code gives up on rewarded
     * video there.
     */
    public static boolean isRewardedVideoFailed()
    {
        if (AppActivity.isTestDevice())
        {
            return true;
        }
        return mRewardedVideoFailed;
    }

    // initialize admob banner object
    protected void initBanner()
    {
        // Builds the view only when none exists. onDestroy sets the field to null, and
        // internalLoadAdmobBanner then calls this again to build a new view.
        if (mAdmobBannerView == null)
        {
            mAdmobBannerView = new AdView(this);
            // Uses the same adaptive size that produced mBannerHeight, so the height reported to
            // native code matches this view.
            mAdmobBannerView.setAdSize(getAdBannerSize(this));
            mAdmobBannerView.setAdUnitId(DEF_AD_ADMOB_BANNER_ID);
            mAdmobBannerView.setBackgroundColor(Color.TRANSPARENT);

            // The load listener does nothing, so banner load results are not tracked.
            // mAdBannerShown follows only visibility.
            mAdmobBannerView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                }
            });

            mAdmobBannerView.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                     // Value arrives in micros of the currency; for example, 0.0035 units is 3500.
                     // The cast from long to int wraps for values above Integer.MAX_VALUE micros,
                     // which is about 2147 currency units.
                     callbackAdPaidBanner((int)adValue.getValueMicros(), adValue.getCurrencyCode());
                }
            });

            // A full-size RelativeLayout with bottom gravity is added to mFrameLayout, and the
            // banner sits inside it, aligned to the bottom and centered horizontally.
            RelativeLayout rl = new RelativeLayout(this);
            rl.setGravity(Gravity.BOTTOM);

            RelativeLayout.LayoutParams wrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mFrameLayout.addView(rl, wrl);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            rl.addView(mAdmobBannerView, params);
            // Starts hidden and marked not shown; only internalShowAdmobBanner makes it visible.
            mAdmobBannerView.setVisibility(View.GONE);
            mAdBannerShown = false;
        }
    }

    // internal method for loading admob banner
    protected void internalLoadAdmobBanner()
    {
        // Rebuilds the view if it is missing, so load and show still work after onDestroy has
        // cleared it.
        if (mAdmobBannerView == null)
        {
            initBanner();
        }

        if (mAdBannerLoading)
        {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdmobBannerView.loadAd(adRequest);
        // The flag is set right after the request is issued, so repeated show calls, each of which
        // calls this method, do not send new requests.
        mAdBannerLoading = true;
    }

    // internal method for showing admob banner
    protected void internalShowAdmobBanner()
    {
        // The view becomes visible immediately after the load call, before any ad arrives. Until
        // the ad loads, the transparent area shows nothing.
        internalLoadAdmobBanner();

        if (mAdmobBannerView == null)
        {
            return;
        }

        mAdmobBannerView.setVisibility(View.VISIBLE);
        mAdBannerShown = true;
    }

    // internal method for hiding admob banner
    protected void internalHideAdmobBanner()
    {
        // Does nothing if no view exists; in that case mAdBannerShown keeps its current value.
        if (mAdmobBannerView == null)
        {
            return;
        }

        mAdmobBannerView.setVisibility(View.GONE);
        mAdBannerShown = false;
    }

    /**
     * Returns early while a loaded ad is held, reporting it ready, so a new ad is fetched only
     * after the current one is shown, fails to show or fails to load.
     */
    protected void internalLoadAdmobInterstitial()
    {
        if (mAdmobInterstitialAd != null)
        {
            mInterstitialReady = true;
            return;
        }

        // Marks a request as in flight. The failed flag is not touched here; loadInterstitialAd
        // has already cleared it through resetInterstitial.
        mInterstitialReady = false;
        mInterstitialLoading = true;

        AdRequest interstitialRequest = new AdRequest.Builder().build();

        // The load callbacks below are the only places that clear mInterstitialLoading. Until one
        // of them runs, loadInterstitialAd ignores further calls.
        InterstitialAd.load(mAppActivity, DEF_AD_ADMOB_INTERSTITIAL_ID, interstitialRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
            {
                mAdmobInterstitialAd = interstitialAd;
                mInterstitialReady = true;
                mInterstitialFailed = false;
                mInterstitialLoading = false;

                // A revenue listener is attached to each loaded ad, since each successful load
                // delivers a new InterstitialAd object.
                mAdmobInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                         callbackAdPaidInterstitial((int)adValue.getValueMicros(), adValue.getCurrencyCode());
                    }
                });
            }

            // A load failure clears the ad and the other flags and sets the failed flag, so
            // isInterstitialFailed reports the load error.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                mAdmobInterstitialAd = null;
                mInterstitialReady = false;
                mInterstitialFailed = true;
                mInterstitialLoading = false;
            }
        });
    }

    /**
     * Does nothing if no ad is held. Because showInterstitialAd has already reset the flags,
     * native code then sees neither ready nor failed, and no callback fires.
     */
    protected void internalShowAdmobInterstitial()
    {
        if (mAdmobInterstitialAd == null)
        {
            return;
        }
        // Attached just before show, so these handlers track the lifecycle of the ad about to
        // appear.
        mAdmobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent()
            {
                // Dismissal drops the ad, leaves every flag false and notifies native code, so the
                // next load fetches a fresh ad.
                mAdmobInterstitialAd = null;
                mInterstitialReady = false;
                mInterstitialFailed = false;
                mInterstitialLoading = false;
                callbackInterstitialDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                // Unlike dismissal and showing, a show failure sets the failed flag, so
                // isInterstitialFailed reports true after the failure callback.
                mAdmobInterstitialAd = null;
                mInterstitialReady = false;
                mInterstitialFailed = true;
                mInterstitialLoading = false;
                callbackInterstitialFailedToShow();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                // The ad reference is dropped as soon as the ad appears. A load requested while it
                // is still on screen therefore fetches a new ad instead of reporting the shown one
                // as ready.
                mAdmobInterstitialAd = null;
                mInterstitialReady = false;
                mInterstitialFailed = false;
                mInterstitialLoading = false;
                callbackInterstitialShown();
            }
        });

        // Shows over this activity. The result arrives only through the callback set above.
        mAdmobInterstitialAd.show(this);
    }

    // internal method to load rewarded video
    protected void internalLoadAdmobRewardedVideo()
    {
        // An ad that is already loaded and held makes the call a no-op, and so does a request
        // already in flight. No loading callback is sent in either case.
        if (mRewardedVideoReady && mRewardedVideoAd != null)
        {
            return;
        }

        if (mRewardedVideoLoading)
        {
            return;
        }

        // Clears all state and drops any previous ad before requesting. It then tells native code
        // a load has started, before the request is issued.
        mRewardedVideoReady = false;
        mRewardedVideoFailed = false;
        mRewardedVideoLoading = true;
        mRewardedVideoAd = null;

        // trigger loading callback
        callbackRewardVideoLoading();

        AdRequest adRequest = new AdRequest.Builder().build();

        // load ad data in background
        RewardedAd.load(this, DEF_AD_ADMOB_REWARDED_VIDEO_UNIT_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                // A load failure leaves only the failed flag set, then notifies native code.
                mRewardedVideoAd = null;
                mRewardedVideoReady = false;
                mRewardedVideoFailed = true;
                mRewardedVideoLoading = false;

                // trigger failed to load callback
                callbackRewardVideoFailedToLoad();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd)
            {
                // The ad is stored and the flags set before native code is told, so a native
                // handler for the loaded callback can call showRewardedVideo at once.
                mRewardedVideoAd = rewardedAd;
                mRewardedVideoReady = true;
                mRewardedVideoFailed = false;
                mRewardedVideoLoading = false;

                // trigger loaded callback
                callbackRewardVideoLoaded();

                mRewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        callbackAdPaidRewarded((int)adValue.getValueMicros(), adValue.getCurrencyCode());
                    }
                });
            }
        });
    }

    // internal method for showing rewarded video
    protected void internalShowAdmobRewardedVideo()
    {
        // Without a held ad nothing is shown and no rewarded callback fires, so native code gets
        // no result for this call.
        if (mRewardedVideoAd == null)
        {
            return;
        }

        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdShowedFullScreenContent()
            {
                // The ad is dropped as soon as it appears, so a load requested while the video
                // plays starts a new request instead of hitting the ready guard.
                mRewardedVideoReady = false;
                mRewardedVideoLoading = false;
                mRewardedVideoFailed = false;
                mRewardedVideoAd = null;
                // trigger callback
                callbackRewardVideoShown();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                // A show failure is the only show path that sets the failed flag.
                mRewardedVideoAd = null;
                mRewardedVideoReady = false;
                mRewardedVideoLoading = false;
                mRewardedVideoFailed = true;
                // trigger callback
                callbackRewardVideoFailedToShow();
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                // Dismissal resets the same state again and sends its own native callback,
                // separate from the reward grant.
                mRewardedVideoAd = null;
                mRewardedVideoReady = false;
                mRewardedVideoFailed = false;
                mRewardedVideoLoading = false;
                // trigger callback
                callbackRewardVideoDismissed();
            }
        });

        // show rewarded info ad
        mRewardedVideoAd.show(this, new OnUserEarnedRewardListener() {

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem)
            {
                // The reward arrives through this listener, apart from the full-screen callbacks.
                // It clears the same state and tells native code to grant the reward.
                mRewardedVideoAd = null;
                mRewardedVideoReady = false;
                mRewardedVideoFailed = false;
                mRewardedVideoLoading = false;
                // trigger callback
                callbackRewardVideoGranted();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // resume admob
        if (mAdmobBannerView != null)
        {
            // Resumes the banner along with the activity; it is paused in onPause.
            mAdmobBannerView.resume();
        }

        // Returns focus to the game's GL view on each resume, so key and touch input go to the
        // game again. The null check covers a view the parent has not created.
        if (getGLSurfaceView() != null)
        {
            getGLSurfaceView().requestFocus();
            getGLSurfaceView().requestFocusFromTouch();
        }
    }

    @Override
    protected void onPause()
    {
        // pause admob
        if (mAdmobBannerView != null)
        {
            // The banner is paused before the parent's onPause runs.
            mAdmobBannerView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // destroy admob view
        if (mAdmobBannerView != null)
        {
            // Destroys the banner and clears the field, so any later banner request builds a new
            // view through initBanner.
            mAdmobBannerView.destroy();
            mAdmobBannerView = null;
        }

        super.onDestroy();
    }

    // analytics
    public static void logAdVideoReward()
    {
        // Each log method posts to the UI thread and skips the event when analytics has not been
        // set up. Apart from logLevelEnd, events are sent without parameters.
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_ad_video_reward", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logAdBannerClicked()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_ad_banner_clicked", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logAdInterstitialClicked()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_ad_inter_clicked", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logLevelStart(final int levelId)
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           // Only levels up to 50 are logged, and single digits
                                           // get a leading zero: level 7 gives "z_level_start_07",
                                           // 23 gives "z_level_start_23", and 51 logs nothing.
                                           if (levelId <= 50)
                                           {
                                               String eventName = "";
                                               if (levelId < 10)
                                               {
                                                   eventName = "z_level_start_0" + levelId;
                                               }
                                               else
                                               {
                                                   eventName = "z_level_start_" + levelId;
                                               }
                                               if (mFirebaseAnalytics != null)
                                               {
                                                   mFirebaseAnalytics.logEvent(eventName, null);
                                               }
                                           }
                                       }
                                   }
        );
    }

    public static void logLevelEnd(final int levelId, final int result)
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           // Uses the same level cutoff and zero padding as
                                           // logLevelStart, so 7 gives "z_level_end_07".
                                           if (levelId <= 50)
                                           {
                                               String eventName = "";
                                               if (levelId < 10)
                                               {
                                                   eventName = "z_level_end_0" + levelId;
                                               }
                                               else
                                               {
                                                   eventName = "z_level_end_" + levelId;
                                               }

                                               Bundle params = new Bundle();
                                               // Only a result of exactly 1 counts as a pass; 0, 2
                                               // and negative values are all logged as "fail".
                                               if (result == 1)
                                               {
                                                   params.putString("z_result", "pass");
                                               }
                                               else
                                               {
                                                   params.putString("z_result", "fail");
                                               }
                                               if (mFirebaseAnalytics != null)
                                               {
                                                   mFirebaseAnalytics.logEvent(eventName, params);
                                               }
                                           }
                                       }
                                   }
        );
    }

    public static void logRate(final int step)
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           // The step is appended without padding, so step 2 gives
                                           // "z_rate_step_2".
                                           String eventName = "z_rate_step_" + step;
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent(eventName, null);
                                           }
                                       }
                                   }
        );
    }

    public static void logShare()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_share", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logPurchasedNoAds()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_purchased_no_ads", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logPurchasedPowerups()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_purchased_powerups", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logPlaySelected()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_play_selected", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logStoreMain()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_store_main", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logStorePlay()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_store_play", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logStorePowerupHammer()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_store_powerup_hammer", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logStorePowerupSaw()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_store_powerup_saw", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logStorePowerupBomb()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_store_powerup_bomb", null);
                                           }
                                       }
                                   }
        );
    }

    public static void logFirstOpen()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           if (mFirebaseAnalytics != null)
                                           {
                                               mFirebaseAnalytics.logEvent("z_first_open", null);
                                           }
                                       }
                                   }
        );
    }


    // helpers
    private static boolean isTestDevice()
    {
        // Reads the system setting on every call; nearly every ad method calls this first, so each
        // one performs a fresh lookup.
        String testLabValue = Settings.System.getString(mAppActivity.getContentResolver(), "firebase.test.lab");
        // Boolean.valueOf gives true only for "true" in any letter case; a missing setting (null)
        // or any other text gives false.
        return Boolean.valueOf(testLabValue);
    }

    /**
     * True only for API levels 16 through 20, from Jelly Bean to KitKat Watch.
     */
    protected boolean isAndroid44()
    {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH);
    }

    /**
     * Converts the screen width to dp: 1080 px at density 2.625 is about 411 dp, which gives 50.
     * Any width of 468 dp or more gives 60.
     */
    protected int getBannerHeightRaw(Activity activity)
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        float dpWidth = widthPixels / density;

        if (dpWidth >= 728)
        {
            return 60;
        }
        else if (dpWidth >= 468)
        {
            return 60;
        }

        return 50;
    }

    /**
     * Same width test as getBannerHeightRaw: 411 dp gives BANNER, and 468 dp or more gives
     * FULL_BANNER.
     */
    protected AdSize getBannerSize(Activity activity)
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        float dpWidth = widthPixels / density;

        if (dpWidth >= 728)
        {
            return AdSize.FULL_BANNER;
        }
        else if (dpWidth >= 468)
        {
            return AdSize.FULL_BANNER;
        }

        return AdSize.BANNER;
    }

    /**
     * Measures the default display in pixels and converts to dp for the adaptive size. The result
     * is used for both mBannerHeight and the AdView.
     */
    protected AdSize getAdBannerSize(Activity activity)
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        float adWidth = widthPixels / density;

        // The dp width is truncated, not rounded: 1080 px at density 2.75 is 392.7 dp, which is
        // passed as 392.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int)adWidth);
    }

    /**
     * Enqueues eleven one-time reminder jobs, with delays from 24 to 672 hours (1 to 28 days).
     * Plain enqueue is used, not unique work, so each call adds a new set alongside any that are
     * still pending.
     */
    private void checkNotifications()
    {
        // Delays count from the moment of enqueueing: 24 hours for day 1, 48 for day 2, and so on.
        OneTimeWorkRequest work1 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay1.class)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        .addTag(workTag1)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work1);

        OneTimeWorkRequest work2 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay2.class)
                        .setInitialDelay(48, TimeUnit.HOURS)
                        .addTag(workTag2)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work2);

        OneTimeWorkRequest work3 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay3.class)
                        .setInitialDelay(72, TimeUnit.HOURS)
                        .addTag(workTag3)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work3);

        OneTimeWorkRequest work4 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay4.class)
                        .setInitialDelay(96, TimeUnit.HOURS)
                        .addTag(workTag4)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work4);

        OneTimeWorkRequest work5 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay5.class)
                        .setInitialDelay(120, TimeUnit.HOURS)
                        .addTag(workTag5)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work5);

        OneTimeWorkRequest work6 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay6.class)
                        .setInitialDelay(144, TimeUnit.HOURS)
                        .addTag(workTag6)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work6);

        OneTimeWorkRequest work7 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay7.class)
                        .setInitialDelay(168, TimeUnit.HOURS)
                        .addTag(workTag7)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work7);

        // After day 7 the gaps widen: 240 hours is day 10, 360 is day 15, 504 is day 21 and 672 is
        // day 28.
        OneTimeWorkRequest work10 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay10.class)
                        .setInitialDelay(240, TimeUnit.HOURS)
                        .addTag(workTag10)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work10);

        OneTimeWorkRequest work15 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay15.class)
                        .setInitialDelay(360, TimeUnit.HOURS)
                        .addTag(workTag15)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work15);

        OneTimeWorkRequest work21 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay21.class)
                        .setInitialDelay(504, TimeUnit.HOURS)
                        .addTag(workTag21)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work21);

        OneTimeWorkRequest work28 =
                new OneTimeWorkRequest.Builder(NotifyWorkerDay28.class)
                        .setInitialDelay(672, TimeUnit.HOURS)
                        .addTag(workTag28)
                        .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(work28);
    }

    /**
     * Native consent callbacks, implemented in the game's native library and resolved through JNI
     * when first called.
     */
    public static native void callbackInitializedCMP();
    public static native void callbackInitializedFailedCMP();

    /**
     * Native results of ad SDK start-up, sent from internalInitAds.
     */
    public static native void callbackInitialized();
    public static native void callbackInitializationFailed();

    // remote config
    public static native void remoteConfigCallbackInitialized();
    public static native void remoteConfigCallbackInitializedFailed();

    public static native void remoteConfigCallbackFetched();
    public static native void remoteConfigCallbackFetchFailed();

    public static native void remoteConfigCallbackActivated();
    public static native void remoteConfigCallbackActivateFailed();

    public static native void remoteConfigCallbackFetchedAndActivated();
    public static native void remoteConfigCallbackFetchedAndActivatedUpdate();
    public static native void remoteConfigCallbackFetchedAndActivatedFailed();

    // interstitial
    public static native void callbackInterstitialShown();
    /**
     * Native interstitial events, sent from the full-screen callbacks in
     * internalShowAdmobInterstitial.
     */
    public static native void callbackInterstitialDismissed();
    public static native void callbackInterstitialFailedToShow();

    // rewarded video
    public static native void callbackRewardVideoLoaded();
    /**
     * Native rewarded-video events. Loading, loaded and failed-to-load come from the load path;
     * the rest come from the show path.
     */
    public static native void callbackRewardVideoFailedToLoad();
    public static native void callbackRewardVideoShown();
    public static native void callbackRewardVideoFailedToShow();
    public static native void callbackRewardVideoGranted();
    public static native void callbackRewardVideoDismissed();
    public static native void callbackRewardVideoLoading();

    // revenue
    public static native void callbackAdPaidInterstitial(int value, String currencyCode);
    /**
     * Native revenue reports, each carrying micros truncated to int and the currency code.
     */
    public static native void callbackAdPaidRewarded(int value, String currencyCode);
    public static native void callbackAdPaidBanner(int value, String currencyCode);

    // review
    public static native void callbackReviewFlowOk();
    /**
     * Native review-flow result callbacks, declared next to the success callback above.
     */
    public static native void callbackReviewFlowFail();

    /**
     * Always the Google Play link, whatever store the game was installed from.
     */
    private String getMarketUrl()
    {
        return DEF_MARKET_LINK_GOOGLEPLAY;
    }

    /**
     * Created in onCreate with this activity as its listener. The null checks in the
     * inappsInternal methods guard calls made before that.
     */
    private PurchaseManager mPurchaseManager;

    // inapps
    public static void inappsInit(String config)
    {
        // Each in-app method posts its PurchaseManager call to the UI thread. Results come back
        // later through the listener methods below, not as return values.
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.inappsInternalInit(config);
                                       }
                                   }
        );
    }
    
    public static void inappsTerm()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.inappsInternalTerm();
                                       }
                                   }
        );
    }
    
    /**
     * Runs synchronously on the calling thread, unlike the other in-app methods, because it must
     * return a value.
     */
    public static boolean inappsIsInitialized()
    {
        return mAppActivity.inappsInternalIsInitialized();
    }
    
    public static void inappsRefresh()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {

                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.inappsInternalRefresh();
                                       }
                                   }
        );
    }
    
    public static void inappsPurchase(String productId)
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.inappsInternalPurchase(productId);
                                       }
                                   }
        );
    }
    
    public static void inappsConsume(String productId)
    {
        mAppActivity.runOnUiThread(new Runnable()
                                   {
                                       @Override
                                       public void run()
                                       {
                                           mAppActivity.inappsInternalConsume(productId);
                                       }
                                   }
        );
    }

    /**
     * Posts acknowledge for the product id to the UI thread; the result comes back through
     * onAcknowledgeSuccess or onAcknowledgeFailure.
     */
    public static void inaapsAcknowledge(String productId)
    {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalAcknowledge(productId);
            }
        }
        );
    }

    public static void inappsGetPurchaseHistory()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                           mAppActivity.inappsInternalGetPurchaseHistory();
                                        }
                                    }
        );
    }
    
    public static void inappsRestore()
    {
        mAppActivity.runOnUiThread(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                           mAppActivity.inappsInternalRestore();
                                        }
                                    }
        );
    }
    
    @Override
    public void onInitialized(boolean success)
    {
        // Passes the initialization result straight to native code.
        callbackInAppsOnInitialized(success);
    }

    @Override
    public void onRefreshSuccess(@NonNull JSONArray products)
    {
        // The product list is sent to native code as one JSON array string.
        callbackInAppsOnRefreshSuccess(products.toString());
    }

    @Override
    public void onRefreshFailure(String message)
    {  
        callbackInAppsOnRefreshFailure(message);
    }

    @Override
    public void onPurchaseHistoryRequestSuccess(@NonNull JSONArray purchases)
    {
        callbackInAppsOnPurchaseHistoryRequestSuccess(purchases.toString());
    }

    @Override
    public void onPurchaseSuccess(Product product)
    {  
        // If serializing the product throws JSONException, no native callback is sent. Native code
        // then gets no result for that purchase, and the same holds for each listener method below
        // that serializes a product.
        try
        {
            callbackInAppsOnPurchaseSuccess(product.toJson().toString());
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public void onPurchaseFailure(Product product, int errorCode, String message)
    {
        try
        {
            // Sends the product as JSON, plus the error code and message from PurchaseManager.
            callbackInAppsOnPurchaseFailure(product.toJson().toString(), errorCode, message);
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public void onPurchaseCanceled(Product product)
    {
        try
        {
            callbackInAppsOnPurchaseCanceled(product.toJson().toString());
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public void onConsumeSuccess(@NonNull Product product)
    {
        try
        {
        callbackInAppsOnConsumeSuccess(product.toJson().toString());
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public void onConsumeFailure(@NonNull Product product, int errorCode, String message)
    {
        try
        {

        callbackInAppsOnConsumeFailure(product.toJson().toString(), errorCode, message);
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public void onAcknowledgeSuccess(@NonNull Product product)
    {
        try
        {

        callbackInAppsOnAcknowledgeSuccess(product.toJson().toString());
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public void onAcknowledgeFailure(@NonNull Product product, int errorCode, String message)
    {
        try
        {

        callbackInAppsOnAcknowledgeFailure(product.toJson().toString(), errorCode, message);
        }
        catch (JSONException e)
        {

        }
    }

    @Override
    public void onRestoreSuccess(@NonNull JSONArray purchases)
    {
        // Restored purchases are sent as one JSON array string, like the refresh and history
        // results.
        callbackInAppsOnRestoreSuccess(purchases.toString());
    }

    @Override
    public void onRestoreFailure(int errorCode, String message)
    {   
        callbackInAppsOnRestoreFailure(errorCode, message);
    }
    
    /**
     * Each inappsInternal method runs on the UI thread and quietly does nothing when
     * mPurchaseManager is null.
     */
    private void inappsInternalInit(String configFile)
    {
        if (mPurchaseManager == null)
        {
            return;
        }
        
        mPurchaseManager.init(configFile);
    }
    
    private void inappsInternalTerm()
    {
        if (mPurchaseManager == null)
        {
            return;
        }
        
        mPurchaseManager.term();
    }
    
    /**
     * Returns false, rather than throwing, when the manager does not exist.
     */
    private boolean inappsInternalIsInitialized()
    {
        if (mPurchaseManager == null)
        {
            return false;
        }
        return mPurchaseManager.isInitialized();
    }
    
    private void inappsInternalRefresh()
    {
        if (mPurchaseManager == null)
        {
            return;
        }
        
        mPurchaseManager.refreshPurchases();
    }
    
    private void inappsInternalPurchase(String productId)
    {
        if (mPurchaseManager == null)
        {
            return;
        }
        
        mPurchaseManager.purchase(productId);
    }
    
    private void inappsInternalConsume(String productId)
    {
        if (mPurchaseManager == null)
        {
            return;
        }
        
        mPurchaseManager.consume(productId);
    }

    private void inappsInternalAcknowledge(String productId)
    {
        if (mPurchaseManager == null)
        {
            return;
        }
        // Acknowledge the purchase
        mPurchaseManager.acknowledge(productId);
    }

    private void inappsInternalGetPurchaseHistory()
    {
        if (mPurchaseManager == null)
        {
            return;
        }

        mPurchaseManager.getPurchaseHistory();
    }
    
    private void inappsInternalRestore()
    {
        if (mPurchaseManager == null)
        {
            return;
        }

        mPurchaseManager.restorePurchases();
    }
    
    /**
     * Native in-app callbacks. Products arrive as JSON strings built by Product.toJson, and lists
     * as JSON array strings.
     */
    public static native void callbackInAppsOnInitialized(boolean success);
    public static native void callbackInAppsOnPurchaseSuccess(String data);
    public static native void callbackInAppsOnPurchaseFailure(String data, int errorCode, String message);
    public static native void callbackInAppsOnPurchaseCanceled(String data);
    public static native void callbackInAppsOnRefreshSuccess(String data);
    public static native void callbackInAppsOnRefreshFailure(String message);
    public static native void callbackInAppsOnPurchaseHistoryRequestSuccess(String data);
    public static native void callbackInAppsOnConsumeSuccess(String data);
    public static native void callbackInAppsOnConsumeFailure(String data, int errorCode, String message);
    public static native void callbackInAppsOnAcknowledgeSuccess(String data);
    public static native void callbackInAppsOnAcknowledgeFailure(String data, int errorCode, String message);
    public static native void callbackInAppsOnRestoreSuccess(String data);
    public static native void callbackInAppsOnRestoreFailure(int errorCode, String message);
}
