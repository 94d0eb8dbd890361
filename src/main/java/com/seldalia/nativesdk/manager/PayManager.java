/*
 * Wraps the Play Billing client for in-app products. It checks readiness, looks up product details
 * and caches them by product ID, launches the purchase flow, consumes purchases, and queries
 * current and past purchases, turning each result into JSON for SDK listeners. Every listener
 * result passes through mapResponseCode first. A purchase call stores its listener in
 * purchaseListener; onPurchasesUpdated later reports to that listener and schedules
 * processPurchase, which finds details in productDetailsCache or by a fresh query before calling
 * OrderApi.syncOrder and purchaseCallback. Because productDetailsCache is static and shared by all
 * these paths, any query that returns details fills it for later purchases.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.server.api.OrderApi;
import com.seldalia.nativesdk.utils.Util;
import com.seldalia.nativesdk.utils.ProductUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through getInstance, and implements PurchasesUpdatedListener so that
 * purchase-flow outcomes arrive in onPurchasesUpdated.
 */
public final class PayManager implements PurchasesUpdatedListener {

    /**
     * Static and synchronized because billing-library callbacks write to it while purchase and
     * processPurchase read from it. It is keyed by product ID, and a later query for the same ID
     * replaces the entry.
     */
    public static final Map<String, ProductDetails> productDetailsCache = Collections.synchronizedMap(new HashMap<>());
    public final int[] retryIntervals = new int[]{3, 6, 15, 30};

    /**
     * Called once per completed purchase, after its order has been passed to OrderApi.syncOrder.
     * It is not called for purchases found by queryPurchases.
     */
    public interface PurchaseCallback {
        void onPurchase(ProductDetails product, Purchase purchase);
    }

    /**
     * Volatile so that the double-checked locking in getInstance never gives another thread a
     * reference to a partly constructed object.
     */
    public static volatile PayManager instance;
    public int retryCount = 0;
    /**
     * Every public entry point checks this through isClientNotReady first; while it is null or
     * disconnected, they report 68601 and return.
     */
    public BillingClient billingClient;
    /**
     * Holds the listener of the most recent purchase call, and onPurchasesUpdated reports to it. A
     * second purchase started before the first completes replaces the listener, so both outcomes
     * go to the newer one.
     */
    public CommonListCompleteListener purchaseListener = null;
    public PurchaseCallback purchaseCallback = null;
    @BillingClient.ProductType
    public String productType = BillingClient.ProductType.INAPP;
    public final ArrayList pendingList = new ArrayList<>();
    /**
     * Same value that the readiness checks pass as a literal when the client is not ready.
     */
    public static int notInitCode = 68601;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the signature and the Base64 of the JSON with the literal separator '--GP--'; NO_WRAP
     * keeps the Base64 on one line. For example, signature 'abc' and JSON '{}' give
     * 'abc--GP--e30='.
     */
    public static String buildSignedRequest(String signature, String originalJson) {
        return signature + "--GP--" + Base64.encodeToString(originalJson.getBytes(), Base64.NO_WRAP);
    }

    // Maps billing library response codes to the SDK's own result codes.
    public final int mapResponseCode(int responseCode) {
        // OK becomes 0. USER_CANCELED, SERVICE_UNAVAILABLE and BILLING_UNAVAILABLE become 1, 2 and
        // 3, and the other listed errors become values in the 686xx range. Any code not listed,
        // including the SDK's own 68600-68604 values, is returned unchanged by the default branch.
        if (responseCode == BillingResponseCode.OK) return 0;
        switch (responseCode) {
            case BillingResponseCode.SERVICE_TIMEOUT:
                return 68607;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return 68608;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return 68609;
            case BillingResponseCode.USER_CANCELED:
                return 1;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return 2;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return 3;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return 68614;
            case BillingResponseCode.DEVELOPER_ERROR:
                return 68615;
            case BillingResponseCode.ERROR:
                return 68616;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return 68617;
            case BillingResponseCode.ITEM_NOT_OWNED:
                return 68618;
            default:
                return responseCode;
        }
    }

