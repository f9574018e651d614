/*
 * Intercepts navigation inside a share-card WebView and turns two marker URLs into native actions.
 * The close marker triggers back navigation on the host activity. The share-card marker finds the
 * highest milestone reached, builds a JavaScript object with the badge image, name, localized
 * description and button label, and passes it to the page's openButtonTrigger function. The
 * milestone is measured by streakDayCount or, when that is zero, by TotalGenerateCount from the
 * given preferences.
 */
package com.ixnonor.crafts.fragment.streak

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixnonor.crafts.R

/**
 * sharedPreferences is read only when streakDayCount is 0, and in that case it must not be null.
 * activity supplies the resources for the descriptions and the button label.
 */
class RewardClient(
    private val mContext: Context,
    private val activity: Activity?,
    private val sharedPreferences: SharedPreferences?,
    private val streakDayCount: Int
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()

        if (url != null) {
            // Matching uses contains, so the marker may appear anywhere in the URL, including
            // before a query string. Returning true stops the WebView from loading the marker URL
            // itself.
            if (url.contains("https://rewards.example/shareCloseButton")) {
                activity?.onBackPressed()
                return true
            } else if (url.contains("https://rewards.example/shareImageCard")) {

                try {
                    // numbers and achievements are index-aligned, and position i also selects
                    // string share_Desc_{i+1} and badge ./assets/{i+1}.png.
                    val numbers = listOf(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120,180,250,300,365)
                    val achievements = listOf(
                        "Radiant Beginnings",
                        "Joyful Success Duet",
                        "Triumphant Harmony",
                        "Ascending Bliss",
                        "Lucky Streak Symphony",
                        "Perfect Ten Euphoria",
                        "Marvelous Month Milestone",
                        "Fortune Flourish Fiesta",
                        "Endurance Odyssey of Joy",
                        "Quarter Quest Jubilation",
                        "Century of Cheerful Dedication",
                        "Half-Year Heroic Highs",
                        "Tenacious Trail of Happiness",
                        "Triple Century Jubilance",
                        "Yearlong Victory Voyage"
                    )
                    val descriptions = listOf(
                        "I'm taking my first step towards greatness.",
                        "I've brought home the bronze with valor.",
                        "I'm shining bright in silver glory.",
                        "A decade of dominance begins for me.",
                        "I'm mastering the art of fifteen victories.",
                        "A quarter-century of triumph is my achievement.",
                        "I'm conquering the bronze realm with pride.",
                        "I'm radiating golden glory on the battlefield.",
                        "I'm unleashing the power of diamonds.",
                        "I've achieved true platinum excellence.",
                        "I've hit the century mark in style.",
                        "I'm the master of eleven tens.",
                        "The ultimate achievement in gaming is mine.",
                        "I'm the sentinel of silver achievements.",
                        "Legends are born at 150 victories, and I'm one of them."
                    )

                // Default badge image path is "lock-old.png" if no achievement is unlocked
                var achievementName = ""
                var description = ""
                var badgeImage = "lock-old.png"
                Log.d("writerPageCount", "writerPageCount: $streakDayCount")
                // Every milestone at or below the count overwrites the previous match, so the last
                // one wins. For example, streakDayCount 40 passes 1 through 30 and ends at index
                // 6. That gives Marvelous Month Milestone, share_Desc_7 formatted with 40, and
                // ./assets/7.png. If nothing matches, the empty name and lock-old.png remain.
                for (i in numbers.indices) {
                    if (streakDayCount != 0){
                        Log.d("streakDayCount", "numbers[i]: ${numbers[i]}")
                        if (streakDayCount >= numbers[i]) {
                            achievementName = achievements[i]
                            val descriptionResId = activity?.resources?.getIdentifier("share_Desc_${i + 1}", "string", activity.packageName)
                            description = descriptionResId?.let { activity.resources.getString(it, streakDayCount) } ?: ""
                            badgeImage = "./assets/${i + 1}.png"
                        }
                    } else {
                        // In this fallback path, TotalGenerateCount defaults to 1, so with no
                        // stored value the first milestone still counts as reached.
                        val totalCount = sharedPreferences!!.getInt("TotalGenerateCount", 1)
                        if (totalCount >= numbers[i]) {
                            achievementName = achievements[i]
                            val descriptionResId = activity?.resources?.getIdentifier("share_Desc_${i + 1}", "string", activity.packageName)
                            description = descriptionResId?.let { activity.resources.getString(it, sharedPreferences.getInt("TotalGenerateCount", 1)) } ?: ""
                            badgeImage = "./assets/${i + 1}.png"
                        }
                    }

                }
                val buttonText=activity?.resources?.getString(R.string.share)
                    Log.d("checkJson",buttonText.toString())

                        // This is a JavaScript assignment expression whose value is the object
                        // literal. When it is spliced into the call below, openButtonTrigger
                        // receives the object, and cardData is assigned as a side effect.
                        val json ="cardData = {\n" +
                        "            badgeImage: \"$badgeImage\",\n" +
                        "            achievementName: \"$achievementName\",\n" +
                        "            achivementDescription: \"$description\",\n" +
                        "            buttonText: \"${activity?.resources?.getString(R.string.share)}\",\n" +
                        "            cardBackground: [\"#4285f4\",\"#001f3f\",\"#001123\"],\n" +
                        "            titleBackground: [\"#000000\"],\n" +
                        "          }"

                Log.d("checkJson",json)
                    // Posting runs the script on the WebView's UI thread after this callback
                    // returns, rather than during URL handling.
                    view?.post {
                        try {
                            val readyCommand = "javascript:openButtonTrigger($json)"
                            view.evaluateJavascript(readyCommand, null)
                        } catch (e: Exception) {
                            // Handle errors if they occur
                            Log.e("webviewurl", e.message!!)
                            e.printStackTrace()
                        }
                    }

                } catch (e: Exception) {
                    // Any failure while building the card is only logged; the URL is still
                    // reported as handled below.
                    e.printStackTrace()
                }
                return true
            }
        }
        // All other URLs fall back to the default WebViewClient behaviour.
        return super.shouldOverrideUrlLoading(view, request)
    }
}
