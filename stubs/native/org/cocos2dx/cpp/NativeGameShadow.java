/*
 * Stand-in for the native (C++) game: a Robolectric shadow that receives the static native
 * callbacks that AppActivity calls (no Java code calls the remote-config and review ones). It
 * keeps each one, in order, with its arguments, for the tests and the launcher to read, e.g.
 * "callbackAdPaidBanner(1500000, USD)".
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(AppActivity.class)
public class NativeGameShadow extends ShadowActivity {
    public static final List<String> received = new ArrayList<>();

    private static void receive(String callback, Object... args) {
        StringBuilder call = new StringBuilder(callback).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        received.add(call.append(')').toString());
    }

    @Implementation
    protected static void callbackInitializedCMP() {
        receive("callbackInitializedCMP");
    }

    @Implementation
    protected static void callbackInitializedFailedCMP() {
        receive("callbackInitializedFailedCMP");
    }

    @Implementation
    protected static void callbackInitialized() {
        receive("callbackInitialized");
    }

    @Implementation
    protected static void callbackInitializationFailed() {
        receive("callbackInitializationFailed");
    }

    @Implementation
    protected static void callbackInterstitialShown() {
        receive("callbackInterstitialShown");
    }

    @Implementation
    protected static void callbackInterstitialDismissed() {
        receive("callbackInterstitialDismissed");
    }

    @Implementation
    protected static void callbackInterstitialFailedToShow() {
        receive("callbackInterstitialFailedToShow");
    }

    @Implementation
    protected static void callbackRewardVideoLoaded() {
        receive("callbackRewardVideoLoaded");
    }

    @Implementation
    protected static void callbackRewardVideoFailedToLoad() {
        receive("callbackRewardVideoFailedToLoad");
    }

    @Implementation
    protected static void callbackRewardVideoShown() {
        receive("callbackRewardVideoShown");
    }

    @Implementation
    protected static void callbackRewardVideoFailedToShow() {
        receive("callbackRewardVideoFailedToShow");
    }

    @Implementation
    protected static void callbackRewardVideoGranted() {
        receive("callbackRewardVideoGranted");
    }

    @Implementation
    protected static void callbackRewardVideoDismissed() {
        receive("callbackRewardVideoDismissed");
    }

    @Implementation
    protected static void callbackRewardVideoLoading() {
        receive("callbackRewardVideoLoading");
    }

    @Implementation
    protected static void callbackAdPaidInterstitial(int value, String currencyCode) {
        receive("callbackAdPaidInterstitial", value, currencyCode);
    }

    @Implementation
    protected static void callbackAdPaidRewarded(int value, String currencyCode) {
        receive("callbackAdPaidRewarded", value, currencyCode);
    }

    @Implementation
    protected static void callbackAdPaidBanner(int value, String currencyCode) {
        receive("callbackAdPaidBanner", value, currencyCode);
    }

    @Implementation
    protected static void callbackInAppsOnInitialized(boolean success) {
        receive("callbackInAppsOnInitialized", success);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseSuccess(String data) {
        receive("callbackInAppsOnPurchaseSuccess", data);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseFailure(String data, int errorCode, String message) {
        receive("callbackInAppsOnPurchaseFailure", data, errorCode, message);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseCanceled(String data) {
        receive("callbackInAppsOnPurchaseCanceled", data);
    }

    @Implementation
    protected static void callbackInAppsOnRefreshSuccess(String data) {
        receive("callbackInAppsOnRefreshSuccess", data);
    }

    @Implementation
    protected static void callbackInAppsOnRefreshFailure(String message) {
        receive("callbackInAppsOnRefreshFailure", message);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseHistoryRequestSuccess(String data) {
        receive("callbackInAppsOnPurchaseHistoryRequestSuccess", data);
    }

    @Implementation
    protected static void callbackInAppsOnConsumeSuccess(String data) {
        receive("callbackInAppsOnConsumeSuccess", data);
    }

    @Implementation
    protected static void callbackInAppsOnConsumeFailure(String data, int errorCode, String message) {
        receive("callbackInAppsOnConsumeFailure", data, errorCode, message);
    }

    @Implementation
    protected static void callbackInAppsOnAcknowledgeSuccess(String data) {
        receive("callbackInAppsOnAcknowledgeSuccess", data);
    }

    @Implementation
    protected static void callbackInAppsOnAcknowledgeFailure(String data, int errorCode, String message) {
        receive("callbackInAppsOnAcknowledgeFailure", data, errorCode, message);
    }

    @Implementation
    protected static void callbackInAppsOnRestoreSuccess(String data) {
        receive("callbackInAppsOnRestoreSuccess", data);
    }

    @Implementation
    protected static void callbackInAppsOnRestoreFailure(int errorCode, String message) {
        receive("callbackInAppsOnRestoreFailure", errorCode, message);
    }
}
