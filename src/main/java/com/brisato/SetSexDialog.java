/*
 * Records the user's sex in a title-less dialog with male, female and cancel buttons; its parent
 * must be a MyInfoFragment. Either choice stores the matching string resource under "sex", shows
 * it on the parent and closes. The dialog is not pre-filled from earlier choices.
 */
package com.brisato;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class SetSexDialog extends DialogFragment {

    private Button maleBtn;
    private Button femaleBtn;
    private Button cancelBtn;
    private MyInfoFragment myInfoFragment;
    private DataStorage dataStorage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_sex_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataStorage = new DataStorage(getActivity());
        maleBtn = (Button) view.findViewById(R.id.male_btn);
        femaleBtn = (Button) view.findViewById(R.id.female_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        myInfoFragment = (MyInfoFragment)getParentFragment();

        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved value is the string resource text in the current locale, not a fixed
                // code. The same choice can therefore be stored differently under another
                // language.
                dataStorage.setData("sex", getResources().getString(R.string.male));
                myInfoFragment.setSexTextView(getResources().getString(R.string.male));
                dismiss();
            }
        });
        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataStorage.setData("sex", getResources().getString(R.string.female));
                myInfoFragment.setSexTextView(getResources().getString(R.string.female));
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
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

        //calculate the width and height
        int maxWidth = (int)(getActivity().getResources().getDisplayMetrics().widthPixels*0.8);
        // A 1080×1920 screen gives an 864×1152 dialog, the same size as the name and age dialogs.
        int maxHeigth = (int)(getActivity().getResources().getDisplayMetrics().heightPixels*0.6);

        //set the dialog maxWidth and maxHeight
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
    }
}
