/*
 * Shows a streak reward share card from the app's bundled HTML in a full-screen WebView. onCreate
 * builds the page URL with query parameters from BaseValues, exposes WebAppInterface to the page's
 * scripts, and gives RewardClient the shared preferences and the count passed in the intent.
 * Loading first checks connectivity; when offline, a dialog that cannot be dismissed lets the user
 * retry or leave the activity.
 */
package com.ixnonor.crafts.fragment.streak

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.ixnonor.crafts.BaseValues
import com.ixnonor.crafts.R

class StreakRewardActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_streak_reward)
        // Preferences file named after the package and private to the app; it is handed on to
        // RewardClient.
        val sharedPref = getSharedPreferences(packageName, Context.MODE_PRIVATE)

        val mContext: Context = this@StreakRewardActivity
        val baseValues = BaseValues(mContext, null, null)
        // StreaksAdapter sends the milestone number under this key; the count is 0 when the
        // activity is started without it.
        val sentCount = intent.getIntExtra("writerPageCount", 0)

        webView = findViewById(R.id.rewardWebView)

        // Edge-to-edge lets content draw under the status and navigation bars, so the WebView is
        // padded by their insets. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(webView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        webView.settings.apply {
            javaScriptEnabled = true // Enable JavaScript
            domStorageEnabled = true // Enable DOM storage
            allowFileAccess = true
            loadsImagesAutomatically = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = false

        }
        // Page scripts reach WebAppInterface.postMessage through window.appInterface, which works
        // only because JavaScript is enabled above.
        webView.addJavascriptInterface(WebAppInterface(mContext), "appInterface")

        // Load HTML content
        val url = "file:///android_asset/shareCard/shareCard.html?"+ baseValues.append_UrlParameters(mContext)
        loadWebview(webView, url, mContext)

        val myWebClient = RewardClient(mContext, this, sharedPref, sentCount)
        webView.webViewClient = myWebClient
    }

    /**
     * The connectivity check applies even to this local asset URL. Any exception from loading or
     * from building the dialog is printed and swallowed, and the WebView stays empty.
     */
    fun loadWebview(mWebView: WebView, externalUrl: String, mContext: Context) {
        try {
            if (isOnline(mContext)) {
                mWebView.loadUrl(externalUrl)
            } else {
                var downloadDialog = makeAndShowDialogBox(mContext,externalUrl,mWebView)
                // makeAndShowDialogBox only builds the dialog, so it is shown here. It returns
                // null when building failed; !! then throws, and the catch below prints the error.
                downloadDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On Android 10 and later, the active network must report the internet capability; earlier
     * versions use NetworkInfo instead. Any exception counts as online, so loading is still
     * attempted.
     */
    private fun isOnline(context: Context): Boolean {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                return networkCapabilities != null && networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
            }
        } catch (_: Exception) {
            return true
        }
    }

    /**
     * Builds the offline dialog without showing it. Back presses and outside taps cannot dismiss
     * it, so the user must pick Retry or Cancel. Retry checks connectivity again and either loads
     * the URL or builds and shows a fresh dialog. Cancel finishes the activity, and that cast
     * requires the context to be an Activity.
     */
    private fun makeAndShowDialogBox(mContext: Context, externalUrl: String, mWebView: WebView): AlertDialog? {
        try {
            return AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry)) { _: DialogInterface?, _: Int ->
                    try {
                        if (isOnline(mContext)) {
                            mWebView.loadUrl(externalUrl)
                        } else {
                            var downloadDialog = makeAndShowDialogBox(mContext,externalUrl,mWebView)
                            downloadDialog!!.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .setNegativeButton(getString(R.string.cancel)) { _: DialogInterface?, _: Int ->
                    try {
                        (mContext as Activity).finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .create()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
