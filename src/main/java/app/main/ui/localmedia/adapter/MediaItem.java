package app.main.ui.localmedia.adapter;

import java.io.File;
import java.util.Calendar;

/**
 * One local photo or video file of the app's media folders, as listed on the media page.
 */
public class MediaItem {
    private final String path;
    private int type;
    /** Key of the file on the cloud disk (HashUtils.computeHash of its path), set once it is known. */
    private String fileKey;
    private int[] timeFields;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    /**
     * When the file was written: year, month (1-12), day, hour, minute and second.
     */
    public int[] getTimeFields() {
        if (timeFields == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(path == null ? 0 : new File(path).lastModified());
            timeFields = new int[]{
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)};
        }
        return timeFields;
    }
}
