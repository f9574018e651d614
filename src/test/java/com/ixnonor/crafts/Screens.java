/*
 * Robolectric helpers that open the app's screens through the same intents the app sends, then
 * read back what they show. start runs an activity through setup. follow pops the next intent an
 * activity started, checks its target class and starts it in turn, and mainScreen uses it to chain
 * SplashScreen into SecondMainActivity. navigate hands a made-up main-frame request straight to a
 * WebView's client, and lastScript, shows and prefs read the results. Each helper that acts ends
 * with idle, so work the app posted to the main looper has run before the caller asserts.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import java.util.Collections;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Starts screens the way the app does, and reads what they show. */
final class Screens {
    private Screens() {
    }

    /**
     * Mode 0 is MODE_PRIVATE, and the file is named after the package; the tests seed and check
     * their keys in this store.
     */
    static SharedPreferences prefs() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    /** The network Robolectric starts with, given the internet capability that a device's network has. */
    static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities are attached to whichever network is active at the moment this runs.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the views are attached
        // before the looper is drained.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that this one started, started in turn. */
    static <T extends AppCompatActivity> T follow(AppCompatActivity from, Class<T> type) {
        // The intent is taken off the shadow's queue, so each call sees the next started activity.
        // A missing or mismatched intent fails with both names in the message.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return start(type, next);
    }

    /** The main screen as SplashScreen opens it. */
    static SecondMainActivity mainScreen(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        if (link != null) {
            intent.putExtra("link", link);
        }
        return follow(start(SplashScreen.class, intent), SecondMainActivity.class);
    }

    /** A URL navigated to in the activity's WebView, handed to its client as the WebView does. */
    static boolean navigate(AppCompatActivity activity, int webViewId, String url) {
        WebView webView = activity.findViewById(webViewId);
        // A main-frame GET with a user gesture, no redirect and no headers, the shape of a tapped
        // link.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        // The client is called directly instead of loading the URL; true means the client took the
        // URL itself.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
        idle();
        return handled;
    }

    static String lastScript(AppCompatActivity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastEvaluatedJavascript();
    }

    /**
     * Depth-first search for a TextView, buttons included, whose whole text equals text and that
     * isShown, which also needs every ancestor to be visible.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
