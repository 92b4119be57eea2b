/*
 * Shows the settings screen for one ear, chosen by the "deviceSide" argument, inside a
 * SettingActivity. It reads the UUIDs and actions from the DeviceInformations application object.
 * Buttons go back to the search screen, disconnect the side and close the activity, swap ears, or
 * reset the side. A reset sends five one-byte messages in order on resetHandler, retrying failed
 * sends. Seven taps on a UUID text within a short window open ChangeUUIDDialog for that UUID. The
 * field side drives every branch and flips on a swap. The tap counters share one reset runnable,
 * and the retry counters are shared by all five steps of a reset.
 */
package com.brisato;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 */
public class DeviceSettingFragment extends Fragment{

    private LinearLayout backBtn;
    private LinearLayout disconnectBtn;
    private LinearLayout swapEarBtn;
    private LinearLayout resetBtn;
    private LinearLayout uuidBtn;
    private LinearLayout uuidContainer;

    private TextView readUUIDTextView;
    private TextView writeUUIDTextView;

    /**
     * Cast from the host activity, so this fragment must be hosted by a SettingActivity or the
     * cast throws.
     */
    private SettingActivity settingActivity;

    /**
     * The application object is cast directly, so the app's Application class must be
     * DeviceInformations.
     */
    private DeviceInformations deviceInformations;
    private String TAG = "DeviceSettingFragment";

    /**
     * Holds LEFT_SIDE or RIGHT_SIDE. Any other value makes the switches and if chains below do
     * nothing.
     */
    private int side;
    private static final int LEFT_SIDE = 0;
    private static final int RIGHT_SIDE = 1;

    private static final int WRITE = 0;
    private static final int READ = 1;

    /**
     * One dialog instance is reused for every reset; its arguments are replaced before each show.
     */
    private SingleTextDialog singleTextDialog;

