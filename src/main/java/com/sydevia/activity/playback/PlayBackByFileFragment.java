/*
 * Shows a day's recordings as a horizontal gallery of file items and flips with 3D animations
 * between that gallery and one thumbnail view that follows the playback time. The record list
 * lives in a FileIndex and is handed to the gallery adapter. setRecordList sorts and fills it, and
 * onSearchResult then shows either the gallery or the no-record state and posts an
 * SdCardCloudEvent. A touch flag guarded by touchLock blocks programmatic gallery moves while the
 * user drags. FunSDK results arrive in OnFunSDKResult, which chains batched deletions and
 * serialises thumbnail downloads. onCreateContentView must run initViews, initData and
 * initAnimators in that order, because each step uses views or objects the earlier one set.
 */
package com.sydevia.activity.playback;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;
import com.sydevia.data.SdCardCloudEvent;
import com.sydevia.widget.FixedGallery;

import app.base.util.CommonUtils;
import app.util.TimeUtils;
import app.adapter.RecordGalleryAdapter;
import base.app.listener.DateSelectListener;
import app.core.listener.FileActionListener;
import app.core.record.search.PlayBackFragmentBase;
import ext.app.file.FileIndex;
import app.runtime.context.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 回放-文件视图
 */
public class PlayBackByFileFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemSelectedListener,
        RecordGalleryAdapter.OnItemClickListener, PlayBackFragmentBase.OnSelectionChangedListener, AdapterView.OnItemLongClickListener, IFunSDKResult {

    public View rootView;
    public FixedGallery gallery;
    public ImageTextView thumbView;
    /**
     * Monitor for the touching flag: the seek and scroll methods read the flag under it, and
     * onTouch and uiHandler write it.
     */
    public byte[] touchLock = new byte[1];
    /**
     * True from ACTION_DOWN until message 1 fires 2000 ms after the finger lifts; while true,
     * seekToLastRecord, scrollToPosition and seekToFileTime do nothing, so playback updates cannot
     * yank the gallery away from the user's finger.
     */
    public boolean touching;

    public FileIndex dataManager;

    public RecordGalleryAdapter galleryAdapter;

    public AnimatorSet rightOutAnimator;
    public AnimatorSet rightInAnimator;
    public AnimatorSet leftOutAnimator;
    public AnimatorSet leftInAnimator;

    public int channelId;
    /**
     * Nonzero while a thumbnail download is outstanding; requestThumbnail starts a new download
     * only when it is 0, the RECORD_THUMBNAIL result resets it, and onDestroy cancels it.
     */
    public int thumbnailHandle;
    /**
     * Set when the gallery-to-thumbnail flip starts in updateTimeDisplay and cleared in the
     * rightOut end listener, so repeated time updates do not restart the flip.
     */
    public boolean animating;
    /**
     * Cleared by showNoRecord; while false, updateTimeDisplay and showThumbnail do nothing.
     */
    public boolean hasRecords = true;

    public DateSelectListener playbackController;
    public int displayMode;
    public RelativeLayout topBackground;
    public ImageView topIcon;
    public boolean expanded;
    /**
     * Can be set before the views exist; initViews applies it once the top bar is inflated.
     */
    public boolean topBarVisible;

    public OnTopBarListener fileCallback;

    /**
     * Time of the latest thumbnail request that arrived while another download was outstanding;
     * only the newest is kept, and 0 means none, so a request for time 0 cannot be queued.
     */
    public int pendingPosition;
    public FileActionListener fileActionListener;
    public float screenHeight;
    public float screenWidth;

    /**
     * Batches of semicolon-joined file names waiting to be deleted; each successful
     * MPS_DELETE_MEDIA result sends the next batch.
     */
    public ArrayList<String> pendingDeleteFiles;
    //顶部栏展开状态回调
    public interface OnTopBarListener {
        void onExpandChanged(boolean expanded);
    }

    //按文件显示时顶部点击更多操作
    public View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops rapid repeat taps so the expand state does not flip twice.
            if (CommonUtils.isFastClick()) return;

            // With no callback registered, taps change neither the expand state nor the icon.
            if (fileCallback != null) {
                expanded = !expanded;

                if (expanded) {
                    topIcon.setImageResource(R.drawable.ic_top_show_more_down);
                } else {
                    topIcon.setImageResource(R.drawable.ic_top_show_more);
                }

                fileCallback.onExpandChanged(expanded);
            }
        }
    };

    public void setFileCallback(OnTopBarListener fileCallback) {
        this.fileCallback = fileCallback;
    }

    public void setTopBarVisible(boolean visible) {
        topBarVisible = visible;
        // The top bar may not be inflated yet; in that case initViews applies the stored flag
        // later.
        if (topBackground!=null) {
            topBackground.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 跳转到最后一条录像播放
     */
    public final void seekToLastRecord() {
        // Selects the last gallery item and highlights it; only when the index is not reversed
        // does it also ask the controller to play from that record's start time.
        synchronized (touchLock) {
            if (touching || playbackController == null) return;
            int index = gallery.getCount() - 1;
            if (index >= 0) {
                gallery.setSelection(index);
                galleryAdapter.selectPosition(index, true, isPlaybackReady());
                boolean reversed = dataManager.reversed;
                if (!reversed) {
                    // Record start time is narrowed to int because the controller takes int times.
                    int time = (int) dataManager.records.get(index).getLongStartTime();
                    playbackController.onReturnFromActivity(getClass(), time);
                }
            }
        }
    }

    //录像数据加载完成回调
    @Override
    public void onSearchResult(Object data, boolean from_search) {
        // Even after the page is gone a false SdCardCloudEvent is still posted, so subscribers
        // always receive an outcome for the search.
        if (isPageDestroyed()) {
            EventBus.getDefault().post(new SdCardCloudEvent(false));
            return;
        }
        // Null or an empty list falls through to showNoRecord.
        if (data != null && ((List) data).size() > 0) {
            hasRecords = true;
            thumbView.setVisibility(View.INVISIBLE);
            gallery.setVisibility(View.VISIBLE);

            // The adapter is reset to position 0 and the index reloaded before any seek, so the
            // seek below works on the new list.
            galleryAdapter.setDeviceAndType(dataManager.devId, dataManager.dataType);
            galleryAdapter.setCurrentPosition(0);
            dataManager.reload();

            // Only a fresh search with playback enabled starts playback: swipe-seek mode jumps to
            // the last record, time-seek mode to the first record's start (0 if none), and then a
            // true event is posted; every other path posts false.
            if(from_search &&playbackController != null && playbackController.isPlayBackEnabled()) {
                if (playbackController.canSwipeSeek()) {
                    seekToLastRecord();
                } else if (playbackController.canSeekTime()) {
                    //跳转到第一条录像的开始时间
                    int lastSeekTime = 0;
                    try {
                        if (dataManager != null && dataManager.records != null && dataManager.records.size() > 0) {
                            lastSeekTime = (int) dataManager.records.get(0).getLongStartTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playbackController.onReturnFromActivity(PlayBackByFileFragment.class, lastSeekTime);
                }
                EventBus.getDefault().post(new SdCardCloudEvent(true));
                return;
            }
            EventBus.getDefault().post(new SdCardCloudEvent(false));
        } else {
            showNoRecord();
        }
    }

    //翻转动画初始化
    public final void initAnimators() {
        // Loaded once per view; the right pair flips gallery to thumbnail and the left pair flips
        // back.
        rightOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_out_animation);
        rightInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_in_animation);
        leftOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_out_animation);
        leftInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_in_animation);

        // Camera distance scales with screen density (for example 16000 × 3 = 48000 at density 3)
        // so the rotation keeps the same perspective on every screen.
        float scale = getResources().getDisplayMetrics().density;
        thumbView.setCameraDistance(16000 * scale);
        gallery.setCameraDistance(16000 * scale);

        rightOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is swapped only when the out-half finishes, then the in-half runs on
                // the thumbnail; animating is cleared here, not when the in-half ends.
                gallery.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                rightInAnimator.start();
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        leftOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reverse flip: the gallery comes back once the thumbnail has turned away; the
                // animating flag is not touched on this path.
                gallery.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.INVISIBLE);
                leftInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN://触摸
                // A new touch cancels any pending release from an earlier lift, so that release
                // cannot clear touching in the middle of a drag.
                uiHandler.removeMessages(1);
                synchronized (touchLock) {
                    touching = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL://取消
            case MotionEvent.ACTION_UP://抬起
                // Release is delayed 2000 ms so the gallery can settle before playback may move it
                // again; returning false leaves the event to the gallery's own scrolling.
                uiHandler.removeMessages(1);
                Message msg = Message.obtain();
                msg.what = 1;
                uiHandler.sendMessageDelayed(msg, 2000);
                break;
        }
        return false;
    }

    @Override
    public void onGalleryItemClick(View view, int position, boolean isCurrent) {
        // Taps past the end of the record list are ignored.
        if (position >= dataManager.records.size()) {
            return;
        }
        // Mode 0 is single mode, where taps drive playback; any other mode toggles the tapped
        // item's selection.
        if (galleryAdapter.getSelectMode() == 0) {
            H264_DVR_FILE_DATA hd = dataManager.records.get(position);
            // A null entry only re-enables the player.
            if (hd == null) {
                setPlayerEnabled(true);
            } else {
                int size = dataManager.records.size();
                // Only a tap on the already-current item seeks; the seek uses that record's start
                // time, updates the index with the same time and disables the player through the
                // controller.
                if (isCurrent) {
                    int time = (int) dataManager.records.get(position).getLongStartTime();
                    if (playbackController != null) {
                        playbackController.onReturnFromActivity(PlayBackByFileFragment.class, time);
                        dataManager.indexOfTime(time);
                        setPlayerEnabled(false);
                    }
                }
            }
        } else {
            galleryAdapter.toggleSelection(position);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Message 0 selects the gallery item in arg1 (posted by scrollToPosition); message 1 ends the
     * touch hold that onTouch starts.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    gallery.setSelection(msg.arg1);
                    galleryAdapter.selectPosition(msg.arg1, true, isPlaybackReady());
                    break;
                case 1:
                    synchronized (touchLock) {
                        touching = false;
                    }
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops queued selection and release messages so none reach views after destruction.
        uiHandler.removeCallbacksAndMessages(null);

        // Cancels a thumbnail download still running so its result is not applied later.
        if (thumbnailHandle != 0) {
            FunSDK.CancelDownloadRecordImage(dataManager.devId, thumbnailHandle);
            thumbnailHandle = 0;
        }

        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
    }

    public void showNoRecord() {
        Log.d("debug------", "无录像显示");
        hasRecords = false;
        thumbView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.INVISIBLE);

        // Posted on every no-record path so subscribers learn there is nothing to play.
        EventBus.getDefault().post(new SdCardCloudEvent(false));

        thumbView.setText(FunSDK.TS("NO_Record"));
        thumbView.setImageResource(R.color.thumbnail_bg_color);
        thumbView.invalidate();
        galleryAdapter.notifyDataSetChanged();

    }

    /**
     * 清除所有记录
     */
    public void clearRecords() {
        // 清除选择状态
        galleryAdapter.clearSelection();
        // Clears the shared record list first, then reloads the index and refreshes the adapter so
        // neither keeps stale positions.
        dataManager.records.clear();
        dataManager.reload();
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * 时间轴移动
     */
    public void scrollToPosition(int time) {
        // The argument is a playback time, not a position: it is mapped to a gallery index and
        // selected through uiHandler message 0 rather than directly.
        synchronized (touchLock) {
            if (!touching) {
                int index = dataManager.indexOfTime(time);
                int count = gallery.getCount();
                // Only indexes below the gallery count are posted.
                if (index < count) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = index;
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isSelectMode;
        // If the adapter is in single mode, the long press enters multi-select, so the bottom menu
        // is shown; otherwise the menu is hidden as the long press leaves multi-select.
        if(galleryAdapter.getSelectMode() == 0){
            isSelectMode = true;
        }else{
            isSelectMode = false;
        }
        //更新选中时底部显示内容
        if(mActivity instanceof PlayBackActivity){
            ((PlayBackActivity)getActivity()).setBottomMenuVisible(isSelectMode);
        }else if(mActivity instanceof CloudPlayBackActivity){
            ((CloudPlayBackActivity)getActivity()).setBottomMenuVisible(isSelectMode);
        }else if(mActivity instanceof PlayBackPortraitActivity){
            ((PlayBackPortraitActivity)getActivity()).setBottomMenuVisible(isSelectMode);
        }else if(mActivity instanceof CloudPlayBackPortraitActivity){
            ((CloudPlayBackPortraitActivity)getActivity()).setBottomMenuVisible(isSelectMode);
        }
        //切换选择模式
        toggleSelectMode();
        // Returning false leaves the long click unconsumed.
        return false;
    }

    public H264_DVR_FILE_DATA getCurrentFileData() {
        return dataManager.getCurrentFile();
    }

    //根据播放时间更新缩略图显示
    public void updateTimeDisplay(int time) {
        if (!hasRecords) {
            return;
        }
        // On the first time update while the gallery shows, the flip to the thumbnail is started;
        // later calls skip it because the gallery is then invisible or animating is set.
        if (gallery.getVisibility() == View.VISIBLE) {
            if (!animating) {
                gallery.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.INVISIBLE);
                rightOutAnimator.setTarget(gallery);
                rightInAnimator.setTarget(thumbView);
                rightOutAnimator.start();
                animating = true;
            }
        }
        // FunSDK.ToTime fills six fields, and entries 3 to 5 are used as hour, minute and second;
        // for example 13, 5 and 9 are shown as "13:05:09".
        int[] hms = new int[6];
        FunSDK.ToTime(time, hms);
        long timestsmap = TimeUtils.toMillis(hms[3], hms[4], hms[5]);
        // A thumbnail is requested only if a record covers that moment; otherwise the no-record
        // text and blank background are shown.
        if (dataManager.hasRecordAt(timestsmap)) {
            thumbView.setText(String.format("%02d:%02d:%02d", hms[3], hms[4], hms[5]));
            requestThumbnail(time);
        } else {
            thumbView.setText(FunSDK.TS("NO_Record"));
            thumbView.setImageResource(R.color.thumbnail_bg_color);
        }
    }

    //设置是否逆序显示
    public final void setReverseOrder(boolean reverse) {
        // Order is set on both the index and the adapter so their positions keep matching.
        dataManager.setReverseOrder(reverse);
        galleryAdapter.setReverseOrder(reverse);
    }

    //初始化数据
    public final void initData() {
        // channelId is replaced with the id FunSDK.GetId returns for this receiver, and that id is
        // the first argument to the later download and delete calls.
        channelId = FunSDK.GetId(channelId, this);
        // The adapter is built on dataManager.records, so setRecordList and clearRecords, which
        // change that list, must be followed by an adapter refresh.
        dataManager = new FileIndex(getActivity(), this);
        galleryAdapter = new RecordGalleryAdapter(getActivity(), dataManager.records, gallery);
        galleryAdapter.setDisplayMode(displayMode);
        galleryAdapter.setDataCallback(this);
        galleryAdapter.setDeviceSwitchListener(this);

        //图库画廊监听
        gallery.setOnItemLongClickListener(this);
        gallery.setAdapter(galleryAdapter);
        //未选中时透明度
        gallery.setUnselectedAlpha(0.5f);
        gallery.setCallbackDuringFling(false);
        //默认缩略图序列倒序
        setReverseOrder(true);

        screenWidth = CommonUtils.toDp(mActivity, CommonUtils.getScreenWidth(mActivity));
        screenHeight = CommonUtils.toDp(mActivity, CommonUtils.getScreenHeight(mActivity));
        Log.d("VideoRecordFilePart", "initData: " + screenWidth);
        Log.d("VideoRecordFilePart", "initData: " + screenHeight);
        // Screens narrower than 680 dp (for example a 411 dp phone) get a gallery and thumbnail
        // only 60 dp tall.
        if (screenWidth < 680) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
            layoutParams.height = CommonUtils.dpToPx(mActivity, 60);
            gallery.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            viewLayoutParams.height = CommonUtils.dpToPx(mActivity, 60);
            thumbView.setLayoutParams(viewLayoutParams);
        }
        topBackground.setOnClickListener(topClickListener);
        topIcon.setOnClickListener(topClickListener);
    }

    @Override
    public void onDeviceMessage(Message msg, MsgContent ex) {
        if (isPageDestroyed()) {
            EventBus.getDefault().post(new SdCardCloudEvent(false));
            return;
        }
        // An empty list or error code -400010 shows the no-record state; any other result shows
        // the gallery and posts a true event.
        if ((dataManager.records != null && dataManager.records.size() == 0) || msg.arg1 == -400010) {
            //显示无录像界面
            showNoRecord();
            return;
        } else {
            hasRecords = true;
            thumbView.setVisibility(View.INVISIBLE);
            gallery.setVisibility(View.VISIBLE);

            EventBus.getDefault().post(new SdCardCloudEvent(true));
            return;
        }
    }

    /**
     * 判断播放控制是否已调整播放速度
     */
    public final boolean isPlaybackReady() {
        // Highlighting in selectPosition depends on this flag; a missing controller counts as not
        // ready.
        return playbackController != null && playbackController.isSpeedAdjusted();
    }

    public void addRecordFile(String devId, int channelId, Date date, int mediaType) {
        dataManager.addRecordFile(devId, channelId, date, 0, mediaType);
    }

    public void addRecordFiles(String devId, int channelId, Date date, int mediaType, int... fileTypes) {
        dataManager.addRecordFiles(devId, channelId, date, 0, mediaType, fileTypes);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case EUIMSG.MPS_DELETE_MEDIA: {
                //删除结果
                AppContext.dismissWaiting();
                // On failure the remaining batches are dropped and a failure toast is shown.
                if(msg.arg1<0){
                    if(pendingDeleteFiles!=null){
                        pendingDeleteFiles.clear();
                    }
                    Toast.makeText( getContext(), FunSDK.TS("delete_f") ,Toast.LENGTH_SHORT).show();
                } else {
                    // On success the next queued batch is sent and removed; only when the queue is
                    // empty is success shown and the listener told with true.
                    if(pendingDeleteFiles!=null&&!pendingDeleteFiles.isEmpty()){
                        MpsClient.DeleteMediaFile(channelId,dataManager.devId, "VIDEO", pendingDeleteFiles.get(0).toString(),-1);
                        pendingDeleteFiles.remove(0);
                    }else{
                        Toast.makeText( getContext(), FunSDK.TS("Delete_S") ,Toast.LENGTH_LONG).show();//删除成功提示
                        if (fileActionListener != null) {
                            fileActionListener.onDragStateChanged(true);
                        }
                    }
                }
            }
            break;

            case EUIMSG.RECORD_THUMBNAIL: {
                // 缩略图下载完成
                if (thumbView != null) {
                    // A result arriving while no download is tracked is ignored.
                    if(thumbnailHandle==0){
                         return 0;
                    }
                    // The downloaded file path comes in ex.str and is decoded to fit 160×90 dp.
                    Bitmap smallBitmap = CommonUtils.decodeBitmap(ex.str, CommonUtils.dpToPx(MyApplication.getAppContext(), 160), CommonUtils.dpToPx(MyApplication.getAppContext(), 90));
                    if (smallBitmap != null && smallBitmap.isRecycled() == false) {
                        thumbView.setImageBitmap(smallBitmap);
                    }
                    // The handle is cleared before the pending time is requested, so
                    // requestThumbnail starts a real download instead of queuing again.
                    thumbnailHandle = 0;
                    if(pendingPosition!=0){
                        requestThumbnail(pendingPosition);
                        pendingPosition = 0;
                    }
                }
            }
            break;

        }
        return 0;
    }

    //请求缩略图，上一张未返回时先记录待请求的时间
    public final boolean requestThumbnail(int position) {
        // The argument is a playback time and names the cached file, for example
        // imageDir/45000.jpg for time 45000; while a download runs the time is only stored in
        // pendingPosition.
        if (thumbnailHandle == 0) {
            //缩略图保存路径
            String path = MyApplication.imageDir + File.separator + position + ".jpg";
            // Uses the index's data type, or the current channel index when there is no index,
            // raised to at least 0.
            int type = Math.max(0, dataManager != null ? dataManager.dataType : DataCenter.getInstance().getChannelIndex());
            thumbnailHandle = FunSDK.DownloadRecordBImage(channelId, dataManager.devId,
                    type, position, path, 0, 0);
            // Returns true only when a download was started for a nonzero time.
            if (position != 0) {
                return true;
            }
        } else {
            pendingPosition = position;
        }
        return false;
    }

    /**
     * 添加录像数据
     */
    public void setRecordList(List<H264_DVR_FILE_DATA> data, boolean from_search) {
        //按开始时间排序
        if(data!=null&&!data.isEmpty()){
            // Sorted by begin time, ascending, before the list is copied into the index.
            Collections.sort(data, new Comparator<H264_DVR_FILE_DATA>() {
                @Override
                public int compare(H264_DVR_FILE_DATA file1, H264_DVR_FILE_DATA file2) {
                    return file1.st_3_beginTime.getTime().compareTo(file2.st_3_beginTime.getTime());
                }
            });
        }
        // The list is filled and onSearchResult runs under the list's own lock, so no other holder
        // of that lock sees a half-filled list.
        synchronized (dataManager.records) {
            dataManager.records.clear();
            if (data != null) {
                dataManager.records.addAll(data);
            }
            onSearchResult(data, from_search);
        }
    }

    public void setDeviceAndType(String devId, int dataType) {
        dataManager.devId = devId;
        // Type 0 limits the device's thumbnail download queue to 20, and type 1 the cloud queue;
        // other types change neither.
        if (dataType == 0) {
            FunSDK.SetDownRBImageQueueSize(devId, 20);
        } else if (dataType == 1) {
            CloudDirectory.SetDownloadThumbnailMaxQueue(20);
        }
        galleryAdapter.setDataType(dataType);

        // Shows the cached image devId_channel.jpg at once, if present, as a placeholder before
        // any record thumbnail loads.
        String path = MyApplication.imageDir + File.separator + dataManager.devId + "_" + DataCenter.getInstance().getChannelIndex() + ".jpg";
        Bitmap smallBitmap = CommonUtils.decodeBitmap(path, CommonUtils.dpToPx(MyApplication.getAppContext(), 160), CommonUtils.dpToPx(MyApplication.getAppContext(), 90));
        if (smallBitmap != null && smallBitmap.isRecycled() == false) {
            thumbView.setImageBitmap(smallBitmap);
        }
    }

    public final void setPlayerEnabled(boolean enabled) {
        if (playbackController != null) {
            playbackController.setPlayerEnabled(enabled);
        }
    }

    public void resetSelection() {
        galleryAdapter.resetSelection();
    }

    public void setAllSelected(boolean select) {
        galleryAdapter.setAllSelected(select);
    }

    public void setDataType(int dataType) {
        if (dataManager != null) {
            dataManager.dataType = dataType;
        }
    }

    public void setFileActionListener(FileActionListener fileActionListener){
        this.fileActionListener = fileActionListener;
    }

    public void setPlaybackController(DateSelectListener playbackController) {
        this.playbackController = playbackController;
    }

    public void showThumbnail() {
        // Starts the left flip from the thumbnail back to the gallery; the end listener makes the
        // gallery visible again.
        if (hasRecords) {
            thumbView.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.INVISIBLE);
            leftOutAnimator.setTarget(thumbView);
            leftInAnimator.setTarget(gallery);
            leftOutAnimator.start();
        }
    }
    public void seekToFileTime(String[] dateArray) {
        synchronized (touchLock) {
            if (touching == false) {    //判断当前时间轴是否拖动
                // The index is looked up before the null check below, so dateArray reaches
                // indexOfFile even when it is null.
                int index = dataManager.indexOfFile(dateArray);

                gallery.setSelection(index);
                galleryAdapter.selectPosition(index, true, isPlaybackReady());
                if (dateArray != null) {
                    String date = dateArray[0];
                    String month = dateArray[1];
                    // Only the first two characters of the third element are used as the day.
                    String day = dateArray[2].substring(0, 2);
                    Date selectedDate = TimeUtils.toDate(date, month, day);
                    galleryAdapter.setSelectedDate(index, selectedDate);
                }
            }
        }
    }

    public FileIndex getDataManager() {
        return this.dataManager;
    }

    public List<Integer> getSelectedPositions() {
        return this.galleryAdapter.getSelectedPositions();
    }

    /**
     * 设置选择模式
     */
    public void setSelectMode(int mode) {
        // Mode 0 is single mode with faded neighbours (alpha 0.5); any other value becomes mode 1
        // with every item fully opaque.
        if (mode == 0) {
            gallery.setUnselectedAlpha(0.5f);
            galleryAdapter.setSelectMode(0);
        } else {
            gallery.setUnselectedAlpha(1.0f);
            galleryAdapter.setSelectMode(1);
        }
    }
    //切换单选/多选模式
    public void toggleSelectMode() {
        // Same pairing as setSelectMode, flipping between modes 0 and 1.
        if (galleryAdapter.getSelectMode() == 0) {
            gallery.setUnselectedAlpha(1.0f);
            galleryAdapter.setSelectMode(1);
        } else {
            gallery.setUnselectedAlpha(0.5f);
            galleryAdapter.setSelectMode(0);
        }
    }
    //删除所选文件
    public void deleteSelectedFiles(){
        // Names are joined with ";" in batches of 50 selected positions; the last batch is sent at
        // once and earlier ones queue. Example with 120 selected: positions 0–49 and 50–99 queue,
        // and 100–119 are sent now.
        if(pendingDeleteFiles==null){
            pendingDeleteFiles = new ArrayList<>();
        }
        List<Integer> positions = this.getSelectedPositions();

        StringBuffer strBuf = new StringBuffer();
        for(int i=0;i<positions.size();i++){
            int position = positions.get(i);
            H264_DVR_FILE_DATA file = dataManager.records.get(position);
            if (file != null) {
                //每50个文件分批删除
                if(i>0&&i%50==0){
                    pendingDeleteFiles.add(strBuf.toString());
                    strBuf = new StringBuffer();
                }
                strBuf.append(file.getFileName());
                strBuf.append(";");
            }
        }
        // With nothing to delete, no request or waiting dialog is made, but the menu is still
        // hidden and the mode toggled.
        if (strBuf.length() > 0) {
            MpsClient.DeleteMediaFile(channelId,dataManager.devId, "VIDEO", strBuf.toString(),-1);
            AppContext.showWaiting();
        }
        if(getActivity() instanceof PlayBackActivity){
            ((PlayBackActivity)getActivity()).setBottomMenuVisible(false);
        }else if(getActivity() instanceof CloudPlayBackActivity){
            ((CloudPlayBackActivity)getActivity()).setBottomMenuVisible(false);
        }else if(getActivity() instanceof PlayBackPortraitActivity){
            ((PlayBackPortraitActivity)getActivity()).setBottomMenuVisible(false);
        }else if(getActivity() instanceof CloudPlayBackPortraitActivity){
            ((CloudPlayBackPortraitActivity)getActivity()).setBottomMenuVisible(false);
        }
        // Leaves multi-select after the request; this assumes the adapter was in multi-select.
        toggleSelectMode();
    }

    public void removeSelectedRecords() {
        // Makes sure the shared download list exists before the index queues downloads.
        if(DataCenter.getInstance().getDownloadInfos()==null){
            DataCenter.getInstance().setDownloadInfos(new ArrayList<>());
        }
        List<Integer> positions = this.getSelectedPositions();
        if (dataManager != null && dataManager.records != null) {
            int i = 0;
            for(Integer reOrderPosition : positions){
                H264_DVR_FILE_DATA file = dataManager.records.get(reOrderPosition);
                // Each selected record is passed to the index's download call with a running
                // counter 0, 1, 2 and so on.
                dataManager.download(i, file);
                i++;
            }
            if(getActivity() instanceof PlayBackActivity){
                ((PlayBackActivity)getActivity()).setBottomMenuVisible(false);
            }else if(getActivity() instanceof CloudPlayBackActivity){
                ((CloudPlayBackActivity)getActivity()).setBottomMenuVisible(false);
            }else if(getActivity() instanceof PlayBackPortraitActivity){
                ((PlayBackPortraitActivity)getActivity()).setBottomMenuVisible(false);
            }else if(getActivity() instanceof CloudPlayBackPortraitActivity){
                ((CloudPlayBackPortraitActivity)getActivity()).setBottomMenuVisible(false);
            }
            toggleSelectMode();
        }
    }

    public void setProgressListener(SquareProgressBar.OnProgressListener progressListener) {
        galleryAdapter.setProgressListener(progressListener);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initData needs the views from initViews, and initAnimators needs
        // thumbView, gallery and mActivity.
        rootView = inflater.inflate(R.layout.fragment_record_by_file, container, false);
        initViews();
        initData();
        initAnimators();
        return rootView;
    }

    public void setViewVisible(boolean visible) {
        // INVISIBLE keeps the fragment's layout space, unlike GONE.
        rootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void initViews() {
        gallery = ((FixedGallery) rootView.findViewById(R.id.record_file_fg));
        gallery.setOnTouchListener(this);
        thumbView = rootView.findViewById(R.id.thumb_by_time_it);
        topBackground = rootView.findViewById(R.id.ll_top_bg);
        topIcon = rootView.findViewById(R.id.iv_top);

        // Only shows the bar; a false flag leaves the layout's own visibility as it is.
        if (topBarVisible) {
            topBackground.setVisibility(View.VISIBLE);
        }
    }

}
