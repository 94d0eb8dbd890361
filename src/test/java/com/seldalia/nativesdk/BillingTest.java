/*
 * Tests the in-app billing path through NativeManager: ready and catalog queries, purchases,
 * payment-finish callbacks, consumption, purchase lists and history, and the end of the billing
 * connection. Each listener is wrapped in an Answer that records the last code, the data and the
 * number of calls, so a test can tell a queued answer from one given at once. The buy helper runs
 * one paid flow to completion. syncedOrder and syncRequests read what the test server received on
 * order sync, which arrives asynchronously and is awaited with waitFor. Many steps rely on
 * advancing the main looper by set times, for example 800 ms before the payment-finish callback
 * and 3000 ms before the consume report.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.manager.PayManager;
import com.singular.sdk.Singular;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Billing through NativeManager with the billing stand-in as the store and the stand-in server
 * taking the order sync. The store keeps its catalog and purchases for the whole class, so each
 * test buys its own products.
 */
public class BillingTest extends HostTestBase {

    /** The last answer a listener got and how many it got. */
    static final class Answer<T> {
        /**
         * The number of calls separates "not answered yet" (0) from "answered once" and from
         * answers that arrive twice.
         */
        int calls;
        int code;
        T data;
    }

    /**
     * Adapts an Answer to the list listener that the catalog, purchase and purchase-list calls
     * take.
     */
    static CommonListCompleteListener list(Answer<JSONArray> answer) {
        return (code, data) -> { answer.calls++; answer.code = code; answer.data = data; };
    }

    /**
     * Adapts an Answer to the JSON listener that onReady, onPaymentFinish and consume take.
     */
    static CommonJsonCompleteListener json(Answer<JSONObject> answer) {
        return (code, data) -> { answer.calls++; answer.code = code; answer.data = data; };
    }

    @Override
    protected void configure(Map<String, String> settings) {
        // Singular on, so purchase revenue has an analytics service to go to.
        settings.put("SINGULAR_API_KEY", "test-key");
        // Singular needs both the key and the secret in order to start.
        settings.put("SINGULAR_SECRET", "test-secret");
    }

    /** Buys a product the store pays for and returns the purchase JSON the purchase listener got. */
    private JSONObject buy(String productId, String accountId) throws Exception {
        // payNextFlow has to come before purchaseAsync, because it is what makes this flow paid.
        // idle lets the flow finish, and the purchase is expected to carry code 0 and exactly one
        // entry.
        BillingClient.payNextFlow();
        Answer<JSONArray> bought = new Answer<>();
        NativeManager.purchaseAsync(productId, accountId, list(bought));
        idle();
        assertEquals(0, bought.code);
        assertEquals(1, bought.data.length());
        return bought.data.getJSONObject(0);
    }

    /**
     * Returns null until the server has recorded an order with this token, which is why callers
     * poll it with waitFor.
     */
    private Map<String, String> syncedOrder(String token) {
        for (Map<String, String> order : server.syncedOrders(AppInfo.deviceId)) {
            if (token.equals(order.get("purchase_token"))) return order;
        }
        return null;
    }

    /**
     * Counts every order sync request carrying this token, so a test can require exactly one.
     */
    private int syncRequests(String token) {
        int count = 0;
        for (Map<String, String> request : server.requests("/order/sync")) {
            if (token.equals(request.get("purchase_token"))) count++;
        }
        return count;
    }

    @Test
    public void readyIsQueuedUntilSetupThenAnsweredAtOnce() {
        // A cold start: nothing set billing up yet and the new host's connection is still open.
        PayManager.notInitCode = 68601;
        // A new host starts billing setup, and the setup has not completed until the looper runs.
        Robolectric.buildActivity(ExampleHost.class).create();
        Answer<JSONObject> ready = new Answer<>();
        NativeManager.onReady(json(ready));
        Answer<JSONArray> catalog = new Answer<>();
        NativeManager.getCatalogAsync("gem_ready", list(catalog));
        Answer<JSONArray> bought = new Answer<>();
        NativeManager.purchaseAsync("gem_ready", list(bought));
        // Before setup, onReady is held back with no call, while the catalog and purchase calls
        // fail at once with the not-initialized code 68601.
        assertEquals(0, ready.calls);
        assertEquals(68601, catalog.code);
        assertEquals(68601, bought.code);

        // Once setup completes, the queued ready listener gets code 0 exactly once. A later
        // onReady is answered synchronously, and the first listener is not called again.
        idle();
        assertEquals(1, ready.calls);
        assertEquals(0, ready.code);
        Answer<JSONObject> later = new Answer<>();
        NativeManager.onReady(json(later));
        assertEquals(1, later.calls);
        assertEquals(0, later.code);
        assertEquals(1, ready.calls);
    }

