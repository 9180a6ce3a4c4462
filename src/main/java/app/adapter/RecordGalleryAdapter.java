/*
 * Binds a day's record list to a gallery of tiles built in code, each a FrameLayout holding an
 * image, a time label and a progress bar. A thumbnail comes from the memory map keyed by start
 * second, else from a file in the image folder, else from the device through FunSDK. The device's
 * answer arrives in OnFunSDKResult and triggers a redraw. Download progress arrives as EventBus
 * events and is kept per file name. The constructor registers with both FunSDK and EventBus, and
 * release undoes both.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.MyApplication;
import com.sydevia.data.DownloadInfo;
import com.sydevia.widget.FixedGallery;
import com.ui.controls.SquareProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.record.search.PlayBackFragmentBase;

/**
 * The records of a day as a strip of thumbnails (FixedGallery), in the order of the list: each
 * shows its thumbnail (fetched from the device once), its start and end time and, while it
 * downloads, its progress round the edge. In select mode 1 taps check records (several at once);
 * in mode 0 a tap on the current record plays it.
 */
public class RecordGalleryAdapter extends BaseAdapter implements IFunSDKResult {

    public interface OnItemClickListener {
        /** position: the record's index in the list; isCurrent: it was the record shown as current. */
        void onGalleryItemClick(View view, int position, boolean isCurrent);
    }

    private final Context context;
    private final List<H264_DVR_FILE_DATA> records;
    private final FixedGallery gallery;
    /**
     * Keyed by the record's begin time in whole seconds (startOf). Device answers are stored under
     * their ex.seq.
     */
    private final Map<Long, Bitmap> thumbnails = new HashMap<>();
    /**
     * Record indexes checked in select mode 1, in tap order and without duplicates;
     * getSelectedPositions returns a sorted copy.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Download progress from 0 to 100 per record file name, written only by onDownloadChanged.
     */
    private final Map<String, Float> progress = new HashMap<>();
    /**
     * FunSDK handle for this adapter. Thumbnail answers reach OnFunSDKResult through it until
     * release unregisters it.
     */
    private final int userId;
    private OnItemClickListener clickListener;
    private PlayBackFragmentBase.OnSelectionChangedListener errorListener;
    private SquareProgressBar.OnProgressListener progressListener;
    private String devId;
    private int dataType;
    private int displayMode;
    private int selectMode;
    /**
     * Shown position last tapped or set. Outside select mode it is drawn fully opaque and every
     * other tile at 0.8 alpha.
     */
    private int currentPosition;
    private Date selectedDate;

