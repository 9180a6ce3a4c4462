/*
 * Lists devices found by a search, built from SDK_CONFIG_NET_COMMON_V2 structures. Host name and
 * serial are decoded from byte fields by ByteCodec.decodeUtf8Text, and the IP is read from
 * st_01_HostIP. The screen width is measured once at construction and used to size the first child
 * of each row's content layout. setDevices replaces the list and redraws; a null argument is
 * ignored and the old list stays.
 */
package app.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.lite.R;

import app.codec.ByteCodec;

import java.lang.ref.SoftReference;
import java.util.List;

public class SearchDeviceAdapter extends BaseAdapter {
    public Activity activity;
    public List<SDK_CONFIG_NET_COMMON_V2> devices;
    public int screenWidth;

    public SearchDeviceAdapter(Activity act) {
        this.activity = act;
        // With a null activity, screenWidth stays 0 and getView skips the sizing step.
        Activity activity = this.activity;
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
        }
    }

    public void setDevices(List<SDK_CONFIG_NET_COMMON_V2> results) {
        if (results != null) {
            // The local results still holds the list strongly, so get() returns it. The null
            // fallback keeps devices pointing at results, and the list is not copied.
            this.devices = new SoftReference<>(results).get();
            if (this.devices == null) {
                this.devices = results;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        List<SDK_CONFIG_NET_COMMON_V2> list = this.devices;
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Every row reports a null item and id 0, so callers must index devices themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceViewHolder deviceHolder;
        View view2 = view;
        if (view2 == null) {
            deviceHolder = new DeviceViewHolder();
            view2 = LayoutInflater.from(this.activity).inflate(R.layout.item_search_device, null);
            deviceHolder.content = view2.findViewById(R.id.rl_content);
            deviceHolder.nameView = view2.findViewById(R.id.devname_tv);
            deviceHolder.snView = view2.findViewById(R.id.ip_sn_tv);
            deviceHolder.ipView = view2.findViewById(R.id.ip_tv);
            view2.setTag(deviceHolder);
        } else {
            deviceHolder = (DeviceViewHolder) view2.getTag();
        }
        String decodeUtf8Text = ByteCodec.decodeUtf8Text(this.devices.get(i).st_00_HostName);
        // When decoding yields null, the translated "devname" text is shown instead.
        if (decodeUtf8Text != null) {
            deviceHolder.nameView.setText(decodeUtf8Text);
        } else {
            deviceHolder.nameView.setText(FunSDK.TS("devname"));
        }
        String decodeUtf8Text2 = ByteCodec.decodeUtf8Text(this.devices.get(i).st_14_sSn);
        // The serial is set even when decoding returns null.
        deviceHolder.snView.setText(decodeUtf8Text2);
        deviceHolder.ipView.setText(this.devices.get(i).st_01_HostIP.getIp());
        ViewGroup.LayoutParams layoutParams = deviceHolder.content.getChildAt(0).getLayoutParams();
        if (layoutParams != null) {
            if (screenWidth > 0) {
                // The width is a quarter of the screen and the height is three fifths of that
                // width; for example, 1080 px gives 270 by 162.
                layoutParams.width = screenWidth / 4;
                layoutParams.height = (layoutParams.width * 3) / 5;
            }
        }
        return view2;
    }

    public class DeviceViewHolder {
        public ViewGroup content;
        public TextView nameView;
        public TextView snView;
        public TextView ipView;

        public DeviceViewHolder() {
        }
    }
}
