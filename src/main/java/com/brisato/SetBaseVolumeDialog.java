/*
 * Plays a repeating test tone at a fixed low media volume until the user presses OK. Creating the
 * view sets the music stream to index 1 and starts a Handler loop. Every 1.5 s the loop builds a
 * fresh one-second 500 Hz stereo AudioTrack and plays it. Dismissing the dialog stops the loop and
 * releases the last track.
 */
package com.brisato;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class SetBaseVolumeDialog extends DialogFragment {

    private Button okBtn;
    private AudioManager audioManager;
    private AudioTrack audioTrack;
    Handler handler = new Handler();

    /**
     * Each pass releases the previous track before making a new one, so at most one static
     * AudioTrack is held. A one-second tone rescheduled every 1500 ms leaves about 500 ms of
     * silence between beeps.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (audioTrack != null)
                audioTrack.release();
            audioTrack = generateTone(500, 1000);
            audioTrack.play();
            handler.postDelayed(this, 1500);
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_base_volume_dialog, container, false);
        // Not cancelable, so the only way out is OK, which goes through onDismiss and stops the
        // tone.
        setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);

        // Forces the music stream, which the tone plays on, to volume index 1. The flag keeps the
        // system from sounding or vibrating for the change.
        setVolume(1);

        okBtn = (Button) view.findViewById(R.id.main_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        handler.post(runnable);

        return view;
    }

    private void setVolume(int vol) {
        int streamType = AudioManager.STREAM_MUSIC;
        audioManager.setStreamVolume(streamType, vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    private AudioTrack generateTone(double freq, int duration) {
        // two interleaved channels per frame
        double dnumSamples = 2 * 44100 * (duration / 1000.0);
        // Clearing the low bit keeps the count even, so the buffer holds whole left/right pairs;
        // one second gives 88200 shorts, or 44100 frames.
        int numSamples = (int) dnumSamples & ~1;
        double sample[] = new double[numSamples];

        short generatedSnd1[] = new short[numSamples];

        for (int i = 0; i < numSamples; ++i) {      // Fill the sample array
            // Both shorts of a frame carry that frame's sample, i / 2.
            sample[i] = Math.sin(2 * Math.PI * (i / 2) / (44100 / freq));
            generatedSnd1[i] = (short) (Short.MAX_VALUE * sample[i]);
        }

        // The buffer size is in bytes, two per 16-bit short, so 88200 shorts need 176400 bytes.
        // MODE_STATIC needs the whole tone written before play().
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, numSamples * 2,
                AudioTrack.MODE_STATIC);

        audioTrack.write(generatedSnd1, 0, numSamples);

        return audioTrack;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The pending runnable must be removed first, or it could post again and rebuild a track
        // after the one below is released.
        handler.removeCallbacks(runnable);
        handler = null;
        audioTrack.pause();
        audioTrack.release();
        runnable = null;

    }

    @Override
    public void onResume() {
        super.onResume();

        //calculate the width and height
        int maxWidth = (int)(getActivity().getResources().getDisplayMetrics().widthPixels*0.95);
        int maxHeigth = (int)(getActivity().getResources().getDisplayMetrics().heightPixels*0.7);

        //set the dialog maxWidth and maxHeight
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
    }
}
