/*
 * Sells and tracks one-time in-app products through Google Play Billing, and mirrors their state
 * into the app's private SharedPreferences file named after the package. callIAP and getPrice each
 * build a fresh BillingClient into the shared billingClient field, with this object as the
 * purchase listener. callIAP then opens the purchase screen for one product. getPrice caches price
 * data and purchase dates and re-checks owned purchases. Completed purchases, whether reported to
 * onPurchasesUpdated or found by refreshPurchaseList, go through handlePurchase, which records the
 * token, stamps a date, then consumes and acknowledges through the field client, so one of the two
 * entry methods must have connected first.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the PurchasesUpdatedListener of every client it builds, so the result of each
 * launchBillingFlow comes back to onPurchasesUpdated on this same instance.
 */
public class BuyConsumePremium implements PurchasesUpdatedListener {

    /**
     * Replaced on every callIAP or getPrice call; handlePurchase consumes and acknowledges through
     * whichever client was built last, so its behaviour depends on call order.
     */
    private BillingClient billingClient;
    int i = 0;
    boolean articleCalled = true;
    boolean freezecalled = true;
    /**
     * Reassigned to a new logging listener on each acknowledge attempt in handlePurchase; it
     * carries nothing from one purchase to the next.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Needed by launchBillingFlow and by the analytics call in callIAP; the other paths use
     * context.
     */
    Activity activity;
    /**
     * Source of the preferences file, the resource strings and each BillingClient; every
     * preferences lookup here uses the file named after the package.
     */
    Context context;


    /**
     * Stores both references only; no billing connection exists until callIAP or getPrice runs.
     */
    public BuyConsumePremium(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }


