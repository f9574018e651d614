/*
 * Reads the language list from the appLanguages preference and shows the names in a plain
 * ListView. On a tap it saves the matching code as languageset, starts OnBoardingMainActivity and
 * closes itself. Names and codes are two lists filled in step, so a row's position selects its
 * code.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Offers the app's languages, those of the stored appLanguages JSON or English while none is stored;
 * the chosen one becomes languageset and the onboarding starts again in it.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        List<String> names = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        try {
            // A missing or malformed preference makes the JSONObject or getJSONArray call throw,
            // and the catch then offers English with code en.
            JSONArray languages = new JSONObject(sharedPreferences.getString("appLanguages", "")).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                names.add(languages.getJSONObject(i).getString("name"));
                codes.add(languages.getJSONObject(i).getString("code"));
            }
        } catch (Exception e) {
            names.add("English");
            codes.add("en");
        }
        ListView languageList = findViewById(R.id.languageList);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        languageList.setOnItemClickListener((parent, view, position, id) -> {
            // The position of the tapped row indexes codes directly, so the two lists must stay
            // the same length and order.
            sharedPreferences.edit().putString("languageset", codes.get(position)).apply();
            // finish removes this screen, so going back from the onboarding does not return to the
            // list.
            startActivity(new Intent(this, OnBoardingMainActivity.class));
            finish();
        });
    }
}
