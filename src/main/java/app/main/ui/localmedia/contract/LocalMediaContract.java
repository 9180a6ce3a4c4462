package app.main.ui.localmedia.contract;

import android.view.View;

import com.ui.controls.ButtonCheck;

import java.util.HashMap;

import app.main.ui.localmedia.adapter.CheckableMediaItem;
import app.main.ui.localmedia.adapter.MediaGridAdapter;
import app.main.ui.localmedia.adapter.MediaItem;
import app.misc.CallbackManager;

/**
 * The local media presenter: loads and filters the photos and videos, reacts to the grid and the
 * edit buttons, and to new files. The app's file notices arrive through CallbackManager: a result
 * carries a saved picture's path, a status a finished recording's path.
 */
public interface LocalMediaContract extends MediaGridAdapter.ItemClickListener, ButtonCheck.OnButtonClickListener,
        CallbackManager.ResultListener, CallbackManager.StatusListener {

    void loadMedia();

    void filterByDate(HashMap<String, String> dataMap, long selectedTime, int mediaType);

    /** The item for a new file, or null when the page's device or day filter hides it. */
    CheckableMediaItem getFilteredItem(String filePath, String deviceSN, String dateTime, int type);

    void onImageFileChanged(int type, String filePath);

    void onVideoFileChanged(int type, String filePath);

    boolean onCheckChanged(ButtonCheck tag, boolean value);

    void openMediaFile(View view, MediaItem item, int position, boolean isEditing);

    @Override
    default boolean onButtonClick(ButtonCheck button, boolean isChecked) {
        return onCheckChanged(button, isChecked);
    }

    @Override
    default void onResult(int code, String msg) {
        onImageFileChanged(code, msg);
    }

    @Override
    default void onStatus(int code, String json) {
        onVideoFileChanged(code, json);
    }
}
