// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): a client of a
// plain in-memory store. The store keeps the catalog a test gives it and the purchases made, and
// answers every query from them. A purchase flow ends unpaid (the user cancels) unless a test's own
// call to payNextFlow() lets the next flow pay. Answers arrive on the main looper, as the real
// client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    // The store, shared by every client in the process: the catalog by product id, every purchase
    // made (oldest first) and the tokens consumed since.
    private static final Map<String, CatalogEntry> catalog = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Set<String> consumedTokens = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    private static boolean payNextFlow = false;
    private static KeyPair signingKey;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;
    private volatile boolean closed = false;
    private int endConnectionCount = 0;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchasesEnabled) throw new IllegalArgumentException("Pending purchases must be enabled.");
            return new BillingClient(context, listener);
        }
    }

    // ---- test hooks: the store's side ----

    /** Puts an in-app product into the store's catalog (replacing one with the same id). */
    public static void addProduct(String productId, String title, String description,
                                  long priceAmountMicros, String currencyCode) {
        // A test hook with no Play Billing counterpart; the real catalog comes from the Play
        // Console, not from the app at run time.
        synchronized (BillingClient.class) {
            catalog.put(productId, new CatalogEntry(productId, ProductType.INAPP, title, description,
                    priceAmountMicros, currencyCode));
        }
    }

    /** The user pays in the next purchase flow (one flow only). */
    public static void payNextFlow() {
        synchronized (BillingClient.class) {
            // A test hook with no Play Billing counterpart, where the user chooses whether to pay
            // in the purchase screen.
            payNextFlow = true;
        }
    }

    /** How many times endConnection was called on this client. */
    public int getEndConnectionCount() {
        // A test hook with no Play Billing counterpart.
        return endConnectionCount;
    }

    // ---- client ----

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            if (closed) {
                listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                        "Client was already closed and can't be reused."));
                return;
            }
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        endConnectionCount++;
        ready = false;
        closed = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The activity is ignored and no purchase screen opens, unlike Play Billing, which shows its
     * purchase screen over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to purchase.");
        }
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        final boolean pays;
        synchronized (BillingClient.class) {
            if (!catalog.containsKey(product.getProductId())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Product is not in the catalog.");
            }
            pays = payNextFlow;
            payNextFlow = false;
        }
        // The flow itself runs after this returns; its outcome reaches the purchases listener.
        mainHandler.post(() -> {
            String productId = product.getProductId();
            if (isOwned(productId)) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
            } else if (pays) {
                List<Purchase> made = new ArrayList<>();
                made.add(recordPurchase(productId, params.obfuscatedAccountId));
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), made);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken;
        if (!ready) {
            mainHandler.post(() -> listener.onConsumeResponse(disconnected(), token));
            return;
        }
        BillingResult consumed;
        synchronized (BillingClient.class) {
            consumed = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(token) && consumedTokens.add(token)) {
                    consumed = result(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        BillingResult answer = consumed;
        mainHandler.post(() -> listener.onConsumeResponse(answer, token));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), found));
            return;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                CatalogEntry entry = catalog.get(wanted.productId);
                if (entry != null && entry.productType.equals(wanted.productType)) {
                    found.add(entry.toDetails(locale));
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** The purchases of that type the user owns: made and not consumed. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), owned));
            return;
        }
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (isOfType(purchase.getProducts(), params.productType)
                        && !consumedTokens.contains(purchase.getPurchaseToken())) {
                    owned.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /** Every purchase of that type the user made, consumed or not, newest first. */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (!ready) {
            mainHandler.post(() -> listener.onPurchaseHistoryResponse(disconnected(), records));
            return;
        }
        synchronized (BillingClient.class) {
            // Gives every purchase of the type, where Play Billing gives only the most recent
            // purchase for each product, expired, canceled or consumed ones included.
            for (int i = purchases.size() - 1; i >= 0; i--) {
                Purchase purchase = purchases.get(i);
                if (isOfType(purchase.getProducts(), params.productType)) {
                    try {
                        records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    // ---- store internals ----

    private static boolean isOwned(String productId) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(productId)
                        && !consumedTokens.contains(purchase.getPurchaseToken())) {
                    return true;
                }
            }
            return false;
        }
    }

    private static boolean isOfType(List<String> productIds, String productType) {
        for (String productId : productIds) {
            CatalogEntry entry = catalog.get(productId);
            if (entry != null && entry.productType.equals(productType)) return true;
        }
        return false;
    }

    private Purchase recordPurchase(String productId, String obfuscatedAccountId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5));
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", token());
            json.put("quantity", 1);
            if (obfuscatedAccountId != null && !obfuscatedAccountId.isEmpty()) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            String originalJson = json.toString();
            Purchase purchase = new Purchase(originalJson, sign(originalJson));
            synchronized (BillingClient.class) {
                purchases.add(purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) builder.append(random.nextInt(10));
        return builder.toString();
    }

    private static String token() {
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 24; i++) builder.append(letters.charAt(random.nextInt(letters.length())));
        byte[] tail = new byte[48];
        random.nextBytes(tail);
        return builder + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(tail);
    }

    // The store signs each purchase's JSON with its own RSA key (made once per process).
    private static synchronized String sign(String originalJson) {
        // Signs with an RSA key made at random in this process, unlike Play, which signs with the
        // app's license key, so checking the signature against the app's Play Console public key
        // fails here.
        try {
            if (signingKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                signingKey = generator.generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(signingKey.getPrivate());
            signer.update(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static final class CatalogEntry {
        final String productId;
        final String productType;
        final String title;
        final String description;
        final long priceAmountMicros;
        final String currencyCode;

        CatalogEntry(String productId, String productType, String title, String description,
                     long priceAmountMicros, String currencyCode) {
            this.productId = productId;
            this.productType = productType;
            this.title = title;
            this.description = description;
            this.priceAmountMicros = priceAmountMicros;
            this.currencyCode = currencyCode;
        }

        // The price is formatted for the device's locale, e.g. 1990000 USD gives "$1.99" in en-US.
        ProductDetails toDetails(Locale locale) {
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            Currency currency = Currency.getInstance(currencyCode);
            format.setCurrency(currency);
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            String formattedPrice = format.format(priceAmountMicros / 1e6);
            return new ProductDetails(productId, productType, title, description,
                    new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode, formattedPrice));
        }
    }
}
