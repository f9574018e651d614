/*
 * Runs the app's start check under Robolectric. It resolves the launcher intent and asserts that
 * it targets OnBoardingMainActivity. It then builds each activity the chain starts, printing the
 * activity's name and the URL its WebView last loaded. The chain stops at the first screen that
 * stays open or hands off outside the package, and that screen is drawn to a PNG.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: starts the app as Android does, through the launcher intent, follows the screens it
 * opens, prints each and what its WebView loaded, and saves a screenshot of the last as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theLauncherIntentOpensTheOnboarding() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        assertEquals(OnBoardingMainActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = null;
        // An intent for another package, such as a browser, ends the loop, so only the app's own
        // screens are built.
        while (intent != null && packageName.equals(intent.getComponent().getPackageName())) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            Screens.idle();
            WebView webView = activity.findViewById(R.id.webView);
            System.out.println("Opened " + activity.getClass().getSimpleName() + "; its WebView loaded: "
                    + (webView == null ? "(no WebView)" : Objects.toString(shadowOf(webView).getLastLoadedUrl(), "nothing")));
            // getNextStartedActivity consumes the intent; a screen that does not finish ends the
            // chain and becomes the screenshot.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap's size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; the target folder must already exist, or
        // FileOutputStream throws.
        File png = new File(System.getProperty("user.dir"), "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
