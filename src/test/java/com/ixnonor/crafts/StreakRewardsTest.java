/*
 * Robolectric tests that drive the streak-reward feature through its real screens: the badge grid
 * on the main screen, the dialog or share page a tile opens, the share page's WebView client and
 * JavaScript bridge, and the streak bookkeeping after a finished workout. Each test seeds
 * SharedPreferences keys such as HighestVideoStreakCount, VideoStreakCount, lastWorkoutDay and
 * TotalGenerateCount. It then starts screens through Screens, so the app's own intents and extras
 * carry the data, and asserts on prefs, dialogs, started intents and evaluated scripts.
 */
package com.ixnonor.crafts;

import static com.ixnonor.crafts.Screens.click;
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;
import com.ixnonor.crafts.fragment.streak.RewardAchieveDialog;
import com.ixnonor.crafts.fragment.streak.RewardClient;
import com.ixnonor.crafts.fragment.streak.StreakFragment;
import com.ixnonor.crafts.fragment.streak.StreakRewardActivity;
import com.ixnonor.crafts.fragment.streak.StreakSampleDialog;
import com.ixnonor.crafts.fragment.streak.StreaksDataModel;
import com.ixnonor.crafts.fragment.streak.WebAppInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StreakRewardsTest {

    /**
     * Each test begins with an internet-capable active network; the offline cases clear the active
     * NetworkInfo themselves.
     */
    @Before
    public void online() {
        Screens.online();
    }

    private static RecyclerView grid(SecondMainActivity activity) {
        return activity.findViewById(R.id.rewardsRecyclerView);
    }

    /**
     * Only bound positions have a holder, and findViewHolderForAdapterPosition gives null for the
     * others, so the taps use the first tiles.
     */
    private static void tapTile(SecondMainActivity activity, int position) {
        click(grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemLayout));
    }

    /**
     * Opens the share page as a tile would, with the page name openSharePage and the streak count
     * the card is for.
     */
    private static StreakRewardActivity sharePage(int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreakRewardActivity.class);
        intent.putExtra("writerPageName", "openSharePage");
        intent.putExtra("writerPageCount", count);
        return Screens.start(StreakRewardActivity.class, intent);
    }

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @Test
    public void theGridUnlocksTheMilestonesOfTheHighestStreak() {
        // A highest streak of 5 should unlock tile 3 (5 days), which is expected with true and
        // 4.png in both image slots. Tile 4 (7 days) stays locked, with lock-old.png first and
        // 5.png second.
        prefs().edit().putInt("HighestVideoStreakCount", 5).apply();
        SecondMainActivity activity = mainScreen(null);
        StreakFragment fragment = (StreakFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        List<StreaksDataModel> tiles = fragment.getSampleRewardsData();
        assertEquals(15, grid(activity).getAdapter().getItemCount());
        assertEquals(new StreaksDataModel(5, "Ascending Bliss", "I kept a 5-day workout streak.", true, "4.png", "4.png"), tiles.get(3));
        assertEquals(new StreaksDataModel(7, "Lucky Streak Symphony", "Keep a 7-day workout streak to unlock this badge.",
                false, "lock-old.png", "5.png"), tiles.get(4));
        TextView title = grid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleTextView);
        assertEquals("Radiant Beginnings", title.getText().toString());
    }

    @Test
    public void aLockedTileDescribesItsMilestone() {
        // With no streak stored, tile 1 (2 days) is locked. The tap shows StreakSampleDialog with
        // the keep-streak text instead of starting an activity, and goBackButton dismisses it.
        SecondMainActivity activity = mainScreen(null);
        tapTile(activity, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StreakSampleDialog);
        assertEquals("Joyful Success Duet", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Keep a 2-day workout streak to unlock this badge.",
                ((TextView) dialog.findViewById(R.id.contentTextView)).getText().toString());
        click(dialog.findViewById(R.id.goBackButton));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anUnlockedTileOpensItsSharePage() {
        // A highest streak of exactly 2 already unlocks the 2-day tile, so the check is inclusive,
        // and the tap starts StreakRewardActivity with writerPageCount 2.
        prefs().edit().putInt("HighestVideoStreakCount", 2).apply();
        SecondMainActivity activity = mainScreen(null);
        tapTile(activity, 1);
        StreakRewardActivity page = Screens.follow(activity, StreakRewardActivity.class);
        assertEquals(2, page.getIntent().getIntExtra("writerPageCount", 0));
        WebView webView = page.findViewById(R.id.rewardWebView);
        // The card is a bundled asset opened by file URL with a query string. The page reports
        // back through the appInterface bridge and through RewardClient's URL interception.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/shareCard/shareCard.html?"));
        assertTrue(shadowOf(webView).getJavascriptInterface("appInterface") instanceof WebAppInterface);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof RewardClient);
    }

    @Test
    public void offlineTheSharePageWaitsForRetry() {
        // The original network info is kept so it can be restored later. With no active network
        // the page shows the no_connection alert and loads nothing.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        StreakRewardActivity page = sharePage(3);
        WebView webView = page.findViewById(R.id.rewardWebView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Retrying while still offline must show a new dialog rather than reuse the dismissed one.
        // The second retry, once back online, loads the card into the same WebView.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        click(again.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file:///android_asset/shareCard/shareCard.html?"));

        // Offline again, the negative button finishes the page instead of waiting.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        StreakRewardActivity cancelled = sharePage(3);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void theSharePageAsksForTheCardAndShowsIt() throws Exception {
        InputStream page = RuntimeEnvironment.getApplication().getAssets().open("shareCard/shareCard.html");
        // The \\A delimiter matches only at the start of the input, so next returns the whole
        // asset as one token.
        String html = new Scanner(page).useDelimiter("\\A").next();
        // The page must navigate to the two URLs that RewardClient intercepts, define the function
        // the client calls, and post the image back through appInterface.
        assertTrue(html.contains("https://rewards.example/shareImageCard"));
        assertTrue(html.contains("https://rewards.example/shareCloseButton"));
        assertTrue(html.contains("function openButtonTrigger(cardData)"));
        assertTrue(html.contains("appInterface.postMessage("));
        // AssetManager.open throws when a file is absent, so this loop checks that the badges the
        // card refers to are bundled.
        for (String badge : new String[]{"1.png", "15.png", "lock-old.png"}) {
            RuntimeEnvironment.getApplication().getAssets().open("shareCard/assets/" + badge).close();
        }
    }

    @Test
    public void rewardClientBuildsTheCardAndCloses() {
        StreakRewardActivity page = sharePage(50);
        WebSettings settings = ((WebView) page.findViewById(R.id.rewardWebView)).getSettings();
        // The file-loaded page must not get universal access from file URLs.
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        // Intercepting shareImageCard returns true and evaluates openButtonTrigger with an object
        // literal. For count 50 the expected card has badge 8.png, the name Fortune Flourish
        // Fiesta, and the 50-day text under the key achivementDescription as spelt.
        assertTrue(navigate(page, R.id.rewardWebView, "https://rewards.example/shareImageCard"));
        String card = lastScript(page, R.id.rewardWebView);
        assertTrue(card, card.startsWith("javascript:openButtonTrigger(cardData = {"));
        assertTrue(card.contains("badgeImage: \"./assets/8.png\""));
        assertTrue(card.contains("achievementName: \"Fortune Flourish Fiesta\""));
        assertTrue(card.contains("achivementDescription: \"I kept a 50-day workout streak.\""));
        assertTrue(card.contains("buttonText: \"Share\""));

        // With writerPageCount 0 and TotalGenerateCount 30, the card is expected to be named
        // Marvelous Month Milestone.
        prefs().edit().putInt("TotalGenerateCount", 30).apply();
        StreakRewardActivity total = sharePage(0);
        navigate(total, R.id.rewardWebView, "https://rewards.example/shareImageCard");
        assertTrue(lastScript(total, R.id.rewardWebView).contains("achievementName: \"Marvelous Month Milestone\""));

        // The close URL is intercepted too, and it finishes the page.
        assertTrue(navigate(total, R.id.rewardWebView, "https://rewards.example/shareCloseButton"));
        assertTrue(total.isFinishing());
    }

    @Test
    public void postMessageSharesThePngThroughTheFileProvider() throws Exception {
        StreakRewardActivity page = sharePage(1);
        WebAppInterface appInterface = (WebAppInterface) shadowOf((WebView) page.findViewById(R.id.rewardWebView))
                .getJavascriptInterface("appInterface");
        // An 8x8 ARGB bitmap is compressed to PNG and wrapped in a base64 data URL, the form the
        // page posts.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        appInterface.postMessage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

        assertTrue(new File(page.getCacheDir(), "images/shared_image.png").isFile());
        // The share goes out wrapped: the started intent's EXTRA_INTENT is the ACTION_SEND, and
        // its stream is the FileProvider content URI for the cached file.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.ixnonor.crafts.my.package.name.provider/images/shared_image.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        // WebView calls the bridge on a thread of its own, which has no Looper.
        Executors.newSingleThreadExecutor().submit(() -> {
            // Undecodable bytes must not break the bridge call; the failure toast appears only
            // once idle has run the main-looper work.
            appInterface.postMessage("data:image/png;base64," + Base64.encodeToString("not a png".getBytes(), Base64.NO_WRAP));
            return null;
        }).get();
        Screens.idle();
        assertEquals("Image loading failed", ShadowToast.getTextOfLatestToast());
        // A message without the data-URL prefix starts no share.
        appInterface.postMessage("ready");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Seeds the last workout day, the current streak and a highest streak of 9. The main WebView
     * then reports workoutCompleted with a URL-encoded JSON name, which should open
     * LessonFinishActivity.
     */
    private static LessonFinishActivity finishWorkout(String lastWorkoutDay, int streak) {
        prefs().edit().putString("lastWorkoutDay", lastWorkoutDay).putInt("VideoStreakCount", streak)
                .putInt("HighestVideoStreakCount", 9).apply();
        SecondMainActivity main = mainScreen(null);
        navigate(main, R.id.webView, "https://appsite.example/workoutCompleted/" + Uri.encode("{\"name\":\"Morning yoga\"}"));
        return Screens.follow(main, LessonFinishActivity.class);
    }

    @Test
    public void aFinishedWorkoutThatReachesAMilestoneIsCelebrated() {
        // Yesterday with streak 9 gives 10, which lifts the highest from 9 to 10 and reaches the
        // 10-day milestone. RewardAchieveDialog then shows success_Desc_6, and closing it opens
        // the share page for 10.
        LessonFinishActivity finish = finishWorkout(LocalDate.now().minusDays(1).toString(), 9);
        assertEquals("Morning yoga", ((TextView) finish.findViewById(R.id.workoutName)).getText().toString());
        assertEquals(10, prefs().getInt("HighestVideoStreakCount", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardAchieveDialog);
        assertEquals("Perfect Ten Euphoria", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(finish.getString(R.string.success_Desc_6), ((TextView) dialog.findViewById(R.id.contentTextView)).getText().toString());
        click(dialog.findViewById(R.id.goBackButton));
        assertFalse(dialog.isShowing());
        assertEquals(10, Screens.follow(finish, StreakRewardActivity.class).getIntent().getIntExtra("writerPageCount", 0));
    }

    @Test
    public void theDayStreakGrowsOnlyOnTheNextDay() {
        String today = LocalDate.now().toString();
        // Same day: the streak stays at 4 and no dialog opens.
        finishWorkout(today, 4);
        assertEquals(4, prefs().getInt("VideoStreakCount", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // Yesterday: 5 becomes 6, which is not a milestone, so still no dialog.
        finishWorkout(LocalDate.now().minusDays(1).toString(), 5);
        assertEquals(6, prefs().getInt("VideoStreakCount", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // Two days ago: the gap resets the streak to 1, the highest stays 9, and lastWorkoutDay
        // becomes today.
        finishWorkout(LocalDate.now().minusDays(2).toString(), 5);
        assertEquals(1, prefs().getInt("VideoStreakCount", 0));
        assertEquals(9, prefs().getInt("HighestVideoStreakCount", 0));
        assertEquals(today, prefs().getString("lastWorkoutDay", ""));
    }
}
