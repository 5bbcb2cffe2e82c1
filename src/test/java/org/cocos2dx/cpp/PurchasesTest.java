/*
 * Drives AppActivity's in-app purchase calls against the stub BillingClient and checks which
 * native callback each call sends and the JSON it carries. Before each test, init configures two
 * in-app products and expects a successful initialization. The tests cover termination and a
 * failed init on text that is not JSON, a refresh drawn from the store listing, an unpaid purchase
 * that ends canceled, and an unconfigured id that fails with ITEM_UNAVAILABLE. The last test
 * follows a paid purchase through acknowledge, restore, history and consume, after which the
 * purchase is no longer owned.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class PurchasesTest extends GameHost {
    private static final String CONFIG = "[{\"id\": \"no_ads\", \"type\": \"inapp\"}, {\"id\": \"powerups\", \"type\": \"inapp\"}]";

    @Before
    public void init() {
        AppActivity.inappsInit(CONFIG);
        assertEquals(List.of("callbackInAppsOnInitialized(true)"), received());
    }

    /** The one callback received, its name checked, with the JSON it carries. */
    private static String only(String callback) {
        List<String> received = received();
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith(callback + "("));
        // For "callbackInAppsOnRefreshSuccess([...])" the name is 30 characters long, so the
        // substring runs from index 31 to just before the closing parenthesis, leaving "[...]".
        return received.get(0).substring(callback.length() + 1, received.get(0).length() - 1);
    }

    @Test
    public void initAndTerm() {
        assertTrue(AppActivity.inappsIsInitialized());
        AppActivity.inappsTerm();
        // The callbacks sent by termination are dropped; only the flag is checked.
        received();
        assertFalse(AppActivity.inappsIsInitialized());
        AppActivity.inappsInit("not json");
        assertEquals(List.of("callbackInAppsOnInitialized(false)"), received());
    }

    @Test
    public void refreshListsStoreDetails() throws Exception {
        AppActivity.inappsRefresh();
        JSONArray products = new JSONArray(only("callbackInAppsOnRefreshSuccess"));
        assertEquals(2, products.length());
        assertEquals("no_ads", products.getJSONObject(0).getString("id"));
        assertEquals("Remove ads", products.getJSONObject(0).getString("title"));
        assertEquals("$0.99", products.getJSONObject(1).getString("price"));
    }

    @Test
    public void unpaidPurchaseIsCanceledAndUnknownIdFails() throws Exception {
        AppActivity.inappsPurchase("no_ads");
        assertEquals("no_ads", new JSONObject(only("callbackInAppsOnPurchaseCanceled")).getString("id"));
        AppActivity.inappsPurchase("gold");
        // A failure's arguments are joined with ", ", so the tail must read ", 4, not configured:
        // gold". The data in front of it is not checked.
        assertTrue(only("callbackInAppsOnPurchaseFailure").endsWith(", " + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE + ", not configured: gold"));
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
        // Only the next billing flow is paid, because the stub clears the flag once it is used.
        // Without this call the purchase would end canceled, as in the test above.
        BillingClient.payNextPurchase();
        AppActivity.inappsPurchase("powerups");
        JSONObject bought = new JSONObject(only("callbackInAppsOnPurchaseSuccess"));
        assertFalse(bought.getBoolean("acknowledged"));
        String token = bought.getString("purchaseToken");

        AppActivity.inaapsAcknowledge("powerups");
        only("callbackInAppsOnAcknowledgeSuccess");
        AppActivity.inappsRestore();
        JSONObject owned = new JSONArray(only("callbackInAppsOnRestoreSuccess")).getJSONObject(0);
        assertEquals(token, owned.getString("purchaseToken"));
        assertTrue(owned.getBoolean("acknowledged"));
        AppActivity.inappsGetPurchaseHistory();
        assertTrue(only("callbackInAppsOnPurchaseHistoryRequestSuccess").contains(token));

        AppActivity.inappsConsume("powerups");
        only("callbackInAppsOnConsumeSuccess");
        // The first consume removed the purchase, so this second consume finds nothing owned and
        // fails with ITEM_NOT_OWNED. The acknowledge after it fails for the same reason.
        AppActivity.inappsConsume("powerups");
        assertTrue(only("callbackInAppsOnConsumeFailure").contains(", " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED + ", "));
        AppActivity.inaapsAcknowledge("powerups");
        only("callbackInAppsOnAcknowledgeFailure");
        AppActivity.inappsRestore();
        assertEquals("[]", only("callbackInAppsOnRestoreSuccess"));
    }
}
