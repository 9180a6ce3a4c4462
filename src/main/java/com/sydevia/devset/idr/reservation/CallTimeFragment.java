/*
 * Lets the user pick the date and time of a call reservation, held as an int array of year, month,
 * day, hour and minute set by the host through setDateTime. The date and time rows open bottom
 * picker dialogs that report back through onPicked with id 1 or 2. onPicked writes the picked
 * fields into the array in place, redraws the texts and passes the same array to the host's
 * onCallTimeChanged. The texts are drawn in setDateTime when the views exist, otherwise in
 * onStart.
 */
package com.sydevia.devset.idr.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.DatePickBottomDialog;
import com.sydevia.dialog.TimePickBottomDialog;

import app.main.base.config.reserve.CallSetListener;

public class CallTimeFragment extends BaseFragment implements DateNumberPickDialog.OnPickListener {

    public View rootView;
    public ListSelectItem dateItem;
    public ListSelectItem timeItem;

    /**
     * Indexes 0 to 2 hold the date and 3 to 4 the hour and minute. It stays null until
     * setDateTime, and while null the row clicks are ignored.
     */
    public int[] dateTime;

    public DatePickBottomDialog datePicker;
    public TimePickBottomDialog timePicker;

    public static CallTimeFragment newInstance(){
        CallTimeFragment fragment = new CallTimeFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.idr_call_time_set_fra, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setDateTime may come before the views exist, so the texts are filled here once the data
        // is present.
        if (dateTime == null){
            return;
        }
        refreshTexts();
    }

    public final void initViews(){
        XTitleBar titleBar = rootView.findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Popping returns to the host's row list, because the host added this page to the
                // back stack.
                getFragmentManager().popBackStack();
            }
        });

        dateItem = rootView.findViewById(R.id.call_set_date);
        timeItem = rootView.findViewById(R.id.call_set_time);
        dateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateTime == null){
                    return;
                }
                if (datePicker == null) {
                    datePicker = new DatePickBottomDialog();
                    // Ids 1 and 2 tell onPicked which part of the array a result belongs to.
                    datePicker.setPickId(1);
                    datePicker.setOnPickListener(CallTimeFragment.this);
                }
                datePicker.setDate(dateTime[0], dateTime[1], dateTime[2]);
                datePicker.show(getChildFragmentManager(),
                        "date");
            }
        });
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateTime == null){
                    return;
                }
                if (timePicker == null) {
                    timePicker = new TimePickBottomDialog();
                    timePicker.setPickId(2);
                    timePicker.setOnPickListener(CallTimeFragment.this);
                }
                timePicker.setTime(dateTime[3], dateTime[4]);
                timePicker.show(getChildFragmentManager(),
                        "date");
            }
        });
        timeItem.setOnRightClick(rightClickListener);
        dateItem.setOnRightClick(rightClickListener);
    }

    public void setDateTime(int[] dateTime){
        this.dateTime = dateTime;
        // Before the content view is created the rows are null, so drawing waits for onStart.
        if (isAdded() && dateItem != null && timeItem != null){
            refreshTexts();
        }
    }

    /**
     * Pads month, day, hour and minute to two digits, e.g. month 3, day 7, 9:05 is shown as
     * "-03-07" and "09:05".
     */
    public final void refreshTexts(){
        dateItem.setRightText(dateTime[0] + "-" + (dateTime[1] < 10 ? ("0" + dateTime[1]) : dateTime[1]) + "-" +
                (dateTime[2] < 10 ? ("0" + dateTime[2]) : dateTime[2]));
        timeItem.setRightText((dateTime[3] < 10 ? ("0" + dateTime[3]) : dateTime[3]) + ":" +
                (dateTime[4] < 10 ? ("0" + dateTime[4]) : dateTime[4]));
    }
    @Override
    public void onPicked(String year, String month, String day, String h, String min, int pickDialogId) {
        if (pickDialogId == 1) {
            dateTime[0] = Integer.parseInt(year);
            dateTime[1] = Integer.parseInt(month);
            dateTime[2] = Integer.parseInt(day);
        } else if (pickDialogId == 2){
            dateTime[3] = Integer.parseInt(h);
            dateTime[4] = Integer.parseInt(min);
        }
        refreshTexts();
        // Only a host that implements CallSetListener is told; it receives the same array object,
        // not a copy.
        if (mActivity instanceof CallSetListener){
            ((CallSetListener) mActivity).onCallTimeChanged(dateTime);
        }
    }

    /**
     * Right-side taps repeat the row's own click, so both areas open the same picker.
     */
    public ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View v) {
            item.performClick();
        }
    };
}
