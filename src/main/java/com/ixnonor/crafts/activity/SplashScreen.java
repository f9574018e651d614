package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The returning user's way in: opens the main screen, handing on the link it was started with. */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SecondMainActivity.class);
        String link = getIntent().getStringExtra("link");
        if (link != null) {
            intent.putExtra("link", link);
        }
        startActivity(intent);
        finish();
    }
}
