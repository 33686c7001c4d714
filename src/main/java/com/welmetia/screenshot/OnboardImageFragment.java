/*
 * Inflates the screenshot_onboardfragment_1 layout and keeps its image and title views in fields.
 * The lookups happen after inflation, so both fields are null until onCreateView has run and then
 * refer to that view hierarchy.
 */
package com.welmetia.screenshot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class OnboardImageFragment extends Fragment {
    
    private ImageView imageView;
    private TextView titleView;
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.screenshot_onboardfragment_1, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.screenshot_onboard_img);
        titleView = (TextView) rootView.findViewById(R.id.screenshot_onboard_txt_title);
        return rootView;
    }
    

}
