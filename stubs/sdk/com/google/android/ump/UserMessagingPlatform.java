/*
 * Stand-in for Google's User Messaging Platform, which no registry here serves: called members
 * only. Like the SDK it answers later on the main looper: the consent update succeeds and no form
 * is required, unless a test's own call makes the next update or form fail, or has the user answer
 * the next form, which then stores the answer as the IAB TCF keys in the default preferences.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    static FormError sNextUpdateError;
    private static FormError sNextFormError;
    private static Boolean sNextFormConsent;

    /** For tests: the next consent info update fails with this code and message. */
    public static void failNextUpdate(int code, String message) {
        sNextUpdateError = new FormError(code, message);
    }

    /** For tests: the next form is required and fails to load or show with this code and message. */
    public static void failNextForm(int code, String message) {
        sNextFormError = new FormError(code, message);
    }

    /** For tests: the next form is required and the user consents, or declines, to every purpose. */
    public static void answerNextForm(boolean consent) {
        sNextFormConsent = consent;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = sNextFormError;
        sNextFormError = null;
        Boolean consent = sNextFormConsent;
        sNextFormConsent = null;
        if (consent != null) {
            // Only these two TCF keys are written here; the real form stores the full TCF set.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 1)
                    .putString("IABTCF_PurposeConsents", consent ? "1111111111" : "0000000000").apply();
        }
        later(() -> listener.onConsentFormDismissed(error));
    }

    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
