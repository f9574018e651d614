/*
 * Intercepts the onboarding WebView's navigations: a URL outside the coobook command prefix loads
 * normally, and every command URL is consumed. The command name picks an action, and the rest of
 * the path, decoded, is its argument. Leaving closes the screen. While the onboarding is changing
 * preferences, it only finishes. Otherwise it marks the app as opened and goes on to SplashScreen
 * with the pending link. buy routes each plan to the billing class for its kind.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.SplashScreen;

/**
 * The WebViewClient of the onboarding and premium pages. They talk to the app by navigating to
 * coobook://app/ commands: premiumShown, skip or continue (with the chosen prefs), buy/plan and
 * voice/prompt.
 */
public class BrowserData extends WebViewClient {
    private static final String COMMAND = "coobook://app/";
    Context mContext;
    Activity activity;
    SharedPreferences sharedPreferences;
    String link;
    LifeTimePremium lifeTimePremium;
    public boolean premiumLoaded = false;

    public BrowserData(Context mContext, Activity activity, SharedPreferences sharedPreferences, String link, LifeTimePremium lifeTimePremium) {
        this.mContext = mContext;
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
        this.link = link;
        this.lifeTimePremium = lifeTimePremium;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(COMMAND)) {
            return false;
        }
        // The limit of 2 keeps further slashes in the argument: buy/lifetime gives buy and
        // lifetime, continue/a/b gives continue and a/b, and a bare skip gives an empty argument.
        String[] command = url.substring(COMMAND.length()).split("/", 2);
        String argument = command.length > 1 ? Uri.decode(command[1]) : "";
        try {
            // Unknown names fall through and are still consumed; an exception, such as voice when
            // the activity is not OnBoardingMainActivity, is printed and swallowed.
            switch (command[0]) {
                case "premiumShown":
                    premiumLoaded = true;
                    break;
                case "skip":
                case "continue":
                    leave(argument);
                    break;
                case "buy":
                    buy(argument);
                    break;
                case "voice":
                    ((OnBoardingMainActivity) activity).promptSpeechInput(argument);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true for every command keeps the WebView from trying to load the custom scheme
        // itself.
        return true;
    }

    private void leave(String prefs) {
        // An empty argument leaves any stored prefsPlan unchanged.
        if (!prefs.isEmpty()) {
            sharedPreferences.edit().putString("prefsPlan", prefs).apply();
        }
        // When the onboarding reports a preference change, the screen only finishes and returns to
        // whatever opened it; otherwise appOpened is set before SplashScreen starts.
        if (!(activity instanceof OnBoardingMainActivity && ((OnBoardingMainActivity) activity).getChangePrefStatus())) {
            sharedPreferences.edit().putBoolean("appOpened", true).apply();
            Intent intent = new Intent(activity, SplashScreen.class);
            if (link != null && !link.isEmpty()) {
                intent.putExtra("link", link);
            }
            activity.startActivity(intent);
        }
        activity.finish();
    }

    private void buy(String plan) {
        switch (plan) {
            case "lifetime":
                // Created on the first lifetime purchase and kept, so later lifetime taps reuse
                // the same object.
                if (lifeTimePremium == null) {
                    lifeTimePremium = new LifeTimePremium(mContext, activity, 1);
                }
                // Product ids come from preferences, with built-in defaults when none is stored; a
                // plan name not listed here does nothing.
                lifeTimePremium.buy(plan, sharedPreferences.getString("lifeTime_premiumId", "rstream_premium__iap"));
                break;
            case "monthly":
                new GetPremium(mContext, activity).buy(plan, sharedPreferences.getString("monthly_premiumId", "monthly_premium"));
                break;
            case "6month":
                new GetPremium(mContext, activity).buy(plan, sharedPreferences.getString("six_month_premiumId", "6month_premium"));
                break;
            case "articles":
                new BuyConsumePremium(activity, mContext).callIAP(sharedPreferences.getString("articles_premiumId", "article_premium_iap_ios4"), plan);
                break;
            case "fullAppConsumable":
                new BuyConsumePremium(activity, mContext).callIAP(sharedPreferences.getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), plan);
                break;
        }
    }
}
