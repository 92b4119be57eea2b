/*
 * Keeps the app-wide state for two Bluetooth LE devices, a left and a right ear, and drives their
 * GATT links. setLeftBluetoothGatt or setRightBluetoothGatt connects to an address. The callback
 * then discovers services, binds a write characteristic, enables notifications on a read
 * characteristic and starts a timed chain that writes four single bytes with retries. Incoming
 * notifications become hex strings, stored as a 14-character data frame or a 2-character battery
 * level. Disconnects and failed chains raise an AttentionDialog and reset MainActivity's state.
 * setBluetoothAdapter and setActivity must run before any connect, since the connect path
 * dereferences the adapter, dataStorage and the activity.
 */
package com.brisato;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds one GATT link, write characteristic, address, name, data frame, battery level and connect
 * flag per ear. The left and right members mirror each other, so a change to one side usually
 * needs the same change on the other.
 */
public class DeviceInformations extends Application{
    //all device data
    //bluetooth
    public DataStorage dataStorage;
    private BluetoothAdapter  bluetoothAdapter;//蓝牙设配器
    private BluetoothGatt leftBluetoothGatt;//左耳gatt
    private BluetoothGattCharacteristic leftBluetoothGattCharacteristic;//左耳write
    private BluetoothGatt rightBluetoothGatt;//右耳gatt
    private BluetoothGattCharacteristic rightBluetoothGattCharacteristic;//右耳 write
    private BluetoothDevice leftDevice;//左耳设备信息
    private BluetoothDevice rightDevice;//右耳设备信息
    /**
     * Progress dialog shown by swapEar. While it is showing, the next left notification or right
     * service discovery schedules its dismissal through delayClose.
     */
    SingleTextDialog singleTextDialog;
    /**
     * Five rows of ten one-byte arrays. getVolumeByte hands out this same array, so a caller that
     * writes into it changes the table for every later caller.
     */
    private byte[][][] volumeByte = {                //volume data to send
            {{0x02},{0x0A},{0x12},{0x1A},{0x22},{0x2A},{0x3A},{0x4A},{0x5A},{0x72}},
            {{0x03},{0x0B},{0x13},{0x1B},{0x23},{0x2B},{0x3B},{0x4B},{0x5B},{0x73}},
            {{0x04},{0x0C},{0x14},{0x1C},{0x24},{0x2C},{0x3C},{0x4C},{0x5C},{0x74}},
            {{0x05},{0x0D},{0x15},{0x1D},{0x25},{0x2D},{0x3D},{0x4D},{0x5D},{0x75}},
            {{0x06},{0x0E},{0x16},{0x1E},{0x26},{0x2E},{0x3E},{0x4E},{0x5E},{0x76}}
    };
    private String leftDeviceAddress;//左耳地址
    private String leftDeviceName;//左耳昵称
    private String rightDeviceAddress;//右耳地址
    private String rightDeviceName;//右耳昵称

    /**
     * Full UUID strings of every characteristic in the write service. Each service discovery for
     * that ear rebuilds it from scratch, and it is empty until the first discovery.
     */
    private List<String> leftUUIDList = new ArrayList<>();
    private List<String> rightUUIDList = new ArrayList<>();
    
    /**
     * Set by callers through setGet...FromStorage and cleared again when that ear connects or
     * disconnects. This class reads them only to decide whether to clear them.
     */
    private boolean isGetLeftDataFromStorage = false;
    private boolean isGetRightDataFromStorage = false;

    private String TAG = "deviceInformation";
    /**
     * Bluetooth base UUID suffix. Appending it to an eight-hex-digit prefix gives a full 128-bit
     * UUID string, e.g. "0000fff1" + uuidEnd for the default read characteristic.
     */
    private String uuidEnd = "-0000-1000-8000-00805f9b34fb";

    /**
     * These four are defaults only. setActivity replaces each with a stored prefix plus uuidEnd
     * when dataStorage holds one, and the setters replace them outright.
     */
    private String service_UUID = "0000fff0" + uuidEnd;//写service
    private String characteristic_UUID = "0000fff2" + uuidEnd;//写frist character
    private String readService_UUID = "0000fff0" + uuidEnd;//读service
    private String readCharacteristic_UUID = "0000fff1" + uuidEnd;//读 character
    /**
     * Descriptor looked up on the read characteristic during discovery and in setLeftReadUUID and
     * setRightReadUUID.
     */
    private String readDesc_UUID = "00002902" + uuidEnd;//read's desc

    /**
     * Starts as 14 hex characters, the length onCharacteristicChanged requires before it
     * overwrites the field. swapEar may move the value to the other side or set it to null.
     */
    private String leftDeviceData = "71727374757600";//左耳数据
    private String rightDeviceData = "71727374757600";//右耳数据

    public String getService_UUID() {
        return service_UUID;
    }

    public void setService_UUID(String service_UUID) {
        this.service_UUID = service_UUID;
    }

    public String getCharacteristic_UUID() {
        return characteristic_UUID;
    }

    public void setCharacteristic_UUID(String characteristic_UUID) {
        this.characteristic_UUID = characteristic_UUID;
    }

    public String getReadService_UUID() {
        return readService_UUID;
    }

    public void setReadService_UUID(String readService_UUID) {
        this.readService_UUID = readService_UUID;
    }

    public String getReadCharacteristic_UUID() {
        return readCharacteristic_UUID;
    }

    public void setReadCharacteristic_UUID(String readCharacteristic_UUID) {
        this.readCharacteristic_UUID = readCharacteristic_UUID;
    }

    public String getReadDesc_UUID() {
        return readDesc_UUID;
    }

