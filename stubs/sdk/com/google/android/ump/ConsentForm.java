/* Stand-in for Google's User Messaging Platform, which no registry here serves: called members only. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
