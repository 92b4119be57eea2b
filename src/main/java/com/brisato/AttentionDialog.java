/*
 * Non-cancelable dialog shown when a device is lost, naming it from the "deviceName" argument. The
 * reconnect button passes the "deviceAddress" device to the shared DeviceInformations for the side
 * given by "deviceSide", starts a spinning icon, and posts a runnable that ticks once a second,
 * showing the seconds left. When the count reaches the limit the spinner stops and the reconnect
 * button comes back. The close button stops the ticking, dismisses, and also finishes the hosting
 * activity unless it is MainActivity. Arguments must be set before the view is created, as
 * onCreateView reads them directly.
 */
package com.brisato;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AttentionDialog extends DialogFragment {
    /**
     * Compared with the "deviceSide" argument in connectBLE; any other value selects neither side,
     * so nothing is connected.
     */
    private static final int LEFT_EAR=0;
    private static final int RIGHT_EAR=1;
    private String TAG="AttentionDialog";

    private Activity parentActivity;
    private DeviceInformations deviceInformations;
    private Animation animation;

    private Handler stopHandler;

    private BluetoothAdapter bluetoothAdapter;

    private LinearLayout reconnectBtn;
    private LinearLayout reconnectingView;
    private LinearLayout closeBtn;
    private TextView attentionHint;
    private TextView reconnectText;
    private ImageView reconnectImg;

    private String deviceName;
    private String deviceAddress;
    private int deviceSide;

    /**
     * currentConnectTime counts ticks since the last reconnect press, and totalConnectTime is the
     * limit. With 30, the screen shows 29 down to 0, and the button returns on the 31st tick.
     */
    private int currentConnectTime=0;
    private int totalConnectTime = 30;
    /**
     * The runnable only counts and re-posts while this is true, so clearing it lets a pending tick
     * end the loop.
     */
    private boolean isScanning=false;

    private Context context;

    /**
     * On reaching the limit it resets the views and does not re-post, which ends the loop.
     * Otherwise, while scanning, it counts one tick, shows the remaining seconds and schedules
     * itself again in 1000 ms.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (currentConnectTime == totalConnectTime) {
                stopAnimation();
                reconnectingView.setVisibility(View.GONE);
                isScanning=false;
                reconnectBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                if (isScanning) {
                    reconnectingView.setVisibility(View.VISIBLE);
                    reconnectBtn.setVisibility(View.GONE);
                    currentConnectTime++;
                    // Resources are read only while attached, because getActivity() returns null
                    // otherwise. The count still advances and re-posts.
                    if(isAdded())
                    {
                        reconnectText.setText(getActivity().getResources().getText(R.string.reconnect)+Integer.toString(totalConnectTime-currentConnectTime));
                    }
                    stopHandler.postDelayed(this, 1000);
                }
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.reconnect_dialog,container,false);

        // Dropping the title is requested here, before the dialog's content is shown, as window
        // features must be.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The application object is cast to DeviceInformations, which supplies the adapter and
        // receives the connect requests.
        deviceInformations=(DeviceInformations)getActivity().getApplication();
        bluetoothAdapter=deviceInformations.getBluetoothAdapter();

        attentionHint=view.findViewById(R.id.attention_hint);

        reconnectBtn=view.findViewById(R.id.reconnet_btn);
        reconnectingView=view.findViewById(R.id.conneting_text);
        closeBtn=view.findViewById(R.id.close_btn);
        reconnectImg=view.findViewById(R.id.reconnect_img);
        reconnectText=view.findViewById(R.id.reconnect_time);

        stopHandler=new Handler();

        Bundle bundle=getArguments();
        deviceName=bundle.getString("deviceName");
        deviceAddress=bundle.getString("deviceAddress");
        deviceSide=bundle.getInt("deviceSide");

        attentionHint.setText(getActivity().getResources().getText(R.string.lost_perfix)+deviceName+getActivity().getResources().getText(R.string.lost));

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized in onResume, once it exists, to 95% of screen width and 80% of
        // height. For example, a 1080x1920 screen gives 1026x1536.
        int maxWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.95);
        int maxHeigth = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.8);
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
    }

    private void startAnimation() {
        // Turns a full circle counter-clockwise about the icon's center every 5 s at constant
        // speed, repeating until stopAnimation cancels it.
        animation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(5000);//设置动画持续时间
        animation.setRepeatCount(Integer.MAX_VALUE);//设置重复次数
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        reconnectImg.startAnimation(animation);
    }

    private void stopAnimation()
    {
        // Nulling after cancel makes repeat calls harmless, and startAnimation always builds a new
        // one.
        if(animation!=null) {
            animation.cancel();
            animation = null;
        }
    }

    public void setListener(){
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is reset and the flag set before the first post, because the
                // runnable counts from zero and only while isScanning is true. The first tick runs
                // at once.
                currentConnectTime=0;
                isScanning=true;
                connectBLE(deviceAddress);
                reconnectBtn.setVisibility(View.GONE);
                startAnimation();
                stopHandler.post(runnable);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isScanning=false;
                // Clearing the flag and removing the pending tick together stop the countdown
                // wherever it is.
                stopHandler.removeCallbacks(runnable);
                dismiss();
                // From MainActivity the dialog is only dismissed; from any other activity that
                // activity is finished too.
                if(!getActivity().getClass().equals(MainActivity.class))
                {
                    getActivity().finish();
                }
            }
        });
    }

    public void connectBLE(String address){
        BluetoothDevice device=bluetoothAdapter.getRemoteDevice(address);
        if(device==null)
        {
            Log.d(TAG,"device not found");
        }
        else
        {
            // The device's own address is what goes to the shared object, under the left or right
            // setter chosen by deviceSide.
            switch (deviceSide) {
                case LEFT_EAR:
                    deviceInformations.setLeftBluetoothGatt(device.getAddress());
                    break;
                case RIGHT_EAR:
                    deviceInformations.setRightBluetoothGatt(device.getAddress());
                    break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
