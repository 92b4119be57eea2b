/*
 * Yes/no dialog hosted by MainActivity: yes calls its startEnhance and then dismisses, while no
 * only dismisses. Each time it resumes, its window is resized to 70% of the screen width and 60%
 * of the height.
 */
package com.brisato;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class EnhanceConfirmDialog extends DialogFragment {

    MainActivity mainActivity;
    private Button okBtn, noBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enhance_confirm_dialog, container, false);

        // The cast fails with ClassCastException if the dialog is shown from any other activity.
        mainActivity = (MainActivity)getActivity();

        // Drops the dialog's title bar so only the inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        okBtn = (Button)view.findViewById(R.id.yes_confirm_btn);
        noBtn = (Button)view.findViewById(R.id.no_confirm_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enhance step starts before the dialog closes.
                mainActivity.startEnhance();
                dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // For a 1080×1920 display this gives 756 wide and 1152 high, with the fractions truncated
        // by the int cast.
        int width = (int)(getActivity().getResources().getDisplayMetrics().widthPixels * 0.7);
        int heigth = (int)(getActivity().getResources().getDisplayMetrics().heightPixels * 0.6);

        getDialog().getWindow().setLayout(width, heigth);
    }
}
