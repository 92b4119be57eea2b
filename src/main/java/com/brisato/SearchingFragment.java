/*
 * Scans for Bluetooth LE devices for up to 30 seconds, lists each named device as a child row
 * fragment, and connects over GATT to a tapped row, then shows panels for the connected left and
 * right ears. The search button starts the adapter scan, leScanCallback adds one row per new named
 * device, and the countdown runnable ends the scan. connectBLE opens the link; on connect it shows
 * a SelectEarDialog and discovers services, after which notifications are enabled on the read
 * characteristic and a chain of single-byte writes goes out. A received frame of seven or more
 * bytes starts a confirm loop that writes one byte every 3 s until a dialog-closing method or
 * onDestroy stops it. bluetoothGatt, the write characteristic and the handlers are shared by these
 * steps, so the dialog-closing methods need a connection to have set bluetoothGatt and
 * selectEarDialog first.
 */
package com.brisato;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Hosted by SettingActivity, which the back button casts getActivity() to; shared Bluetooth state
 * comes from the DeviceInformations application object.
 */
public class SearchingFragment extends Fragment {
    private String TAG = "searchingFragment";

    private View view;
    private LinearLayout searchingBtn;
    LinearLayout backBtn;
    private EditText editText;
    private Button button;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private BluetoothGatt bluetoothGatt;

    private FragmentManager fm;
    private FragmentTransaction ft;
    private List<SingleResultFragment> resultFragments = new LinkedList<SingleResultFragment>();

    /**
     * Rows added during the current scan; starting a new scan removes each from the child
     * FragmentManager and clears the list, so rows from an earlier scan do not pile up.
     */
    private List<SingleResultFragment> singleResultFragments;

    private SingleEarFragment leftEarFragment;
    private SingleEarFragment rightEarFragment;

    private View searchView;
    private View stopSearchView;
    private TextView restTime;
    private Handler stopHandler = new Handler();
    /**
     * Scan length counted in one-second countdown ticks.
     */
    private int totalSearchTime = 30;
    /**
     * Reset to 0 each time the search button starts a scan.
     */
    private int currentSearchTime;
    private Animation animation;
    private ImageView cachedImg;
    /**
     * Drives the search button toggle; once it turns false the countdown stops posting itself.
     */
    private boolean isScanning = false;
    /**
     * Connection attempts for the row tapped last; a tap on a row starts it again from 0.
     */
    int tryCount = 0;
    /**
     * With tryCount this allows three disconnects: tryCount reaches 1 and 2 with a reconnect each
     * time, and at 3 the row shows connect_failed instead.
     */
    private int totalTryCount = 3;
    /**
     * Set false in connectBLE before each connect; while false, a connection opens the ear
     * selection dialog.
     */
    private boolean isAutoConnect = false;

    private DeviceInformations deviceInformations;

    /**
     * UUID strings copied from DeviceInformations in onCreateView and parsed in
     * onServicesDiscovered.
     */
    private String service_UUID;
    private String characteristic_UUID;
    /**
     * Write target found after service discovery; both stay null until then, which the test button
     * checks.
     */
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic bluetoothGattCharacteristic;
    /**
     * Created for each connection made with isAutoConnect false; the close methods dismiss the
     * latest one.
     */
    SelectEarDialog selectEarDialog;

    /**
     * Notification source; values notified on this characteristic arrive in
     * onCharacteristicChanged.
     */
    private BluetoothGattService readBluetoothGattService;
    private String readService_UUID;
    private BluetoothGattCharacteristic readBluetoothGattCharacteristic;
    private String readCharacteristic_UUID;
    private BluetoothGattDescriptor readBluetoothGattDescriptor;
    private String readDesc_UUID;

    /**
     * Passed to SingleEarFragment as its "deviceSide" argument.
     */
    private static final int LEFT_SIDE = 0;
    private static final int RIGHT_SIDE = 1;


    private TextView connectState;

    /**
     * Devices already listed in the current scan; a device seen in many advertisements still gets
     * one row.
     */
    private Set<BluetoothDevice> devices;

