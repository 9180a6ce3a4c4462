/*
 * Lists a doorbell's reserved wake-up calls and opens the call editor for a row or for a new
 * entry. The list is fetched again in every onResume, so edits made in the editor show when the
 * user comes back. The reservations list and the adapter rows are filled from the same data in the
 * same order, so a row position is also an index into reservations.
 */
package com.sydevia.devset.idr.reservation;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.main.base.config.reserve.ReserveWakeUpManager;
import app.module.device.devconfig.ConfigCallback;

/**
 * The doorbell's reserved calls: read from the device each time the screen shows; a row opens
 * the editor on that call, the add button on a new one.
 */
public class ReservationListActivity extends BaseActivity {
    /**
     * Handed whole to the editor along with a position, so it must stay in the same order as the
     * adapter rows.
     */
    private final ArrayList<ReserveWakeUp.Parameter> reservations = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ReserveWakeUpManager manager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.idr_reservation_list_act);
        TextView title = findViewById(R.id.reservation_title);
        title.setText(FunSDK.TS("Call_Reservation"));
        ListView list = findViewById(R.id.reservation_list);
        // Only text1 of the two-line layout is filled.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>());
        list.setAdapter(adapter);
        // Editing passes mode 1 and the tapped position.
        list.setOnItemClickListener((parent, view, position, id) ->
                CallSetActivity.start(this, getDevId(), 1, reservations, position));
        findViewById(R.id.reservation_add).setOnClickListener(this);
        findViewById(R.id.reservation_back).setOnClickListener(this);
        manager = new ReserveWakeUpManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading dialog is dismissed in both callback branches.
        getLoadingDialog().show();
        manager.getReservations(getDevId(), new ConfigCallback<List<ReserveWakeUp.Parameter>>() {
            @Override
            public void onSuccess(List<ReserveWakeUp.Parameter> data) {
                getLoadingDialog().dismiss();
                // Cleared before adding so that repeated resumes do not duplicate entries.
                reservations.clear();
                reservations.addAll(data);
                adapter.clear();
                for (ReserveWakeUp.Parameter p : data) {
                    adapter.add(p.Name + "  " + p.DateTime);
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                getLoadingDialog().dismiss();
                // On failure the previous list stays as it was.
                Toast.makeText(ReservationListActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.reservation_add) {
            // Adding passes mode 0 with position -1, since no row is being edited.
            CallSetActivity.start(this, getDevId(), 0, reservations, -1);
        } else if (viewId == R.id.reservation_back) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
