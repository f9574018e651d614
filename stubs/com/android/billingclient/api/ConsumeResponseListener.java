// Stand-in for Google Play Billing's ConsumeResponseListener; the Play store is not rebuilt here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
