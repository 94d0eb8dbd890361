// Stand-in for Google Play Billing (com.android.billingclient.api.ProductDetailsResponseListener):
// gets the store's details of the queried products.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList);
}
