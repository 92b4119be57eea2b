/*
 * The start screen of the test, with a start button, an option button and a chart button. The
 * chart button shows only when DataStorage already holds test results. With saved results,
 * starting first asks for confirmation through RetestConfirmDialog. Otherwise, and through
 * dialogStartTest, the host TestActivity shows the base-volume dialog, or begins the test once
 * that was done in this fragment instance. The chart button hands the saved results to
 * ResultChartFragment, which replaces this fragment in the activity's container.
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

public class TestMainFragment extends Fragment {

    private LinearLayout startBtn, optionBtn, showChartBtn;
    private TestActivity parentActiviy;
    private DataStorage dataStorage;
    /**
     * Kept only in this fragment instance, so the base volume is asked again whenever a new
     * TestMainFragment is created.
     */
    public boolean hasSetBaseVolume = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_main_fragment, container, false);
        startBtn = (LinearLayout)view.findViewById(R.id.start_btn);
        optionBtn = (LinearLayout)view.findViewById(R.id.option_btn);
        showChartBtn = (LinearLayout)view.findViewById(R.id.show_chart_btn);
        dataStorage = new DataStorage(getActivity());
        if(dataStorage.hasTestData()){
            showChartBtn.setVisibility(View.VISIBLE);
        }else {
            showChartBtn.setVisibility(View.GONE);
        }
        parentActiviy = (TestActivity)getActivity();
        setListener();
        return view;
    }

    public void  dialogStartTest(){

        // Differs from startTest only by hiding the chart button first.
        showChartBtn.setVisibility(View.GONE);

        if(hasSetBaseVolume) {
            parentActiviy.beginTestFragment();
        }else{
            parentActiviy.setBaseVolume();
            // Set as soon as the dialog is shown, not when the user finishes it. The next start
            // goes straight to the test. Without a headset only the reminder shows, so the next
            // start asks for the base volume again.
            hasSetBaseVolume = parentActiviy.isHeadSetLinked();
        }
    }

    public void startTest(){
        if(hasSetBaseVolume) {
            parentActiviy.beginTestFragment();
        }else{
            parentActiviy.setBaseVolume();
            hasSetBaseVolume = parentActiviy.isHeadSetLinked();
        }
    }

    private void setListener(){
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With saved results the user must confirm in a dialog on the child fragment
                // manager before anything starts; without them the test flow starts at once.
                if(dataStorage.hasTestData()){
                    RetestConfirmDialog retestConfirmDialog = new RetestConfirmDialog();
                    retestConfirmDialog.show(getChildFragmentManager(),"retestConfirmDialog");
                }else {
                    startTest();
                }
            }
        });

        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        showChartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the first ten stored values, so getTestData must return at least ten
                // entries or this throws.
                for(int i=0;i<10;i++){
                    Log.d("testmain",dataStorage.getTestData()[i]+"");
                }
                Bundle bundle = new Bundle();
                bundle.putFloatArray("testResult",dataStorage.getTestData());
                ResultChartFragment resultChartFragment = new ResultChartFragment();
                resultChartFragment.setArguments(bundle);


                TestActivity activity = ((TestActivity)getActivity());
                // Uses the activity's shared transaction field, the same one setMainFragment and
                // beginTest overwrite.
                activity.ft = activity.fm.beginTransaction();

                activity.ft.replace(R.id.test_container,resultChartFragment).commit();
            }
        });
    }
}