    @Test
    public void catalogListsProductsWithPrices() throws Exception {
        // Prices are in micros, so 1990000 becomes 1.99 and "$1.99". The currency symbol follows
        // the code: "$" for USD, "€" for EUR.
        BillingClient.addProduct("gem_a", "Gem A", "Ten gems", 1990000L, "USD");
        BillingClient.addProduct("gem_b", "Gem B", "Fifty gems", 4990000L, "EUR");
        Answer<JSONArray> catalog = new Answer<>();
        NativeManager.getCatalogAsync("gem_a,gem_b", list(catalog));
        idle();
        assertEquals(0, catalog.code);
        assertEquals(2, catalog.data.length());
        JSONObject a = catalog.data.getJSONObject(0);
        assertEquals("gem_a", a.getString("productID"));
        assertEquals("Gem A", a.getString("title"));
        assertEquals("Ten gems", a.getString("description"));
        assertEquals(1.99, a.getDouble("price"), 1e-9);
        assertEquals("$1.99", a.getString("fullPrice"));
        assertEquals("USD", a.getString("priceCurrencyCode"));
        assertEquals("$", a.getString("priceCurrencySymbol"));
        JSONObject b = catalog.data.getJSONObject(1);
        assertEquals("gem_b", b.getString("productID"));
        assertEquals("EUR", b.getString("priceCurrencyCode"));
        assertEquals("€", b.getString("priceCurrencySymbol"));

        Answer<JSONArray> none = new Answer<>();
        // A lone comma yields no product id, so the call fails synchronously with 68604 and null
        // data, without idling.
        NativeManager.getCatalogAsync(",", list(none));
        assertEquals(68604, none.code);
        assertNull(none.data);
    }

    @Test
    public void unpaidPurchaseEndsAsCancelAndUnknownOrEmptyIdsFail() {
        BillingClient.addProduct("gem_unpaid", "Gem", "Gems", 990000L, "USD");
        Answer<JSONArray> bought = new Answer<>();
        // No payNextFlow here, so the flow ends unpaid, which arrives as a single answer with code
        // 1 and null data.
        NativeManager.purchaseAsync("gem_unpaid", list(bought));
        idle();
        assertEquals(1, bought.calls);
        assertEquals(1, bought.code);
        assertNull(bought.data);

        Answer<JSONArray> unknown = new Answer<>();
        // An id that is missing from the store fails only after idling, with 68603. An empty id
        // fails at once with 68604.
        NativeManager.purchaseAsync("gem_nowhere", list(unknown));
        idle();
        assertEquals(68603, unknown.code);
        Answer<JSONArray> empty = new Answer<>();
        NativeManager.purchaseAsync("", list(empty));
        assertEquals(68604, empty.code);
    }

    @Test
    public void paidPurchaseSyncsTheOrderAndFinishesThePayment() throws Exception {
        BillingClient.addProduct("gem_paid", "Gem pack", "A pack", 4990000L, "USD");
        Answer<JSONObject> finish = new Answer<>();
        NativeManager.onPaymentFinish(json(finish));
        // The account id comes back in the purchase as "developerPayload".
        JSONObject p = buy("gem_paid", "acct-7");
        String token = p.getString("purchaseToken");
        assertEquals("gem_paid", p.getString("productID"));
        // purchaseTime is in seconds and must lie within 60 seconds of now.
        assertEquals(System.currentTimeMillis() / 1000, p.getLong("purchaseTime"), 60);
        assertTrue(p.getString("paymentID").startsWith("GPA."));
        assertFalse(p.getBoolean("isConsumed"));
        assertEquals("acct-7", p.getString("developerPayload"));
        // signedRequest is the signature, then "--GP--", then the Base64 original JSON. Decoding
        // the second part gives back the same purchase token.
        String[] signed = p.getString("signedRequest").split("--GP--");
        String originalJson = new String(Base64.getDecoder().decode(signed[1]), StandardCharsets.UTF_8);
        assertEquals(token, new JSONObject(originalJson).getString("purchaseToken"));
        // The payment-finish listener is not called at purchase time. It runs once after 800 ms.
        assertEquals(0, finish.calls);

        idleFor(800);
        assertEquals(1, finish.calls);
        assertEquals(0, finish.code);
        assertEquals("GooglePlay", finish.data.getString("Store"));
        assertEquals(p.getString("paymentID"), finish.data.getString("TransactionID"));
        assertEquals("USD", finish.data.getString("CurrencyCode"));
        // Price is 4990000 micros / 100 = 49900.
        assertEquals(49900, finish.data.getInt("Price"));
        assertEquals(originalJson, finish.data.getString("OriginalJson"));
        assertEquals(signed[0], finish.data.getString("Signature"));
        assertEquals(token, finish.data.getString("PurchaseToken"));
        Singular.Revenue revenue = Singular.revenues.get(Singular.revenues.size() - 1);
        assertEquals("USD", revenue.currency);
        assertEquals(4.99, revenue.amount, 1e-9);

        // The order sync reaches the server asynchronously, and its price is sent as the decimal
        // string "4.99".
        waitFor(() -> syncedOrder(token) != null);
        Map<String, String> order = syncedOrder(token);
        assertEquals("gem_paid", order.get("product_id"));
        assertEquals("4.99", order.get("price"));
        assertEquals("USD", order.get("currency_code"));
        assertEquals(p.getString("paymentID"), order.get("payment_id"));
    }

