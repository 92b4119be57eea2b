/*
 * Shows the about screen inside SettingActivity; its back control asks that activity to bring its
 * main fragment back.
 */
package com.brisato;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AboutFragment extends Fragment{
    private LinearLayout backBtn;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.about_fragment,container,false);
        backBtn=view.findViewById(R.id.back_btn);
        // Must run after the button lookup above, since setListener dereferences backBtn.
        setListener();
        return view;
    }
    private void setListener(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a SettingActivity, or this cast throws on click.
                SettingActivity settingActivity=((SettingActivity)getActivity());
                settingActivity.setMainFragment();
            }
        });
    }
}
