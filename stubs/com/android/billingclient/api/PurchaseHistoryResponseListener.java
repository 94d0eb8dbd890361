// Stand-in for Google Play Billing (com.android.billingclient.api.PurchaseHistoryResponseListener):
// gets the records of the purchases the user made.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records);
}
