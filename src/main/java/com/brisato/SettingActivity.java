package com.brisato;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class SettingActivity extends AppCompatActivity {

    private static final int LEFT_SIDE = 0;
    private static final int RIGHT_SIDE = 1;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private LinearLayout homeBtn;
    private BluetoothGatt leftBluetoothGatt;
    private BluetoothGatt rightBluetoothGatt;
    private DeviceInformations deviceInformations;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_fragment);
        homeBtn = (LinearLayout)findViewById(R.id.home_btn);

        fm = getFragmentManager();
        Intent intent = getIntent();
        if (intent.getStringExtra("todo").equals("search")) {
            setSearchFragment();
        }
        if (intent.getStringExtra("todo").equals("set")) {
            setMainFragment();
        }
        if (intent.getStringExtra("todo").equals("changeUUID")) {
            setChangeUUIDFragment();
        }
        setClickListener();

        deviceInformations = (DeviceInformations)getApplication();
        // Registers this activity so DeviceInformations can call back into it.
        deviceInformations.setActivity(this);

        // These copies reflect the connections present when onCreate ran; later changes in
        // DeviceInformations are not picked up here.
        if (deviceInformations.getLeftBluetoothGatt() != null)
            leftBluetoothGatt = deviceInformations.getLeftBluetoothGatt();
        if (deviceInformations.getRightBluetoothGatt() != null)
            rightBluetoothGatt = deviceInformations.getRightBluetoothGatt();
    }
    /**
     * Disconnects, then closes to free the GATT client, and clears this activity's field so a
     * second call does nothing. The reference held by DeviceInformations is not touched here.
     */
    public void disconnectLeft() {
        if (leftBluetoothGatt != null) {
            leftBluetoothGatt.disconnect();
            leftBluetoothGatt.close();
            leftBluetoothGatt = null;
        }
    }
    public void disconnectRight() {
        if (rightBluetoothGatt != null) {
            rightBluetoothGatt.disconnect();
            rightBluetoothGatt.close();
            rightBluetoothGatt = null;
        }
    }

    private void setClickListener() {
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void setMyInfoFragment() {
        // Every replace is committed without a back stack entry, so Back leaves the activity
        // instead of returning to the previous settings screen.
        ft = fm.beginTransaction();
        ft.replace(R.id.setting_container, new MyInfoFragment()).commit();
    }
    public void setMainFragment() {
        ft = fm.beginTransaction();
        ft.replace(R.id.setting_container, new SettingMainFragment()).commit();
    }
    public void setSearchFragment() {
        ft = fm.beginTransaction();
        ft.replace(R.id.setting_container, new SearchingFragment()).commit();
    }
    /**
     * The chosen side reaches the DeviceSettingFragment as the "deviceSide" argument.
     */
    public void setSingleEarSettingFragment(int side) {
        Bundle bundle = new Bundle();
        bundle.putInt("deviceSide", side);
        DeviceSettingFragment deviceSettingFragment = new DeviceSettingFragment();
        deviceSettingFragment.setArguments(bundle);

        ft = fm.beginTransaction();
        ft.replace(R.id.setting_container, deviceSettingFragment).commit();
    }

    public void setAboutFragment() {
        ft = fm.beginTransaction();
        ft.replace(R.id.setting_container, new AboutFragment()).commit();
    }
    public void setChangeUUIDFragment() {
        ft = fm.beginTransaction();
        ft.replace(R.id.setting_container, new ChangeUUIDFragment()).commit();
    }
}
