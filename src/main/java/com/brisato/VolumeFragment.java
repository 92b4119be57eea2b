/*
 * Shows a volume screen for a left and a right device, reached through the application object cast
 * to DeviceInformations, and sends the chosen level to them. onCreateView builds two matching
 * ten-entry tables, one of bytes to send and one of label strings. It then picks one of four
 * states from which sides are connected, and init runs the setup method for that state. Each setup
 * that has a device reads its current level from two hex characters of that side's stored data
 * string and puts it on a 0..9 slider. Listeners then update labels, a banner shown for index 6
 * and up, and the sends, which go through per-side handlers that retry until a send succeeds or
 * onDestroy clears them.
 */
package com.brisato;

import android.app.Fragment;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class VolumeFragment extends Fragment {
    /**
     * States chosen in onCreateView; init switches on them, and any value outside these four runs
     * no setup.
     */
    private static final int NON_EAR = -1;
    private static final int LEFT_EAR = 0;
    private static final int RIGHT_EAR = 1;
    private static final int BOTH_EAR = 2;

    /**
     * The single bars serve the one-device layouts, while leftSeekBar and rightSeekBar below
     * belong to the two-slider layout shared by nonInit and bothInit.
     */
    private VecSeekBar singleLeftSeekBar;
    private TextView singleLeftVolume;
    private VecSeekBar singleRightSeekBar;
    private TextView singleRightVolume;
    private VecSeekBar leftSeekBar;
    private VecSeekBar rightSeekBar;

    private TextView leftVolume;
    private TextView rightVolume;

    /**
     * Last slider index per side, 0..9. The send runnables read these when they run rather than
     * capturing them, and linked moves compute their offsets from them.
     */
    private int leftBarValue;
    private int rightBarValue;
    private LinearLayout alertTitle;

    private LinearLayout leftEarView;
    private LinearLayout rightEarView;
    private LinearLayout twoEarView;
    private LinearLayout linkView;
    private LinearLayout linkBtn;
    private LinearLayout unlinkBtn;
    /**
     * Label resources indexed like volumeByte, so one slider index picks both the text shown and
     * the bytes sent.
     */
    private int[] volumeArray;

    private DeviceInformations deviceInformations;
    private BluetoothGatt leftBluetoothGatt;
    private BluetoothGatt rightBluetoothGatt;
    /**
     * Ten one-byte payloads whose indexes 0..9 match the slider range set by setMax(9); an index
     * outside that range would throw ArrayIndexOutOfBoundsException.
     */
    private byte[][] volumeByte;

    private int state = NON_EAR;
    private String TAG = "VolumeFragment";

    /**
     * Not reset in onCreateView, so the linked setting lasts for this fragment instance even when
     * its view is rebuilt.
     */
    private boolean isLinked = false;
    /**
     * Hold the latest send for each side so the next change, or onDestroy, can remove it from its
     * handler.
     */
    Runnable changeLeftVolumeRunnable;
    Runnable changeRightVolumeRunnable;
    /**
     * Delay in milliseconds between failed send attempts.
     */
    int postDelay = 400;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.volume_fragment,container,false);

        volumeByte = new byte[][]{
                {0x01},
                {0x09},
                {0x11},
                {0x19},
                {0x21},
                {0x29},
                {0x39},
                {0x49},
                {0x59},
                {0x71}
        };
        volumeArray = new int[]{
                R.string.ten_persent,
                R.string.twenty_persent,
                R.string.thirty_persent,
                R.string.fourty_persent,
                R.string.fifty_persent,
                R.string.sixty_persent,
                R.string.seventy_persent,
                R.string.eighty_persent,
                R.string.ninty_persent,
                R.string.hundred_persent
        };
        // Every view is looked up before state is chosen, since the setup methods started by init
        // use them all.
        alertTitle = (LinearLayout) view.findViewById(R.id.alert_title);
        leftEarView = (LinearLayout) view.findViewById(R.id.left_ear_container);
        rightEarView = (LinearLayout) view.findViewById(R.id.right_ear_container);
        twoEarView = (LinearLayout) view.findViewById(R.id.two_ear_container);
        linkBtn = (LinearLayout) view.findViewById(R.id.link_btn);
        unlinkBtn = (LinearLayout) view.findViewById(R.id.unlink_btn);
        linkView = (LinearLayout) view.findViewById(R.id.link_view);
        singleLeftSeekBar = (VecSeekBar) view.findViewById(R.id.single_left_seekbar);
        singleRightSeekBar = (VecSeekBar) view.findViewById(R.id.single_right_seekbar);
        leftSeekBar = (VecSeekBar) view.findViewById(R.id.left_seekbar);
        rightSeekBar = (VecSeekBar) view.findViewById(R.id.right_seekbar);

        singleLeftVolume = (TextView) view.findViewById(R.id.single_left_volume);
        singleRightVolume = (TextView) view.findViewById(R.id.single_right_volume);
        leftVolume = (TextView) view.findViewById(R.id.left_volume);
        rightVolume = (TextView) view.findViewById(R.id.right_volume);

        // The application object must be a DeviceInformations, or this cast throws
        // ClassCastException.
        deviceInformations = (DeviceInformations) getActivity().getApplication();
        // All three containers start hidden; the setup method chosen by init then shows exactly
        // the one it needs.
        leftEarView.setVisibility(View.GONE);
        rightEarView.setVisibility(View.GONE);
        twoEarView.setVisibility(View.GONE);

        // Left alone gives LEFT_EAR, both gives BOTH_EAR, right alone gives RIGHT_EAR and neither
        // gives NON_EAR, whatever a view shown earlier found.
        state = NON_EAR;
        if (deviceInformations.hasLeftDeviceConnect()) {
            state=LEFT_EAR;
        }
        if (state==LEFT_EAR && deviceInformations.hasRightDeviceConnect()) {
            state = BOTH_EAR;
        } else if (deviceInformations.hasRightDeviceConnect()) {
            state = RIGHT_EAR;
        } else if(!deviceInformations.hasRightDeviceConnect() && !deviceInformations.hasLeftDeviceConnect()){
            state = NON_EAR;
        }
        // Runs after state and every view field are set, because each setup method depends on
        // both.
        init();
        return view;
    }
    /**
     * Dispatches on state to the matching setup; each setup sets the containers, slider ranges,
     * starting values and listeners for its layout.
     */
    public void init(){
        switch (state){
            case LEFT_EAR:
                leftInit();
                break;
            case RIGHT_EAR:
                rightInit();
                break;
            case BOTH_EAR:
                bothInit();
                break;
            case NON_EAR:
                nonInit();
                break;
        }
    }

    /**
     * One-device setup for the left side: reads its level, shows only the left container, and
     * sends on every slider change.
     */
    public void leftInit(){
        leftBluetoothGatt = deviceInformations.getLeftBluetoothGatt();
        BluetoothGattCharacteristic leftBluetoothGattCharacteristic = deviceInformations.getLeftBluetoothGattCharacteristic();
        String data = deviceInformations.getLeftDeviceData();
        // A null data string throws NullPointerException here, before the substring is taken.
        Log.d(TAG, "data length: "+data.length()+" data : "+data);
        // Characters 10 and 11, the sixth two-character pair, hold the level; a string shorter
        // than 12 characters throws StringIndexOutOfBoundsException.
        String volumeS = data.substring(10,12);
        // Index 4 is kept when no table entry matches the pair.
        int volumeI = 4;// progress

        // The match is case-sensitive against bytesToHexString output, which is lowercase and
        // zero-padded, so the data must use that same form; a byte 0x0A gives "0a", which would
        // not equal "0A".
        for (int i = 0;i < volumeByte.length;i++){
            if (volumeS.equals(bytesToHexString(volumeByte[i]))){
                volumeI = i;
            }
        }
        leftEarView.setVisibility(View.VISIBLE);
        rightEarView.setVisibility(View.GONE);
        twoEarView.setVisibility(View.GONE);

        // setProgress runs before the listener is registered, so showing the stored level sends
        // nothing to the device.
        singleLeftSeekBar.setMax(9);
        singleLeftSeekBar.setProgress(volumeI);
        singleLeftVolume.setText(getResources().getText(volumeArray[volumeI]));

        // Indexes 6 to 9 show the banner and 0 to 5 hide it with INVISIBLE, which keeps its space
        // in the layout.
        if (volumeI>=6){
            alertTitle.setVisibility(View.VISIBLE);
        }else {
            alertTitle.setVisibility(View.INVISIBLE);
        }

        // Handles user and programmatic changes alike: updates label and banner, stores the index,
        // then queues a send.
        singleLeftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress>=6){
                    alertTitle.setVisibility(View.VISIBLE);
                }else {
                    alertTitle.setVisibility(View.INVISIBLE);
                }
                singleLeftVolume.setText(getResources().getText(volumeArray[progress]));
                leftBarValue = progress;
                changeLeftVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    /**
     * Mirror of leftInit for the right device, using the single-right views, rightBarValue and
     * changeRightVolume.
     */
    public void rightInit(){
        rightBluetoothGatt = deviceInformations.getRightBluetoothGatt();
        BluetoothGattCharacteristic rightBluetoothGattCharacteristic = deviceInformations.getRightBluetoothGattCharacteristic();
        String data = deviceInformations.getRightDeviceData();
        Log.d(TAG, "data length: "+data.length()+" data : "+data);
        String volumeS = data.substring(10,12);
        int volumeI = 4;// progress

        for (int i = 0;i < volumeByte.length;i++){
            if (volumeS.equals(bytesToHexString(volumeByte[i]))){
                volumeI = i;
            }
        }
        rightEarView.setVisibility(View.VISIBLE);
        leftEarView.setVisibility(View.GONE);
        twoEarView.setVisibility(View.GONE);

        singleRightSeekBar.setMax(9);
        singleRightSeekBar.setProgress(volumeI);
        singleRightVolume.setText(getResources().getText(volumeArray[volumeI]));
        if (volumeI>=6){
            alertTitle.setVisibility(View.VISIBLE);
        }else {
            alertTitle.setVisibility(View.INVISIBLE);
        }
        singleRightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress>=6){
                    alertTitle.setVisibility(View.VISIBLE);
                }else {
                    alertTitle.setVisibility(View.INVISIBLE);
                }
                singleRightVolume.setText(getResources().getText(volumeArray[progress]));
                rightBarValue = progress;

                changeRightVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    /**
     * One handler for each side, so that a new change replaces the retry of the one before.
     */
    private final Handler changeLeftVolumeHandler = new Handler();
    /**
     * new Handler() binds to the looper of the thread that creates the fragment, so the send
     * runnables run on that thread one at a time.
     */
    private final Handler changeRightVolumeHandler = new Handler();

    /**
     * Removes any queued or retrying left send and posts a fresh one. Because run reads
     * leftBarValue when it executes, moving the slider quickly from 3 to 4 to 5 ends with a send
     * of index 5, even if an earlier runnable had already run and failed.
     */
    private void changeLeftVolume(){
        // 發送失敗時延遲重送
        if (changeLeftVolumeRunnable != null){
            changeLeftVolumeHandler.removeCallbacks(changeLeftVolumeRunnable);
        }
        changeLeftVolumeRunnable = new Runnable() {
            @Override
            public void run() {
                boolean sended = deviceInformations.sendMsgToLeftDevice(volumeByte[leftBarValue]);
                if (!sended) {
                    // Retries every postDelay ms (400) until the send reports success or this
                    // screen is destroyed.
                    changeLeftVolumeHandler.postDelayed(this,postDelay);
                }
            }
        };
        // Posted rather than called directly, so the first attempt runs after the current listener
        // call returns.
        changeLeftVolumeHandler.post(changeLeftVolumeRunnable);
    }
    /**
     * Same as changeLeftVolume, using the right handler, runnable and rightBarValue.
     */
    private void changeRightVolume(){
        // 發送失敗時延遲重送
        if (changeRightVolumeRunnable != null){
            changeRightVolumeHandler.removeCallbacks(changeRightVolumeRunnable);
        }
        changeRightVolumeRunnable = new Runnable() {
            @Override
            public void run() {
                boolean sended = deviceInformations.sendMsgToRightDevice(volumeByte[rightBarValue]);
                if (!sended) {
                    changeRightVolumeHandler.postDelayed(this,postDelay);
                }
            }
        };
        changeRightVolumeHandler.post(changeRightVolumeRunnable);
    }
    /**
     * Layout with no device connected: shows the two-slider container with both sides at index 4
     * and lets the link control couple them. Its listeners update only labels, banner and stored
     * values and queue no send.
     */
    public void nonInit(){
        leftEarView.setVisibility(View.GONE);
        rightEarView.setVisibility(View.GONE);
        twoEarView.setVisibility(View.VISIBLE);
        rightSeekBar.setMax(9);
        rightBarValue = 4;// progress
        rightSeekBar.setProgress(rightBarValue);
        rightVolume.setText(getResources().getText(volumeArray[rightBarValue]));
        leftSeekBar.setMax(9);
        leftBarValue = 4;// progress
        leftSeekBar.setProgress(leftBarValue);
        leftVolume.setText(getResources().getText(volumeArray[leftBarValue]));

        // Both sides start at 4, so the banner starts hidden.
        if (leftBarValue<6 && rightBarValue<6){
            alertTitle.setVisibility(View.INVISIBLE);
        }else {
            alertTitle.setVisibility(View.VISIBLE);
        }
        rightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Acts only when fromUser is false, that is for changes made through setProgress,
                // such as the partner slider's linked move.
                if (!fromUser) {
                    if (isLinked) {
                        // A linked move keeps the gap between sides. With left 3 and right 5,
                        // moving right to 7 gives left 3 + (7 − 5) = 5. With left 8 and right
                        // going from 5 to 8, left would be 11 and is clamped to 9, so the gap
                        // shrinks at the ends.
                        leftBarValue += progress - rightBarValue;
                        if (leftBarValue > 9){
                            leftBarValue = 9;
                        }
                        if (leftBarValue < 0){
                            leftBarValue = 0;
                        }
                        // Both values are updated before setProgress, so the left listener that
                        // this call fires sees a difference of zero and leaves this slider alone.
                        rightBarValue = progress;
                        leftSeekBar.setProgress(leftBarValue);
                        leftVolume.setText(volumeArray[leftBarValue]);
                    }
                    // The banner shows if either side is at 6 or more.
                    if (progress >=6 || leftBarValue>=6){
                        alertTitle.setVisibility(View.VISIBLE);
                    }else {
                        alertTitle.setVisibility(View.INVISIBLE);
                    }
                    rightVolume.setText(getResources().getText(volumeArray[progress]));
                    rightBarValue = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Mirror of the right listener with the sides swapped.
        leftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser){
                    if (isLinked) {
                        rightBarValue += progress - leftBarValue;
                        if (rightBarValue > 9){
                            rightBarValue = 9;
                        }
                        if (rightBarValue < 0){
                            rightBarValue = 0;
                        }
                        leftBarValue = progress;
                        rightSeekBar.setProgress(rightBarValue);
                        rightVolume.setText(volumeArray[rightBarValue]);
                    }
                    if (progress >= 6 || rightBarValue >= 6) {
                        alertTitle.setVisibility(View.VISIBLE);
                    } else {
                        alertTitle.setVisibility(View.INVISIBLE);
                    }
                    leftVolume.setText(getResources().getText(volumeArray[progress]));
                    leftBarValue = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Toggles isLinked, showing linkBtn while linked and unlinkBtn while unlinked; before the
        // first click both keep the visibility set by the layout.
        linkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLinked){
                    linkBtn.setVisibility(View.GONE);
                    unlinkBtn.setVisibility(View.VISIBLE);
                    isLinked = false;
                }else {
                    linkBtn.setVisibility(View.VISIBLE);
                    unlinkBtn.setVisibility(View.GONE);
                    isLinked = true;
                }
            }
        });
    }

    /**
     * Two-device setup: reads each side's level the way leftInit and rightInit do, fills the
     * two-slider container, and wires listeners that write to both devices and support linking.
     */
    public void bothInit(){
        leftEarView.setVisibility(View.GONE);
        rightEarView.setVisibility(View.GONE);
        twoEarView.setVisibility(View.VISIBLE);

        // The right side is read first; a missing or short data string fails here exactly as in
        // rightInit.
        rightBluetoothGatt = deviceInformations.getRightBluetoothGatt();
        BluetoothGattCharacteristic rightBluetoothGattCharacteristic = deviceInformations.getRightBluetoothGattCharacteristic();
        String rightData = deviceInformations.getRightDeviceData();
        Log.d(TAG, "data length: "+rightData.length()+" right data : "+rightData);
        String rightVolumeS = rightData.substring(10,12);
        int rightVolumeI = 4;// progress

        for (int i = 0;i < volumeByte.length;i++){
            if (rightVolumeS.equals(bytesToHexString(volumeByte[i]))){
                rightVolumeI = i;
            }
        }
        // Both maxima are set before any setProgress, so a stored index up to 9 is not cut down to
        // the default maximum.
        leftSeekBar.setMax(9);
        rightSeekBar.setMax(9);
        rightBarValue = rightVolumeI;
        rightSeekBar.setProgress(rightBarValue);
        rightVolume.setText(getResources().getText(volumeArray[rightVolumeI]));


        leftBluetoothGatt = deviceInformations.getLeftBluetoothGatt();
        BluetoothGattCharacteristic leftBluetoothGattCharacteristic = deviceInformations.getLeftBluetoothGattCharacteristic();
        String leftdData = deviceInformations.getLeftDeviceData();
        Log.d(TAG, "data length: "+leftdData.length()+" left data : "+leftdData);
        String leftVolumeS = leftdData.substring(10,12);
        int leftVolumeI = 4;// progress

        for (int i = 0;i < volumeByte.length;i++){
            if (leftVolumeS.equals(bytesToHexString(volumeByte[i]))){
                leftVolumeI = i;
            }
        }
        leftBarValue = leftVolumeI;
        leftSeekBar.setProgress(leftBarValue);
        leftVolume.setText(getResources().getText(volumeArray[leftVolumeI]));

        // The banner starts visible if either stored level is 6 or more.
        if (rightVolumeI<6 && leftVolumeI<6){
            alertTitle.setVisibility(View.INVISIBLE);
        }else {
            alertTitle.setVisibility(View.VISIBLE);
        }
        // Handles user and programmatic changes alike. Each change writes the right characteristic
        // directly and then also queues changeRightVolume, so the same index goes out by both
        // routes.
        rightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isLinked) {
                    leftBarValue += progress - rightBarValue;
                    if (leftBarValue > 9){
                        leftBarValue = 9;
                    }
                    if (leftBarValue < 0){
                        leftBarValue = 0;
                    }
                    // As in nonInit, both values are updated before the partner's listener runs.
                    rightBarValue = progress;
                    // This setProgress runs the left listener, which writes and queues the left
                    // level itself; because both values were updated first, its linked step adds
                    // zero.
                    leftSeekBar.setProgress(leftBarValue);
                    leftVolume.setText(volumeArray[leftBarValue]);
                    // Writes the new left index directly, in addition to what the left listener
                    // sends.
                    leftBluetoothGattCharacteristic.setValue(volumeByte[leftBarValue]);
                    leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);

                }
                // The banner shows if either side is at 6 or more after the move.
                if (progress >=6 || leftBarValue>=6){
                    alertTitle.setVisibility(View.VISIBLE);
                }else {
                    alertTitle.setVisibility(View.INVISIBLE);
                }
                rightVolume.setText(getResources().getText(volumeArray[progress]));
                rightBluetoothGattCharacteristic.setValue(volumeByte[progress]);
                rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);
                rightBarValue = progress;

                changeRightVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Mirror of the right listener with the sides swapped, including the direct writes and
        // changeLeftVolume.
        leftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isLinked) {
                    rightBarValue += progress - leftBarValue;
                    if (rightBarValue > 9){
                        rightBarValue = 9;
                    }
                    if (rightBarValue < 0){
                        rightBarValue = 0;
                    }
                    leftBarValue = progress;
                    rightSeekBar.setProgress(rightBarValue);
                    rightVolume.setText(volumeArray[rightBarValue]);
                    rightBluetoothGattCharacteristic.setValue(volumeByte[rightBarValue]);
                    rightBluetoothGatt.writeCharacteristic(rightBluetoothGattCharacteristic);

                }
                if (progress >=6 || rightBarValue>=6){
                    alertTitle.setVisibility(View.VISIBLE);
                }else {
                    alertTitle.setVisibility(View.INVISIBLE);
                }
                leftVolume.setText(getResources().getText(volumeArray[progress]));
                leftBluetoothGattCharacteristic.setValue(volumeByte[progress]);
                leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                leftBarValue = progress;

                changeLeftVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Same link toggle as in nonInit; here, while linked, either slider's move shifts and
        // writes the other side too.
        linkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLinked){
                    linkBtn.setVisibility(View.GONE);
                    unlinkBtn.setVisibility(View.VISIBLE);
                    isLinked = false;
                }else {
                    linkBtn.setVisibility(View.VISIBLE);
                    unlinkBtn.setVisibility(View.GONE);
                    isLinked = true;
                }
            }
        });
    }
    /**
     * Removes pending sends, including retries, from both handlers when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends still retrying end with this screen.
        changeLeftVolumeHandler.removeCallbacks(changeLeftVolumeRunnable);
        changeRightVolumeHandler.removeCallbacks(changeRightVolumeRunnable);
    }

    /**
     * Turns each byte into two lowercase hex digits; null or empty input returns null, not an
     * empty string. For example, byte −1 becomes 255 after & 0xFF and gives "ff", and 0x0A gives
     * "a", padded to "0a".
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The mask stops sign extension; without it, byte −1 would give
            // Integer.toHexString(−1), which is "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
