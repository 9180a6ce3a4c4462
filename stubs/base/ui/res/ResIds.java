// Stand-in for the UI library's id table: the view ids its widgets look up, as app resources.
package base.ui.res;

import com.mobile.lite.R;

public class ResIds {
    public static final int batteryView = R.id.batteryView;
    public static final int bottom_left_tips_tv = R.id.bottom_left_tips_tv;
    public static final int btn_chn_state = R.id.btn_chn_state;
    public static final int default_bg = R.id.default_bg;
    public static final int device_wifi_signal = R.id.device_wifi_signal;
    public static final int fl_extra_left_up_layout = R.id.fl_extra_left_up_layout;
    public static final int iv_charging = R.id.iv_charging;
    public static final int layoutPlayWnd = R.id.layoutPlayWnd;
    public static final int layoutState = R.id.layoutState;
    public static final int ll_cloud_service_state = R.id.ll_cloud_service_state;
    public static final int ll_record_time = R.id.ll_record_time;
    public static final int pb = R.id.pb;
    public static final int playStream = R.id.playStream;
    public static final int record_time_tv = R.id.record_time_tv;
    public static final int red_point = R.id.red_point;
    public static final int tvChnState = R.id.tvChnState;
    public static final int tv_jumpto_cloud = R.id.tv_jumpto_cloud;
    public static final int wnd_chn_name_tv = R.id.wnd_chn_name_tv;
    public static final int wnd_chn_time_tv = R.id.wnd_chn_time_tv;
    public static final int wnd_media_file_thumbnail_ll = R.id.wnd_media_file_thumbnail_ll;
}
