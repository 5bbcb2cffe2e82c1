/*
 * Wraps one BillingClient around the game's configured products, kept by id in a map that
 * preserves config order. init parses the config and connects; each later public call starts an
 * asynchronous query and ends in the listener. Queries over several product types run one type
 * after another through forEachType, collect into one list and report once every type succeeds,
 * while the first failing type ends the chain. Configured Product objects are shared, so store
 * details and purchase results written into them show in every later report. The listener must be
 * set before init or any query, since every path calls it without a null check.
 */
package org.cocos2dx.cpp.iap;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The game's in-app purchases, on the Google Play Billing Library. The config that init reads is
 * the JSON text of the game's products, each with its id and type ("inapp" or "subs"), e.g.
 * [{"id": "no_ads", "type": "inapp"}]. The library answers on the main thread, and so does every
 * report to the listener.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    /**
     * Lets consume and acknowledge share findOwned's failure paths: each binds its own listener
     * method here, so an unconfigured id, a failed query and a failed operation all report the
     * same way.
     */
    private interface Failure {
        void fail(int errorCode, String message);
    }

    private final Activity mActivity;
    /**
     * LinkedHashMap keeps config order, which sets both the order of types queried and of products
     * within a query; a duplicate id keeps its first position but the later type.
     */
    private final Map<String, Product> mProducts = new LinkedHashMap<>();
    private BillingClient mBillingClient;
    private PurchaseEventListener mListener;
    /**
     * Product of the latest purchase call that reached the billing flow; onPurchasesUpdated
     * reports cancels and failures against it, and it keeps its value after the flow ends.
     */
    private Product mPurchasing;

    public PurchaseManager(Activity activity) {
        mActivity = activity;
        mBillingClient = newBillingClient();
    }

    public void setPurchaseEventListener(PurchaseEventListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the configured products, and on a malformed config or a missing id or type reports
     * failure without connecting.
     */
    public void init(String config) {
        mProducts.clear();
        try {
            JSONArray products = new JSONArray(config);
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                String id = product.getString("id");
                mProducts.put(id, new Product(id, product.getString("type")));
            }
        } catch (JSONException e) {
            mListener.onInitialized(false);
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Success only on an OK setup result; a later disconnect is ignored here.
                mListener.onInitialized(billingResult.getResponseCode() == BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public boolean isInitialized() {
        // Reflects the client's connection, not whether init parsed a config.
        return mBillingClient.isReady();
    }

    public void term() {
        // A client whose connection has ended can't connect again, so a later init gets a new one.
        mBillingClient.endConnection();
        mBillingClient = newBillingClient();
    }

    /**
     * Fills in titles and prices type by type. E.g. with two inapp and one subs product, an inapp
     * query runs, then a subs query, and onRefreshSuccess gets all three; a failure on either
     * query stops the chain with onRefreshFailure.
     */
    public void refreshPurchases() {
        List<Product> listed = new ArrayList<>();
        forEachType((type, next) -> queryDetails(ofType(type), type, (billingResult, details) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                mListener.onRefreshFailure(billingResult.getDebugMessage());
                return;
            }
            for (ProductDetails productDetails : details) {
                // withDetails writes into the configured Product, so the listed object is the
                // stored one.
                listed.add(withDetails(productDetails));
            }
            next.run();
        }), () -> mListener.onRefreshSuccess(toJson(listed)));
    }

    public void purchase(String productId) {
        // product never returns null, so even an unconfigured id has a Product to report its
        // failure with.
        Product product = product(productId);
        if (!mProducts.containsKey(productId)) {
            mListener.onPurchaseFailure(product, BillingResponseCode.ITEM_UNAVAILABLE, "not configured: " + productId);
            return;
        }

        // launchBillingFlow needs the store's ProductDetails, so details are fetched fresh first;
        // the outcome arrives later in onPurchasesUpdated.
        queryDetails(Collections.singletonList(product), product.getType(), (billingResult, details) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                mListener.onPurchaseFailure(product, billingResult.getResponseCode(), billingResult.getDebugMessage());
                return;
            }
            if (details.isEmpty()) {
                mListener.onPurchaseFailure(product, BillingResponseCode.ITEM_UNAVAILABLE, "not listed by the store: " + productId);
                return;
            }
            withDetails(details.get(0));
            // Set only once details are in hand, so a failure above leaves the earlier value in
            // place.
            mPurchasing = product;
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build()))
                    .build();
            BillingResult launched = mBillingClient.launchBillingFlow(mActivity, params);
            // An OK launch only opens the store's screen; just a launch error is reported here.
            if (launched.getResponseCode() != BillingResponseCode.OK) {
                mListener.onPurchaseFailure(product, launched.getResponseCode(), launched.getDebugMessage());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // Every purchase in an OK update counts as a success whatever its purchase state, which is
        // only recorded in the Product; an OK update with a null list falls through to the failure
        // branch with code OK.
        if (code == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                mListener.onPurchaseSuccess(bought(purchase));
            }
        } else if (code == BillingResponseCode.USER_CANCELED) {
            mListener.onPurchaseCanceled(mPurchasing);
        } else {
            mListener.onPurchaseFailure(mPurchasing, code, billingResult.getDebugMessage());
        }
    }

    public void consume(String productId) {
        Product product = product(productId);
        Failure failure = (errorCode, message) -> mListener.onConsumeFailure(product, errorCode, message);
        // Each path ends in exactly one consume report: findOwned fails, or the purchase's token
        // is consumed and its result reported.
        findOwned(product, purchase -> mBillingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        mListener.onConsumeSuccess(product);
                    } else {
                        failure.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }), failure);
    }

    public void acknowledge(String productId) {
        Product product = product(productId);
        Failure failure = (errorCode, message) -> mListener.onAcknowledgeFailure(product, errorCode, message);
        // Same path as consume, but the purchase is acknowledged, not consumed.
        findOwned(product, purchase -> mBillingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                billingResult -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        mListener.onAcknowledgeSuccess(product);
                    } else {
                        failure.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }), failure);
    }

    public void getPurchaseHistory() {
        List<Product> records = new ArrayList<>();
        // A failed type returns before next runs, so the chain stops and no report is made at all.
        forEachType((type, next) -> mBillingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(type).build(), (billingResult, history) -> {
                    // The listener has no failure report for the history: a failed query reports nothing.
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        return;
                    }
                    for (PurchaseHistoryRecord record : history) {
                        for (String id : record.getProducts()) {
                            // Records become new Products apart from the configured ones, typed by
                            // the queried type, with state UNSPECIFIED_STATE and acknowledged
                            // false; a record naming two ids yields two entries.
                            Product product = new Product(id, type);
                            product.setPurchase(record.getPurchaseToken(), Purchase.PurchaseState.UNSPECIFIED_STATE, false);
                            records.add(product);
                        }
                    }
                    next.run();
                }), () -> mListener.onPurchaseHistoryRequestSuccess(toJson(records)));
    }

    public void restorePurchases() {
        List<Product> owned = new ArrayList<>();
        // Collects the purchases currently owned across every configured type and reports them
        // together.
        forEachType((type, next) -> mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(type).build(), (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        mListener.onRestoreFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        // bought updates the configured Product for the purchase's first id, or
                        // makes an unstored one for an id outside the config.
                        owned.add(bought(purchase));
                    }
                    next.run();
                }), () -> mListener.onRestoreSuccess(toJson(owned)));
    }

    private BillingClient newBillingClient() {
        // Each client built gets this manager as its purchases listener, which is how flow results
        // reach onPurchasesUpdated.
        return BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
    }

    private Product product(String productId) {
        Product product = mProducts.get(productId);
        return product != null ? product : new Product(productId, "");
    }

    private List<Product> ofType(String type) {
        List<Product> products = new ArrayList<>();
        for (Product product : mProducts.values()) {
            // Exact type match, in config order.
            if (product.getType().equals(type)) {
                products.add(product);
            }
        }
        return products;
    }

    /** The library takes one product type a query: runs the query for each configured type in turn, then done. */
    private void forEachType(BiConsumer<String, Runnable> query, Runnable done) {
        // LinkedHashSet drops duplicate types in first-seen order; with no products done runs at
        // once, so refreshing an empty config reports success with an empty array.
        Set<String> types = new LinkedHashSet<>();
        for (Product product : mProducts.values()) {
            types.add(product.getType());
        }
        nextType(types.iterator(), query, done);
    }

    /**
     * Each query advances by calling the Runnable it gets; a query that never calls it halts the
     * chain and done never runs.
     */
    private void nextType(Iterator<String> types, BiConsumer<String, Runnable> query, Runnable done) {
        if (types.hasNext()) {
            query.accept(types.next(), () -> nextType(types, query, done));
        } else {
            done.run();
        }
    }

    /**
     * Puts every given product under the one given type in a single request.
     */
    private void queryDetails(List<Product> products, String type, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> query = new ArrayList<>();
        for (Product product : products) {
            query.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.getId()).setProductType(type).build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(query).build(), listener);
    }

    private Product withDetails(ProductDetails details) {
        // Precondition: the details' id is in mProducts, as holds for ids this class queried.
        Product product = mProducts.get(details.getProductId());
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        // Only a one-time offer has a price; subscriptions have no such offer and get an empty
        // price.
        product.setDetails(details.getTitle(), offer != null ? offer.getFormattedPrice() : "");
        return product;
    }

    private Product bought(Purchase purchase) {
        // Only the purchase's first product id is used; its token, state and acknowledgement go
        // onto that Product.
        Product product = product(purchase.getProducts().get(0));
        product.setPurchase(purchase.getPurchaseToken(), purchase.getPurchaseState(), purchase.isAcknowledged());
        return product;
    }

    /** Finds the owned purchase of a configured product; nothing owned is ITEM_NOT_OWNED. */
    private void findOwned(Product product, Consumer<Purchase> found, Failure failure) {
        if (!mProducts.containsKey(product.getId())) {
            failure.fail(BillingResponseCode.ITEM_UNAVAILABLE, "not configured: " + product.getId());
            return;
        }
        // Only purchases of the product's own type are searched.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(product.getType()).build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                failure.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                return;
            }
            for (Purchase purchase : purchases) {
                // The first purchase naming the id wins; bought updates the stored Product before
                // found runs.
                if (purchase.getProducts().contains(product.getId())) {
                    bought(purchase);
                    found.accept(purchase);
                    return;
                }
            }
            failure.fail(BillingResponseCode.ITEM_NOT_OWNED, "not owned: " + product.getId());
        });
    }

    private static JSONArray toJson(List<Product> products) {
        // The array keeps the list's order.
        JSONArray array = new JSONArray();
        for (Product product : products) {
            try {
                array.put(product.toJson());
            } catch (JSONException e) {
                // As in AppActivity's handlers, a product that can't be written is left out.
            }
        }
        return array;
    }
}
