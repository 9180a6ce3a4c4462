/*
 * Re-exports the app's R view ids under the same names, so shared widget code can find views
 * without importing the app's R class. Each constant holds the same id value as its R field, so a
 * lookup with one of them finds a view only when the inflated layout declares that id. If an id is
 * renamed or removed in a layout, the matching line here must change too, or this class no longer
 * compiles.
 */
package base.ui.res;

import com.mobile.lite.R;

/** The app's view ids as the shared widgets name them. */
public final class ResIds {
    public static final int batteryView = R.id.batteryView;
    public static final int bottom_left_tips_tv = R.id.bottom_left_tips_tv;
    public static final int btn_chn_state = R.id.btn_chn_state;
    public static final int btn_switch = R.id.btn_switch;
    public static final int default_bg = R.id.default_bg;
    public static final int device_wifi_signal = R.id.device_wifi_signal;
    public static final int extra_content = R.id.extra_content;
    public static final int extra_frame_layout = R.id.extra_frame_layout;
    public static final int extra_roller = R.id.extra_roller;
    public static final int extra_seekbar = R.id.extra_seekbar;
    public static final int extra_spinner = R.id.extra_spinner;
    public static final int extra_view_stub = R.id.extra_view_stub;
    public static final int fl_extra_left_up_layout = R.id.fl_extra_left_up_layout;
    public static final int icon = R.id.icon;
    public static final int icon2 = R.id.icon2;
    public static final int item_title_bar = R.id.item_title_bar;
    public static final int iv_charging = R.id.iv_charging;
    public static final int layoutPlayWnd = R.id.layoutPlayWnd;
    public static final int layoutState = R.id.layoutState;
    public static final int left_content = R.id.left_content;
    public static final int left_ex_view_layout = R.id.left_ex_view_layout;
    public static final int left_ib = R.id.left_ib;
    public static final int left_tv = R.id.left_tv;
    public static final int line1 = R.id.line1;
    public static final int line2 = R.id.line2;
    public static final int ll_cloud_service_state = R.id.ll_cloud_service_state;
    public static final int ll_content = R.id.ll_content;
    public static final int ll_record_time = R.id.ll_record_time;
    public static final int ll_right = R.id.ll_right;
    public static final int pb = R.id.pb;
    public static final int playStream = R.id.playStream;
    public static final int record_time_tv = R.id.record_time_tv;
    public static final int red_point = R.id.red_point;
    public static final int right_ex_view_layout = R.id.right_ex_view_layout;
    public static final int right_ib = R.id.right_ib;
    public static final int right_tv = R.id.right_tv;
    public static final int rl_title = R.id.rl_title;
    public static final int second_right_Iv = R.id.second_right_Iv;
    public static final int tip_ex_view_layout = R.id.tip_ex_view_layout;
    public static final int title = R.id.title;
    public static final int title_arrow = R.id.title_arrow;
    public static final int title_right_arrow = R.id.title_right_arrow;
    public static final int tv = R.id.tv;
    public static final int tvChnState = R.id.tvChnState;
    public static final int tv_jumpto_cloud = R.id.tv_jumpto_cloud;
    public static final int tv_right = R.id.tv_right;
    public static final int tv_tip = R.id.tv_tip;
    public static final int view_bottom_line = R.id.view_bottom_line;
    public static final int wnd_chn_name_tv = R.id.wnd_chn_name_tv;
    public static final int wnd_chn_time_tv = R.id.wnd_chn_time_tv;
    public static final int wnd_media_file_thumbnail_ll = R.id.wnd_media_file_thumbnail_ll;
}
