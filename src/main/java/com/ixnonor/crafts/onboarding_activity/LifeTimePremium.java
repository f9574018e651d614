package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;

/** GetPremium for one-time products only: the lifetime premium, ad removal and the assistant. */
public class LifeTimePremium extends GetPremium {

    public LifeTimePremium(Context mContext, Activity activity, int source) {
        super(mContext, activity);
    }

    @Override
    boolean isSubscription(String name) {
        return false;
    }
}
