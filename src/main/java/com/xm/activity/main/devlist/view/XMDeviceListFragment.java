/*
 * Fragment that lists the user's devices and opens the live preview for the one tapped.
 * onCreateView inflates the layout into rootView, finds the RecyclerView, and gives the adapter
 * the presenter's list. It then shows a wait dialog while the presenter loads. onUpdateView hides
 * the dialog and redraws. A tap stores the tapped serial in the presenter before starting
 * XMMonitorActivity.
 */
package com.xm.activity.main.devlist.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xm.kotlin.base.XMBaseFragment;
import com.xm.activity.device.monitor.view.XMMonitorActivity;

import app.funsdk.xm.res.R;
import lib.xm.mvp.main.devlist.adapter.DeviceListAdapter;
import lib.xm.mvp.main.devlist.presenter.DeviceListPresenter;
import lib.xm.mvp.main.devlist.view.IDeviceListView;

public class XMDeviceListFragment extends XMBaseFragment<DeviceListPresenter>
        implements IDeviceListView{
    public RecyclerView deviceList;
    public DeviceListAdapter adapter;

    /**
     * 绑定presenter
     *
     * @return presenter
     */
    @Override
    public DeviceListPresenter createPresenter() {
        return new DeviceListPresenter(this);
    }

    /**
     * inflate layout and init the device list.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before findViews, which looks up the list inside it.
        rootView = inflater.inflate(R.layout.funsdk_xm_fragment_dev_list,null);
        findViews();
        setupRecyclerView();
        // The view returned is whatever the base class produces, after rootView has been assigned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final void setupRecyclerView() {
        adapter = new DeviceListAdapter(this);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceList.setAdapter(adapter);
        // setData is called only here; onUpdateView just calls notifyDataSetChanged and never
        // hands the adapter a new list.
        adapter.setData(presenter.getDevList());

        showWaitDialog();
        // The dialog is shown before the load begins; onUpdateView is the only place in this
        // fragment that hides it.
        presenter.loadDevList();
    }

    public final void findViews(){
        deviceList = rootView.findViewById(R.id.rv_dev_list);
    }

    @Override
    public void onItemClick(View owner, String devSN, int clickType) {
        // The device id is stored before the monitor screen starts, and clickType is not used.
        presenter.setDevId(devSN);
        turnToActivity(XMMonitorActivity.class);
    }

    @Override
    public void onUpdateView() {
        hideWaitDialog();
        adapter.notifyDataSetChanged();
    }
}
