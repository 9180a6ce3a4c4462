/*
 * Plays one video, either from a local path or from a remote file whose serializable bean arrives
 * in the intent; for a remote file the bean's play URL replaces the path and the title bar gets a
 * save and delete menu. Creation sets up the title bar, seek bar and play button, then opens the
 * media on an I/O thread. Back on the main thread it adds the player to a one-window layout and
 * calls resumePlayer. Player status and time callbacks drive the play button and seek bar, and a
 * seeking flag blocks time updates while the user drags. Stop pauses, restart calls resumePlayer
 * again and destroy releases the player, with resume and release gated on playerReady.
 */
package com.sydevia.activity.localset;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.data.H5DownloadFileBean;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.MultiWinLayout;

import app.alarm.push.ChannelManager;
import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;
import app.storage.StoragePaths;
import app.base.PermissionCheckActivity;
import app.dialog.DialogHelper;
import app.core.listener.DataCallback;
import app.core.listener.OnDeviceEventListener;
import app.listener.OnFishEyeListener;
import app.misc.DeniedPermissionFinder;
import app.misc.DensityUtils;
import app.misc.TipDialogHelper;
import app.playback.local.LocalPlayer;
import app.popup.BottomMenuDialog;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.util.TimeUtils;
import app.widget.dialog.loading.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Acts as the listener for the window layout, player status, fisheye, seek bar, play button and
 * data callbacks, so most overrides below are called by those components rather than by this
 * class.
 */
