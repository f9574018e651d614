/*
 * Turns navigations in a WebView into native actions when the URL is on one of the app's own
 * hosts, and otherwise lets the WebView load the page, unless the device is offline and the page
 * is not cached. Native actions include favourites kept in a SQLite helper, opening activities,
 * the paywall, sharing, screen orientation and deep links. Results go back to the page through
 * webviewInsertJS, which queues evaluateJavascript calls such as setFavStatus on the WebView. The
 * client uses the Context, Activity, WebView and progress wheel that its host passes in, and
 * several actions need the Context to be a SecondMainActivity or ComponentActivity; any failure is
 * caught and printed. Preference keys in the package-named SharedPreferences (playerLoopBack,
 * PremiumBuyFrom, firstfav) carry state out to other code.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;
import com.ixnonor.crafts.fragment.newTracking.ShortsExitDialog;
import com.ixnonor.crafts.others.EffectObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All references are set once in the constructor, except url_passed, which each intercepted
 * navigation overwrites, so the retry dialog always reloads the most recent URL.
 */
public class CookbookmyWebClient_generic extends WebViewClient {
    Context mContext;
    Activity mActivity;
    ProgressWheel progress_material;
    WebView mWebView;
    /**
     * Last URL seen by this client; the Retry button in makeAndShowDialogBox reloads this value.
     */
    String url_passed;
    BaseValues mBaseValues;
    /**
     * When true, the offline check in shouldOverrideUrlLoading and the Retry handler both pass, so
     * navigation goes ahead without a connection.
     */
    boolean cachedOffline;
    /**
     * Static, so it is shared by every instance; it becomes true once any instance sees a URL
     * containing player/play.html, and nothing in this class sets it back to false.
     */
    static boolean newPlayer = false;



