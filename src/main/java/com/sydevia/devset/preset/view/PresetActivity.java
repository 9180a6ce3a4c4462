/*
 * Shows a device's preset positions in a paged two-column grid next to a live video view, and lets
 * the user add, go to, edit and delete presets. A presenter loads the presets and runs device
 * operations, then calls back here (onPresetsLoaded, onPresetAdded, onEditPreset, showTips). The
 * activity owns the preset list and rebuilds or refreshes the pager pages after every change;
 * updates and deletions also return through onActivityResult. Touches on the GL video view are
 * forwarded to the player's PTZ controller, and the player starts one second after resume and
 * stops on pause.
 */
package com.sydevia.devset.preset.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.preset.PresetBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.dialog.PresetGuideDialog;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.DotView;

import app.base.BaseActivity;
import app.base.util.SharedPrefsHelper;
import app.core.devset.preset.adapter.PresetAdapter;
import app.core.devset.preset.adapter.PresetPagerAdapter;
import app.core.devset.preset.contract.PresetPresenter;
import app.core.devset.preset.contract.PresetView;
import app.core.devset.preset.presenter.PresetPresenterImpl;
import app.core.listener.OnDeviceEventListener;
import app.core.listener.OnViewModeListener;
import app.core.player.window.PlayWindow;
import app.core.manager.PtzCmdManager;
import app.core.util.DisplayUtils;
import app.runtime.context.AppContext;
import app.gesture.listener.PlayViewTouchListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 预置点修改
 */
public class PresetActivity extends BaseActivity implements PresetView, OnDeviceEventListener, PlayViewTouchListener, VRSoftGLView.OnZoomListener, OnViewModeListener {
    private XTitleBar titleBar;
    private BtnColorBK addPresetButton;
    private ViewPager viewPager;
    private DotView dotView;
    private ImageView upArrow;
    private ImageView rightArrow;
    private ImageView downArrow;
    private ImageView leftArrow;
    private RelativeLayout videoView;
    private PresetPresenter presenter;
    private PresetPagerAdapter pageAdapter;
    private PlayWindow player;
    /**
     * One list instance is shared by every page adapter through its constructor. onPresetsLoaded
     * replaces the reference, so adapters built earlier keep the old list until setupPager
     * rebuilds them.
     */
    private List<PresetBean> presets = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private List<PresetAdapter> pageAdapters = new ArrayList<>();
    /**
     * Set by onDeviceEvent; onPresetAdded refuses new presets while this is false.
     */
    private boolean ptzReady = false;
    /**
     * True only between onResume and onPause, and reported to the presenter through isActive.
     */
    private boolean resumed = false;
    /**
     * Holds the delayed player start so that onPause can cancel a start still waiting in the
     * queue.
     */
    private final Handler startHandler = new Handler();
    private PresetAdapter.OnPresetItemListener presetListener = new PresetAdapter.OnPresetItemListener() {
        @Override
        public void onItemSelected(int pageIndex, int index) {

        }

        @Override
        public void onItemClick(int pageIndex, int index) {
            // The index goes straight into the full presets list and pageIndex is ignored, so the
            // adapter must report list-wide positions, not positions within a page.
            presenter.gotoPreset(presets.get(index).presetId);
        }

        @Override
        public boolean onItemLongClick(int pageIndex, int index) {
            presenter.editPreset(presets.get(index).presetId);
            return true;
        }

        @Override
        public void onPageSelected(int pageIndex) {

        }
    };
    /**
     * -1 marks a missing extra; onActivityCreated finishes the screen for any negative value.
     */
    private int smartType = -1;
    private PresetGuideDialog guideDialog;

