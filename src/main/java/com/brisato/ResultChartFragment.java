/*
 * Shows a set of test results as two line charts and lets the user either retest or raise device
 * volumes automatically. onCreateView reads ten test levels from the arguments and inverts them.
 * It then posts a capture step that builds the chart, snapshots two layouts into background
 * bitmaps and swaps in the result layout. The auto set button computes a volume two steps higher
 * for each of five bands and sends the values to each connected side. Each side uses a chain of
 * five posted runnables, one per band, that retry failed sends and dismiss a shared progress
 * dialog when finished or after too many failures.
 */
package com.brisato;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs a host that is a TestActivity, an application object that is a DeviceInformations, and a
 * "testResult" float array of at least ten values in its arguments.
 */
public class ResultChartFragment extends Fragment {
    private LineChart mCharts;
    private LinearLayout frameLayout, realContainer, chartContainer, chartBackground, getChartLayout, displayChartLayout, autoSetBtn;
    private LinearLayout retestBtn;
    private String[] chartData = {"低音区", "高音区"};
    private int[] yArray, score2 = {2, 4, 3, 5, 1}, score = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},hzFreqences;
    private String TAG = "ResultChartFragment";
    /**
     * Application object cast in onCreateView; it supplies connection state, current device data,
     * the volume step table and the send calls used by enhanceDevice and the runnables.
     */
    private DeviceInformations deviceInformations;
    /**
     * Ten plotted values, already inverted: indexes 0 to 4 form the left line and 5 to 9 the right
     * line.
     */
    private float[] resultArray;
    /**
     * One dialog instance shared by both send chains; whichever side finishes or gives up first
     * dismisses it.
     */
    SingleTextDialog singleTextDialog = new SingleTextDialog();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draw_chart_fragment, container, false);
        // Fails with a ClassCastException unless the application class is DeviceInformations.
        deviceInformations = (DeviceInformations) getActivity().getApplication();
        frameLayout = (LinearLayout) view.findViewById(R.id.setting_container);
        chartBackground = (LinearLayout) view.findViewById(R.id.chart_background);
        realContainer = (LinearLayout) view.findViewById(R.id.new_container);
        mCharts = (LineChart) view.findViewById(R.id.testChart1);
        chartContainer = (LinearLayout) view.findViewById(R.id.chart_container);
        getChartLayout = (LinearLayout) view.findViewById(R.id.get_chart_Layout);
        displayChartLayout = (LinearLayout) view.findViewById(R.id.display_chart_layout);
        // The loading layout stays visible, and the result layout hidden, until
        // setChartBitMapBackground swaps them after capture.
        getChartLayout.setVisibility(View.VISIBLE);
        displayChartLayout.setVisibility(View.GONE);
        autoSetBtn = (LinearLayout) view.findViewById(R.id.auto_set_btn);
        retestBtn = (LinearLayout) view.findViewById(R.id.retest_btn);
        yArray = new int[]{R.string.ten_persent, R.string.twenty_persent, R.string.thirty_persent, R.string.fourty_persent, R.string.fifty_persent, R.string.sixty_persent, R.string.seventy_persent, R.string.eighty_persent, R.string.ninty_persent, R.string.hundred_persent};
        // The chart shows this text until initChart gives it data.
        mCharts.setNoDataText(getResources().getString(R.string.executing));

        // invert the test levels for plotting
        resultArray=getArguments().getFloatArray("testResult").clone();
        // Each level becomes 8 minus itself, e.g. 2 becomes 6 and 7 becomes 1, so the values fit
        // the 1..9 Y range. A copy is changed, so the arguments keep the test levels.
        for(int i=0;i<resultArray.length;i++){
            resultArray[i] = 8 - resultArray[i];
            Log.d(TAG,i+"   "+resultArray[i]);
        }
        setListener();
        // Posted through the view, so the background capture runs once the view is attached and
        // laid out: before that the drawing caches are empty.
        view.post(runnable);
        return view;
    }

    private void setListener() {
        retestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws a ClassCastException unless the host activity is a TestActivity, which
                // restarts the test.
                TestActivity testActivity = (TestActivity) getActivity();
                testActivity.beginTestFragment();
            }
        });
        autoSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enhanceDevice();
            }
        });
    }

    /**
     * Posted once from onCreateView, so chart building and capture happen after the first layout
     * pass.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setChartBitMapBackground();
        }
    };

    /**
     * Renders the chart, snapshots chartBackground and frameLayout into bitmaps used as
     * backgrounds, and then swaps the loading layout for the result layout. initChart must run first
     * so the chart has data when it is shown.
     */
    private void setChartBitMapBackground() {
        initChart();
        chartBackground.setDrawingCacheEnabled(true);
        chartBackground.buildDrawingCache();
        Bitmap bitmap = chartBackground.getDrawingCache();
        // Scaled to its own width, so the size is unchanged and the drawing cache bitmap can be
        // released.
        bitmap = compressBitmap(bitmap, bitmap.getWidth());
        chartBackground.setDrawingCacheEnabled(false);
        Drawable drawable = new BitmapDrawable(bitmap);
        mCharts.setBackground(drawable);
        // GONE removes chartBackground from the layout once its image has moved behind the chart.
        chartBackground.setVisibility(View.GONE);
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache();
        bitmap = frameLayout.getDrawingCache();
        bitmap = compressBitmap(bitmap, bitmap.getWidth());
        frameLayout.setDrawingCacheEnabled(false);
        Drawable drawable1 = new BitmapDrawable(bitmap);
        // INVISIBLE, unlike GONE, keeps the space frameLayout occupies, so the views around it
        // keep their positions while its image is drawn behind chartContainer.
        frameLayout.setVisibility(View.INVISIBLE);
        chartContainer.setBackground(drawable1);
        getChartLayout.setVisibility(View.GONE);
        displayChartLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Created without a Looper argument, so both handlers post to the thread that builds the
     * fragment; every send step and counter update runs on that thread, one at a time.
     */
    Handler leftHandler = new Handler();
    Handler rightHandler = new Handler();
    /**
     * These count failed sends over a whole chain, not per step. Once a count passes 25, that side
     * stops and dismisses the dialog. Each auto set starts them again from 0.
     */
    int leftSendTryTime = 0;
    int rightSendTryTime = 0;
    /**
     * Milliseconds between one band's successful send and the next, and between a failed send and
     * its retry; with no failures the five sends span about 800 ms.
     */
    int sendDelay = 200;
    /**
     * Keeps the aspect ratio using integer division, e.g. 1000x333 scaled to width 500 gives
     * height 166; a null input returns null. The source is recycled only when a different bitmap
     * comes back, so callers must use the return value and not the original.
     */
    public static Bitmap compressBitmap(Bitmap originBitmap, int newWidth) {
        Bitmap resizeBitmap;
        if (originBitmap == null) {
            resizeBitmap = null;
        } else {
            int newHeight = (newWidth * originBitmap.getHeight()) / originBitmap.getWidth();
            resizeBitmap = Bitmap.createScaledBitmap(originBitmap, newWidth, newHeight, true);
            if (originBitmap != resizeBitmap) {
                originBitmap.recycle();
            }
        }
        return resizeBitmap;
    }

    /**
     * Called only from setChartBitMapBackground, which needs the chart to have data before it is
     * captured.
     */
    private void initChart() {
        List<ILineDataSet> lineDataList = getData();
        setupChart(mCharts, lineDataList);
    }

    /**
     * Turns off touch, zoom, legend, description, grids and drawing of both axes, leaving only the
     * two lines. Fixed 1 to 9 ranges keep the plot from rescaling to the data.
     */
    private void setupChart(LineChart chart, List<ILineDataSet> lineDataList) {
        //图表背景颜色
        chart.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white));
        // no description text
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        // disable touch, scaling and dragging
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);
        // Horizontal offsets of 10 and none at top or bottom let the plot fill almost the whole
        // view.
        chart.setViewPortOffsets(10, 0, 10, 0);

        // create a data object with the data sets
        LineData data = new LineData(lineDataList);
        // set data
        chart.setData(data);

        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.getAxisLeft().setSpaceTop(40f);
        chart.getAxisLeft().setSpaceBottom(40f);
        chart.getAxisRight().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        // X entries sit at 2 to 8, so a range of 1 to 9 leaves one unit of margin at each end.
        xAxis.setAxisMinimum(1);
        xAxis.setAxisMaximum(9);
        xAxis.enableGridDashedLine(10f, 10f, 0f);


        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setEnabled(false);
        // Values are 8 minus a level, so a level of 7 plots at 1 on the bottom edge and a level of
        // 0 plots at 8, near the top.
        yAxis.setAxisMinimum(1);
        yAxis.setAxisMaximum(9);
    }

    /**
     * Both sets use x positions 2, 4, 6, 7 and 8, so the same band on each side lines up
     * vertically; only the first ten values are plotted.
     */
    private List<ILineDataSet> getData() {
        ArrayList<Entry> set_test = new ArrayList<Entry>();
        ArrayList<Entry> set_test2 = new ArrayList<Entry>();
        set_test.add(new Entry(2, resultArray[0]));
        set_test.add(new Entry(4, resultArray[1]));
        set_test.add(new Entry(6, resultArray[2]));
        set_test.add(new Entry(7, resultArray[3]));
        set_test.add(new Entry(8, resultArray[4]));
        set_test2.add(new Entry(2, resultArray[5]));
        set_test2.add(new Entry(4, resultArray[6]));
        set_test2.add(new Entry(6, resultArray[7]));
        set_test2.add(new Entry(7, resultArray[8]));
        set_test2.add(new Entry(8, resultArray[9]));

        LineDataSet set1;
        LineDataSet set2;

        set1 = new LineDataSet(set_test, "leftSet");
        set2 = new LineDataSet(set_test2, "rightSet");

        int leftColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.left_color);
        int rightColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.right_color);

        // Both sets use the left axis because it is the only axis given a range; the right axis is
        // disabled.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // The left line is drawn heavier than the right (width 2 against 1.75, circle radius 7.5
        // against 5), so both stay distinguishable where points coincide.
        set1.setLineWidth(2f);
        set1.setCircleRadius(7.5f);
        set1.setCircleHoleRadius(4.5f);
        set1.setColor(leftColor);
        set1.setCircleColor(leftColor);
        set1.setCircleColorHole(Color.WHITE);
        set1.setDrawValues(false);

        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setLineWidth(1.75f);
        set2.setCircleRadius(5f);
        set2.setCircleHoleRadius(2.5f);
        set2.setColor(rightColor);
        set2.setCircleColor(rightColor);
        set2.setCircleColorHole(Color.WHITE);
        set2.setDrawValues(false);

        List<ILineDataSet> dataList = new ArrayList<>();
        dataList.add(set1); // add the datasets
        dataList.add(set2);
        return dataList;
    }


    /**
     * For each connected side, maps that side's five current band volumes to steps two higher and
     * starts its send chain. With neither side connected, no dialog is shown and nothing is sent.
     */
    private void enhanceDevice() {
        if (deviceInformations.hasLeftDeviceConnect() || deviceInformations.hasRightDeviceConnect()) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("text", getResources().getString(R.string.enhancing));
            singleTextDialog.setArguments(bundle1);
            singleTextDialog.show(getFragmentManager(), "singleTextDialog");
        }
        // Read as five bands by ten steps, each step holding a byte command whose hex string is
        // compared with the device data.
        byte[][][] volumeByte = deviceInformations.getVolumeByte();

        // raise each band's current volume by two steps, capped at the highest step
        if (deviceInformations.hasLeftDeviceConnect()) {
            // The first ten characters of the device data hold five two-character hex codes, one
            // per band; band m uses characters 2m and 2m+1.
            String leftVolumeS = deviceInformations.getLeftDeviceData().substring(0, 10);
            // If no step matches a band's code, that row keeps the one-byte array created here.
            newLeftByte = new byte[5][1];
            for (int m = 0; m < 5; m++) {
                for (int i = 0; i < 10; i++) {
                    if(leftVolumeS.substring(m*2, m*2+2).equals(FreqFragment.bytesToHexString(volumeByte[m][i]))) {
                        // Maps a match at step 3 to step 5; matches at steps 8 and 9 both map to
                        // step 9, the highest.
                        if (i > 7) {
                            newLeftByte[m] = volumeByte[m][9];
                        } else {
                            newLeftByte[m] = volumeByte[m][i + 2];
                        }
                    }
                    Log.d("da",""+newLeftByte[m]);
                }
            }
            // Resets the failure budget before the chain starts, so each auto set allows a fresh
            // 26 failures.
            leftSendTryTime = 0;
            // Starts with band 0; each later band is posted by the previous step's success.
            leftHandler.post(leftRunnable1);
        }


        // Repeats the left-side mapping with the right side's own data, array, counter and
        // handler, so the two chains run independently.
        if (deviceInformations.hasRightDeviceConnect()) {
            String rightVolumeS = deviceInformations.getRightDeviceData().substring(0, 10);
            newRightByte = new byte[5][1];
            for (int m = 0; m < 5; m++) {
                for (int i = 0; i < 10; i++) {
                    if(rightVolumeS.substring(m*2, m*2+2).equals(FreqFragment.bytesToHexString(volumeByte[m][i]))) {
                        if (i > 7) {
                            newRightByte[m] = volumeByte[m][9];
                        } else {
                            newRightByte[m] = volumeByte[m][i + 2];
                        }
                    }
                }
            }
            rightSendTryTime = 0;
            rightHandler.post(rightRunnable1);
        }
    }

    /**
     * Values to send for each side, one row per band; enhanceDevice fills a side's array before
     * posting that side's first runnable.
     */
    byte[][] newLeftByte, newRightByte;



    /**
     * Sends band 0; on success it posts the band 1 step after sendDelay, and on failure it counts
     * the failure and re-posts itself. When the count passes 25, the chain stops and later bands
     * stay unsent.
     */
    Runnable leftRunnable1 = new Runnable() {
        @Override
        public void run() {
            // Failures add up across all five steps; for example, 20 failures at band 0 leave only
            // 6 more for the rest of the chain.
            if (leftSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToLeftDevice(newLeftByte[0]);
                if (b) {
                    leftHandler.postDelayed(leftRunnable2, sendDelay);
                } else {
                    leftSendTryTime++;
                    leftHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    /**
     * Band 1 step, handled the same way; success hands off to the band 2 step.
     */
    Runnable leftRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (leftSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToLeftDevice(newLeftByte[1]);
                if (b) {
                    leftHandler.postDelayed(leftRunnable3, sendDelay);
                } else {
                    leftSendTryTime++;
                    leftHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    Runnable leftRunnable3 = new Runnable() {
        @Override
        public void run() {
            if (leftSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToLeftDevice(newLeftByte[2]);
                if (b) {
                    leftHandler.postDelayed(leftRunnable4, sendDelay);
                } else {
                    leftSendTryTime++;
                    leftHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    /**
     * Band 3 step; success hands off to the final band 4 step.
     */
    Runnable leftRunnable4 = new Runnable() {
        @Override
        public void run() {
            if (leftSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToLeftDevice(newLeftByte[3]);
                if (b) {
                    leftHandler.postDelayed(leftRunnable5, sendDelay);
                } else {
                    leftSendTryTime++;
                    leftHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    /**
     * Final left step: success ends the chain by dismissing the dialog and posts nothing further.
     */
    Runnable leftRunnable5 = new Runnable() {
        @Override
        public void run() {
            if (leftSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToLeftDevice(newLeftByte[4]);
                if (b) {
                    singleTextDialog.dismiss();
                } else {
                    leftSendTryTime++;
                    leftHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    /**
     * The right chain mirrors the left one step for step, using rightHandler, newRightByte and
     * rightSendTryTime.
     */
    Runnable rightRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToRightDevice(newRightByte[0]);
                if (b) {
                    rightHandler.postDelayed(rightRunnable2, sendDelay);
                } else {
                    rightSendTryTime++;
                    rightHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    Runnable rightRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToRightDevice(newRightByte[1]);
                if (b) {
                    rightHandler.postDelayed(rightRunnable3, sendDelay);
                } else {
                    rightSendTryTime++;
                    rightHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    Runnable rightRunnable3 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToRightDevice(newRightByte[2]);
                if (b) {
                    rightHandler.postDelayed(rightRunnable4, sendDelay);
                } else {
                    rightSendTryTime++;
                    rightHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    Runnable rightRunnable4 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToRightDevice(newRightByte[3]);
                if (b) {
                    rightHandler.postDelayed(rightRunnable5, sendDelay);
                } else {
                    rightSendTryTime++;
                    rightHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };
    /**
     * Final right step; as on the left side, success dismisses the shared dialog.
     */
    Runnable rightRunnable5 = new Runnable() {
        @Override
        public void run() {
            if (rightSendTryTime > 25) {
                singleTextDialog.dismiss();
            } else {
                boolean b = deviceInformations.sendMsgToRightDevice(newRightByte[4]);
                if (b) {
                    singleTextDialog.dismiss();
                } else {
                    rightSendTryTime++;
                    rightHandler.postDelayed(this, sendDelay);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Send chains still running end with this screen.
        leftHandler.removeCallbacksAndMessages(null);
        rightHandler.removeCallbacksAndMessages(null);
    }
}
