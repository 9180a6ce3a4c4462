package app.main.ui.localmedia.contract;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ui.controls.ButtonCheck;

import java.util.List;

import app.main.ui.localmedia.adapter.BaseMediaAdapter;
import app.main.ui.localmedia.adapter.MediaGridAdapter;
import app.main.ui.localmedia.adapter.MediaItem;

/**
 * The media page as the local media presenter drives it.
 */
public interface LocalMediaView {

    Context getContext();

    FragmentActivity getActivity();

    Context getViewContext();

    FragmentActivity getHostActivity();

    /** The grid of the page shown now (photos or videos). */
    MediaGridAdapter getCurrentAdapter();

    void setSelectionMode(BaseMediaAdapter adapter, boolean selectMode);

    /** New lists of photos and videos; a null list leaves that grid as it is. */
    void setMediaList(List<MediaItem> photoList, List<MediaItem> videoList);

    /** A new photo was saved: its path, its device (may be null) and its day folder. */
    void onImageFileAdded(String filePath, String devId, String date);

    void onVideoFileAdded(String filePath, String devId, String date);

    /** Loading ended: shows the empty picture of a grid without items. */
    void refreshEmptyState();

    boolean onButtonClick(ButtonCheck button, boolean checked);
}