    /**
     * Starts a purchase of the product whose Play ID is iapType, while iapName only selects the
     * analytics event. Steps: log the event, build and connect a client, query that single INAPP
     * product, then launch the billing flow for the matching details; the user's outcome arrives
     * later in onPurchasesUpdated.
     */
    public void callIAP(final String iapType, final String iapName) {

        try {
            Bundle bundle = new Bundle();
            // Reads the language from key "lang" with "en" as fallback; the purchased and
            // cancelled events elsewhere read "languageset" instead.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            bundle.putString("lang", sharedPreferences.getString("lang", "en"));
            bundle.putString("iapName", iapName);
            // The name is trimmed before matching, so " articles " logs the article event; any
            // other name, or null, logs nothing, and the purchase attempt below still runs.
            if (iapName != null && iapName.trim().equals("articles")) {
                FirebaseAnalytics.getInstance(activity).logEvent("ArticlePremiumBuying", bundle);
            } else if (iapName != null && iapName.trim().equals("fullAppConsumable")) {
                FirebaseAnalytics.getInstance(activity).logEvent("fullAppConsumablePremiumBuying", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Pending purchases are enabled for one-time products when the client is built;
            // assigning the field drops the reference to any client built earlier.
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
            Log.d("consumeClient","iapType : "+iapType);
            Log.d("consumeClient","iapName : "+iapName);
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On any other setup code nothing further happens and the caller gets no
                    // signal.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                        // A one-element list, so only iapType, as an INAPP product, is looked up.
                        ImmutableList productList = ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(iapType)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build());

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                                try {
                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                                        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                                        if (productDetailsList != null) {
                                            // Each returned details object is checked in turn; if
                                            // the product is not returned, no purchase screen
                                            // opens.
                                            for (ProductDetails productDetails : productDetailsList){
                                                if (productDetails == null) {
                                                    continue;
                                                }
                                                String productId = productDetails.getProductId();
                                                // Built before the ID check, so it is discarded for
                                                // details whose ID does not match.
                                                ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                                                if (iapType.equals(productId)) {
                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                                                    // Returns without waiting for the user; the purchase
                                                    // result is delivered asynchronously to
                                                    // onPurchasesUpdated.
                                                    billingClient.launchBillingFlow(activity,billingFlowParams);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                // A lost connection is not retried here; only a later callIAP or getPrice builds
                // and connects a new client.
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Refreshes cached price data for one product and re-syncs owned purchases. priceID is the
     * Play product ID, and iapName picks which preference keys receive the price. Both follow-up
     * calls run only after setup reports OK, because they use the field client that has just
     * connected.
     */
    public void getPrice(String priceID, String iapName) {
        try {
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("consumeClient","billing responsecode okay ");
                        // getPurchaseDetails and refreshPurchaseList each start asynchronous
                        // queries, so their callbacks can arrive in any order.
                        getPurchaseDetails(priceID,iapName);
                        // The client is passed in, but handlePurchase still uses the field; at
                        // this point both refer to the same object.
                        refreshPurchaseList(context,billingClient);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues two independent queries on the field client, which must already be connected. The
     * first lists owned INAPP purchases to backfill purchase dates, and the second fetches details
     * of productId to cache its price under keys chosen by iapName.
     */
    public void getPurchaseDetails(String productId,String iapName){
        try {

            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();


            // Lists every owned INAPP purchase, not just productId, so dates for both premium
            // products can be filled from one call.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&list != null) {
                                for (Purchase purchase : list) {
                                    Log.d("consumeClient","Purchase: "+purchase.getOriginalJson());
                                    try {
                                        // Parsing can throw; the catch inside the loop then skips
                                        // only this purchase and the loop moves on.
                                        JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                                        List<String> products = purchase.getProducts();
                                        // Exact match against the whole product list, unlike the
                                        // substring match on the first product in
                                        // onPurchasesUpdated; a purchase listing the articles
                                        // product never reaches the full-app branch.
                                        if (products.contains(context.getResources().getString(R.string.premium_articles))) {
                                            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                            // A stored date is kept, so this fills the date only
                                            // once, from the Play purchase time in epoch
                                            // milliseconds; handlePurchase instead writes the
                                            // current time and overwrites.
                                            if (sharedPreferences.getString("articlePurchaseDate", "").isEmpty()) {
                                                // Format the purchase time to the desired date format
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                                String formattedPurchaseTime = sdf.format(new Date(purchase.getPurchaseTime()));
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("articlePurchaseDate", formattedPurchaseTime).apply();
                                            }
                                        } else if (products.contains(context.getResources().getString(R.string.premium_full_app_consumable))) {
                                            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                            // Same rule as the article branch: the purchase-time
                                            // date is written only when the key is still empty.
                                            if (sharedPreferences.getString("fullAppConsumablePurchaseDate", "").isEmpty()) {
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                                String formattedPurchaseTime = sdf.format(new Date(purchase.getPurchaseTime()));
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("fullAppConsumablePurchaseDate", formattedPurchaseTime).apply();
                                                Log.d("consumeDays", "PurchaseFull: " + jsonObject);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });

            // Sent right after the purchase query without waiting for it; the two callbacks write
            // different keys, so their order does not matter.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                    try {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            if (productDetailsList != null) {
                                for (ProductDetails productDetails : productDetailsList){
                                    if (productDetails == null) {
                                        continue;
                                    }
                                    // iapName, not the returned product ID, picks the keys:
                                    // "articles", "fullAppConsumable" and "freezes" each write a
                                    // name plus "Price" string and a name plus "PriceJSON" object;
                                    // any other name stores nothing.
                                    if ("articles".equals(iapName)) {
                                        try {
                                            // A product without a one-time offer leaves any
                                            // previously cached price for this name unchanged.
                                            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                String formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                                // The store's formatted display string is saved
                                                // as-is, in the currency the store reports.
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("articlesPrice", formattedPrice).apply();
                                                JSONObject priceJson = new JSONObject();
                                                priceJson.put("productId", productDetails.getProductId());
                                                priceJson.put("type", productDetails.getProductType());
                                                priceJson.put("title", productDetails.getTitle());
                                                priceJson.put("name", productDetails.getName());
                                                priceJson.put("description", productDetails.getDescription());
                                                priceJson.put("price", oneTimePurchaseOfferDetails.getFormattedPrice());
                                                // Micros are millionths of the currency unit: a
                                                // value of 1990000 means 1.99 in
                                                // price_currency_code.
                                                priceJson.put("price_amount_micros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                                priceJson.put("price_currency_code", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                                Log.d("consumeClient","articles json: "+priceJson);
                                                // The whole object is saved as its string form, so
                                                // whoever reads it must parse it back into a
                                                // JSONObject.
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("articlesPriceJSON", priceJson.toString()).apply();
                                            }
                                        } catch (Exception e) {
                                            // A failure for one product is only logged, and the
                                            // loop continues with the next details object.
                                            Log.d("billingthdarad", "articles crash: " + e.getMessage());
                                        }
                                    } else if ("fullAppConsumable".equals(iapName)) {
                                        try {
                                            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                String formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("fullAppConsumablePrice", formattedPrice).apply();
                                                JSONObject priceJson = new JSONObject();
                                                priceJson.put("productId", productDetails.getProductId());
                                                priceJson.put("type", productDetails.getProductType());
                                                priceJson.put("title", productDetails.getTitle());
                                                priceJson.put("name", productDetails.getName());
                                                priceJson.put("description", productDetails.getDescription());
                                                priceJson.put("price", oneTimePurchaseOfferDetails.getFormattedPrice());
                                                priceJson.put("price_amount_micros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                                priceJson.put("price_currency_code", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                                Log.d("billingclient","fullAppConsumable json: "+priceJson);
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("fullAppConsumablePriceJSON", priceJson.toString()).apply();
                                            }
                                        } catch (Exception e) {
                                            Log.d("billingthdarad", "fullAppConsumable crash: " + e.getMessage());
                                        }

                                    } else if ("freezes".equals(iapName)) {
                                        try {
                                            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                String formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("freezesPrice", formattedPrice).apply();
                                                JSONObject priceJson = new JSONObject();
                                                priceJson.put("productId", productDetails.getProductId());
                                                priceJson.put("type", productDetails.getProductType());
                                                priceJson.put("title", productDetails.getTitle());
                                                priceJson.put("name", productDetails.getName());
                                                priceJson.put("description", productDetails.getDescription());
                                                priceJson.put("price", oneTimePurchaseOfferDetails.getFormattedPrice());
                                                priceJson.put("price_amount_micros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                                priceJson.put("price_currency_code", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                                Log.d("consumeClient","freezes json: "+priceJson);
                                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("freezesPriceJSON", priceJson.toString()).apply();
                                            }
                                        } catch (Exception e) {
                                            Log.d("billingthdarad", "freezes crash: " + e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        try {
            // The try sits outside the loop, so an exception on one purchase, such as an empty
            // product list, skips all remaining purchases.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    Log.d("consumeClient", "purchases: " + purchase.getOriginalJson());
                    // Substring match on the first product only: an ID containing the articles
                    // resource string is routed as an article, and a purchase matching neither
                    // string is not handled here.
                    if (purchase.getProducts().get(0).contains(context.getResources().getString(R.string.premium_articles))) {
                        handlePurchase(purchase,"articles");
                    } else if (purchase.getProducts().get(0).contains(context.getResources().getString(R.string.premium_full_app_consumable))){
                        handlePurchase(purchase,"fullAppConsumable");
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                try {
                    SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    Bundle bundle = new Bundle();
                    bundle.putString("language", pref.getString("languageset", "en"));
                    bundle.putString("app_id", context.getPackageName());
                    // Falls back to "onBoardingPageFirstOpen" when no source is stored;
                    // handlePurchase uses the same default for its purchased events.
                    bundle.putString("PremiumBuyFrom", pref.getString("PremiumBuyFrom", "onBoardingPageFirstOpen"));
                    // The same event name is logged whichever product was being bought when the
                    // user cancelled.
                    FirebaseAnalytics.getInstance(context).logEvent("UserCanceledArticlePremium", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-runs handlePurchase for every owned INAPP purchase, so owned purchases not yet consumed
     * get recorded and consumed. The response code is not checked before the list is read. The
     * billingClient argument serves only this query; handlePurchase consumes through the field.
     */
    public void refreshPurchaseList(final Context context, BillingClient billingClient) {
        try {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    try {
                        Log.d("consumeClient", "purchase size: "+list.size());
                        for (Purchase purchase : list){
                            // The two checks are separate ifs, so a first product ID containing
                            // both resource strings goes through handlePurchase twice, once for
                            // each type.
                            if (purchase.getProducts().get(0).contains(context.getString(R.string.premium_articles))) {
                                handlePurchase(purchase,"articles");
                            }
                            if (purchase.getProducts().get(0).contains(context.getString(R.string.premium_full_app_consumable))) {
                                handlePurchase(purchase,"fullAppConsumable");
                            }
                        }
                    } catch (Exception e) {
                        // One catch around the whole loop: an exception on any purchase stops
                        // processing of the rest.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records and consumes one purchase. A token already in the stored list is only consumed and
     * acknowledged again. A new token is appended to the list, the date for its type is set to
     * now, and then it is consumed and acknowledged. Consuming lets the same one-time product be
     * bought again.
     */
    void handlePurchase(Purchase purchase, String purchaseType) {
        try {
            Log.d("consumeClient", "handlePurchase");
            // Only a purchase state equal to 1 is processed; any other state leaves without
            // writes, consume or acknowledgement.
            if (purchase.getPurchaseState() == 1) {
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                String purchaseTokenList = preferences.getString("purchaseTokenList", "");
                Log.d("consumeClient", "purchaseTokenList: "+purchaseTokenList);
                Log.d("consumeClientnew", "getPurchaseTime: " + purchase.getPurchaseTime() + " , order ID: " + purchase.getOrderId());
                // The purchased event fires each time this runs for such a purchase, including
                // refreshPurchaseList re-runs for tokens that are already stored.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", preferences.getString("languageset", "en"));
                    bundle.putString("app_id", context.getPackageName());
                    bundle.putString("PremiumBuyFrom", preferences.getString("PremiumBuyFrom", "onBoardingPageFirstOpen"));
                    if (purchaseType.trim().equals("articles")) {
                        FirebaseAnalytics.getInstance(context).logEvent("ArticlePremiumPurchased", bundle);
                    } else if (purchaseType.trim().equals("fullAppConsumable")) {
                        FirebaseAnalytics.getInstance(context).logEvent("fullAppConsumablePurchased", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Token already recorded: only consume and acknowledge
                if (purchaseTokenList.contains(purchase.getPurchaseToken())) {
                    // The check above is a substring search over the raw JSON text, so any stored
                    // text containing this token counts as a match; the purchase date is not
                    // touched on this path.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                                Log.d("consumeClient", "onConsumeResponse code ok: " + purchase.getOriginalJson());
                            }
                        }
                    };
                    // consumeAsync and acknowledgePurchase are sent back to back without waiting,
                    // and isAcknowledged reflects the purchase object as it was received.
                    billingClient.consumeAsync(consumeParams, consumeResponseListener);

                    try {
                        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                Log.d("itempurchased", billingResult + "");
                                Log.d("onAcknowledge", billingResult.getDebugMessage() + "");
                            }
                        };
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning here keeps the token list and purchase date from being rewritten
                    // for a token seen before.
                    return;
                }
                // An empty string means no list exists yet, so a new array is started with this
                // entry at position 1.
                if (purchaseTokenList.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject objectArticle = new JSONObject();
                        objectArticle.put("position", 1);
                        objectArticle.put("purchaseToken", purchase.getPurchaseToken());
                        objectArticle.put("purchaseId", purchase.getSkus());
                        objectArticle.put("purchaseTime", purchase.getPurchaseTime());
                        jsonArray.put(objectArticle);
                        preferences.edit().putString("purchaseTokenList", jsonArray.toString()).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Positions are 1-based and follow the array length: with 2 stored entries
                        // the new one gets position 3. If the stored text is not valid JSON, the
                        // constructor throws, nothing is appended, and the steps below still run.
                        JSONArray jsonArray = new JSONArray(purchaseTokenList);
                        JSONObject objectArticle = new JSONObject();
                        objectArticle.put("position", jsonArray.length() + 1);
                        objectArticle.put("purchaseToken", purchase.getPurchaseToken());
                        objectArticle.put("purchaseId", purchase.getSkus());
                        objectArticle.put("purchaseTime", purchase.getPurchaseTime());
                        jsonArray.put(objectArticle);
                        // apply writes to disk asynchronously, but the in-memory preferences
                        // update at once, so the read just below already sees the new list.
                        preferences.edit().putString("purchaseTokenList", jsonArray.toString()).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    String purchase_token_list = preferences.getString("purchaseTokenList", "");
                    Log.d("articleLog", "purchaseTokenList: " + purchase_token_list);
                    if (purchaseType.equals("articles")) {
                        // Uses the device time when this runs, not the Play purchase time, and
                        // overwrites any earlier value, unlike getPurchaseDetails, which only
                        // fills an empty date.
                        Date currentTime = Calendar.getInstance().getTime();
                        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentTime);
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("articlePurchaseDate", currentDate).apply();
                        Log.d("articleLog", "articlePurchaseDate: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("articlePurchaseDate", ""));
                    } else if (purchaseType.equals("fullAppConsumable")) {
                        Date currentTime = Calendar.getInstance().getTime();
                        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentTime);
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("fullAppConsumablePurchaseDate", currentDate).apply();
                        Log.d("fullAppConsumableLog", "fullAppConsumablePurchaseDate: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", ""));
                    }
                    // Consumed only after the token is stored, so if Play still reports this
                    // purchase on a later refresh, it takes the early-return path above.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                                Log.d("consumeClient", "onConsumeResponse code ok: " + purchase.getOriginalJson());
                            }
                        }
                    };
                    billingClient.consumeAsync(consumeParams, consumeResponseListener);

                    try {
                        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                Log.d("itempurchased", billingResult + "");
                                Log.d("onAcknowledge", billingResult.getDebugMessage() + "");
                            }
                        };
                        // Skipped when the purchase object already reports itself as acknowledged.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
