// Stand-in for the UI library's layout table: the layouts its widgets inflate, as app resources.
package base.ui.res;

import com.mobile.lite.R;

public class ResLayouts {
    public static final int media_play_video_wnd = R.layout.media_play_video_wnd;
}
