/*
 * Stand-in for the Google Play Billing Library's client, which no registry here serves: called
 * members only. The store's listing is billing-store.json in stubs/store (the store console). Like
 * the library it answers later on the main looper. It answers unpaid: a billing flow ends
 * USER_CANCELED with nothing bought, unless a test's own call to payNextPurchase makes the next
 * one paid; what is bought is owned until consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This has no effect in this stub, which never makes a pending purchase. The library can
         * also report pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> sHistory = new ArrayList<>();
    private static final JSONArray sListing = readListing();
    private static boolean sPayNext;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests: the next billing flow is paid for. */
    public static void payNextPurchase() {
        sPayNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The stub connects at once and always reports OK. The library can fail setup and can later
     * call onBillingServiceDisconnected, which this stub never calls.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        later(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> listed = new ArrayList<>();
        try {
            for (int i = 0; i < sListing.length(); i++) {
                JSONObject item = sListing.getJSONObject(i);
                for (QueryProductDetailsParams.Product wanted : params.mProducts) {
                    if (mReady && wanted.mId.equals(item.getString("id")) && wanted.mType.equals(item.getString("type"))) {
                        listed.add(new ProductDetails(wanted.mId, wanted.mType, item.getString("title"), item.getString("price")));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("store listing unreadable", e);
        }
        later(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), listed));
    }

    /**
     * The stub shows no purchase screen and ignores the activity, whereas the library opens the
     * store's purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.mProductDetailsParamsList.get(0).mProductDetails;
        if (!sPayNext) {
            later(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        sPayNext = false;
        Purchase purchase = new Purchase(details.getProductId(), details.getProductType());
        sOwned.add(purchase);
        sHistory.add(new PurchaseHistoryRecord(purchase));
        later(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase)));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase owned = owned(params.mPurchaseToken);
        sOwned.remove(owned);
        later(() -> listener.onConsumeResponse(result(owned == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK), params.mPurchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase owned = owned(params.mPurchaseToken);
        if (owned != null) {
            owned.mAcknowledged = true;
        }
        later(() -> listener.onAcknowledgePurchaseResponse(result(owned == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            if (mReady && purchase.mType.equals(params.mProductType)) {
                owned.add(purchase);
            }
        }
        later(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (PurchaseHistoryRecord record : sHistory) {
            if (mReady && record.mType.equals(params.mProductType)) {
                records.add(record);
            }
        }
        later(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    private Purchase owned(String purchaseToken) {
        for (Purchase purchase : sOwned) {
            if (mReady && purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    /** Every answer of a client that is not connected is SERVICE_DISCONNECTED, as the library's. */
    private BillingResult result(int responseCode) {
        int code = mReady ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED;
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }

    private static JSONArray readListing() {
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-store.json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("store listing unreadable", e);
        }
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
