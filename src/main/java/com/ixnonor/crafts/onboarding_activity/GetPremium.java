/*
 * Wraps Play Billing. Each price lookup or purchase opens a fresh BillingClient, queries one
 * product as a subscription or a one-time product, and passes its details to a callback. getPrice
 * turns those details into a string for the page; buy launches the purchase flow with them.
 * Purchase results come back to onPurchasesUpdated on the same object, which sets the matching
 * premium flags in preferences and acknowledges through the client the latest query made. A failed
 * connection or query calls nothing back.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Prices and purchases of the premium plans: lifetime is a one-time product, every other plan a
 * subscription. A completed purchase is stored as purchased, monthlySubscribed or sixMonthSubscribed,
 * and acknowledged.
 */
public class GetPremium implements PurchasesUpdatedListener {
    Context mContext;
    Activity activity;
    /**
     * Replaced on every queryProduct call; buy and onPurchasesUpdated use whichever client the
     * latest query created.
     */
    private BillingClient billingClient;

    public interface PriceListener {
        void gotPrice(String price);
    }

    private interface ProductListener {
        void found(ProductDetails productDetails);
    }

    public GetPremium(Context mContext, Activity activity) {
        this.mContext = mContext;
        this.activity = activity;
    }

    boolean isSubscription(String name) {
        // Only the name lifetime is a one-time product here; LifeTimePremium overrides this so
        // that every name is one-time.
        return !"lifetime".equals(name);
    }

    /**
     * A one-time product's formatted price; for a subscription "price b;b micros c;c period c;c trial",
     * where, as in getProductPrices, the second of two offers is the plan and the first its trial.
     */
    public void getPrice(Context context, String name, String productId, PriceListener listener) {
        queryProduct(context, name, productId, productDetails -> {
            if (!isSubscription(name)) {
                // If the details lack one-time offer details, the resulting exception is caught
                // and printed in queryProduct, and the listener gets no price.
                listener.gotPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                return;
            }
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            ProductDetails.PricingPhase phase = planOffer(offers).getPricingPhases().getPricingPhaseList().get(0);
            // The trial period is read only when there are two or more offers, from the first
            // phase of the first offer.
            String trial = offers.size() > 1 ? offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod() : "";
            // Fields are joined with b;b and c;c; for 4.99 a month after a one-week trial this
            // gives $4.99b;b4990000c;cP1Mc;cP1W, where micros are the price times a million, and
            // with a single offer the trial part is empty.
            listener.gotPrice(phase.getFormattedPrice() + "b;b" + phase.getPriceAmountMicros() + "c;c" + phase.getBillingPeriod() + "c;c" + trial);
        });
    }

    public void buy(String name, String productId) {
        queryProduct(mContext, name, productId, productDetails -> {
            BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);
            if (isSubscription(name)) {
                // A subscription needs the plan offer's token; a one-time product needs none.
                params.setOfferToken(planOffer(productDetails.getSubscriptionOfferDetails()).getOfferToken());
            }
            // Shows Play's purchase sheet over the activity; the outcome arrives in
            // onPurchasesUpdated, not here.
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(params.build())).build());
        });
    }

    /** The plan's own offer: the second of two, the first being its trial. */
    private static ProductDetails.SubscriptionOfferDetails planOffer(List<ProductDetails.SubscriptionOfferDetails> offers) {
        // With one offer, index 0 is taken; with two or more, index 1. An empty list throws, and
        // queryProduct catches the exception.
        return offers.get(offers.size() > 1 ? 1 : 0);
    }

    private void queryProduct(Context context, String name, String productId, ProductListener productListener) {
        // The library requires enablePendingPurchases before build; one-time purchases may then
        // stay pending, and they are stored only once complete.
        billingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // The local copy keeps these callbacks on this connection's client, even if a later call
        // replaces the field.
        BillingClient client = billingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup returns silently, so no price or purchase flow follows.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                                .setProductType(isSubscription(name) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                                .build())).build();
                client.queryProductDetailsAsync(params, (result, queryProductDetailsResult) -> {
                    try {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The listener runs once per returned product, normally once for the
                            // single id queried; an error response or an empty list never calls
                            // it.
                            for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                                productListener.found(productDetails);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || mContext == null) {
            return;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        for (Purchase purchase : purchases) {
            // 1 is Purchase.PurchaseState.PURCHASED, so a pending purchase sets no flag and is not
            // acknowledged yet.
            if (purchase.getPurchaseState() != 1) {
                continue;
            }
            for (String productId : purchase.getProducts()) {
                // Matches each product against the ids BrowserData buys with, read with the same
                // defaults; with no stored id, monthly_premium sets monthlySubscribed and
                // premiumapp, and any other product sets nothing.
                String owned = productId.equals(sharedPreferences.getString("lifeTime_premiumId", "rstream_premium__iap")) ? "purchased"
                        : productId.equals(sharedPreferences.getString("monthly_premiumId", "monthly_premium")) ? "monthlySubscribed"
                        : productId.equals(sharedPreferences.getString("six_month_premiumId", "6month_premium")) ? "sixMonthSubscribed"
                        : null;
                if (owned != null) {
                    sharedPreferences.edit().putBoolean(owned, true).putBoolean("premiumapp", true).apply();
                }
            }
            // Play refunds purchases that are not acknowledged within three days; purchases
            // already acknowledged are skipped, and the result of the call is ignored.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> {
                        });
            }
        }
    }
}
