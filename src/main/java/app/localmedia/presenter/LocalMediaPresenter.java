/*
 * Finds local photo and video files and hands them to a LocalMediaView, and opens the right viewer
 * when a grid item is clicked. loadMedia clears all filters and scans both media roots in
 * parallel. filterByDate rescans one root, limited by a device map and a day, and stores that
 * choice in fields so getFilteredItem applies the same rules to single files. Each load shows a
 * non-cancelable loading dialog, which the observer closes. Clicks from the adapter are routed
 * here: EXIF-tagged JPGs and video files open LocalVideoActivity, plain JPGs open
 * LocalImageShowActivity, and nothing opens while editing.
 */
package app.localmedia.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.sydevia.activity.localset.LocalImageShowActivity;
import com.sydevia.activity.localset.LocalVideoActivity;

import app.misc.FileUtils2;
import app.main.storage.scan.FileScanner;
import app.base.util.CommonUtils;
import app.widget.dialog.loading.LoadingDialog;

import app.main.ui.localmedia.contract.LocalMediaContract;
import app.main.ui.localmedia.contract.LocalMediaView;
import app.main.ui.localmedia.adapter.CheckableMediaItem;
import app.main.ui.localmedia.adapter.MediaItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地多媒体控制器
 */
public class LocalMediaPresenter implements LocalMediaContract {

    /**
     * The view this presenter drives; it supplies the Activity and Context for intents and the
     * loading dialog, and receives every loaded list.
     */
    public LocalMediaView view;

    //时间控件选择：图片
    public HashMap<String, String> imageFilters;
    /**
     * Day chosen for images in epoch millis; 0 means no day filter, just as a null imageFilters
     * means no device filter. loadMedia resets both and filterByDate with mediaType 2 sets them.
     */
    public long imageDate;

    //时间控件选择：视频
    public HashMap<String, String> videoFilters;
    /**
     * Video counterpart of imageDate, set by filterByDate with mediaType 1; 0 means no day filter.
     */
    public long videoDate;

    /**
     * True only for a path ending in ".jpg" for which FunSDK.JPGHead_Read_Exif returns a frame;
     * these JPGs are routed to the video player rather than the image gallery.
     */
    public boolean isJpgWithExif(String file) {
        if (file.endsWith(".jpg") && FunSDK.JPGHead_Read_Exif(file) != null)
            return true;
        else
            return false;
    }

    public LocalMediaPresenter(LocalMediaView view) {
        this.view = view;
    }

    /** 是否为 jpg 文件 */
    private boolean isJpgFile(String file) {
        // Suffix-only check that is case-sensitive, so ".JPG" does not match; an empty or null
        // path gives false.
        return !TextUtils.isEmpty(file) && file.endsWith(".jpg");
    }

    /**
     * Returns null when a file fails the stored filters, and otherwise a new unchecked item. type
     * 2 uses the image filters and type 1 the video filters; any other type skips filtering and
     * always returns an item.
     */
    @Override
    public CheckableMediaItem getFilteredItem(String filePath, String deviceSN, String dateTime, int type) {
        if (type == 2) {
            // A device filter is active only when the map is non-null; the device serial must then
            // be one of its keys.
            if (imageFilters != null && !imageFilters.containsKey(deviceSN)) return null;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The stored millis become a "yyyy-MM-dd" string that is compared with dateTime
            // through StringUtils.contrast; a false result rejects the file.
            String _dateTime = imageDate == 0 ? null : format.format(imageDate);
            if (_dateTime != null) {
                if (!StringUtils.contrast(_dateTime, dateTime)) return null;
            }
        } else if (type == 1) {
            if (videoFilters != null && !videoFilters.containsKey(deviceSN)) return null;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String _dateTime = videoDate == 0 ? null : format.format(videoDate);
            if (_dateTime != null) {
                if (!StringUtils.contrast(_dateTime, dateTime)) return null;
            }
        }

        return createMediaItemFromPath(filePath);
    }

