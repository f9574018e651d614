/*
 * Dialog for a streak milestone that is not yet reached. It shows the title, the description with
 * the count filled in, and an icon loaded from the bundled shareCard assets, and it closes on the
 * go-back button.
 */
package com.ixnonor.crafts.fragment.streak

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R

class StreakSampleDialog(
    context: Context,
    private val title: String,
    private val count: Int,
    private val description: String,
    private val icon: String
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call must come before setContentView, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.streak_sample_dialog_layout)
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        val contentTextView = findViewById<TextView>(R.id.contentTextView)
        val goBackButton = findViewById<TextView>(R.id.goBackButton)
        val iconImageView = findViewById<ImageView>(R.id.iconImageView)

        titleTextView.text = title
        // Every occurrence of the literal "10" is replaced by count. For example, "Write 10 pages"
        // with count 30 becomes "Write 30 pages"; text without "10" is shown unchanged.
        contentTextView.text = if(description.contains("10")) {
            description.replace("10", count.toString())
        } else description

        // The tile_default drawable is shown while Glide loads the asset named by icon.
        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/"+icon)
            .placeholder(ResourcesCompat.getDrawable(context.resources, R.drawable.tile_default, null))
            .into(iconImageView)

        goBackButton.setOnClickListener {
            dismiss()
        }
    }
}
