/*
 * One row in a list of found devices: it shows the device name and, when tapped, asks the parent
 * SearchingFragment to connect to the device's address. The parent reports progress back through
 * setTextView(int). That method only stores the string id and posts the update to a handler, so
 * the view changes on the handler's thread, not the caller's.
 */
package com.brisato;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SingleResultFragment extends Fragment {
    private View view;
    public TextView resultTextview;
    String TAG = "resultTAG";

    public String deviceName;
    private String deviceAddress;
    int rId;

    LinearLayout resultLayout;
    Handler handler = new Handler();
    /**
     * Re-enables the row after a tap; the null check covers a view that was never created.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(resultLayout!=null) {
                resultLayout.setClickable(true);
            }
        }
    };

    private Handler uiHandler = new Handler();
    private Runnable setTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the update once the fragment is detached, since getString needs an attached
            // fragment. Example: the name Ear with a string reading Connected gives "Ear
            // Connected", with two spaces.
            if(isAdded()) {
                resultTextview.setText(deviceName + "  " + getString(rId));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search_result_layout, container, false);
        resultTextview = (TextView)view.findViewById(R.id.result_textview);
        deviceName = getArguments().getString("deviceName");
        deviceAddress = getArguments().getString("deviceAddress");
        resultLayout = (LinearLayout)view.findViewById(R.id.result);
        setTextView();
        setClickListener();

        return view;
    }

    private void setTextView(){
        resultTextview.setText(deviceName);
    }
    private void setClickListener(){
        resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultTextview.setText(R.string.begin_connect);
                SearchingFragment parentFragment = (SearchingFragment)SingleResultFragment.this.getParentFragment();
                // Passes this row so the parent can update its status text. A tap gets a fresh
                // count of connection attempts.
                parentFragment.tryCount = 0;
                parentFragment.connectBLE(deviceAddress,SingleResultFragment.this);
                // The row stays unclickable for 2000 ms so repeated taps don't start overlapping
                // connection attempts; then the runnable restores it.
                resultLayout.setClickable(false);
                handler.postDelayed(runnable,2000);
            }
        });
    }
    public void setTextView(int rId){
        // If two calls come close together, only the last id is shown, since both posted runs read
        // this field.
        this.rId = rId;
        uiHandler.post(setTextRunnable);
    }
}
