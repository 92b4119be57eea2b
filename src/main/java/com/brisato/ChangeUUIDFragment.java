/*
 * Form inside SettingActivity for editing the read and write service and characteristic UUIDs.
 * Each field starts with the current UUID from DeviceInformations cut at its first hyphen. OK
 * stores the four texts in dataStorage under "readUUID", "readSerUUID", "writeUUID" and
 * "writeSerUUID", then returns to the main fragment. Cancel returns without storing.
 */
package com.brisato;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class ChangeUUIDFragment extends Fragment {
    EditText readUUIDEdit;
    EditText readSerUUIDEdit;
    EditText writeUUIDEdit;
    EditText writeSerUUIDEdit;
    Button okBtn;
    Button cancelBtn;
    DeviceInformations deviceInformations;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.change_uuid_fragment,container,false);
        deviceInformations=(DeviceInformations) getActivity().getApplication();
        readUUIDEdit=(EditText) view.findViewById(R.id.readuuid_edit);
        readSerUUIDEdit=(EditText) view.findViewById(R.id.readuuit_ser_edit);
        writeUUIDEdit=(EditText)view.findViewById(R.id.writeuuid_edit);
        writeSerUUIDEdit=(EditText)view.findViewById(R.id.writeuuid_ser_edit);
        okBtn=(Button)view.findViewById(R.id.okbtn);
        cancelBtn=(Button)view.findViewById(R.id.cancel_btn);


        // Only the text before the first hyphen is shown, e.g. "abcd1234-0000-…" becomes
        // "abcd1234". With no hyphen, indexOf gives -1 and substring throws, so each UUID must
        // contain one.
        readSerUUIDEdit.setText(deviceInformations.getReadService_UUID().substring(0,deviceInformations.getReadService_UUID().indexOf('-')));
        writeSerUUIDEdit.setText(deviceInformations.getService_UUID().substring(0,deviceInformations.getService_UUID().indexOf('-')));
        readUUIDEdit.setText(deviceInformations.getReadCharacteristic_UUID().substring(0,deviceInformations.getReadCharacteristic_UUID().indexOf('-')));
        writeUUIDEdit.setText(deviceInformations.getCharacteristic_UUID().substring(0,deviceInformations.getCharacteristic_UUID().indexOf('-')));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are stored exactly as typed, without checks or expansion to a full
                // UUID.
                deviceInformations.dataStorage.setData("readUUID",readUUIDEdit.getText().toString());
                deviceInformations.dataStorage.setData("readSerUUID",readSerUUIDEdit.getText().toString());
                deviceInformations.dataStorage.setData("writeUUID",writeUUIDEdit.getText().toString());
                deviceInformations.dataStorage.setData("writeSerUUID",writeSerUUIDEdit.getText().toString());
                ((SettingActivity)getActivity()).setMainFragment();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity)getActivity()).setMainFragment();
            }
        });
        return view;
    }
}
