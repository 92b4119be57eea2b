/*
 * Shows the settings menu with three rows: personal info, device search and about. Each row asks
 * the host SettingActivity to swap in the matching fragment.
 */
package com.brisato;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SettingMainFragment extends Fragment {

    SettingActivity parentActivity;
    LinearLayout my_info;
    LinearLayout my_device;
    LinearLayout about;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_main_fragment, container, false);
        my_info = (LinearLayout)view.findViewById(R.id.my_info_btn);
        my_device = (LinearLayout)view.findViewById(R.id.my_device_btn);
        about = (LinearLayout)view.findViewById(R.id.about_btn);
        // The host must be a SettingActivity, or this cast throws; every row calls back into it.
        parentActivity = (SettingActivity)getActivity();

        setListener();

        return view;
    }
    private void setListener () {
        my_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.setMyInfoFragment();
            }
        });
        my_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device row opens the search screen rather than a device detail page, so
                // devices are chosen through the search flow.
                parentActivity.setSearchFragment();
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.setAboutFragment();
            }
        });
    }
}
