/*
 * Holds the state every screen reads. Each new BaseValues rereads the language, premium flag and
 * lifetime price from the package-named preferences. It refreshes the static premium, price,
 * country and version fields and opens the clearable-data database. It also builds the lang,
 * country and appname query that page URLs carry, and hands out one AsyncHttpClient for the whole
 * process. logAnalytics is static but uses the application context the constructor stores, so a
 * BaseValues must exist before it is called.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

/**
 * The values every screen shares: the chosen language, the premium state and price, the device's
 * country and version, the query parameters the app's URLs carry, the one HTTP client and the database.
 */
public class BaseValues {
    public static boolean premium = false;
    public static String premiumPrice;
    public static String simcountry = "";
    public static int versioncode = 0;
    private static AsyncHttpClient asyncObj;
    private static Context appContext;

    public String selected_language;
    public DBSqliteOperationsClearables db_sqlite_operations_clearables;

    public BaseValues(Context mContext, Activity mActivity, WebView mWebView) {
        appContext = mContext.getApplicationContext();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        selected_language = sharedPreferences.getString("languageset", "en");
        premium = sharedPreferences.getBoolean("premiumapp", false);
        premiumPrice = sharedPreferences.getString("lifetime", "");
        try {
            // Country and version share one try: if reading the SIM country throws, the version
            // code is not read either, and both keep their earlier static values.
            simcountry = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            versioncode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        db_sqlite_operations_clearables = new DBSqliteOperationsClearables(appContext);
    }

    /** The app's query parameters, to follow others: "&lang=..&country=..&appname=..". */
    public String append_UrlParameters(Context mContext) {
        // Language and country are URL-encoded, the package name is not; for language en and
        // country us this gives &lang=en&country=us&appname= followed by the package.
        return "&lang=" + Uri.encode(selected_language) + "&country=" + Uri.encode(simcountry)
                + "&appname=" + mContext.getPackageName();
    }

    /** The same parameters as the start of a query: "?lang=..". */
    public String getUrlParameters(Context mContext) {
        // Drops the leading & and puts ? in front, so &lang=en&country=us... becomes
        // ?lang=en&country=us...
        return "?" + append_UrlParameters(mContext).substring(1);
    }

    public AsyncHttpClient get_asyncObj() {
        // Locking on the class keeps two threads from each creating a client; the first call
        // creates it, and every later call from any instance gets the same one.
        synchronized (BaseValues.class) {
            if (asyncObj == null) {
                asyncObj = new AsyncHttpClient();
            }
            return asyncObj;
        }
    }

    /** Whether a network is connected; assumeOnline is the answer when that can't be told. */
    public static boolean isOnline(Context mContext, boolean assumeOnline) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // With no active network the answer is false, not assumeOnline; assumeOnline is
            // returned only when the lookup throws.
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return assumeOnline;
        }
    }

    public static void logAnalytics(String category, String action, String label, boolean interactive) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putBoolean("interactive", interactive);
        // Spaces in the category become underscores, so "Video Fav" is logged as Video_Fav, with
        // action, label and interactive as the event's parameters.
        FirebaseAnalytics.getInstance(appContext).logEvent(category.replace(' ', '_'), bundle);
    }
}
