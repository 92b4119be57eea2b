/*
 * Hosts the hearing test: it puts TestMainFragment into test_container and offers the steps that
 * show the base-volume dialog, the countdown and the test itself. Each step that needs sound first
 * checks for a wired headset. When none is plugged in, it shows the shared EarAttentionDialog
 * reminder instead. While the activity is started, a headset-plug receiver shows the reminder on
 * unplugging and hides it on plugging in. On create it also registers itself with the application
 * object cast to DeviceInformations and copies the left and right GATT connections that object
 * holds.
 */
package com.brisato;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class TestActivity extends AppCompatActivity {
    private String TAG = "TestActivity";
    public FragmentTransaction ft;
    public FragmentManager fm;
    private LinearLayout homeBtn;
    private TestMainFragment testMainFragment;
    /**
     * One reminder instance shared by the start checks and the plug receiver, so either can
     * dismiss what the other showed.
     */
    private EarAttentionDialog earAttentionDialog;
    private AudioManager audioManager;
    private DeviceInformations deviceInformations;
    private BluetoothGatt leftBluetoothGatt, rightBluetoothGatt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_main);

        homeBtn = (LinearLayout)findViewById(R.id.home_btn);
        fm = getFragmentManager();

        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        earAttentionDialog = new EarAttentionDialog();

        // set music stream as control stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setMainFragment();
        setClickListener();


        deviceInformations = (DeviceInformations)getApplication();
        deviceInformations.setActivity(this);

        // Each field is copied only when the application already holds a connection; otherwise it
        // stays null.
        if (deviceInformations.getLeftBluetoothGatt()!=null){
            leftBluetoothGatt = deviceInformations.getLeftBluetoothGatt();
        }

        if (deviceInformations.getRightBluetoothGatt()!=null){
            rightBluetoothGatt = deviceInformations.getRightBluetoothGatt();
        }





    }

    public void setMainFragment(){
        testMainFragment = new TestMainFragment();
        ft = fm.beginTransaction();
        // replace drops whatever fragment is in the container, so a new TestMainFragment starts
        // with hasSetBaseVolume false.
        ft.replace(R.id.test_container,testMainFragment).commit();
    }


    public void beginTestFragment(){

        // With a wired headset the CountDownDialog runs first; without one only the reminder is
        // shown and no test starts.
        if(isHeadSetLinked()) {

            CountDownDialog countDownDialog =new CountDownDialog();
            countDownDialog.show(getFragmentManager(),"CountDown");
        }else {
            earAttentionDialog.show(fm,"earAttention");
        }

    }


    public void beginTest(){
        // Swaps the test screen in for the main fragment through the shared ft field.
        HearTestFragment hearTestFragment = new HearTestFragment();
        ft = fm.beginTransaction();
        ft.replace(R.id.test_container,hearTestFragment).commit();
    }

    private void setClickListener(){
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    boolean isHeadSetLinked(){
        // Only wired headsets count here, via AudioManager.isWiredHeadsetOn.
        if(audioManager.isWiredHeadsetOn()){
            return true;
        }else
        {
            return false;
        }
    }

    private void registeBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered in onStart and unregistered in onStop, so no dialog is shown while this
        // screen is in the background. The two calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered. The plug broadcast is
        // sticky, so registering again delivers the headset's current state.
        registerReceiver(mReceiver,intentFilter);

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                if(intent.hasExtra("state")){
                    // The plug broadcast's state extra is 0 for unplugged and 1 for plugged; other
                    // values and a missing extra are ignored.
                    if(intent.getIntExtra("state",0)==0){
                        // onStart delivers the state again, and a reminder showing stays as it is.
                        if(!earAttentionDialog.isAdded()) {
                            earAttentionDialog.show(fm,"earAttention");
                        }
                    }else if(intent.getIntExtra("state",0)==1){
                        if(earAttentionDialog.isVisible()) {
                            earAttentionDialog.dismiss();
                        }
                    }
                }


            }
        }
    };

    public void setBaseVolume(){
        if(isHeadSetLinked()) {
            SetBaseVolumeDialog setBaseVolumeDialog = new SetBaseVolumeDialog();
            setBaseVolumeDialog.show(getFragmentManager(),"setBaseVolume");

        }else {
            earAttentionDialog.show(fm,"earAttention");
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        registeBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        // Unregisters before the base onStop, matching the registration done after the base
        // onStart.
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();



    }
}
