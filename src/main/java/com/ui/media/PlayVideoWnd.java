/*
 * Shows one video stream inside a frame, with overlays on top: a state button, loading text with a
 * percentage, stream, channel and time labels, a recording timer, and Wi-Fi, battery and
 * cloud-entrance views. The rendering surface is built lazily by obtainSurfaceView,
 * obtainSurfaceViewFor or setVideoConfig. createSurfaceView picks GLSurfaceView20, VRSoftGLView or
 * GL2JNIView from the stream type, adds it to playWndLayout, and reapplies the stored listeners,
 * tag and visibility. surfaceDirty marks the current surface to be rebuilt on the next obtain
 * call. Most renderer setters forward only when the current surface has the matching class and
 * otherwise do nothing. initViews must run before any overlay or surface method, because every
 * view field is looked up there.
 */
package com.ui.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.decoder.DecoderManaer;
import com.lib.decoder.VideoDecoder;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.CircularProgressView;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import app.util.TimeUtils;
import base.ui.res.ResAnimations;
import sdk.media.res.ResDrawables;
import base.ui.res.ResIds;
import base.ui.res.ResLayouts;
import sdk.media.res.ResStrings;
import app.media.frame.FrameWrapper;
import app.media.frame.StreamType;
import sdk.media.config.surface.SurfaceCallbacks;
import sdk.dewarp.fec.FecParams;
import app.gesture.listener.PlayViewTouchListener;

/**
 * 用于视频预览，云存储、SD 中视频播放窗口，录像回放窗口。
 */
public class PlayVideoWnd extends FrameLayout implements VideoDecoder.OnHardDecorderResultListener {
    /**
     * Shared by every window and read only when a 180 or 360 VR surface is created: 1 builds a
     * VRSoftGLView and any other value builds a GL2JNIView. A change affects only surfaces created
     * afterwards.
     */
    public static int vrSoftLibId = 1;//0:GL2JNIView,1:SoftVREgl

    public static int getVRSoftLibId() {
        return vrSoftLibId;
    }

    public static void setVRSoftLib(int libId) {
        vrSoftLibId = libId;
    }

    /**
     * Static and process-wide: it only forwards the flag to DecoderManaer and touches no window.
     */
    public static void setEnableGPU(boolean isEnable) {
        DecoderManaer.SetEnableHDec(isEnable);
    }

    /**
     * Remembered so that each newly created surface gets the same click listener.
     * setOnClickListener keeps it in sync.
     */
    public View.OnClickListener onClickListener = null;
    /**
     * Remembered so that each newly created surface gets the same touch listener.
     */
    public View.OnTouchListener onTouchListener = null;
    /**
     * Typed as Object because the expected interface depends on the renderer:
     * PlayViewTouchListener for GLSurfaceView20 and VRSoftGLView.OnZoomListener for VRSoftGLView.
     */
    public Object zoomListener;
    /**
     * Copied onto every new surface, so listeners can identify the window from the view they
     * receive.
     */
    public Object tag = null;

    /**
     * Parent of the rendering surface. createSurfaceView adds the surface here and release removes
     * it. updateContentByState hides the whole container.
     */
    public ViewGroup playWndLayout;

    public Context context;

    //播放窗口内容视图
    public View contentView;
    /**
     * Null until the first create and again after release. Its concrete class decides which
     * forwarding setters have any effect.
     */
    public SurfaceView surfaceView;

    /**
     * Starts at 0, which is View.VISIBLE. setVisibility updates it, and createSurfaceView applies
     * it so a surface built while the window is hidden stays hidden.
     */
    public int surfaceVisibility;
    /**
     * Stream description used by createSurfaceFromConfig and applyVRParams. setVideoConfig
     * replaces it only when the new value is not equal to it.
     */
    public FrameWrapper videoConfig = new FrameWrapper(StreamType.GENERAL_VIDEO);
    /**
     * Delegates to the AttributeSet constructor for the super call, then inflates the overlays
     * through initViews.
     */
    public PlayVideoWnd(Context context) {
        this(context, null);
        this.context = context;
        initViews();
    }

    public PlayVideoWnd(Context context, int style) {
        this(context, null);
        this.context = context;
        initViews();
    }

    /**
     * Does not inflate anything, so every view field stays null until initViews is called. Without
     * that call, overlay and surface methods throw NullPointerException.
     */
    public PlayVideoWnd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Receives the same click listener and tag as the window, and is the view that several
     * setState codes show.
     */
    public ButtonCheck retryRetryPlayButton;
    public TextView retryPlayTextView;
    // 加载进度条
    public CircularProgressView progressView;

    /**
     * Exposed through getLeftExtraLayout so callers can place their own views in the upper-left
     * corner.
     */
    public FrameLayout leftExtraLayout;

    /**
     * Holds the loading text and progress. showContentView switches to it while text is shown, and
     * refreshLoadingView casts it to RelativeLayout.
     */
    public View playWndStateLayout;
    /**
     * Chooses which of the cloud entrance, the state button or the player container
     * updateContentByState makes visible.
     */
    public enum WndContentState{
        SHOW_CLOUD_ENTRANCE,
        SHOW_NO_FILE,
        SHOW_NORAML
    }

    public TextView playStreamTextView;
    public TextView chnNameTextView;
    public TextView chnTimeTextView;
    public TextView bottomLeftTipsView;
    public LinearLayout recordTimeLayout;
    public TextView recordTimeTextView;
    public ImageView recordingPointImageView;

