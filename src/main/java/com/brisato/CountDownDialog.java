/*
 * Non-cancelable dialog that counts down from 5 in one-second steps, then calls
 * TestActivity.beginTest and dismisses itself. The tick loop is posted in onResume and removed in
 * onPause and onDismiss, so the count holds while the dialog is not in front.
 */
package com.brisato;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class CountDownDialog extends DialogFragment {
    private int count;
    private TextView countDownTextView;
    Handler handler=new Handler();
    /**
     * Each tick lowers the count, shows it and re-posts. A tick that finds 0 starts the test
     * instead. From 5 it shows 4, 3, 2, 1, 0 at seconds 1 to 5, and the test begins at second 6.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if(count>0) {
                count--;
                countDownTextView.setText(""+count);
                handler.postDelayed(this,1000);
            }
            else{
                // The host must be a TestActivity, or this cast throws.
                TestActivity testActivity=(TestActivity)getActivity();
                testActivity.beginTest();
                dismiss();
            }

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.countdown_dialog,container,false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The count is set here, so each new view starts again from 5.
        count=5;
        countDownTextView=(TextView) view.findViewById(R.id.countdown_text);
        setCancelable(false);
        countDownTextView.setText(""+count);
        return view;

    }
    @Override
    public void onResume() {
        super.onResume();
        int maxWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.6);
        int maxHeigth = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.4);
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
        // The countdown runs only while the dialog is in front, and goes on from where it was.
        handler.postDelayed(runnable,1000);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Without this removal, every resume would add a second chain of ticks and the count would
        // run faster.
        handler.removeCallbacks(runnable);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears any tick still pending once the dialog closes.
        handler.removeCallbacks(runnable);
    }
}
