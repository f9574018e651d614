/*
 * Shows a celebration dialog for a streak count. It plays an applause sound, runs a five-second
 * confetti burst, and shows the title and an asset icon. When the count is one of the milestone
 * values, it also shows a matching success text. The MediaPlayer is created in onCreate, stopped
 * by the go-back button and released in onStop. The go-back button passes the count to
 * StreakRewardActivity along with a request to open the share page.
 */
package com.ixnonor.crafts.fragment.streak

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R
import com.ixnonor.crafts.databinding.RewardAchieveDialogLayoutBinding
import java.util.concurrent.TimeUnit
import nl.dionsegijn.konfetti.core.PartyFactory
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size

/**
 * activity is the host used to launch StreakRewardActivity. icon is a file name inside the
 * shareCard/assets asset folder, and Glide loads it from there.
 */
class RewardAchieveDialog(
    context: Context,
    private val activity: Activity,
    private val title: String,
    private val count: Int,
    private val icon: String
) : Dialog(context) {

    private lateinit var binding: RewardAchieveDialogLayoutBinding
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = RewardAchieveDialogLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Make dialog background transparent
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val titleTextView = findViewById<TextView>(R.id.titleTextView)!!
        val contentTextView = findViewById<TextView>(R.id.contentTextView)!!
        val goBackButton = findViewById<TextView>(R.id.goBackButton)!!
        val rewardIcon = findViewById<ImageView>(R.id.iconImageView)
        mediaPlayer = MediaPlayer.create(context, R.raw.applause)
        mediaPlayer?.start()

        // Emits 50 pieces a second for 5 seconds, about 250 in all. Each piece lives up to 3000 ms
        // and fades out.
        val emitterConfig = Emitter(duration = 5L, TimeUnit.SECONDS).perSecond(50)
        val party = PartyFactory(emitterConfig)
            .angle(270)
            .spread(90)
            .colors(listOf(0xfce18a, 0xff726d, 0xf4306d, 0xb48def))
            .setSpeedBetween(3f, 5f)
            .fadeOutEnabled(true)
            .timeToLive(3000L)
            .shapes(Shape.Rectangle(0.2f), Shape.Circle)
            .sizes(Size(12, 5f, 0.2f))
            .position(0.0, 0.0, 1.0, 0.0)
            .build()
        binding.konfettiView.start(party)

        val numbers = listOf(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120,180,250,300,365)


        titleTextView.text = title
        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/${icon}")
            .placeholder(ResourcesCompat.getDrawable(context.resources, R.drawable.tile_default, null)) // Default placeholder
            .into(rewardIcon)
        // The milestone lookup is 1-based: count 7 sits at index 4, so the text comes from string
        // success_Desc_5. A count not in the list leaves the content text as it was inflated.
        if (count in numbers) {
            // Student has achieved an achievement, show success description
            val index = numbers.indexOf(count) + 1
            val successDescResId = context.resources.getIdentifier("success_Desc_$index", "string", context.packageName)
            val successDescription = context.resources.getString(successDescResId)

            contentTextView.text = successDescription
        }
         // The extras ask StreakRewardActivity to open its share page for this count. Stopping
         // here only halts the sound; the player is still released later, in onStop.
         goBackButton.setOnClickListener {
            val intent = Intent(activity, StreakRewardActivity::class.java)
             intent.putExtra("writerPageName","openSharePage")
             intent.putExtra("writerPageCount",count)
            activity.startActivity(intent)
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                }
            }
             dismiss()
        }
    }
    override fun onStop() {
        super.onStop()
        // Release the media player when the dialog stops
        mediaPlayer?.release()
    }
}
