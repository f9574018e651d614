/*
 * Starts OnBoardingMainActivity with the fromCardView extra, from any kind of context.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

/** Opens the premium page, the onboarding screen started from a card. */
public class PaywallRouter {

    public static void openPaywall(Context context) {
        Intent intent = new Intent(context, OnBoardingMainActivity.class);
        intent.putExtra("fromCardView", "fromCardView");
        if (!(context instanceof Activity)) {
            // Android needs a new task to start an activity from a context that is not an
            // activity, such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
