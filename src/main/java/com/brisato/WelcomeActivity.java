package com.brisato;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's start. Reconnects the ears stored by an earlier pairing, then opens the home screen.
 * DeviceInformations shows no disconnect warning while this is the current screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInformations deviceInformations = (DeviceInformations) getApplication();
        // setActivity creates dataStorage, which the stored addresses are read from.
        deviceInformations.setActivity(this);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        deviceInformations.setBluetoothAdapter(bluetoothManager.getAdapter());

        DataStorage dataStorage = deviceInformations.dataStorage;
        if (dataStorage.hasLeftData()) {
            deviceInformations.setGetLeftDataFromStorage();
            deviceInformations.setLeftBluetoothGatt(dataStorage.getLeftEarData());
        }
        if (dataStorage.hasRightData()) {
            deviceInformations.setGetRightDataFromStorage();
            deviceInformations.setRightBluetoothGatt(dataStorage.getRightEarData());
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
