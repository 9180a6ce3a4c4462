/*
 * Grid adapter whose thumbnails ImageLoader loads from each item's file path; the other overlays
 * and click handling come from MediaGridAdapter.
 */
package app.main.ui.localmedia.adapter;

import android.app.Activity;
import android.widget.ImageView;

import app.misc.ImageLoader;

import java.util.List;

/**
 * 文件描述：展示多媒体缩列图Adapter
 */
public class ThumbnailMediaAdapter extends MediaGridAdapter {
    public ThumbnailMediaAdapter(Activity activity, List<MediaItem> items, int itemHeight) {
        super(activity, items, itemHeight);
    }

    /**
     * 展示图片缩列图
     */
    @Override
    public void bindThumbnail(ImageView imageView, int position) {
        // A null view or a negative position is ignored, and a null list or null item leaves the
        // view unchanged.
        if (imageView != null && position >= 0) {
            if (items == null || position > items.size()) return;
            MediaItem item = items.get(position);
            if (item == null) return;

            ImageLoader.loadImage(activity, imageView, item.getPath());
        }
    }
}
