/*
 * Connects the share-card page to Android sharing. The page passes a PNG data URL to postMessage,
 * which decodes it to a bitmap and writes it to a fixed file in the app cache. It then exposes the
 * file through a FileProvider content URI and offers it in a share chooser with promotional text.
 * The context given at construction must be an Activity, because postMessage casts it to start the
 * chooser and to show a failure toast on the UI thread.
 */
package com.ixnonor.crafts.fragment.streak

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

class WebAppInterface(private val context: Context) {
    private var filePickerLauncher: ActivityResultLauncher<Intent>? = null
    private val FILE_PICKER_REQUEST_CODE = 1266

    /**
     * The WebView calls this from a background thread rather than the main thread, which is why
     * the toast goes through runOnUiThread. Strings that do not start with "data:image" are
     * ignored without feedback.
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun postMessage( base64Data: String) {

        Log.d("openButtonTrigger","Received Base64 data: $base64Data")

        if (base64Data.startsWith("data:image")) {
            // Throws ClassCastException if this interface was built with a context that is not an
            // Activity.
            val activity: Activity = context as Activity


            val sampleContent=listOf(
                "Unlock your writing dreams and creativity with this must-try tool.",
                "It's the key to writing excellence and limitless creativity.",
                "Transform into a professional writer and elevate your journey.",
                "Join legendary writers and let your creative genius shine.",
                "Unlock your inner writer, experience seamless writing, and explore limitless creativity.",
                "Become a prolific writer and achieve your dreams.",
                "Craft your masterpiece effortlessly and explore its potential.",
                "Start writing like a professional and achieve your goals.",
                "Experience writing like never before and let your creativity thrive.",
                "Join the accomplished writers' league and unleash your potential with this app. Your writing journey continues to new horizons."

            )


            // Decode Base64 to byte array
            val imageData = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT)
            // The payload decoded above is the text after the first comma, so
            // "data:image/png;base64,AAAA" gives "AAAA"; without a comma, the index throws.
            // decodeByteArray returns null for bytes that are not a supported image, which leads
            // to the toast branch.
            val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)

            if (bitmap != null) {
                // Every share overwrites the same cache file.
                val imageFile = saveBitmapToFile(bitmap)

                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/png"

                // The authority must match a provider declared in the manifest whose paths cover
                // cache/images, or getUriForFile throws IllegalArgumentException.
                val imageUri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.my.package.name.provider",
                    imageFile
                )

                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)

                val subject = "Share Image"

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                val randomIndex= Random().nextInt(sampleContent.size)
                // The text is a fixed prompt followed by the Play Store listing built from this
                // app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Try it now! \n\nhttps://play.google.com/store/apps/details?id=${context.packageName}")

                // Grants the receiving app read access to the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                context.startActivity(Intent.createChooser(shareIntent, "Share Image"))
            } else {
                activity.runOnUiThread { Toast.makeText(context, "Image loading failed", Toast.LENGTH_SHORT).show() }
            }
        }

    }

    // Save Bitmap to File
    private fun saveBitmapToFile(bitmap: Bitmap): File {
        // Writes the bitmap as PNG to cache/images/shared_image.png; PNG is lossless, so the
        // quality value 100 has no effect. IO errors propagate to postMessage's caller.
        val directory = File(context.cacheDir, "images")
        directory.mkdirs()  // Create dir if it doesn't exist
        val imageFile = File(directory, "shared_image.png")
        val fileOutputStream = FileOutputStream(imageFile)

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        fileOutputStream.close()

        return imageFile
    }
    private fun saveBase64ImageToTempDir(context: Context, base64Image: String): File? {
        // Decode the Base64 string into a byte array
        val imageData = Base64.decode(base64Image, Base64.DEFAULT)
        try { // Get the external cache directory (no permission needed for this directory)
            val tempDir = File(context.externalCacheDir, "my_images/")
            tempDir.mkdirs() // Create the directory if it doesn't exist

            // Path of the image inside the directory
            val tempFile = File(tempDir, "shareCard.png")

        } catch (e: Exception) {
            e.printStackTrace() // Log the exception if something goes wrong
        }
        return null
    }

    /**
     * Shares an existing file through a chooser using the .fileprovider authority. Failures, such
     * as an authority with no matching provider, are logged instead of thrown.
     */
    private fun shareImage(imageFile: File) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/png"

            val imageUri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                imageFile
            )

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            context.startActivity(Intent.createChooser(shareIntent, "Share Image"))

        } catch (e: Exception) {
            Log.e("WebAppInterface", "Error sharing image: ${e.message}", e)
        }
    }
}
