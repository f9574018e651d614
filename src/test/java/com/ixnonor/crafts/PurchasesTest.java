package com.ixnonor.crafts;

import static com.ixnonor.crafts.Screens.navigate;
import static com.ixnonor.crafts.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.PlayStoreStandIn;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Purchases through the app's own billing code, against the Play store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * One-time articles product priced at $0.99, or 990000 micros.
     */
    static final String ARTICLES = "{\"productId\":\"article_premium_iap_ios4\",\"type\":\"inapp\",\"title\":\"Articles\","
            + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}";
    /**
     * One-time lifetime product; other tests copy it as the remove-ads and assistant products by
     * swapping the id and price.
     */
    static final String LIFETIME = "{\"productId\":\"rstream_premium__iap\",\"type\":\"inapp\","
            + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$29.99\",\"priceAmountMicros\":29990000,\"priceCurrencyCode\":\"USD\"}}";
    /**
     * Single monthly pricing phase, stored as "$4.99b;b4990000": the formatted price and micros
     * joined by b;b.
     */
    static final String MONTHLY = "{\"productId\":\"monthly_premium\",\"type\":\"subs\",\"subscriptionOfferDetails\":[{\"offerToken\":\"m\","
            + "\"pricingPhases\":[{\"formattedPrice\":\"$4.99\",\"priceAmountMicros\":4990000,\"billingPeriod\":\"P1M\"}]}]}";
    /**
     * Two offers: a free one-week trial first and a $19.99 six-month base second; the app takes
     * the trial period from the first and the price from the base.
     */
    static final String SIX_MONTH = "{\"productId\":\"6month_premium\",\"type\":\"subs\",\"subscriptionOfferDetails\":["
            + "{\"offerToken\":\"trial\",\"pricingPhases\":[{\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"billingPeriod\":\"P1W\"}]},"
            + "{\"offerToken\":\"base\",\"pricingPhases\":[{\"formattedPrice\":\"$19.99\",\"priceAmountMicros\":19990000,\"billingPeriod\":\"P6M\"}]}]}";

    /**
     * Builds one purchase's JSON from a product id, token and state; the orderId comes from the
     * token, e.g. "o-tok1", and purchaseTime is fixed.
     */
    static String purchase(String productId, String token, int state) {
        return "{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"purchaseTime\":1700000000000,\"orderId\":\"o-" + token + "\"}";
    }

    @Before
    public void emptyStore() {
        PlayStoreStandIn.reset();
    }

    @After
    public void closeStore() {
        PlayStoreStandIn.reset();
    }

    /** The onboarding page of a user who has chosen a language, as LanguageActivity opens it. */
    static OnBoardingMainActivity onboardingPage() {
        // An explicit intent with notLangLoaded false takes the activity straight to its page
        // rather than to language choice.
        prefs().edit().putBoolean("notLangLoaded", false).apply();
        return Screens.start(OnBoardingMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), OnBoardingMainActivity.class));
    }

    /**
     * appOpened makes the start take the returning-user path, which checks stored purchases and
     * consumable dates.
     */
    private static OnBoardingMainActivity returningUser() {
        prefs().edit().putBoolean("appOpened", true).apply();
        return onboardingPage();
    }

    /**
     * True if any FirebaseAnalytics log line starts with the event name and a space, so an event
     * whose name merely begins with it does not count.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event + " "));
    }

    @Test
    public void consumablePricesAreStoredForTheProductsTheStoreKnows() throws Exception {
        PlayStoreStandIn.addProduct(ARTICLES);
        onboardingPage();
        // Only articles is known to the store, so both full-app consumable prices stay empty.
        assertEquals("$0.99", prefs().getString("articlesPrice", ""));
        // The stored JSON uses the snake_case key price_amount_micros.
        assertTrue(prefs().getString("articlesPriceJSON", "").contains("\"price_amount_micros\":990000"));
        assertEquals("", prefs().getString("fullAppConsumablePrice", ""));
        assertEquals("", prefs().getString("fullAppConsumablePriceJSON", ""));
    }

    @Test
    public void aCancelledConsumablePurchaseIsLogged() throws Exception {
        PlayStoreStandIn.addProduct(ARTICLES);
        OnBoardingMainActivity activity = onboardingPage();
        // With no purchase queued, the buy flow ends as a user cancel and records no token.
        navigate(activity, R.id.webView, "coobook://app/buy/articles");
        assertTrue(logged("ArticlePremiumBuying"));
        assertTrue(logged("UserCanceledArticlePremium"));
        assertEquals("", prefs().getString("purchaseTokenList", ""));
    }

    @Test
    public void aCompletedConsumablePurchaseIsRecordedConsumedAndAcknowledged() throws Exception {
        PlayStoreStandIn.addProduct(ARTICLES);
        // The queued purchase becomes the result of the next articles buy.
        PlayStoreStandIn.addPurchase("inapp", purchase("article_premium_iap_ios4", "tok1", 1));
        OnBoardingMainActivity activity = onboardingPage();
        navigate(activity, R.id.webView, "coobook://app/buy/articles");
        JSONArray tokens = new JSONArray(prefs().getString("purchaseTokenList", ""));
        assertEquals(1, tokens.length());
        assertEquals("tok1", tokens.getJSONObject(0).getString("purchaseToken"));
        // The token is recorded with position 1, and a purchase date is stored.
        assertEquals(1, tokens.getJSONObject(0).getInt("position"));
        assertFalse(prefs().getString("articlePurchaseDate", "").isEmpty());
        assertTrue(PlayStoreStandIn.isConsumed("tok1"));
        assertTrue(PlayStoreStandIn.isAcknowledged("tok1"));
    }

    @Test
    public void atStartARecordedTokenIsOnlyConsumedAndAPendingOneIsLeft() throws Exception {
        // tok2 is already recorded, so at start it is consumed and acknowledged without being
        // added a second time.
        String recorded = "[{\"position\":1,\"purchaseToken\":\"tok2\"}]";
        prefs().edit().putString("purchaseTokenList", recorded).apply();
        PlayStoreStandIn.addPurchase("inapp", purchase("unlockappfull_7_iap_ios4", "tok2", 1));
        // tok3, with state 2, is left unconsumed.
        PlayStoreStandIn.addPurchase("inapp", purchase("article_premium_iap_ios4", "tok3", 2));
        onboardingPage();
        assertEquals(recorded, prefs().getString("purchaseTokenList", ""));
        assertTrue(PlayStoreStandIn.isConsumed("tok2"));
        assertTrue(PlayStoreStandIn.isAcknowledged("tok2"));
        assertFalse(PlayStoreStandIn.isConsumed("tok3"));
    }

    /**
     * A timestamp the given number of days before now, in the pattern and default locale the app
     * parses for consumable dates.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    @Test
    public void theFullAppConsumableLastsSevenDays() {
        // Six days ago is inside the seven-day window, so both premium flags are set.
        prefs().edit().putString("fullAppConsumablePurchaseDate", daysAgo(6)).apply();
        returningUser();
        assertTrue(prefs().getBoolean("ConsumablePremiumFullApp", false));
        assertTrue(prefs().getBoolean("premiumapp", false));

        // Exactly seven days ago is outside it, so both flags are cleared.
        prefs().edit().putString("fullAppConsumablePurchaseDate", daysAgo(7)).apply();
        returningUser();
        assertFalse(prefs().getBoolean("ConsumablePremiumFullApp", true));
        assertFalse(prefs().getBoolean("premiumapp", true));
    }

    @Test
    public void subscriptionAndLifetimePricesAreStored() throws Exception {
        PlayStoreStandIn.addProduct(LIFETIME);
        PlayStoreStandIn.addProduct(MONTHLY);
        PlayStoreStandIn.addProduct(SIX_MONTH);
        // Copies of LIFETIME with another id and price, for the remove-ads and assistant products.
        PlayStoreStandIn.addProduct(LIFETIME.replace("rstream_premium__iap", "new_adsremove_iap_ios4").replace("$29.99", "$1.99"));
        PlayStoreStandIn.addProduct(LIFETIME.replace("rstream_premium__iap", "assistant_premium_iap_ios4").replace("$29.99", "$2.99"));
        returningUser();
        assertEquals("$29.99", prefs().getString("lifetime", ""));
        assertEquals("$4.99b;b4990000", prefs().getString("monthly", ""));
        assertEquals("P1M", prefs().getString("monthly_period", ""));
        // The six-month price comes from the base offer and its trial period P1W from the trial
        // offer.
        assertEquals("$19.99b;b19990000", prefs().getString("6month", ""));
        assertEquals("P6M", prefs().getString("6month_period", ""));
        assertEquals("P1W", prefs().getString("6month_trial", ""));
        assertEquals("$1.99", prefs().getString("removeAdsPrice", ""));
        assertEquals("$2.99", prefs().getString("assistantPrice", ""));
    }

    @Test
    public void aCompletedLifetimeOrSubscriptionPurchaseIsStoredAndAcknowledged() throws Exception {
        PlayStoreStandIn.addProduct(LIFETIME);
        PlayStoreStandIn.addProduct(SIX_MONTH);
        OnBoardingMainActivity activity = onboardingPage();
        // With nothing queued, buying 6month stores no subscription.
        navigate(activity, R.id.webView, "coobook://app/buy/6month");
        assertFalse(prefs().getBoolean("sixMonthSubscribed", false));

        PlayStoreStandIn.addPurchase("subs", purchase("6month_premium", "six", 1));
        PlayStoreStandIn.addPurchase("inapp", purchase("rstream_premium__iap", "life", 1));
        // Now each buy returns its queued purchase, which is stored and acknowledged.
        navigate(activity, R.id.webView, "coobook://app/buy/6month");
        navigate(activity, R.id.webView, "coobook://app/buy/lifetime");
        assertTrue(prefs().getBoolean("sixMonthSubscribed", false));
        // Lifetime sets purchased, while monthlySubscribed stays untouched.
        assertTrue(prefs().getBoolean("purchased", false));
        assertFalse(prefs().getBoolean("monthlySubscribed", false));
        assertTrue(PlayStoreStandIn.isAcknowledged("six"));
        assertTrue(PlayStoreStandIn.isAcknowledged("life"));
    }

    @Test
    public void premiumFollowsTheStoredPurchasesAndReachesTheMainScreen() {
        // A stored premiumapp with no purchase or subscription behind it is cleared at start.
        prefs().edit().putBoolean("premiumapp", true).apply();
        OnBoardingMainActivity unpaid = returningUser();
        assertFalse(prefs().getBoolean("premiumapp", true));
        Screens.follow(Screens.follow(unpaid, SplashScreen.class), SecondMainActivity.class);
        // BaseValues.premium is static and is read only after the main screen has opened.
        assertFalse(BaseValues.premium);

        // sixMonthSubscribed alone is enough for the main screen to set premium.
        prefs().edit().putBoolean("sixMonthSubscribed", true).apply();
        OnBoardingMainActivity subscribed = returningUser();
        Screens.follow(Screens.follow(subscribed, SplashScreen.class), SecondMainActivity.class);
        assertTrue(BaseValues.premium);
    }
}
