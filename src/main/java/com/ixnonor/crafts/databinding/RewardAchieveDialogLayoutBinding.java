/*
 * Holds the inflated reward dialog root and its KonfettiView, which the constructor looks up once;
 * the constructor is private, so inflate is the only way to get an instance.
 */
package com.ixnonor.crafts.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.ixnonor.crafts.R;

import nl.dionsegijn.konfetti.xml.KonfettiView;

/** The view binding of reward_achieve_dialog_layout, written by hand: nothing generates bindings here. */
public final class RewardAchieveDialogLayoutBinding {
    private final View rootView;
    public final KonfettiView konfettiView;

    private RewardAchieveDialogLayoutBinding(View rootView) {
        this.rootView = rootView;
        this.konfettiView = rootView.findViewById(R.id.konfettiView);
    }

    public View getRoot() {
        return rootView;
    }

    public static RewardAchieveDialogLayoutBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the dialog that takes getRoot decides where
        // the view goes.
        return new RewardAchieveDialogLayoutBinding(inflater.inflate(R.layout.reward_achieve_dialog_layout, null, false));
    }
}
