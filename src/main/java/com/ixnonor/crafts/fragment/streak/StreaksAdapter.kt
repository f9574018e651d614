/*
 * Binds streak milestones to reward cards in a RecyclerView. Each card shows the milestone title
 * and its image from the bundled shareCard assets. Tapping an achieved milestone opens
 * StreakRewardActivity with the milestone number, and tapping any other opens StreakSampleDialog.
 * Start and end margins alternate between even and odd positions, and only the last card gets the
 * extra bottom margin.
 */
package com.ixnonor.crafts.fragment.streak

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R

/**
 * context loads resources and images, and activity starts StreakRewardActivity.
 */
class StreaksAdapter(private val rewardsList: List<StreaksDataModel>, private val context: Context, private val activity: Activity) :
    RecyclerView.Adapter<StreaksAdapter.RewardsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.reward_card_item, parent, false)
        return RewardsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rewardsList.size
    }

    @SuppressLint("MissingInflatedId", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: RewardsViewHolder, position: Int) {
        // Only the margin parity below uses this position; the data lookup and the click handler
        // use position.
        val index = holder.absoluteAdapterPosition
        val data = rewardsList[position]

        holder.titleTextView.text = data.title

        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/" + data.image)
            .placeholder(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.tile_default,
                    null
                )
            )
            .into(holder.imageView)


        // The listener captures this bind's position and data, and a new listener is installed on
        // every bind, so a recycled holder never acts on its previous item.
        holder.itemLayout.setOnClickListener {
            if (rewardsList[position].isAchieved) {
                val intent = Intent(activity, StreakRewardActivity::class.java)
                intent.putExtra("writerPageName", "openSharePage")
                // StreakRewardActivity reads this key as the count it passes to RewardClient.
                intent.putExtra("writerPageCount", data.number)
                activity.startActivity(intent)
            } else {

                // The dialog receives realImage rather than the card's image. create() runs the
                // dialog's onCreate, which sets up its views, before show().
                val dialog = StreakSampleDialog(context, data.title, data.number, data.description, data.realImage)
                dialog.create()
                dialog.show()
            }
        }


        // Even positions get the even start and end margins and odd positions get the odd ones.
        // For example, indexes 0 and 2 use start_margin_even, and index 1 uses start_margin_odd.
        val (layoutStartMargin, layoutEndMargin) = if (index % 2 == 0) {
            Pair(
                context.resources.getDimensionPixelSize(R.dimen.start_margin_even),
                context.resources.getDimensionPixelSize(R.dimen.end_margin_even)
            )
        } else {
            Pair(
                context.resources.getDimensionPixelSize(R.dimen.start_margin_odd),
                context.resources.getDimensionPixelSize(R.dimen.end_margin_odd)
            )
        }

        val layoutParams = holder.itemLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = layoutStartMargin
        layoutParams.marginEnd = layoutEndMargin
        // Every card gets this same top margin, whatever its row.
        layoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.top_margin_first_row)
        // Adjust the bottom margin based on the position
        if (position == rewardsList.size - 1) {
            layoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.last_item_bottom_margin)
        } else {
            layoutParams.bottomMargin = 0
        }
        // Reassigning the params requests a new layout so the changed margins take effect.
        holder.itemLayout.layoutParams = layoutParams

    }


    /**
     * All four ids must exist in reward_card_item. The properties are non-null, so a null from
     * findViewById throws here, when the holder is created.
     */
    class RewardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.rewardImageView)
        val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.itemLayout)
        val colorBackGround: View = itemView.findViewById(R.id.colorBackGround)
    }
}
