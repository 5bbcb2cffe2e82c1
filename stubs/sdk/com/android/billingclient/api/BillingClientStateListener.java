/* Stand-in for the Google Play Billing Library, which no registry here serves: called members only. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
