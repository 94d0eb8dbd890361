/*
 * Handles the billing client's connection callbacks for one PayManager. When setup finishes, it
 * stores the mapped response code in the static PayManager.notInitCode, and if that code is 0 it
 * releases the queued JSON listeners. When the service disconnects, it sets a fixed non-zero code
 * and schedules a reconnect on the main thread. The delay for each retry comes from retryIntervals
 * at index retryCount, and retries stop once the count reaches the array's length.
 */
package com.seldalia.nativesdk.manager;

import android.os.Handler;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.utils.Util;

import java.util.ArrayList;

/**
 * Connection listener for PayManager's billing client; it stores the mapped result in the static
 * notInitCode.
 */
public final class BillingStateListener implements BillingClientStateListener {
    public final PayManager billingManager;

    public BillingStateListener(PayManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Util.log("onBillingSetupFinished: " + result.getResponseCode() + " message: " + result.getDebugMessage());
        // notInitCode is static, so any code reading it sees the result of the latest connection
        // attempt, not one scoped to this manager.
        PayManager.notInitCode = billingManager.mapResponseCode(result.getResponseCode());
        if (PayManager.notInitCode == 0) {
            // Each queued listener is told code 0 with null data. The list is cleared only after
            // the loop, so a later successful setup does not notify the same listeners twice.
            if (!billingManager.pendingList.isEmpty()) {
                for (CommonJsonCompleteListener listener : (ArrayList<CommonJsonCompleteListener>) billingManager.pendingList) {
                    billingManager.notifyJsonResult(listener, PayManager.notInitCode, null);
                }
                billingManager.pendingList.clear();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Util.log("onBillingServiceDisconnected");
        PayManager.notInitCode = 68609;
        int len = billingManager.retryIntervals.length;
        if (billingManager.retryCount < len) {
            Handler mainHandler = Util.getMainHandler();
            // The interval is in seconds. For example, intervals {1, 5} with retryCount 1 wait
            // 5000 ms. The count is not advanced here but in reconnect.
            mainHandler.postDelayed(this::reconnect, billingManager.retryIntervals[billingManager.retryCount] * 1000L);
        }
    }

    private void reconnect() {
        // Advancing before reconnecting makes the next disconnect use the following interval. Each
        // attempt gets a fresh listener bound to the same manager.
        billingManager.retryCount = billingManager.retryCount + 1;
        if (billingManager.billingClient != null) {
            billingManager.billingClient.startConnection(new BillingStateListener(billingManager));
        }
    }
}
