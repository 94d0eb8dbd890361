// Stand-in for Google Play Billing (com.android.billingclient.api.ConsumeResponseListener): gets
// the outcome of a consume and the token it was for.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
