package com.welmetia.screenshot;

import android.os.Bundle;
import android.support.v4.a.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Static onboarding page; its layout has no bound views or state.
 */
public class OnboardFragment extends j {
    
    @Override
    public View a(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.screenshot_onboardfragment, container, false);

        return rootView;
    }
}
