/*
 * Shows a non-cancelable dialog that assigns a just-found device address to the left or right ear
 * slot held by the application's DeviceInformations. Picking a side whose slot is empty acts at
 * once. Picking a side whose slot is taken swaps the prompt for an overwrite warning with yes/no
 * buttons, and currentSide carries the choice to the yes handler. Every outcome is passed to the
 * parent SearchingFragment, which is expected to close the dialog.
 */
package com.brisato;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class SelectEarDialog extends DialogFragment {

    /**
     * Values stored in currentSide; the yes handler switches on them to pick which slot is
     * replaced.
     */
    private final static int LEFT_SIDE = 0;
    private final static int RIGHT_SIDE = 1;
    /**
     * Set by the left/right handlers before the confirmation buttons are shown, so yes acts on the
     * side last picked; it is 0 (left) until a side button runs.
     */
    private int currentSide;

    private String deviceAddress;
    private String deviceName;
    private DeviceInformations deviceInformations;
    private LinearLayout selectEarView;
    private LinearLayout overWriteLView;
    private LinearLayout overWriteRView;
    private LinearLayout selectEarBtns;
    private LinearLayout yesOrNoBtns;
    private Button leftEarBtn;
    private Button rightEarBtn;
    private Button yesBtn;
    private Button noBtn;
    private DataStorage dataStorage;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_ear_dialog, container, false);
        dataStorage = new DataStorage(getActivity());
        // The application object must be a DeviceInformations, or this cast throws; it holds which
        // ear slots are already connected.
        deviceInformations = (DeviceInformations)getActivity().getApplication();

        selectEarView = (LinearLayout) view.findViewById(R.id.select_ear_view);
        overWriteLView = (LinearLayout) view.findViewById(R.id.overwrite_l_view);
        overWriteRView = (LinearLayout) view.findViewById(R.id.overwrite_r_view);

        selectEarBtns = (LinearLayout) view.findViewById(R.id.select_ear_btns);
        yesOrNoBtns = (LinearLayout) view.findViewById(R.id.is_overwrite_btns);

        leftEarBtn = (Button) view.findViewById(R.id.left_ear_btn);
        rightEarBtn = (Button) view.findViewById(R.id.right_ear_btn);

        yesBtn = (Button) view.findViewById(R.id.yes_btn);
        noBtn = (Button) view.findViewById(R.id.no_btn);

        // Both keys must be supplied through setArguments before the dialog is shown, or
        // getArguments() is null here; the address is what gets bound to the chosen slot.
        deviceName = getArguments().getString("deviceName");
        deviceAddress = getArguments().getString("deviceAddress");

        // With both cancel routes off, back and outside taps do nothing, so the dialog only ends
        // through the parent callbacks wired below.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        setListener();

        return view;
    }

    private void setListener () {
        // This dialog must be shown from a child fragment manager of a SearchingFragment, or the
        // cast fails when the listeners are set.
        final SearchingFragment searchingFragment = (SearchingFragment) getParentFragment();

        leftEarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSide = LEFT_SIDE;
                // An occupied slot switches the dialog into its confirmation state by hiding the
                // side picker and showing the left warning plus yes/no; nothing is stored yet.
                if (deviceInformations.hasLeftDevice()) {
                    selectEarBtns.setVisibility(View.GONE);
                    selectEarView.setVisibility(View.GONE);
                    overWriteLView.setVisibility(View.VISIBLE);
                    yesOrNoBtns.setVisibility(View.VISIBLE);
                } else {
                    // The side's stored data is cleared before the new address is bound, so
                    // leftovers from the previous left device are not read for the new one.
                    dataStorage.cleanLeftData();
                    deviceInformations.setLeftBluetoothGatt(deviceAddress);
                    searchingFragment.closeSelectLeftEarDialog();
                }
            }
        });
        rightEarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSide = RIGHT_SIDE;
                if (deviceInformations.hasRightDevice()) {
                    selectEarBtns.setVisibility(View.GONE);
                    selectEarView.setVisibility(View.GONE);
                    overWriteRView.setVisibility(View.VISIBLE);
                    yesOrNoBtns.setVisibility(View.VISIBLE);
                } else {
                    dataStorage.cleanRightData();
                    deviceInformations.setRightBluetoothGatt(deviceAddress);
                    searchingFragment.closeSelectRightEarDialog();
                }
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the direct path of the chosen side once the user agrees to replace the
                // existing device; the old slot's data is wiped first.
                switch (currentSide) {
                    case LEFT_SIDE:
                        dataStorage.cleanLeftData();
                        deviceInformations.setLeftBluetoothGatt(deviceAddress);
                        searchingFragment.closeSelectLeftEarDialog();
                        break;
                    case RIGHT_SIDE:
                        dataStorage.cleanRightData();
                        deviceInformations.setRightBluetoothGatt(deviceAddress);
                        searchingFragment.closeSelectRightEarDialog();
                        break;
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining leaves both slots untouched and hands closing over to the parent.
                searchingFragment.closeWithNotOverWrite();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //calculate the width and height
        int maxWidth = (int)(getActivity().getResources().getDisplayMetrics().widthPixels*0.95);
        // Sizing runs on each resume because the window exists only after the dialog is shown. For
        // example, a 1080×1920 screen gives 1026×1536, with the casts truncating any fraction.
        int maxHeigth = (int)(getActivity().getResources().getDisplayMetrics().heightPixels*0.8);

        //set the dialog maxWidth and maxHeight
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
    }
}
