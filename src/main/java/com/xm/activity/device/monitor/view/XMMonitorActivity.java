/*
 * Live preview screen for one device. onCreate sizes a single preview window to 16:9 and hands it,
 * with an extra surface, to the presenter. onResume starts playback after a short delay, and
 * onPause cancels that pending start before pausing. A seek bar drives zoom through the presenter,
 * and zoom changes coming back from the presenter move the bar again, using the same 0.4 factor in
 * both directions. Capture, extra-sensor and capability buttons forward to the presenter or open
 * XMDevAbilityActivity.
 */
package com.xm.activity.device.monitor.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.xm.activity.device.devset.ability.view.XMDevAbilityActivity;
import com.xm.ui.media.MultiWinLayout;
import com.xm.ui.media.image.XMVrImageView;
import com.xm.ui.widget.XMSeekBar;
import com.ui.controls.XTitleBar;

import app.funsdk.xm.res.R;
import lib.xm.mvp.base.BaseActivity;
import lib.xm.mvp.device.monitor.presenter.XMMonitorPresenter;
import lib.xm.mvp.device.monitor.view.IMonitorView;
import app.dialog.DialogHelper;

/**
 * @function 设备实况
 */
public class XMMonitorActivity extends BaseActivity<XMMonitorPresenter>
        implements IMonitorView{
    public MultiWinLayout surfaceLayout;
    public ViewGroup extraSurface;
    public XTitleBar titleBar;
    // 缩放拖动条
    public XMSeekBar seekBar;
    /**
     * Bound to the main looper, so the delayed start runs on the UI thread, and onPause can clear
     * it with removeCallbacksAndMessages.
     */
    private final Handler monitorHandler = new Handler(Looper.getMainLooper());

    @Override
    public XMMonitorPresenter createPresenter() {
        return new XMMonitorPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funsdk_xm_activity_monitor);
        initViews();
        initPreview();
    }

    /**
     * 初始化预览控件
     */
    public final void initPreview(){
        ViewGroup.LayoutParams lLayoutParams = surfaceLayout.getLayoutParams();
        if (lLayoutParams != null){
            // Integer arithmetic gives a 16:9 box; for example, a screenWidth of 1080 gives 9720 /
            // 16 = 607. If the view has no layout params, the height is left unchanged.
            lLayoutParams.height = screenWidth *9 / 16;
        }
        // initViews must run first, because surfaceLayout and extraSurface are only assigned
        // there.
        presenter.initMonitor(surfaceLayout.getSurfaceView(0),extraSurface);
        titleBar.setTitleText(presenter.getDevName());
    }

    public final void initViews(){
        titleBar = findViewById(R.id.xb_monitor_title);
        surfaceLayout = findViewById(R.id.fl_monitor_surface);
        surfaceLayout.setOnMultiWndListener(new MultiWinLayout.OnMultiWndListener() {
            @Override
            public boolean onSingleTapUp(View view, MotionEvent event) {
                if (presenter.canHandleTouch()){
                    presenter.handleTouch();
                }
                // Returns false whether or not the touch was handled.
                return false;
            }

            @Override
            public boolean onTouchWindow(int position, MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress(View view, MotionEvent event) {

            }

            @Override
            public boolean onSelectedWindow(int position, boolean isSelect) {
                return false;
            }

            @Override
            public boolean onMaximizedWindow(int position, boolean isSelect) {
                return false;
            }

            @Override
            public boolean onClickWindow(int position) {
                return false;
            }

            @Override
            public boolean onWindowNeedUpdate(int position, boolean need) {
                return false;
            }

            @Override
            public boolean onAddWindow(int position, boolean add) {
                return false;
            }

            @Override
            public boolean onKeyEvent(int position, KeyEvent event, boolean start) {
                return false;
            }
        });
        // 设置预览分割窗口
        surfaceLayout.setViewCount(1);
        extraSurface = findViewById(R.id.fl_extra_surface);
        titleBar.setLeftClick(this);
        seekBar = findViewById(R.id.xm_seekbar);
        seekBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is mapped linearly to a zoom scale; for example, progress 5 gives 5 ×
                // 0.4 = 2.0.
                presenter.setZoomScale(seekBar.getProgress() * 0.4f);
                XMMonitorActivity.this.seekBar.getSeekBar().setProgressText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener stays registered, so it sets the transparent colour again on later layout
        // passes.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 将当前seekBar的颜色设置为透明色，进度条不会显示
                XMMonitorActivity.this.seekBar.getSeekBar().setProgressColor(0,
                        getResources().getColor(R.color.transparent));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback starts 500 ms after each resume rather than immediately.
        monitorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.startMonitor();
            }
        },500);
    }

    @Override
    public void onPlayResult(int result) {
        hideWaitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroyMonitor();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a start still pending from onResume, so a quick pause does not start playback
        // afterwards.
        monitorHandler.removeCallbacksAndMessages(null);
        presenter.pauseMonitor();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onCapture(View view){
        presenter.capture();
    }

    public void onExtraSensor1(View view){
        presenter.showExtraSensor();
    }

    public void onExtraSensor2(View view){

    }

    public void onGetDevAbility(View view){
        // 获取设备能力
        turnToActivity(XMDevAbilityActivity.class);
    }

    @Override
    public void onZoomChanged(float progress) {
        // This is the inverse of the mapping in onProgressChanged, truncated by the int cast; for
        // example, a zoom of 2.0 gives 5, and 1.0 gives 2 rather than 2.5.
        seekBar.setProgress((int) (progress / 0.4f));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCaptureResult(final String path) {
        // Inflation and the dialog are posted to the UI thread, whichever thread delivers the
        // path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(XMMonitorActivity.this)
                        .inflate(R.layout.funsdk_view_test,null);
                XMVrImageView iv_test = view.findViewById(R.id.iv_test);
                iv_test.setImagePath(path);
                iv_test.setHasGestureOperate(true);
                DialogHelper.showDialog(XMMonitorActivity.this,view);
            }
        });
    }
}
