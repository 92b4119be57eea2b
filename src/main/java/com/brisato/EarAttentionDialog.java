package com.brisato;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Asks the user to plug in a wired headset, which the hearing test needs. TestActivity closes it
 * when a headset is plugged in.
 */
public class EarAttentionDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view of its own, so that isVisible() reports the dialog while it shows.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.plug_in_headset);
        textView.setTextSize(18);
        textView.setPadding(40, 40, 40, 40);
        return textView;
    }
}
