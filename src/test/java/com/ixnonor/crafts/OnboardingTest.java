package com.ixnonor.crafts;

import static com.ixnonor.crafts.PurchasesTest.LIFETIME;
import static com.ixnonor.crafts.PurchasesTest.MONTHLY;
import static com.ixnonor.crafts.PurchasesTest.onboardingPage;
import static com.ixnonor.crafts.Screens.click;
import static com.ixnonor.crafts.Screens.navigate;
import static com.ixnonor.crafts.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.BrowserData;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Prefix of every bundled asset page URL; the assertions append a page name such as
     * weight.html.
     */
    private static final String PAGE = "file:///android_asset/onboarding/";
    /**
     * Set only by serve and null in every other test, so reset checks it before stopping.
     */
    private HttpServer server;

    @Before
    public void permissionAlreadyAsked() {
        // Without this flag the activity requests POST_NOTIFICATIONS on start;
        // theNotificationPermissionIsAskedOnce removes it to see that request.
        prefs().edit().putBoolean("NotifyPermissionAsked", true).apply();
    }

    @After
    public void reset() {
        if (server != null) {
            // A delay of 0 closes the listening socket at once, so the next test's server binds a
            // fresh port.
            server.stop(0);
        }
        PlayStoreStandIn.reset();
        // Empty defaults undo the keys set by eachExtraLoadsItsPage and
        // remoteSettingsAreCopiedIntoTheStoredFlags, so they cannot leak into later tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    /**
     * Uses the app's own launcher intent, so the activity sees the same action and categories as a
     * start from the home screen; tests add extras to it.
     */
    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Returns the URL last passed to R.id.webView, including javascript: calls, or null if nothing
     * was loaded.
     */
    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Clearing notLangLoaded makes the activity skip the language screen and load a page directly;
     * each call starts a new activity with one string extra.
     */
    private static OnBoardingMainActivity withExtra(String name, String value) {
        prefs().edit().putBoolean("notLangLoaded", false).apply();
        Intent intent = launcher().putExtra(name, value);
        return Screens.start(OnBoardingMainActivity.class, intent);
    }

    @Test
    public void firstStartChoosesALanguageThenShowsTheOnboardingPage() {
        // Two stored languages give two rows, and row 1 is Español with the code "es".
        prefs().edit().putString("appLanguages", "{\"languages\":[{\"name\":\"English\",\"code\":\"en\"},{\"name\":\"Español\",\"code\":\"es\"}]}").apply();
        OnBoardingMainActivity first = Screens.start(OnBoardingMainActivity.class, launcher());
        LanguageActivity language = Screens.follow(first, LanguageActivity.class);
        ListView list = language.findViewById(R.id.languageList);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking index 1 must store its code under languageset before LanguageActivity reopens
        // onboarding.
        shadowOf(list).performItemClick(1);
        Screens.idle();
        assertEquals("es", prefs().getString("languageset", ""));
        OnBoardingMainActivity onboarding = Screens.follow(language, OnBoardingMainActivity.class);
        // The chosen code becomes the lang parameter of weight.html, and a first run asks for the
        // onboarding page type.
        assertTrue(loaded(onboarding).startsWith(PAGE + "weight.html?&lang=es&"));
        assertTrue(loaded(onboarding).endsWith("&pageType=onboarding"));
        assertTrue(shadowOf((WebView) onboarding.findViewById(R.id.webView)).getWebViewClient() instanceof BrowserData);
    }

    @Test
    public void withNoLanguagesStoredEnglishIsOffered() {
        // With appLanguages unset, the language list falls back to a single English row.
        LanguageActivity language = Screens.follow(Screens.start(OnBoardingMainActivity.class, launcher()), LanguageActivity.class);
        ListView list = language.findViewById(R.id.languageList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("English", list.getAdapter().getItem(0));
    }

    @Test
    public void aReturningUserGoesThroughSplashToTheMainScreenWithTheLink() {
        // appOpened set together with notLangLoaded false marks a returning user, who does not see
        // onboarding.
        prefs().edit().putBoolean("appOpened", true).putBoolean("notLangLoaded", false).apply();
        OnBoardingMainActivity start = Screens.start(OnBoardingMainActivity.class, launcher().putExtra("link", "https://appsite.example/recipes/3"));
        // The activity finishes itself and passes the link extra through SplashScreen to
        // SecondMainActivity, which loads it as is.
        assertTrue(start.isFinishing());
        SecondMainActivity main = Screens.follow(Screens.follow(start, SplashScreen.class), SecondMainActivity.class);
        assertEquals("https://appsite.example/recipes/3", loaded(main));
    }

    @Test
    public void aStoredLanguageIsAppliedToTheResources() {
        prefs().edit().putString("languageset", "fr").apply();
        OnBoardingMainActivity activity = Screens.start(OnBoardingMainActivity.class, launcher());
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void eachExtraLoadsItsPage() {
        // The assistant page's base URL comes from this remote key; reset clears it again.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("AssistantUrl", "https://assistant.example/today/genesisAI.php"));
        // The fromCardView value picks the page, e.g. "fromCardView" gives weight.html with
        // pageType=premium and the #slide6 anchor, while "fromCardOrion" gives premiumorion.html.
        assertTrue(loaded(withExtra("fromCardView", "fromCardView")).matches(".*weight\\.html\\?.*&pageType=premium#slide6"));
        assertTrue(loaded(withExtra("fromCardView", "fromCardNotifyPremium")).startsWith(PAGE + "premium_notification.html?&lang="));
        assertTrue(loaded(withExtra("fromCardView", "fromCardOrion")).startsWith(PAGE + "premiumorion.html?&lang="));
        assertTrue(loaded(withExtra("fromCardView", "fromCardLifetime")).startsWith(PAGE + "premiumclassicnew.html?&lang="));
        assertTrue(loaded(withExtra("fromCardView", "fromCardViewOne")).endsWith("&pageType=premium#slide6"));
        assertTrue(loaded(withExtra("fromCardView", "fromRemyAssistant"))
                .matches("https://assistant\\.example/today/genesisAI\\.php\\?lang=en.*&botName=&assesment=1"));
        // changePrefs pages append the stored prefsPlan JSON without encoding it as the prefs
        // parameter, followed by #change or #plan.
        prefs().edit().putString("prefsPlan", "{\"goal\":\"lose\"}").apply();
        assertTrue(loaded(withExtra("changePrefs", "changePrefs")).endsWith("&pageType=change&prefs={\"goal\":\"lose\"}#change"));
        assertTrue(loaded(withExtra("changePrefs", "myplan")).endsWith("&pageType=plan&prefs={\"goal\":\"lose\"}#plan"));

        // These two starts use launcher() directly rather than withExtra, so notLangLoaded is
        // cleared here.
        prefs().edit().putBoolean("notLangLoaded", false).apply();
        Intent recipe = launcher().putExtra("fromRecipe", true).putExtra("recipe_code", "r7").putExtra("ItemPremium", false);
        // ItemPremium false adds nopremium after the recipe code r7.
        assertTrue(loaded(Screens.start(OnBoardingMainActivity.class, recipe)).matches(".*recipeDetail\\.html\\?.*&code=r7&nopremium&datanew=1"));
        Intent category = launcher().putExtra("frompremiumcategory", true).putExtra("premiumCategory", "https://appsite.example/category.html?id=4&data=1");
        // The app's lang parameter follows the category URL's own id=4, and the URL ends with
        // versioncode=255.
        assertTrue(loaded(Screens.start(OnBoardingMainActivity.class, category)).matches("https://appsite\\.example/category\\.html\\?id=4&lang=en.*&versioncode=255"));
    }

    @Test
    @Config(qualifiers = "night")
    public void inNightModeThePagesAskForTheDarkLook() {
        assertTrue(loaded(withExtra("fromCardView", "fromCardView")).endsWith("#slide6&android&dark"));
        assertTrue(loaded(withExtra("changePrefs", "changePrefs")).endsWith("#change&android&dark"));
    }

    @Test
    public void skipOpensTheAppAndChangedPrefsAreKept() {
        prefs().edit().putBoolean("notLangLoaded", false).apply();
        OnBoardingMainActivity onboarding = Screens.start(OnBoardingMainActivity.class, launcher().putExtra("link", "https://appsite.example/x"));
        // The continue command carries URL-encoded plan JSON; decoded, it is {"goal":"lose"}.
        navigate(onboarding, R.id.webView, "coobook://app/continue/%7B%22goal%22%3A%22lose%22%7D");
        assertTrue(prefs().getBoolean("appOpened", false));
        // On a first run, continue sets appOpened, passes the link extra on to the next activity
        // and finishes.
        assertEquals("https://appsite.example/x", shadowOf(onboarding).getNextStartedActivity().getStringExtra("link"));
        assertTrue(onboarding.isFinishing());
        assertEquals("{\"goal\":\"lose\"}", prefs().getString("prefsPlan", ""));
        // The plan stored by continue is what a later myplan page receives.
        assertTrue(loaded(withExtra("changePrefs", "myplan")).endsWith("&prefs={\"goal\":\"lose\"}#plan"));

        // Opened for changePrefs, continue stores the new plan and finishes without starting
        // another activity.
        OnBoardingMainActivity change = withExtra("changePrefs", "changePrefs");
        navigate(change, R.id.webView, "coobook://app/continue/%7B%22goal%22%3A%22gain%22%7D");
        assertEquals("{\"goal\":\"gain\"}", prefs().getString("prefsPlan", ""));
        assertNull(shadowOf(change).getNextStartedActivity());
        assertTrue(change.isFinishing());
    }

    @Test
    public void backWhileThePremiumPartShowsRunsHandleSkip() {
        // Before the page reports premiumShown, back simply finishes the activity.
        OnBoardingMainActivity onboarding = onboardingPage();
        onboarding.onBackPressed();
        assertTrue(onboarding.isFinishing());

        onboarding = onboardingPage();
        // After premiumShown, back is handed to the page's handleSkip('back') and the activity
        // stays open.
        navigate(onboarding, R.id.webView, "coobook://app/premiumShown");
        onboarding.onBackPressed();
        Screens.idle();
        assertEquals("javascript:handleSkip('back')", loaded(onboarding));
        assertFalse(onboarding.isFinishing());
    }

    @Test
    public void voiceInputReachesThePage() {
        OnBoardingMainActivity onboarding = onboardingPage();
        // The text after voice/ is decoded and used as the recognizer's prompt.
        navigate(onboarding, R.id.webView, "coobook://app/voice/Ask%20about%20your%20plan");
        Intent speech = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        assertEquals("Ask about your plan", speech.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // The first recognizer result is passed to askQuestion with its apostrophe escaped as \'.
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("what's next")));
        shadowOf(onboarding).receiveResult(speech, Activity.RESULT_OK, answer);
        Screens.idle();
        assertEquals("javascript:askQuestion('what\\'s next')", Screens.lastScript(onboarding, R.id.webView));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that resolve to no activity, so a voice command now shows the speech_not_supported toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        navigate(onboarding, R.id.webView, "coobook://app/voice/");
        assertEquals(onboarding.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }

    /** The app's server, answering every request with status, on a loopback port the shared client is pointed at. */
    private List<String> serve(int status) throws Exception {
        // Answers are keyed by host plus path; an unknown path gets an empty body with the same
        // status.
        Map<String, String> answers = new HashMap<>();
        answers.put("content.example/api/grid.php", "{\"premiumIds\":{\"sixMonth\":\"six_x\",\"monthly\":\"month_x\",\"lifetime\":\"life_x\","
                + "\"article\":\"art_x\"},\"premiumIdsIntroductory\":{\"sixMonth\":\"six_i\"},\"onboarding\":\"true\",\"indtroductory\":\"false\"}");
        answers.put("content.example/api/languages/com.ixnonor.crafts", "{\"languages\":[{\"name\":\"English\",\"code\":\"en\"},{\"name\":\"Deutsch\",\"code\":\"de\"}]}");
        answers.put("data.example/yoga-workout-console/get-workouts-api.php",
                "{\"home\":{\"superCategoryList\":[{\"packs\":[{\"name\":\"Calm flow\",\"imageUrl\":\"calm.png\",\"totalTime\":600,\"level\":\"Easy\"}]}]}}");
        answers.put("data.example/festival-api.php", "{\"festival\":\"spring\"}");
        answers.put("data.example/articles-api.php", "[{\"article\":1}]");
        answers.put("data.example/diet-plan-console/get-diet-plans-api.php", "[{\"plan\":\"keto\"}]");
        answers.put("content.example/api/home.php", "[{\"section\":\"top\"}]");
        // The handler runs on server threads while the test reads the list on the main thread,
        // hence the synchronized list.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Port 0 takes any free loopback port, and backlog 0 leaves the queue length to the
        // system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            // Through a proxy, the request line carries the absolute URI, so getHost gives the
            // host the app meant, e.g. content.example.
            asked.add(uri.getHost() + uri.getPath());
            byte[] body = answers.getOrDefault(uri.getHost() + uri.getPath(), "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A new BaseValues hands back the client the app uses, so setting it up here redirects the
        // activity's requests.
        AsyncHttpClient client = new BaseValues(RuntimeEnvironment.getApplication(), null, null).get_asyncObj();
        // Every request goes to the loopback server as a plain HTTP proxy, and https is registered
        // with a plain socket factory on 443, so https URLs also reach it unencrypted.
        client.setProxy(server.getAddress().getHostString(), server.getAddress().getPort());
        ((DefaultHttpClient) client.getHttpClient()).getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
        return asked;
    }

    /** Lets the shared client's answers reach the main thread until done holds, then a little longer. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 25 ms, at most 400 times or about 10 seconds, running queued main-looper
        // work so response callbacks land; a timeout falls through to the asserts.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            Screens.idle();
        }
        // Ten more rounds, about 250 ms, let writes that follow the awaited one finish.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(25);
            Screens.idle();
        }
    }

    @Test
    public void serverDataIsFetchedOnceAndStored() throws Exception {
        // grid.php names the ids six_x, art_x and six_i and sets onboarding to "true"; the other
        // paths return small fixed bodies.
        List<String> asked = serve(200);
        // This is the database the app writes the home.php answer to.
        DBSqliteOperationsClearables database = new BaseValues(RuntimeEnvironment.getApplication(), null, null).db_sqlite_operations_clearables;
        Screens.start(OnBoardingMainActivity.class, launcher());
        // Waits for one stored key per fetched endpoint, plus the home row.
        await(() -> prefs().contains("dietListJson") && prefs().contains("jsonval") && prefs().contains("festivalDatas")
                && prefs().contains("yogaDurAndLevel") && prefs().contains("multiplelanguages") && prefs().contains("introductoryshow")
                && database.getHome() != null);
        assertEquals("six_x", prefs().getString("six_month_premiumId", ""));
        assertEquals("art_x", prefs().getString("articles_premiumId", ""));
        assertEquals("six_i", prefs().getString("six_month_premiumId_intro", ""));
        // onboarding "true" in grid.php is stored as the onboardingskip flag.
        assertTrue(prefs().getBoolean("onboardingskip", false));
        assertTrue(prefs().getBoolean("multiplelanguages", false));
        assertEquals("Calm flow", prefs().getString("yogaWorkoutName", ""));
        // A totalTime of 600 becomes "10 min" (600 / 60) and the pack's level is appended after a
        // comma.
        assertEquals("10 min, Easy", prefs().getString("yogaDurAndLevel", ""));
        assertEquals("{\"festival\":\"spring\"}", prefs().getString("festivalDatas", ""));
        assertEquals("[{\"article\":1}]", prefs().getString("jsonval", ""));
        assertEquals("[{\"plan\":\"keto\"}]", prefs().getString("dietListJson", ""));
        assertEquals("[{\"section\":\"top\"}]", database.getHome());

        // A second start, with the data already stored, fetches only grid.php again.
        asked.clear();
        Screens.start(OnBoardingMainActivity.class, launcher());
        await(() -> !asked.isEmpty());
        // On failure the message lists every path that was asked for.
        assertTrue(asked.toString(), asked.stream().allMatch(path -> path.equals("content.example/api/grid.php")));
    }

    @Test
    public void anAnswerWithAnHttpErrorChangesNothing() throws Exception {
        List<String> asked = serve(500);
        Screens.start(OnBoardingMainActivity.class, launcher());
        // Seven is the number of paths serve answers, so every fetch has been tried.
        await(() -> asked.size() >= 7);
        // A 500 answer leaves each of these keys unset; the key itself is the assertion message.
        for (String key : new String[]{"premiumidJson", "appLanguages", "yogaPackJson", "festivalDatas", "jsonval", "dietListJson"}) {
            assertEquals(key, "", prefs().getString(key, ""));
        }
        // No home row is written either.
        assertNull(new BaseValues(RuntimeEnvironment.getApplication(), null, null).db_sqlite_operations_clearables.getHome());
    }

    @Test
    public void theBundledWalkingPlanIsParsed() {
        // The walking plan comes from a bundled asset on start, so no server is needed.
        Screens.start(OnBoardingMainActivity.class, launcher());
        assertEquals("Walking basics", prefs().getString("walkingName", ""));
        assertEquals("walking_day1.png", prefs().getString("walkingImage", ""));
        assertTrue(prefs().getString("walkingarray", "").contains("\"title\":\"Brisk walk\""));
        assertTrue(prefs().getString("walkingarray", "").contains("\"desc\":\"Walk slowly for five minutes.\""));
    }

    @Test
    public void remoteSettingsAreCopiedIntoTheStoredFlags() {
        // These are set as remote-config defaults, which the activity reads on start and copies
        // into preferences.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("showSevenDayFullAppConsumable", true);
        defaults.put("removePremiumCard", true);
        defaults.put("showcategories", "yoga,diet");
        defaults.put("AssistantUrl", "https://assistant.example/next.php");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        onboardingPage();
        assertTrue(prefs().getBoolean("showSevenDayFullAppConsumable", false));
        assertTrue(prefs().getBoolean("removePremiumCard", false));
        // showNovaClose is read with a default of true, so false shows the activity wrote it even
        // though it is absent from the defaults.
        assertFalse(prefs().getBoolean("showNovaClose", true));
        assertEquals("yoga,diet", prefs().getString("showcategories", ""));
        assertEquals("https://assistant.example/next.php", prefs().getString("assistantUrl", ""));
    }

    @Test
    public void pricesReachThePage() throws Exception {
        // With only the lifetime product known, the last page call passes its formatted price.
        PlayStoreStandIn.addProduct(LIFETIME);
        assertEquals("javascript:setIAPValues('lifetime','$29.99')", loaded(onboardingPage()));
        assertEquals("$29.99", prefs().getString("lifetime", ""));
        // After the reset only monthly is known; its last page call passes the billing period,
        // while the stored monthly value joins price and micros.
        PlayStoreStandIn.reset();
        PlayStoreStandIn.addProduct(MONTHLY);
        assertEquals("javascript:setIAPValues('monthly_period','P1M')", loaded(onboardingPage()));
        assertEquals("$4.99b;b4990000", prefs().getString("monthly", ""));
    }

    @Test
    public void theNotificationPermissionIsAskedOnce() {
        // Removing the flag set in @Before lets the first start request the permission.
        prefs().edit().remove("NotifyPermissionAsked").apply();
        OnBoardingMainActivity first = Screens.start(OnBoardingMainActivity.class, launcher());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Even a denied answer records the flag, so the second start requests nothing.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(prefs().getBoolean("NotifyPermissionAsked", false));
        assertNull(shadowOf(Screens.start(OnBoardingMainActivity.class, launcher())).getLastRequestedPermission());
    }

    @Test
    public void offlineTheOnboardingWaitsForRetry() {
        // The current network is kept so it can be restored later.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, no page loads and a retry dialog appears instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnBoardingMainActivity onboarding = onboardingPage();
        assertNull(loaded(onboarding));
        // Retrying while still offline loads nothing and shows the dialog again.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(loaded(onboarding));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, retry loads the onboarding page.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(loaded(onboarding).contains("weight.html"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnBoardingMainActivity cancelled = onboardingPage();
        // The negative button closes the activity instead of retrying.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(cancelled.isFinishing());
    }
}