    public DeviceSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.device_info_fragment, container, false);
        settingActivity = (SettingActivity) getActivity();

        backBtn = (LinearLayout) view.findViewById(R.id.back_btn);
        disconnectBtn = (LinearLayout) view.findViewById(R.id.disconnect_btn);
        swapEarBtn = (LinearLayout) view.findViewById(R.id.swap_ear_btn);
        resetBtn = (LinearLayout) view.findViewById(R.id.reset_btn);
        uuidBtn = (LinearLayout) view.findViewById(R.id.uuid_btn);
        uuidContainer = (LinearLayout) view.findViewById(R.id.uuid_container);

        readUUIDTextView = (TextView) view.findViewById(R.id.read_uuid);
        writeUUIDTextView = (TextView) view.findViewById(R.id.write_uuid);

        deviceInformations = (DeviceInformations) getActivity().getApplication();

        // getArguments must not be null. A missing "deviceSide" key reads as 0, which is
        // LEFT_SIDE.
        side = this.getArguments().getInt("deviceSide");

        singleTextDialog = new SingleTextDialog();

        Log.d(TAG,"side:" + side);
        // Fills both text views from the chosen side's stored UUIDs.
        switch (side){
            case LEFT_SIDE:
                readUUIDTextView.setText(deviceInformations.getLeftReadUUID());
                writeUUIDTextView.setText(deviceInformations.getLeftWriteUUID());
                break;
            case RIGHT_SIDE:
                readUUIDTextView.setText(deviceInformations.getRightReadUUID());
                writeUUIDTextView.setText(deviceInformations.getRightWriteUUID());
                break;
            default:

                break;
        }


        setListener();
        return view;
    }

    /**
     * Public so another component, such as the UUID dialog, can refresh the shown text. Only the
     * label changes here.
     */
    public void changeReadTextView(String uuid){
        readUUIDTextView.setText(uuid);
    }

    public void changeWriteTextView(String uuid){
        writeUUIDTextView.setText(uuid);
    }
    private void setListener(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity settingActivity = (SettingActivity) getActivity();
                settingActivity.setSearchFragment();

            }
        });

        disconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the application object and the activity are told to disconnect the side,
                // then the hosting activity is closed.
                switch (side){
                    case LEFT_SIDE:
                        deviceInformations.disconnectLeft();
                        settingActivity.disconnectLeft();
                        break;
                    case RIGHT_SIDE:
                        deviceInformations.disconnectRight();
                        settingActivity.disconnectRight();
                        break;
                    default:

                        break;
                }
                getActivity().finish();

            }
        });

        swapEarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // side is flipped to follow the swap, so later resets and UUID dialogs in this
                // fragment target the other side's slot. The shown UUID texts are not refreshed
                // here.
                deviceInformations.swapEar();
                if(side == LEFT_SIDE){
                    side = RIGHT_SIDE;
                }else if(side == RIGHT_SIDE){
                    side = LEFT_SIDE;
                }
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, then the reset chain starts; the chain's last step,
                // or its retry limit, dismisses the dialog.
                Bundle bundle = new Bundle();
                bundle.putString("text", getResources().getString(R.string.reseting));
                singleTextDialog.setArguments(bundle);
                if(side == LEFT_SIDE){
                    singleTextDialog.show(getChildFragmentManager(), "resetLeftEar");
                    resetLeftEar();
                }else if(side == RIGHT_SIDE) {
                    singleTextDialog.show(getChildFragmentManager(), "resetRightEar");
                    resetRightEar();
                }
            }
        });

        uuidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uuidContainer.setVisibility(View.VISIBLE);
            }
        });

        readUUIDTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts another reset 3000 ms ahead. The earliest one fires three seconds
                // after the first tap of a burst, and its removeCallbacks drops every pending
                // copy. So seven taps must land inside that window.
                handler.postDelayed(resetCountRunnable, 3000);
                readTouchCount++;
                if(readTouchCount == 7){
                    Bundle bundle = new Bundle();
                    bundle.putInt("todo", READ);
                    bundle.putInt("side", side);
                    ChangeUUIDDialog changeUUIDDialog = new ChangeUUIDDialog();
                    changeUUIDDialog.setArguments(bundle);
                    changeUUIDDialog.show(getChildFragmentManager(), "readUuidDialog");
                    // Cancels the pending reset, so the count is not cleared by a timer while the
                    // dialog is open; it returns to 0 only after a later tap posts a new reset.
                    handler.removeCallbacks(resetCountRunnable);
                }
            }
        });

        writeUUIDTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same timed counting as the read text, and the same runnable clears both counters
                // together.
                handler.postDelayed(resetCountRunnable, 3000);
                writeTouchCount++;
                if(writeTouchCount == 7){
                    Bundle bundle = new Bundle();
                    bundle.putInt("todo", WRITE);
                    bundle.putInt("side", side);
                    ChangeUUIDDialog changeUUIDDialog = new ChangeUUIDDialog();
                    changeUUIDDialog.setArguments(bundle);
                    changeUUIDDialog.show(getChildFragmentManager(), "writeUuidDialog");
                    handler.removeCallbacks(resetCountRunnable);
                }
            }
        });
    }


    private int readTouchCount = 0;
    private int writeTouchCount = 0;
    Handler handler = new Handler();
    Runnable resetCountRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears both counters, whichever text view started the window.
            readTouchCount = 0;
            writeTouchCount= 0;
            handler.removeCallbacks(this);
            Log.d(TAG, "reset");
        }
    };

    /**
     * Milliseconds between a successful step and the next step, and between a failed send and its
     * retry.
     */
    int sendDelay = 200;

    /**
     * Zeroes this side's retry count before starting, so one reset does not inherit failures from
     * an earlier one.
     */
    public void resetLeftEar(){
        leftSendTryTime = 0;
        resetHandler.post(resetLeftRunnable1);
    }
    public void resetRightEar(){
        rightSendTryTime = 0;
        resetHandler.post(resetRightRunnable1);
    }
    /**
     * Counts failed sends across all five steps of one side's reset, not per step. A step run when
     * the count is above 25 dismisses the dialog and stops the chain. That happens after the 26th
     * failure, about 5.2 s of 200 ms retries in total.
     */
    int leftSendTryTime = 0;

    int rightSendTryTime = 0;
    /**
     * Created when the fragment is constructed, so its runnables run on that thread's looper,
     * which is normally the main thread.
     */
    Handler resetHandler = new Handler();
    /**
     * Step one of five. Each step sends its own single byte, and a true result from the send
     * schedules the next step after sendDelay. A false result counts a failure and reposts the
     * same step, so the bytes always go out in the order step one to step five.
     */
    Runnable resetLeftRunnable1 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x22};
                boolean b;
                b = deviceInformations.sendMsgToLeftDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetLeftRunnable2, sendDelay);
                }else{
                    leftSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetLeftRunnable2 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x23};
                boolean b;
                b = deviceInformations.sendMsgToLeftDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetLeftRunnable3, sendDelay);
                }else{
                    leftSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetLeftRunnable3 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x24};
                boolean b;
                b = deviceInformations.sendMsgToLeftDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetLeftRunnable4, sendDelay);
                }else{
                    leftSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetLeftRunnable4 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x25};
                boolean b;
                b = deviceInformations.sendMsgToLeftDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetLeftRunnable5, sendDelay);
                }else{
                    leftSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetLeftRunnable5 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x26};
                boolean b;
                b = deviceInformations.sendMsgToLeftDevice(getMsgByte1);

                // A successful send in the last step ends the reset by dismissing the dialog, so
                // nothing further is posted.
                if(b){
                    singleTextDialog.dismiss();
                }else{
                    leftSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    /**
     * The right-side chain repeats the left steps byte for byte, but uses sendMsgToRightDevice and
     * rightSendTryTime.
     */
    Runnable resetRightRunnable1 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x22};
                boolean b;
                b = deviceInformations.sendMsgToRightDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetRightRunnable2, sendDelay);
                }else{
                    rightSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetRightRunnable2 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x23};
                boolean b;
                b = deviceInformations.sendMsgToRightDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetRightRunnable3, sendDelay);
                }else{
                    rightSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetRightRunnable3 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x24};
                boolean b;
                b = deviceInformations.sendMsgToRightDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetRightRunnable4, sendDelay);
                }else{
                    rightSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetRightRunnable4 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x25};
                boolean b;
                b = deviceInformations.sendMsgToRightDevice(getMsgByte1);

                if(b){
                    resetHandler.postDelayed(resetRightRunnable5, sendDelay);
                }else{
                    rightSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable resetRightRunnable5 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                singleTextDialog.dismiss();
            }else{
                byte[] getMsgByte1 = {0x26};
                boolean b;
                b = deviceInformations.sendMsgToRightDevice(getMsgByte1);

                // A successful send in the last right step ends the reset the same way the left
                // one does.
                if(b){
                    singleTextDialog.dismiss();
                }else{
                    rightSendTryTime++;
                    resetHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reset still running stops with this screen.
        resetHandler.removeCallbacksAndMessages(null);
    }
}
