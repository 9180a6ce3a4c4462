package lib.xm.mvp.main.devlist.view;

import android.view.View;

/** The device list of the SDK sample, as DeviceListPresenter and DeviceListAdapter drive it. */
public interface IDeviceListView {
    /** A device row was tapped (clickType 0: the row itself). */
    void onItemClick(View owner, String devSN, int clickType);

    /** The device list was reloaded into the list handed to the adapter. */
    void onUpdateView();
}
