/*
 * Lets the user pick one of four listening modes and sends it as a one-byte value to whichever ear
 * devices the shared application object reports as connected. onCreateView inflates the layout,
 * builds the mode-byte table, binds the four buttons, installs click listeners and then calls
 * init. init decides which sides are connected, saves their GATT handles in fields and reads the
 * current mode from the device's status string to highlight the matching button. Each click
 * handler later reads `state` and those handle fields to decide where to write, then moves the
 * highlight to the clicked button.
 */
package com.brisato;

import android.app.Fragment;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ModeFragment extends Fragment {

    /**
     * Root of the inflated layout, kept in a field and returned from onCreateView.
     */
    View view;

    private LinearLayout outsideBtn;
    private LinearLayout restaurantBtn;
    private LinearLayout normalBtn;
    private LinearLayout trafficBtn;
    /**
     * The GATT handle and characteristic fields are assigned only for the sides init finds
     * connected; for any other side they stay null, and the click handlers touch only the sides
     * that `state` names.
     */
    private BluetoothGattCharacteristic leftBluetoothGattCharacteristic;
    private BluetoothGatt leftBluetoothGatt;
    private BluetoothGattCharacteristic rightBluetoothGattCharacteristic;
    private BluetoothGatt rightBluetoothGatt;
    private DeviceInformations deviceInformations;
    /**
     * Row i holds the byte for mode index i (0x00, 0x10, 0x20, 0x30), the same order the switch in
     * init uses to choose a button.
     */
    private byte [][] modeBytes;
    private String TAG="ModeFragment";
    /**
     * Values for `state`: which ear devices are connected, so which ones a click writes to.
     */
    private final static int NON_EAR = -1;
    private final static int LEFT_EAR = 0;
    private final static int RIGHT_EAR = 1;
    private final static int BOTH_EAR= 2;
    private int state=NON_EAR;
    /**
     * Defaults to 1, so the restaurant button is highlighted when no device is connected or the
     * reported byte matches no row.
     */
    private int mode=1;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mode_fragment, container, false);

        // Must be filled before init runs, because init compares the device's mode string against
        // these rows.
        modeBytes=new byte[][]{{(byte)0x00},{(byte)0x10},{(byte)0x20},{(byte)0x30}};
        // Assumes the application class is DeviceInformations; any other application type makes
        // this cast throw.
        deviceInformations = (DeviceInformations)getActivity().getApplication();



        outsideBtn =  (LinearLayout)view.findViewById(R.id.single_outside_btn);
        restaurantBtn =  (LinearLayout)view.findViewById(R.id.single_restaurant_btn);
        normalBtn =  (LinearLayout)view.findViewById(R.id.single_normal_btn);
        trafficBtn =  (LinearLayout)view.findViewById(R.id.single_traffic_btn);

        // Listeners go in before init sets `state` and the handles, which is fine because they
        // read those fields only when a click happens.
        setListener();
        init();
        return view;
    }


    /**
     * Fills the connection fields and `state` from DeviceInformations, works out the current mode
     * and highlights its button; the three connected branches repeat the same parsing.
     */
    private void init(){

        // With both sides connected, only the left device's data decides the initial mode.
        if(deviceInformations.hasRightDeviceConnect()&&deviceInformations.hasLeftDeviceConnect()){
            this.leftBluetoothGatt=deviceInformations.getLeftBluetoothGatt();
            this.leftBluetoothGattCharacteristic=deviceInformations.getLeftBluetoothGattCharacteristic();
            this.rightBluetoothGatt=deviceInformations.getRightBluetoothGatt();
            this.rightBluetoothGattCharacteristic=deviceInformations.getRightBluetoothGattCharacteristic();


            // the current mode byte sits at hex characters 12-14 of the device data
            String data=deviceInformations.getLeftDeviceData();
            // The data string must be at least 14 characters long, or substring throws. Example:
            // if characters 12–13 are "20", they match modeBytes[2], so mode becomes 2 and the
            // traffic button is highlighted.
            String modeHex=data.substring(12,14);

            // There is no break, so the last matching row wins; if no row matches, mode keeps its
            // earlier value.
            for(int i=0;i<4;i++){
                // The comparison is case-sensitive, and bytesToHexString gives lowercase, but
                // every row here turns into decimal digits only, so case never matters for these
                // four values.
                if(modeHex.equals(bytesToHexString(modeBytes[i]))){
                    mode=i;
                }
            }

            state=BOTH_EAR;
        }else if(deviceInformations.hasLeftDeviceConnect()){
            this.leftBluetoothGatt=deviceInformations.getLeftBluetoothGatt();
            this.leftBluetoothGattCharacteristic=deviceInformations.getLeftBluetoothGattCharacteristic();
            state=LEFT_EAR;



            String data=deviceInformations.getLeftDeviceData();
            String modeHex=data.substring(12,14);

            for(int i=0;i<4;i++){
                if(modeHex.equals(bytesToHexString(modeBytes[i]))){
                    mode=i;
                }
            }

        }else if(deviceInformations.hasRightDeviceConnect()){
            this.rightBluetoothGatt=deviceInformations.getRightBluetoothGatt();
            this.rightBluetoothGattCharacteristic=deviceInformations.getRightBluetoothGattCharacteristic();
            state=RIGHT_EAR;
            String data=deviceInformations.getRightDeviceData();
            String modeHex=data.substring(12,14);
            for(int i=0;i<4;i++){
                if(modeHex.equals(bytesToHexString(modeBytes[i]))){
                    mode=i;
                    Log.d(TAG,"mode="+i);
                }
            }
        }else{
            // No device is connected, so mode keeps its default and clicks will write nothing.
            state=NON_EAR;
        }
        // Only the focused background is set here; the other three buttons keep whatever
        // background the layout gives them.
        switch (mode){
            case 0:
                normalBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                break;
            case 1:
                restaurantBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                break;
            case 2:
                trafficBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                break;
            case 3:
                outsideBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                break;
        }
    }

    /**
     * Each of the four handlers writes its own mode byte to the sides named by `state`, then
     * focuses its own button and resets the other three. The highlight changes even when `state`
     * is NON_EAR and nothing is sent.
     */
    private void setListener(){

        normalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] modeValue =new byte[] {(byte)0x00};
                // In BOTH_EAR the right side is written first and then the left, one straight
                // after the other, without waiting for the first write's callback.
                switch (state){
                    case LEFT_EAR:
                        leftBluetoothGattCharacteristic.setValue(modeValue);
                        leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                        break;
                    case RIGHT_EAR:
                        rightBluetoothGattCharacteristic.setValue(modeValue);
                        rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);
                        break;
                    case BOTH_EAR:
                        rightBluetoothGattCharacteristic.setValue(modeValue);
                        rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);
                        leftBluetoothGattCharacteristic.setValue(modeValue);
                        leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                        break;
                }
                // The highlight follows the click locally; nothing here waits for the device to
                // confirm the change.
                normalBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                restaurantBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                trafficBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                outsideBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));

                Log.d("mode","send 0x00 to device");
            }
        });

        restaurantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte [] modeValue =new byte[] {(byte)0x10};
                switch (state){
                    case LEFT_EAR:
                        leftBluetoothGattCharacteristic.setValue(modeValue);
                        leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                        break;
                    case RIGHT_EAR:
                        rightBluetoothGattCharacteristic.setValue(modeValue);
                        rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);
                        break;
                    case BOTH_EAR:
                        rightBluetoothGattCharacteristic.setValue(modeValue);
                        rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);
                        leftBluetoothGattCharacteristic.setValue(modeValue);
                        leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                        break;
                }
                normalBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                restaurantBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                trafficBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                outsideBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));

                Log.d("mode","send 0x10 to device");
            }
        });

        trafficBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte [] modeValue =new byte[] {(byte)0x20};
                switch (state){
                    case LEFT_EAR:
                        leftBluetoothGattCharacteristic.setValue(modeValue);
                        leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                        break;
                    case RIGHT_EAR:
                        rightBluetoothGattCharacteristic.setValue(modeValue);
                        rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);
                        break;
                    case BOTH_EAR:
                        rightBluetoothGattCharacteristic.setValue(modeValue);
                        rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);
                        leftBluetoothGattCharacteristic.setValue(modeValue);
                        leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                        break;
                }
                normalBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                restaurantBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                trafficBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                outsideBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));

                Log.d("mode","send 0x20 to device");
            }
        });

        outsideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other three handlers, this one sends through DeviceInformations'
                // helper methods instead of using the GATT fields directly.
                byte [] modeValue =new byte[] {(byte)0x30};
                switch (state){
                    case LEFT_EAR:
                        deviceInformations.sendMsgToLeftDevice(modeValue);
                        break;
                    case RIGHT_EAR:
                        deviceInformations.sendMsgToRightDevice(modeValue);
                        break;
                    case BOTH_EAR:
                        deviceInformations.sendMsgToRightDevice(modeValue);
                        deviceInformations.sendMsgToLeftDevice(modeValue);
                        break;
                }
                normalBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                restaurantBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                trafficBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                outsideBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                Log.d("mode","send 0x30 to device");
            }
        });
    }
    /**
     * Turns each byte into two lowercase hex digits, e.g. {0x30} gives "30" and {(byte)0xAB, 0x05}
     * gives "ab05"; null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking stops negative bytes from sign-extending: (byte)0xF0 is -16, and -16 & 0xFF
            // is 240, which gives "f0".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 produce a single digit, so a leading zero is added; 0x05 gives "5",
            // which becomes "05".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
