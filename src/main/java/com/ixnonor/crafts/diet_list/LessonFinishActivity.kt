package com.ixnonor.crafts.diet_list

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixnonor.crafts.R
import com.ixnonor.crafts.fragment.streak.RewardAchieveDialog
import com.ixnonor.crafts.fragment.streak.StreakFragment
import java.net.URLDecoder
import java.time.LocalDate
import org.json.JSONObject

/**
 * Shows the workout the main screen reported as finished, and keeps the day streak: a workout on the
 * day after the last one adds a day, a later one starts again at 1, a second one on the same day changes
 * nothing. A streak that reaches a milestone is celebrated with RewardAchieveDialog.
 */
class LessonFinishActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_finish)
        val workout = try {
            JSONObject(URLDecoder.decode(intent.getStringExtra("workoutCompleted"), "UTF-8"))
        } catch (e: Exception) {
            JSONObject()
        }
        findViewById<TextView>(R.id.workoutName).text = workout.optString("name", workout.optString("title"))

        val streak = recordWorkoutDay()
        val milestone = StreakFragment.number.indexOf(streak)
        if (milestone >= 0) {
            RewardAchieveDialog(this, this, StreakFragment.achievements[milestone], streak, "${milestone + 1}.png").show()
        }
    }

    /** Returns the streak when this workout changed it, else 0. */
    private fun recordWorkoutDay(): Int {
        val sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        val today = LocalDate.now()
        val lastDay = sharedPreferences.getString("lastWorkoutDay", "")
        if (lastDay == today.toString()) {
            return 0
        }
        val streak = if (lastDay == today.minusDays(1).toString()) sharedPreferences.getInt("VideoStreakCount", 0) + 1 else 1
        sharedPreferences.edit()
            .putString("lastWorkoutDay", today.toString())
            .putInt("VideoStreakCount", streak)
            .putInt("HighestVideoStreakCount", maxOf(streak, sharedPreferences.getInt("HighestVideoStreakCount", 0)))
            .apply()
        return streak
    }
}
