/*
 * loadDevList only sends the request. The answer arrives in onSdkResult, which stores a successful
 * device list in DataCenter and then rebuilds devList from DataCenter's devices in either case.
 * devList is one final list that is cleared and refilled in place, so whoever holds the reference
 * from getDevList sees each reload, and view.onUpdateView follows every refill.
 */
package lib.xm.mvp.main.devlist.presenter;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.util.ArrayList;
import java.util.List;

import lib.ui.mvp.base.BasePresenter;
import lib.xm.mvp.main.devlist.view.IDeviceListView;

/**
 * Device list of the SDK sample: asks the SDK for the logged-in account's devices, keeps them in
 * DataCenter and refills its own list (the one the adapter shows) from it.
 */
public class DeviceListPresenter extends BasePresenter<DataCenter> {

    public final IDeviceListView view;
    public final List<SDBDeviceInfo> devList = new ArrayList<>();

    public DeviceListPresenter(IDeviceListView view) {
        this.view = view;
    }

    @Override
    public DataCenter getModel() {
        return DataCenter.getInstance();
    }

    /** The list the adapter shows; loadDevList refills this same list. */
    public List<SDBDeviceInfo> getDevList() {
        return devList;
    }

    public void loadDevList() {
        // Nothing is returned here: only a later USER_DEV_LIST message through onSdkResult updates
        // devList.
        FunSDK.SysGetCurrentUserDevList(getUserId(), 0);
    }

    private void refill() {
        // Clearing instead of replacing keeps the list instance the adapter already holds.
        devList.clear();
        List<SDBDeviceInfo> known = getModel().getDeviceInfos();
        if (known != null) {
            devList.addAll(known);
        }
        view.onUpdateView();
    }

    @Override
    public void onSdkResult(Message msg, MsgContent msgContent) {
        // Any other SDK message reaching this presenter leaves the list unchanged.
        if (msg.what != EUIMSG.USER_DEV_LIST) {
            return;
        }
        // Without an answer list (an error) the devices known from the login are shown.
        if (msg.arg1 >= 0 && msgContent.pData != null) {
            getModel().replaceDeviceInfos(msgContent.pData);
        }
        refill();
    }
}
