/*
 * Runs the home screen for a pair of left and right ear devices. It first shows a six-second
 * countdown with a spinning image, then shows one panel per side with the stored device name and a
 * battery icon, or a placeholder when no device is set. All device state comes from the shared
 * Application object cast to DeviceInformations, and the activity registers itself there in
 * onStart and onResume. Icon redraws are queued as runnables on handlers built on the main thread,
 * so other code may request them from any thread. Buttons open the settings, test or enhance
 * screens or a dialog, and onDestroy closes the Bluetooth GATT links.
 */
package com.brisato;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity{

    private String TAG = "mainActivity"; // debug log message tag
    private BluetoothManager bluetoothManager; // Bluetooth manager
    private BluetoothAdapter bluetoothAdapter; // Bluetooth adapter
    private BluetoothGatt rightBluetoothGatt; // right ear device bluetooth gatt
    private BluetoothGatt leftBluetoothGatt; // left ear device bluetooth gatt
    /**
     * Assigned first in onCreate; every later runnable and listener reads connection flags, GATT
     * objects, addresses, battery values and stored names through it, so it must not be touched
     * before that assignment.
     */
    private DeviceInformations deviceInformations; // Used to extend application class
    TextView leftDeviceName; // left device display name
    TextView rightDeviceName; // right device display name
    private LinearLayout searchingBtn; // searching device button
    private LinearLayout enhanceBtn; // enhance button
    private LinearLayout testBtn; // test button
    private LinearLayout titleMain; // title
    private LinearLayout deviceLayout; // dual ear devices information layout
    private LinearLayout rightDeviceLayout; // right ear device information layout
    private LinearLayout leftDeviceLayout; // left ear device information layout
    private ImageButton setting; // settings button
    private ImageView leftDeviceState; // left ear device state
    private ImageView rightDeviceState; // right ear device state
    private LinearLayout noRightDeviceLL; // no right ear device layout
    private LinearLayout noLeftDeviceLL; // no left ear device layout

    private Drawable disconnectedDrawable; // device No connecting image background
    private ImageView refreshImg; // loading image
    private LinearLayout loadLayout; // loading layout
    private TextView restTime; // rest time display
    /**
     * Five icons, with index i holding battery_i; the state runnables pick one by dividing the
     * battery value by 21.
     */
    private Drawable[] batteryDrawable; // device battery drawable background
    /**
     * Counts taps on the title; reaching exactly seven opens SettingActivity with the changeUUID
     * request.
     */
    private int titleTouchCount = 0; // touched title count
    Handler resetHandler = new Handler(); // resets the title touch count after a pause
    /**
     * Each title tap posts one copy of this runnable, so the copy posted first runs first. It
     * clears the count and removes all remaining copies, which means seven taps must land within
     * four seconds of the first tap of a burst.
     */
    Runnable resetCountRunnable = new Runnable() {
        @Override
        public void run() {
            titleTouchCount = 0;
            resetHandler.removeCallbacks(resetCountRunnable);
        }
    };
    boolean isLoading = true; // full loading screen page, set to true while refreshing, set to false when finish refreshing
    /**
     * Counts one-second ticks of the loading screen; startLoad does not reset it, so the countdown
     * runs in full once per activity instance.
     */
    int loadTime = 0; // load time
    Handler loadHandler = new Handler(); // when mainactivity create, start refreshing main page
    /**
     * The first run sets loadTime to 1 and shows 6, and the sixth run sets it to 6 and shows 1.
     * The seventh run finds 6 above 5 and swaps the loading layout for the device layout, so
     * loading lasts about six seconds; clearing isLoading ends it at the next tick instead.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if(isLoading && loadTime <= 5) {
                loadTime++;
                // The else branch posts nothing, so the loop ends the first time it is taken.
                loadHandler.postDelayed(this, 1000);
                restTime.setText(Integer.toString(7 - loadTime));
            }
            else {
                isLoading = false;
                stopAnimation();
                loadLayout.setVisibility(View.GONE);
                deviceLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    private Handler delayResumeHandler =  new Handler(); // when resume from setting activity, delay some time update ui
    /**
     * Redraws both icons from the battery values deviceInformations already holds, without asking
     * it to refresh them first, unlike the per-side runnables below.
     */
    private Runnable updateUIRunnable = new Runnable() {
        @Override
        public void run() {

            int batteryProcess;

            if(deviceInformations.hasRightDeviceConnect()){ // role right device is connected,
                // Integer division buckets the value: 0 to 20 gives 0, 21 to 41 gives 1, and so
                // on, so 63 / 21 = 3 selects battery_3. The value has to stay between 0 and 104
                // for the index to fall inside the five-element array.
                batteryProcess = deviceInformations.getRightDeviceBattery() / 21; // get battery level
                rightDeviceState.setImageDrawable(batteryDrawable[batteryProcess]); // set battery background to battery show imageview
            }
            else{
                // A side with no connection shows the refresh drawable in place of a battery icon.
                rightDeviceState.setImageDrawable(disconnectedDrawable);
            }

            if(deviceInformations.hasLeftDeviceConnect()) {
                batteryProcess = deviceInformations.getLeftDeviceBattery() / 21;
                leftDeviceState.setImageDrawable(batteryDrawable[batteryProcess]);
            }
            else {
                leftDeviceState.setImageDrawable(disconnectedDrawable);
            }
        }
    };
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread even when the public setters below are called from a Bluetooth callback
     * thread.
     */
    private Handler uiUpdateHandler = new Handler();
    /**
     * Calls updateLeftData on deviceInformations and then reads the battery right away, so the
     * icon shows whatever value is held at that moment.
     */
    private Runnable setLeftDeviceStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (deviceInformations.hasLeftDeviceConnect()) { // role left device is connected
                // This is the application object's own update method, not this activity's private
                // method of the same name.
                deviceInformations.updateLeftData();
                int batteryProcess = deviceInformations.getLeftDeviceBattery() / 21; // get battery level
                leftDeviceState.setImageDrawable(batteryDrawable[batteryProcess]); // set battery background to battery show imageview
            }
            else {
                leftDeviceState.setImageDrawable(disconnectedDrawable);
            }
        }
    };

    // set right ear device state button
    private Runnable setRightDeviceStateRunnable = new Runnable() {
        @Override
        public void run() {
            if(deviceInformations.hasRightDeviceConnect()) { // role right device is connected
                // As on the left side, the battery is read straight after this call returns.
                deviceInformations.updateRightData(); // update right device information
                int batteryProcess = deviceInformations.getRightDeviceBattery() / 21; // get battery level
                rightDeviceState.setImageDrawable(batteryDrawable[batteryProcess]); // set battery background to battery show imageview
            }
            else {
                rightDeviceState.setImageDrawable(disconnectedDrawable);
            }
        }
    };

    // reset left device state
    private Runnable resetLeftDeviceStateRunnable = new Runnable() {
        @Override
        public void run() {
            leftDeviceState.setImageDrawable(disconnectedDrawable); // set no connecting drawable to battery show imageview
        }
    };

    /**
     * Right-side counterpart of the reset above, also unconditional.
     */
    private Runnable resetRightDeviceStateRunnable = new Runnable() {
        @Override
        public void run() {
            rightDeviceState.setImageDrawable(disconnectedDrawable);
        }
    };

    /**
     * These are the side values passed in the dialog bundles and to setDisplayName.
     */
    private final static int LEFT_SIDE = 0; // In dual ear devices information layout, name display, left device display at the left side
    private final static int RIGHT_SIDE = 1; // In dual ear devices information layout, name display, right device display at the right side

    int leftSendTryTime;
    int rightSendTryTime;
    private int sendDelay = 300;
    Handler updateHandler = new Handler();
    Runnable updateLeftRunnable1 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                Log.d(TAG, "send left 0x32 out of time");
            }
            else{
                byte[] getMsgByte1 = {0x32};
                if(deviceInformations.sendMsgToLeftDevice(getMsgByte1))
                    updateHandler.postDelayed(updateLeftRunnable2, sendDelay);
                else {
                    leftSendTryTime++;
                    updateHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable updateLeftRunnable2 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                Log.d(TAG, "send left 0x35 out of time");
            }
            else{
                byte[] getMsgByte2 = {0x35};
                if(deviceInformations.sendMsgToLeftDevice(getMsgByte2))
                    updateHandler.postDelayed(updateLeftRunnable3, sendDelay);
                else {
                    leftSendTryTime++;
                    updateHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable updateLeftRunnable3 = new Runnable() {
        @Override
        public void run() {
            if(leftSendTryTime > 25){
                Log.d(TAG, "send left 0x61 out of time");
            }
            else{
                byte[] getMsgByte3 = {0x61};
                if(!deviceInformations.sendMsgToLeftDevice(getMsgByte3)) {
                    leftSendTryTime++;
                    updateHandler.postDelayed(updateLeftRunnable3, sendDelay);
                }
            }
        }
    };

    Runnable updateRightRunnable1 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                Log.d(TAG, "send right 0x32 out of time");
            }
            else{
                byte[] getMsgByte1 = {0x32};
                if(deviceInformations.sendMsgToRightDevice(getMsgByte1))
                    updateHandler.postDelayed(updateRightRunnable2, sendDelay);
                else {
                    rightSendTryTime++;
                    updateHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable updateRightRunnable2 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                Log.d(TAG, "send right 0x35 out of time");
            }
            else{
                byte[] getMsgByte2 = {0x35};
                if(deviceInformations.sendMsgToRightDevice(getMsgByte2))
                    updateHandler.postDelayed(updateRightRunnable3, sendDelay);
                else {
                    rightSendTryTime++;
                    updateHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Runnable updateRightRunnable3 = new Runnable() {
        @Override
        public void run() {
            if(rightSendTryTime > 25){
                Log.d(TAG, "send right 0x61 out of time");
            }
            else{
                byte[] getMsgByte3 = {0x61};
                if(!deviceInformations.sendMsgToRightDevice(getMsgByte3)) {
                    rightSendTryTime++;
                    updateHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    Handler delayHandler = new Handler(); // delay start
    /**
     * Opens EnhanceActivity with no transition animation; startEnhance posts it after an 800 ms
     * delay.
     */
    Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setClass(MainActivity.this, EnhanceActivity.class);
            startActivity(intent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "create");
        // The cast only works when the app's Application object is a DeviceInformations; any other
        // class throws ClassCastException here.
        deviceInformations = (DeviceInformations)getApplication(); // initialize deviceInformations, which extend application object
        // Must come before every findViewById call below, which return null until a layout is set.
        setContentView(R.layout.activity_main);
        searchingBtn = (LinearLayout)findViewById(R.id.searching_device_layout);
        titleMain = (LinearLayout)findViewById(R.id.title_main);
        enhanceBtn = (LinearLayout)findViewById(R.id.enhance_btn);
        testBtn = (LinearLayout)findViewById(R.id.test_btn);

        // set up Bluetooth objects
        bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Hands the adapter to deviceInformations before checkBluetooth or any listener can need
        // it there.
        deviceInformations.setBluetoothAdapter(bluetoothAdapter);

        deviceLayout = (LinearLayout)findViewById(R.id.device_layout);
        loadLayout = (LinearLayout)findViewById(R.id.load_layout);
        refreshImg = (ImageView)findViewById(R.id.refresh_img);
        rightDeviceLayout = (LinearLayout)findViewById(R.id.device_right_container);
        leftDeviceLayout = (LinearLayout)findViewById(R.id.device_left_container);
        setting = (ImageButton)findViewById(R.id.setting);
        rightDeviceName = (TextView)findViewById(R.id.right_device_name);
        leftDeviceName = (TextView)findViewById(R.id.left_device_name);

        leftDeviceState = (ImageView)findViewById(R.id.left_device_state);
        rightDeviceState = (ImageView)findViewById(R.id.right_device_state);
        noLeftDeviceLL = (LinearLayout)findViewById(R.id.no_left_device);
        noRightDeviceLL = (LinearLayout)findViewById(R.id.no_right_device);
        restTime = (TextView)findViewById(R.id.rest_time);
        // The order must match the value / 21 bucket, with battery_0 first and battery_4 last.
        batteryDrawable = new Drawable[]{
            getResources().getDrawable(R.drawable.battery_0),
            getResources().getDrawable(R.drawable.battery_1),
            getResources().getDrawable(R.drawable.battery_2),
            getResources().getDrawable(R.drawable.battery_3),
            getResources().getDrawable(R.drawable.battery_4)
        };

        // Must follow all the findViewById calls, since it attaches listeners to those views and
        // would fail on null.
        setListener(); // set listener to many items
        checkSDK(); // check whether android SDK is bigger than 6.0 and some permissions
        // Loaded before startLoad, which may queue state runnables that read both this drawable
        // and batteryDrawable.
        disconnectedDrawable = getResources().getDrawable(R.drawable.refresh); // get no connecting drawable
        checkBluetooth(); // check whether bluetooth is open, if don't, open it
        // Called last, so the views, drawables and adapter are all ready before the countdown and
        // any icon refresh start.
        startLoad(); // start refresh the page

        // write log when main activity create
        Log.d(TAG, "mainactivity oncreate");
    }

    // start refresh homepage
    private void startLoad(){
        // Hides the device panels behind the loading layout and starts the one-second countdown.
        // Sides that already have a GATT get their icons refreshed at the same time, so the panels
        // are current when the countdown ends.
        isLoading = true;
        deviceLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        startAnimation();
        loadHandler.post(loadRunnable);
        if(deviceInformations.getLeftBluetoothGatt() != null)
            setLeftDeviceState();
        if(deviceInformations.getRightBluetoothGatt() != null)
            setRightDeviceState();
    }

    private Animation animation;
    // start refresh image animation
    private void startAnimation(){
            // Turns the image one full counter-clockwise circle about its centre every 5000 ms at
            // constant speed and repeats; fillAfter keeps the last frame when it stops.
            animation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(5000);
            animation.setRepeatCount(Integer.MAX_VALUE);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            refreshImg.startAnimation(animation);
    }

    // stop refresh animation
    private void stopAnimation(){
        // The null check makes a second call, or a call before startAnimation, do nothing.
        if(null != animation){
            animation.cancel();
            animation = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Re-registers this activity each time it returns to the foreground, for example after
        // SettingActivity closes.
        deviceInformations.setActivity(this);
        // A GATT present means a device is set for that side. Its panel then shows the name stored
        // under its address and refreshes its icon; otherwise the placeholder, which opens a
        // device search, replaces the panel.
        if(deviceInformations.getLeftBluetoothGatt() != null){
            noLeftDeviceLL.setVisibility(View.GONE);
            leftDeviceLayout.setVisibility(View.VISIBLE);
            leftDeviceName.setText(deviceInformations.dataStorage.getData(deviceInformations.getLeftDeviceAddress())); // get device name that stored in xml
            setLeftDeviceState();
        }
        else {
            noLeftDeviceLL.setVisibility(View.VISIBLE);
            leftDeviceLayout.setVisibility(View.GONE);
        }
        // Right side follows the same rule, independent of the left result.
        if(deviceInformations.getRightBluetoothGatt() != null){
            noRightDeviceLL.setVisibility(View.GONE);
            rightDeviceLayout.setVisibility(View.VISIBLE);
            rightDeviceName.setText(deviceInformations.dataStorage.getData(deviceInformations.getRightDeviceAddress())); // get device name that stored in xml
            setRightDeviceState();

        }
        else {
            noRightDeviceLL.setVisibility(View.VISIBLE);
            rightDeviceLayout.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        deviceInformations.setActivity(this); // Set the activity that are using
    }



    // get two ear devices state
    public void updateUI(){
        // Waits 500 ms before redrawing; calling again while one is pending queues a second run
        // rather than replacing the first.
        delayResumeHandler.postDelayed(updateUIRunnable, 500);
    }

    // set left ear device state
    public void setLeftDeviceState() {
        // Public so code holding this activity can ask for a redraw from any thread; the work runs
        // on the UI thread.
        uiUpdateHandler.post(setLeftDeviceStateRunnable);
    }

    // set right ear device state
    public void setRightDeviceState() {
        uiUpdateHandler.post(setRightDeviceStateRunnable);
    }

    // reset left ear device state
    public void resetLeftDeviceState() {
        // Only queues the reset; the icon changes when the main thread reaches it.
        uiUpdateHandler.post(resetLeftDeviceStateRunnable);
    }

    public void resetRightDeviceState() {
        uiUpdateHandler.post(resetRightDeviceStateRunnable);
    }

    // android SDK > 6.0 need to requestPermissions
    private final static int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Each permission is requested with its own code, so the permission result callback can tell
     * the two requests apart.
     */
    private final static int PERMISSION_REQUEST_AUDIO_SETTING = 2;
    private void checkSDK(){
        // From API 23 (Android 6.0), dangerous permissions must be requested at run time; on older
        // versions this method does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, PERMISSION_REQUEST_AUDIO_SETTING);
            }
        }
    }

    private void updateLeftData(){
        leftSendTryTime = 0;
        updateHandler.postDelayed(updateLeftRunnable1, sendDelay);
    }

    private void updateRightData(){
        rightSendTryTime = 0;
        updateHandler.postDelayed(updateRightRunnable1, sendDelay);
    }

    public void startEnhance(){
        delayHandler.postDelayed(delayRunnable, 800);
    }
    private void setListener(){
        noRightDeviceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("todo", "search");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        noLeftDeviceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("todo", "search");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        searchingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("todo", "search");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        enhanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither side connected, a confirm dialog appears instead; one connected
                // side is enough to go straight to startEnhance.
                if(!deviceInformations.hasLeftDeviceConnect() && !deviceInformations.hasRightDeviceConnect()){
                    EnhanceConfirmDialog enhanceConfirmDialog = new EnhanceConfirmDialog();
                    enhanceConfirmDialog.show(getFragmentManager(), "confirm");
                }
                else{
                    startEnhance();
                }
            }
        });

        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(MainActivity.this, TestActivity.class);
                startActivity(intent);
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("todo", "set");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // A disconnected left panel opens AttentionDialog, and a connected one opens
        // SimpleDeviceSettingFragment. Both get the stored name, the address and LEFT_SIDE. The
        // first branch reads the address from getLeftDevice(), the second from
        // getLeftDeviceAddress().
        leftDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!deviceInformations.hasLeftDeviceConnect()){
                    AttentionDialog attentionDialog = new AttentionDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceName", deviceInformations.dataStorage.getData(deviceInformations.getLeftDeviceAddress()));
                    bundle.putString("deviceAddress", deviceInformations.getLeftDevice().getAddress());
                    bundle.putInt("deviceSide", LEFT_SIDE);
                    attentionDialog.setArguments(bundle);
                    attentionDialog.show(getFragmentManager(), "leftEarDialog");
                }
                else{
                    SimpleDeviceSettingFragment simpleDeviceSettingFragment = new SimpleDeviceSettingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceName", deviceInformations.dataStorage.getData(deviceInformations.getLeftDeviceAddress()));
                    bundle.putInt("deviceSide", LEFT_SIDE);
                    bundle.putString("deviceAddress", deviceInformations.getLeftDeviceAddress());
                    simpleDeviceSettingFragment.setArguments(bundle);
                    simpleDeviceSettingFragment.show(getFragmentManager(), "leftSimpelDialog");
                }
            }
        });

        titleMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts another reset for 4000 ms later. Taps at 0, 0.5, 1, 1.5, 2, 2.5
                // and 3 s reach seven before the first reset fires at 4 s. Once seven opens
                // settings, all pending resets are removed, so later taps count past seven until a
                // reset they post fires.
                resetHandler.postDelayed(resetCountRunnable, 4000);
                titleTouchCount++;
                if(titleTouchCount == 7){
                    Intent intent = new Intent();
                    intent.putExtra("todo", "changeUUID");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setClass(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                    resetHandler.removeCallbacks(resetCountRunnable);
                }
            }
        });

        // Mirrors the left panel with RIGHT_SIDE and the right device's stored name and address.
        rightDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!deviceInformations.hasRightDeviceConnect()){
                    AttentionDialog attentionDialog = new AttentionDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceName", deviceInformations.dataStorage.getData(deviceInformations.getRightDeviceAddress()));
                    bundle.putString("deviceAddress", deviceInformations.getRightDevice().getAddress());
                    bundle.putInt("deviceSide", RIGHT_SIDE);
                    attentionDialog.setArguments(bundle);
                    attentionDialog.show(getFragmentManager(), "rightEarDialog");
                }
                else{
                    SimpleDeviceSettingFragment simpleDeviceSettingFragment = new SimpleDeviceSettingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceName", deviceInformations.dataStorage.getData(deviceInformations.getRightDeviceAddress()));
                    bundle.putInt("deviceSide", RIGHT_SIDE);
                    bundle.putString("deviceAddress", deviceInformations.getRightDeviceAddress());
                    simpleDeviceSettingFragment.setArguments(bundle);
                    simpleDeviceSettingFragment.show(getFragmentManager(), "rightSimpelDialog");
                }

            }
        });
    }

    // set an ear device's display name, left device display at left side, right device display at the right side
    // param: name, String
    //        side, int, value range(LEFT_SIDE, RIGHT_SIDE)
    public void setDisplayName(final String name, final int side){
        // new Handler() binds to the calling thread's Looper, so the text change runs on that
        // thread's queue after its current work. A thread without a Looper makes this constructor
        // throw.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A side other than LEFT_SIDE or RIGHT_SIDE changes no text.
                switch(side){
                    case LEFT_SIDE:
                        leftDeviceName.setText(name);
                        break;
                    case RIGHT_SIDE:
                        rightDeviceName.setText(name);
                    default:
                        break;
                }
            }
        });
    }

    // check whether bluetooth is open
    private void checkBluetooth(){
        // When Bluetooth is off, the system dialog asks the user to turn it on; request code 0
        // marks the result, and the countdown starts either way.
        if(!bluetoothAdapter.isEnabled()){
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
        }
    }

    // connect left ear device bluetooth gatt
    public void leftGattConnect(){
        // Needs an existing left GATT, since getLeftBluetoothGatt() is dereferenced without a null
        // check.
        deviceInformations.getLeftBluetoothGatt().connect();
    }

    // Activity destroy, close right and left device bluetooth gatts
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the GATT of each side that hasRightDevice or hasLeftDevice reports; this is the
        // only place in the activity that closes them.
        if(deviceInformations.hasRightDevice())
            deviceInformations.getRightBluetoothGatt().close();
        if(deviceInformations.hasLeftDevice())
            deviceInformations.getLeftBluetoothGatt().close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onpause");
    }

    // the ear links stay open while another screen covers this one; onDestroy closes them
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onstop");
    }
}
