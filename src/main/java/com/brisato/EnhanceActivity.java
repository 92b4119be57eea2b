/*
 * Shows one of three panels (volume, mode, frequency band) in a single container and lets three
 * large buttons switch between them. Each switch replaces the container's fragment and highlights
 * the matching small button while resetting the other two, so exactly one small button looks
 * focused at a time. The small buttons get no listeners here and only act as indicators. The
 * volume panel is shown first, and the home button closes the activity after half a second.
 */
package com.brisato;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class EnhanceActivity extends AppCompatActivity{

    private FragmentManager fm;
    /**
     * Reassigned on every switch because a committed FragmentTransaction cannot be committed
     * again, so each swap begins a fresh one from fm.
     */
    private FragmentTransaction ft;
    /**
     * The three panel fragments are created once in onCreate and reused, so returning to a panel
     * shows the same instance rather than a new one.
     */
    private VolumeFragment volumeFragment;
    private ModeFragment modeFragment;
    private FreqFragment freqFragment;
    private DeviceInformations deviceInformations;
    private String TAG = "EnhanceActivity";
    private LinearLayout homeBtn,
                        modeBtn,
                        volumeBtn,
                        freqBandBtn,
                        smallModeBtn,
                        smallVolumeBtn,
                        smallFreqBtn;

    /**
     * Created with the constructing thread's looper, which for an activity is the main thread, so
     * the delayed finish runs on the UI thread.
     */
    Handler delayHandler = new Handler();
    Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enhance_fragment);

        homeBtn = (LinearLayout) findViewById(R.id.home_btn);
        modeBtn = (LinearLayout) findViewById(R.id.mode_btn);
        volumeBtn = (LinearLayout) findViewById(R.id.volume_btn);
        freqBandBtn = (LinearLayout) findViewById(R.id.freq_btn);
        smallModeBtn = (LinearLayout) findViewById(R.id.small_mode_btn);
        smallVolumeBtn = (LinearLayout) findViewById(R.id.small_volume_btn);
        smallFreqBtn = (LinearLayout) findViewById(R.id.small_freq_band_btn);

        volumeFragment = new VolumeFragment();
        modeFragment = new ModeFragment();
        freqFragment = new FreqFragment();

        fm = getFragmentManager();


        setClickListener();

        // The cast throws ClassCastException unless the app's Application class is
        // DeviceInformations.
        deviceInformations = ((DeviceInformations)this.getApplication());
        deviceInformations.setActivity(this);

        // The first panel shown is the volume one, and the backgrounds below mark its small button
        // as focused to match.
        ft = fm.beginTransaction();
        ft.replace(R.id.enhance_container, volumeFragment).commit();

        smallModeBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
        smallVolumeBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
        smallFreqBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
    }

    private void setClickListener(){
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing waits 500 ms instead of happening at once; each tap posts the runnable
                // again.
                delayHandler.postDelayed(delayRunnable, 500);
            }
        });
        modeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the other two listeners: swap the fragment, then set one small
                // button to btn_focused and the other two to default_btn_style.
                ft = fm.beginTransaction();
                ft.replace(R.id.enhance_container, modeFragment).commit();
                smallModeBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                smallVolumeBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                smallFreqBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
            }
        });
        volumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ft = fm.beginTransaction();
                ft.replace(R.id.enhance_container, volumeFragment).commit();
                smallModeBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                smallVolumeBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
                smallFreqBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
            }
        });
        freqBandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ft = fm.beginTransaction();
                ft.replace(R.id.enhance_container, freqFragment).commit();
                smallModeBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                smallVolumeBtn.setBackground(getResources().getDrawable(R.drawable.default_btn_style));
                smallFreqBtn.setBackground(getResources().getDrawable(R.drawable.btn_focused));
            }
        });
    }
}
