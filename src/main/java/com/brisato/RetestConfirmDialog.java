/*
 * Asks the user to confirm a retest. Yes clears the stored test data, closes the dialog and tells
 * the parent TestMainFragment to start the test; no only closes the dialog.
 */
package com.brisato;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Must be shown as a child of TestMainFragment, because onCreateView casts getParentFragment to
 * that type.
 */
public class RetestConfirmDialog extends DialogFragment {
    private Button yesBtn, noBtn;
    private DataStorage dataStorage;
    private TestMainFragment testMainFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.overwrite_chart_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        testMainFragment =  (TestMainFragment)getParentFragment();

        dataStorage = new DataStorage(getActivity());
        yesBtn = (Button) view.findViewById(R.id.yes_btn);
        noBtn = (Button) view.findViewById(R.id.no_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears storage, closes the dialog, then starts the test, so the new run begins
                // with storage already cleared.
                dataStorage.removeTestData();
                dismiss();
                testMainFragment.dialogStartTest();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sized in onResume, once the dialog window exists, to 85% of screen width and 60% of
        // screen height; for example, a 1080 by 1920 screen gives 918 by 1152.
        int width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.85);
        int heigth = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.6);
        getDialog().getWindow().setLayout(width, heigth);
    }
}