    /**
     * Receives each advertisement from startLeScan. A device is listed once and only if it reports
     * a name; the row shows the name saved in dataStorage under its address when one exists, else
     * the advertised name. The row is committed only while this fragment is added, yet the device
     * is marked as seen either way.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    if (!devices.contains(device)) {
                        if (device.getName() != null) {
                            devices.add(device);
                            SingleResultFragment singleResultFragment = new SingleResultFragment();
                            singleResultFragments.add(singleResultFragment);
                            Bundle bundle = new Bundle();
                            if (deviceInformations.dataStorage.hasData(deviceAddress)) {
                                bundle.putString("deviceName", deviceInformations.dataStorage.getData(deviceAddress));
                            } else {
                                bundle.putString("deviceName", deviceName);
                            }
                            bundle.putString("deviceAddress", deviceAddress);

                            singleResultFragment.setArguments(bundle);
                            ft = fm.beginTransaction();
                            if (isAdded()) {
                                ft.add(R.id.result_container, singleResultFragment).commit();
                            }

                            Log.d(TAG, "deviceName: " + device.getName() + " deviceUuid: " + device.getUuids() + " deviceMac: " + device.getAddress());
                        }
                    }
                }
            };

    /**
     * we use this method to get right device battery
     */
    Handler getRightBatteryHandler = new Handler();
    /**
     * Failed writes in the right-ear chain, reset to 0 by getRightDeviceBattery. All three steps
     * share it and run only while it is at most 15, so the chain gives up after 16 failures in
     * total.
     */
    int getRightBatteryTryTime;
    /**
     * First of three writes to the right ear through DeviceInformations. Each step sends one byte,
     * reposts itself after sendDelay while sendMsgToRightDevice returns false, and on success
     * posts the next step after sendDelay.
     */
    Runnable rightBatteryRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (getRightBatteryTryTime <= 15) {
                byte[] getMsgByte1 = new byte[]{0x32};
                boolean b = deviceInformations.sendMsgToRightDevice(getMsgByte1);
                if (!b) {
                    getRightBatteryTryTime ++;
                    getRightBatteryHandler.postDelayed(this, sendDelay);
                } else {
                    getRightBatteryHandler.postDelayed(rightBatteryRunnable2, sendDelay);
                }
                Log.d(TAG, "write 0x32 " + b);
            }
        }
    };


    Runnable rightBatteryRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (getRightBatteryTryTime <= 15) {
                byte[] getMsgByte2 = new byte []{0x52};
                boolean b = deviceInformations.sendMsgToRightDevice(getMsgByte2);
                if (!b) {
                    getRightBatteryTryTime ++;
                    getRightBatteryHandler.postDelayed(this, sendDelay);
                } else {
                    getRightBatteryHandler.postDelayed(rightBatteryRunnable3, sendDelay);
                }
                Log.d(TAG, "write 0x35 " + b);
            }
        }
    };

    /**
     * Final step: a successful send posts nothing further, ending the chain.
     */
    Runnable rightBatteryRunnable3 = new Runnable() {
        @Override
        public void run() {
            if (getRightBatteryTryTime <= 15) {
                byte[] getMsgByte3 = new byte []{0x61};
                boolean b = deviceInformations.sendMsgToRightDevice(getMsgByte3);
                if (!b) {
                    getRightBatteryTryTime ++;
                    getRightBatteryHandler.postDelayed(this, sendDelay);
                }
                Log.d(TAG, "write 0x61 " + b);
            }
        }
    };

    /**
     * Gap in ms before the first step and between steps and retries of both ear chains; with no
     * failures the three bytes go out at 400, 800 and 1200 ms after the start call.
     */
    int sendDelay = 400;


    /**
     * we use this method to get left device battery
     */
    Handler getLeftBatteryHandler = new Handler();
    /**
     * Left-ear counterpart with its own counter and handler, so both ear chains can run at the
     * same time without sharing a retry budget.
     */
    int getLeftBatteryTryTime;
    /**
     * Same three-step chain as the right ear, sent through sendMsgToLeftDevice.
     */
    Runnable leftBatteryRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (getLeftBatteryTryTime <= 15){
                byte[] getMsgByte1 = new byte[]{0x32};
                boolean b = deviceInformations.sendMsgToLeftDevice(getMsgByte1);
                if (!b) {
                    getLeftBatteryTryTime ++;
                    getLeftBatteryHandler.postDelayed(this, sendDelay);
                } else {
                    getLeftBatteryHandler.postDelayed(leftBatteryRunnable2, sendDelay);
                }
                Log.d(TAG, "write 0x32 " + b);
            }

        }
    };


    Runnable leftBatteryRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (getLeftBatteryTryTime <= 15){
                byte[] getMsgByte2 = new byte []{0x52};
                boolean b = deviceInformations.sendMsgToLeftDevice(getMsgByte2);
                if (!b) {
                    getLeftBatteryTryTime ++;
                    getLeftBatteryHandler.postDelayed(this, sendDelay);
                } else {
                    getLeftBatteryHandler.postDelayed(leftBatteryRunnable3, sendDelay);
                }
                Log.d(TAG, "write 0x35 " + b);
            }
        }
    };

    Runnable leftBatteryRunnable3 = new Runnable() {
        @Override
        public void run() {
            if (getLeftBatteryTryTime <= 15){
                byte[] getMsgByte3 = new byte []{0x61};
                boolean b = deviceInformations.sendMsgToLeftDevice(getMsgByte3);
                if (!b) {
                    getLeftBatteryTryTime ++;
                    getLeftBatteryHandler.postDelayed(this, sendDelay);
                }
                Log.d(TAG, "write 0x61 " + b);
            }
        }
    };


    /**
     * Drives the 30-second scan countdown, once per second. Starting from currentSearchTime 0,
     * each tick adds one and shows totalSearchTime minus it (29, 28, … 0). The run after the count
     * reaches 30 stops the scan, so a scan lasts about 30 s.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reached after 30 increments; if the button stopped the scan earlier, isScanning is
            // false and the else branch posts nothing more.
            if (currentSearchTime == totalSearchTime) {
                stopAnimation();
                cachedImg.setVisibility(View.GONE);
                bluetoothAdapter.stopLeScan(leScanCallback);
                restTime.setVisibility(View.GONE);
                isScanning = false;
                searchView.setVisibility(View.VISIBLE);
                stopSearchView.setVisibility(View.GONE);
            } else {
                // Guards against a tick that was already queued when the button stopped the scan.
                if (isScanning == true){
                    restTime.setVisibility(View.VISIBLE);
                    cachedImg.setVisibility(View.VISIBLE);
                    currentSearchTime++;
                    if (isAdded()) {
                        // After the first tick currentSearchTime is 1, so the text ends in 29;
                        // isAdded keeps getResources from running on a detached fragment.
                        restTime.setText(getResources().getText(R.string.search_device) + Integer.toString(totalSearchTime - currentSearchTime));
                    }
                    stopHandler.postDelayed(this, 1000);
                }
            }
        }
    };


    /**
     * Posted from the GATT disconnect handling when neither ear is connected any more, resetting
     * the state text to non_connection.
     */
    Handler changeTextHandler = new Handler();
    Runnable changeTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                connectState.setText(getResources().getText(R.string.non_connection));
            }
        }
    };

    /**
     * Gate for the confirm loop; the runnable reposts only while this is true, and each stop path
     * sets it false and removes pending posts.
     */
    private boolean canSendComfirm = false;
    private Handler sendComfirmMsgHandler = new Handler();
    /**
     * Two hex digits cut from the latest data frame; read at every loop run, so a newer frame
     * changes what is written.
     */
    String tempData;
    /**
     * Writes tempData as one byte to the write characteristic and repeats every 3 s;
     * hexStringToByte("0a") gives {0x0a}.
     */
    private Runnable sendComfirmMsgRunnable = new Runnable() {
        @Override
        public void run() {
            if (canSendComfirm) {
                bluetoothGattCharacteristic.setValue(hexStringToByte(tempData));
                bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                sendComfirmMsgHandler.postDelayed(this, 3000);
            }
        }
    };


    Handler sendMsgHandler = new Handler();
    /**
     * Three-step write chain started after service discovery. Each step reposts itself every 200
     * ms while writeCharacteristic returns false and moves on after 200 ms on success; unlike the
     * ear chains there is no retry count, so it runs until a write is accepted or onDestroy
     * removes the posts.
     */
    Runnable sendMsgRunnable1 = new Runnable() {
        @Override
        public void run() {
            byte[] getMsgByte = new byte[]{0x32};
            bluetoothGattCharacteristic.setValue(getMsgByte);
            boolean b = bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
            if (!b) {
                sendMsgHandler.postDelayed(this, 200);
            } else {
                sendMsgHandler.postDelayed(sendMsgRunnable2, 200);
            }
            Log.d(TAG, "write 0x32 " + b);

        }
    };

    Runnable sendMsgRunnable2 = new Runnable() {
        @Override
        public void run() {
            byte[] getMsgByte = new byte []{0x35};
            bluetoothGattCharacteristic.setValue(getMsgByte);
            boolean b = bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
            if (!b) {
                sendMsgHandler.postDelayed(this, 200);
            } else {
                sendMsgHandler.postDelayed(sendMsgRunnable3, 200);
            }
            Log.d(TAG, "write 0x35 " + b);
        }
    };

    /**
     * Final step: a successful write posts nothing further.
     */
    Runnable sendMsgRunnable3 = new Runnable() {
        @Override
        public void run() {
            byte[] getMsgByte = new byte []{0x61};
            bluetoothGattCharacteristic.setValue(getMsgByte);
            boolean b = bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
            if (!b) {
                sendMsgHandler.postDelayed(this, 200);
            }
            Log.d(TAG, "write 0x61 " + b);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs before setClickListener and the scan, since it creates devices and
        // bluetoothAdapter, which the search button and scan callback use.
        view = inflater.inflate(R.layout.searching_fragment, container, false);
        // The application object holds the UUIDs, the saved names in dataStorage and the ear
        // connections.
        deviceInformations = (DeviceInformations) getActivity().getApplication();

        service_UUID = deviceInformations.getService_UUID();
        characteristic_UUID = deviceInformations.getCharacteristic_UUID();
        readService_UUID = deviceInformations.getReadService_UUID();
        readCharacteristic_UUID = deviceInformations.getReadCharacteristic_UUID();
        readDesc_UUID = deviceInformations.getReadDesc_UUID();

        // Child manager, so result rows, ear panels and the dialog live inside this fragment.
        fm = getChildFragmentManager();
        searchingBtn = (LinearLayout) view.findViewById(R.id.searching_device_btn);
        restTime = (TextView) view.findViewById(R.id.rest_search_time);
        searchView = view.findViewById(R.id.start_search);
        stopSearchView = view.findViewById(R.id.stop_search);
        cachedImg = (ImageView) view.findViewById(R.id.refresh_img);
        connectState = (TextView) view.findViewById(R.id.connect_state_text);
        backBtn = (LinearLayout) view.findViewById(R.id.back_btn);

        singleResultFragments = new LinkedList<SingleResultFragment>();
        init();
        initTest();
        setClickListener();
        // Shows panels for ears that are already connected when the screen opens.
        initConnectionView();

        Log.d(TAG, "searchingfragment");
        return view;
    }


    /**
     * Test sender: the typed text is parsed as hex pairs, so "0A35" writes bytes 0x0A and 0x35,
     * and an odd last digit is dropped.
     */
    private void initTest() {
        editText = (EditText) view.findViewById(R.id.test_edit);
        button = (Button) view.findViewById(R.id.test_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = editText.getText().toString();
                // Nothing is sent before a device has been connected in this screen.
                if (bluetoothGatt != null && bluetoothGattCharacteristic != null) {
                    bluetoothGattCharacteristic.setValue(hexStringToByte(s));
                    bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                }
            }
        });
    }


    /**
     * Shows the left-ear panel only when DeviceInformations reports a left connection, named from
     * dataStorage by the left address; replace keeps at most one panel in the container.
     */
    public void setLeftSideDeviceFragment () {
        if (deviceInformations.hasLeftDeviceConnect()) {
            ft = fm.beginTransaction();
            leftEarFragment = new SingleEarFragment();
            Bundle bundle = new Bundle();
            bundle.putString("deviceName", deviceInformations.dataStorage.getData(deviceInformations.getLeftDeviceAddress()));
            bundle.putInt("deviceSide", LEFT_SIDE);
            leftEarFragment.setArguments(bundle);
            ft.replace(R.id.left_connection_container, leftEarFragment).commit();
            connectState.setText(getResources().getText(R.string.has_connection));
        }
    }

    /**
     * Mirror of the left method for the right container.
     */
    public void setRightSideDeviceFragment () {
        if (deviceInformations.hasRightDeviceConnect()) {
            ft = fm.beginTransaction();
            rightEarFragment = new SingleEarFragment();
            Bundle bundle = new Bundle();
            bundle.putString("deviceName", deviceInformations.dataStorage.getData(deviceInformations.getRightDeviceAddress()));
            bundle.putInt("deviceSide", RIGHT_SIDE);
            rightEarFragment.setArguments(bundle);
            ft.replace(R.id.right_connection_container, rightEarFragment).commit();
            connectState.setText(getResources().getText(R.string.has_connection));
        }
    }
    public void initConnectionView() {
        setLeftSideDeviceFragment();
        setRightSideDeviceFragment();
    }


    /**
     * 用于得到蓝牙相关的输出信息
     */
    public static String bytesToHexString(byte[] src){
        // Masking with 0xFF maps a negative byte to 0–255, and a single digit gets a leading zero,
        // so {0x0A, (byte) 0xFF} becomes "0aff" in lowercase; null or empty input returns null.
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     *  用于蓝牙向蓝牙输出内容
     */
    public static byte[] hexStringToByte(String hex) {
        // Reads two characters per byte, high digit first: "1F" gives 0x1F. len rounds down, so an
        // odd trailing digit is ignored.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * Upper-casing lets lowercase digits, such as those from bytesToHexString, parse; the position
     * in the digit string is the value, and a character outside it gives -1.
     */
    private static byte toByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
    }



    /**
     * The search button toggles the scan: while scanning it stops the scan, the spinner and the
     * queued countdown tick; otherwise it clears the previous scan's devices and rows, resets the
     * count and starts a fresh scan.
     */
    private void setClickListener() {
        searchingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isScanning == true) {
                    isScanning = false;
                    stopAnimation();
                    cachedImg.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    stopSearchView.setVisibility(View.GONE);
                    restTime.setVisibility(View.GONE);
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    // Removing the queued tick keeps an old countdown from running into the next
                    // scan.
                    stopHandler.removeCallbacks(runnable);
                }else {
                    startAnimation();
                    // Cleared so devices found in an earlier scan can be listed again.
                    devices.clear();
                    for (SingleResultFragment singleResultFragment : singleResultFragments) {
                        ft = fm.beginTransaction();
                        ft.remove(singleResultFragment).commit();
                    }
                    singleResultFragments.clear();
                    isScanning = true;
                    searchView.setVisibility(View.GONE);
                    stopSearchView.setVisibility(View.VISIBLE);
                    currentSearchTime = 0;
                    bluetoothAdapter.startLeScan(leScanCallback);
                    // post rather than postDelayed, so the first tick runs at once and shows 29.
                    stopHandler.post(runnable);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity settingActivity = (SettingActivity) getActivity();
                // Returns to the main screen through the hosting activity.
                settingActivity.setMainFragment();
            }
        });
    }

    /**
     * Starts the right-ear chain with a fresh failure count; the first byte goes out after
     * sendDelay.
     */
    private void getRightDeviceBattery() {
        getRightBatteryTryTime = 0;
        getRightBatteryHandler.postDelayed(rightBatteryRunnable1, sendDelay);
    }

    private void getLeftDeviceBattery() {
        getLeftBatteryTryTime = 0;
        getLeftBatteryHandler.postDelayed(leftBatteryRunnable1, sendDelay);
    }


    /**
     * When Bluetooth is off, asks the user to enable it through the system request with code 0;
     * the code goes on without waiting for the answer.
     */
    private void init() {
        devices = new HashSet<BluetoothDevice>();
        bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 0);
        }
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    }


    /**
     * Dismisses the ear dialog without assigning a side: stops the confirm loop, closes the link
     * opened here and drops the reference. selectEarDialog and bluetoothGatt are used without null
     * checks, so a connection must have set them.
     */
    public void closeWithNotOverWrite() {
        selectEarDialog.dismiss();
        canSendComfirm = false;
        sendComfirmMsgHandler.removeCallbacks(sendComfirmMsgRunnable);
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Left choice: shows the left panel, stops the confirm loop and closes the link opened here,
     * then points bluetoothGatt at the left connection held by DeviceInformations for later
     * writes.
     */
    public void closeSelectLeftEarDialog() {
        selectEarDialog.dismiss();
        setLeftSideDeviceFragment();

        canSendComfirm = false;
        sendComfirmMsgHandler.removeCallbacks(sendComfirmMsgRunnable);
        bluetoothGatt.close();
        bluetoothGatt = deviceInformations.getLeftBluetoothGatt();
    }

    /**
     * Right choice, mirroring the left method with the right panel and connection.
     */
    public void closeSelectRightEarDialog() {
        selectEarDialog.dismiss();
        setRightSideDeviceFragment();

        canSendComfirm = false;
        sendComfirmMsgHandler.removeCallbacks(sendComfirmMsgRunnable);
        bluetoothGatt.close();
        bluetoothGatt = deviceInformations.getRightBluetoothGatt();
    }


    /**
     * Connects to the address with autoConnect false and handles the session in one callback;
     * address and singleResultFragment are final so a disconnect can call connectBLE again with
     * the same row.
     */
    public void connectBLE(final String address, final SingleResultFragment singleResultFragment) {
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        if (device == null) {
            Log.d(TAG, "device not found");
        } else {
            isAutoConnect = false;
            // The returned handle replaces bluetoothGatt before any state change arrives;
            // onServicesDiscovered reads this field, not its gatt argument.
            bluetoothGatt = device.connectGatt(getActivity(), false, new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    Log.d(TAG, "begin connectting....");

                    if (newState == BluetoothProfile.STATE_CONNECTING) {
                        Log.d(TAG, "connecting...");
                        singleResultFragment.setTextView(R.string.connecting);
                    }

                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.d(TAG, "connect success");

                        if (!isAutoConnect) {
                            singleResultFragment.setTextView(R.string.connect_success);

                            selectEarDialog = new SelectEarDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceAddress", device.getAddress());
                            if (deviceInformations.dataStorage.hasData(device.getAddress())) {
                                bundle.putString("deviceName", deviceInformations.dataStorage.getData(device.getAddress()));
                            } else {
                                bundle.putString("deviceName", device.getName());
                            }
                            selectEarDialog.setArguments(bundle);
                            selectEarDialog.show(getChildFragmentManager(), "selectEarDialog");
                        }

                        // The connected device's row is removed on every successful connect.
                        ft = fm.beginTransaction();
                        ft.remove(singleResultFragment).commit();

                        // Service lookups can only happen after discovery completes, which
                        // continues in onServicesDiscovered.
                        gatt.discoverServices();
                    }

                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d(TAG, "connect disconnected");

                        // A disconnect whose address matches a stored ear removes that ear's
                        // panel; both checks run, so a device stored on both sides loses both
                        // panels.
                        if (device != null && deviceInformations.getLeftDevice() != null && device.getAddress().equals(deviceInformations.getLeftDevice().getAddress())) {
                            ft = fm.beginTransaction();
                            ft.remove(leftEarFragment).commit();
                        }
                        if (device != null && deviceInformations.getRightDevice() != null && device.getAddress().equals(deviceInformations.getRightDevice().getAddress())) {
                            ft = fm.beginTransaction();
                            ft.remove(rightEarFragment).commit();
                        }

                        if (!deviceInformations.hasLeftDeviceConnect() && !deviceInformations.hasRightDeviceConnect()) {
                            changeTextHandler.post(changeTextRunnable);
                        }

                        // Every disconnect counts toward the limit, including one that ends a
                        // session that had connected.
                        tryCount ++;
                        if (tryCount < totalTryCount) {
                            // The dropped link is closed before a new one is opened.
                            gatt.close();
                            connectBLE(address, singleResultFragment);
                        } else {
                            singleResultFragment.setTextView(R.string.connect_failed);
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);

                    // getService returns null for an absent UUID, so the device must offer both
                    // services and their characteristics for the following lines to run.
                    bluetoothGattService = bluetoothGatt.getService(UUID.fromString(service_UUID));
                    bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(characteristic_UUID));

                    readBluetoothGattService = bluetoothGatt.getService(UUID.fromString(readService_UUID));
                    readBluetoothGattCharacteristic = readBluetoothGattService.getCharacteristic(UUID.fromString(readCharacteristic_UUID));

                    // setCharacteristicNotification only enables local delivery; writing
                    // ENABLE_NOTIFICATION_VALUE to the descriptor asks the device to send
                    // notifications.
                    bluetoothGatt.setCharacteristicNotification(readBluetoothGattCharacteristic, true);
                    readBluetoothGattDescriptor = readBluetoothGattCharacteristic.getDescriptor(UUID.fromString(readDesc_UUID));
                    readBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(readBluetoothGattDescriptor);

                    // The three-byte write chain starts 300 ms after the descriptor write is
                    // issued.
                    sendMsgHandler.postDelayed(sendMsgRunnable1, 300);

                }

                // bytesToHexString gives two hex digits per byte, so substring(12, 14) is the byte
                // at index 6 of a 7-byte data frame. For a value 01 02 03 04 05 06 0a, tempData is
                // "0a". That byte is then echoed back by the confirm loop. Shorter values, such
                // as a battery byte, are only logged.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    String totalData = bytesToHexString(characteristic.getValue());
                    if (totalData != null && totalData.length() >= 14) {
                        tempData = totalData.substring(12, 14);
                        sendComfirmMsg();
                    }
                    Log.d(TAG, "receive message: " + bytesToHexString(characteristic.getValue()));

                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Logs each write result; only success, failure and write-not-permitted get a
                    // status message.
                    Log.e(TAG, "数据发送 " + bluetoothGattCharacteristic.getUuid().toString());
                    Log.e(TAG, bytesToHexString(characteristic.getValue()));
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.d(TAG, "写入成功");
                    }else {
                        if (status == BluetoothGatt.GATT_FAILURE) {
                            Log.d(TAG, "写入失败");
                        } else {
                            if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                                Log.d(TAG, "没权限");
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Called for each qualifying frame: arms the gate and restarts the loop, so its first write
     * goes 200 ms after the latest frame.
     */
    private void sendComfirmMsg() {
        canSendComfirm = true;
        // One confirm loop at a time, however many frames arrive.
        sendComfirmMsgHandler.removeCallbacks(sendComfirmMsgRunnable);
        sendComfirmMsgHandler.postDelayed(sendComfirmMsgRunnable, 200);
    }

    /**
     * Rotates the refresh image counterclockwise around its centre, one turn every 5 s at constant
     * speed, repeating.
     */
    private void startAnimation() {
        animation = new RotateAnimation(0.0f, -360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(5000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        if (isAdded()) {
            cachedImg.startAnimation(animation);
        }
    }


    /**
     * Does nothing when no animation is running; clearing the field makes a repeat call a no-op.
     */
    private void stopAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The confirm loop and the write chain end with this screen.
        canSendComfirm = false;
        sendComfirmMsgHandler.removeCallbacks(sendComfirmMsgRunnable);
        sendMsgHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Scanner-API counterpart of leScanCallback with the same once-per-named-device listing, but
     * the row shows the advertised name rather than a name saved in dataStorage.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            String deviceName = device.getName();
            String deviceAddress = device.getAddress();
            if (!devices.contains(device)) {
                if (device.getName() != null) {
                    devices.add(device);
                    SingleResultFragment singleResultFragment = new SingleResultFragment();
                    singleResultFragments.add(singleResultFragment);
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceName", deviceName);
                    bundle.putString("deviceAddress", deviceAddress);
                    singleResultFragment.setArguments(bundle);
                    ft = fm.beginTransaction();
                    if (isAdded()) {
                        ft.add(R.id.result_container, singleResultFragment).commit();
                    }

                    Log.d(TAG, "deviceName: " + device.getName() + " deviceUuid: " + device.getUuids() + " deviceMac: " + device.getAddress());
                }
            }
        }
    };

}
