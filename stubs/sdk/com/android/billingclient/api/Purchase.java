/* Stand-in for the Google Play Billing Library, which no registry here serves: called members only. */
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
    }

    final String mType;
    boolean mAcknowledged;
    private final String mProductId;
    private final String mPurchaseToken = UUID.randomUUID().toString();

    Purchase(String productId, String type) {
        mProductId = productId;
        mType = type;
    }

    public List<String> getProducts() {
        return List.of(mProductId);
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    /**
     * Fixed at PURCHASED in this stub; the library can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
