package com.brisato;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChangeUUIDDialog extends DialogFragment {
    private static final int LEFT_SIDE=0;
    private static final int RIGHT_SIDE=1;
    private static final int WRITE=0;
    private static final int READ=1;
    private DeviceInformations deviceInformations;
    private DeviceSettingFragment deviceSettingFragment;
    private Button cancelBtn;
    private TextView titleText;
    private TextView loadTextView;
    private LinearLayout uuidContainer;
    private List<TextView> uuidList;
    private int side;
    private int todo;
    Handler handler=new Handler();
    /**
     * Runs once, posted from onCreateView. Cancel is wired only here, so during the first 1.5 s
     * the cancel button does nothing.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            loadTextView.setVisibility(View.GONE);
            setClickListener();
            createTextView();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.uuid_dialog,container,false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceInformations=(DeviceInformations) getActivity().getApplication();
        // The parent is kept so a tapped row can update its read or write text.
        deviceSettingFragment=(DeviceSettingFragment) getParentFragment();
        Bundle bundle=getArguments();
        titleText=(TextView)view.findViewById(R.id.title_text);
        cancelBtn=(Button)view.findViewById(R.id.cancel_btn);
        uuidContainer=(LinearLayout) view.findViewById(R.id.uuid_container);
        loadTextView=(TextView)view.findViewById(R.id.load_text);
        side=bundle.getInt("side");
        todo=bundle.getInt("todo");
        switch(todo)
        {
            case WRITE:
                titleText.setText(getResources().getString(R.string.change_wuuid_hint));
                break;
            case READ:
                titleText.setText(getResources().getString(R.string.change_ruuid_hint));
                break;
        }
        // The 1500 ms wait is what the loading text covers. onDestroyView removes this post.
        handler.postDelayed(runnable,1500);
        return view;
    }
    private void setClickListener()
    {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    private void createTextView()
    {
        // Starts as an empty list, so a side matching neither case adds no rows. The getters'
        // lists are iterated as returned.
        List<String> uuidList=new ArrayList<>();
        switch(side)
        {
            case LEFT_SIDE:
                uuidList=deviceInformations.getLeftUUIDList();
                break;
            case RIGHT_SIDE:
                uuidList=deviceInformations.getRightUUIDList();
                break;
        }

        // Each row's listener captures that row's own uuid, so a tap stores exactly the value
        // shown.
        for(String uuid:uuidList)
        {
            TextView textView=new TextView(getActivity());
            textView.setText(uuid);
            // Rows are styled in code: 20 sp text, 10 px of padding above and below, and the title
            // color.
            textView.setTextSize(20);
            textView.setPadding(0,10,0,10);
            textView.setTextColor(ContextCompat.getColor(getActivity(),R.color.title_col));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer switch picks the left or right setter and the inner one picks
                    // write or read. The parent's text update is the same for both sides.
                    switch(side)
                    {
                        case LEFT_SIDE:
                            switch (todo)
                            {
                                case WRITE:
                                    deviceInformations.setLeftWriteUUID(uuid);
                                    deviceSettingFragment.changeWriteTextView(uuid);
                                    break;
                                case READ:
                                    deviceInformations.setLeftReadUUID(uuid);
                                    deviceSettingFragment.changeReadTextView(uuid);
                                    break;
                            }
                            break;
                        case RIGHT_SIDE:
                            switch (todo)
                            {
                                case WRITE:
                                    deviceInformations.setRightWriteUUID(uuid);
                                    deviceSettingFragment.changeWriteTextView(uuid);
                                    break;
                                case READ:
                                    deviceInformations.setRightReadUUID(uuid);
                                    deviceSettingFragment.changeReadTextView(uuid);
                                    break;
                            }
                            break;
                    }

                    dismiss();
                }
            });
            uuidContainer.addView(textView);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // 95% of screen width and 70% of height; for example, 1080x1920 gives 1026x1344.
        int maxWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.95);
        int maxHeigth = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.7);
        getDialog().getWindow().setLayout(maxWidth, maxHeigth);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A list still loading is not built for a closed dialog.
        handler.removeCallbacks(runnable);
    }
}