    @Test
    public void consumeAnswersTheTokenAndTellsTheServerThreeSecondsLater() throws Exception {
        BillingClient.addProduct("gem_consume", "Gem", "Gems", 990000L, "USD");
        // The 800 ms idle and the wait for the first sync make sure the order exists with
        // "consumed" at "0" before consuming.
        String token = buy("gem_consume", null).getString("purchaseToken");
        idleFor(800);
        waitFor(() -> syncedOrder(token) != null);

        Answer<JSONObject> consumed = new Answer<>();
        NativeManager.consumePurchaseAsync(token, json(consumed));
        idle();
        assertEquals(0, consumed.code);
        assertEquals(token, consumed.data.getString("purchaseToken"));
        // At 2900 ms the server still has "0". After the further 100 ms, making 3000 ms, the
        // consumed report arrives with "1".
        idleFor(2900);
        assertEquals("0", syncedOrder(token).get("consumed"));
        idleFor(100);
        waitFor(() -> "1".equals(syncedOrder(token).get("consumed")));

        // The store owns it no more: ITEM_NOT_OWNED maps to 68618.
        Answer<JSONObject> again = new Answer<>();
        // The same token is consumed a second time.
        NativeManager.consumePurchaseAsync(token, json(again));
        idle();
        assertEquals(68618, again.code);
        assertNull(again.data);
    }

    @Test
    public void purchasesListOwnedOnesAndSyncEachWhileHistoryListsAll() throws Exception {
        BillingClient.addProduct("gem_owned", "Gem", "Gems", 990000L, "USD");
        BillingClient.addProduct("gem_used", "Gem", "Gems", 990000L, "USD");
        String owned = buy("gem_owned", null).getString("purchaseToken");
        String used = buy("gem_used", null).getString("purchaseToken");
        // One purchase is consumed, so only the other is still owned.
        NativeManager.consumePurchaseAsync(used, json(new Answer<>()));
        idle();

        Answer<JSONArray> purchases = new Answer<>();
        // Only unconsumed purchases are listed.
        NativeManager.getPurchasesAsync(list(purchases));
        idle();
        assertEquals(0, purchases.code);
        String listed = purchases.data.toString();
        assertTrue(listed.contains(owned));
        assertFalse(listed.contains(used));
        // The wait is for the server to have seen exactly one sync request carrying the owned
        // token.
        waitFor(() -> syncRequests(owned) == 1);

        Answer<JSONArray> history = new Answer<>();
        NativeManager.getPurchasesHistoryAsync(list(history));
        idle();
        assertEquals(0, history.code);
        // History lists both purchases, newest first, so the consumed one is at index 0. Its
        // paymentID is empty.
        JSONObject newest = history.data.getJSONObject(0);
        assertEquals("gem_used", newest.getString("productID"));
        assertEquals(used, newest.getString("purchaseToken"));
        assertEquals("", newest.getString("paymentID"));
        assertEquals("gem_owned", history.data.getJSONObject(1).getString("productID"));
    }

    @Test
    public void destroyEndsTheBillingConnectionOnce() {
        // The client must be ready before the host is destroyed.
        BillingClient client = PayManager.getInstance().billingClient;
        assertTrue(client.isReady());
        // Destroy ends the connection exactly once and clears PayManager's client. After that,
        // purchase queries fail synchronously with 68601.
        controller.pause().stop().destroy();
        assertEquals(1, client.getEndConnectionCount());
        assertFalse(client.isReady());
        assertNull(PayManager.getInstance().billingClient);

        Answer<JSONArray> purchases = new Answer<>();
        NativeManager.getPurchasesAsync(list(purchases));
        assertEquals(68601, purchases.code);
    }
}