    public void setReadDesc_UUID(String readDesc_UUID) {
        this.readDesc_UUID = readDesc_UUID;
    }

    public byte[][][] getVolumeByte() {
        return volumeByte;
    }


    public void setGetLeftDataFromStorage() {
        this.isGetLeftDataFromStorage = true;
    }

    public void setGetRightDataFromStorage() {
        this.isGetRightDataFromStorage = true;
    }

    public void resetGetLeftDataFromStorage() {
        this.isGetLeftDataFromStorage = false;
    }

    public void resetGetRightDataFromStorage() {
        this.isGetRightDataFromStorage = false;
    }

    /**
     * True from STATE_CONNECTED until a disconnect, swapEar, disconnectLeft/Right or a failed send
     * chain. sendMsgTo...Device refuses to write while it is false, and the chain's last step sets
     * it again.
     */
    private boolean isLeftDeviceConnect = false;//左耳是否已经连接
    private boolean isRightDeviceConnect = false;//右耳是否已经连接

    public void setLeftDeviceConnect(){
        isLeftDeviceConnect = true;
    }

    public void setRightDeviceConnect(){
        isRightDeviceConnect = true;
    }

    public void resetLeftDeviceConnect(){isLeftDeviceConnect = false;}

    public void resetRightDeviceConnect(){isRightDeviceConnect = false;}

    public boolean hasLeftDeviceConnect(){return isLeftDeviceConnect;}

    public boolean hasRightDeviceConnect(){return isRightDeviceConnect;}

    public String getLeftDeviceAddress() {
        return leftDeviceAddress;
    }

    public String getRightDeviceAddress() {
        return rightDeviceAddress;
    }

    public String getLeftDeviceData() {
        return leftDeviceData;
    }

    public String getLeftDeviceName(){
        return leftDeviceName;
    }

    public String getRightDeviceName(){
        return rightDeviceName;
    }

    public void setLeftDeviceData(String leftDeviceData) {
        this.leftDeviceData = leftDeviceData;
    }

    public String getRightDeviceData() {
        return rightDeviceData;
    }

    /**
     * Reads 50 until the first 2-character notification from that ear replaces it. swapEar does
     * not exchange these values.
     */
    private int leftDeviceBattery = 50;
    private int rightDeviceBattery = 50;

    public int getLeftDeviceBattery() {
        return leftDeviceBattery;
    }

    public void setLeftDeviceBattery(int leftDeviceBattery) {
        this.leftDeviceBattery = leftDeviceBattery;
    }

    public int getRightDeviceBattery() {
        return rightDeviceBattery;
    }

    public void setRightDeviceBattery(int rightDeviceBattery) {
        this.rightDeviceBattery = rightDeviceBattery;
    }

    public void setRightDeviceData(String rightDeviceData) {
        this.rightDeviceData = rightDeviceData;
    }