    /**
     * Every list result reaches the caller through here, so its code is always mapped; a null
     * listener silently drops the result.
     */
    public final void notifyListResult(CommonListCompleteListener listener, int responseCode, JSONArray extra) {
        responseCode = mapResponseCode(responseCode);
        if (listener != null) listener.onComplete(responseCode, extra);
    }

    /**
     * Object-result counterpart of notifyListResult, used for consume results.
     */
    public final void notifyJsonResult(CommonJsonCompleteListener listener, int responseCode, JSONObject extra) {
        responseCode = mapResponseCode(responseCode);
        if (listener != null) listener.onComplete(responseCode, extra);
    }

    /**
     * On OK, returns the consumed token in the JSON and hands the token to
     * OrderApi.scheduleConsume. On any other code, extra is null and nothing is scheduled.
     */
    private void handleConsumeResult(CommonJsonCompleteListener listener,
                                     BillingResult result, String purchaseToken) {
        int responseCode = result.getResponseCode();
        JSONObject extraData = null;
        if (responseCode == BillingResponseCode.OK) {
            extraData = new JSONObject();
            try {
                extraData.put("purchaseToken", purchaseToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OrderApi.scheduleConsume(purchaseToken);
        }
        notifyJsonResult(listener, responseCode, extraData);
    }

    /**
     * Builds one JSON entry per product and caches every product along the way, so a later
     * purchase of these IDs skips the details query. If an entry throws, the loop stops, but the
     * entries already added are still delivered with the original response code.
     */
    private void buildProductsResult(CommonListCompleteListener listener, int responseCode, List<ProductDetails> products) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (products != null) {
                for (ProductDetails product : products) {
                    productDetailsCache.put(product.getProductId(), product);
                    // Only INAPP products that have one-time offer details get a formatted price;
                    // all others keep '0'.
                    String price = "0";
                    if (product.getProductType().equals(BillingClient.ProductType.INAPP)) {
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = product.getOneTimePurchaseOfferDetails();
                        if (offerDetails != null) {
                            price = offerDetails.getFormattedPrice();
                        }
                    }

                    String currencyCode = ProductUtil.getCurrencyCode(product);
                    long priceMicros = ProductUtil.getPriceAmountMicros(product);
                    // The symbol is the formatted price with digits, whitespace, commas and dots
                    // removed: '$1,299.00' gives '$', while the default '0' gives an empty string.
                    String currencySymbol = price == null ? "" : price;
                    currencySymbol = currencySymbol.replaceAll("[\\d\\s,.]", "");
                    // The numeric price is micros divided by one million, so 4990000 becomes 4.99;
                    // imageURI is always empty.
                    jsonArray.put(new JSONObject().put("productID", product.getProductId())
                            .put("title", Util.safeString(product.getTitle()))
                            .put("description", Util.safeString(product.getDescription()))
                            .put("imageURI", "")
                            .put("price", priceMicros / 1e6)
                            .put("fullPrice", price)
                            .put("priceCurrencyCode", currencyCode)
                            .put("priceCurrencySymbol", currencySymbol)
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyListResult(listener, responseCode, jsonArray);
    }

    /**
     * Only an OK result with a non-null list produces entries; otherwise the array stays empty and
     * the mapped code is still sent. Records carry no order ID and are not consumed here, so
     * paymentID is empty and isConsumed is false.
     */
    private void handlePurchaseHistory(CommonListCompleteListener listener,
                                       BillingResult result, List<PurchaseHistoryRecord> records) {
        JSONArray historyArray = new JSONArray();
        int responseCode = result.getResponseCode();
        if (responseCode == BillingResponseCode.OK && records != null) {
            try {
                Util.log("purchaseHistoryRecordList count: " + records.size());
                for (PurchaseHistoryRecord record : records) {
                    if (record == null) continue;
                    JSONObject purchaseJson = new JSONObject();
                    List<String> products = record.getProducts();
                    purchaseJson.put("productID", products.size() > 0 ? products.get(0) : "");
                    // Converts milliseconds to whole seconds by long division, so 1700000000999
                    // becomes 1700000000.
                    purchaseJson.put("purchaseTime", record.getPurchaseTime() / 1000);
                    purchaseJson.put("purchaseToken", record.getPurchaseToken());
                    purchaseJson.put("signedRequest", buildSignedRequest(record.getSignature(), record.getOriginalJson()));
                    purchaseJson.put("paymentID", "");
                    purchaseJson.put("isConsumed", false);
                    purchaseJson.put("developerPayload", record.getDeveloperPayload());
                    historyArray.put(purchaseJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyListResult(listener, responseCode, historyArray);
    }

    public final void launchBillingFlow(Activity activity, ProductDetails product, String accountId) {
        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(product)
                                        .build()
                        )
                );
        if (!TextUtils.isEmpty(accountId)) {
            flowParamsBuilder.setObfuscatedAccountId(accountId);
        }
        BillingResult result = billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            Util.log("launchBillingFlow result: " + result.getResponseCode() + " debug: " + result.getDebugMessage());
        }
    }

    /**
     * Checks run in order: readiness (68601), then empty productId (68604), and each returns
     * before purchaseListener changes. After that, the listener is stored for onPurchasesUpdated
     * and productType is set to INAPP. A cached product launches at once; otherwise details are
     * queried first, and the flow starts from handleProductQueryForPurchase.
     */
    public final void purchase(Activity activity, String productId, String accountId, CommonListCompleteListener listener) {
        if (isClientNotReady()) {
            notifyListResult(listener, 68601, null);
            Util.log("PayManager may be not init.");
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            notifyListResult(listener, 68604, null);
            return;
        }

        purchaseListener = listener;
        productType = BillingClient.ProductType.INAPP;

        ProductDetails product = productDetailsCache.get(productId);
        if (product != null) {
            launchBillingFlow(activity, product, accountId);
        } else {
            List<String> productIds = new ArrayList<>();
            productIds.add(productId);
            requestProductDetails(productIds, BillingClient.ProductType.INAPP, (code, products) ->
                    handleProductQueryForPurchase(productId, activity, accountId, listener, code, products));
        }
    }

    /**
     * developerPayload receives the caller's accountId and is passed on as the account ID for the
     * flow. Every returned product with a non-empty ID is cached, and a match launches the flow.
     * If the query failed, returned null or held no matching ID, the listener gets 68603 directly.
     */
    private void handleProductQueryForPurchase(String productId,
                                               Activity activity,
                                               String developerPayload,
                                               CommonListCompleteListener listener,
                                               int code,
                                               List<ProductDetails> products) {
        boolean notFound = true;
        if (code == BillingResponseCode.OK && products != null) {
            try {
                for (ProductDetails product : products) {
                    String id = product.getProductId();
                    if (!TextUtils.isEmpty(id)) {
                        productDetailsCache.put(id, product);
                        Util.log("purchase query product Id: " + id);
                        if (id.equals(productId)) {
                            notFound = false;
                            launchBillingFlow(activity, product, developerPayload);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (notFound) notifyListResult(listener, 68603, null);
    }

    /**
     * The consume result and token come back asynchronously and go through handleConsumeResult.
     */
    public final void consumePurchase(String purchaseToken, CommonJsonCompleteListener listener) {
        if (isClientNotReady()) {
            notifyJsonResult(listener, 68601, null);
            Util.log("PayManager may be not init.");
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams,
                (result, token) -> handleConsumeResult(listener, result, token)
        );
    }

    /**
     * Only INAPP history is queried; handlePurchaseHistory turns each record into JSON.
     */
    public final void queryPurchaseHistory(CommonListCompleteListener listener) {
        if (isClientNotReady()) {
            notifyListResult(listener, 68601, null);
            Util.log("PayManager may be not init.");
            return;
        }
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchaseHistoryAsync(params,
                (result, records) -> handlePurchaseHistory(listener, result, records)
        );
    }

    /**
     * Queries currently owned INAPP purchases; handlePurchasesQuery both reports them and sends
     * each one to processRestoredPurchase for order sync.
     */
    public final void queryPurchases(CommonListCompleteListener listener) {
        if (isClientNotReady()) {
            notifyListResult(listener, 68601, null);
            Util.log("PayManager may be not init.");
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params,
                (result, purchaseList) -> handlePurchasesQuery(BillingClient.ProductType.INAPP, listener, result, purchaseList)
        );
    }

    /**
     * Rejects an empty ID list with 68604 before any query is made; otherwise buildProductsResult
     * caches the details and turns them into JSON.
     */
    public final void queryProductDetails(List<String> productIds, CommonListCompleteListener listener) {
        if (isClientNotReady()) {
            notifyListResult(listener, 68601, null);
            Util.log("PayManager may be not init.");
            return;
        }

        if (productIds.isEmpty()) {
            notifyListResult(listener, 68604, null);
            return;
        }

        requestProductDetails(productIds, BillingClient.ProductType.INAPP,
                (responseCode, productDetails) -> buildProductsResult(listener, responseCode, productDetails));
    }

    /**
     * Sends every ID in the list, each with the same productType, in one query. The callback gets
     * the raw billing response code, not the mapped one, so callers compare it with
     * BillingResponseCode.OK and map it only when they notify.
     */
    public final void requestProductDetails(List<String> productIdList, @BillingClient.ProductType String productType,
                                            ProductDetailsCallback callback) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIdList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build());
        }
        QueryProductDetailsParams queryParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(ImmutableList.copyOf(productList))
                        .build();
        billingClient.queryProductDetailsAsync(queryParams,
                (billingResult, productDetailsList) -> {
                    final int responseCode = billingResult.getResponseCode();
                    Util.log("queryProductDetailsAsync Response code: " + billingResult.getResponseCode()
                            + " debug message: " + billingResult.getDebugMessage());
                    callback.onDetailsResult(responseCode, productDetailsList);
                }
        );
    }

    /**
     * Only purchases in the PURCHASED state are reported and synced, so pending ones are left out.
     * A null list on OK throws inside the try and is caught, leaving the array empty; a failure
     * partway through keeps the entries already added.
     */
    private void handlePurchasesQuery(String productType, CommonListCompleteListener listener,
                                      BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        JSONArray purchaseArray = new JSONArray();
        if (responseCode == BillingResponseCode.OK) {
            try {
                for (Purchase purchase : purchases) {
                    if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        JSONObject purchaseJson = purchaseToJson(purchase);
                        purchaseArray.put(purchaseJson);
                        processRestoredPurchase(productType, purchase);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyListResult(listener, responseCode, purchaseArray);
    }

    public final JSONObject purchaseToJson(Purchase purchase) {
        String developerPayload = "";
        if (purchase.getAccountIdentifiers() != null) {
            developerPayload = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        } else {
            developerPayload = purchase.getDeveloperPayload();
        }
        JSONObject purchaseJson = new JSONObject();
        try {
            purchaseJson.put("productID", getFirstProductId(purchase));
            purchaseJson.put("purchaseTime", purchase.getPurchaseTime() / 1000);
            purchaseJson.put("purchaseToken", purchase.getPurchaseToken());
            purchaseJson.put("signedRequest", buildSignedRequest(purchase.getSignature(), purchase.getOriginalJson()));
            purchaseJson.put("paymentID", purchase.getOrderId());
            purchaseJson.put("isConsumed", false);
            purchaseJson.put("developerPayload", developerPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseJson;
    }

    /**
     * Syncs a restored purchase with OrderApi, using cached details or a one-off query. Unlike
     * processPurchase, it never calls purchaseCallback.
     */
    public final void processRestoredPurchase(@BillingClient.ProductType String productType, Purchase purchase) {
        String productId = getFirstProductId(purchase);
        ProductDetails details = productDetailsCache.get(productId);
        if (details != null) {
            OrderApi.syncOrder(details, purchase, 0);
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        requestProductDetails(ids, productType, (code, products) ->
                handleProductDetailsForPurchase(productId, purchase, code, products));
    }

    /**
     * A purchase may list several products, but only the first is used; an empty list gives an
     * empty string.
     */
    public final String getFirstProductId(Purchase purchase) {
        List<String> products = purchase.getProducts();
        return products.size() > 0 ? products.get(0) : "";
    }

    /**
     * Caches every returned product with a non-empty ID and syncs the purchase once for each entry
     * whose ID matches. On a failed or null result, nothing is synced.
     */
    public static void handleProductDetailsForPurchase(String productId,
                                                       Purchase purchase,
                                                       int code,
                                                       List<ProductDetails> products) {
        if (code == BillingResponseCode.OK && products != null) {
            try {
                for (ProductDetails product : products) {
                    String id = product.getProductId();
                    if (!TextUtils.isEmpty(id)) {
                        productDetailsCache.put(id, product);
                        if (id.equals(productId)) {
                            OrderApi.syncOrder(product, purchase, 0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when billingClient is unset or is not connected.
     */
    public final boolean isClientNotReady() {
        return billingClient == null || !billingClient.isReady();
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        JSONArray purchaseArray = null;
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            purchaseArray = new JSONArray();
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    JSONObject purchaseJson = purchaseToJson(purchase);
                    purchaseArray.put(purchaseJson);
                    Util.getMainHandler().postDelayed(() -> processPurchaseDelayed(purchase), 800);
                }
            }
        } else if (responseCode == BillingResponseCode.OK) {
            // OK without any purchases
            responseCode = 68600;
        }
        notifyListResult(purchaseListener, responseCode, purchaseArray);
    }

    /**
     * Runs on the main handler after the delay set in onPurchasesUpdated.
     */
    private void processPurchaseDelayed(Purchase purchase) {
        processPurchase(purchase);
    }

    /**
     * With cached details, syncs the order and then calls purchaseCallback. Otherwise it queries
     * details using the productType left by the last purchase call, and continues in
     * notifyPurchaseFromQuery.
     */
    public final void processPurchase(Purchase purchase) {
        String productId = getFirstProductId(purchase);
        ProductDetails details = productDetailsCache.get(productId);
        if (details != null) {
            OrderApi.syncOrder(details, purchase, 0);
            if (purchaseCallback != null) {
                purchaseCallback.onPurchase(details, purchase);
            }
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        requestProductDetails(ids, productType, (code, products) ->
                notifyPurchaseFromQuery(productId, purchase, code, products));
    }

    /**
     * Caches returned products up to the first ID match, then syncs, calls purchaseCallback and
     * stops, so products after the match are not cached. With no match or a failed query, the
     * purchase is neither synced nor reported to the callback.
     */
    private void notifyPurchaseFromQuery(String productId,
                                         Purchase purchase,
                                         int code,
                                         List<ProductDetails> products) {
        if (code == BillingResponseCode.OK && products != null) {
            try {
                for (ProductDetails product : products) {
                    String id = product.getProductId();
                    productDetailsCache.put(id, product);
                    if (id.equals(productId)) {
                        OrderApi.syncOrder(product, purchase, 0);
                        if (purchaseCallback != null) {
                            purchaseCallback.onPurchase(product, purchase);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raw-result callback for requestProductDetails: code is the unmapped billing response code,
     * and products may be null.
     */
    public interface ProductDetailsCallback {
        void onDetailsResult(int code, List<ProductDetails> products);
    }
}
