package com.seldalia.nativesdk.utils;

import com.android.billingclient.api.ProductDetails;

/**
 * Reads the price of a product from its one-time purchase offer. A product without such an offer
 * (not an in-app product) has no currency and a price of 0.
 */
public final class ProductUtil {

    private ProductUtil() {
    }

    // ISO 4217 code of the offer's price, e.g. "USD", or "" without an offer.
    public static String getCurrencyCode(ProductDetails details) {
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        return offer == null ? "" : offer.getPriceCurrencyCode();
    }

    // The offer's price in micros (1,000,000 micros are one unit), e.g. 1990000 for 1.99.
    public static long getPriceAmountMicros(ProductDetails details) {
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        return offer == null ? 0L : offer.getPriceAmountMicros();
    }
}
