/*
 * Re-exports R layout ids, so shared widgets can inflate these layouts without importing the app's
 * R class.
 */
package base.ui.res;

import com.mobile.lite.R;

/** The app's layouts as the shared widgets name them. */
public final class ResLayouts {
    public static final int item_title_bar = R.layout.item_title_bar;
    public static final int list_select_item = R.layout.list_select_item;
    public static final int media_play_video_wnd = R.layout.media_play_video_wnd;
}
