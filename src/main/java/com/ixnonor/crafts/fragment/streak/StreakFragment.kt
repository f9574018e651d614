/*
 * Shows every streak milestone as a card in a two-column grid. Each card is marked locked or
 * unlocked by comparing its milestone with HighestVideoStreakCount, stored in the preferences file
 * named after the package. onViewCreated opens those preferences before building the list, because
 * getSampleRewardsData dereferences them.
 */
package com.ixnonor.crafts.fragment.streak

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnonor.crafts.R

class StreakFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    var sharedPreferences: SharedPreferences?=null
     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
     }

     override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_streak, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedPreferences = requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE)
        recyclerView = view.findViewById(R.id.rewardsRecyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        val rewardsData = getSampleRewardsData()
        // The adapter is created only while the fragment has an activity; otherwise the grid
        // receives a null adapter.
        val adapter = activity?.let { StreaksAdapter(rewardsData, requireContext(), it) }
        recyclerView.adapter = adapter
    }

    /**
     * Builds one StreaksDataModel per entry of number, in list order.
     */
    fun getSampleRewardsData(): List<StreaksDataModel> {
        val streaksData = mutableListOf<StreaksDataModel>()
        for (i in number.indices) {
            val streakNumber= number[i]
            val title=achievements[i]
            // The numbered image is always kept, while cardImage switches to the lock image for
            // locked milestones.
            val image="${i+1}.png"

            val VideoStreakCount = sharedPreferences?.getInt("HighestVideoStreakCount",0)

            Log.d("VideoStreak", "VideoStreakCount: $VideoStreakCount, number = ${number[i]}")

            // A milestone unlocks once the highest stored streak reaches it. With a best of 40,
            // entries up to 30 unlock, and 45 onward stay locked.
            val isUnlocked = sharedPreferences!!.getInt("HighestVideoStreakCount",0)>= number[i]
            val  cardImage= if (isUnlocked) "${i+1}.png" else "lock-old.png"
            // Unlocked cards use share_Desc_{i+1} and locked ones use achieve_Desc_{i+1}. Both are
            // formatted with the milestone value, not the user's own streak.
            val descriptionResId = if (isUnlocked) {resources.getIdentifier("share_Desc_${i+1}", "string", context?.packageName)}
                             else {resources.getIdentifier("achieve_Desc_${i + 1}", "string", context?.packageName)}
            val description = resources.getString(descriptionResId, streakNumber)

            val streaksDataModel = StreaksDataModel(streakNumber, title,  description, isUnlocked, cardImage, image)
            streaksData.add(streaksDataModel)
        }

        return streaksData
    }

    companion object {
        /**
         * number and achievements are index-aligned and hold the same milestone values used in
         * RewardClient and RewardAchieveDialog.
         */
        val number=listOf(1,2,3,5,7,10,30,45,60,90,120,180,250,300,365)
        val achievements= listOf("Radiant Beginnings",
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
    }
}
