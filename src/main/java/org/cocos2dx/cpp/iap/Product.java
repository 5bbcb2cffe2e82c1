package org.cocos2dx.cpp.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the game: its id and type from the config, what the store says of it (title,
 * price) and, once bought, its purchase (token, state, whether acknowledged).
 */
public class Product {
    /**
     * The id and type come from the config. The rest starts empty or 0, so toJson never writes
     * null for a product the store or a purchase hasn't filled in.
     */
    private final String mId;
    private final String mType;
    private String mTitle = "";
    private String mPrice = "";
    private String mPurchaseToken = "";
    private int mPurchaseState;
    private boolean mAcknowledged;

    Product(String id, String type) {
        mId = id;
        mType = type;
    }

    String getId() {
        return mId;
    }

    String getType() {
        return mType;
    }

    /**
     * withDetails passes an empty price when the store has no one-time offer for the product, as
     * for a subscription.
     */
    void setDetails(String title, String price) {
        mTitle = title;
        mPrice = price;
    }

    void setPurchase(String purchaseToken, int purchaseState, boolean acknowledged) {
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
        mAcknowledged = acknowledged;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", mId)
                .put("type", mType)
                .put("title", mTitle)
                .put("price", mPrice)
                .put("purchaseToken", mPurchaseToken)
                .put("purchaseState", mPurchaseState)
                .put("acknowledged", mAcknowledged);
    }
}
