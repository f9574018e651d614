/*
 * Builds the main screen: a WebView with JavaScript and DOM storage driven by
 * CookbookmyWebClient_generic, and the StreakFragment in mainContent. The launching intent's
 * extras pick the page the WebView opens, checked in this order: reader, player, player category,
 * then link. With none of them set, the WebView loads nothing. Every load goes through loadPage,
 * which first shows the WebView and the progress wheel.
 */
package com.ixnonor.crafts.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.BaseValues;
import com.ixnonor.crafts.CookbookmyWebClient_generic;
import com.ixnonor.crafts.PaywallRouter;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.fragment.streak.StreakFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The main screen: the streak rewards as its content, and a WebView for the app site's pages, whose
 * commands CookbookmyWebClient_generic carries out.
 */
public class SecondMainActivity extends AppCompatActivity {
    private static final String PLAYER_PAGE = "https://media.appsite.example/player/play.html";
    WebView webView;
    ProgressWheel progressWheel;
    BaseValues mBaseValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        webView = findViewById(R.id.webView);
        progressWheel = findViewById(R.id.progressWheel);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        mBaseValues = new BaseValues(this, null, null);
        webView.setWebViewClient(new CookbookmyWebClient_generic(this, this, null, webView, progressWheel, false, mBaseValues));
        // On recreation the fragment manager restores the StreakFragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, new StreakFragment()).commit();
        }

        Intent intent = getIntent();
        if (intent.getBooleanExtra("readerfragment", false)) {
            loadPage(intent.getStringExtra("articlereader"));
        } else if (intent.getBooleanExtra("playerfragment", false)) {
            // Each value is encoded and the app parameters follow, so code v9, title Breathe and
            // channel Calm give play.html?code=v9&title=Breathe&channel=Calm&lang=...
            loadPage(PLAYER_PAGE + "?code=" + Uri.encode(intent.getStringExtra("code"))
                    + "&title=" + Uri.encode(intent.getStringExtra("title"))
                    + "&channel=" + Uri.encode(intent.getStringExtra("channel")) + mBaseValues.append_UrlParameters(this));
        } else if (intent.getBooleanExtra("playercategoryfragment", false)) {
            loadPage(PLAYER_PAGE + "?category=" + Uri.encode(intent.getStringExtra("category")) + mBaseValues.append_UrlParameters(this));
        } else if (intent.getStringExtra("link") != null) {
            openDeepLink(intent.getStringExtra("link"), "", this);
        }
    }

    /** Opens a link to one of the app's pages in the WebView. */
    public void openDeepLink(String url, String from, Context mContext) {
        loadPage(url);
    }

    public void showPremiumOptions() {
        PaywallRouter.openPaywall(this);
    }

    /**
     * The wheel stays visible until the web client sees the page finish; the main screen test
     * shows it turned invisible there.
     */
    private void loadPage(String url) {
        webView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
}
