/*
 * Keeps a list of found Bluetooth devices and shows their names in a bottom sheet that is built on
 * the first show and then reused. Devices added later go into both the list and the name adapter,
 * so list positions stay matched. A tap reports one device, a long press reports the whole list,
 * and cancelling the sheet reports a cancel.
 */
package app.core.home.popup;

import android.app.Activity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lib.FunSDK;
import com.sydevia.data.DevicePojo;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet on the home tab listing Bluetooth devices found nearby that wait to be added: one
 * tapped goes to its network setup; the user may also take the whole list or close the sheet.
 */
public class DeviceBottomPopup {

    public interface OnPopupListener {
        void onBleDevicesFound(List<DevicePojo> devicePojos);

        void onRouteSettingClick(DevicePojo devicePojo);

        void onCancel();
    }

    private final Activity activity;
    private final List<DevicePojo> devices = new ArrayList<>();
    private OnPopupListener listener;
    private BottomSheetDialog dialog;
    private ArrayAdapter<String> names;

    public DeviceBottomPopup(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnPopupListener listener) {
        this.listener = listener;
    }

    public void addDevice(DevicePojo pojo) {
        if (pojo == null) {
            return;
        }
        // Devices with an already-held MAC are dropped. A device held with a null MAC never
        // matches, so such devices are always added.
        for (DevicePojo d : devices) {
            if (d.getMac() != null && d.getMac().equals(pojo.getMac())) {
                return;
            }
        }
        devices.add(pojo);
        // The adapter exists only once show has run; before that, the names are copied in when the
        // sheet is built.
        if (names != null) {
            names.add(pojo.getDeviceName());
        }
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            ListView list = new ListView(activity);
            names = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
            for (DevicePojo d : devices) {
                names.add(d.getDeviceName());
            }
            list.setAdapter(names);
            list.setOnItemClickListener((parent, view, position, id) -> {
                // The size check keeps a position without a device from reaching the listener.
                if (listener != null && position < devices.size()) {
                    listener.onRouteSettingClick(devices.get(position));
                }
            });
            list.setOnItemLongClickListener((parent, view, position, id) -> {
                if (listener != null) {
                    // A copy is passed, so the listener cannot change the popup's own list.
                    listener.onBleDevicesFound(new ArrayList<>(devices));
                }
                return true;
            });
            dialog = new BottomSheetDialog(activity);
            dialog.setTitle(FunSDK.TS("TR_Found_Ble_Device"));
            dialog.setContentView(list);
            // Runs when the user cancels the sheet, for example with the back key or a tap
            // outside; dismiss below does not trigger it.
            dialog.setOnCancelListener(d -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
