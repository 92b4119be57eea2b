/*
 * A dialog with no title that the user cannot cancel; it shows the "text" argument and closes
 * itself after a time. From onCreateView a runnable ticks once a second on autoCloseHandler and
 * posts itself again each time; onDismiss removes the pending tick. Setup and sizing errors are
 * only logged, so the dialog can still appear with empty text.
 */
package com.brisato;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class SingleTextDialog extends DialogFragment {
    private TextView singleText;

    private String TAG = "SingleTextDialog";
    private int time;
    /**
     * life is the number of counted ticks before the dialog closes; hintTime is the count after
     * which the failure text replaces the message.
     */
    private int life = 20;
    private int hintTime = 17;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_text_dialog, container, false);
        try{
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            singleText = (TextView)view.findViewById(R.id.single_text);
            Bundle bundle = getArguments();

            singleText.setText(bundle.getString("text"));
            setCancelable(false);

        }catch (Exception e){
            Log.d(TAG,e.toString());
        }


        autoCloseHandler.postDelayed(runnable,1000);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        autoCloseHandler.removeCallbacks(runnable);

    }

    @Override
    public void onResume() {
        super.onResume();
        int maxWidth = (int) (0.7*getActivity().getResources().getDisplayMetrics().widthPixels);
        int maxHeigth = (int) (0.5*getActivity().getResources().getDisplayMetrics().heightPixels);
        try {
            getDialog().getWindow().setLayout(maxWidth, maxHeigth);
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }

    }

    /**
     * The dialog only shows progress, so it also closes once the host has saved its state, as when
     * the app has gone to the background.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    Handler autoCloseHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // time counts 1 to 20 over the first twenty ticks. It passes 17 on tick 18, about 18 s
            // in, which shows the failure text. Tick 21, about 21 s in, finds it at 20 and closes
            // the dialog.
            if(time<life) {
                time++;
            }
            else {
                dismiss();
            }

            if(time>hintTime && isAdded()){
                singleText.setText(getResources().getString(R.string.execute_failed));
            }
            autoCloseHandler.postDelayed(this, 1000);
        }
    };
}
