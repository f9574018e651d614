/*
 * Holds one streak milestone for StreaksAdapter, StreakSampleDialog and StreakRewardActivity.
 */
package com.ixnonor.crafts.fragment.streak

data class StreaksDataModel(
    val number: Int,
    val title: String,
    val description: String,
    val isAchieved : Boolean,
    val image: String,
    val realImage: String
)
