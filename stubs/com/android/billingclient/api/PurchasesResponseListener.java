// Stand-in for Google Play Billing's PurchasesResponseListener; the Play store is not rebuilt here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
