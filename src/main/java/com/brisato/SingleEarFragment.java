/*
 * Shows one ear's card with its device name and a localized left or right label. A tap asks the
 * hosting SettingActivity to open the settings for that side. The side read from the arguments is
 * kept in a field so the click listener can pass it on.
 */
package com.brisato;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SingleEarFragment extends Fragment {
    private static final int LEFT_SIDE = 0;
    private static final int RIGHT_SIDE = 1;
    private LinearLayout earBtn;
    private TextView deviceName, earSide;
    private String TAG = "SingleEarFragment";
    private int side;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ear_fragment, container, false);
        // The arguments must carry "deviceName" and "deviceSide".
        Bundle bundle = getArguments();

        earSide = (TextView)view.findViewById(R.id.ear_side);
        deviceName = (TextView)view.findViewById(R.id.device_name);
        earBtn = (LinearLayout)view.findViewById(R.id.ear_btn);

        deviceName.setText(bundle.getString("deviceName"));



        side = bundle.getInt("deviceSide");
        Log.d(TAG,"side: "+side );
        // Only 0 and 1 set a label; any other side leaves the layout's own text in place.
        switch(side){
            case LEFT_SIDE:
                        earSide.setText(getActivity().getResources().getText(R.string.left_ear));
                        break;
            case RIGHT_SIDE:
                        earSide.setText(getActivity().getResources().getText(R.string.right_ear));
                        break;
        }

        setListener();

        return view;
    }

    private void setListener(){
        earBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a SettingActivity; in any other activity this cast throws on
                // tap.
                SettingActivity settingActivity =(SettingActivity)getActivity();
                settingActivity.setSingleEarSettingFragment(side);
            }
        });
    }

}
