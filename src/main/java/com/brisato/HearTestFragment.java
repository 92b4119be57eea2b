/*
 * Runs a ten-step hearing test. Steps 0 to 4 play five tones to the left ear and steps 5 to 9 play
 * the same tones to the right, while random noise fills the other channel. stepControl sets the
 * progress, picks the ear and calls play. play sets the system music volume and schedules a
 * runnable that rebuilds and plays a short stereo track every second. The answer buttons either
 * move an index through seven volume levels or record it into testResult and advance, and after
 * step 9 endTest stores the results and swaps in the chart fragment.
 */
package com.brisato;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class HearTestFragment extends Fragment {
    /**
     * PLAY and TURN_UP choose how the hint ends; LEFT_SIDE and RIGHT_SIDE choose which channel
     * gets the tone.
     */
    private static final int PLAY = 0;
    private static final int TURN_UP = 1;
    private static final int LEFT_SIDE = 0;
    private static final int RIGHT_SIDE = 1;

    private String TAG = "HearTestFragment";
    private AudioManager audioManager;
    private DataStorage dataStorage;
    private AudioTrack audioTrack;
    private LinearLayout canHearBtn, cantHearBtn, lastStepBtn, retestBtn;
    private NumberCircleProgressBar numberCircleProgressBar;
    private TextView hintText, leftNoiseTextView, rightNoiseTextView;
    private WaveLineView waveLineViewRight, waveLineViewLeft;
    /**
     * The no-argument Handler posts to the looper of the thread that builds the fragment; runnable
     * keeps the repeating tone task so it can be removed before a new step or when the view goes.
     */
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * voiceFreq and waveFreqence are both indexed by step % 5, so each of the five tones has a
     * matching wave drawing frequency.
     */
    private int[] voiceFreq;
    /**
     * One entry per step, holding the volume index from 0 to 6 at which the user answered, not the
     * stream volume itself.
     */
    private float []testResult;
    /**
     * Seven music stream volume levels filled by setTestVolume; currentTestVolume indexes into it.
     */
    private int[] testVolume;
    private short[] noiseArray;
    /**
     * waveAmplifier has seven amplitudes, one per volume index, so the drawn wave grows with each
     * turn-up.
     */
    private float[] waveAmplifier, waveFreqence;

    /**
     * currentStep runs from 0 to 9; currentTestVolume and currentWaveAmplifier both start at 0 for
     * each step and rise together on each can't-hear press.
     */
    private int currentStep, currentVolume, currentTestVolume, currentWaveAmplifier;
    /**
     * Each tone track lasts 750 ms and play repeats it every 1000 ms, so about 250 ms of silence
     * separates tones.
     */
    private int sinDurationMs = 750, noiseDurationMs = 1500;

    private String hintString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.testing_fragment, container, false);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        dataStorage = new DataStorage(getActivity());
        voiceFreq = new int[]{500, 1000, 2000, 3000, 4000};
        waveAmplifier = new float[]{30, 40, 50, 60, 70, 80, 90};
        waveFreqence = new float[]{0.5f, 1, 2, 3, 4};
        testResult = new float[10];

        rightNoiseTextView = (TextView) rootView.findViewById(R.id.right_noise_text);
        leftNoiseTextView = (TextView) rootView.findViewById(R.id.left_noise_text);
        lastStepBtn = (LinearLayout) rootView.findViewById(R.id.last_step_btn);
        retestBtn = (LinearLayout) rootView.findViewById(R.id.retest_btn);
        canHearBtn = (LinearLayout) rootView.findViewById(R.id.can_hear_btn);
        cantHearBtn = (LinearLayout) rootView.findViewById(R.id.cant_hear_btn);
        waveLineViewRight = (WaveLineView) rootView.findViewById(R.id.wave_view_right);
        waveLineViewLeft = (WaveLineView) rootView.findViewById(R.id.wave_view_left);
        hintText = (TextView) rootView.findViewById(R.id.play_hint_text);
        numberCircleProgressBar = (NumberCircleProgressBar) rootView.findViewById(R.id.process_bar);


        lastStepBtn.setVisibility(View.INVISIBLE);
        currentStep = 0;
        currentVolume = 0;
        testVolume = new int[7];
        // generateTone reads noiseArray, so it must be filled before stepControl plays the first
        // step.
        createNoise();
        // The stream volume must be read before setTestVolume, which builds the seven test levels
        // around it.
        currentVolume = getCurrentVolume();
        setTestVolume();
        setListener();
        stepControl(currentStep);
        setHintString(currentStep, PLAY);
        return rootView;
    }

    private void setHintString(int currentStep, int playOrTurnVoice) {
        // Builds the hint from string resources in order: tone number, ear, playing or turned-up
        // text, then the question. Step 7, for example, reads tone 3 on the right ear.
        hintString = getResources().getString(R.string.freqence);
        hintString += Integer.toString(currentStep % 5 + 1);  //设置是第几个音频
        hintString += getResources().getString(R.string.on);
        if (currentStep <= 4) {     //设置是哪边
            hintString += getResources().getString(R.string.left_ear);
        } else {
            hintString += getResources().getString(R.string.right_ear);
        }
        if (playOrTurnVoice == PLAY) {
            hintString += getResources().getString(R.string.is_playing);
        } else if (playOrTurnVoice == TURN_UP) {
            hintString += getResources().getString(R.string.is_turnup_voice);
        }
        hintString += getResources().getString(R.string.is_heared);
        hintText.setText(hintString);

    }

    private void endTest() {
        // Results go both to DataStorage and, as the testResult float array, into the chart
        // fragment's arguments; the cast and the fm and ft fields require the host activity to be
        // a TestActivity.
        Bundle resultChartData = new Bundle();
        resultChartData.putFloatArray("testResult",testResult);
        dataStorage.setTestData(testResult);
        ResultChartFragment resultChartFragment = new ResultChartFragment();
        resultChartFragment.setArguments(resultChartData);
        TestActivity testActivity = ((TestActivity)getActivity());
        testActivity.ft = testActivity.fm.beginTransaction();
        testActivity.ft.replace(R.id.test_container,resultChartFragment).commit();
    }

    private int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Picks seven consecutive stream levels around the current music volume, clamped at both ends:
     * volume 2 gives 1 to 7, volume 8 gives 5 to 11, and volume 14 gives 9 to 15.
     */
    private void setTestVolume() {
        if (currentVolume <= 3) {
            for (int i = 0; i < 7; i++) {
                testVolume[i] = i + 1;
            }
        } else if (currentVolume >= 13) {
            for (int i = 0; i < 7; i++) {
                testVolume[i] = i + 9;
            }
        } else {
            for (int i = 0; i < 7; i++) {
                testVolume[i] = (currentVolume - 3) + i;
            }
        }
        Log.d(TAG, "currentVolume : " + currentVolume);
        for (int i = 0; i < testVolume.length; i++)
            Log.d(TAG, "testvolume " + i +" "+ testVolume[i]);
    }


    private void setListener() {

        lastStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only when not already on step 0; the earlier answer stays in
                // testResult until that step is answered again.
                if (currentStep > 0) {
                    currentStep--;
                    // The step before starts again from the first volume.
                    currentTestVolume = 0;
                    stepControl(currentStep);
                }
            }
        });

        retestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestActivity testActivity = ((TestActivity)getActivity());
                testActivity.beginTestFragment();
            }
        });

        canHearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the volume index at which the tone was heard. Step 9 is the last, so
                // currentStep <= 8 advances and any later step ends the test.
                testResult[currentStep] = currentTestVolume;
                Log.d(TAG, currentTestVolume + "");
                currentTestVolume = 0;
                if (currentStep <= 8) {
                    currentStep++;
                    stepControl(currentStep);
                } else {
                    endTest();
                }

            }
        });

        cantHearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seven levels give indices 0 to 6. Once at 6, another press records 6 as the
                // result and moves on as if heard; the post-increment stores the old value and the
                // reset discards the new one.
                if (currentTestVolume > 5) {
                    testResult[currentStep] = currentTestVolume++;
                    Log.d(TAG, currentTestVolume + " 0");
                    currentTestVolume = 0;
                    if (currentStep <= 8) {
                        currentStep++;
                        stepControl(currentStep);
                    } else {
                        endTest();
                    }

                } else {
                    // Otherwise the code raises the level, changes the hint and enlarges both
                    // waves; currentWaveAmplifier climbs with currentTestVolume, so it stays
                    // within the seven amplitudes.
                    currentTestVolume++;


                    Log.d(TAG, currentTestVolume + " 1");
                    setVolume(currentTestVolume);
                    setHintString(currentStep, TURN_UP);
                    currentWaveAmplifier++;
                    waveLineViewLeft.setWaveAmplifier(waveAmplifier[currentWaveAmplifier]);
                    waveLineViewRight.setWaveAmplifier(waveAmplifier[currentWaveAmplifier]);
                    Log.d(TAG, "currentVolume" + getCurrentVolume());
                }


            }
        });

    }

    private void setVolume(int setVolumeIndex) {
        // No FLAG_SHOW_UI is passed, so the system volume panel stays hidden while the test
        // changes the level.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, testVolume[setVolumeIndex], AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    private void play(final int stepIndex, final int side) {
        // Each step starts the wave at its smallest amplitude and the stream at
        // testVolume[currentTestVolume], which the callers reset to 0.
        currentWaveAmplifier = 0;
        setVolume(currentTestVolume);
        // The tested ear shows the wave and the other ear shows the noise label.
        switch (side) {
            case LEFT_SIDE:
                waveLineViewLeft.setVisibility(View.VISIBLE);
                leftNoiseTextView.setVisibility(View.GONE);
                waveLineViewRight.setVisibility(View.GONE);
                rightNoiseTextView.setVisibility(View.VISIBLE);
                waveLineViewLeft.setWaveAmplifier(waveAmplifier[currentWaveAmplifier]);
                waveLineViewLeft.setWaveFrequency(waveFreqence[stepIndex % 5]);
                break;
            case RIGHT_SIDE:
                waveLineViewRight.setVisibility(View.VISIBLE);
                rightNoiseTextView.setVisibility(View.GONE);
                waveLineViewLeft.setVisibility(View.GONE);
                leftNoiseTextView.setVisibility(View.VISIBLE);
                waveLineViewRight.setWaveAmplifier(waveAmplifier[currentWaveAmplifier]);
                waveLineViewRight.setWaveFrequency(waveFreqence[stepIndex % 5]);
                break;
        }
        // Removing the old runnable first keeps a single repeating loop; without it, loops from
        // earlier steps would keep running alongside the new one.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                playFreqence(voiceFreq[stepIndex % 5], side);
                // Reposting itself makes the tone repeat every second until the runnable is
                // removed.
                handler.postDelayed(this, 1000);
            }
        };

        handler.post(runnable);

    }


    private void stepControl(int stepNumber) {
        Log.d(TAG, "currentVolume" + getCurrentVolume());

        // Progress rises 10 per step, from 10 at step 0 to 100 at step 9.
        numberCircleProgressBar.setProgress(10 * (stepNumber + 1));
        int side = LEFT_SIDE;
        // Steps 0..4 test the left ear and steps 5..9 the right.
        if (stepNumber > 4) {    //判断换边的限定条件
            side = RIGHT_SIDE;
        }
        play(stepNumber, side);
        setHintString(stepNumber, PLAY);


        // The back button is hidden only on the first step.
        if (currentStep == 0) {
            lastStepBtn.setVisibility(View.INVISIBLE);
        } else {
            lastStepBtn.setVisibility(View.VISIBLE);
        }


    }

    private void playFreqence(double freqHz, int side) {
        // The previous static track is released before a new one is built each second, so only the
        // newest track stays in audioTrack.
        if (audioTrack != null) {
            audioTrack.release();
        }
        audioTrack = generateTone(freqHz, sinDurationMs, side);
        audioTrack.play();
    }

    private void createNoise() {
        // Uses the same count as generateTone for 750 ms: 2 × 44100 × 0.75 = 66150 shorts, with
        // the low bit cleared to keep it even. The noise values lie from 0 to 3999, far below the
        // tone's full-scale amplitude.
        int numSamples = ((int) (2 * 44100 * ((double) sinDurationMs / 1000))) & ~0x01;
        noiseArray = new short[numSamples];
        for (int i = 0; i < numSamples; ++i) {
            Random noiseGenerator = new Random();
            short noise = (short) (noiseGenerator.nextInt(4000));
            noiseArray[i] = noise;
        }
    }

    private AudioTrack generateTone(final double freqHz, final int durationMs, final int side) {
        // numSamples counts interleaved shorts for both channels, so numSampleTones is the frame
        // count: 66150 shorts give 33075 frames for 750 ms.
        int numSamples = ((int) (2 * 44100 * ((double) durationMs / 1000))) & ~0x01;
        int numSampleTones = numSamples / 2;
        short[] sampleNoisePlusTone = new short[2 * numSampleTones];
        switch (side) {
            case LEFT_SIDE:
                // Even indices are the left channel and odd indices the right, so frame i / 2 gives
                // the tone's phase. The tone goes to the tested ear and the stored noise to the
                // other ear.
                for (int i = 0; i < 2 * numSampleTones; i += 2) {
                    // Dividing by the period in samples, 44100 / freqHz, gives the phase; at 1000
                    // Hz one cycle spans 44.1 frames.
                    double sample = Math.sin(2 * Math.PI * (i / 2) / (44100 / freqHz));
                    sampleNoisePlusTone[i + 0] = (short) (sample * Short.MAX_VALUE);
                    // noiseArray is as long as the output, so index i stays in range; only its
                    // even entries are used, one per frame.
                    sampleNoisePlusTone[i + 1] = noiseArray[i];
                }
                break;
            case RIGHT_SIDE:
                for (int i = 0; i < 2 * numSampleTones; i += 2) {
                    double sample = Math.sin(2 * Math.PI * (i / 2) / (44100 / freqHz));
                    // This mirrors the left case, with the tone on odd indices and the noise on
                    // even ones.
                    sampleNoisePlusTone[i + 1] = (short) (sample * Short.MAX_VALUE);
                    sampleNoisePlusTone[i] = noiseArray[i];
                }
                break;
        }
        // The buffer size is in bytes, so 2 × numSamples fits the 16-bit samples; a static track
        // must have its whole buffer written before play.
        AudioTrack sound = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                (AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT), AudioFormat.ENCODING_PCM_16BIT,
                2 * numSamples, AudioTrack.MODE_STATIC);
        sound.write(sampleNoisePlusTone, 0, numSamples);
        return sound;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the repeating runnable and frees the last track when the view goes away.
        handler.removeCallbacks(runnable);
        audioTrack.release();
        runnable = null;
    }
}
