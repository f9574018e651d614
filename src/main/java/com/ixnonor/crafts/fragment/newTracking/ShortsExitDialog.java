package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** Asks whether to leave the shorts: leaving closes the screen, staying keeps it. */
public class ShortsExitDialog extends AlertDialog {

    public ShortsExitDialog(Context context, Activity activity) {
        super(context);
        setMessage("Leave the shorts?");
        setButton(BUTTON_POSITIVE, "Leave", (dialog, which) -> activity.finish());
        setButton(BUTTON_NEGATIVE, "Stay", (dialog, which) -> dismiss());
    }
}
