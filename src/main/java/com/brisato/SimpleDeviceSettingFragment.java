/*
 * Shows one connected device in a dialog and lets the user send it a one-byte open or close
 * command or rename it. onCreateView reads the name, side and address from the arguments and then
 * wires the buttons. The buttons share the side, the address and the isRenaming flag. Commands and
 * stored names go through the application object cast to DeviceInformations, so the app must use
 * that class. When the dialog closes, the name on screen goes back to the host, which must be a
 * MainActivity, together with the side.
 */
package com.brisato;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleDeviceSettingFragment extends DialogFragment {

    /**
     * Values expected in the "deviceSide" argument; with any other value the open and close
     * buttons do nothing.
     */
    private static final int LEFT_SIDE = 0;
    private static final int RIGHT_SIDE = 1;
    private TextView deviceNameText;
    private Button openBtn, closeBtn, cancelBtn, renameBtn;
    private EditText renameEditText;
    private LinearLayout renameLL;
    DeviceInformations deviceInformations;
    private String deviceName, deviceAddress;
    private int side;
    /**
     * True while the edit field replaces the name text; the rename and cancel buttons both read
     * and reset it, and in this mode the rename button's label reads OK.
     */
    boolean isRenaming = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_device_info_fragment, container, false);
        // Must run before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceNameText = (TextView)view.findViewById(R.id.device_id);
        openBtn = (Button)view.findViewById(R.id.open_btn);
        closeBtn = (Button)view.findViewById(R.id.close_btn);
        cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
        renameBtn = (Button)view.findViewById(R.id.rename_btn);
        renameEditText = (EditText)view.findViewById(R.id.rename_edit);
        renameLL = (LinearLayout)view.findViewById(R.id.rename_ll);

        deviceInformations = (DeviceInformations)getActivity().getApplication();

        Bundle bundle = getArguments();
        deviceName = bundle.getString("deviceName");
        // A missing "deviceSide" reads as 0, so such a dialog talks to the left device.
        side = bundle.getInt("deviceSide");
        deviceAddress = bundle.getString("deviceAddress");
        deviceNameText.setText(deviceName);

        setListener();
        return view;
    }

    private void setListener(){
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] openByte = {(byte)'Q'};

                switch (side){
                    case  LEFT_SIDE:
                                deviceInformations.sendMsgToLeftDevice(openByte);
                                break;
                    case RIGHT_SIDE:
                                deviceInformations.sendMsgToRightDevice(openByte);
                                break;
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] closeByte = {(byte)'P'};

                switch (side){
                    case  LEFT_SIDE:
                        deviceInformations.sendMsgToLeftDevice(closeByte);
                        break;
                    case RIGHT_SIDE:
                        deviceInformations.sendMsgToRightDevice(closeByte);
                        break;
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In rename mode cancel only leaves the edit field and drops the typed text
                // without saving; outside that mode it closes the dialog.
                if(isRenaming){
                    isRenaming = false;
                    renameBtn.setText(getResources().getString(R.string.rename));
                    renameLL.setVisibility(View.GONE);
                    deviceNameText.setVisibility(View.VISIBLE);
                }else {
                    dismiss();
                }
            }
        });

        renameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second tap, labelled OK, saves the typed text under the device address and
                // shows it. The first tap opens the edit field, filled from the name stored for
                // the address rather than from the text on screen.
                if(isRenaming){
                    String newName = renameEditText.getText().toString();
                    deviceInformations.dataStorage.setData(deviceAddress
                            ,newName);
                    isRenaming = false;
                    renameBtn.setText(getResources().getString(R.string.rename));
                    renameLL.setVisibility(View.GONE);
                    deviceNameText.setText(newName);
                    deviceNameText.setVisibility(View.VISIBLE);
                }else {
                    isRenaming = true;
                    renameBtn.setText(getResources().getString(R.string.ok));
                    renameLL.setVisibility(View.VISIBLE);
                    deviceNameText.setVisibility(View.GONE);
                    renameEditText.setText(deviceInformations.dataStorage.getData(deviceAddress));


                }



            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog takes 90% of the screen width and 60% of its height; on a 1080 by 1920 pixel
        // screen that is 972 by 1152.
        int maxWidth = (int)(0.9*getActivity().getResources().getDisplayMetrics().widthPixels);
        int maxHeigth = (int)(0.6*getActivity().getResources().getDisplayMetrics().heightPixels);

        getDialog().getWindow().setLayout(maxWidth, maxHeigth);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host then gets the text on screen: the new name after a save, the unchanged one
        // after a cancel.
        super.onDismiss(dialog);
        ((MainActivity)getActivity()).setDisplayName(deviceNameText.getText().toString(),side);
    }
}
