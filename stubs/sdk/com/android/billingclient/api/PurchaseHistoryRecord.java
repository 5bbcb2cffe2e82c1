/* Stand-in for the Google Play Billing Library, which no registry here serves: called members only. */
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    final String mType;
    private final Purchase mPurchase;

    PurchaseHistoryRecord(Purchase purchase) {
        mPurchase = purchase;
        mType = purchase.mType;
    }

    public List<String> getProducts() {
        return mPurchase.getProducts();
    }

    public String getPurchaseToken() {
        return mPurchase.getPurchaseToken();
    }
}