    /** 图片文件变化 */
    @Override
    public void onImageFileChanged(int type, String filePath) {
        // Only paths under the image root are handled. The root plus separator is stripped and the
        // rest is split, so root/SN/day/a.jpg gives [SN, day, a.jpg]: SN counts as the device only
        // if CommonUtils.isDeviceSn accepts it, and the second segment becomes the date. A file
        // directly under the root gives [a.jpg], so date stays null.
        if (!StringUtils.isStringNULL(filePath)
                && filePath.startsWith(MyApplication.getImagePath())) {
            try {
                String tmp = filePath.replace(MyApplication.getImagePath() + File.separator, "");
                String[] arr = tmp.split(File.separator);
                String dev = null;
                String date = null;
                if (arr.length >= 1 && CommonUtils.isDeviceSn(arr[0]))
                    dev = arr[0];
                if (arr.length >= 2)
                    date = arr[1];

                view.onImageFileAdded(filePath, dev, date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 视频文件改变
     */
    @Override
    public void onVideoFileChanged(int type, String filePath) {
        // Same parsing as onImageFileChanged, applied to the video root and reported through
        // onVideoFileAdded.
        if (!StringUtils.isStringNULL(filePath)
                && filePath.startsWith(MyApplication.getVideoPath())) {
            try {
                String tmp = filePath.replace(MyApplication.getVideoPath() + File.separator, "");
                String[] arr = tmp.split(File.separator);
                String dev = null;
                String date = null;
                if (arr.length >= 1 && CommonUtils.isDeviceSn(arr[0]))
                    dev = arr[0];
                if (arr.length >= 2)
                    date = arr[1];

                view.onVideoFileAdded(filePath, dev, date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 加载图片和视频文件 */
    @Override
    public void loadMedia() {
        // The dialog is made non-cancelable so the user cannot dismiss it before the lists arrive;
        // the observer below closes it.
        LoadingDialog.getInstance(view.getActivity()).show(FunSDK.TS("Waiting2"));
        LoadingDialog.getInstance(view.getActivity()).setCancelable(false);

        //数据重制
        imageFilters = null;
        // Clearing the stored filters means getFilteredItem accepts any device and any day after a
        // full reload.
        imageDate = 0;
        videoFilters = null;
        videoDate = 0;

        // zip emits once, after both lists have arrived. ".fyuv" appears in both suffix sets, so
        // such files are listed as images and as videos. An error in either scan reaches onError
        // and neither list is set.
        Observable.zip(
                //图片内容
                loadMediaList(MyApplication.getImagePath(), null, 0, "jpg", "fyuv"),
                //视频内容
                loadMediaList(MyApplication.getVideoPath(), null, 0, "mp4", "fvideo", "fyuv"),
                new io.reactivex.functions.BiFunction<List<MediaItem>, List<MediaItem>, Object>() {
                    @Override
                    public Object apply(List<MediaItem> mediaItems, List<MediaItem> mediaItems2) throws Exception {
                        // Runs on the main thread because loadMediaList observes on it, so the
                        // view can touch widgets here. The returned value only triggers onNext.
                        view.setMediaList(mediaItems, mediaItems2);
                        return 1;
                    }
                }).subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {
                LoadingDialog.getInstance(view.getActivity()).dismiss();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(Object t) {
                // The dialog is dismissed in onNext, onComplete and onError, so it closes however
                // the stream ends.
                view.refreshEmptyState();
                LoadingDialog.getInstance(view.getActivity()).dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                LoadingDialog.getInstance(view.getActivity()).dismiss();
            }
        });
    }

    /** 列表长按点击：进入编辑模式，并选中列表项 */
    @Override
    public void onItemLongClick(View view, MediaItem item, int position, boolean isEditing) {
        // A long press flips the current mode, so pressing while already editing asks the view to
        // leave selection mode.
        boolean isSelectMode = !isEditing;
        // 设置布局
        this.view.setSelectionMode(this.view.getCurrentAdapter(), isSelectMode);
        ((CheckableMediaItem) item).checked = true;
        this.view.getCurrentAdapter().notifyItemChanged(position);
    }

    /** 列表项点击：展示图片、回放视频 */
    @Override
    public void onItemClick(View view, List<MediaItem> items, int position, boolean isEditing) {
        // In edit mode the adapter's click listener has already toggled the check, so nothing is
        // opened.
        if (isEditing) {
            // 批量编辑
            return;
        }
        // The view parameter is the clicked widget; this.view is the LocalMediaView used for the
        // Context and Activity.
        String path = items.get(position).getPath();
        if (isJpgFile(path)) {
            // EXIF-tagged JPGs open in LocalVideoActivity, the same screen that openMediaFile uses
            // for .fvideo and .fyuv files.
            if (path.endsWith(".jpg") && FunSDK.JPGHead_Read_Exif(path) != null) {
                // 预览原始数据
                Intent intent = new Intent(this.view.getContext(), LocalVideoActivity.class);
                intent.putExtra("filePath", path);
                this.view.getActivity().startActivity(intent);
            } else {
                // The gallery gets every non-empty path in items except EXIF-tagged JPGs, in list
                // order, so swiping skips the files that open in the player.
                ArrayList<String> fileList = new ArrayList<>();
                for (MediaItem item : items) {
                    String filePath = item.getPath();
                    if (!TextUtils.isEmpty(filePath) && !isJpgWithExif(filePath)) {
                        fileList.add(filePath);
                    }
                }

                // The clicked path's index in the gallery list, since removed entries shift it.
                // For example, items [a.jpg (EXIF), b.jpg, c.jpg] with c clicked give fileList [b,
                // c] and position 1. If the path is not found, the gallery starts at 0.
                int targetPosition = 0;
                for (int i = 0; i < fileList.size(); i++) {
                    if (path.equals(fileList.get(i))) {
                        targetPosition = i;
                        break;
                    }
                }


                Intent intent = new Intent(this.view.getActivity(), LocalImageShowActivity.class);
                intent.putExtra("imageList", fileList);
                intent.putExtra("isLocal", true);
                intent.putExtra("position", targetPosition);
                this.view.getActivity().startActivity(intent);
            }
        } else {
            // Non-JPG paths, such as video files, go to openMediaFile; isEditing is false here.
            openMediaFile(view, items.get(position), position, isEditing);
        }
    }

    /**
     * 选中按钮状态改变
     */
    @Override
    public boolean onCheckChanged(ButtonCheck tag, boolean value) {
        // The view decides the result, and the presenter passes it through unchanged.
        return this.view.onButtonClick(tag, value);
    }

    /**
     * 按日期对多媒体文件进行筛选
     */
    @Override
    public void filterByDate(HashMap<String, String> dataMap, long selectedTime, int mediaType) {
        // mediaType 2 reloads images and 1 reloads videos; the stored filters let getFilteredItem
        // match this reload.
        LoadingDialog.getInstance(view.getActivity()).show(FunSDK.TS("Waiting2"));
        LoadingDialog.getInstance(view.getActivity()).setCancelable(false);

        Observable<List<MediaItem>> t1 = null;
        if (mediaType == 2) {
            this.imageFilters = dataMap;
            this.imageDate = selectedTime;

            t1 = loadMediaList(MyApplication.getImagePath(), dataMap, selectedTime, "jpg", "fyuv");
        } else if (mediaType == 1) {
            this.videoFilters = dataMap;
            this.videoDate = selectedTime;

            t1 = loadMediaList(MyApplication.getVideoPath(), dataMap, selectedTime, "mp4", "fvideo", "fyuv");
        }
        // Any mediaType other than 1 or 2 leaves t1 null, and the method returns without loading
        // anything.
        if (t1 == null) return;

        t1.map(new io.reactivex.functions.Function<List<MediaItem>, Object>() {
            @Override
            public Object apply(List<MediaItem> mediaItems) throws Exception {
                if (mediaType == 2) {
                    // The list that was not reloaded is passed as null.
                    view.setMediaList(mediaItems, null);
                } else if (mediaType == 1) {
                    view.setMediaList(null, mediaItems);
                }
                return 1;
            }
        }).subscribe(new Observer<Object>() {
            @Override
            public void onComplete() {
                LoadingDialog.getInstance(view.getActivity()).dismiss();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(Object t) {
                view.refreshEmptyState();
                LoadingDialog.getInstance(view.getActivity()).dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                LoadingDialog.getInstance(view.getActivity()).dismiss();
            }
        });
    }

    /**
     * 创建 MediaItem
     */
    private CheckableMediaItem createMediaItemFromPath(String filePath) {
        // Both the scan in loadMediaList and getFilteredItem build items here, so every item
        // starts unchecked with type 0.
        CheckableMediaItem file = new CheckableMediaItem(filePath);
        file.setType(0);

        // 读取 Exif 信息
        SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(file.getPath());
        if (file.getPath().endsWith(".mp4") || file.getPath().endsWith(".fyuv")
                || file.getPath().endsWith(".fvideo")) {
            // 视频
        } else if (file.getPath().endsWith(".jpg")) {
            // 抓图
        }

        if (frame != null) {
            if (frame instanceof SDK_FishEyeFrameSW) {
                // 软解的拓展信息
            } else {
                // 硬解的拓展信息
            }
        }
        return file;
    }

    /**
     * 加载本地多媒体文件
     */
    private Observable<List<MediaItem>> loadMediaList(String rootPath, HashMap<String, String> filters, long date, String... requiredSuffixes) {
        List<MediaItem> fileList = new ArrayList<>();
        // A null or missing root yields an already-completed empty list, so zip and map in the
        // callers still emit.
        if (rootPath == null) return Observable.just(fileList);

        File folder = new File(rootPath);
        if (!folder.exists()) return Observable.just(fileList);

        // The root passes the first filter only if it is a directory with at least one entry;
        // otherwise toList emits an empty list. Scanning, suffix checks and item creation run on
        // the io scheduler. toList gathers all results into one list, which is delivered on the
        // main thread, and toObservable turns it back into an Observable for zip and map.
        return Observable.just(folder)
                .filter(new io.reactivex.functions.Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        File[] files = file.listFiles();
                        return file.isDirectory() && files != null && files.length > 0;
                    }
                })
                .flatMap(new io.reactivex.functions.Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) throws Exception {
                        // The device map and the day are handed to FileScanner.scanFiles, which
                        // supplies the candidate files; filters may be null and date may be 0.
                        return Observable.fromIterable(FileScanner.scanFiles(file, filters, date));
                    }
                })
                .filter(new io.reactivex.functions.Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        // Directories are dropped. A file passes if its path ends with any of the
                        // bare suffixes; for example, with "mp4", "fvideo" and "fyuv", clip.fyuv
                        // passes and clip.avi does not.
                        if (file.isFile()) {
                            String path = file.getPath();
                            for (int i = 0; i < requiredSuffixes.length; i++) {
                                if (path.endsWith(requiredSuffixes[i])) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                })
                .map(new io.reactivex.functions.Function<File, MediaItem>() {
                    @Override
                    public MediaItem apply(File file) throws Exception {
                        return createMediaItemFromPath(file.getPath());
                    }
                })
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .toObservable();
    }

    /**
     * 多媒体列表播放（图片：展示，视频：播放）
     */
    public void openMediaFile(View view, MediaItem item, int position, boolean isEditing) {
        // Editing suppresses opening here too, matching onItemClick.
        if (isEditing) {
            // 批量编辑
            return;
        }
        String path = item.getPath();
        try {
            // Only .mp4 files get a size check: a length of 0 or less shows the File_Not_Exist
            // toast instead of opening the player.
            if (path.endsWith(".mp4")) {
                long fileLength = FileUtils2.getFileSize(path);
                if (fileLength > 0) {
                    Intent intent = new Intent(this.view.getContext(), LocalVideoActivity.class);
                    intent.putExtra("filePath", path);
                    this.view.getActivity().startActivity(intent);
                } else {
                    Toast.makeText(this.view.getContext().getApplicationContext(), FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
                }
            } else if (path.endsWith(".fvideo") || path.endsWith(".fyuv")
                    || (path.endsWith(".jpg") && FunSDK.JPGHead_Read_Exif(path) != null)
                ) {
                // .fvideo, .fyuv and EXIF-tagged JPGs open in the player without a size check.
                Intent intent = new Intent(this.view.getContext(), LocalVideoActivity.class);
                intent.putExtra("filePath", path);
                this.view.getActivity().startActivity(intent);
            } else if (isJpgFile(path)) {
                // A plain JPG is sent alone under the "iamgePath" key, whereas onItemClick sends
                // an "imageList" and a "position". Paths with any other suffix open nothing.
                Intent intent = new Intent(this.view.getActivity(), LocalImageShowActivity.class);
                intent.putExtra("iamgePath", path);
                this.view.getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure while starting an activity is only printed, so the click has no visible
            // effect.
            e.printStackTrace();
        }
    }
}
