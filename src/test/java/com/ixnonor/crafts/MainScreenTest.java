/*
 * Drives SecondMainActivity under Robolectric. Each test opens the main screen through the Screens
 * helpers and feeds command URLs through navigate. It then checks the outcome through the WebView
 * shadow, the started intents, the dialogs and the shared preferences. A command is the site root
 * followed by a name and, for most commands, a URL-encoded argument. Robolectric gives each test a
 * fresh application, so preferences and the favourites database carry over only within one test.
 */
package com.ixnonor.crafts;

import static com.ixnonor.crafts.Screens.lastScript;
import static com.ixnonor.crafts.Screens.mainScreen;
import static com.ixnonor.crafts.Screens.navigate;
import static com.ixnonor.crafts.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;
import com.ixnonor.crafts.fragment.newTracking.ShortsExitDialog;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's WebView commands, each handed to CookbookmyWebClient_generic as the WebView does. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String APP = "https://appsite.example/";

    /**
     * Uri.encode escapes slashes, braces, quotes and colons, so a JSON argument stays one path
     * segment; {"name":"Yoga"} becomes %7B%22name%22%3A%22Yoga%22%7D.
     */
    private static String json(String value) {
        return Uri.encode(value);
    }

    private static Intent started(SecondMainActivity activity) {
        // Each call takes the next intent off the shadow's queue, so consecutive calls see
        // successive starts, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensFromSplashWithTheStreakRewardsAndTheLinkedPage() {
        SecondMainActivity activity = mainScreen(APP + "recipes/12");
        RecyclerView grid = activity.findViewById(R.id.rewardsRecyclerView);
        // The streak fragment fills its grid with 15 reward cells.
        assertEquals(15, grid.getAdapter().getItemCount());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(APP + "recipes/12", shadowOf(webView).getLastLoadedUrl());
        View wheel = activity.findViewById(R.id.progressWheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // The progress wheel shows while the linked page loads and becomes invisible, not gone,
        // once the client sees the page finish.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, APP + "recipes/12");
        assertEquals(View.INVISIBLE, wheel.getVisibility());
    }

    @Test
    public void checkVideoFavAnswersFromTheDatabase() {
        SecondMainActivity activity = mainScreen(null);
        // Before any toggle the answer is false; the script names the video by its id, while the
        // database row is keyed by its title.
        assertTrue(navigate(activity, R.id.webView, APP + "checkVideoFav/" + json("{\"title\":\"Sun salute\",\"id\":\"v1\"}")));
        assertEquals("javascript:setFavStatus(\"v1\",false)", lastScript(activity, R.id.webView));
        navigate(activity, R.id.webView, APP + "toggleVideoFav/" + json("{\"title\":\"Sun salute\",\"id\":\"v1\",\"high thumbnail\":\"t.jpg\"}"));
        navigate(activity, R.id.webView, APP + "checkVideoFav/" + json("{\"title\":\"Sun salute\",\"id\":\"v1\"}"));
        // After one toggle the same check answers true, read back from the database.
        assertEquals("javascript:setFavStatus(\"v1\",true)", lastScript(activity, R.id.webView));
    }

    @Test
    public void toggleFavAddsAndRemovesWithASnackbar() {
        SecondMainActivity activity = mainScreen(null);
        String fav = APP + "toggleVideoFav/" + json("{\"title\":\"Sun salute\",\"id\":\"v1\",\"high thumbnail\":\"t.jpg\"}");
        navigate(activity, R.id.webView, fav);
        // The first favourite adds the row, shows the added snackbar, replies true and sets
        // firstfav; the stored code is the video id.
        assertTrue(Screens.shows(activity.getWindow().getDecorView(), "Video added to your favourites"));
        assertEquals("javascript:setFavStatus(\"v1\",true)", lastScript(activity, R.id.webView));
        assertTrue(prefs().getBoolean("firstfav", false));
        // A fresh BaseValues opens the same clearables database file, so it sees the rows the
        // client wrote.
        assertEquals("v1", new BaseValues(activity, null, null).db_sqlite_operations_clearables.selectfavs().get(0).getEffect_code());

        // Toggling the same video again removes the row and replies false.
        navigate(activity, R.id.webView, fav);
        assertEquals("javascript:setFavStatus(\"v1\",false)", lastScript(activity, R.id.webView));
        assertTrue(new BaseValues(activity, null, null).db_sqlite_operations_clearables.selectfavs().isEmpty());

        navigate(activity, R.id.webView, APP + "toggleShortsFav/" + json("{\"title\":\"Short\",\"id\":\"s1\",\"category\":\"yoga\",\"high thumbnail\":\"t.jpg\"}"));
        // A shorts favourite's status id joins id, shortsVideo and category: s1 and yoga give
        // s1_shortsVideo_yoga.
        assertEquals("javascript:setFavStatus(\"s1_shortsVideo_yoga\",true)", lastScript(activity, R.id.webView));
    }

    @Test
    public void aFurtherFavouriteOfAnUnpaidUserOpensThePaywall() {
        // With firstfav already true, a lifetime price stored and no premium, the next favourite
        // goes to the paywall instead of the database.
        prefs().edit().putBoolean("firstfav", true).putString("lifetime", "$9.99").apply();
        SecondMainActivity activity = mainScreen(null);
        navigate(activity, R.id.webView, APP + "toggleVideoFav/" + json("{\"title\":\"Sun salute\",\"id\":\"v1\",\"high thumbnail\":\"t.jpg\"}"));
        Intent paywall = started(activity);
        assertEquals(OnBoardingMainActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("fromCardView", paywall.getStringExtra("fromCardView"));
        // The source is recorded as PremiumBuyFromFav, the page is told false, and no row exists
        // under the upper-cased title.
        assertEquals("PremiumBuyFromFav", prefs().getString("PremiumBuyFrom", ""));
        assertEquals("javascript:setFavStatus(\"v1\",false)", lastScript(activity, R.id.webView));
        assertFalse(new BaseValues(activity, null, null).db_sqlite_operations_clearables.checkFav("SUN SALUTE"));
    }

    @Test
    public void workoutCompletedOpensTheLessonFinishScreen() {
        SecondMainActivity activity = mainScreen(null);
        assertTrue(navigate(activity, R.id.webView, APP + "workoutCompleted/" + json("{\"name\":\"Yoga\"}")));
        Intent finish = started(activity);
        assertEquals(LessonFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The argument is handed on still encoded; LessonFinishActivity decodes it itself.
        assertEquals(json("{\"name\":\"Yoga\"}"), finish.getStringExtra("workoutCompleted"));
    }

    @Test
    public void premiumRemembersWhereItCameFromAndOpensThePaywall() {
        SecondMainActivity activity = mainScreen(APP + "recipeDetail?code=7");
        assertTrue(navigate(activity, R.id.webView, APP + "premium"));
        // The source depends on the page the screen opened with: a recipeDetail page gives
        // PremiumBuyFromRecipeDetail, and the home page gives PremiumBuyFromWebview.
        assertEquals("PremiumBuyFromRecipeDetail", prefs().getString("PremiumBuyFrom", ""));
        assertEquals("fromCardView", started(activity).getStringExtra("fromCardView"));

        activity = mainScreen(APP + "home");
        navigate(activity, R.id.webView, APP + "premium");
        assertEquals("PremiumBuyFromWebview", prefs().getString("PremiumBuyFrom", ""));
    }

    @Test
    public void gobackAndFullscreen() {
        SecondMainActivity activity = mainScreen(null);
        navigate(activity, R.id.webView, APP + "startFullscreen");
        // startFullscreen turns the screen to landscape, stopFullscreen turns it back to portrait,
        // and goback finishes the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        navigate(activity, R.id.webView, APP + "stopFullscreen");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        navigate(activity, R.id.webView, APP + "goback");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalLinksOpenOutsideTheApp() {
        SecondMainActivity activity = mainScreen(null);
        // A YouTube link leaves the app unchanged, as an ACTION_VIEW intent.
        navigate(activity, R.id.webView, "https://www.youtube.com/watch?v=abc");
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", view.getDataString());
        // With openurlexternally, only what follows the marker, query included, becomes the
        // intent's data.
        navigate(activity, R.id.webView, "https://studio.example/openurlexternally/https://shop.example/item?id=3");
        view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/item?id=3", view.getDataString());
    }

    @Test
    public void shortsExitCategoryImagesAndShare() {
        prefs().edit().putString("shortsCategoryData", "[{\"name\":\"yoga\"}]").apply();
        SecondMainActivity activity = mainScreen(null);
        navigate(activity, R.id.webView, APP + "loadCategoryImage/");
        // loadCategoryImage passes the stored shortsCategoryData text into the script as is.
        assertEquals("javascript:loadCategoryImage([{\"name\":\"yoga\"}])", lastScript(activity, R.id.webView));

        navigate(activity, R.id.webView, APP + "shareAction");
        Intent chooser = started(activity);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // shareAction starts a chooser that wraps a send intent whose text is the store page for
        // this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnonor.crafts", share.getStringExtra(Intent.EXTRA_TEXT));

        navigate(activity, R.id.webView, APP + "exitShorts");
        ShortsExitDialog dialog = (ShortsExitDialog) ShadowDialog.getLatestDialog();
        // Stay only dismisses the dialog; a second exitShorts answered with Leave finishes the
        // screen.
        Screens.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        navigate(activity, R.id.webView, APP + "exitShorts");
        Screens.click(((ShortsExitDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchVideosStoriesAndOtherLinksOpenTheirPages() {
        SecondMainActivity activity = mainScreen(null);
        navigate(activity, R.id.webView, APP + "categoryFromSearch/" + json("[{\"name\":\"Yoga\",\"img\":\"y.png\"}]"));
        // categoryFromSearch starts a new main screen whose player page is chosen by the first
        // entry's name, with the app parameters after it.
        SecondMainActivity category = Screens.follow(activity, SecondMainActivity.class);
        assertTrue(shadowOf((WebView) category.findViewById(R.id.webView)).getLastLoadedUrl()
                .startsWith("https://media.appsite.example/player/play.html?category=Yoga&"));

        navigate(activity, R.id.webView, APP + "learnVideos/" + json("[{\"id\":\"v9\",\"channelname\":\"Calm\",\"title\":\"Breathe\",\"medium thumbnail\":\"m.jpg\"}]"));
        SecondMainActivity player = Screens.follow(activity, SecondMainActivity.class);
        // learnVideos maps the first entry's id, title and channelname to code, title and channel.
        assertTrue(shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl()
                .startsWith("https://media.appsite.example/player/play.html?code=v9&title=Breathe&channel=Calm&"));

        navigate(activity, R.id.webView, APP + "viewStory/42");
        SecondMainActivity story = Screens.follow(activity, SecondMainActivity.class);
        // viewStory/42 opens the reader page with id=42 and appends no app parameters.
        assertEquals("https://reader.example/play/readingRoom.html?id=42",
                shadowOf((WebView) story.findViewById(R.id.webView)).getLastLoadedUrl());

        // An ordinary page of the app is consumed and loaded into the same WebView rather than
        // into a new screen.
        assertTrue(navigate(activity, R.id.webView, APP + "recipes/12"));
        assertEquals(APP + "recipes/12", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void playerStatusKeepsTheLoopBackAndStatusCommandsAreConsumed() {
        SecondMainActivity activity = mainScreen(null);
        assertTrue(navigate(activity, R.id.webView, "http://tracker.example/playerStatus/1"));
        // playerStatus/1 sets playerLoopBack whatever the host is, and startFullscreen keeps it
        // set.
        assertTrue(prefs().getBoolean("playerLoopBack", false));
        navigate(activity, R.id.webView, APP + "startFullscreen");
        assertTrue(prefs().getBoolean("playerLoopBack", false));
        assertTrue(navigate(activity, R.id.webView, APP + "hideBottomBar"));
        // The default of true makes this check prove that hideBottomBar stored false, not just
        // that the key is absent.
        assertFalse(prefs().getBoolean("playerLoopBack", true));
        assertTrue(navigate(activity, R.id.webView, APP + "activatesearch"));
        assertTrue(navigate(activity, R.id.webView, APP + "activateVoiceSearch"));
        assertTrue(navigate(activity, R.id.webView, "http://tracker.example/playerStatus/0"));
        // The search and status commands are consumed without starting any activity.
        assertNull(started(activity));
    }

    @Test
    public void offlineAnUnhandledUrlAsksToRetry() {
        SecondMainActivity activity = mainScreen(null);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(navigate(activity, R.id.webView, "https://news.example/today"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Offline, an unhandled URL is consumed, and the no_internet dialog shows instead of the
        // page.
        assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        WebView webView = activity.findViewById(R.id.webView);
        // Once the device is back online, the positive button loads the same URL and shows the
        // WebView.
        assertEquals("https://news.example/today", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        navigate(activity, R.id.webView, "https://news.example/later");
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // The negative button of the same dialog finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