    public RecordGalleryAdapter(Context context, List<H264_DVR_FILE_DATA> records, FixedGallery gallery) {
        this.context = context;
        this.records = records;
        this.gallery = gallery;
        // Registering here makes the SDK deliver DownloadRecordBImage answers to OnFunSDKResult.
        this.userId = FunSDK.GetId(0, this);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isCurrent compares against the current position before it is replaced. A second
                // tap on the same tile therefore reports true, while the first reports false.
                boolean isCurrent = position == currentPosition;
                currentPosition = position;
                if (clickListener != null) {
                    clickListener.onGalleryItemClick(view, indexOf(position), isCurrent);
                }
                notifyDataSetChanged();
            }
        });
        // The registration lets onDownloadChanged receive events; release must unregister it.
        EventBus.getDefault().register(this);
    }

    /** The record index of a shown position: the list is shown as it is handed. */
    private int indexOf(int position) {
        return position;
    }

    /** 0: thumbnail with start time; 1: thumbnail with start and end time. */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setDataCallback(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /** Told when the device refuses a thumbnail (a device error). */
    public void setDeviceSwitchListener(PlayBackFragmentBase.OnSelectionChangedListener listener) {
        this.errorListener = listener;
    }

    public void setProgressListener(SquareProgressBar.OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setDeviceAndType(String devId, int dataType) {
        this.devId = devId;
        this.dataType = dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** The list is shown as it is handed (oldest first), whatever the order asked. */
    public void setReverseOrder(boolean reverse) {
        notifyDataSetChanged();
    }

    /** Marks the shown position as current, with the list's rows as they are now. */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        notifyDataSetChanged();
    }

    /** Marks the shown position as current (and as selected when select is set). */
    public void selectPosition(int position, boolean select, boolean speedChanged) {
        // speedChanged is not read. The index is added only when select is true, mode is 1 and it
        // is not already present, so repeated calls never duplicate it.
        currentPosition = position;
        if (select && selectMode == 1 && !selected.contains(indexOf(position))) {
            selected.add(indexOf(position));
        }
        notifyDataSetChanged();
    }

    /** The day of the record at the shown position, for its label. */
    public void setSelectedDate(int position, Date date) {
        // position is not read. A non-null date, together with display mode 0, shortens labels to
        // the time only.
        this.selectedDate = date;
        notifyDataSetChanged();
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int mode) {
        // Leaving for mode 0 drops every check, while switching to 1 keeps any earlier ones.
        this.selectMode = mode;
        if (mode == 0) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /** Checks or unchecks the record at index. */
    public void toggleSelection(int index) {
        if (selected.contains(index)) {
            // Integer.valueOf makes remove take out the element equal to index, not the element at
            // that list position.
            selected.remove(Integer.valueOf(index));
        } else {
            selected.add(index);
        }
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean select) {
        // Clearing first means select-all yields each index 0..size-1 exactly once, and false
        // leaves the list empty.
        selected.clear();
        if (select) {
            for (int i = 0; i < records.size(); i++) {
                selected.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setAllSelected(false);
    }

    public void resetSelection() {
        selected.clear();
        currentPosition = 0;
        notifyDataSetChanged();
    }

    /** The checked records' indexes, in list order. */
    public List<Integer> getSelectedPositions() {
        // The copy lets callers sort or change the result without touching the adapter's own list.
        List<Integer> list = new ArrayList<>(selected);
        Collections.sort(list);
        return list;
    }

    /** Stops listening for thumbnails and downloads. */
    public void release() {
        // This ends both registrations made in the constructor and drops the cached bitmaps from
        // the map.
        EventBus.getDefault().unregister(this);
        FunSDK.UnRegUser(userId);
        thumbnails.clear();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(indexOf(position));
    }

    @Override
    public long getItemId(int position) {
        return indexOf(position);
    }

    private static long startOf(H264_DVR_FILE_DATA f) {
        // The begin time's millisecond value divided by 1000, so records starting within the same
        // second share one key and one thumbnail file.
        return f.st_3_beginTime.getTime().getTime() / 1000;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a FrameLayout convertView is reused. Its children are read by index (0 image, 1
        // label, 2 bar), which depends on the order in which newItem adds them.
        FrameLayout item = convertView instanceof FrameLayout ? (FrameLayout) convertView : newItem();
        H264_DVR_FILE_DATA file = records.get(indexOf(position));
        ImageView thumb = (ImageView) item.getChildAt(0);
        TextView time = (TextView) item.getChildAt(1);
        SquareProgressBar bar = (SquareProgressBar) item.getChildAt(2);
        long start = startOf(file);
        Bitmap bitmap = thumbnails.get(start);
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        } else {
            // Clearing the image before requesting keeps a recycled tile from showing another
            // record's thumbnail. While the bitmap is missing, every bind asks again.
            thumb.setImageDrawable(null);
            requestThumbnail(start);
        }
        // Mode 0 with a date set uses the HH:mm:ss pattern; otherwise the MM-dd HH:mm:ss pattern
        // is used. Mode 1 also appends a dash and the end time in HH:mm:ss.
        SimpleDateFormat format = new SimpleDateFormat(selectedDate != null && displayMode == 0 ? "HH:mm:ss" : "MM-dd HH:mm:ss", Locale.ENGLISH);
        String label = format.format(file.st_3_beginTime.getTime());
        if (displayMode == 1) {
            label += "-" + new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(file.st_4_endTime.getTime());
        }
        time.setText(label);
        // The checked colour applies only in select mode 1. Stale indexes cannot show in mode 0
        // because setSelectMode(0) clears them.
        boolean checked = selectMode == 1 && selected.contains(indexOf(position));
        time.setBackgroundColor(checked ? Color.argb(0xA0, 0x64, 0x0E, 0xB3) : Color.argb(0x80, 0, 0, 0));
        Float p = progress.get(file.getFileName());
        // A file with no progress entry shows 0.
        bar.setProgress(p == null ? 0 : p);
        // In select mode 1 every tile is opaque, so checks stay readable whatever the current
        // position.
        item.setAlpha(position == currentPosition || selectMode == 1 ? 1f : 0.8f);
        return item;
    }

    private FrameLayout newItem() {
        // The tile is 160 by 90 dp converted to pixels; at density 2 that is 320 by 180.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout item = new FrameLayout(context);
        item.setLayoutParams(new FixedGallery.LayoutParams((int) (160 * density), (int) (90 * density)));
        item.setBackgroundColor(Color.DKGRAY);
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView time = new TextView(context);
        time.setTextColor(Color.WHITE);
        time.setTextSize(11);
        item.addView(time, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        item.addView(new SquareProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return item;
    }

    /** The thumbnail of the record starting at start (seconds), from the device; kept under the image folder. */
    private void requestThumbnail(long start) {
        // Thumbnails are fetched only when a device is set and the data type is 0; otherwise tiles
        // stay blank.
        if (devId == null || dataType != 0) {
            return;
        }
        // The file name <devId>_<start>.jpg lets the same record reuse its thumbnail across
        // adapters and runs.
        String path = MyApplication.imageDir + File.separator + devId + "_" + start + ".jpg";
        // A decodable file fills the map synchronously. An undecodable one falls through and is
        // downloaded again to the same path.
        if (new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                thumbnails.put(start, bitmap);
                notifyDataSetChanged();
                return;
            }
        }
        // The answer is asynchronous and lands in OnFunSDKResult.
        FunSDK.DownloadRecordBImage(userId, devId, dataType, (int) start, path, 0, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Anything but a thumbnail answer with content is ignored, and every message returns 0.
        if (msg.what != EUIMSG.RECORD_THUMBNAIL || ex == null) {
            return 0;
        }
        // A non-negative arg1 with a path in ex.str is decoded and stored under ex.seq; a file
        // that fails to decode is ignored.
        if (msg.arg1 >= 0 && ex.str != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(ex.str);
            if (bitmap != null) {
                thumbnails.put((long) ex.seq, bitmap);
                notifyDataSetChanged();
            }
        } else if (msg.arg1 < 0 && errorListener != null && msg.arg1 != com.lib.EFUN_ERROR.EE_NO_DATA) {
            // Failures other than EE_NO_DATA go to errorListener, so a record without a thumbnail
            // is left blank silently.
            errorListener.onDeviceMessage(msg, ex);
        }
        return 0;
    }

    /** A record of this list downloads (VideoDownLoadService): its edge shows the progress. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChanged(DownloadInfo info) {
        // Events carrying other payloads are ignored.
        if (!(info.getObj() instanceof H264_DVR_FILE_DATA)) {
            return;
        }
        String name = ((H264_DVR_FILE_DATA) info.getObj()).getFileName();
        // State 3 is treated as done, and progress is pinned at 100 whatever getProgress reports.
        // The listener still receives the raw progress.
        boolean done = info.getDownloadState() == 3;
        progress.put(name, done ? 100f : (float) info.getProgress());
        notifyDataSetChanged();
        if (progressListener != null) {
            progressListener.onProgressUpdate(name, info.getProgress(), done);
        }
    }
}
