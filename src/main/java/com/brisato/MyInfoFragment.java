/*
 * Shows the user's stored name, age and sex and opens a dialog to edit each of them. onCreateView
 * reads any saved values from DataStorage into the text views and wires the click handlers. The
 * public setters let other code refresh the shown values, and the back button asks the hosting
 * SettingActivity to switch back to its main fragment.
 */
package com.brisato;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyInfoFragment extends Fragment {

    private LinearLayout sexBtn;
    private LinearLayout ageBtn;
    private LinearLayout backBtn;

    private TextView sexTextView;
    private TextView ageTextView;
    private TextView nameTextView;


    /**
     * Set by casting getActivity(), so this fragment only works inside a SettingActivity.
     */
    private SettingActivity settingActivity;
    private DataStorage dataStorage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_information_fragment, container, false);
        settingActivity=(SettingActivity)getActivity();

        // A new DataStorage is built each time the view is created; its values are read only here,
        // when the view is built.
        dataStorage=new DataStorage(getActivity());

        sexBtn = (LinearLayout) view.findViewById(R.id.sex_btn);
        ageBtn = (LinearLayout) view.findViewById(R.id.age_btn);
        backBtn = (LinearLayout) view.findViewById(R.id.back_btn);

        sexTextView = (TextView) view.findViewById(R.id.sex_text);
        ageTextView = (TextView) view.findViewById(R.id.age_text);
        nameTextView = (TextView) view.findViewById(R.id.name_text);

        // If a key has no saved value, the text view keeps the text from its layout.
        if(dataStorage.hasData("name")){
            nameTextView.setText(dataStorage.getData("name"));
        }
        if(dataStorage.hasData("age")){
            ageTextView.setText(dataStorage.getData("age"));
        }
        if(dataStorage.hasData("sex")){
            sexTextView.setText(dataStorage.getData("sex"));
        }
        setListener();


        return view;
    }

    /**
     * The text views are assigned in onCreateView, so these setters need the view to exist first,
     * or they throw on a null field.
     */
    public void setNameTextView(String name){
        nameTextView.setText(name);
    }

    public void setSexTextView(String sex){
        sexTextView.setText(sex);
    }
    public void setAgeTextView(String age){
        ageTextView.setText(age);
    }
    private void setListener(){

        // The name is edited by tapping the name text itself, while sex and age have their own row
        // buttons.
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetNameDialog setNameDialog = new SetNameDialog();
                // The dialogs are shown with the child fragment manager, so they are attached to
                // this fragment and not directly to the activity.
                setNameDialog.show(getChildFragmentManager(),"setNameDialog");

            }
        });
        sexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetSexDialog setSexDialog = new SetSexDialog();
                setSexDialog.show(getChildFragmentManager(),"setSexDialog");
            }
        });

        ageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAgeDialog setAgeDialog = new SetAgeDialog();
                setAgeDialog.show(getChildFragmentManager(),"setAgeDialog");


            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingActivity.setMainFragment();
            }
        });

    }

}