    private Activity activity;
    /**
     * Counts setActivity calls on this instance. Each call builds TAG from the current count and
     * then increments it, so the first tag says no.0.
     */
    int no = 0;
    /**
     * Must be called before any connect. It creates a fresh DataStorage for the activity, which
     * every connect, UUID lookup and disconnect uses. It also stores the activity that
     * connectGatt, the dialogs and the UI updates need.
     */
    public void setActivity(Activity activity) {
        dataStorage = new DataStorage(activity);
        this.activity = activity;
        TAG = "deviceInformation no." + no + "  " + activity.toString();
        Log.d(TAG,activity.toString() + "create a deviceinfo");
        no++;
        // Stored values are prefixes only and uuidEnd is appended, so a stored "0000fff1" yields
        // the same UUID as the default. A missing key leaves the current value.
        if (dataStorage.hasData("readUUID")){
            this.readCharacteristic_UUID = dataStorage.getData("readUUID") + uuidEnd;
        }
        if (dataStorage.hasData("readSerUUID")){
            this.readService_UUID = dataStorage.getData("readSerUUID") + uuidEnd;
        }
        if (dataStorage.hasData("writeUUID")){
            this.characteristic_UUID = dataStorage.getData("writeUUID") + uuidEnd;
        }
        if (dataStorage.hasData("writeSerUUID")){
            this.service_UUID = dataStorage.getData("writeSerUUID") + uuidEnd;
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public BluetoothGattCharacteristic getLeftBluetoothGattCharacteristic() {
        return leftBluetoothGattCharacteristic;
    }

    public void setLeftBluetoothGattCharacteristic(BluetoothGattCharacteristic leftBluetoothGattCharacteristic) {
        this.leftBluetoothGattCharacteristic = leftBluetoothGattCharacteristic;
    }

    public BluetoothGatt getLeftBluetoothGatt() {
        return leftBluetoothGatt;
    }

    AttentionDialog attentionDialog = new AttentionDialog();

    /**
     * Opens a GATT link to the address as the left ear. getRemoteDevice throws for a malformed
     * address, and everything below depends on the adapter and dataStorage set earlier.
     */
    public void setLeftBluetoothGatt(String deviceAddress) {

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        dataStorage.setLeftEarData(deviceAddress);
        leftDevice = device;
        leftDeviceAddress = leftDevice.getAddress();
        // If dataStorage has an entry under the address, it is used as the name. Otherwise the
        // name the adapter reports is saved under the address for later connects.
        if (dataStorage.hasData(leftDeviceAddress)){
            leftDeviceName = dataStorage.getData(leftDeviceAddress);
        }else {
            leftDeviceName = leftDevice.getName();
            dataStorage.setData(leftDeviceAddress,leftDeviceName);
        }
        if (device != null) {
            /*
            BluetoothGattCallback callback{
                1.connect state change------------>discover service
                2.service discover------------>setCharacteristicNotification-------->write desc----
                3.characteristic change------------->receive data or battery
             */
            leftBluetoothGatt = device.connectGatt(activity, false, new BluetoothGattCallback() {
                @Override//device状态发生变化，顺便连接、断连
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        // Discovery is requested before anything else. Its result arrives later in
                        // onServicesDiscovered, which binds the characteristics and starts the
                        // send chain.
                        gatt.discoverServices();
                        //device connect
                        setLeftDeviceConnect();//set device state of device one is connect
                        // Compares exact classes, so only a MainActivity instance itself gets
                        // updateUI; subclasses and other screens are skipped.
                        if (activity != null && activity.getClass() == MainActivity.class){
                            Log.d(TAG,"updateUI");
                            ((MainActivity)activity).updateUI();
                        }
                        if (isGetLeftDataFromStorage){
                            resetGetLeftDataFromStorage();
                        }
                        //若存在
                        AttentionDialog tempDialog = (AttentionDialog) activity.getFragmentManager().findFragmentByTag("leftEarDialog");
                        // Removes a warning dialog left over from an earlier disconnect of this
                        // ear, found by its fragment tag.
                        if (tempDialog != null){
                            tempDialog.dismiss();
                        }
                    }
                    if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        //设备断开连接
                        //设置设备断开连接。
                        resetLeftDeviceConnect();//set device state as not connect
                        resetGetLeftDataFromStorage();

                        // Every disconnect builds a new dialog into the shared attentionDialog
                        // field, which onServicesDiscovered and closeLeftConnect also use.
                        // deviceSide 0 marks the left ear.
                        attentionDialog = new AttentionDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceName",dataStorage.getData(leftDeviceAddress));
                        bundle.putString("deviceAddress",device.getAddress());
                        bundle.putInt("deviceSide",0);
                        attentionDialog.setArguments(bundle);

                        // Shown only while this side still holds a GATT reference and the current
                        // screen is not WelcomeActivity. Any exception from show is only logged.
                        if (hasLeftDevice() && activity != null && activity.getClass() != WelcomeActivity.class && !attentionDialog.isAdded()){
                            try {
                                attentionDialog.show(activity.getFragmentManager(),"leftEarDialog");
                            }catch (Exception e){
                                Log.d(TAG, e.toString());
                            }
                        }

                        if (activity != null && activity.getClass() == MainActivity.class){
                            ((MainActivity)activity).resetLeftDeviceState();
                        }

                        // Closing releases the link, but the field keeps the closed object.
                        // hasLeftDevice() therefore stays true, and a later swapEar still treats
                        // this ear as present.
                        leftBluetoothGatt.close();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {//能获取UUID 主从readcharacteristic
                    super.onServicesDiscovered(gatt, status);
                    Log.d(TAG,"---------------------------------------------setLeftChara----------------------------------");
                    // The write characteristic is looked up in the service named by service_UUID,
                    // which setActivity may have replaced with a stored prefix.
                    BluetoothGattService bluetoothGattService = leftBluetoothGatt.getService(UUID.fromString(service_UUID));
                    //get all make sense UUID
                    leftUUIDList.clear();
                    // getLeftUUIDList exposes this list, and setLeftWriteUUID and setLeftReadUUID
                    // take UUID strings of the same form.
                    for (BluetoothGattCharacteristic tempCharacteristic: bluetoothGattService.getCharacteristics()){//check all characteristic in certain GATT service.
                        leftUUIDList.add(tempCharacteristic.getUuid().toString());
                    }

                    // A per-ear UUID saved by setLeftWriteUUID takes priority and is used as a
                    // full UUID string, unlike setActivity's stored prefixes. Otherwise the
                    // class-wide characteristic_UUID applies.
                    if (dataStorage.hasLeftEarWriteUUID()){
                        leftBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(dataStorage.getLeftEarWriteUUID()));
                    }else {
                        leftBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(characteristic_UUID));
                    }

                    BluetoothGattCharacteristic readBluetoothGattCharacteristic;

                    // The read side is resolved the same way: the stored per-ear read UUID first,
                    // readCharacteristic_UUID as the fallback.
                    BluetoothGattService readBluetoothGattService = leftBluetoothGatt.getService(UUID.fromString(readService_UUID));
                    if (dataStorage.hasLeftEarReadUUID()){
                        readBluetoothGattCharacteristic = readBluetoothGattService.getCharacteristic(UUID.fromString(dataStorage.getLeftEarReadUUID()));
                    }else {
                        readBluetoothGattCharacteristic = readBluetoothGattService.getCharacteristic(UUID.fromString(
                                readCharacteristic_UUID));
                    }

                    // Notifications need both steps. The local enable lets onCharacteristicChanged
                    // fire, and writing ENABLE_NOTIFICATION_VALUE to the descriptor asks the
                    // device to send them.
                    leftBluetoothGatt.setCharacteristicNotification(readBluetoothGattCharacteristic,true);//nessessary to set read characteristic notify
                    BluetoothGattDescriptor readBluetoothGattDescriptor = readBluetoothGattCharacteristic.getDescriptor(UUID.fromString(readDesc_UUID));
                    readBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    leftBluetoothGatt.writeDescriptor(readBluetoothGattDescriptor);

                    // When a link comes back after a disconnect warning, that warning closes once
                    // services are ready.
                    if (attentionDialog != null && attentionDialog.isAdded()){
                        attentionDialog.dismiss();
                    }

                    // Starts the four-byte send chain. updateLeftData ignores the call if a chain
                    // for this ear is already running.
                    updateLeftData();
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    try {
                        // bytesToHexString returns null for an empty value. The length call then
                        // throws and the catch logs it, so an empty notification changes nothing.
                        String data = bytesToHexString(characteristic.getValue());
                        Log.d(TAG, bytesToHexString(characteristic.getValue()));
                        // Only two lengths are used: 14 hex characters (7 bytes) replace the
                        // stored data frame, and 2 characters (1 byte) are a battery level. Any
                        // other length is ignored apart from the dialog check below.
                        if (data.length() == 14){
                            setLeftDeviceData(data);
                        }else if (data.length() == 2){
                            // Parsed as base 16, so a notification byte 0x4B arrives as "4b" and
                            // stores 75.
                            setLeftDeviceBattery(Integer.parseInt(data,16));
                            if (activity != null && activity.getClass() == MainActivity.class){
                                Log.d(TAG,"updateUI");
                                ((MainActivity)activity).updateUI();
                            }
                        }
                        // While swapEar's progress dialog is showing, each left notification
                        // schedules its dismissal four seconds later.
                        if (singleTextDialog != null && singleTextDialog.isAdded()){
                            delayClose();
                        }
                    }catch (Exception e){
                        Log.d(TAG,e.toString());
                    }

                }

            });
        }
    }

    /**
     * Dismisses singleTextDialog 4000 ms later on the main looper, whichever thread calls this.
     */
    private void delayClose(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the delay expires. It dismisses whatever dialog swapEar
                // stored last, not necessarily the one showing when this was posted.
                singleTextDialog.dismiss();
            }
        },4000);
    }

    public BluetoothGattCharacteristic getRightBluetoothGattCharacteristic() {
        return rightBluetoothGattCharacteristic;
    }

    public void setRightBluetoothGattCharacteristic(BluetoothGattCharacteristic rightBluetoothGattCharacteristic) {
        this.rightBluetoothGattCharacteristic = rightBluetoothGattCharacteristic;
    }

    public BluetoothGatt getRightBluetoothGatt() {
        return rightBluetoothGatt;
    }

    /**
     * Mirror of setLeftBluetoothGatt for the right ear, with tag "rightEarDialog" and deviceSide
     * 1. One difference: the right callback schedules delayClose after service discovery rather
     * than after notifications.
     */
    public void setRightBluetoothGatt(String deviceAddress) {

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        dataStorage.setRightEarData(deviceAddress);
        rightDevice = device;
        rightDeviceAddress = rightDevice.getAddress();
        if (dataStorage.hasData(rightDeviceAddress)){
            rightDeviceName = dataStorage.getData(rightDeviceAddress);
        }else {
            rightDeviceName = rightDevice.getName();
            dataStorage.setData(rightDeviceAddress,rightDeviceName);
        }

        if (device != null) {
            /*
            BluetoothGattCallback callback{
                1.connect state change------------>discover service
                2.service discover------------>setCharacteristicNotification-------->write desc----
                3.characteristic change------------->receive data or battery
             */
            rightBluetoothGatt = device.connectGatt(activity, false, new BluetoothGattCallback() {
                @Override//device状态发生变化，顺便连接、断连
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        gatt.discoverServices();

                        //device connect
                        setRightDeviceConnect();//set device state of device one is connect

                        if (activity != null && activity.getClass() == MainActivity.class){
                            Log.d(TAG,"updateUI");
                            ((MainActivity)activity).updateUI();
                        }
                        if (isGetRightDataFromStorage){
                            resetGetRightDataFromStorage();
                        }
                        AttentionDialog tempDialog = (AttentionDialog) activity.getFragmentManager().findFragmentByTag("rightEarDialog");
                        if (tempDialog != null){
                            tempDialog.dismiss();
                        }
                    }
                    if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        //设备断开连接
                        //设置设备断开连接。
                        resetRightDeviceConnect();//set device state as not connect
                        resetGetRightDataFromStorage();
                        // As on the left, each disconnect builds a fresh dialog into the shared
                        // attentionDialog field; deviceSide 1 marks the right ear.
                        attentionDialog = new AttentionDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceName",dataStorage.getData(rightDeviceAddress));
                        bundle.putString("deviceAddress",device.getAddress());
                        bundle.putInt("deviceSide",1);
                        attentionDialog.setArguments(bundle);
                        if (hasRightDevice() && activity != null && activity.getClass() != WelcomeActivity.class && !attentionDialog.isAdded()){
                            try {
                                attentionDialog.show(activity.getFragmentManager(),"rightEarDialog");
                            }catch (Exception e){
                                Log.d(TAG, e.toString());
                            }
                        }
                        resetRightDeviceConnect();//set device state as not connect

                        if (activity != null && activity.getClass() == MainActivity.class){
                            ((MainActivity)activity).resetRightDeviceState();
                        }

                        // Closed but not nulled, so hasRightDevice() stays true.
                        rightBluetoothGatt.close();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    BluetoothGattService bluetoothGattService = rightBluetoothGatt.getService(UUID.fromString(service_UUID));
                    Log.d(TAG, "set right gattservice-----------------------------");
                    //get all make sense UUID
                    rightUUIDList.clear();
                    for (BluetoothGattCharacteristic tempCharacteristic: bluetoothGattService.getCharacteristics()){//check all characteristic in certain GATT service.
                        rightUUIDList.add(tempCharacteristic.getUuid().toString());
                    }

                    // Same priority as the left: the stored per-ear write UUID as a full string
                    // first, the class default as the fallback.
                    if (dataStorage.hasRightEarWriteUUID()){
                        rightBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(dataStorage.getRightEarWriteUUID()));
                    }else {
                        rightBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(characteristic_UUID));
                    }
                    BluetoothGattService readBluetoothGattService = rightBluetoothGatt.getService(UUID.fromString(readService_UUID));

                    BluetoothGattCharacteristic readBluetoothGattCharacteristic;
                    if (dataStorage.hasRightEarReadUUID()){
                        readBluetoothGattCharacteristic = readBluetoothGattService.getCharacteristic(UUID.fromString(dataStorage.getRightEarReadUUID()));
                    }else {
                        readBluetoothGattCharacteristic = readBluetoothGattService.getCharacteristic(UUID.fromString(
                                readCharacteristic_UUID));
                    }

                    rightBluetoothGatt.setCharacteristicNotification(readBluetoothGattCharacteristic,true);//nessessary to set read characteristic notify
                    BluetoothGattDescriptor readBluetoothGattDescriptor = readBluetoothGattCharacteristic.getDescriptor(UUID.fromString(readDesc_UUID));
                    readBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    rightBluetoothGatt.writeDescriptor(readBluetoothGattDescriptor);

                    if (attentionDialog != null && attentionDialog.isAdded()){
                        attentionDialog.dismiss();
                    }
                    // Starts the right send chain before the swap-progress check below.
                    updateRightData();
                    // On this side the swap dialog's dismissal is tied to service discovery, not
                    // to notifications.
                    if (singleTextDialog != null && singleTextDialog.isAdded()){
                        delayClose();
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    try {
                        String data = bytesToHexString(characteristic.getValue());
                        Log.d(TAG, bytesToHexString(characteristic.getValue()));
                        // As on the left, 14 characters are the 7-byte data frame and 2
                        // characters a battery value.
                        if (data.length() == 14){
                            setRightDeviceData(data);
                        }else if (data.length() == 2){
                            setRightDeviceBattery(Integer.parseInt(data,16));
                            if (activity != null && activity.getClass() == MainActivity.class){
                                Log.d(TAG,"updateUI");
                                ((MainActivity)activity).updateUI();
                            }
                        }
                    }catch (Exception e){
                        Log.d(TAG, e.toString());
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, which the next left discovery clears and refills.
     */
    public List<String> getLeftUUIDList() {
        return leftUUIDList;
    }

    /**
     * Reports the UUID onServicesDiscovered would bind: the stored per-ear value if present,
     * otherwise the class-wide default.
     */
    public String getLeftWriteUUID(){
        return dataStorage.hasLeftEarWriteUUID() ? dataStorage.getLeftEarWriteUUID() : this.characteristic_UUID;
    }

    public String getLeftReadUUID(){
        return dataStorage.hasLeftEarReadUUID() ? dataStorage.getLeftEarReadUUID() : this.readCharacteristic_UUID;
    }

    public String getRightWriteUUID(){
        return dataStorage.hasRightEarWriteUUID() ? dataStorage.getRightEarWriteUUID() : this.characteristic_UUID;
    }

    public String getRightReadUUID(){
        return dataStorage.hasRightEarReadUUID() ? dataStorage.getRightEarReadUUID() : this.readCharacteristic_UUID;
    }

    /**
     * Saves the choice for future discoveries and rebinds the write characteristic on the current
     * link at once, so it needs an open left link with services already discovered. A UUID not in
     * the write service leaves the characteristic null, and sendMsgToLeftDevice then returns
     * false.
     */
    public void setLeftWriteUUID(String uuid){
        if (dataStorage.hasLeftEarWriteUUID()){
            dataStorage.removeLeftEarWriteUUID();
        }
        dataStorage.setLeftEarWriteUUID(uuid);
        BluetoothGattService bluetoothGattService = leftBluetoothGatt.getService(UUID.fromString(service_UUID));
        leftBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(uuid));
    }

    /**
     * Saves the read UUID and enables notifications on it at once, looking the characteristic up
     * in the service named by service_UUID. If the characteristic lacks the notification
     * descriptor, getDescriptor returns null and the resulting exception is logged as "none desc".
     */
    public void setLeftReadUUID(String uuid){
        if (dataStorage.hasLeftEarReadUUID()){
            dataStorage.removeLeftEarReadUUID();
        }
        dataStorage.setLeftEarReadUUID(uuid);

        BluetoothGattService bluetoothGattService = leftBluetoothGatt.getService(UUID.fromString(service_UUID));
        BluetoothGattCharacteristic readBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(uuid));
        leftBluetoothGatt.setCharacteristicNotification(readBluetoothGattCharacteristic,true);//nessessary to set read characteristic notify
        try{
            BluetoothGattDescriptor readBluetoothGattDescriptor = readBluetoothGattCharacteristic.getDescriptor(UUID.fromString(readDesc_UUID));
            readBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            leftBluetoothGatt.writeDescriptor(readBluetoothGattDescriptor);
        }catch (Exception e){
            Log.d(TAG,"none desc");
        }
    }

    public List<String> getRightUUIDList() {
        return rightUUIDList;
    }

    /**
     * Right-ear mirror of setLeftWriteUUID, with the same preconditions.
     */
    public void setRightWriteUUID(String uuid){
        if (dataStorage.hasRightEarWriteUUID()){
            dataStorage.removeRightEarWriteUUID();
        }
        dataStorage.setRightEarWriteUUID(uuid);
        BluetoothGattService bluetoothGattService = rightBluetoothGatt.getService(UUID.fromString(service_UUID));
        rightBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(uuid));
    }

    /**
     * Right-ear mirror of setLeftReadUUID, with the same lookup and the same "none desc" handling.
     */
    public void setRightReadUUID(String uuid){
        if (dataStorage.hasRightEarReadUUID()){
            dataStorage.removeRightEarReadUUID();
        }
        dataStorage.setRightEarReadUUID(uuid);
        BluetoothGattService bluetoothGattService = rightBluetoothGatt.getService(UUID.fromString(service_UUID));
        BluetoothGattCharacteristic readBluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(uuid));
        rightBluetoothGatt.setCharacteristicNotification(readBluetoothGattCharacteristic,true);//nessessary to set read characteristic notify
        try{
            BluetoothGattDescriptor readBluetoothGattDescriptor = readBluetoothGattCharacteristic.getDescriptor(UUID.fromString(readDesc_UUID));
            readBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            rightBluetoothGatt.writeDescriptor(readBluetoothGattDescriptor);
        }catch (Exception e){
            Log.d(TAG,"none desc");
        }
    }


    /**
     * Only replaces the device reference; the GATT link, address and name fields stay as they are.
     */
    public void setLeftDevice(BluetoothDevice bluetoothDevice){
        leftDevice = bluetoothDevice;
    }
    public void setRightDevice(BluetoothDevice bluetoothDevice){
        rightDevice = bluetoothDevice;
    }

    public BluetoothDevice getRightDevice() {
        return rightDevice;
    }

    public BluetoothDevice getLeftDevice() {
        return leftDevice;
    }

    /**
     * True once a connect has stored a link, until disconnectLeft or swapEar clears it. A closed
     * link still counts, because disconnects and closeLeftConnect close without nulling.
     */
    public boolean hasLeftDevice(){
        return leftBluetoothGatt != null;
    }

    public boolean hasRightDevice(){
        return rightBluetoothGatt != null;
    }


    /**
     * Writes only while the left ear is flagged connected; otherwise it returns false without
     * trying. The result is whether writeCharacteristic started the write. A null characteristic
     * or link throws inside the try and also yields false.
     */
    public boolean sendMsgToLeftDevice(byte[] hex) {
        boolean result = false;
        if (hasLeftDeviceConnect()){
            try {
                getLeftBluetoothGattCharacteristic().setValue(hex);
                result = leftBluetoothGatt.writeCharacteristic(getLeftBluetoothGattCharacteristic());

                Log.d(TAG, "send" + hex + "  " + result);
            }catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * Right-ear counterpart of sendMsgToLeftDevice, with the same false cases.
     */
    public boolean sendMsgToRightDevice(byte[] hex) {
        boolean result = false;
        if (hasRightDeviceConnect()){
            try {
                getRightBluetoothGattCharacteristic().setValue(hex);
                result = rightBluetoothGatt.writeCharacteristic(getRightBluetoothGattCharacteristic());

                Log.d(TAG, "send" + hex + "  " + result);
            }catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * Turns bytes into lowercase two-digit hex with no separators. Null or an empty array gives
     * null, not an empty string.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        String s;
        if (src == null || src.length <= 0) {
            s = null;
        } else
        {
            for (int i = 0; i < src.length; i++) {
                // Masking removes sign extension: (byte)0xF5 is -11, and & 0xFF gives 245, written
                // "f5". 0x0A gives "a", and the zero appended before it makes "0a".
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            s = stringBuilder.toString();
        }
        return s;
    }

    //左右耳处理
    //改变两个字符串的值并重启两个设备
    public void swapEar(){
        // Moves each connected device to the other side by closing its link and reconnecting its
        // address as the other ear. dataStorage.exchangeEarData runs before any link changes. With
        // no link on either side, only the dialog and that exchange happen.
        Log.d(TAG,"left  " + leftDeviceAddress + " right  " + rightDeviceAddress);
        // Progress dialog shown on the activity. A later delayClose dismisses it, triggered from
        // the callbacks once the reconnected links report in.
        singleTextDialog = new SingleTextDialog();
        Bundle bundle = new Bundle();
        bundle.putString("text",activity.getResources().getString(R.string.executing));
        singleTextDialog.setArguments(bundle);
        singleTextDialog.show(activity.getFragmentManager(),"singleTextDialog");

        dataStorage.exchangeEarData();
        // Left-only case: the address moves to the right side, the left link is closed and the
        // same device is reconnected as the right ear. Then the left address, link, data and flag
        // are cleared, and the data frame moves with the device.
        if (hasLeftDevice() && !hasRightDevice()){
            Log.d(TAG,"left");
            rightDeviceAddress = leftDeviceAddress;
            leftBluetoothGatt.close();
            setRightBluetoothGatt(rightDeviceAddress);

            leftDeviceAddress = null;
            leftBluetoothGatt = null;

            rightDeviceData = leftDeviceData;
            leftDeviceData = null;

            resetLeftDeviceConnect();


        }else if (hasRightDevice() && !hasLeftDevice()){
            // The right-only case mirrors it, except that the right fields are cleared before
            // setLeftBluetoothGatt runs.
            Log.d(TAG,"right");
            leftDeviceAddress = rightDeviceAddress;
            rightBluetoothGatt.close();
            rightDeviceAddress = null;
            rightBluetoothGatt = null;
            setLeftBluetoothGatt(leftDeviceAddress);

            leftDeviceData = rightDeviceData;
            rightDeviceData = null;

            resetRightDeviceConnect();

        }else if (hasRightDevice() && hasLeftDevice()){
            // Both connected: addresses and data frames are swapped through temp. Both connect
            // flags are cleared, so sends are refused until each new link reports STATE_CONNECTED.
            Log.d(TAG,"left&right");

            String temp = leftDeviceAddress;
            leftDeviceAddress = rightDeviceAddress;
            rightDeviceAddress = temp;

            temp = leftDeviceData;
            leftDeviceData = rightDeviceData;
            rightDeviceData = temp;

            resetRightDeviceConnect();
            resetLeftDeviceConnect();

            // The old links are closed, as in the single-ear cases, so their callbacks end.
            leftBluetoothGatt.close();
            rightBluetoothGatt.close();
            // Right is reconnected first, then left. Each call reads the address swapped above and
            // passes it to dataStorage again.
            setRightBluetoothGatt(rightDeviceAddress);
            setLeftBluetoothGatt(leftDeviceAddress);
        }
    }

    /**
     * Drops the left ear: disconnects and closes the link, clears the address, flag and reference,
     * then calls dataStorage.cleanLeftData. Afterwards hasLeftDevice() is false. Requires a
     * non-null left link.
     */
    public void disconnectLeft(){
        leftBluetoothGatt.disconnect();
        leftBluetoothGatt.close();
        leftDeviceAddress = null;
        isLeftDeviceConnect = false;
        leftBluetoothGatt = null;
        dataStorage.cleanLeftData();
    }

    /**
     * Right-ear counterpart of disconnectLeft, with the same non-null link requirement.
     */
    public void disconnectRight(){
        rightBluetoothGatt.disconnect();
        rightBluetoothGatt.close();
        rightDeviceAddress = null;
        isRightDeviceConnect = false;
        rightBluetoothGatt = null;
        dataStorage.cleanRightData();
    }

    /**
     * Parses pairs of hex characters into bytes; an odd trailing character is dropped, so "3A5"
     * gives len 1 and one byte. toByte looks up only 0-9 and A-F.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The high digit is shifted four bits, then ORed with the low one: "3A" gives 3 << 4 |
            // 10 = 58, i.e. 0x3A.
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * Returns the digit's index in the uppercase table; a character not in it gives -1.
     */
    private static byte toByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructed
     * this object; every send-chain runnable runs there.
     */
    Handler updateHandler = new Handler();

    /**
     * Guards so only one send chain per ear is in flight. Cleared when a chain completes or gives
     * up.
     */
    boolean isLeftUpdating = false;
    boolean isRightUpdating = false;
    /**
     * Failure counters shared by all four steps of a chain and reset only when a new chain starts,
     * so failures at different steps add up.
     */
    int leftSendTryTime;
    int rightSendTryTime;
    int totalTrytime = 10;

    /**
     * Milliseconds between chain steps and between retries. A chain with no failures sends its
     * four bytes about 600, 1200, 1800 and 2400 ms after it starts.
     */
    private int sendDelay = 600;

    /**
     * Starts the left send chain unless one is already running; a second call during a chain does
     * nothing.
     */
    public void updateLeftData(){
        if (!isLeftUpdating){
            isLeftUpdating = true;
            leftSendTryTime = 0;
            updateHandler.postDelayed(updateLeftRunnable1,sendDelay);
        }
    }

    public void updateRightData(){
        if (!isRightUpdating){
            isRightUpdating = true;
            rightSendTryTime = 0;
            updateHandler.postDelayed(updateRightRunnable1,sendDelay);
        }
    }

    /**
     * First of four chained steps that write 0x32, 0x35, 0x52 and 0x61 to the left ear. Each
     * success posts the next step after sendDelay, and each failure reposts the same step.
     */
    Runnable updateLeftRunnable1 = new Runnable() {
        @Override
        public void run() {
            // Gives up once failures exceed totalTrytime. With 10, the eleventh failure raises the
            // counter to 11, and the next run closes the link and raises the warning instead of
            // sending.
            if (leftSendTryTime > totalTrytime){
                Log.d(TAG,"send left 0x32 out of time");
                isLeftUpdating = false;
                closeLeftConnect();
            }else {
                byte getMsgByte1[] = {0x32};
                boolean b = sendMsgToLeftDevice(getMsgByte1);
                Log.d(TAG, "write 0x32 " + b);
                if (b){
                    updateHandler.postDelayed(updateLeftRunnable2,sendDelay);
                }else {
                    leftSendTryTime++;
                    updateHandler.postDelayed(this,sendDelay);
                }
            }
        }
    };

    Runnable updateLeftRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (leftSendTryTime > totalTrytime){
                Log.d(TAG,"send left 0x35 out of time");
                isLeftUpdating = false;
                closeLeftConnect();
            }else {
                byte getMsgByte2[] = {0x35};
                boolean b = sendMsgToLeftDevice(getMsgByte2);
                Log.d(TAG, "write 0x35 " + b);
                if (b){
                    updateHandler.postDelayed(updateLeftRunnable3,sendDelay);
                }else {
                    leftSendTryTime++;
                    updateHandler.postDelayed(this,sendDelay);
                }
            }
        }
    };

    Runnable updateLeftRunnable3 = new Runnable() {
        @Override
        public void run() {
            if (leftSendTryTime > totalTrytime){
                Log.d(TAG,"send left 0x52 out of time");
                isLeftUpdating = false;
                closeLeftConnect();
            }else {
                byte getMsgByte2[] = {0x52};
                boolean b = sendMsgToLeftDevice(getMsgByte2);
                Log.d(TAG, "write 0x52 " + b);
                if (b){
                    updateHandler.postDelayed(updateLeftRunnable4,sendDelay);
                }else {
                    leftSendTryTime++;
                    updateHandler.postDelayed(this,sendDelay);
                }
            }
        }
    };

    /**
     * Last step. On success the chain ends, the ear is flagged connected again and MainActivity is
     * refreshed; on failure it retries itself like the earlier steps.
     */
    Runnable updateLeftRunnable4 = new Runnable() {
        @Override
        public void run() {
            if (leftSendTryTime > totalTrytime){
                Log.d(TAG,"send left 0x61 out of time");
                isLeftUpdating = false;
                closeLeftConnect();
            }else {
                byte getMsgByte3[] = {0x61};
                boolean b = sendMsgToLeftDevice(getMsgByte3);
                Log.d(TAG, "write 0x61 " + b);
                if (!b){
                    leftSendTryTime++;
                    updateHandler.postDelayed(updateLeftRunnable4,sendDelay);
                }else {
                    //set isleftDeviceConnect as true
                    isLeftUpdating = false;
                    setLeftDeviceConnect();
                    if (activity != null && activity.getClass() == MainActivity.class){
                        Log.d(TAG,"updateUI");
                        ((MainActivity)activity).updateUI();
                    }

                }
            }
        }
    };


    /**
     * Right-ear copy of the left chain with its own counter and flag, sending the same four bytes
     * in the same order.
     */
    Runnable updateRightRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > totalTrytime){
                Log.d(TAG,"send right 0x32 out of time");
                isRightUpdating = false;
                closeRightConnect();
            }else {
                byte getMsgByte1[] = {0x32};
                boolean b = sendMsgToRightDevice(getMsgByte1);
                Log.d(TAG, "write 0x32 " + b);
                if (b){
                    updateHandler.postDelayed(updateRightRunnable2,sendDelay);
                }else {
                    rightSendTryTime++;
                    updateHandler.postDelayed(this,sendDelay);
                }
            }
        }
    };

    Runnable updateRightRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > totalTrytime){
                Log.d(TAG,"send right 0x35 out of time");
                isRightUpdating = false;
                closeRightConnect();
            }else {
                byte getMsgByte2[] = {0x35};
                boolean b = sendMsgToRightDevice(getMsgByte2);
                Log.d(TAG, "write 0x35 " + b);
                if (b){
                    updateHandler.postDelayed(updateRightRunnable3,sendDelay);
                }else {
                    rightSendTryTime++;
                    updateHandler.postDelayed(this,sendDelay);
                }
            }
        }
    };

    Runnable updateRightRunnable3 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > totalTrytime){
                Log.d(TAG,"send right 0x52 out of time");
                isRightUpdating = false;
                closeRightConnect();
            }else {
                byte getMsgByte2[] = {0x52};
                boolean b = sendMsgToRightDevice(getMsgByte2);
                Log.d(TAG, "write 0x52 " + b);
                if (b){
                    updateHandler.postDelayed(updateRightRunnable4,sendDelay);
                }else {
                    rightSendTryTime++;
                    updateHandler.postDelayed(this,sendDelay);
                }
            }
        }
    };

    Runnable updateRightRunnable4 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > totalTrytime){
                Log.d(TAG,"send right 0x61 out of time");
                isRightUpdating = false;
                closeRightConnect();
            }else {
                byte getMsgByte3[] = {0x61};
                boolean b = sendMsgToRightDevice(getMsgByte3);
                Log.d(TAG, "write 0x61 " + b);
                if (!b){
                    rightSendTryTime++;
                    updateHandler.postDelayed(this,sendDelay);
                }else {
                    //set isRightDeviceConnect as true
                    isRightUpdating = false;
                    setRightDeviceConnect();
                    if (activity != null && activity.getClass() == MainActivity.class){
                        Log.d(TAG,"updateUI");
                        ((MainActivity)activity).updateUI();
                    }
                }
            }
        }
    };

    /**
     * Forwards only when the current activity is exactly MainActivity; other screens are left
     * unchanged.
     */
    void resetLeftState(){
        if (activity != null && activity.getClass() == MainActivity.class){
            ((MainActivity)activity).resetLeftDeviceState();
        }
    }

    void resetRightState(){
        if (activity != null && activity.getClass() == MainActivity.class){
            ((MainActivity)activity).resetRightDeviceState();
        }
    }

    /**
     * Ends a right link after its send chain gives up: closes it without nulling the field, resets
     * MainActivity's right-side state and the connect flag, then offers the reconnect warning.
     */
    void closeRightConnect(){
        if (rightBluetoothGatt != null){
            rightBluetoothGatt.close();
        }
        resetRightState();
        resetRightDeviceConnect();//set device state as not connect
        Bundle bundle = new Bundle();
        bundle.putString("deviceName",dataStorage.getData(getRightDeviceAddress()));
        bundle.putString("deviceAddress",getRightDeviceAddress());
        bundle.putInt("deviceSide",1);
        // Reuses the shared attentionDialog instance, whichever side last created it, and only
        // replaces its arguments. Because the field was not nulled above, hasRightDevice() is
        // still true and the warning can show.
        attentionDialog.setArguments(bundle);
        if (hasRightDevice() && activity != null && activity.getClass() != WelcomeActivity.class && !attentionDialog.isAdded()){
            try {
                attentionDialog.show(activity.getFragmentManager(),"rightEarDialog");
            }catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Left counterpart of closeRightConnect, using deviceSide 0 and the "leftEarDialog" tag.
     */
    void closeLeftConnect(){
        if (leftBluetoothGatt != null){
            leftBluetoothGatt.close();
        }
        resetLeftState();
        resetLeftDeviceConnect();//set device state as not connect
        Bundle bundle = new Bundle();
        bundle.putString("deviceName",dataStorage.getData(getLeftDeviceAddress()));
        bundle.putString("deviceAddress",getLeftDeviceAddress());
        bundle.putInt("deviceSide",0);
        attentionDialog.setArguments(bundle);
        if (hasLeftDevice() && activity != null && activity.getClass() != WelcomeActivity.class && !attentionDialog.isAdded()){
            try {
                attentionDialog.show(activity.getFragmentManager(),"leftEarDialog");
            }catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }
    }



}
