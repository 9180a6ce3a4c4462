/*
 * Holds four wake-up action flags that callers may set before or after the view exists, mirrors
 * them into four check boxes, and hands the checked state back to the host when done is tapped.
 * Each setter stores its flag and calls refresh, which only touches the boxes once they are built;
 * onCreateContentView then applies whatever was stored. Done reads the boxes back into the flags,
 * tells the host through each listener interface it implements, and pops the fragment off the back
 * stack.
 */
package com.sydevia.devset.idr.reservation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;

import app.core.devset.idr.reservation.OnWakeUpModeSelectListener;
import app.main.base.config.reserve.CallSetListener;

/**
 * Page choosing what the doorbell does when it wakes: ring the bell, capture, push a message,
 * record. On done the host hears the choice (as a CallSetListener or an
 * OnWakeUpModeSelectListener) and the page closes.
 */
public class CallModeFragment extends BaseFragment {
    private String titleText;
    private boolean bell;
    private boolean snap;
    private boolean push;
    private boolean record;
    /**
     * The order is fixed as bell, snap, push, record, and refresh and done both index by that
     * order.
     */
    private CheckBox[] boxes;

    public static CallModeFragment newInstance() {
        return new CallModeFragment();
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setDoorBellEnable(boolean enable) {
        bell = enable;
        refresh();
    }

    public void setSnapEnable(boolean enable) {
        snap = enable;
        refresh();
    }

    public void setPushMsg(boolean enable) {
        push = enable;
        refresh();
    }

    public void setRecordEnable(boolean enable) {
        record = enable;
        refresh();
    }

    /** The choice as its text: the labels of the chosen actions ("Bell/Capture" ...). */
    public void setSelectedMode(String modeText) {
        // The text is matched against the translated labels. For example, "Bell/Capture" in the UI
        // language checks bell and snap and clears push and record; null counts as empty and
        // clears all four.
        String text = modeText == null ? "" : modeText;
        bell = text.contains(FunSDK.TS("Bell"));
        snap = text.contains(FunSDK.TS("Capture"));
        push = text.contains(FunSDK.TS("Alarm_message_push"));
        record = text.contains(FunSDK.TS("Records"));
        refresh();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idr_call_mode_fra, container, false);
        TextView title = view.findViewById(R.id.call_mode_title);
        // The title must be set before the view is created; setting it later does not change the
        // shown text.
        title.setText(titleText != null ? titleText : FunSDK.TS("Call_Mode"));
        boxes = new CheckBox[]{view.findViewById(R.id.cb_mode_bell), view.findViewById(R.id.cb_mode_snap),
                view.findViewById(R.id.cb_mode_push), view.findViewById(R.id.cb_mode_record)};
        String[] labels = {"Bell", "Capture", "Alarm_message_push", "Records"};
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(FunSDK.TS(labels[i]));
        }
        refresh();
        view.findViewById(R.id.call_mode_done).setOnClickListener(v -> done());
        return view;
    }

    /**
     * Before the view exists boxes is null and this does nothing; the values wait in the fields
     * until onCreateContentView.
     */
    private void refresh() {
        if (boxes != null) {
            boxes[0].setChecked(bell);
            boxes[1].setChecked(snap);
            boxes[2].setChecked(push);
            boxes[3].setChecked(record);
        }
    }

    private void done() {
        // The boxes, not earlier setter values, are the result, so whatever the user changed wins.
        bell = boxes[0].isChecked();
        snap = boxes[1].isChecked();
        push = boxes[2].isChecked();
        record = boxes[3].isChecked();
        Activity host = getActivity();
        if (host instanceof CallSetListener) {
            ((CallSetListener) host).onCallModeChanged(bell, snap, push, record);
        }
        // A host that implements both interfaces is told twice, once through each.
        if (host instanceof OnWakeUpModeSelectListener) {
            ((OnWakeUpModeSelectListener) host).onWakeUpModeSelected(bell, snap, push, record);
        }
        // Without a fragment manager the page is not popped.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