public class LocalVideoActivity extends PermissionCheckActivity
        implements MultiWinLayout.OnMultiWndListener, OnFishEyeListener,
        OnDeviceEventListener, SeekBar.OnSeekBarChangeListener,
        ButtonCheck.OnButtonClick, DataCallback {

    public MultiWinLayout multiWinLayout;
    public FrameLayout wndContainer;
    public SeekBar progressSeekBar;
    public ButtonCheck playButton;
    public XTitleBar titleBar;

    public ChannelManager controlsOverlay;
    public BottomMenuDialog morePopup;

    public com.sydevia.data.H5DownloadFileBean fileBean;

    public boolean bottomBarShown;
    /**
     * True only between a user-initiated progress change and the end of the drag; while true,
     * onPlayTimeChanged leaves the seek bar and time label alone.
     */
    public boolean seeking;

    public String filePath;

    public boolean isM3u8 = false;

    public int msgId = 0;

    /**
     * Set only after openMedia returns without throwing; resumePlayer and releasePlayer do nothing
     * until then.
     */
    public boolean playerReady;
    public boolean remoteSource;

    public LocalPlayer player;

    public boolean landscape;

    public Disposable disposable;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lcoal_video);
        // A bean in the intent takes priority: its play URL overwrites the path passed as
        // "filePath".
        filePath = getIntent().getStringExtra("filePath");
        fileBean = (com.sydevia.data.H5DownloadFileBean) getIntent().getSerializableExtra("data");
        if (fileBean != null) {
            isM3u8 = fileBean.isM3u8();
            remoteSource = true;
            filePath = fileBean.getPlayUrl();
        }
        // With an empty path the activity returns before creating views or a player; onStop and
        // onDestroy still run safely because they check player and playerReady.
        if (StringUtils.isStringNULL(filePath)) {
            return;
        }
        initViews();
        initPlayerAndUi();
        msgId = FunSDK.GetId(msgId, this);
    }

    public final void initViews() {
        controlsOverlay = new ChannelManager();

        titleBar = findViewById(R.id.local_video_title);
        if (remoteSource) {
            titleBar.setRightBtnImage(R.drawable.icon_white_more);
        }
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                LocalVideoActivity.this.finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                if (remoteSource) {
                    showMoreMenu();
                } else {
                    // For a local file the right button asks for storage permission (media-video
                    // permission on Android 13 and later); the album save happens in
                    // onPermissionGranted.
                    checkPermissions(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                    Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });

        TextView leftTextView = titleBar.getLeftTextView();
        leftTextView.setMaxLines(1);
        leftTextView.setEllipsize(TextUtils.TruncateAt.END);

        ViewGroup.LayoutParams layoutParams = leftTextView.getLayoutParams();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
        // Leaves a 35 dp end margin so a long, ellipsized title does not run under the right
        // button.
        linearParams.setMarginEnd(DensityUtils.dp2px(this, 35));
        leftTextView.setLayoutParams(linearParams);

        if (fileBean != null && !TextUtils.isEmpty(fileBean.getFileName())) {
            titleBar.setLeftTitleText(fileBean.getFileName());
        } else {
            // Falls back to the last path segment as the title, e.g. "/sdcard/video/a.mp4" shows
            // "a.mp4".
            String[] split = filePath.split("/");
            if (split != null) {
                titleBar.setLeftTitleText(split[split.length - 1]);
            }
        }

        controlsOverlay.registerView(titleBar);

        // Because && binds tighter than ||, this reads as .fvideo, or .mp4, or (decode parameters
        // found and not .jpg), or any remote source.
        if (filePath.endsWith(".fvideo") || filePath.endsWith(".mp4")
                || FunSDK.MediaGetDecParam(filePath) != null && !filePath.endsWith(".jpg") || remoteSource) {
            bottomBarShown = true;
        } else {
            bottomBarShown = false;
        }

        if (bottomBarShown) {
            // The seek bar area is registered with the overlay only when it is used, so it hides
            // and shows together with the title bar.
            controlsOverlay.registerView(findViewById(R.id.local_video_bottom_sb));
        }

        multiWinLayout = findViewById(R.id.mywndviews);
        multiWinLayout.setViewCount(1);
        wndContainer = findViewById(R.id.layout_wnd);
        wndContainer.setOnClickListener(this);

        progressSeekBar = findViewById(R.id.bottom_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(this);
        playButton = findViewById(R.id.play_iv);
        playButton.setOnButtonClick(this);

        controlsOverlay.show();
    }

    public final void initPlayerAndUi() {
        createPlayer();
        setFullScreen();

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
    }

    public final void createPlayer() {
        // The loading dialog is dismissed in both the success and the error handler, so a failed
        // open does not leave it on screen.
        getSessionHelper().showLoading("初始化播放器中...");
        player = new LocalPlayer(this, 1);
        player.setStatusListener(this);
        player.setFishEyeListener(this);
        player.setDataCallback(this);
        // 在后台线程打开文件，完成后回到主线程
        disposable = Observable.create(emitter -> {
                    // openMedia runs on the I/O scheduler; an exception here goes to the error
                    // handler, which leaves playerReady false, so no window is added and release
                    // is skipped.
                    player.openMedia(filePath, remoteSource, isM3u8);
                    emitter.onNext(0);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    //初始化成功可以加载播放窗口
                    playerReady = true;
                    multiWinLayout.addPlayWindow(player);
                    multiWinLayout.setOnMultiWndListener(LocalVideoActivity.this);
                    getSessionHelper().dismiss();
                    resumePlayer();
                }, throwable -> getSessionHelper().dismiss());
    }

    /**
     * The seek bar maximum and the right label use the same duration value, so progress, labels
     * and seekTo all share one time unit.
     */
    private void setProgressMax(int duration) {
        progressSeekBar.setMax(duration);
        ((TextView) findViewById(R.id.seekbar_right_tv)).setText(TimeUtils.formatTime(duration));
    }

    /**
     * Only states 0, 1 and 4 are handled; any other state leaves the button unchanged.
     */
    @Override
    public void onDeviceEvent(String filePath, int offsetSec, int errCode, int state) {
        if (player == null) {
            return;
        }
        switch (state) {
            case 0:
                // State 0 sets the seek bar range from the player's duration and sets the play
                // button to value 1.
                setProgressMax(player.getDuration());
                playButton.setBtnValue(1);
                break;
            case 1:
                playButton.setBtnValue(0);
                break;
            case 4:
                // Uses this.filePath because the parameter with the same name shadows the field;
                // state 4 resets the button only for .fvideo, .mp4 or remote playback.
                if (this.filePath.endsWith(".fvideo")
                        || this.filePath.endsWith(".mp4") || remoteSource) {
                    playButton.setBtnValue(0);
                }
                break;
        }
    }

    @Override
    public void onPlayTimeChanged(String[] date, String[] time) {
        if (!seeking) {
            // M3U8 playback uses the player's current time directly instead of parsing the date
            // and time strings.
            if (isM3u8) {
                String time1 = TimeUtils.formatTime(player.getCurrentTime());
                ((TextView) findViewById(R.id.seekbar_left_tv)).setText(time1);
                progressSeekBar.setProgress(player.getCurrentTime());
                return;
            }
            // Parsing expects date as year, month, day and time as hour, minute, second;
            // non-numeric parts throw NumberFormatException.
            int year = Integer.parseInt(date[0]);
            int month = Integer.parseInt(date[1]);
            int day = Integer.parseInt(date[2]);

            int hour = Integer.parseInt(time[0]);
            int minute = Integer.parseInt(time[1]);
            // Only the first two characters of the seconds field are read, so "07" followed by any
            // suffix gives 7.
            int second = Integer.parseInt(time[2].substring(0, 2));

            // Date 构造函数的年份从 1900 起算，例如 2023 年应为 123
            // 月份从 0 开始计数，0 表示 1 月
            Date d = new Date(year - 1900, month - 1, day, hour, minute, second);
            long t1 = d.getTime() / 1000;
            // Offset from the start of the recording in seconds, e.g. a start of 10:00:00 and a
            // frame time of 10:01:30 give 90; getStartTime must be on the same epoch-second scale
            // as t1.
            int tt = (int) (t1 - player.getStartTime());

            String currentTime = TimeUtils.formatTime(tt);
            ((TextView) findViewById(R.id.seekbar_left_tv)).setText(currentTime);
            progressSeekBar.setProgress(tt);
        }
    }

    public final void updatePlayerSize() {
        // A per-device preference built from "is_fish_sw_360" plus device id and key forces a 1:1
        // ratio when true.
        boolean useOriginalRatio = SharedPrefsHelper.getInstance(this).getBoolean("is_fish_sw_360" +
                player.getDeviceId() + player.getDeviceKey(), false);
        float ratio;
        if (useOriginalRatio) {
            ratio = 1.0f;
        } else {
            ratio = player.getScaleValue();
            // Clamps the player's ratio: zero, negative, or wider than 16:9 all become 16:9.
            if (ratio <= 0 || ratio > 16f / 9f) {
                ratio = 16f / 9f;
            }
        }
        int height;
        // Landscape fills the screen and takes the screen's own ratio; portrait derives height
        // from width, e.g. width 1080 at 16/9 gives height 607.
        if (landscape) {
            height = screenHeight;
            ratio = screenWidth * 1.0f / height * 1.0f;
        } else {
            height = (int) (screenWidth / ratio);
        }
        player.setViewTransform(ratio, 1, screenWidth, height);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen size is read again before the resize, because the width and height swap when the
        // orientation changes.
        screenWidth = CommonUtils.getScreenWidth(this);
        screenHeight = CommonUtils.getScreenHeight(this);

        // 如果屏幕方向发生了变化，刷新布局和显示
        int orientation = newConfig.orientation;
        // Any orientation other than landscape or portrait keeps the previous landscape value.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏事件
            landscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏事件
            landscape = false;
        }

        updatePlayerSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowTouchEvent(View v, MotionEvent me) {
    }

    @Override
    public void onMediaResult(MsgContent msg) {
        // Each media result recomputes the view transform, so the display uses the player's scale
        // value once it is available.
        updatePlayerSize();
    }

    @Override
    public boolean onWindowLongPress(int wnd, View view) {
        // A long press toggles the title and seek bar overlay; returning false reports the event
        // as not consumed.
        if (controlsOverlay.isShowing()) {
            controlsOverlay.hide();
        } else {
            controlsOverlay.show();
        }
        return false;
    }

    @Override
    public void onWindowSelected(int wnd) {
    }

    @Override
    public boolean onWindowScale(int wnd, float value) {
        return true;
    }

    @Override
    public void onWindowModeChanged(int wnd, boolean fullScreen) {
    }

    @Override
    public boolean onWindowTouch(View v, MotionEvent me, boolean fullScreen) {
        return false;
    }

    @Override
    public boolean onWindowSlide(int wnd, boolean selected) {
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags mark seeking and update the left label; setProgress calls from time
        // callbacks pass through untouched.
        if (fromUser) {
            seeking = true;
            ((TextView) findViewById(R.id.seekbar_left_tv)).setText(TimeUtils.formatTime(progress));
        }
        super.onProgressChanged(seekBar, progress, fromUser);
    }

    // 开始移动滑块
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The overlay is dismissed during the drag and shown again in onStopTrackingTouch.
        controlsOverlay.dismiss();
        super.onStartTrackingTouch(seekBar);
    }

    // 停止移动滑块
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A touch that never changed progress leaves seeking false, so no seek is issued; after a
        // seek, sound is turned back on.
        if (seeking) {
            player.seekTo(seekBar.getProgress());
            seeking = false;
            player.turnSoundOn();
        }

        controlsOverlay.refresh();
        controlsOverlay.show();

        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
        if (button.getId() == R.id.play_iv) {
            // The button value is set by onDeviceEvent: 0 after states 1 and 4, 1 after state 0.
            if (playButton.getBtnValue() == 0) {
                player.setStateStopped();
            } else {
                player.togglePause();
            }
        }
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    public final void showMoreMenu() {
        // The menu is built once on first use and reused after that.
        if (morePopup == null) {
            morePopup = new BottomMenuDialog(this);
            morePopup.addItem(FunSDK.TS("TR_CLOUD_Save_To_Phone"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileBean != null) {
                        // The download starts only from the finder's callback, after the storage
                        // or media-video permission check.
                        DeniedPermissionFinder deniedPermissionFinder = new DeniedPermissionFinder(() -> {
                            UploadManager.instance.startSingleDownload(fileBean);
                        });
                        deniedPermissionFinder.checkPermission(LocalVideoActivity.this, FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"),
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                        Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (morePopup != null) {
                        morePopup.dismiss();
                    }
                }
            });
            morePopup.addColoredItem(FunSDK.TS("Delete"), getResources().getColor(R.color.theme_color), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileBean != null) {
                        deleteRemoteFile(fileBean);
                    }
                    if (morePopup != null) {
                        morePopup.dismiss();
                    }
                }
            });
            morePopup.setCancelItem(FunSDK.TS("cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (morePopup != null) {
                        morePopup.dismiss();
                    }
                }
            });
        }
        morePopup.show();
    }

    public final void deleteRemoteFile(com.sydevia.data.H5DownloadFileBean data) {
        CloudApi cloudApi = ApiFactory.create(CloudApi.class);
        HashMap<String, Object> params = new HashMap<>();

        // The API takes file codes as an array; this request always sends a single code, with type
        // 1 and the current user id.
        String[] fileCodes = new String[1];
        fileCodes[0] = data.getFileCode();

        params.put("file_code", fileCodes);
        params.put("type", 1);
        params.put("uid", DataCenter.getUserId());

        // The loading dialog shown here is dismissed in onFinish; on success the tip is shown and
        // the activity closes.
        LoadingDialog.getInstance(this).show();
        cloudApi.deleteFiles(params).enqueue(
                new RequestCallBack<BaseResponse>(getLifecycle()) {
                    @Override
                    public void onError(String msg) {
                        TipDialogHelper.show(msg);
                    }

                    @Override
                    public void onFinish() {
                        LoadingDialog.getInstance(LocalVideoActivity.this).dismiss();
                    }

                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        TipDialogHelper.show(FunSDK.TS("Delete_S"));
                        LocalVideoActivity.this.finish();
                    }
                }
        );
    }

    @Override
    public void onRestart() {
        super.onRestart();
        resumePlayer();
    }

    /**
     * Called after the open succeeds and on each restart; before the player is ready it does
     * nothing.
     */
    public final void resumePlayer() {
        if (!playerReady) {
            return;
        }
        if (player != null) {
            player.setStateStopped();
            player.turnSoundOn();
        }
    }

    @Override
    public void onStop() {
        pausePlayer();
        super.onStop();
    }

    public final void pausePlayer() {
        if (player != null) {
            player.pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops, resets, then releases the player, only if the open completed.
     */
    public final void releasePlayer() {
        if (!playerReady) {
            return;
        }
        if (player != null) {
            player.stopPlay();
            player.reset();
            player.releasePlayer();
        }
    }

    @Override
    public void onResultCode(int widgetId) {
    }

    @Override
    public void onPermissionGranted(Permission permission) {
        // Handles a granted storage or media-video permission by saving filePath to the album; the
        // confirmation appears only when the save returns a non-empty result.
        if (StringUtils.contrast(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                permission.name)
                || StringUtils.contrast(Manifest.permission.READ_MEDIA_VIDEO,
                permission.name)) {
            if (!StringUtils.isStringNULL(StoragePaths.saveVideoToAlbum(this, filePath))) {
                DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("TR_Save_File_To_Phone_Album"), null);
            }
        }
    }

    @Override
    public void onPermissionDenied(Permission permission) {

    }

    @Override
    public void onSettingsResult(boolean isGranted, Permission permission) {

    }
}
