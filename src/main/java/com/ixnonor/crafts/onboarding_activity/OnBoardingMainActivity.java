/*
 * Runs the onboarding and paywall screen. It reads intent extras and stored flags to pick which
 * local or remote HTML page to show in a JavaScript-enabled WebView. Otherwise it sends a
 * returning user on to the splash screen, or a first-time user to language selection. Around that
 * choice, onCreate starts background work that fills caches in one SharedPreferences file named
 * after the package: product ids, store prices from the billing library and helper classes, remote
 * config flags, article, diet, yoga, festival, language and home feeds, and the parsed walking
 * plan. Prices reach the page through setIAPValues scripts posted to the WebView, and BrowserData
 * is attached as the WebView client at the end of runApp. Almost every step has its own try-catch,
 * so one failing step prints a stack trace and the steps after it still run.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.BaseValues;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the purchases listener of every BillingClient built in getProductPrices; that callback
 * only writes a log line, so purchases are not handled in this class.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Address of the normal onboarding page. urlPremium, urlChangePref and urlChangePlan hold the
     * paywall, preference-change and plan pages. All four are assembled in onCreate from a local
     * asset plus shared query parameters and may get a dark-mode suffix. runApp then picks one of
     * them based on the intent's action extra.
     */
    String urlVal;
    String urlPremium;
    /**
     * Assigned in onCreate before any method below reads it. Many methods also call
     * getSharedPreferences with the same package name, which returns the same preferences file, so
     * keys written either way are visible to both.
     */
    SharedPreferences sharedPreferences;
    BaseValues mBaseValues;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    WebView webView;
    TextView connectInternetText;
    /**
     * WebView client built at the end of runApp or in the premium-category path of onCreate.
     * onBackPressed reads its premiumLoaded flag to decide whether back press is handed to the
     * page's script.
     */
    BrowserData browserData;
    Button button;
    /**
     * Created in onCreate just before runApp, because the lifetime price callback in runApp puts
     * the price into this map under the key lifetime; nothing else is stored in it here.
     */
    HashMap<String, String> premiumPrices;
    String urlChangePref;
    String urlChangePlan;
    /**
     * Stays null unless onCreate found the device online and called getLifeTimePrices. BrowserData
     * receives whatever value the field holds at the moment the client is built, and onDestroy
     * clears the helper's references back to this activity.
     */
    LifeTimePremium lifeTimePremium = null;
    /**
     * Built in onCreate only when the stored notLangLoaded flag is already false; runApp and
     * checkSubscription call getPrice on it.
     */
    GetPremium getPremium;
    /**
     * Copied in onCreate from the stored onboardingskip key, which getPremiumIds sets from the
     * server's onboarding field.
     */
    Boolean onboardingskip = false;
    /**
     * Set by runApp when a paywall page was opened directly from an intent action. While it is
     * true, onBackPressed does not call the page's handleSkip script and uses WebView history or
     * normal back instead.
     */
    private boolean premiumDirectly = false;
    /**
     * Deep link taken from the launch intent's link extra. It is forwarded to SplashScreen for
     * returning users and to BrowserData otherwise, and it stays empty when the intent carries no
     * such extra.
     */
    String link = "";
    /**
     * Set only by the changePrefs branch of runApp and read back through getChangePrefStatus.
     */
    Boolean isChangePrefsIsON = false;
    /**
     * Direction value passed to the most recent openFragmentNow or openFragmentBackNow call, kept
     * together with currentFragment and isNewObOn.
     */
    Integer _current_frag = 0;
    Boolean isNewObOn = false;
    Fragment currentFragment;

    @Override
    public void onBackPressed() {
        // Back press has three outcomes, checked in order. First, when BrowserData reports its
        // premium page is loaded and the page was not opened directly, the page gets
        // handleSkip('back') and the activity stays open. Second, if the WebView has history, it
        // goes back one entry. Third, the default behaviour closes the screen. An exception
        // anywhere falls through to the default.
        try {
            if (browserData != null && browserData.premiumLoaded && !premiumDirectly) {
                // Marks the app as opened before the page handles the skip, so the next runApp
                // without an action treats this user as returning and forwards to SplashScreen
                // instead of showing onboarding again.
                sharedPreferences.edit().putBoolean("appOpened", true).apply();
                try {
                    webView.post(new Runnable() {
                        public void run() {
                            // Queued through post so the script runs from the WebView's message
                            // queue once the current input handling has finished.
                            webView.loadUrl("javascript:handleSkip('back')");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Sets the locale and the layout first. It then starts cache fetches, each guarded by isOnline
     * and by an empty preference key, so a fetch stops repeating once its key holds data. Next it
     * builds the page URLs and finally either loads a premium category page directly or hands
     * control to runApp. The order matters, because lifeTimePremium and premiumPrices must be
     * assigned before runApp reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        try {
            // Runs before super.onCreate and setContentView, so the layout inflated below already
            // resolves strings in the stored language. When nothing is stored, the default en
            // skips the change.
            SharedPreferences sf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            String lang = sf.getString("languageset", "en");
            Locale locale = new Locale(lang);
            if (!lang.equals("en")) {
                // For example, a stored fr on a device set to English switches resources to
                // French; fixupLocale explains when the switch is skipped.
                fixupLocale(this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstance);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main_onboarding);
        RelativeLayout onboardingLayout = findViewById(R.id.onboardingLayout);
        // With edge-to-edge on, content draws under the system bars. The root layout is therefore
        // padded by the bar heights at top and bottom, while its own left and right padding are
        // kept.
        ViewCompat.setOnApplyWindowInsetsListener(onboardingLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Apply the insets as padding to the view.
                v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);
                return insets;
            }
        });
        // Asks for an inset pass right away so the padding is applied on the first layout rather
        // than on the next inset change.
        ViewCompat.requestApplyInsets(onboardingLayout);
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            // Asks for notification permission at most once. The request is made only on API 33
            // and above and only while NotifyPermissionAsked is unset, and the launcher callback
            // sets that key whether or not the user granted the permission.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !sharedPreferences.getBoolean("NotifyPermissionAsked", false)) {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }

                Log.d("notifycheck", "no permission granted");
            } else {
                Log.d("notifycheck", "permission granted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBaseValues = new BaseValues(this, null, null);
        try {
            // A seven-day consumable purchase time is stored as text in yyyy-MM-dd HH:mm:ss form.
            // An empty value means none was bought. Text that fails to parse throws into the catch
            // and leaves every flag as it was.
            String fullAppConsumablePurchaseDate = sharedPreferences.getString("fullAppConsumablePurchaseDate", "");
            if (!fullAppConsumablePurchaseDate.equals("")) {
                Date oldDate =  (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).parse(fullAppConsumablePurchaseDate);
                Date currentDate = new Date();

                // Whole days are counted by truncating division. For example, a gap of 3 days and
                // 20 hours gives days 3, so both premium keys are set. A gap of 7 days and 1 hour
                // gives days 7, so only the consumable key is cleared. A null parse result
                // measures from the epoch, which also clears the flag.
                long diff = currentDate.getTime() - (oldDate != null ? oldDate.getTime() : 0);
                long seconds = diff / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long days = hours / 24;
                if (days < 7) {
                    sharedPreferences.edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    sharedPreferences.edit().putBoolean("premiumapp", true).apply();
                } else {
                    // premiumapp is left as stored here; runApp recomputes it for returning users
                    // from this key and the purchase flags.
                    sharedPreferences.edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Refreshes remote config values into preferences when a network is present; the fetch
            // is throttled to once an hour in getVideoPremiumVal.
            if (isOnline(OnBoardingMainActivity.this)) {
                getVideoPremiumVal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each feed below is requested only with a network and only while its cache key is empty,
        // so once a fetch has stored data it is skipped on later launches.
        if (isOnline(OnBoardingMainActivity.this)) {

            try {
                if (sharedPreferences.getString("yogaPackJson", "").equals("")) {
                    getYogaData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call has no try-catch of its own here; getFestivalData catches its own errors
            // inside.
            if (sharedPreferences.getString("festivalDatas", "").equals("")) {
                getFestivalData();
            }

            try {
                if (sharedPreferences.getString("jsonval", "").equals("")) {
                    getArticleJsonFromServer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (sharedPreferences.getString("dietListJson", "").equals("")) {
                    getdietPlanJson();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            SharedPreferences sf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The walking plan comes from a bundled raw resource, so it is parsed even offline,
            // and only until walkingjsonval has been filled once.
            if (sf.getString("walkingjsonval", "").equals("")) {
                parsingContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isOnline(OnBoardingMainActivity.this)) {
                // Consumable prices use product ids that getPremiumIds may not have stored yet;
                // gettingConsumablePrices falls back to built-in defaults in that case.
                gettingConsumablePrices();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A deep link in the launch intent is kept in the link field and forwarded later,
            // either to SplashScreen or to BrowserData.
            if (getIntent().hasExtra("link")) {
                link = getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle params = new Bundle();
            // The event carries the stored languageset value rather than the device locale.
            params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
            mFirebaseAnalytics.logEvent("onboardingActivityCalled", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

            // Package-specific URL set. For one package name it builds weight.html URLs with a
            // pageType and a fragment. For any other package it uses three separate asset pages
            // and leaves urlChangePlan unassigned.
            if (getPackageName().equals("beginners.weight.loss.workout.women.yoga")) {
                try {
                    urlVal = "file:///android_asset/onboarding/weight.html?";
                    urlVal = urlVal + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                    urlVal = urlVal + "&pageType=onboarding";
                    if (getIntent().getBooleanExtra("fromNotEnter", false)) {
                        urlVal = urlVal + "#slide3";
                    }
                    urlPremium = "file:///android_asset/onboarding/weight.html?";
                    urlPremium = urlPremium + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                    urlPremium = urlPremium + "&pageType=premium";
                    urlPremium = urlPremium + "#slide6";
                    urlChangePref = "file:///android_asset/onboarding/weight.html?";
                    urlChangePref = urlChangePref + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                    urlChangePref = urlChangePref + "&pageType=change";
                    if (!sharedPreferences.getString("prefsPlan", "").equals("")) {
                        urlChangePref = urlChangePref + "&prefs=";
                        urlChangePref = urlChangePref + sharedPreferences.getString("prefsPlan", "");
                    }
                    urlChangePref = urlChangePref + "#change";
                    urlChangePlan = "file:///android_asset/onboarding/weight.html?";
                    urlChangePlan = urlChangePlan + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                    urlChangePlan = urlChangePlan + "&pageType=plan";
                    if (!sharedPreferences.getString("prefsPlan", "").equals("")) {
                        urlChangePlan = urlChangePlan + "&prefs=";
                        urlChangePlan = urlChangePlan + sharedPreferences.getString("prefsPlan", "");
                    }
                    urlChangePlan = urlChangePlan + "#plan";
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                urlVal = "file:///android_asset/onboarding/onboardingclassicnew.html?";
                urlVal = urlVal + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                urlPremium = "file:///android_asset/onboarding/premiumclassicnew.html?";
                urlPremium = urlPremium + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                urlChangePref = "file:///android_asset/onboarding/changePref.html?";
                urlChangePref = urlChangePref + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
            }

        // Builds the same four weight.html URLs with no package check, so these assignments
        // replace whatever the branch above set, and every package reaches runApp with these
        // values. The fragment picks the start point: #slide3 for onboarding when fromNotEnter is
        // set, #slide6 for the paywall, and #change and #plan for the other two pages.
        try {
            urlVal = "file:///android_asset/onboarding/weight.html?";
            urlVal = urlVal + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
            urlVal = urlVal + "&pageType=onboarding";
            if (getIntent().getBooleanExtra("fromNotEnter", false)) {
                urlVal = urlVal + "#slide3";
            }
            urlPremium = "file:///android_asset/onboarding/weight.html?";
            urlPremium = urlPremium + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
            urlPremium = urlPremium + "&pageType=premium";
            urlPremium = urlPremium + "#slide6";
            urlChangePref = "file:///android_asset/onboarding/weight.html?";
            urlChangePref = urlChangePref + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
            urlChangePref = urlChangePref + "&pageType=change";
            // The saved plan preferences, when present, are passed in a prefs query parameter; an
            // empty value leaves the parameter out.
            if (!sharedPreferences.getString("prefsPlan", "").equals("")) {
                urlChangePref = urlChangePref + "&prefs=";
                urlChangePref = urlChangePref + sharedPreferences.getString("prefsPlan", "");
            }
            urlChangePref = urlChangePref + "#change";
            urlChangePlan = "file:///android_asset/onboarding/weight.html?";
            urlChangePlan = urlChangePlan + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
            urlChangePlan = urlChangePlan + "&pageType=plan";
            if (!sharedPreferences.getString("prefsPlan", "").equals("")) {
                urlChangePlan = urlChangePlan + "&prefs=";
                urlChangePlan = urlChangePlan + sharedPreferences.getString("prefsPlan", "");
            }
            urlChangePlan = urlChangePlan + "#plan";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // In dark mode, &android&dark is appended after the fragment that is already there, so
            // those words sit inside the fragment rather than the query. For example, urlPremium
            // then ends with pageType=premium#slide6&android&dark. Light and undefined modes leave
            // the URLs unchanged.
            int nightModeFlags = getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    urlPremium = urlPremium + "&android&dark";
                    urlVal = urlVal + "&android&dark";
                    urlChangePref = urlChangePref + "&android&dark";
                    urlChangePlan = urlChangePlan + "&android&dark";
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                    break;

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Called before runApp so that lifeTimePremium exists when BrowserData is built. When
            // offline, the field stays null and BrowserData receives null.
            if (isOnline(OnBoardingMainActivity.this)) {
                getLifeTimePrices();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Created here, ahead of runApp, because the lifetime price callback in runApp writes
            // into this map.
            premiumPrices = new HashMap<>();
            button = findViewById(R.id.checkInternetButton);
            connectInternetText = findViewById(R.id.checkInternetText);
            try {
                // Product ids are fetched when none are cached, and otherwise at most once per
                // calendar day. PremiumIdSeed holds today's date text and is written before the
                // request goes out, so a failed request is not retried until the date changes.
                if (sharedPreferences.getString("premiumidJson", "").equals("")) {
                    getPremiumIds("https://content.example/api/grid.php?page=isLang&type=isLang&versionCode=" + BaseValues.versioncode + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this) + "&account=rstream");
                } else {
                    try {
                        Date date = Calendar.getInstance().getTime();
                        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        String strDate = dateFormat.format(date);
                        if (!sharedPreferences.getString("PremiumIdSeed", "").equals(strDate)) {
                            sharedPreferences.edit().putString("PremiumIdSeed", strDate).apply();
                            getPremiumIds("https://content.example/api/grid.php?page=isLang&type=isLang&versionCode=" + BaseValues.versioncode + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this) + "&account=rstream");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.d("thepremiumval", "here error " + e.getMessage());
                e.printStackTrace();

            }


            try {
                // The language list is fetched only while appLanguages is empty; getLangFromServer
                // stores the body before parsing it.
                if ((getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("appLanguages", "").equals("")) {
                    getLangFromServer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // notLangLoaded defaults to true, so on a first launch getPremium stays null here.
            // runApp's first-launch path then flips the flag and opens LanguageActivity.
            if (!sharedPreferences.getBoolean("notLangLoaded", true)) {
                getPremium = new GetPremium(OnBoardingMainActivity.this, this);
            }
            webView = findViewById(R.id.webView);
            WebSettings mWebSettings = webView.getSettings();
            // JavaScript must be on for the setIAPValues, handleSkip and askQuestion scripts this
            // activity injects; DOM storage is enabled as well.
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setDomStorageEnabled(true);

            try {
                // The value is read once here; later changes written by getPremiumIds are not
                // reflected in this field during this instance.
                onboardingskip = sharedPreferences.getBoolean("onboardingskip", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean fromPremiumCategory = false;
            try {
                fromPremiumCategory = getIntent().getBooleanExtra("frompremiumcategory",false);
            } catch (Exception e){
                e.printStackTrace();
            }
            // Premium category path. The intent supplies the page address, the shared parameters
            // are appended, any &data=1 is removed and a fixed versioncode parameter is added.
            // Because the removal runs after the parameters are appended, it also strips a &data=1
            // that the parameters themselves contain. This path bypasses runApp, so no price
            // pushing or returning-user forwarding happens.
            if (fromPremiumCategory) {
                String catPageUrl = getIntent().getStringExtra("premiumCategory");
                catPageUrl = catPageUrl + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);

                Log.d("itcamehere", " url = " + catPageUrl);

                catPageUrl = catPageUrl.replace("&data=1", "");
                catPageUrl = catPageUrl + "&versioncode=255";

                Log.d("itcamehere", " url = " + catPageUrl);

                loadWebview(webView, catPageUrl, OnBoardingMainActivity.this);

                // Built with an empty link, because this path does not forward the deep link.
                browserData = new BrowserData(OnBoardingMainActivity.this, OnBoardingMainActivity.this, sharedPreferences, "", lifeTimePremium);

                webView.setWebViewClient(browserData);
            } else {
                runApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Home data lives in the SQLite helper rather than in preferences, and it is fetched
            // only when that stored value is null or empty.
            String homeJson = mBaseValues.db_sqlite_operations_clearables.getHome();
            if (homeJson == null || homeJson.equals("")) {
                String url = getString(R.string.homeurl) + "?versionCode=" + BaseValues.versioncode + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                getJsonFromServer(url, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Request code matched in onActivityResult to recognise the speech recognizer's result.
     */
    private final static int REQ_CODE_SPEECH_INPUT = 2378;

    /**
     * Takes the first recognition candidate and passes it to the page through navigateTo. A
     * missing results list or an empty list throws inside the try and is caught. Other request
     * codes go only to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_SPEECH_INPUT && data != null) {
            try {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String finalVoiceText = result.get(0);
                Log.d("speeachinput", "voiceText: " + finalVoiceText);
                navigateTo(finalVoiceText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is constructed
     * and before it starts, as the Activity Result API requires. The callback ignores isGranted
     * and only records that the question was asked.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                try {
                    (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("NotifyPermissionAsked", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

    /**
     * Requests prices for two consumables through BuyConsumePremium. Each product id comes from a
     * key written by getPremiumIds, or from a built-in default, and is paired with a fixed name
     * string passed as the second argument.
     */
    public void gettingConsumablePrices(){
        try {
            BuyConsumePremium buyConsumePremium = new BuyConsumePremium(OnBoardingMainActivity.this, this);
            buyConsumePremium.getPrice(sharedPreferences.getString("articles_premiumId", "article_premium_iap_ios4"), "articles");
            buyConsumePremium.getPrice(sharedPreferences.getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a text query to the page's askQuestion function. Single quotes are escaped so the text
     * stays inside the quoted JavaScript argument; for example, it's becomes it\'s. Backslashes
     * and line breaks go in unchanged.
     */
    public void navigateTo(String query) {
        try {
            Log.d("speeachinput", "from navigate: " + query);
            Log.e("webviewurl", query);
            try {
                String finalVoiceText = query.replace("'", "\\'");
                // Posted so that evaluateJavascript runs from the WebView's queue. The result
                // callback is null, so any value the script returns is dropped.
                webView.post(new Runnable() {
                    public void run() {
                        try {
                            webView.evaluateJavascript("javascript:askQuestion('" + finalVoiceText + "')", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts free-form speech recognition in the default locale, with a 10000 ms, that is 10
     * second, silence limit before input counts as complete. An empty prompt uses the speak_now
     * string. When no recognizer activity exists, the start throws and a toast reports that speech
     * is not supported. A null prompt throws into the outer catch. The recognised text comes back
     * through onActivityResult.
     */
    public void promptSpeechInput(String _prompt) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000);
            if (_prompt.equals("")) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, _prompt);
            }
            try {
                startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
            } catch (Exception a) {
                try {
                    Toast.makeText(this, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                    a.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses what the WebView shows. The action is read from the fromCardView extra, or from
     * changePrefs when that extra is absent, and is compared after trimming. Paywall actions load
     * a premium page and set premiumDirectly; changePrefs and myplan load their URLs; the
     * assistant action loads a remote page; fromRecipe loads a recipe page. With no action,
     * returning or paying users go to SplashScreen, first launches go to LanguageActivity, and
     * everyone else sees onboarding. The price-pushing step and the BrowserData attachment follow
     * every branch.
     */
    public void runApp() {
        // Set to false only by the assistant branch, which skips the price pushing near the end of
        // this method.
        boolean OnboardingFirstTimeRun = true;

        Log.d("isanythingown", "success" + sharedPreferences.getBoolean("purchased", false) + " " + sharedPreferences.getBoolean("monthlySubscribed", false) + " " + sharedPreferences.getBoolean("sixMonthSubscribed", false));
        Intent passedIntent = getIntent();


        // Either extra may carry any action value; for example, changePrefs set to myplan with no
        // fromCardView extra reaches the myplan branch.
        String premiumAction = getIntent().getStringExtra("fromCardView");
        if (premiumAction == null) {
            premiumAction = getIntent().getStringExtra("changePrefs");
        }
        if (premiumAction != null && premiumAction.trim().equals("fromCardView")) {

            try {
                Log.d("ewafewaf", "" + urlPremium);
                loadWebview(webView, urlPremium, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With this set, onBackPressed uses WebView history or closes the screen instead of
            // calling the page's handleSkip.
            premiumDirectly = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (premiumAction != null && premiumAction.trim().equals("fromCardNotifyPremium")) {
            try {
                // The notification paywall is rebuilt from its own asset page, without the
                // pageType, fragment or dark-mode suffix that onCreate put on urlPremium.
                urlPremium = "file:///android_asset/onboarding/premium_notification.html?";
                urlPremium = urlPremium + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                Log.d("ewafewaf", "" + urlPremium);
                loadWebview(webView, urlPremium, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            premiumDirectly = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (premiumAction != null && premiumAction.trim().equals("fromRemyAssistant")) {
            try {
                Bundle params = new Bundle();
                params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                params.putString("app_id", getPackageName());
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("YogaSeriesAssistantOpened", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The assistant page address comes from the assistantUrl key that remote config
                // fills, with a built-in default. Its parameters come from getUrlParameters.
                // assesment=1 is added only while assistantOpened is not stored as true, and prefs
                // is added only when a plan is saved.
                urlPremium = sharedPreferences.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/genesisAI.php");
                urlPremium = urlPremium + mBaseValues.getUrlParameters(OnBoardingMainActivity.this);
                urlPremium = urlPremium + "&botName=" + sharedPreferences.getString("botName", "");
                if (!sharedPreferences.getBoolean("assistantOpened", false)) {
                    urlPremium = urlPremium + "&assesment=1";
                }
                if (!sharedPreferences.getString("prefsPlan", "").equals("")) {
                    urlPremium = urlPremium + "&prefs=";
                    urlPremium = urlPremium + sharedPreferences.getString("prefsPlan", "");
                }
                Log.d("ewafewaf", "" + urlPremium);
                loadWebview(webView, urlPremium, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The assistant page does not get the paywall prices, so the getPremium calls below
            // are skipped for this branch.
            OnboardingFirstTimeRun = false;
        } else if (premiumAction != null && premiumAction.trim().equals("fromCardOrion")) {
            try {
                // Same shape as the notification branch, with a different asset page and the same
                // analytics event.
                urlPremium = "file:///android_asset/onboarding/premiumorion.html?";
                urlPremium = urlPremium + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                Log.d("ewafewaf", "" + urlPremium);
                loadWebview(webView, urlPremium, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            premiumDirectly = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (premiumAction != null && premiumAction.trim().equals("fromCardLifetime")) {
            try {
                // The lifetime paywall page is likewise rebuilt without the dark-mode suffix.
                urlPremium = "file:///android_asset/onboarding/premiumclassicnew.html?";
                urlPremium = urlPremium + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                Log.d("ewafewaf", "" + urlPremium);
                loadWebview(webView, urlPremium, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            premiumDirectly = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (premiumAction != null && premiumAction.trim().equals("fromCardViewOne")) {
            // In dark mode this appends &android&dark to all four URLs, on top of the suffix
            // onCreate already appended to the same fields, and then loads urlPremium.
            try {
                int nightModeFlags = getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        urlPremium = urlPremium + "&android&dark";
                        urlVal = urlVal + "&android&dark";
                        urlChangePref = urlChangePref + "&android&dark";
                        urlChangePlan = urlChangePlan + "&android&dark";
                        break;

                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                loadWebview(webView, urlPremium, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            premiumDirectly = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (premiumAction != null && premiumAction.trim().equals("changePrefs")) {
            try {
                // Set before the load, so getChangePrefStatus reports true as soon as the page
                // starts loading.
                isChangePrefsIsON = true;
                loadWebview(webView, urlChangePref, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle params = new Bundle();
                params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("onboardingChangePrefPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (premiumAction != null && premiumAction.trim().equals("myplan")) {
            try {
                loadWebview(webView, urlChangePlan, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle params = new Bundle();
                // Logs the device locale language here, where the other branches log the stored
                // languageset value.
                params.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                mFirebaseAnalytics.logEvent("OnboardingMyplan", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (passedIntent.getBooleanExtra("fromRecipe", false)) {
            try {
                String code = passedIntent.getStringExtra("recipe_code");
                String url = "file:///android_asset/onboarding/recipeDetail.html?";
                url = url + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
                url = url + "&code=" + code;
                url = url + "&nopremium";
                if (!passedIntent.getBooleanExtra("ItemPremium", true)) {
                    url = url + "&datanew=1";
                }
                Log.d("planselected", "url is " + url);
                if (url != null) {
                    loadWebview(webView, url, OnBoardingMainActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("appisopenedbbb", sharedPreferences.getBoolean("appOpened", false) + " running " + sharedPreferences.getBoolean("purchased", false));
            Log.d("appisopenedbbb", sharedPreferences.getBoolean("monthlySubscribed", false) + " running " + sharedPreferences.getBoolean("sixMonthSubscribed", false));
            // Returning-user test: either the lifetime purchased flag or appOpened, which
            // onBackPressed sets when the user skips the premium page.
            if (sharedPreferences.getBoolean("purchased", false) || sharedPreferences.getBoolean("appOpened", false)) {
                try {
                    // Store prices are refreshed into preferences. The queries finish
                    // asynchronously, possibly after this activity has already finished below.
                    getProductPrices(sharedPreferences.getString("lifeTime_premiumId", "rstream_premium__iap"), "lifetime");
                    getProductPrices(sharedPreferences.getString("monthly_premiumId", "monthly_premium"), "monthly");
                    getProductPrices(sharedPreferences.getString("six_month_premiumId", "6month_premium"), "6month");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on getPremium, which exists only if onCreate built it when notLangLoaded
                // was false.
                checkSubscription();
                try {
                    // premiumapp becomes true when any of the four ownership keys is true; for
                    // example, a user with only the seven-day consumable active still gets true.
                    // The keys are read as already stored and do not wait on the queries just
                    // started.
                    if (!sharedPreferences.getBoolean("purchased", false) && !sharedPreferences.getBoolean("monthlySubscribed", false) && !sharedPreferences.getBoolean("sixMonthSubscribed", false) && !sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)) {
                        sharedPreferences.edit().putBoolean("premiumapp", false).apply();
                    } else {
                        sharedPreferences.edit().putBoolean("premiumapp", true).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("appisopenedbbb", "premiumapp : " + sharedPreferences.getBoolean("premiumapp", false));
                Intent startIntent = new Intent(OnBoardingMainActivity.this, SplashScreen.class);
                // CLEAR_TOP with NEW_TASK starts SplashScreen, and the finish call below removes
                // this screen, so back does not return to onboarding.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Only a non-empty link is forwarded; the field starts as an empty string and
                    // is replaced only when the intent carries a link extra.
                    if (link != null && !link.isEmpty()) {
                        startIntent.putExtra("link", link);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(startIntent);
                finish();
            } else {
                Log.d("appisopened", sharedPreferences.getBoolean("appOpened", false) + " here");
                // notLangLoaded defaults to true, so the first launch without an action goes to
                // LanguageActivity exactly once. The flag is flipped before leaving, so the next
                // visit loads onboarding.
                if (sharedPreferences.getBoolean("notLangLoaded", true)) {
                    sharedPreferences.edit().putBoolean("notLangLoaded", false).apply();
                    Intent languageSelectionActivity = new Intent(OnBoardingMainActivity.this, LanguageActivity.class);
                    languageSelectionActivity.putExtra("fromOnBoarding", true);
                    languageSelectionActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(languageSelectionActivity);
                    finish();
                } else {
                    // loadWebview shows a retry dialog instead of loading when the device is
                    // offline.
                    loadWebview(webView, urlVal, OnBoardingMainActivity.this);

                    try {
                        Bundle params = new Bundle();
                        params.putString("language", (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
                        mFirebaseAnalytics.logEvent("onboardingLoaded", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("itsheretogo", "hahayes third, ");
        }
        if (sharedPreferences.getBoolean("notification", true)) {
            Log.d("firebasemessagecome", "running");
        } else {
            Log.d("firebasemessagecome", "walking");
        }
        // Prices are pushed into the page only for non-purchasers outside the assistant branch.
        // Each callback stores its value and then calls setIAPValues on the page, except
        // sixmonthIntroAll, whose callback discards the price.
        if (!sharedPreferences.getBoolean("purchased", false) && OnboardingFirstTimeRun) {
            getPremium.getPrice(OnBoardingMainActivity.this, "sixmonthIntroAll", sharedPreferences.getString("six_month_premiumId_intro", "6month_premium_introductory"), new GetPremium.PriceListener() {
                @Override
                public void gotPrice(String price) {
                }
            });
            // The lifetime price string goes unchanged into preferences and into premiumPrices,
            // and is quoted as the second setIAPValues argument.
            getPremium.getPrice(OnBoardingMainActivity.this, "lifetime", sharedPreferences.getString("lifeTime_premiumId", "rstream_premium__iap"), new GetPremium.PriceListener() {
                @Override
                public void gotPrice(String price) {
                    try {
                        sharedPreferences.edit().putString("lifetime", price).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    premiumPrices.put("lifetime", price);
                    webView.post(new Runnable() {
                        public void run() {
                            try {
                                webView.loadUrl("javascript:setIAPValues('lifetime','" + price + "')");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Log.d("pricewhensending", "lifetime : " + price);
                }
            });
            getPremium.getPrice(OnBoardingMainActivity.this, "monthly", sharedPreferences.getString("monthly_premiumId", "monthly_premium"), new GetPremium.PriceListener() {
                @Override
                public void gotPrice(String price) {
                    try {
                        // The helper's value is split on c;c into a price part and a period part,
                        // and the price part is split again on b;b. For example, the input
                        // Xb;bYc;cZ stores monthly as Xb;bY and monthly_period as Z, then calls
                        // setIAPValues('monthly','X',Y). Y is left unquoted, so it is read as a
                        // JavaScript expression such as a number. A missing period part throws
                        // inside its own try.
                        String[] monthlyData = price.split("c;c");
                        try {
                            if (monthlyData[0] != null) {
                                sharedPreferences.edit().putString("monthly", monthlyData[0]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (monthlyData[1] != null) {
                                sharedPreferences.edit().putString("monthly_period", monthlyData[1]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        webView.post(new Runnable() {
                            public void run() {
                                try {
                                    if (monthlyData[0] != null) {
                                        String[] priceArray = monthlyData[0].split("b;b");
                                        // The monthly page call is skipped when the price part has
                                        // no b;b section.
                                        if (priceArray.length > 1) {
                                            webView.loadUrl("javascript:setIAPValues('monthly','" + priceArray[0] + "'," + priceArray[1] + ")");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (monthlyData[1] != null) {
                                        webView.loadUrl("javascript:setIAPValues('monthly_period','" + monthlyData[1] + "')");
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
            });
            getPremium.getPrice(OnBoardingMainActivity.this, "6month", sharedPreferences.getString("six_month_premiumId", "6month_premium"), new GetPremium.PriceListener() {
                @Override
                public void gotPrice(String price) {
                    // Same split as monthly, with an optional third c;c part for the trial. When
                    // the value has fewer than three parts, 6month_trial is reset to an empty
                    // string. This first split sits outside any try of its own.
                    String[] sixMonthData = price.split("c;c");
                    try {
                        if (sixMonthData[0] != null) {
                            sharedPreferences.edit().putString("6month", sixMonthData[0]).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (sixMonthData[1] != null) {
                            sharedPreferences.edit().putString("6month_period", sixMonthData[1]).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (sixMonthData.length > 2 && sixMonthData[2] != null) {
                            sharedPreferences.edit().putString("6month_trial", sixMonthData[2]).apply();
                        } else {
                            sharedPreferences.edit().putString("6month_trial", "").apply();
                        }
                    } catch (Exception e) {
                        sharedPreferences.edit().putString("6month_trial", "").apply();
                        e.printStackTrace();
                    }
                    webView.post(new Runnable() {
                        public void run() {
                            try {
                                if (sixMonthData[0] != null) {
                                    // Unlike the monthly callback there is no length check here. A
                                    // price part without b;b throws on priceArray[1], and only the
                                    // 6month call is skipped.
                                    String[] priceArray = sixMonthData[0].split("b;b");
                                    webView.loadUrl("javascript:setIAPValues('6month','" + priceArray[0] + "'," + priceArray[1] + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (sixMonthData[1] != null) {
                                    webView.loadUrl("javascript:setIAPValues('6month_period','" + sixMonthData[1] + "')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (sixMonthData.length > 2 && sixMonthData[2] != null) {
                                    webView.loadUrl("javascript:setIAPValues('6month_trial','" + sixMonthData[2] + "')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        // The client is attached after the branch above has already asked the WebView to load.
        // link is passed through, or an empty string when it is null.
        if (link != null) {
            browserData = new BrowserData(OnBoardingMainActivity.this, OnBoardingMainActivity.this, sharedPreferences, link, lifeTimePremium);
        } else {
            browserData = new BrowserData(OnBoardingMainActivity.this, OnBoardingMainActivity.this, sharedPreferences, "", lifeTimePremium);
        }
        webView.setWebViewClient(browserData);
    }

    /**
     * Only refreshes stored prices. For non-purchasers it asks GetPremium for the lifetime,
     * monthly and six-month prices and writes them under the same keys and c;c layout that runApp
     * uses, without touching the page. getPremiumIds also calls it after storing new ids, so the
     * prices follow any updated ids.
     */
    public void checkSubscription() {
        if (!sharedPreferences.getBoolean("purchased", false)) {
            getPremium.getPrice(OnBoardingMainActivity.this, "lifetime", sharedPreferences.getString("lifeTime_premiumId", "rstream_premium__iap"), new GetPremium.PriceListener() {
                @Override
                public void gotPrice(String price) {
                    try {
                        sharedPreferences.edit().putString("lifetime", price).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            getPremium.getPrice(OnBoardingMainActivity.this, "monthly", sharedPreferences.getString("monthly_premiumId", "monthly_premium"), new GetPremium.PriceListener() {
                @Override
                public void gotPrice(String price) {
                    try {
                        String[] monthlyData = price.split("c;c");
                        try {
                            if (monthlyData[0] != null) {
                                sharedPreferences.edit().putString("monthly", monthlyData[0]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (monthlyData[1] != null) {
                                sharedPreferences.edit().putString("monthly_period", monthlyData[1]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            getPremium.getPrice(OnBoardingMainActivity.this, "6month", sharedPreferences.getString("six_month_premiumId", "6month_premium"), new GetPremium.PriceListener() {
                @Override
                public void gotPrice(String price) {
                    try {
                        String[] sixMonthData = price.split("c;c");
                        try {
                            if (sixMonthData[0] != null) {
                                sharedPreferences.edit().putString("6month", sixMonthData[0]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (sixMonthData[1] != null) {
                                sharedPreferences.edit().putString("6month_period", sixMonthData[1]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (sixMonthData.length > 2 && sixMonthData[2] != null) {
                                sharedPreferences.edit().putString("6month_trial", sixMonthData[2]).apply();
                            } else {
                                sharedPreferences.edit().putString("6month_trial", "").apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Queries the billing library directly for one product and stores its price. A new
     * BillingClient is built on every call, with pending one-time purchases enabled and this
     * activity as purchase listener. After a successful connection the product is queried as
     * in-app when iapName is lifetime, and as a subscription otherwise. Results go to the same
     * keys GetPremium writes, but in a different layout.
     */
    public void getProductPrices(String name_premiumSku, String iapName) {
        try {
            final String premiumSku = name_premiumSku;
            final String finalIapName = iapName;
            PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams
                    .newBuilder()
                    .enableOneTimeProducts()
                    .build();
            BillingClient billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases(pendingPurchasesParams)
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Requires both an OK response and isReady; any other setup result ends the
                    // attempt without storing anything.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingClient.isReady()) {
                        ImmutableList<QueryProductDetailsParams.Product> productList;
                        if (finalIapName != null && finalIapName.trim().equals("lifetime")) {
                            productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(premiumSku)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                        } else {
                            productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(premiumSku)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
                        }
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(
                                                productList)
                                        .build();
                        billingClient.queryProductDetailsAsync(
                                queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                        try {
                                            // Process the result.
                                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                // A failed query leaves every stored price
                                                // untouched.
                                                return;
                                            }
                                            java.util.List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                                            if (productDetailsList == null) {
                                                // Query failed.
                                                return;
                                            }

                                            // Store the price details of each returned product
                                            for (ProductDetails productDetails : productDetailsList) {
                                                if (productDetails == null) continue;

                                                String price = "";
                                                String period = "";
                                                String trial = "";

                                                try {
                                                    // Lifetime value example: a formatted price P with
                                                    // 4990000 micros is stored as P||4990000, the
                                                    // formatted text, two bars, then the micros.
                                                    if ("lifetime".equals(finalIapName)) {
                                                        if (productDetails.getOneTimePurchaseOfferDetails() != null){
                                                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                            price = oneTimePurchaseOfferDetails.getFormattedPrice();
                                                            String priceMicro = String.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                                            String priceWithMicro = price + "||" + priceMicro;

                                                            sharedPreferences.edit().putString("lifetime", priceWithMicro).apply();

                                                        }
                                                    } else {
                                                        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {

                                                            // With two or more offers, the second offer's first
                                                            // phase supplies price and period, and the first
                                                            // offer's first phase supplies the trial period.
                                                            // With one offer, that offer supplies price and
                                                            // period, and the trial stays empty. For example,
                                                            // offers [A, B] take price and period from B and the
                                                            // trial from A.
                                                            List<ProductDetails.SubscriptionOfferDetails> details = productDetails.getSubscriptionOfferDetails();
                                                            ProductDetails.SubscriptionOfferDetails offerDetail = details.size() > 1 ? details.get(1) : details.get(0);

                                                            ProductDetails.PricingPhase pricingPhase = offerDetail.getPricingPhases().getPricingPhaseList().get(0);
                                                            price = pricingPhase.getFormattedPrice();
                                                            period = pricingPhase.getBillingPeriod();

                                                            if (details.size() > 1) {
                                                                ProductDetails.SubscriptionOfferDetails trialOfferDetail = details.get(0);
                                                                trial = trialOfferDetail.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Subscription results are written even when no
                                                // offers came back, which stores empty strings over
                                                // earlier values. Lifetime was already written
                                                // above, so nothing is written here for it.
                                                try {
                                                    if ("monthly".equals(finalIapName)) {
                                                        sharedPreferences.edit().putString("monthly", price).apply();
                                                        sharedPreferences.edit().putString("monthly_period", period).apply();
                                                    } else if ("6month".equals(finalIapName)) {
                                                        sharedPreferences.edit().putString("6month", price).apply();
                                                        sharedPreferences.edit().putString("6month_period", period).apply();
                                                        sharedPreferences.edit().putString("6month_trial", trial).apply();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }

                // A lost connection is ignored; nothing here reconnects.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the lifetime helper kept in lifeTimePremium and asks it for two prices, stored as
     * removeAdsPrice and assistantPrice. The instance must exist before runApp builds BrowserData,
     * which receives it.
     */
    public void getLifeTimePrices() {
        lifeTimePremium = new LifeTimePremium(OnBoardingMainActivity.this, this, 1);

        lifeTimePremium.getPrice(OnBoardingMainActivity.this, "removeAds", sharedPreferences.getString("remove_ads_premiumId", "new_adsremove_iap_ios4"), new LifeTimePremium.PriceListener() {
            @Override
            public void gotPrice(String price) {
                try {
                    sharedPreferences.edit().putString("removeAdsPrice", price).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lifeTimePremium.getPrice(OnBoardingMainActivity.this, "assistant", sharedPreferences.getString("assistant_premiumId", "assistant_premium_iap_ios4"), new LifeTimePremium.PriceListener() {
            @Override
            public void gotPrice(String price) {
                try {
                    sharedPreferences.edit().putString("assistantPrice", price).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the product id configuration and stores it. The response must be a JSON object
     * containing premiumIds and premiumIdsIntroductory objects. The top-level onboarding,
     * novaOnboarding and indtroductory values become boolean keys, compared against the text true.
     * Ids missing from the response keep their old stored values, and a failure response is
     * ignored.
     */
    void getPremiumIds(String url) {
        try {
            Log.d("premiumidUrl", url);
            mBaseValues.get_asyncObj().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        String premiumidJson = new String(responseBody);
                        Log.d("thepremiumval", "success val: " + premiumidJson);
                        // A body that is not JSON, or that lacks premiumIds, throws here before
                        // anything is stored, including the raw text.
                        JSONObject obj = new JSONObject(premiumidJson);
                        JSONObject premiumIds = obj.getJSONObject("premiumIds");
                        try {
                            if (!premiumidJson.equals("")) {
                                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("premiumidJson", premiumidJson).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Any value other than true stores false; a missing key throws inside
                            // this try and leaves the old flag in place.
                            if (obj.getString("onboarding").equals("true")) {
                                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("onboardingskip", true).apply();
                            } else {
                                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("onboardingskip", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Written only when the key is present. loadWebview's remote config
                            // step writes the same key, so whichever write finishes last wins.
                            if (obj.has("novaOnboarding")) {
                                if (obj.getString("novaOnboarding").equals("true")) {
                                    (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("novaOnboarding", true).apply();
                                } else {
                                    (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("novaOnboarding", false).apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (obj.getString("indtroductory").equals("true")) {
                                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("introductoryshow", true).apply();
                            } else {
                                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("introductoryshow", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // RemoveAds, assistant, article and fullAppSevenDay are optional and
                            // checked with has; an absent one keeps the id stored earlier or the
                            // default used by readers.
                            if (premiumIds.has("RemoveAds")) {
                                sharedPreferences.edit().putString("remove_ads_premiumId", premiumIds.getString("RemoveAds")).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (premiumIds.has("assistant")) {
                                sharedPreferences.edit().putString("assistant_premiumId", premiumIds.getString("assistant")).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // sixMonth, monthly and lifetime are read without a has check; a
                            // missing one throws inside its own try and keeps the previous id.
                            sharedPreferences.edit().putString("six_month_premiumId", premiumIds.getString("sixMonth")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            sharedPreferences.edit().putString("monthly_premiumId", premiumIds.getString("monthly")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            sharedPreferences.edit().putString("lifeTime_premiumId", premiumIds.getString("lifetime")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (premiumIds.has("article")) {
                                sharedPreferences.edit().putString("articles_premiumId", premiumIds.getString("article")).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (premiumIds.has("fullAppSevenDay")) {
                                sharedPreferences.edit().putString("fullAppConsumable_premiumId", premiumIds.getString("fullAppSevenDay")).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reading the introductory object is outside any inner try. If it is
                        // missing, the intro ids, the course languages and the checkSubscription
                        // refresh are all skipped, while the keys written above stay written.
                        JSONObject premiumIdsIntro = obj.getJSONObject("premiumIdsIntroductory");
                        try {
                            sharedPreferences.edit().putString("six_month_premiumId_intro", premiumIdsIntro.getString("sixMonth")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            sharedPreferences.edit().putString("monthly_premiumId_intro", premiumIdsIntro.getString("monthly")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            sharedPreferences.edit().putString("lifeTime_premiumId_intro", premiumIdsIntro.getString("lifetime")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (obj.has("coursesSupported")) {
                                Log.d("premiumidUrl", "coursesSupported: " + obj.getJSONArray("coursesSupported"));
                                // Course languages are stored as the array's JSON text.
                                sharedPreferences.edit().putString("courseLangs", obj.getJSONArray("coursesSupported").toString()).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Refreshes the stored prices now that the product ids may have changed.
                        checkSubscription();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the app's language list. The raw text is cached before parsing, so even a body that
     * fails to parse is stored, and onCreate will not request it again. multiplelanguages is set
     * to true when more than one language is listed and is never set to false here.
     */
    void getLangFromServer() {
        try {
            String url = getString(R.string.language_url) + getPackageName() + mBaseValues.getUrlParameters(OnBoardingMainActivity.this);
            mBaseValues.get_asyncObj().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        String mLanguageJson = new String(responseBody);
                        (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("appLanguages", mLanguageJson).apply();
                        JSONObject languageObject = new JSONObject(mLanguageJson);
                        if (languageObject.getJSONArray("languages").length() > 1) {
                            (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putBoolean("multiplelanguages", true).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the yoga home feed and picks one random workout for the display keys. The body is
     * stored only when it is non-empty, not [] and different from the cached copy. A random super
     * category and a random pack within it are then chosen, and their name, imageUrl and formatted
     * duration are saved. Each missing level returns early and keeps what was stored before.
     */
    public void getYogaData() {
        try {
            String url = "https://data.example/yoga-workout-console/get-workouts-api.php?page=home&type=home&appname=beginners.weight.loss.workout.women.yoga";
            url = url + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
            mBaseValues.get_asyncObj().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    String yogaPackJson = new String(responseBody);
                    try {
                        Log.d("yogadata", "indise top");
                        if (!yogaPackJson.equals("") && !yogaPackJson.equals("[]") && !yogaPackJson.equals((getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("yogaPackJson", ""))) {
                            (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("yogaPackJson", yogaPackJson).apply();
                            JSONObject obj = new JSONObject(yogaPackJson);
                            if (!obj.has("home")) {
                                return;
                            }
                            Log.d("yogadata", "indise home");
                            JSONObject homeObject = obj.getJSONObject("home");
                            if (!homeObject.has("superCategoryList")) {
                                return;
                            }
                            Log.d("yogadata", "indise cat list");
                            JSONArray packList = homeObject.getJSONArray("superCategoryList");
                            // An empty superCategoryList or packs array makes nextInt throw; the
                            // outer catch absorbs it after the feed itself has already been
                            // cached.
                            int randomNum = new Random().nextInt(packList.length());
                            if (!packList.getJSONObject(randomNum).has("packs")) {
                                return;
                            }
                            Log.d("yogadata", "indise pack");
                            JSONArray packs = packList.getJSONObject(randomNum).getJSONArray("packs");
                            randomNum = new Random().nextInt(packs.length());
                            if (packs.getJSONObject(randomNum).has("name")) {
                                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("yogaWorkoutName", packs.getJSONObject(randomNum).getString("name")).apply();
                            }
                            if (packs.getJSONObject(randomNum).has("imageUrl")) {
                                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("yogaWorkoutImage", packs.getJSONObject(randomNum).getString("imageUrl")).apply();
                            }
                            try {
                                if (!packs.getJSONObject(randomNum).has("totalTime") || !packs.getJSONObject(randomNum).has("level")) {
                                    return;
                                }
                                // Duration text: 125 seconds gives 2 min, because integer division
                                // drops the 5 seconds, and 45 gives 45 sec. A totalTime of 0
                                // stores an empty string.
                                if (packs.getJSONObject(randomNum).getInt("totalTime") != 0 && packs.getJSONObject(randomNum).getString("level") != null) {
                                    int totalSec = packs.getJSONObject(randomNum).getInt("totalTime");
                                    String level = packs.getJSONObject(randomNum).getString("level");
                                    if (totalSec >= 60) {
                                        (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("yogaDurAndLevel", totalSec / 60 + " min, " + level).apply();
                                    } else {
                                        (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("yogaDurAndLevel", totalSec % 60 + " sec, " + level).apply();
                                    }
                                } else {
                                    (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("yogaDurAndLevel", "").apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the home feed in the SQLite helper under the name main. Parsing into a JSONArray
     * works as a check: a body that is not a JSON array throws, and nothing is inserted.
     */
    void getJsonFromServer(String url, Boolean isUpdate) {
        try {
            mBaseValues.get_asyncObj().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        String mString = new String(responseBody);
                        JSONArray homeData = new JSONArray(mString);
                        mBaseValues.db_sqlite_operations_clearables.insertHome(mString, "main");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the festival feed after trimming it. Any successful body is stored, including an
     * empty one, and an empty stored value makes onCreate request the feed again on the next
     * launch.
     */
    public void getFestivalData() {
        try {
            String url = "https://data.example/festival-api.php";
            url = url + mBaseValues.getUrlParameters(OnBoardingMainActivity.this);
            Log.e("jsonfestival", "json from server " + url);
            mBaseValues.get_asyncObj().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        String festivalJsonVal = new String(responseBody);
                        (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("festivalDatas", festivalJsonVal.trim()).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the article feed URL from a string resource plus parameters and swaps one package
     * name in it for another. For one specific package it adds a language-specific appname for ar,
     * ru, fr, es or pl; other languages add nothing. The request always asks for page 1 with 60
     * items.
     */
    void getArticleJsonFromServer() {
        try {
            String url = getString(R.string.app_article_url) + mBaseValues.getUrlParameters(OnBoardingMainActivity.this);
            if (url.contains("beginners.weight.loss.workout.women.yoga")) {
                url = url.replace("beginners.weight.loss.workout.women.yoga", "com.ixnonor.yogatraining");
            }
            if (getPackageName().equals("com.ixnonor.ketorecipes")) {
                if ((getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ar";
                } else if ((getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en").equals("ru")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ru";
                } else if ((getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_fr";
                } else if ((getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en").equals("es")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_es";
                } else if ((getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).getString("languageset", "en").equals("pl")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_pl";
                }
            }
            try {
                url = url + "&rstream&page=1&num=60";
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBaseValues.get_asyncObj().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        String mString = new String(responseBody);
                        // Empty or [] bodies are not cached, so the next caller that finds jsonval
                        // empty requests the feed again.
                        if (!mString.equals("") && !mString.equals("[]")) {
                            (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("jsonval", mString).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Diet plan feed with a fixed appname parameter, cached under the same empty and [] rule as
     * the articles.
     */
    void getdietPlanJson() {
        try {
            String url = "https://data.example/diet-plan-console/get-diet-plans-api.php?page=home&type=home";
            url = url + mBaseValues.append_UrlParameters(OnBoardingMainActivity.this);
            url = url + "&appname=calorie.diet.plan.macro.calculator";
            mBaseValues.get_asyncObj().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        String dietListJsonVal = new String(responseBody);
                        if (!dietListJsonVal.equals("") && !dietListJsonVal.equals("[]")) {
                            (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("dietListJson", dietListJsonVal).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, it retries any missing caches, loads the URL and refreshes remote config into
     * preferences. Offline, it shows a blocking retry dialog instead of loading. The remote config
     * refresh runs on every online page load.
     */
    public void loadWebview(WebView mWebview, String urlString, Context mContext) {
        try {
            if (isOnline(mContext)) {
                try {
                    if (sharedPreferences.getString("yogaPackJson", "").equals("")) {
                        getYogaData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (sharedPreferences.getString("jsonval", "").equals("")) {
                        getArticleJsonFromServer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (sharedPreferences.getString("dietListJson", "").equals("")) {
                        getdietPlanJson();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loaded only after the cache fetches have been started; those run asynchronously,
                // so the page may open before they finish.
                mWebview.loadUrl(urlString);
                try {
                    // Uses a one-hour minimum fetch interval, 3600 seconds, so calls within that
                    // window use cached values. Because the listener is tied to this activity, it
                    // is removed when the activity stops.
                    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(3600)
                            .build();
                    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                    mFirebaseRemoteConfig.fetchAndActivate()
                            .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull Task<Boolean> task) {
                                    if (task.isSuccessful()) {
                                        try {
                                            // These keys overlap with getVideoPremiumVal and
                                            // getPremiumIds: showSevenDayFullAppConsumable,
                                            // showHomeCardAnimation, novaOnboarding and
                                            // assistantUrl hold whichever write finished last.
                                            sharedPreferences.edit().putBoolean("showSevenDayFullAppConsumable", mFirebaseRemoteConfig.getBoolean("showSevenDayFullAppConsumable")).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            sharedPreferences.edit().putBoolean("showHomeCardAnimation", mFirebaseRemoteConfig.getBoolean("showHomeCardAnimation")).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            sharedPreferences.edit().putBoolean("showNovaClose", mFirebaseRemoteConfig.getBoolean("showNovaClose")).apply();
                                            Log.d("remoteCon", "showNovaClose: " + mFirebaseRemoteConfig.getBoolean("showNovaClose"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            Log.d("remoteCon", "novaOnboarding: " + mFirebaseRemoteConfig.getBoolean("novaOnboarding"));
                                            sharedPreferences.edit().putBoolean("novaOnboarding", mFirebaseRemoteConfig.getBoolean("novaOnboarding")).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            sharedPreferences.edit().putString("fromEnterPremium", mFirebaseRemoteConfig.getString("fromEnterPremium")).apply();
                                        } catch (Exception e) {
                                            Log.d("remoteCon", "Config params error: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                        try {
                                            sharedPreferences.edit().putString("showcategories", mFirebaseRemoteConfig.getString("showcategories")).apply();
                                            Log.d("remoteCon", "showcategories: " + (sharedPreferences.getString("showcategories", "haha")));
                                        } catch (Exception e) {
                                            Log.d("remoteCon", "Config params error: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                        try {
                                            Log.d("remoteCon", "Config assistantUrl: " + mFirebaseRemoteConfig.getString("AssistantUrl"));
                                            // The remote key is AssistantUrl with a capital A; it
                                            // is stored locally as assistantUrl for the assistant
                                            // branch in runApp.
                                            sharedPreferences.edit().putString("assistantUrl", mFirebaseRemoteConfig.getString("AssistantUrl")).apply();
                                        } catch (Exception e) {
                                            Log.d("remoteCon", "Config params error: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // If the dialog builder returned null, this show call throws, and the catch below
                // absorbs it.
                makeAndShowDialogBox(mContext, urlString, mWebview).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the active network's connected state. If the lookup itself throws, it reports online so
     * callers still attempt their network work.
     */
    public boolean isOnline(Context mContext) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds, without showing, a dialog that cannot be dismissed by back or outside taps. Retry
     * repeats loadWebview's online steps when a network is available, or builds and shows a fresh
     * dialog when it is not. Cancel finishes the activity given as the context. On an exception
     * the method returns null.
     */
    private AlertDialog makeAndShowDialogBox(final Context mContext, final String urlString, final WebView mWebview) {
        try {
            AlertDialog alertDialog = null;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(getString(R.string.no_connection));
            alertBuilder.setMessage(getString(R.string.no_internet));
            alertBuilder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (isOnline(mContext)) {
                            try {
                                if (sharedPreferences.getString("yogaPackJson", "").equals("")) {
                                    getYogaData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (sharedPreferences.getString("jsonval", "").equals("")) {
                                    getArticleJsonFromServer();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (sharedPreferences.getString("dietListJson", "").equals("")) {
                                    getdietPlanJson();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mWebview.loadUrl(urlString);
                            try {
                                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                        .setMinimumFetchIntervalInSeconds(3600)
                                        .build();
                                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                                mFirebaseRemoteConfig.fetchAndActivate()
                                        .addOnCompleteListener(OnBoardingMainActivity.this, new OnCompleteListener<Boolean>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Boolean> task) {
                                                if (task.isSuccessful()) {

                                                    try {
                                                        sharedPreferences.edit().putBoolean("showSevenDayFullAppConsumable", mFirebaseRemoteConfig.getBoolean("showSevenDayFullAppConsumable")).apply();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        sharedPreferences.edit().putBoolean("showHomeCardAnimation", mFirebaseRemoteConfig.getBoolean("showHomeCardAnimation")).apply();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        sharedPreferences.edit().putBoolean("showNovaClose", mFirebaseRemoteConfig.getBoolean("showNovaClose")).apply();
                                                        Log.d("remoteCon", "showNovaClose: " + mFirebaseRemoteConfig.getBoolean("showNovaClose"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        sharedPreferences.edit().putBoolean("novaOnboarding", mFirebaseRemoteConfig.getBoolean("novaOnboarding")).apply();
                                                    } catch (Exception e) {
                                                        Log.d("remoteCon", "Config params error: " + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        sharedPreferences.edit().putString("fromEnterPremium", mFirebaseRemoteConfig.getString("fromEnterPremium")).apply();
                                                    } catch (Exception e) {
                                                        Log.d("remoteCon", "Config params error: " + e.getMessage());
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        sharedPreferences.edit().putString("showcategories", mFirebaseRemoteConfig.getString("showcategories")).apply();
                                                    } catch (Exception e) {
                                                        Log.d("remoteCon", "Config params error: " + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        Log.d("remoteCon", "Config assistantUrl: " + mFirebaseRemoteConfig.getString("AssistantUrl"));
                                                        sharedPreferences.edit().putString("assistantUrl", mFirebaseRemoteConfig.getString("AssistantUrl")).apply();
                                                    } catch (Exception e) {
                                                        Log.d("remoteCon", "Config params error: " + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            makeAndShowDialogBox(mContext, urlString, mWebview).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The cast needs an Activity context; every caller here passes this activity.
                    try {
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Returned unshown; each caller calls show on the result.
            alertDialog = alertBuilder.create();
            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first locale in the configuration's list, or null when that lookup throws.
     */
    private Locale getLocale(Configuration config) {
        try {
            return config.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the resource locale only when the current locale's language is English and differs
     * from the requested one; for example, a stored fr on a device set to German leaves German in
     * place. It also sets the JVM default locale, which the SimpleDateFormat and speech-language
     * calls in this class read.
     */
    public void fixupLocale(Context context, Locale locale) {
        try {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            Locale configLocale = getLocale(config);
            if (configLocale != null && !configLocale.equals(locale) && (configLocale.getLanguage().equals(new Locale("en").getLanguage()))) {
                Locale.setDefault(locale);
                Configuration conf = new Configuration(config);
                conf.setLocale(locale);
                // Updates the resources in place with a copy of the configuration carrying the new
                // locale, so later string lookups on these resources use it.
                res.updateConfiguration(conf, res.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        Log.e("billingclient", "purchase updated here");
    }

    /**
     * Reads the bundled walking plan as UTF-8 text in 1024-character chunks, stores it under
     * walkingjsonval and passes it to parseJson. A read error stops the loop, and the text read so
     * far is still stored and parsed.
     */
    public void parsingContent() {
        try {
            InputStream is = getResources().openRawResource(R.raw.walking_data);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, StandardCharsets.UTF_8));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The stream is closed in finally, so it is released whether or not reading
                    // failed.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String jsonString = writer.toString();
            (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("walkingjsonval", jsonString).apply();
            parseJson(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the first plan in plans.all. Days and exercises refer to shared arrays by index: a
     * day's image number indexes images, and an exercise's desc and title numbers index
     * descriptions and titles. For example, an exercise with title 3 takes titles[3]. Each day is
     * rewritten with the looked-up values and collected as JSON text.
     */
    public void parseJson(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray plansArray = obj.getJSONObject("plans").getJSONArray("all");
            JSONArray description = null;

            if (obj.has("descriptions")) {
                description = obj.getJSONArray("descriptions");
            }
            JSONArray titles = null;

            if (obj.has("titles")) {
                titles = obj.getJSONArray("titles");
            }
            JSONArray images = null;

            if (obj.has("images")) {
                images = obj.getJSONArray("images");
            }
            ArrayList<String> plan_lists = new ArrayList<String>();
            // An empty plans.all array skips everything, so walkingName, walkingImage and
            // walkingarray are not written.
            if (plansArray.length() >= 1) {
                JSONObject levelObj = plansArray.getJSONObject(0);
                try {
                    (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("walkingName", levelObj.getString("name")).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray daysArray = levelObj.getJSONArray("days");
                ArrayList<String> plan_list = new ArrayList<String>();
                for (int j = 0; j < daysArray.length(); j++) {
                    JSONObject daysObj = null;
                    try {
                        daysObj = new JSONObject(daysArray.getString(j));
                        try {
                            // An index past the end of the array throws a JSONException, caught
                            // here, so that day keeps its numeric image value.
                            if (images != null && images.get(daysObj.getInt("image"))!=null) {
                                daysObj.put("image", images.get(daysObj.getInt("image")));
                            } else {
                                Log.d("wefawef", "images array is null");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray exerciseArray = daysObj.getJSONArray("exercises");
                        for (int i = 0; i < exerciseArray.length(); i++) {
                            JSONObject exerciseObj = null;

                            try {
                                exerciseObj = new JSONObject(exerciseArray.getString(i));
                                if (description != null && description.get(exerciseObj.getInt("desc")) != null) {
                                    exerciseObj.put("desc", description.get(exerciseObj.getInt("desc")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (titles != null && titles.get(exerciseObj.getInt("title")) != null) {
                                    exerciseObj.put("title", titles.get(exerciseObj.getInt("title")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The resolved exercise is put back into the same array, so
                                // daysObj serialises with the looked-up values.
                                exerciseArray.put(i, exerciseObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        daysArray.put(j, daysObj);
                        // getString on the replaced entry returns the object's JSON text, which is
                        // what the list collects.
                        plan_list.add(daysArray.getString(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // walkingImage comes from the first day after substitution. walkingarray is the
                // list's toString: each day's JSON joined by a comma and space inside square
                // brackets.
                try {
                    (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("walkingImage", daysArray.getJSONObject(0).getString("image")).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)).edit().putString("walkingarray", plan_list.toString()).apply();
            }
        } catch (Exception e) {
            Log.d("ioexceptionqq", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content container with the given fragment using forward slide animations.
     * openFragmentBackNow does the same with the enter and exit directions mirrored. commit
     * schedules the transaction, so it is applied asynchronously rather than right away.
     */
    public void openFragmentNow(Fragment fragment, Integer LEFT_OPEN) {
        isNewObOn = true;
        currentFragment = fragment;
        _current_frag = LEFT_OPEN;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.exit_to_right, R.anim.enter_from_left);
        fragmentTransaction.replace(R.id.contentLayoutView, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Mirror of openFragmentNow, used for the backward direction; it records the same three
     * fields.
     */
    public void openFragmentBackNow(Fragment fragment, Integer RIGHT_OPEN) {
        isNewObOn = true;
        currentFragment = fragment;
        _current_frag = RIGHT_OPEN;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.exit_to_left, R.anim.enter_from_right);
        fragmentTransaction.replace(R.id.contentLayoutView, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Logs the three stored subscription and lifetime ids, which are empty until getPremiumIds has
     * stored them; any exception is swallowed without a log.
     */
    public void logPremiumIds() {
        try {
            String six_month_premiumId = sharedPreferences.getString("six_month_premiumId", "");
            String monthly_premiumId = sharedPreferences.getString("monthly_premiumId", "");
            String lifeTime_premiumId = sharedPreferences.getString("lifeTime_premiumId", "");
            Log.e("alkjdlsd", "" + six_month_premiumId);
            Log.e("alkjdlsd", "" + monthly_premiumId);
            Log.e("alkjdlsd", "" + lifeTime_premiumId);
        } catch (Exception e) {
        }
    }

    /**
     * Passing true hides the WebView and shows the fragment container; passing false does the
     * reverse. A null argument throws on unboxing.
     */
    public void hideWebShowContent(Boolean resetWeb) {
        LinearLayout menuLayout = findViewById(R.id.contentLayoutView);
        if (resetWeb) {
            webView.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same remote config pattern as loadWebview, run from onCreate when online, with
     * removePremiumCard added. If reading removePremiumCard throws, the key is stored as true.
     */
    public void getVideoPremiumVal() {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {

                                try {
                                    sharedPreferences.edit().putBoolean("showSevenDayFullAppConsumable", mFirebaseRemoteConfig.getBoolean("showSevenDayFullAppConsumable")).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    sharedPreferences.edit().putBoolean("showHomeCardAnimation", mFirebaseRemoteConfig.getBoolean("showHomeCardAnimation")).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Log.d("removePremiumCard", mFirebaseRemoteConfig.getBoolean("removePremiumCard") + "");
                                    sharedPreferences.edit().putBoolean("removePremiumCard", mFirebaseRemoteConfig.getBoolean("removePremiumCard")).apply();
                                } catch (Exception e) {
                                    sharedPreferences.edit().putBoolean("removePremiumCard", true).apply();
                                    Log.d("removePremiumCard", e.getMessage() + "");
                                    e.printStackTrace();
                                }
                                try {
                                    Log.d("remoteCon", "Config assistantUrl: " + mFirebaseRemoteConfig.getString("AssistantUrl"));
                                    sharedPreferences.edit().putString("assistantUrl", mFirebaseRemoteConfig.getString("AssistantUrl")).apply();
                                } catch (Exception e) {
                                    Log.d("remoteCon", "Config params error: " + e.getMessage());
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether runApp opened the preference-change page in this instance.
     */
    public Boolean getChangePrefStatus() {
        return isChangePrefsIsON;
    }

    /**
     * Clears the helper's context and activity references after the superclass teardown, so the
     * helper no longer holds this activity, then drops the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (lifeTimePremium != null) {
                lifeTimePremium.mContext = null;
                lifeTimePremium.activity = null;
                lifeTimePremium = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLanguages() {
    }

    public void finishOnBoarding() {
    }
}