    /**
     * Callers must pass a non-negative smartType, or the activity closes as soon as it is created.
     */
    public static void start(Context context, int smartType) {
        Intent intent = new Intent(context, PresetActivity.class);
        intent.putExtra("SMART_TYPE", smartType);
        context.startActivity(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        presenter.attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        startHandler.removeCallbacksAndMessages(null);
        player.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attach(this);
        resumed = true;
        // If the screen is paused within the one-second delay, onPause removes this runnable and
        // the player is never started.
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        player.destroy();
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset);
        SharedPrefsHelper.getInstance(this).putBoolean("first_time_open_preset", false);//去掉引导提示
        smartType = getIntent().getIntExtra("SMART_TYPE", -1);
        // Returning here skips every later step, so no views, pager, player or presenter are
        // created.
        if (smartType < 0) { // 异常退出
            finish();
            return;
        }

        // The order matters: initVideo needs videoView from bindViews, and initPresenter passes
        // the player that initVideo creates.
        bindViews();
        setupPager();
        initVideo();
        initPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For both handled result codes, data is read without a null check, so the returning
        // screen must supply an Intent.
        if (requestCode == 240) {
            switch (resultCode) {
                case 241: // 预置点删除
                    int presetId = data.getIntExtra("DELETE_PRESET_ID", -1);
                    if (presetId != -1) {
                        onPresetDeleted(presetId);
                    }
                    break;
                case 242: // 预置点更新
                    PresetBean updatedPreset = (PresetBean) data.getSerializableExtra("UPDATE_PRESET_BEAN");
                    updatePreset(updatedPreset);
                    // updatePreset has already stored the new bean, so the index is looked up
                    // again; if the id is unknown the sensor pass is skipped.
                    int updatedPresetIndex = indexOfPreset(updatedPreset.presetId);
                    if (updatedPresetIndex != -1) {
                        // Example: A and B both link sensor s1 and B comes back updated with s1.
                        // A's linkedSensor is set to "", which leaves s1 only on B. A null sensor
                        // on the updated bean also matches other null sensors, and those are set
                        // to "".
                        for (int i = 0; i < presets.size(); i++) { // 一个窗口下的预置点只能关联一个联动传感器
                            if (i != updatedPresetIndex && TextUtils.equals(presets.get(i).linkedSensor, updatedPreset.linkedSensor)) {
                                presets.get(i).linkedSensor = "";
                            }
                        }
                        refreshPages();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResultCode(int ret) {
        // A reported code equal to the add button's view id runs the same add flow as a click on
        // it.
        if (ret == R.id.add_preset) {
            addPreset(addPresetButton);
        }
    }

    private void bindViews() {
        titleBar = findViewById(R.id.preset_title);
        addPresetButton = findViewById(R.id.add_preset);
        viewPager = findViewById(R.id.view_pager);
        dotView = findViewById(R.id.dot);
        upArrow = findViewById(R.id.ptz_up_arrow);
        downArrow = findViewById(R.id.ptz_down_arrow);
        rightArrow = findViewById(R.id.ptz_right_arrow);
        leftArrow = findViewById(R.id.ptz_left_arrow);
        videoView = findViewById(R.id.video_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        // The width is set to screenWidth and the height is 9/16 of it, using integer division:
        // 1080 gives 1080*9/16 = 607.
        layoutParams.height = (layoutParams.width = screenWidth) * 9 / 16;
        videoView.setLayoutParams(layoutParams);
        addPresetButton.setOnClickListener(this);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                // The dialog is created once and reused, and isAdded stops a second show while it
                // is already attached.
                if (guideDialog == null) {
                    guideDialog = new PresetGuideDialog();
                }

                if (!guideDialog.isAdded()) {
                    guideDialog.show(getSupportFragmentManager(), "guideDialog");
                }
            }
        });
    }

    private void initPresenter() {
        presenter = new PresetPresenterImpl(this, this, player);
        presenter.init();
    }

    private void initVideo() {
        player = new PlayWindow(this, 1, videoView);
        player.setPlayListener(this);
        player.setViewModeListener(this);
        // Only GL-backed views get the touch listener, so p3 and n1 fire only when view 0 is one
        // of these two types.
        if (player.getViewManager().getView(0) instanceof GLSurfaceView20
                || player.getViewManager().getView(0) instanceof VRSoftGLView) {
            player.setGlTouchListener(0, this);
        }
        PtzCmdManager.getInstance().requestCmd(player.getDevId(), 0, false);
    }

    private void setupPager() {
        // Called first with an empty list, which yields one empty page. Each later call replaces
        // every page view, page adapter and the pager adapter.
        buildPages(getPresetPageCount());

        pageAdapter = new PresetPagerAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(1);
        dotView.setupWithViewPager(viewPager);
    }

    private int getPresetPageCount() {
        if (presets.size() == 0) {
            return 1;
        } else {
            // Four presets per page, rounded up: 0 gives 1, 4 gives 3/4+1 = 1, 5 gives 4/4+1 = 2,
            // and the cap of 32 gives 31/4+1 = 8.
            return (presets.size() - 1) / 4 + 1;
        }
    }

    private void buildPages(int pageCount) {
        // Both lists are cleared so the rebuilt pages replace the old ones instead of adding to
        // them.
        pageViews.clear();
        pageAdapters.clear();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int page = 0; page < pageCount; page++) {
            View pageView = inflater.inflate(R.layout.simple_recyc_item, viewPager, false);
            RecyclerView recyclerView = pageView.findViewById(R.id.recycler_view);
            // Every page adapter gets the same presets list and its own page number.
            PresetAdapter adapter = new PresetAdapter(presets, page);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(adapter);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            // A margin of 5 dp on each side, converted to pixels for this screen.
            layoutParams.leftMargin = DisplayUtils.dp2px(this, 5);
            layoutParams.rightMargin = DisplayUtils.dp2px(this, 5);

            recyclerView.setLayoutParams(layoutParams);

            adapter.setOnItemListener(presetListener);
            pageAdapters.add(adapter);
            pageViews.add(pageView);
        }
    }

    private void refreshPages() {
        // A change in page count rebuilds the whole pager with new views and adapters; otherwise
        // each existing page adapter is refreshed in place.
        if (getPresetPageCount() != pageAdapter.getPageCount()) {// 页数变化
            setupPager();
        } else {
            for (int i = 0; i < pageAdapters.size(); i++) {
                pageAdapters.get(i).refresh();
                pageAdapter.refresh();
            }
        }
    }

    private int indexOfPreset(int presetId) {
        // A linear scan that returns the first position with a matching id, or -1 when none
        // matches, including on an empty list.
        int index = -1;
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).presetId == presetId) {
                index = i;
                break;
            }
        }
        return index;
    }

    // 取未被占用的最小预置点编号（从 1 开始）
    private int nextPresetId() {
        // Collects the ids in use so the loop below can find the first gap.
        HashSet<Integer> usedIds = new HashSet<>();
        for (int i = 0; i < presets.size(); i++) {
            usedIds.add(presets.get(i).presetId);
        }
        int presetId;
        // HashSet.add returns false for an id already present, so the loop stops at the first free
        // id. With used ids {1, 2, 4} it returns 3, and with none it returns 1.
        for (presetId = 1; !usedIds.add(presetId); presetId++) {
        }
        return presetId;
    }

    public void addPreset(View view) {
        if (presets == null) {
            return;
        }

        // At 32 presets a toast is shown and nothing is sent. Otherwise the presenter is asked to
        // add the preset, and the local list changes only when it calls onPresetAdded.
        if (presets.size() >= 32) {
            Toast.makeText(this, FunSDK.TS("TR_Add_limit_reached"), Toast.LENGTH_SHORT).show();
        } else {
            presenter.addPreset(nextPresetId());
        }
    }

    @Override
    public boolean isPtzReady() {
        return ptzReady;
    }

    @Override
    public void onPresetsLoaded(List<PresetBean> presets) {
        // Storing the new list and then rebuilding all pages makes every adapter read the new list
        // instead of the old one.
        this.presets = presets;
        setupPager();
    }

    @Override
    public void showTips(String tips) {
        // A null or empty message falls back to the generic failure text.
        if (TextUtils.isEmpty(tips)) {
            Toast.makeText(this, FunSDK.TS("operator_failed"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeviceSelected(int device) {

    }

    @Override
    public void setArrowListener(ArrowView.OnArrowClickListener listener) {

    }

    @Override
    public void onEditPreset(int presetId) {
        // An id missing from the list shows the generic failure toast instead of opening the edit
        // screen.
        if (indexOfPreset(presetId) != -1) {
            PresetEditActivity.start(this, presets.get(indexOfPreset(presetId)), smartType, presenter.getEditParams());
        } else {
            showTips(null);
        }
    }

    @Override
    public void showPtzArrow(int channel) {
        // Channel 0 shows the down arrow, 1 right, 2 up and 3 left; any other value does nothing.
        switch (channel) {
            case 0:
                downArrow.setVisibility(View.VISIBLE);
                downArrow.startAnimation(createBlinkAnimation(downArrow));
                break;
            case 1:
                rightArrow.setVisibility(View.VISIBLE);
                rightArrow.startAnimation(createBlinkAnimation(rightArrow));
                break;
            case 2:
                upArrow.setVisibility(View.VISIBLE);
                upArrow.startAnimation(createBlinkAnimation(upArrow));
                break;
            case 3:
                leftArrow.setVisibility(View.VISIBLE);
                leftArrow.startAnimation(createBlinkAnimation(leftArrow));
                break;
        }
    }

    @Override
    public void onTourLoaded(PTZTourBean ptzTourBean) {

    }

    /**
     * The result is the exclusive OR of the device's left-right reversal flag and the stored
     * per-device setting: true and true gives false, true and false gives true, and false and
     * false gives false.
     */
    private boolean isLeftEnabled(String dev) {
        boolean isLeftPush = PtzCmdManager.getInstance().isLeftRightReversed(dev, 0, false);
        boolean isLeftControl = SharedPrefsHelper.getInstance(this).getBoolean("ptz_is_control_left" + dev, false);
        if (isLeftPush && isLeftControl) return false;
        return isLeftPush || isLeftControl;
    }

    /**
     * Same exclusive OR rule as isLeftEnabled, using the up-down reversal flag and the per-device
     * up setting.
     */
    private boolean isUpEnabled(String dev) {
        boolean isUpPush = PtzCmdManager.getInstance().isUpDownReversed(dev, 0);
        boolean isUpControl = SharedPrefsHelper.getInstance(this).getBoolean("ptz_is_control_up" + dev, false);
        if (isUpPush && isUpControl) {
            return false;
        } else {
            return isUpPush || isUpControl;
        }
    }

    @Override
    public void onEnableChanged(boolean bEnable, String dev) {

    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onDeviceEvent(String id, int index, int tour, int nType) {
        // Only type 0 marks PTZ as ready; any other event type clears it.
        if (nType == 0) {
            ptzReady = true;
        } else {
            ptzReady = false;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onRatioChanged(final int index, int ratioType) {

    }

    @Override
    public void onConfigResult(Message msg, MsgContent ex, String jsonName) {

    }

    /**
     * 闪烁效果
     */
    public Animation createBlinkAnimation(final View view) {
        // Alpha goes from 1 to 0.5 over 1000 ms. No repeat count is set, so the default of zero
        // plays it once, and onAnimationEnd then hides the arrow.
        AlphaAnimation mHideAnimation = new AlphaAnimation(1, 0.5f);
        mHideAnimation.setRepeatMode(Animation.REVERSE);
        mHideAnimation.setDuration(1000);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        return mHideAnimation;
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public void onBarVisibilityChanged(boolean isBack, boolean isShow) {

    }

    @Override
    public boolean onShowOrHide(boolean bShowOrHide) {
        return false;
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onSingleTap() {

    }

    @Override
    public void onDoubleTap() {

    }

    @Override
    public void onScroll(float x, float y) {

    }

    @Override
    public boolean onPresetAdded(PresetBean preset) {
        // Returns false without touching the list when there is no bean or PTZ is not ready.
        if (preset == null || !ptzReady) {
            return false;
        }

        presets.add(preset);
        refreshPages();
        // New presets are appended at the end, so the last page holds the one just added; false
        // jumps there without a smooth scroll.
        viewPager.setCurrentItem(pageAdapter.getPageCount() - 1, false);
        AppContext.showToast(FunSDK.TS("add_success"));
        return true;
    }

    public boolean updatePreset(PresetBean preset) {
        // An unknown id returns false, and neither the list nor the pages change.
        int index = indexOfPreset(preset.presetId);
        if (index == -1) {
            return false;
        }

        presets.set(index, preset);
        refreshPages();
        return true;
    }

    @Override
    public boolean onPresetDeleted(int presetId) {
        int index = indexOfPreset(presetId);
        if (index == -1) {
            return false;
        }

        // remove is called with an int position, so it deletes by index rather than by object.
        presets.remove(index);
        refreshPages();
        return true;
    }

    @Override
    public void p3(float scaleValue, View v, MotionEvent event) {
        // The scale value is passed as both ratios, so n1 forwards touches only while the scale is
        // exactly 1.
        n1(scaleValue, scaleValue, v, event);
    }

    @Override
    public void n1(float outTouchXRatio, float outTouchYRatio, View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only the Y ratio is checked, and it must equal 1 exactly. Actions other than down, up
        // and move, such as cancel, are not forwarded.
        if (outTouchYRatio == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    player.getPtzController().onTouchDown(true, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    player.getPtzController().onTouchUp(true, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The direction flags are read again on every move event from PtzCmdManager
                    // and the stored settings.
                    player.getPtzController().onTouchMove(true, x, y, true, isLeftEnabled(player.getDevId()),
                            isUpEnabled(player.getDevId()));
                    break;
            }
        }
    }
}