    public ImageView wifiSignalView;
    public BatteryView batteryView;
    public ImageView chargingView;//充电图标
    /**
     * Inflates the layout with this frame as root and attached, so findViewById resolves inside
     * it. It must run once before any other member touches a view field.
     */
    public final void initViews() {
        LayoutInflater.from(context).inflate(ResLayouts.media_play_video_wnd, this, true);

        cloudServiceLayout = ((LinearLayout ) this.findViewById(ResIds.ll_cloud_service_state));
        retryRetryPlayButton = this.findViewById(ResIds.btn_chn_state);
        retryPlayTextView = findViewById(ResIds.tvChnState);
        leftExtraLayout = findViewById(ResIds.fl_extra_left_up_layout);
        ImageView defaultBgView = findViewById(ResIds.default_bg);
        progressView = findViewById(ResIds.pb);
        playWndStateLayout = findViewById(ResIds.layoutState);

        playStreamTextView = findViewById(ResIds.playStream);
        chnNameTextView = findViewById(ResIds.wnd_chn_name_tv);
        chnTimeTextView = findViewById(ResIds.wnd_chn_time_tv);
        bottomLeftTipsView = findViewById(ResIds.bottom_left_tips_tv);
        recordTimeLayout = findViewById(ResIds.ll_record_time);
        recordTimeTextView = findViewById(ResIds.record_time_tv);
        recordingPointImageView = findViewById(ResIds.red_point);

        // setRecordingAnimation casts this view's drawable to AnimationDrawable, so this resource
        // must stay an animation drawable.
        recordingPointImageView.setImageResource(ResDrawables.animation_flash_red_point);
        LinearLayout chnThumbLayout = findViewById(ResIds.wnd_media_file_thumbnail_ll);

        wifiSignalView = findViewById(ResIds.device_wifi_signal);
        // Reset so that the first showContentView call has no previous overlay to hide.
        contentView = null;
        batteryView = findViewById(ResIds.batteryView);
        batteryView.setShowPercent(true);/*显示电池电量数值*/
        chargingView = findViewById(ResIds.iv_charging);
        retryRetryPlayButton.setClickable(true);
        playWndLayout = findViewById(ResIds.layoutPlayWnd);
    }

