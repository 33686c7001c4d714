/*
 * Inflates the screenshot_onboardfragment layout as a page with no state; passing false leaves
 * attaching the view to the fragment manager.
 */
package com.welmetia.screenshot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OnboardFragment extends Fragment {
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.screenshot_onboardfragment, container, false);

        return rootView;
    }
}
