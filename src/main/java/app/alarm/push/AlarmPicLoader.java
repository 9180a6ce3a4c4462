/*
 * Fetches alarm pictures for the device set by setDevId, first from a file cache and then from the
 * device through MpsClient. Each download is tagged with an increasing sequence number and parked
 * in pending. OnFunSDKResult removes it by ex.seq and hands it to deliver, which decodes the file,
 * caches the bitmap by path and calls back. cancel unregisters from FunSDK and drops pending
 * requests; the next loadPicture then registers again with a new id.
 */
package app.alarm.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.LruCache;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.mobile.main.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the pictures of alarm messages of one device: the full picture (type 2) or a video
 * thumbnail (type 1). Files are kept under the thumbnail folder, decoded bitmaps in a memory
 * cache; each load ends in PictureLoadCallback.onPictureLoaded on the main thread.
 */
public class AlarmPicLoader implements IFunSDKResult {

    public interface PictureLoadCallback {
        void onPictureLoaded(boolean success, String path, Bitmap bitmap, int type, int position);
    }

    /** One download waiting for its answer. */
    private static final class Request {
        final String path;
        final int type;
        final int position;
        final PictureLoadCallback callback;

        Request(String path, int type, int position, PictureLoadCallback callback) {
            this.path = path;
            this.type = type;
            this.position = position;
            this.callback = callback;
        }
    }

    private final Context context;
    private int userId;
    /**
     * Downloads in flight, by sequence number; each one leaves on its answer or on clear.
     */
    private final Map<Integer, Request> pending = new HashMap<>();
    /**
     * Holds at most 64 bitmaps, counted per entry rather than by size and keyed by file path. The
     * least recently used entries are evicted first.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(64);
    private PictureLoadCallback callback;
    private String devId;
    /**
     * Starts at 0, so the first download uses sequence 1.
     */
    private int nextSeq;
    /**
     * Set by cancel. loadPicture checks it to register a fresh FunSDK id before the next download.
     */
    private boolean cancelled;

    public AlarmPicLoader(Context context) {
        this.context = context;
        userId = FunSDK.GetId(0, this);
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    /** The callback getThumbnail's downloads report to. */
    public void setCallback(PictureLoadCallback callback) {
        this.callback = callback;
    }

    /** A full picture as taken is "<alarm id>.jpg" in the thumbnail folder (AlarmGroupAdapter reads it there). */
    private String fileOf(AlarmInfo info, int type, int width, int height) {
        String dir = MyApplication.makeDirs(MyApplication.THUMBNAIL_PATH);
        // Type 1 at 320x180 gives <id>_1_320x180.jpg, while type 2 at 0x0 gives <id>.jpg. Spaces
        // and colons in the name become underscores, so an id containing a time still makes a
        // usable file name.
        String name = info.getId() + (type == 2 && width <= 0 && height <= 0 ? "" : "_" + type + "_" + width + "x" + height) + ".jpg";
        return dir + File.separator + name.replace(" ", "_").replace(":", "_");
    }

    /**
     * Loads the picture of info: at once from the file when it was fetched before, else from the
     * device. width and height 0 take it as it was taken.
     */
    public void loadPicture(AlarmInfo info, int type, int width, int height, int position, PictureLoadCallback cb) {
        // Missing info or a missing device fails at once through cb, without touching the SDK.
        if (info == null || devId == null) {
            if (cb != null) {
                cb.onPictureLoaded(false, null, null, type, position);
            }
            return;
        }
        if (cancelled) {
            userId = FunSDK.GetId(0, this);
            cancelled = false;
        }
        String path = fileOf(info, type, width, height);
        // An existing file is delivered synchronously, before this method returns, and never
        // enters pending.
        if (new File(path).exists()) {
            deliver(new Request(path, type, position, cb), true);
            return;
        }
        // The sequence number ties the asynchronous answer back to this request's path, type,
        // position and callback.
        int seq = ++nextSeq;
        pending.put(seq, new Request(path, type, position, cb));
        MpsClient.DownloadAlarmImage(userId, devId, path, info.getOriginJson(), width, height, seq);
    }

    /**
     * The decoded thumbnail of info when it is in memory; else null, and when load is true it is
     * fetched and handed to the callback set by setCallback.
     */
    public Bitmap getThumbnail(AlarmInfo info, int type, int position, int width, int height, boolean load) {
        if (info == null) {
            return null;
        }
        String path = fileOf(info, type, width, height);
        Bitmap bitmap = thumbnails.get(path);
        // A recycled bitmap counts as missing and is loaded again.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (load) {
            // The reply goes to the callback from setCallback. If none is set, the decoded bitmap
            // is only cached, and a later getThumbnail returns it.
            loadPicture(info, type, width, height, position, callback);
        }
        return null;
    }

    /** Drops the downloads waiting; with clearThumb also the thumbnails kept in memory. */
    public void clear(boolean clearThumb) {
        pending.clear();
        if (clearThumb) {
            thumbnails.evictAll();
        }
    }

    /** Stops reporting: answers still to come are dropped. */
    public void cancel(boolean clearThumb) {
        if (!cancelled) {
            // The id is unregistered only once, so repeated cancel calls just clear again.
            FunSDK.UnRegUser(userId);
        }
        cancelled = true;
        clear(clearThumb);
    }

    private void deliver(Request request, boolean success) {
        Bitmap bitmap = null;
        if (success) {
            bitmap = thumbnails.get(request.path);
            // The cached bitmap is preferred; otherwise the file is decoded and cached. A file
            // that fails to decode turns success into false and reports a null path.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeFile(request.path);
                if (bitmap != null) {
                    thumbnails.put(request.path, bitmap);
                }
            }
            success = bitmap != null;
        }
        if (request.callback != null) {
            request.callback.onPictureLoaded(success, success ? request.path : null, bitmap, request.type, request.position);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == EUIMSG.MPS_DOWN_LOAD_FILE && ex != null) {
            Request request = pending.remove(ex.seq);
            if (request != null && !cancelled) {
                // Success needs both a non-negative arg1 and the file on disk. Answers after
                // cancel are still taken out of pending but are not reported.
                deliver(request, msg.arg1 >= 0 && new File(request.path).exists());
            }
        }
        return 0;
    }
}