    /**
     * For SHOW_CLOUD_ENTRANCE, the cloud view is shown and the player container and state button
     * are hidden. For SHOW_NO_FILE, both the cloud view and the player are hidden and the button
     * is shown. Any other state shows the player and leaves the button as it was. The listener is
     * used only in the cloud case.
     */
    public void updateContentByState(WndContentState state, OnClickListener listener){
        if (state == WndContentState.SHOW_CLOUD_ENTRANCE) {
            cloudServiceLayout.setVisibility(VISIBLE);
            playWndLayout.setVisibility(GONE);
            // Installed again on every call; passing null clears the jump view's click handler.
            this.findViewById(ResIds.tv_jumpto_cloud).setOnClickListener(listener);
            retryRetryPlayButton.setVisibility(GONE);

        } else if (state == WndContentState.SHOW_NO_FILE) {
            cloudServiceLayout.setVisibility(GONE);
            playWndLayout.setVisibility(GONE);
            retryRetryPlayButton.setVisibility(VISIBLE);

        } else  {
            cloudServiceLayout.setVisibility(GONE);
            playWndLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * 显示数据流对应的名称。
     * @param streamText 数据流对应的名称
     */
    public void setStreamText(String streamText) {
        playStreamTextView.setText(streamText);
    }

    /**
     * 通道昵称为空时隐藏昵称控件
     * @param nameText  通道昵称
     */
    public void setChnName(Object nameText) {
        if (nameText == null) {
            chnNameTextView.setVisibility(GONE);
        }
    }

    /**
     * 播放窗口中间加载文字及其进度的定时刷新。
     */
    public String  stateText;
    /**
     * Created lazily on the main looper by startLoadingText and set back to null by
     * stopLoadingText, so the loading ticks always run on the UI thread.
     */
    public Handler stateHandler;
    /**
     * Repeating task that re-enters showLoadingText. While this field or stateHandler is null,
     * showLoadingText returns immediately, which ends the loop.
     */
    public Runnable stateRun;
    /**
     * Last code passed to setState(int). It stays -1 until the first call.
     */
    public int state = -1;
    /**
     * Simulated loading percentage, kept between 0 and 99 by showLoadingText and reset to 0
     * whenever the text restarts.
     */
    public int loadProgress;
    /**
     * Calling again with the same text returns early, so the percentage keeps counting instead of
     * restarting. The text must not be null, because equals is called on it.
     */
    public final void startLoadingText(final String text) {
        if(text.equals(stateText))
            return;
        else
            stateText = text;

        if (stateHandler == null) {
            stateHandler = new Handler(Looper.getMainLooper());
        } else {
            // A different text cancels the pending tick and restarts the percentage at 0 before
            // the new task is built.
            if(null != stateRun) {
                stateHandler.removeCallbacks(stateRun);
                stateRun = null;
                loadProgress = 0;
            }
        }

        if (stateRun == null) {
            // The task captures this call's text, so each tick shows the same prefix with a new
            // percentage.
            stateRun = new Runnable() {
                @Override
                public void run() {
                    postStateText(PlayVideoWnd.this, text);
                }
            };
        }
        // Runs the first step at once; that step schedules every later one.
        showLoadingText(text);
    }

    /**
     * 取消播放窗口中间加载文字的显示
     */
    public final void stopLoadingText() {
        // Clearing stateText lets a later startLoadingText with the previous text start over
        // instead of returning early.
        if (stateHandler != null && stateRun != null) {
            stateHandler.removeCallbacks(stateRun);
            stateRun = null;
            stateHandler = null;
            stateText = "";
        }
        loadProgress = 0;
    }


    /**
     * Below 80 each tick adds 10 and the next tick follows in 100 ms. From 80 on, each tick adds 2
     * and waits 500 ms. The value is capped at 99, and no tick is posted after that. Trace:
     * 0→10…70→80 (posted at 100 ms because 80 ≤ 80), then 82, 84…98, then 100 is capped to 99 and
     * the loop stops.
     */
    public final void showLoadingText(String text) {
        if(null == stateHandler || null == stateRun) {
            return;
        }
        if(loadProgress >= 80){
            loadProgress += 2;
        } else{
            loadProgress += 10;
        }
        if(loadProgress >= 100){
            loadProgress = 99;
        }
        // The text is built as prefix plus number plus "%", for example "Opening" with 30 gives
        // "Opening30%". setState(String) also switches the overlay to playWndStateLayout on every
        // tick.
        setState(text + loadProgress + "%");
        if(loadProgress < 99) {
            if(loadProgress <= 80){
                stateHandler.postDelayed(stateRun, 100);
            } else {
                stateHandler.postDelayed(stateRun, 500);
            }
        }
    }

    //当前显示的视图
    public void showContentView(View target) {
        if (target != null && target.equals(contentView))
            return;

        if(contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }

        contentView = target;

        if(contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized so that two callers cannot interleave teardown and creation of the single
     * surface field. Any existing surface is freed and detached first, then a new one is chosen by
     * streamType.
     */
    public final synchronized boolean createSurfaceView(StreamType streamType, boolean needSupportVRFollow) {
        //如果存在先删除掉
        if (surfaceView != null || surfaceDirty) {
            releaseSurface();
            playWndLayout.removeView(surfaceView);
            surfaceView = null;
        }

        // Cleared here so that the obtain methods and setVideoConfig reuse this surface instead of
        // rebuilding it again.
        surfaceDirty = false;

        if (streamType == StreamType.GENERAL_VIDEO) {
            surfaceView = new GLSurfaceView20(context);
            // The stored zoom listener is attached only when its type matches this renderer; a
            // listener of another type is skipped.
            if (zoomListener != null && zoomListener instanceof PlayViewTouchListener) {
                ((GLSurfaceView20) surfaceView).setOnPlayViewTouchListener((PlayViewTouchListener) zoomListener);
            }
        }
        else if(streamType == StreamType.GENERAL_180VR || streamType == StreamType.GENERAL_360VR){
            // VR streams use the renderer chosen by vrSoftLibId. On VRSoftGLView, 360 maps to type
            // 0 and 180 maps to type 1.
            if (PlayVideoWnd.getVRSoftLibId() == 1) {
                surfaceView = new VRSoftGLView(context);
                if (zoomListener != null && zoomListener instanceof VRSoftGLView.OnZoomListener) {
                    ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener) zoomListener);
                }
                ((VRSoftGLView)surfaceView).setType(streamType == StreamType.GENERAL_360VR? 0 : 1);
                ((VRSoftGLView)surfaceView).setSupportVRFollow(needSupportVRFollow);
            }else {
                surfaceView = new GL2JNIView(context);
            }
            // Lens parameters come from videoConfig, not from streamType, so they match only when
            // the two describe the same stream.
            applyVRParams(videoConfig);
        }else if (streamType == StreamType.GENERAL_DISTORTION) {
            //畸变校正模式
            surfaceView = new VRSoftGLView(context);
            // Distortion correction uses VRSoftGLView with type 3, the same type applyVRParams
            // sets for GENERAL_DISTORTION.
            if (zoomListener != null && zoomListener instanceof VRSoftGLView.OnZoomListener) {
                ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener) zoomListener);
            }
            ((VRSoftGLView)surfaceView).setType(3);
        }else if(streamType == StreamType.SINGLE_PIP){
            // SINGLE_PIP keeps the VRSoftGLView's default type.
            surfaceView = new VRSoftGLView(context);
            if (zoomListener != null && zoomListener instanceof VRSoftGLView.OnZoomListener) {
                ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener) zoomListener);
            }
        }
        else if(streamType == StreamType.PIP_TWO_IN_ONE){
            // PIP_TWO_IN_ONE sets type 24 before the zoom listener is attached.
            surfaceView = new VRSoftGLView(context);
            ((VRSoftGLView)surfaceView).setType(24);
            if (zoomListener != null && zoomListener instanceof VRSoftGLView.OnZoomListener) {
                ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener) zoomListener);
            }
        }
        else {
            // Every other stream type, including the fisheye ones, falls back to GL2JNIView.
            // applyVRParams then maps fisheye streams to the FISHEYE_360VR dewarp.
            surfaceView = new GL2JNIView(context);
            applyVRParams(videoConfig);
        }
        SurfaceCallbacks callback = SurfaceCallbacks.create();
        surfaceView.getHolder().addCallback(callback);
        // Applies the window's remembered visibility so the new surface matches the frame around
        // it.
        surfaceView.setVisibility(surfaceVisibility);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        playWndLayout.addView(surfaceView, lp);

        // Reapplies the stored listeners and tag, so a rebuilt surface reacts exactly like the one
        // it replaced.
        if (onTouchListener != null)
            surfaceView.setOnTouchListener(onTouchListener);
        if (onClickListener != null)
            surfaceView.setOnClickListener(onClickListener);
        if (tag != null)
            surfaceView.setTag(tag);

        // Always true; the only path that reports failure is createSurfaceFromConfig.
        return true;
    }

    //标记surfaceView已失效
    public boolean surfaceDirty;
    /**
     * Frees the renderer but keeps the view attached and referenced. The next obtain call,
     * setVideoConfig or createSurfaceView then rebuilds it.
     */
    public void invalidateSurface(){
        surfaceDirty = true;
        releaseSurface();
    }
    /**
     * 创建视频播放Surface
     */
    public SurfaceView obtainSurfaceView() {
        // Reuses the current surface unless it is missing or dirty. Returns null when videoConfig
        // is null or UNSTEED, and in that case any dirty surface is left as it is.
        if (surfaceView == null || surfaceDirty) {
            if(!createSurfaceFromConfig()){
                return null;
            }

            if (onTouchListener != null)
                surfaceView.setOnTouchListener(onTouchListener);

            if (onClickListener != null) {
                surfaceView.setOnClickListener(onClickListener);
            }

            if (tag != null) {
                surfaceView.setTag(tag);
            }
        }
        return surfaceView;
    }

    /**
     * Same reuse rule as obtainSurfaceView, but with an explicit stream type and VR follow turned
     * off. Because createSurfaceView always succeeds, this never returns null.
     */
    public SurfaceView obtainSurfaceViewFor(StreamType streamType){
        if (surfaceView == null || surfaceDirty) {

            if (!createSurfaceView(streamType, false)) {
                return null;
            }

            if (onTouchListener != null)
                surfaceView.setOnTouchListener(onTouchListener);

            if (onClickListener != null) {
                surfaceView.setOnClickListener(onClickListener);
            }

            if (tag != null) {
                surfaceView.setTag(tag);
            }
        }

        return surfaceView;
    }

    /**
     * 获取播放控制按钮
     *
     * @return
     */
    public ButtonCheck getPlayStateView() {
        return retryRetryPlayButton;
    }

    /**
     * 播放状态按钮是否可见
     *
     * @return
     */
    public boolean isPlayStateVisible() {
        return retryRetryPlayButton != null && retryRetryPlayButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Also makes the text view visible and switches the overlay to playWndStateLayout.
     * showLoadingText calls it on every tick.
     */
    public void setState(String text) {
        retryPlayTextView.setVisibility(View.VISIBLE);
        retryPlayTextView.setText(text);
        showContentView(playWndStateLayout);
    }

    /**
     * 设置播放图标显示
     *
     * @param state
     */
    public void setState(int state) {
        System.out.println("nState:" + state);
        // Codes 2 and 7 start the opening text and 18 starts the wake-up text. 0 clears every
        // overlay. 1, 13, 14 and -70128 show the state button, and 4 does so after freeing the
        // renderer. 5 shows the state layout with progress hidden, and 6 shows the cannot-play
        // text. Any other code only updates the state field.
        this.state = state;
        // Stopping first clears stateText, so the reconnect text restarts at 0% even if it is
        // already showing.
        if (state == 11) {
            stopLoadingText();
            startLoadingText(context.getString(ResStrings.Play_Failed_Reconnet));
        } else if (state == 0) {
            cloudServiceLayout.setVisibility(View.GONE);
            stopLoadingText();
            showContentView(null);
        } else if (state == 1) {
            stopLoadingText();
            showContentView(retryRetryPlayButton);
        } else if (state == 5) {
            stopLoadingText();
            showContentView(playWndStateLayout);
            setProgressHide(true);//隐藏进度
        } else if (state == 6) {
            stopLoadingText();
            setProgressHide(true);
            setState(context.getString(ResStrings.State_Cannot_Play)); //播放失败
        } else if (state == 2) {
            // Not stopped first: a repeated 2 keeps the current percentage, because
            // startLoadingText ignores an unchanged text.
            startLoadingText(context.getString(ResStrings.Play_Opening));
        } else if (state == 13) {
            stopLoadingText();
            showContentView(retryRetryPlayButton);
        } else if (state == 4) {
            stopLoadingText();
            // The renderer is freed, but the view stays attached and is not marked dirty.
            releaseSurface();
            showContentView(retryRetryPlayButton);

        } else if (state == 18) {
            startLoadingText(context.getString(ResStrings.Wake_Up_DoorBell));
        }
        else if (state == 7) {
            startLoadingText(context.getString(ResStrings.Play_Opening));
        }
        else if (state == 14) {
            stopLoadingText();
            showContentView(retryRetryPlayButton);
        }else if(state == -70128){
            stopLoadingText();
            showContentView(retryRetryPlayButton);
        }
    }

    /**
     * 0 hides the icon; any other value is used as a drawable resource id.
     */
    public void setWiFiSignalIco(int resIco){
        if (wifiSignalView != null){
            if (resIco == 0){
                wifiSignalView.setVisibility(GONE);
            }
            else {
                wifiSignalView.setImageResource(resIco);
                wifiSignalView.setVisibility(VISIBLE);
            }
        }
    }

    public void setShowWifiSignal(boolean show) {
        if (wifiSignalView != null) {
            if (show && wifiSignalView.getResources() != null) {
                wifiSignalView.setVisibility(VISIBLE);
            } else {
                wifiSignalView.setVisibility(GONE);
            }
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Like the other scale and offset methods below, this acts only on GLSurfaceView20 and does
     * nothing for other renderers or when no surface exists.
     */
    public void setMaxScale(float maxScale) {
        if (surfaceView instanceof GLSurfaceView20) {
            Log.e("xyz", "setMaxScale MaxScale:" + ((GLSurfaceView20) surfaceView).getMaxScale());
            ((GLSurfaceView20) surfaceView).setMaxScale(maxScale);
        }
    }

    public void setMinScale(float minScale) {
        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20) surfaceView).setMinScale(minScale);
        }
    }

    /**
     * Returns 0 when there is no GLSurfaceView20, a value no real scale limit takes.
     */
    public float getMaxScale() {
        if (surfaceView instanceof GLSurfaceView20) {
            return ((GLSurfaceView20) surfaceView).getMaxScale();
        }
        return 0f;
    }

    public float getMinScale() {
        if (surfaceView instanceof GLSurfaceView20) {
            return ((GLSurfaceView20) surfaceView).getMinScale();
        }
        return 0f;
    }

    public void setOffsetX(float offset) {
        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20) surfaceView).setScaleOffsetX(offset);
        }
    }

    public void setOffsetY(float offset) {
        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20) surfaceView).setScaleOffsetY(offset);
        }
    }

    public void setStopZoom(boolean flag) {
        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20) surfaceView).setStopZoom(flag);
        }
    }

    public void setScale(float scale) {
        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20) surfaceView).setScale(scale);
        }
    }

    public void setScaleLevel(int level) {
        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20) surfaceView).setScaleLevel(level);
        }
    }

    /**
     * Exact float comparison: any current scale other than exactly 1.0 counts as zoomed.
     */
    public boolean isZoomed() {
        return surfaceView != null && surfaceView instanceof GLSurfaceView20 &&
                ((GLSurfaceView20) surfaceView).currentScale != 1.0f;
    }

    /**
     * 设置vr设备标识
     *
     * @param deviceType
     */
    public void setCameraMount(int deviceType) {
        if (surfaceView == null)
            return;

        if (surfaceView instanceof VRSoftGLView)
            ((VRSoftGLView) surfaceView).setCameraMount(deviceType);
    }

    /**
     * Returns 0 when there is no VRSoftGLView.
     */
    public int getCameraMount(){
        if (surfaceView == null)
            return 0;

        if (surfaceView instanceof VRSoftGLView)
            return ((VRSoftGLView) surfaceView).getCameraMount();
        return 0;
    }

    /**
     * A null listener is ignored, so an installed shape listener cannot be cleared through this
     * method.
     */
    public void setOnVRShapeChangeListener(VRSoftGLView.OnShapeChangeListener listener) {
        if (listener == null)
            return;

        if (surfaceView instanceof VRSoftGLView)
            ((VRSoftGLView) surfaceView).setOnShapeChangeListener(listener);
    }

    public void setTwoLensesScreen(int screen) {
        if (surfaceView != null && surfaceView instanceof VRSoftGLView)
            ((VRSoftGLView) surfaceView).setTwoLensesScreen(screen);
    }
    //获取横竖屏
    public int getTwoLensesScreen() {
        // Returns -1 when there is no VRSoftGLView.
        if (surfaceView != null && surfaceView instanceof VRSoftGLView)
            return ((VRSoftGLView) surfaceView).getTwoLensesScreen();
        return -1;
    }

    public void setTwoLensesDrawMode(int mode) {
        if (surfaceView != null && surfaceView instanceof VRSoftGLView)
            ((VRSoftGLView) surfaceView).setTwoLensesDrawMode(mode);
    }

    /**
     * One listener is installed on four targets: the state button, the stored field for future
     * surfaces, the current surface and the frame itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        retryRetryPlayButton.setOnClickListener(l);
        onClickListener = l;
        if (surfaceView != null)
            surfaceView.setOnClickListener(onClickListener);
        super.setOnClickListener(l);
    }

    /**
     * Unlike the click listener, the state button does not receive this touch listener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        onTouchListener = l;
        if (surfaceView != null)
            surfaceView.setOnTouchListener(onTouchListener);
        super.setOnTouchListener(l);//最后才添加
    }

    public final void setOnMyClickListener(MyClickListener listener) {

    }

    /**
     * Clicks on a window: onWndClick for a click (doubleClick true on a double tap) on the window
     * tagged obj, onLensModeChange when the window tagged obj switches between one lens and
     * several, onButtonClick for a click on one of the buttons drawn on window index (e.g. the
     * channel state button).
     */
    public interface MyClickListener{
        void onWndClick(Object obj, boolean doubleClick);

        void onLensModeChange(Object obj, boolean oneLens);

        void onButtonClick(View button, int index);
    }

    /**
     * The tag is copied to the state button and the surface so a listener can find the window from
     * whichever view fired.
     */
    @Override
    public void setTag(Object obj) {
        retryRetryPlayButton.setTag(obj);
        tag = obj;
        if (surfaceView != null)
            surfaceView.setTag(tag);
        super.setTag(tag);
    }

    /**
     * Only acts when a callback with a non-null custom view is set. It removes every child of the
     * state layout, adds the custom view centered, and shows its progress. The state layout must
     * be a RelativeLayout.
     */
    public final void refreshLoadingView(){
        View view = loadingCallback != null ? loadingCallback.getCustomView() : null;
        if(playWndStateLayout != null && loadingCallback != null && view != null) {
            ((RelativeLayout)playWndStateLayout).removeAllViews();
            RelativeLayout.LayoutParams locallp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            locallp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout)playWndStateLayout).addView(view, locallp);
            loadingCallback.showProgress();
        }
    }

    /**
     * 设置是否显示正加载进度
     *
     * @param hide
     */
    public void setProgressHide(boolean hide) {
        // Falls back to the built-in progressView when there is no callback, or when the callback
        // provides no custom view.
        if(loadingCallback == null) {
            progressView.setVisibility(hide ? View.GONE : View.VISIBLE);
        } else {
            if(loadingCallback.getCustomView() != null) {
                if (hide) {
                    loadingCallback.hideProgress();
                } else {
                    loadingCallback.showProgress();
                }
            } else {
                progressView.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }
    }

    public FrameLayout getLeftExtraLayout() {
        return leftExtraLayout;
    }

    public void setResume(boolean enable) {

    }

    /**
     * 释放SurfaceView
     */
    public void releaseSurface() {
        if (surfaceView != null) {
            if (surfaceView instanceof GL2JNIView) {
                ((GL2JNIView) surfaceView).release();
            } else if (surfaceView instanceof VRSoftGLView) {
                ((VRSoftGLView) surfaceView).release();
            } else if (surfaceView instanceof GLSurfaceView20) {
                ((GLSurfaceView20) surfaceView).cleanUp();
            }
        }
    }

    /**
     * Refuses a null config or an UNSTEED stream type, creating nothing and returning false.
     */
    public boolean createSurfaceFromConfig(){
        if(videoConfig != null && videoConfig.streamType != StreamType.UNSTEED){
            createSurfaceView(videoConfig.streamType, videoConfig.supportVRFollow);
            return true;
        }
        return false;
    }

    /**
     * The surface stays marked dirty and the field becomes null, so the next obtain call builds a
     * fresh surface.
     */
    public void release() {
        invalidateSurface();
        if ( surfaceView != null ) {
            playWndLayout.removeView(surfaceView);
            surfaceView = null;
        }
    }

    /**
     * FecParams is built only when the frame carries lens data; otherwise null is passed on.
     * Returns false with no surface or with a GLSurfaceView20, and true for the two VR renderers,
     * even when nothing was changed.
     */
    public final boolean applyVRParams(FrameWrapper frame){
        if(surfaceView == null){
            return false;
        }

        FecParams params = null;

        if(surfaceView instanceof GL2JNIView){
            if(frame.hasFecParams()){
                params = new FecParams(frame.centerX,
                        frame.centerY,
                        frame.radius,
                        frame.imageWidth,
                        frame.imageHeight);
            }
            // FISHEYE_180VR also maps to the FISHEYE_360VR dewarp type.
            if(frame.streamType == StreamType.GENERAL_180VR){
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_180VR, params);
            }else if (frame.streamType == StreamType.GENERAL_360VR){
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_360VR, params);
            }else if (frame.streamType == StreamType.FISHEYE_360VR || frame.streamType == StreamType.FISHEYE_180VR){
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.FISHEYE_360VR, params);
            } else{
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.NO_DEWARP, params);
            }
            return true;
        }else if(surfaceView instanceof VRSoftGLView){
            if(frame.hasFecParams()){
                params = new FecParams(frame.centerX,
                        frame.centerY,
                        frame.radius,
                        frame.imageWidth,
                        frame.imageHeight);
            }
            // On VRSoftGLView, GENERAL_DISTORTION only sets type 3 and passes no FecParams. Other
            // stream types leave the view unchanged.
            if(frame.streamType == StreamType.GENERAL_180VR){
                ((VRSoftGLView) surfaceView).setType(1);
                ((VRSoftGLView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_180VR, params);
            }else if (frame.streamType == StreamType.GENERAL_360VR){
                ((VRSoftGLView) surfaceView).setType(0);
                ((VRSoftGLView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_360VR, params);
            }else if (frame.streamType == StreamType.GENERAL_DISTORTION) {
                ((VRSoftGLView)surfaceView).setType(3);
            }
            return true;
        }

        return false;
    }

    /**
     * Equality is decided by FrameWrapper.equals, and an equal config returns true without
     * changes. A different config is stored. If there is no usable surface, one is built from the
     * new config; otherwise only its parameters are applied to the current surface. To change
     * renderer class, invalidate the surface first.
     */
    public boolean setVideoConfig(FrameWrapper config){
        if(!videoConfig.equals(config)){
            videoConfig = config;
            if(surfaceView == null || surfaceDirty){
                return createSurfaceFromConfig();
            }else{
                return applyVRParams(videoConfig);
            }
        }
        return true;
    }

    public void setVRViewport(int x, int y, int  width, int height){
        if(surfaceView == null){
            return;
        }
        if(surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setViewport(x, y, width, height);
        }
    }

    public void setVRResolution(int outPutWidth, int outPutHeight) {
        if (surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setResolution(outPutWidth, outPutHeight, 8192, 8192);
        }
    }

    /**
     * Installed directly on the VR surface without updating onTouchListener, so a rebuilt surface
     * gets onTouchListener instead.
     */
    public void setVRSoftTouchListener(View.OnTouchListener listener){
        if(surfaceView == null){
            return;
        }
        if(surfaceView instanceof VRSoftGLView){
            surfaceView.setOnTouchListener(listener);
        }
    }
    public void setVRSoftShapeType(int type){
        if (surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setType(type);
        }
    }
    public int getVRSoftShapeType(){
        if (surfaceView instanceof VRSoftGLView){
            return ((VRSoftGLView) surfaceView).getType();
        }
        return -1;
    }

    public void setFecParam(int fishParams, int stithParam, int softenParams, int imageX, int imageY){
        if(surfaceView == null){
            return;
        }
        if(surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setParams(fishParams, stithParam, softenParams, imageX, imageY);
        }
    }
    public void setLogicZoom(double cutoffX, double cutoffY, double zoomX, double zoomY){
        if(surfaceView == null){
            return;
        }
        if(surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setLogicZoom(cutoffX, cutoffY, zoomX, zoomY);
        }
    }


    public void setDrawMode(int mode){
        if (surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setDrawMode(mode);
        }
    }

    /**
     * The double-tap listener is set only when enabling; disabling keeps the previously installed
     * listener.
     */
    public void setVRDoubleClickEnable(boolean enable, GestureDetector.OnDoubleTapListener onDoubleTapListener){
        if (surfaceView instanceof VRSoftGLView) {
            ((VRSoftGLView) surfaceView).setDoubleTap(enable);
            if(enable && null != onDoubleTapListener) {
                ((VRSoftGLView) surfaceView).setmDoubleTapListener(onDoubleTapListener);
            }
        }
    }

    public int getShape(){
        if(surfaceView == null){
            return 0;
        }
        if(surfaceView instanceof VRSoftGLView){
            return ((VRSoftGLView) surfaceView).getShape();
        }
        return 0;
    }

    public void setShape(int shape) {
        if(surfaceView == null){
            return;
        }
        if(surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setShape(shape);
        }
    }

    public void setDoorBellWallMode(boolean isDoorBell){
        if(surfaceView == null){
            return;
        }
        if(surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setDoorBellWallMode(isDoorBell);
        }
    }

    public void setRotateZoomRecover(double yaw,double pitch, double roll,double zoom){
        if (surfaceView instanceof VRSoftGLView){
            ((VRSoftGLView) surfaceView).setRotateZoomRecoverMode(yaw,pitch,roll,zoom);
        }
    }

    /**
     * 按方向步进调整180VR的PTZ参数，超出范围时取边界值
     *
     * @param direction 0/1 调整第一个参数，2/3 调整第二个参数
     */
    public void adjustPTZFor180VR(int direction) {
        if (surfaceView instanceof VRSoftGLView) {
            try {
                double[] ptz = ((VRSoftGLView) surfaceView).getPTZFor180VR();
                // A null array leaves the view untouched. An array shorter than four throws, and
                // the catch below prints the error.
                if (ptz != null) {
                    if (direction == 0) {
                        if (ptz[0] > -14.0) {
                            ptz[0] = ptz[0] - 1.0;
                        } else {
                            ptz[0] = -14.0;
                        }
                    } else if (direction == 1) {
                        if (ptz[0] < 14.0) {
                            ptz[0] = ptz[0] + 1.0;
                        } else {
                            ptz[0] = 14.0;
                        }
                    } else if (direction == 2) {
                        if (ptz[1] < 30.0) {
                            ptz[1] = ptz[1] + 1.0;
                        } else {
                            ptz[1] = 30.0;
                        }
                    } else if (direction == 3) {
                        if (ptz[1] > -30.0) {
                            ptz[1] = ptz[1] - 1.0;
                        } else {
                            ptz[1] = -30.0;
                        }
                    }
                    ((VRSoftGLView) surfaceView).setPTZFor180VR(ptz[0], ptz[1], ptz[2], ptz[3]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取VR视图的缩放比例
     */
    public float getVRZoomRatio(double pitch, double yaw) {
        // Returns 1 when there is no VRSoftGLView.
        float res =1;
        if (surfaceView != null && surfaceView instanceof VRSoftGLView){
            res= ((VRSoftGLView) surfaceView).getZoomRatio(pitch, yaw);
        }
        return res;
    }

    /**
     * 获取旋转缩放参数
     */
    public void getCurrentRotateZoom(double[] values) {
        // Fills the caller's array; without a VRSoftGLView the array is left as it was.
        if (surfaceView instanceof VRSoftGLView) {
            ((VRSoftGLView) surfaceView).getRotateZoom(values);
        }
    }

    public float getRelativeXOffset(){
        if(surfaceView instanceof VRSoftGLView){
            return  ((VRSoftGLView) surfaceView).getRelativeXOffset();
        }
        return 0;
    }

    // 跳转到云存储的view
    public LinearLayout cloudServiceLayout;

    /**
     * A negative level hides the battery. Any other level shows it, sets the charging icon, and
     * sets both progress and percent to that level.
     */
    public void updateBattery(boolean charging, int health, int level) {
        if(batteryView != null) {
            if(level >= 0) {
                if(batteryView.getVisibility() == GONE) {
                    batteryView.setVisibility(VISIBLE);
                }
                //显示充电图标
                if(charging){
                    if(chargingView.getVisibility() == GONE){
                        chargingView.setVisibility(VISIBLE);
                    }
                } else if(chargingView.getVisibility() == VISIBLE) {
                    chargingView.setVisibility(GONE);
                }
                batteryView.setProgress(level);
                batteryView.setCharging(charging);
                batteryView.setPercent(level);
            } else if(batteryView.getVisibility() == VISIBLE) {
                batteryView.setVisibility(GONE);
            }
        }
    }

    /**
     * Forwards the new picture size to whichever renderer class matches, then requests a layout so
     * the view re-measures.
     */
    public void changeRawPictureSize(int width, int height) {
        if(null == surfaceView){
            return;
        }

        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20)surfaceView).Change_RawPicture_Size(surfaceView, width, height);

        } else if (surfaceView instanceof VideoDecoder) {
            ((VideoDecoder)surfaceView).change_RawPicture_Size(surfaceView, width, height);
        }
        else if (surfaceView instanceof VRSoftGLView) {
            ((VRSoftGLView)surfaceView).changeRawPictureSize(surfaceView, width, height);
        }
        else if (surfaceView instanceof GL2JNIView) {
            ((GL2JNIView) surfaceView).changeRawPictureSize(surfaceView, width, height);
        }
        surfaceView.requestLayout();
    }

    /**
     * Stored for future surfaces, then cast for the current one without a type check. The listener
     * must implement the interface for the current renderer, or the cast throws
     * ClassCastException.
     */
    public void setOnZoomListener(Object listener){
        zoomListener = listener;
        if(surfaceView != null){
            if (surfaceView instanceof GLSurfaceView20) {
                ((GLSurfaceView20) surfaceView).setOnPlayViewTouchListener((PlayViewTouchListener) listener);
            }else if (surfaceView instanceof VRSoftGLView) {
                ((VRSoftGLView)surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener)zoomListener);
            }
        }
    }
    /**
     * A null listener is ignored.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener){
        if (surfaceView instanceof VRSoftGLView){

            if (listener!=null){
                ((VRSoftGLView) surfaceView).setmGestureListener(listener);
            }
        }
    }

    /**
     * Null hides the label and a CharSequence is shown as text. Any other value must be an
     * Integer, used as a string resource id; other types throw ClassCastException.
     */
    public void setChnTime(Object time) {

        if(time == null) {
            chnTimeTextView.setVisibility(GONE);
        } else {

            if (chnTimeTextView.getVisibility() != VISIBLE) {
                chnTimeTextView.setVisibility(VISIBLE);
            }
            // 字符串直接显示，否则作为string id显示
            if (time instanceof CharSequence){
                this.chnTimeTextView.setText((CharSequence)time);
            }else {
                this.chnTimeTextView.setText((int)time);
            }
        }
    }

    /**
     * Shows the tip with an enter animation and schedules a hide with an exit animation after 3000
     * ms. The Handler uses the calling thread's Looper. Without a Looper the constructor throws,
     * and the catch prints the error after the tip is already shown.
     */
    public void setChnBottomLeftTips(String time) {
        try {
            if(bottomLeftTipsView != null){
                bottomLeftTipsView.setVisibility(View.VISIBLE);
                bottomLeftTipsView.setAnimation(AnimationUtils.loadAnimation(context,
                        ResAnimations.quick_bottom_in));
                bottomLeftTipsView.setText(time);
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBottomLeftTipsView(PlayVideoWnd.this).setVisibility(View.GONE);
                        getBottomLeftTipsView(PlayVideoWnd.this).setAnimation(AnimationUtils.
                                loadAnimation(getContext(PlayVideoWnd.this), ResAnimations.quick_bottom_out));
                    }
                }, 3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setRecordingTime(int time) {
        recordTimeTextView.setText(TimeUtils.format(time));
    }

    /**
     * Starting resets the shown time to 0 and starts the blinking point; stopping hides the row
     * and stops the animation.
     */
    public void setRecording(boolean isRecording) {
        if (isRecording) {
            recordTimeLayout.setVisibility(View.VISIBLE);
            setRecordingAnimation(recordingPointImageView, true);
            setRecordingTime(0);
        } else {
            recordTimeLayout.setVisibility(View.GONE);
            setRecordingAnimation(recordingPointImageView, false);
        }
    }

    /**
     * Stored in surfaceVisibility for surfaces created later and mirrored onto the current
     * surface, whose visibility is not set by the frame alone.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        surfaceVisibility = visibility;
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        }
    }

    public static Context getContext(PlayVideoWnd playVideoWnd) {
        return playVideoWnd.context;
    }

    public static TextView getBottomLeftTipsView(PlayVideoWnd playVideoWnd) {
        return playVideoWnd.bottomLeftTipsView;
    }

    /**
     * Entry point for the loading runnable; it runs the next tick of showLoadingText.
     */
    public static void postStateText(PlayVideoWnd playVideoWnd, String text) {
        playVideoWnd.showLoadingText(text);
    }

    /**
     * Starts or stops only when the running state differs. The view's drawable must be an
     * AnimationDrawable, or the cast throws.
     */
    public final void setRecordingAnimation(ImageView view, boolean isStartOrStop) {
        AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
        if (isStartOrStop && !animationDrawable.isRunning()) {
            animationDrawable.start();
        } else if (!isStartOrStop && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * When set and providing a custom view, it replaces the built-in progressView in
     * setProgressHide and in refreshLoadingView.
     */
    public LoadingViewCallback loadingCallback;
    public void setLoadingViewCompactCallBack(LoadingViewCallback callBack){
        loadingCallback = callBack;
        refreshLoadingView();
    }

    public interface LoadingViewCallback{
        View getCustomView();
        void showProgress();
        void hideProgress();
    }

    public interface PlayerErrorListener{
        public void onPlayerError(PlayVideoWnd playVideoWnd, int errorCode);
    }
    public PlayerErrorListener playerErrorListener;
    public void setOnPlayerErrorListener(PlayerErrorListener listener){
        playerErrorListener = listener;
    }

    /**
     * Decoder error callback; the code is forwarded with this window and dropped when no listener
     * is set.
     */
    @Override
    public void onError(int ret) {
        if(null != playerErrorListener){
            playerErrorListener.onPlayerError(this, ret);
        }
    }
}
