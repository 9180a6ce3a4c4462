/*
 * MediaItem with a public checked flag for edit-mode selection.
 */
package app.main.ui.localmedia.adapter;

public class CheckableMediaItem extends MediaItem {

    public boolean checked = false;// 选中标志位

    public CheckableMediaItem(String path) {
        super(path);
    }

}