    /**
     * Only stores the references it is given; an initial URL containing player/play.html also sets
     * the shared newPlayer flag.
     */
    public   CookbookmyWebClient_generic(Context mContext,Activity mActivity, String url_passed, WebView mWebView, ProgressWheel progress_material, boolean cachedOffline, BaseValues mBaseValues){
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.url_passed = url_passed;
        try {
            if (url_passed != null && url_passed.contains("player/play.html")) {
                newPlayer = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        this.mWebView = mWebView;
        this.progress_material = progress_material;
        this.cachedOffline = cachedOffline;
        this.mBaseValues = mBaseValues;
    }

    /**
     * Overridden with an empty body, so nothing runs when a page starts; this class only ever
     * hides the progress wheel and never shows it.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Hides the wheel after every finished page; INVISIBLE keeps the wheel's layout space, so the
     * page layout does not shift.
     */
    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // A null wheel throws here; the exception is caught, so page completion is never
            // interrupted.
            progress_material.setVisibility(View.INVISIBLE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override public boolean shouldOverrideUrlLoading(final WebView view, final String url_passed)
    {
        try {
            // Only this exact URL sets playerLoopBack to true. Any other URL without "Fullscreen"
            // resets it to false, so fullscreen toggles keep the current value:
            // ".../startFullscreen" leaves it unchanged, while ".../playerStatus/0" sets it to
            // false. A null URL throws on equals, which is caught before the later null checks
            // run.
            if(url_passed.equals("http://tracker.example/playerStatus/1")) {
                mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE).edit().putBoolean("playerLoopBack",true).apply();
            } else if(!url_passed.contains("Fullscreen")) {
                mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE).edit().putBoolean("playerLoopBack",false).apply();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Copied into the field so that, if the offline check below blocks this load, Retry
        // reloads this URL.
        this.url_passed = url_passed;
            try {
                if (url_passed != null && url_passed.contains("player/play.html")) {
                    newPlayer = true;
                }
                // This search check leaves out tracker.example and /openurl/ URLs; a match is only
                // logged for analytics and then consumed, so the WebView never loads it.
                if ((   url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app"))
                        && !url_passed.contains("media.appsite.example")) && !url_passed.contains("/openurl/")) {
                    if(url_passed.contains("/activatesearch") || url_passed.contains("/activateVoiceSearch")){
                        try {
                            if (url_passed.contains("/activateVoiceSearch")) {
                                BaseValues.logAnalytics("Voice assistant", " open deeplink- " + url_passed, "Language- " + mBaseValues.selected_language + " Country- " + BaseValues.simcountry, true);
                            } else {
                                BaseValues.logAnalytics("Voice assistant", " open deeplink- " + url_passed, "Language- " + mBaseValues.selected_language + " Country- " + BaseValues.simcountry, true);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                // Everything after "workoutCompleted/" is passed as an extra, still URL-encoded.
                // For example, ".../workoutCompleted/abc" gives the extra "abc". If nothing
                // follows the slash, split returns a single element, index 1 throws, the exception
                // is caught, and the activity still starts without the extra.
                if ((url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example")) && url_passed.contains("/workoutCompleted")) {
                    try {
                        Intent intent = new Intent(mContext, LessonFinishActivity.class);
                        try {
                            String data = url_passed.split("workoutCompleted/")[1];
                            intent.putExtra("workoutCompleted", data);
                            Log.d("workoutcomplete","json: "+data);
                        } catch (Exception e) {
                            Log.d("workoutcomplete","error: "+e.getMessage());
                            e.printStackTrace();
                        }
                        // NEW_TASK lets startActivity work when mContext is not an Activity;
                        // CLEAR_TOP finishes any activities above an existing LessonFinishActivity
                        // instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // view.getUrl() is the page currently shown, not the link being followed. It is
                // decoded so that an encoded "recipeDetail" in it still matches, and that decides
                // whether PremiumBuyFrom records a recipe-detail origin or a generic WebView
                // origin.
                if((   url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example")) && url_passed.contains("/premium")){
                    try {
                        Log.d("itcameheres", URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()));
                        Bundle bundle = new Bundle();
                        bundle.putString("language", mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        bundle.putString("webviewUrl",mWebView.getOriginalUrl());
                        FirebaseAnalytics.getInstance(mContext).logEvent("premiumFromWebview",bundle);
                        if(URLDecoder.decode(view.getUrl(), StandardCharsets.UTF_8.name()).contains("recipeDetail")){
                            mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromRecipeDetail").apply();
                        } else {
                            mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromWebview").apply();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Kept in its own try so that a failure in logging or preferences above cannot
                    // stop the paywall from opening.
                    try {
                        PaywallRouter.openPaywall(mContext);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // The tracker playerStatus/1 URL that set playerLoopBack at the top also lands
                // here, so every playerStatus URL is logged and consumed rather than loaded.
                if((   url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example")) && url_passed.contains("/playerStatus")){
                    try {
                        Log.d("playerStatus","url: "+url_passed);
                        try {
                            String data = url_passed.split("playerStatus/")[1];
                        } catch (Exception e) {
                            Log.d("workoutcomplete","error: "+e.getMessage());
                            e.printStackTrace();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // Consumed and only logged; the bar itself is not changed here.
                if((   url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example")) && url_passed.contains("/hideBottomBar")){
                    try {
                        Log.d("playerStatus","url: "+url_passed);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // Sends a back press through the activity's OnBackPressedDispatcher, so registered
                // back callbacks run. If the Context is not a ComponentActivity, the cast throws
                // and the exception is caught.
                if((   url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example")) && url_passed.contains("/goback")){
                    try {
                        Log.d("playerStatus","url: "+url_passed);
                        ((ComponentActivity) mContext).getOnBackPressedDispatcher().onBackPressed();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // These URLs contain "Fullscreen", so playerLoopBack was left as it was at the
                // top. Landscape is forced on the hosting SecondMainActivity.
                if((   url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example")) && url_passed.contains("/startFullscreen")){
                    try {
                        ((SecondMainActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // Restores portrait; like startFullscreen, it leaves playerLoopBack untouched.
                if((   url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example")) && url_passed.contains("/stopFullscreen")){
                    try {
                        ((SecondMainActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                 // This is checked before the remaining host branches, so any URL containing
                 // youtube.com or openurlexternally/ is sent outside the app, even when it is on
                 // an app host.
                 if(url_passed != null && (url_passed.contains("youtube.com") || url_passed.contains("openurlexternally/"))){
                    try {
                        // For studio.example links, Constants.URLExternal_pattern splits the URL
                        // and the second token is opened as the target. If the pattern leaves
                        // fewer than two tokens, nothing opens, but the URL is still consumed.
                        if(url_passed.contains("studio.example/openurlexternally/")) {
                            String[] tokens = Constants.URLExternal_pattern.split(url_passed);
                            if (tokens.length > 1) {
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tokens[1]));
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mActivity.startActivity(mIntent);
                            }
                        } else {
                            // Other matches, including openurlexternally/ on hosts other than
                            // studio.example, hand the whole URL to whichever app handles
                            // ACTION_VIEW.
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_passed));
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(mIntent);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else if(    url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app"))
                        && !url_passed.contains("media.appsite.example") && url_passed.contains("/checkVideoFav/")){
                    // This branch leaves out tracker.example. The path after checkVideoFav/ is
                    // URL-decoded JSON holding title and id; for example,
                    // {"title":"Pie","id":"a1"} leads to checkFavs("Pie","a1"). Bad JSON is caught
                    // and the URL is still consumed.
                    try {
                        String data = url_passed.split("checkVideoFav/")[1];
                        //convert json to java object
                        JSONObject check_object = new JSONObject(URLDecoder.decode(data, "UTF-8"));
                        try {
                            checkFavs(check_object.getString("title"), check_object.getString("id"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }   else if(    url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example") && url_passed.contains("/toggleVideoFav/")){
                    // Same payload format as checkVideoFav, plus a required "high thumbnail" key,
                    // which toggleFavs stores as the image URL.
                    try {
                        //variable url into json object and convert it
                        String data = url_passed.split("toggleVideoFav/")[1];
                        //convert json to java object
                        JSONObject favobj = new JSONObject(URLDecoder.decode(data, "UTF-8"));
                        // A missing title leaves it empty instead of aborting the toggle.
                        String title = "";
                        try {
                            title = favobj.getString("title");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            // A missing id or "high thumbnail" makes getString throw; the
                            // exception is caught, so nothing is toggled and the page gets no
                            // status reply.
                            toggleFavs(favobj.getString("id"), title, favobj.getString("high thumbnail"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                    || url_passed.contains("studio.example")
                    || url_passed.contains("coobook://app")
                    || url_passed.contains("tracker.example"))
                    && !url_passed.contains("media.appsite.example") && url_passed.contains("/toggleShortsFav/")){
                    // Shorts favourites share the video favourite table but get a compound code.
                    try {
                        Log.d("checkFavs", URLDecoder.decode(url_passed, StandardCharsets.UTF_8.name()));
                        //variable url into json object and convert it
                        String data = url_passed.split("toggleShortsFav/")[1];
                        //convert json to java object
                        JSONObject favobj = new JSONObject(URLDecoder.decode(data, "UTF-8"));
                        String title = "";
                        try {
                            title = favobj.getString("title");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // category is optional. id "x9" with category "cakes" gives the code
                        // "x9_shortsVideo_cakes", and without a category it gives
                        // "x9_shortsVideo_"; this code is what setFavStatus sends back to the
                        // page.
                        String category = favobj.has("category") ? favobj.getString("category") : "";
                        try {
                            toggleFavs(favobj.getString("id")+"_shortsVideo_"+category, title, favobj.getString("high thumbnail"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                    || url_passed.contains("studio.example")
                    || url_passed.contains("coobook://app")
                    || url_passed.contains("tracker.example"))
                    && !url_passed.contains("media.appsite.example") && url_passed.contains("/exitShorts")){
                    // The dialog gets both the Context and the Activity; create() is called before
                    // show().
                    try {
                        Log.d("premiumclick","exitShorts");
                        ShortsExitDialog mShortsExitDialog = new ShortsExitDialog(mContext, mActivity);
                        mShortsExitDialog.create();
                        mShortsExitDialog.show();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example") && url_passed.contains("/loadCategoryImage/")){
                    // The stored shortsCategoryData is placed as-is between the parentheses, so it
                    // has to be a valid JavaScript expression such as JSON. When nothing is
                    // stored, the call becomes loadCategoryImage() with no argument.
                    try {
                        webviewInsertJS("loadCategoryImage("+mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE).getString("shortsCategoryData","")+")");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example") && url_passed.contains("/shareAction")){
                    // Offers a plain-text share chooser whose text is the store listing link built
                    // from this app's package name.
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                        String shareMessage = "https://play.google.com/store/apps/details?id=" +mActivity.getPackageName();
                        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        mActivity.startActivity(Intent.createChooser(intent, "Enjoy this awesome app"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example") && url_passed.contains("/categoryFromSearch/")){
                    // The decoded payload is a JSON array. Each element with a name starts
                    // SecondMainActivity in category mode, so three valid elements start three
                    // activities in turn. An element without a name throws inside its own try and
                    // is skipped, while the rest still run.
                    try {
                        String category = url_passed.split("categoryFromSearch/")[1];
                        JSONArray data = new JSONArray(URLDecoder.decode(category, "UTF-8"));
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            try {
                                String name = object.getString("name");
                                try {
                                    String img = object.getString("img");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(mContext, SecondMainActivity.class);
                                intent.putExtra("playercategoryfragment",true);
                                intent.putExtra("category",name);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example") && url_passed.contains("/learnVideos/")){
                    // Each element needs id, channelname, title and "medium thumbnail". Because
                    // one try wraps the whole loop, the first bad element stops every element
                    // after it, unlike categoryFromSearch.
                    try {
                        String category = url_passed.split("learnVideos/")[1];
                        JSONArray data = new JSONArray(URLDecoder.decode(category, "UTF-8"));
                        try {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                String code = object.getString("id");
                                String channelname = object.getString("channelname");
                                String title = object.getString("title");
                                String imgurl = object.getString("medium thumbnail");
                                Intent intent = new Intent(mContext, SecondMainActivity.class);
                                intent.putExtra("playerfragment",true);
                                intent.putExtra("code",code);
                                intent.putExtra("title",title);
                                intent.putExtra("channel",channelname);
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                        || url_passed.contains("coobook://app")
                        || url_passed.contains("tracker.example"))
                        && !url_passed.contains("media.appsite.example") && url_passed.contains("/viewStory/")){
                    // The text after viewStory/ is not decoded and becomes the id query value of
                    // the reader page URL; for example, ".../viewStory/42" opens the reader with
                    // id=42.
                    try {
                        String category = url_passed.split("viewStory/")[1];
                        Intent intent = new Intent(mContext, SecondMainActivity.class);
                        intent.putExtra("readerfragment",true);
                        intent.putExtra("articlereader","https://reader.example/play/readingRoom.html?id="+category);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if(url_passed != null && (url_passed.contains("appsite.example")
                        || url_passed.contains("studio.example")
                    || url_passed.contains("coobook://app")) && !url_passed.contains("media.appsite.example") &&
                !url_passed.contains("/openurl/")) {
                    // Catch-all for remaining app-host links, leaving out tracker.example and
                    // /openurl/. It returns true only when openDeepLink succeeds; if the cast or
                    // the call throws, control falls through to the offline check and the default
                    // load.
                    if (mContext != null) {
                        try {
                            ((SecondMainActivity) mContext).openDeepLink(url_passed, "",mContext);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            // Reached only by URLs that no branch consumed. When offline and not cached, the wheel
            // and WebView are hidden, the retry dialog is shown, and the load is blocked.
            if (!BaseValues.isOnline(mContext,true) && !cachedOffline) {
                progress_material.setVisibility(View.INVISIBLE);
                makeAndShowDialogBox(mContext.getString(R.string.no_internet)).show();
                mWebView.setVisibility(View.INVISIBLE);
                return true;
            }
            // The base WebViewClient returns false, which lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url_passed);
    }

    /**
     * Despite its name, this only builds the dialog, and the caller calls show().
     * setCancelable(false) means the user must press Retry or Cancel.
     */
    private AlertDialog makeAndShowDialogBox(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setCancelable(false)
                .setTitle(mContext.getString(R.string.no_connection))
                .setMessage(message).setPositiveButton(mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Each failed retry shows a fresh dialog, since the pressed
                            // AlertDialog button has already dismissed the old one.
                            if (!BaseValues.isOnline(mContext,true) && !cachedOffline) {
                                makeAndShowDialogBox(mContext.getString(R.string.no_internet)).show(); } else {
                                mWebView.setVisibility(View.VISIBLE);
                                // Reloads the last URL stored in the field and makes visible again
                                // the WebView that the offline block hid.
                                mWebView.loadUrl(url_passed); }
                        }catch (Exception e){
                            e.printStackTrace(); }
                    }
                }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel leaves the screen through the back dispatcher; if the Context is not
                    // a ComponentActivity, the exception is caught and the dialog simply closes.
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ((ComponentActivity) mContext).getOnBackPressedDispatcher().onBackPressed();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).create();
        return alertDialog;
    }

    /**
     * Looks up the favourite by its uppercased title but reports to the page by code. For example,
     * title "Pie" and code "a1" run checkFav("PIE") and then setFavStatus("a1",true) or
     * setFavStatus("a1",false). JSONObject.quote escapes the code and wraps it in double quotes,
     * so it is a valid JavaScript string.
     */
    public void checkFavs( String title,String code){
        Log.d("checkFavs","code : "+code);
        try {
            if (!mBaseValues.db_sqlite_operations_clearables.checkFav(title.toUpperCase())) {
                webviewInsertJS("setFavStatus("+JSONObject.quote(code)+",false)");
            } else {
                webviewInsertJS("setFavStatus("+JSONObject.quote(code)+",true)");
            }
        }   catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The first call ever (firstfav unset) asks for an in-app review and is always allowed to
     * toggle. After that, toggling is allowed only for premium users or when premiumPrice is null,
     * empty or "0"; otherwise every later call, including one to remove a favourite, opens the
     * premium options and tells the page false.
     */
    public void toggleFavs(final String effcode, String effname, String image){
        try {
            EffectObject object;
            object = new EffectObject();
            object.setEffect_code(effcode);
            object.setEffect_name(effname);
            object.setImg_url(image);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
            try {
                // firstfav is read here and again at the gate below before it is written, so both
                // checks see the first call as the first favourite.
                if (!sharedPreferences.getBoolean("firstfav", false)) {
                    // requestReviewFlow runs asynchronously, so the toggle below goes ahead
                    // without waiting; on success the flow is launched on mActivity, and failures
                    // are only logged.
                    ReviewManager manager = ReviewManagerFactory.create(mActivity);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        Log.e("afwefawe", "isSuccessful: " + task.isSuccessful());
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                            flow.addOnCompleteListener(task1 -> {
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                            });
                            flow.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e("afwefawe", "failed: " + e.getMessage());
                                }
                            });
                        }
                    });
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if(BaseValues.premium || !sharedPreferences.getBoolean("firstfav",false)
                    || BaseValues.premiumPrice == null || BaseValues.premiumPrice.isEmpty() || BaseValues.premiumPrice.equals("0")) {
                try {
                    // Set before the database work, so even a toggle that throws counts as the
                    // first favourite.
                    sharedPreferences.edit().putBoolean("firstfav",true).apply();
                    // Rows are keyed by the uppercased effect name, not the code: effname "Pie"
                    // becomes "PIE". An existing row is deleted and a missing one is inserted; in
                    // both cases the list is read back, passed to saveArrayList, and the page is
                    // told the new state by effcode.
                    if (!mBaseValues.db_sqlite_operations_clearables.checkFav(object.getEffect_name().toUpperCase())) {
                        mBaseValues.db_sqlite_operations_clearables.insertfav(object.getEffect_name().toUpperCase(), object);
                        Snackbar.make(mWebView, "Video added to your favourites", Snackbar.LENGTH_SHORT)
                                .show();
                        ArrayList<EffectObject> resultsfavs = mBaseValues.db_sqlite_operations_clearables.selectfavs();
                        saveArrayList(resultsfavs);
                        webviewInsertJS("setFavStatus("+JSONObject.quote(effcode)+",true)");
                    } else {
                        mBaseValues.db_sqlite_operations_clearables.deleteFav(object.getEffect_name().toUpperCase(), object);
                        Snackbar.make(mWebView, "Video removed from your favourites", Snackbar.LENGTH_SHORT)
                                .show();
                        ArrayList<EffectObject> resultsfavs = mBaseValues.db_sqlite_operations_clearables.selectfavs();
                        saveArrayList(resultsfavs);
                        webviewInsertJS("setFavStatus("+JSONObject.quote(effcode)+",false)");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // Non-premium users get the premium options instead of a further favourite
                try {
                    ((SecondMainActivity) mContext).showPremiumOptions();
                    // The blocked path records the favourites origin for the paywall, logs an
                    // analytics event, and resets the page's icon to false, since nothing was
                    // stored.
                    mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromFav").apply();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(mContext).logEvent("favouriteSecondClickBlocked",bundle);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    webviewInsertJS("setFavStatus("+JSONObject.quote(effcode)+",false)");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            // Returning here skips the favouriteClick event only when the outer block throws;
            // blocked and allowed calls both reach the event below.
            e.printStackTrace();
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(mContext).logEvent("favouriteClick",bundle);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Serializes the favourites with Gson inside a try, so a serialization error is printed
     * instead of interrupting toggleFavs.
     */
    public void saveArrayList(ArrayList<EffectObject> list) {
        try {
            SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(list);
            editor.apply();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posting puts the script on the WebView's message queue, so it runs on the UI thread after
     * the current callback returns. The result callback is null, so any value the script returns
     * is discarded. For example, setFavStatus("a1",true) is run as
     * "javascript:setFavStatus("a1",true)".
     */
    public void webviewInsertJS(final String jsFunction){
        try {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("webview", "webview js inserted" + "javascript:" + jsFunction);
                        mWebView.evaluateJavascript("javascript:" + jsFunction, null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
