/*
 * Callbacks that PurchaseManager fires as each call ends, each in a success or a failure report. A
 * purchase can also end in a cancel, and a failed purchase-history request reports nothing.
 */
package org.cocos2dx.cpp.iap;

import androidx.annotation.NonNull;

import org.json.JSONArray;

/**
 * What PurchaseManager reports back, on the main thread. The products and purchases come as the
 * JSON of Product.
 */
public interface PurchaseEventListener {
    void onInitialized(boolean success);

    void onRefreshSuccess(@NonNull JSONArray products);

    void onRefreshFailure(String message);

    void onPurchaseHistoryRequestSuccess(@NonNull JSONArray purchases);

    void onPurchaseSuccess(Product product);

    /**
     * The product is null when onPurchasesUpdated reports a failure before any purchase call has
     * reached the billing flow.
     */
    void onPurchaseFailure(Product product, int errorCode, String message);

    void onPurchaseCanceled(Product product);

    void onConsumeSuccess(@NonNull Product product);

    void onConsumeFailure(@NonNull Product product, int errorCode, String message);

    void onAcknowledgeSuccess(@NonNull Product product);

    void onAcknowledgeFailure(@NonNull Product product, int errorCode, String message);

    void onRestoreSuccess(@NonNull JSONArray purchases);

    void onRestoreFailure(int errorCode, String message);
}
