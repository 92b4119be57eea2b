/*
 * Edits the stored age in a title-less dialog opened by a MyInfoFragment, which must be its
 * parent. The field is pre-filled from DataStorage. OK accepts only all-digit text, then saves it
 * under "age", updates the parent's label and closes. Cancel closes without saving.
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
import android.widget.EditText;

public class SetAgeDialog extends DialogFragment {

    private Button okBtn;
    private Button cancelBtn;
    private EditText ageEditText;
    private MyInfoFragment myInfoFragment;
    private DataStorage dataStorage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_age_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataStorage = new DataStorage(getActivity());
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        ageEditText = (EditText) view.findViewById(R.id.age_edit);
        // The parent must be a MyInfoFragment so OK can refresh its age label directly.
        myInfoFragment = (MyInfoFragment)getParentFragment();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String age = ageEditText.getText().toString();
                // Input that fails the check leaves the dialog open with no message; "42" is
                // saved, while "4a" or "-3" is ignored.
                if (isNumeric(age)) {
                    dataStorage.setData("age", age);
                    myInfoFragment.setAgeTextView(age);
                    dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only pre-fills when an age was saved earlier; otherwise the field keeps its layout
        // default.
        if (dataStorage.hasData("age")) {
            ageEditText.setText(dataStorage.getData("age"));
        }
        return view;
    }
    /**
     * Returns false at the first non-digit character and true otherwise, so an empty string counts
     * as numeric. Character.isDigit also accepts non-ASCII Unicode digits, for example
     * Arabic-Indic ones.
     */
    public static boolean isNumeric(String str)
    {
        for (int i = 0; i <str.length(); i++)
        {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();

        //calculate the width and height
        int maxWidth = (int)(getActivity().getResources().getDisplayMetrics().widthPixels*0.8);
        // A 1080×1920 screen gives an 864×1152 dialog.
        int maxHeigth = (int)(getActivity().getResources().getDisplayMetrics().heightPixels*0.6);

        //set the dialog maxWidth and maxHeight
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
    }
}
