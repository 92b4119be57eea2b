/*
 * Lets the user set five bands, each to one of ten levels shown as percentage text, for a left and
 * a right device reached through the DeviceInformations application object. onCreateView picks one
 * of four modes from which devices are connected, and init runs the matching setup method. Each
 * setup reads a device's stored data, matches its first ten characters (two per band) against the
 * hex form of each volumeByte entry to recover level indexes, and puts those levels on the shared
 * seek bars. Moving a bar stores the level in leftProgressValue or rightProgressValue and, when a
 * device is connected, queues a send of volumeByte[band][level] that retries until it succeeds. In
 * both-device and no-device modes, the left and right buttons rebind the same five bars to one
 * side's array.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class FreqFragment extends Fragment {
    private String TAG = "FreqFragment";
    /**
     * Values of state, naming which devices were connected when the view was built; init picks the
     * setup method from it.
     */
    private static final int NON_EAR = -1;
    private static final int LEFT_EAR = 0;
    private static final int RIGHT_EAR = 1;
    private static final int BOTH_EAR = 2;
    private DeviceInformations deviceInformations;
    /**
     * Indexed as [band][level], with band 0–4 and level 0–9 as used here; each entry is the
     * payload sent for that setting, and its hex text is what device data is matched against.
     */
    private byte[][][] volumeByte;

    private VecSeekBar fiveHSeekBar, oneKSeekBar, twoKSeekBar, threeKSeekBar, fourKSeekBar;
    private TextView fiveHText, oneKText, twoKText, threeKText, fourKText;
    private LinearLayout leftView, rightView, bothView;
    private Button leftBtn, rightBtn;
    /**
     * Both arrays use the same band order, so index no addresses one bar and its label everywhere
     * below.
     */
    private VecSeekBar[] vecSeekBars;
    private TextView[] textViews;

    /**
     * Starts as NON_EAR and is recomputed in onCreateView each time the view is built.
     */
    private int state = NON_EAR;

    private BluetoothGattCharacteristic leftBluetoothGattCharacteristic;
    private BluetoothGatt leftBluetoothGatt;
    /**
     * Level last set by initLeft or its listeners; a single value for all five bands, and it is
     * what onStopTrackingTouch writes.
     */
    private int currentLefti;
    private BluetoothGattCharacteristic rightBluetoothGattCharacteristic;
    private BluetoothGatt rightBluetoothGatt;
    private int currentRighti;
    /**
     * Current level 0–9 of each band for each side; the retry runnables read these at send time,
     * and the side buttons restore the bars from them.
     */
    private int[] leftProgressValue;
    private int[] rightProgressValue;
    /**
     * Ten string ids indexed by level, so level 0 shows the first text and level 9 the last.
     */
    private int[] volumeArray;

    /**
     * Set only by initBoth: the ten-character volume prefix of each side's data and a starting
     * level of 4.
     */
    int leftVolumeI;
    String leftVolumeS;
    int rightVolumeI;
    String rightVolumeS;

    /**
     * One pending runnable per band, kept so that changeLeftVolume can cancel the earlier send for
     * that band before posting a new one.
     */
    Runnable[] changeLeftVolumeRunnable = new Runnable[5];
    Runnable[] changeRightVolumeRunnable = new Runnable[5];



    /**
     * 0 while the bars are bound to the left side, 1 for the right; set only by the button
     * handlers.
     */
    public int selectSide = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.freq_fragment, container, false);
        // The arrays start zeroed; initBoth keeps 0 for a band whose stored code matches nothing,
        // and initNon replaces both arrays with 4s.
        leftProgressValue = new int[5];
        rightProgressValue = new int[5];
        volumeArray = new int[] {R.string.ten_persent, R.string.twenty_persent, R.string.thirty_persent,
                R.string.fourty_persent, R.string.fifty_persent, R.string.sixty_persent, R.string.seventy_persent,
                R.string.eighty_persent, R.string.ninty_persent, R.string.hundred_persent};
        fiveHSeekBar = (VecSeekBar) view.findViewById(R.id.fiveh_seekbar);
        fiveHText = (TextView) view.findViewById(R.id.fiveh_text);
        oneKSeekBar = (VecSeekBar) view.findViewById(R.id.onek_seekbar);
        oneKText = (TextView) view.findViewById(R.id.onek_text);
        twoKSeekBar = (VecSeekBar) view.findViewById(R.id.twok_seekbar);
        twoKText = (TextView) view.findViewById(R.id.twok_text);
        threeKSeekBar = (VecSeekBar) view.findViewById(R.id.threek_seekbar);
        threeKText = (TextView) view.findViewById(R.id.threek_text);
        fourKSeekBar = (VecSeekBar) view.findViewById(R.id.fourk_seekbar);
        fourKText = (TextView) view.findViewById(R.id.fourk_text);
        leftView = (LinearLayout) view.findViewById(R.id.single_left_view);
        rightView = (LinearLayout) view.findViewById(R.id.single_right_view);
        bothView = (LinearLayout) view.findViewById(R.id.both_ear_view);
        leftBtn = (Button) view.findViewById(R.id.left_btn);
        rightBtn = (Button) view.findViewById(R.id.right_btn);
        vecSeekBars = new VecSeekBar[] {fiveHSeekBar, oneKSeekBar, twoKSeekBar, threeKSeekBar, fourKSeekBar};
        textViews = new TextView[] {fiveHText, oneKText, twoKText, threeKText, fourKText};
        // The application object must be a DeviceInformations or this cast throws; it supplies the
        // connections, the stored device data and the volumeByte table.
        deviceInformations = (DeviceInformations)this.getActivity().getApplication();
        volumeByte = deviceInformations.getVolumeByte();
        // Outcome: left only gives LEFT_EAR, both give BOTH_EAR, right only gives RIGHT_EAR,
        // neither gives NON_EAR, whatever a view shown earlier found.
        state = NON_EAR;
        if (deviceInformations.hasLeftDeviceConnect())
            state = LEFT_EAR;
        if (state == LEFT_EAR && deviceInformations.hasRightDeviceConnect())
            state = BOTH_EAR;
        else if (deviceInformations.hasRightDeviceConnect())
            state = RIGHT_EAR;
        else if (!deviceInformations.hasRightDeviceConnect() && !deviceInformations.hasLeftDeviceConnect())
            state = NON_EAR;
        // Runs only after state is final and every view is found, since each setup method touches
        // the bars, labels and layouts.
        init();
        return view;
    }

    /**
     * Dispatch only; onCreateView sets state to one of the four constants, so the default branch
     * is not reached from there.
     */
    public void init() {
        switch (state) {
            case NON_EAR:
                initNon();
                break;
            case LEFT_EAR:
                initLeft();
                break;
            case RIGHT_EAR:
                initRight();
                break;
            case BOTH_EAR:
                initBoth();
                break;
            default:
                break;
        }
    }

    /**
     * Built with the fragment on the UI thread, where every SeekBar listener here runs. One
     * handler for each side, so a new change of a band replaces that band's retry.
     */
    private final Handler changeLeftVolumeHandler = new Handler();
    private final Handler changeRightVolumeHandler = new Handler();

    /**
     * Called on every bar change. Example: dragging band 2 from level 3 to 7 fires four changes,
     * each cancelling the runnable still queued for band 2, so only the newest one stays pending.
     */
    private void changeLeftVolume(int no) {
        // The runnable re-reads leftProgressValue[no] on every attempt, so a retry sends the
        // band's latest level. It reposts itself every 200 ms until sendMsgToLeftDevice reports
        // success or this screen is destroyed.
        changeLeftVolumeHandler.removeCallbacks(changeLeftVolumeRunnable[no]);
        changeLeftVolumeRunnable[no] = new Runnable() {
            @Override
            public void run() {
                boolean b = deviceInformations.sendMsgToLeftDevice(volumeByte[no][leftProgressValue[no]]);
                if (!b) {
                    changeLeftVolumeHandler.postDelayed(this, 200);
                }
            }
        };
        // Posted rather than called directly, so the first attempt runs on a later pass of the UI
        // loop, after the listener has returned.
        changeLeftVolumeHandler.post(changeLeftVolumeRunnable[no]);
    }

    /**
     * Right-side twin of changeLeftVolume, with its own handler and runnable array, so cancelling
     * a right band never touches a left retry.
     */
    private void changeRightVolume(int no) {
        changeRightVolumeHandler.removeCallbacks(changeRightVolumeRunnable[no]);
        changeRightVolumeRunnable[no] = new Runnable() {
            @Override
            public void run() {
                // Reads rightProgressValue when it runs, so a retry sends whatever level the band
                // holds at that moment.
                boolean b = deviceInformations.sendMsgToRightDevice(volumeByte[no][rightProgressValue[no]]);
                if (!b) {
                    changeRightVolumeHandler.postDelayed(this, 200);
                }
            }
        };
        changeRightVolumeHandler.post(changeRightVolumeRunnable[no]);
    }

    /**
     * Used when only the left device is connected: shows the single-left layout and binds the bars
     * directly to the left device.
     */
    public void initLeft() {
        leftView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
        bothView.setVisibility(View.GONE);
        leftBluetoothGattCharacteristic = deviceInformations.getLeftBluetoothGattCharacteristic();
        leftBluetoothGatt = deviceInformations.getLeftBluetoothGatt();
        String leftData = deviceInformations.getLeftDeviceData();
        Log.d(TAG, "data length: " + leftData.length() + " data : " + leftData);
        // The data must have at least ten characters or substring throws; band no reads positions
        // no*2 and no*2+1.
        final String leftVolumeS = leftData.substring(0, 10);
        for (int k = 0; k < 5; k++) {
            final int no = k;
            // A band with no match falls back to 4.
            int leftVolumeI = 4;
            // There is no break, so if two levels share a code the higher index wins. Example: if
            // positions 2–3 hold "0a" and volumeByte[1][6] prints as "0a", band 1 starts at level
            // 6. The comparison is case-sensitive against the lowercase text from
            // bytesToHexString.
            for (int i = 0; i < 10; i++) {
                if ((leftVolumeS.substring(no * 2, no * 2 + 2)).equals(bytesToHexString(volumeByte[k][i]))) {
                    leftVolumeI = i;
                }
            }
            vecSeekBars[no].setMax(9);
            // setProgress runs before the listener is attached, so showing the stored level does
            // not send it back to the device.
            vecSeekBars[no].setProgress(leftVolumeI);

            currentLefti = leftVolumeI;
            // The label follows the level: level 4 shows volumeArray[4], the fifth text.
            textViews[no].setText(getResources().getText(volumeArray[leftVolumeI]));
            vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    textViews[no].setText(getResources().getText(volumeArray[i]));
                    currentLefti = i;
                    Log.d(TAG, "i");
                    // The level is stored before the send is queued, because the runnable reads
                    // this slot when it runs.
                    leftProgressValue[no] = i;
                    changeLeftVolume(no);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.d(TAG, "start");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release, the level in currentLefti is also written directly through the
                    // GATT characteristic, alongside the queued send.
                    leftBluetoothGattCharacteristic.setValue(volumeByte[no][currentLefti]);
                    leftBluetoothGatt.writeCharacteristic(leftBluetoothGattCharacteristic);
                    Log.d(TAG, "send msg");
                }
            });
        }
    }

    /**
     * Right-only counterpart of initLeft; it has no direct write on release, so changes reach the
     * device only through changeRightVolume.
     */
    public void initRight() {
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        bothView.setVisibility(View.GONE);
        rightBluetoothGattCharacteristic = deviceInformations.getRightBluetoothGattCharacteristic();
        rightBluetoothGatt = deviceInformations.getRightBluetoothGatt();
        String rightData = deviceInformations.getRightDeviceData();
        Log.d(TAG, "data length: " + rightData.length() + " data : " + rightData);
        // Needs at least ten characters, like initLeft; band no uses positions no*2 and no*2+1.
        final String rightVolumeS = rightData.substring(0, 10);
        for (int k = 0; k < 5; k++) {
            final int no = k;
            // Same fallback of 4 as initLeft for a band whose code matches nothing.
            int rightVolumeI = 4;
            for (int i = 0; i < 10; i++) {
                if ((rightVolumeS.substring(no * 2, no * 2 + 2)).equals(bytesToHexString(volumeByte[k][i]))) {
                    rightVolumeI = i;
                }
            }
            vecSeekBars[no].setMax(9);
            vecSeekBars[no].setProgress(rightVolumeI);
            textViews[no].setText(getResources().getText(volumeArray[rightVolumeI]));
            vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    textViews[no].setText(getResources().getText(volumeArray[i]));
                    rightProgressValue[no] = i;
                    changeRightVolume(no);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Both devices connected: the bars control the left side first, and the left and right buttons
     * rebind them.
     */
    public void initBoth() {
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        bothView.setVisibility(View.VISIBLE);

        rightBluetoothGattCharacteristic = deviceInformations.getRightBluetoothGattCharacteristic();
        rightBluetoothGatt = deviceInformations.getRightBluetoothGatt();
        String rightData = deviceInformations.getRightDeviceData();
        Log.d(TAG, "data length: " + rightData.length() + " data : " + rightData);
        // Both data strings need at least ten characters. Here a band with no match keeps the
        // level already in its array, which is 0 after onCreateView, not 4.
        rightVolumeS = rightData.substring(0, 10);
        rightVolumeI = 4;

        leftBluetoothGattCharacteristic = deviceInformations.getLeftBluetoothGattCharacteristic();
        leftBluetoothGatt = deviceInformations.getLeftBluetoothGatt();
        String leftData = deviceInformations.getLeftDeviceData();
        Log.d(TAG, "data length: " + leftData.length() + " data : " + leftData);
        leftVolumeS = leftData.substring(0, 10);
        leftVolumeI = 4;
        // Each side's levels are decoded into its own array first, so a side switch can restore
        // them without reading device data again.
        for (int k = 0; k < 5; k++) {
            final int no = k;
            for (int i = 0; i < 10; i++) {
                if ((leftVolumeS.substring(no * 2, no * 2 + 2)).equals(bytesToHexString(volumeByte[k][i]))) {
                    leftProgressValue[k] = i;
                }
            }
        }

        for (int k = 0; k < 5; k++) {
            final int no = k;
            for (int i = 0; i < 10; i++) {
                if ((rightVolumeS.substring(no * 2, no * 2 + 2)).equals(bytesToHexString(volumeByte[k][i]))) {
                    rightProgressValue[k] = i;
                }
            }
        }


        for (int k = 0; k < 5; k++) {
            final int no = k;
            vecSeekBars[no].setMax(9);
            // The listener is attached before setProgress here, so each band whose stored left
            // level differs from the bar's current progress fires onProgressChanged and sends that
            // level to the left device immediately.
            vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    leftProgressValue[no] = i;
                    textViews[no].setText(getResources().getText(volumeArray[i]));
                    changeLeftVolume(no);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            vecSeekBars[no].setProgress(leftProgressValue[no]);
            textViews[no].setText(getResources().getText(volumeArray[leftProgressValue[no]]));
        }


        // Rebinds all five bars to the left array; because setProgress follows the new listener,
        // every bar that moves resends its stored level to the left device.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSide = 0;
                leftBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                rightBtn.setBackground(getResources().getDrawable(R.drawable.btn_background));
                for (int k = 0; k < 5; k++) {
                    final int no = k;
                    vecSeekBars[no].setMax(9);
                    vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            leftProgressValue[no] = i;
                            textViews[no].setText(getResources().getText(volumeArray[i]));
                            changeLeftVolume(no);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    vecSeekBars[no].setProgress(leftProgressValue[no]);
                    textViews[no].setText(getResources().getText(volumeArray[leftProgressValue[no]]));
                }
            }
        });

        // Same as the left button but for the right array, which was filled from the right
        // device's data above, so the bars show the right side's levels at once.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSide = 1;
                rightBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                leftBtn.setBackground(getResources().getDrawable(R.drawable.btn_background));
                for (int k = 0; k < 5; k++) {
                    final int no = k;
                    vecSeekBars[no].setMax(9);
                    vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            rightProgressValue[no] = i;
                            textViews[no].setText(getResources().getText(volumeArray[i]));
                            changeRightVolume(no);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    vecSeekBars[no].setProgress(rightProgressValue[no]);
                    textViews[no].setText(getResources().getText(volumeArray[rightProgressValue[no]]));
                }
            }
        });
    }


    /**
     * No device connected: both sides start at level 4 in every band, and the bars only edit the
     * arrays; nothing is queued or sent.
     */
    private void initNon() {
        leftProgressValue = new int[] {4, 4, 4, 4, 4};
        rightProgressValue = new int[] {4, 4, 4, 4, 4};
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        bothView.setVisibility(View.VISIBLE);
        for (int k = 0; k < 5; k++) {
            final int no = k;
            vecSeekBars[no].setMax(9);
            vecSeekBars[no].setProgress(leftProgressValue[no]);
            textViews[no].setText(getResources().getText(volumeArray[leftProgressValue[no]]));
            vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    leftProgressValue[no] = i;
                    textViews[no].setText(getResources().getText(volumeArray[i]));
                    Log.d(TAG, "" +  i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.d(TAG, "start");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.d(TAG, "stop");
                }
            });
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the pressed button and enabling the other makes the pair act as a
                // toggle, so pressing the active side again does nothing.
                rightBtn.setClickable(true);
                leftBtn.setClickable(false);
                for (int n = 0; n < 5; n ++) {
                    Log.d(TAG, "right" + rightProgressValue[n]);
                    Log.d(TAG, "left" + leftProgressValue[n]);
                }
                selectSide = 0;
                leftBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                rightBtn.setBackground(getResources().getDrawable(R.drawable.btn_background));
                for (int k = 0; k < 5; k++) {
                    final int no = k;
                    vecSeekBars[no].setMax(9);
                    vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            leftProgressValue[no] = i;
                            textViews[no].setText(getResources().getText(volumeArray[i]));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // The listener is attached first, so for bars that move, setProgress writes
                    // the shown value back into leftProgressValue; that value came from the array,
                    // so the array stays the same.
                    vecSeekBars[no].setProgress(leftProgressValue[no]);
                    textViews[no].setText(getResources().getText(volumeArray[leftProgressValue[no]]));
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirror of the left button: the right button is disabled while its side is
                // active, and the bars are reloaded from rightProgressValue.
                rightBtn.setClickable(false);
                leftBtn.setClickable(true);
                for (int n = 0; n < 5; n ++) {
                    Log.d(TAG, "right" + rightProgressValue[n]);
                    Log.d(TAG, "left" + leftProgressValue[n]);
                }
                selectSide = 1;
                rightBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                leftBtn.setBackground(getResources().getDrawable(R.drawable.btn_background));
                for (int k = 0; k < 5; k++) {
                    final int no = k;
                    vecSeekBars[no].setMax(9);
                    vecSeekBars[no].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            rightProgressValue[no] = i;
                            textViews[no].setText(getResources().getText(volumeArray[i]));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    vecSeekBars[no].setProgress(rightProgressValue[no]);
                    textViews[no].setText(getResources().getText(volumeArray[rightProgressValue[no]]));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends still retrying end with this screen.
        changeLeftVolumeHandler.removeCallbacksAndMessages(null);
        changeRightVolumeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns null for null or empty input; in the matching loops a substring never equals null,
     * so that level simply does not match.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking to 0–255 keeps negative bytes to two digits instead of a sign-extended int:
            // byte -16 becomes 240 and prints as "f0".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single digits are padded: byte 5 prints as "5" and becomes "05", keeping two
            // characters per byte.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
