/*
 * Edits the stored user name in a title-less dialog whose parent must be a MyInfoFragment. The
 * field is pre-filled from DataStorage. OK saves the text under "name", updates the parent's label
 * and closes. Cancel closes without changes.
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

public class SetNameDialog extends DialogFragment {

    private Button okBtn;
    private Button cancelBtn;
    private EditText nameEditText;
    private MyInfoFragment myInfoFragment;
    private DataStorage dataStorage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_name_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataStorage = new DataStorage(getActivity());
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        nameEditText = (EditText) view.findViewById(R.id.name_edit);
        myInfoFragment = (MyInfoFragment)getParentFragment();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No check is made, so empty or blank text is saved and shown as-is.
                String name = nameEditText.getText().toString();
                dataStorage.setData("name", name);
                myInfoFragment.setNameTextView(name);
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Pre-fills only if a name was stored before, so reopening shows the last saved value.
        if (dataStorage.hasData("name")) {
            nameEditText.setText(dataStorage.getData("name"));
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

        //calculate the width and height
        int maxWidth = (int)(getActivity().getResources().getDisplayMetrics().widthPixels*0.8);
        // A 1080×1920 screen yields an 864×1152 window.
        int maxHeigth = (int)(getActivity().getResources().getDisplayMetrics().heightPixels*0.6);

        //set the dialog maxWidth and maxHeight
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
    }
}
