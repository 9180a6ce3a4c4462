/*
 * Settings panel for a device channel's smart detect tracking: an on/off switch, a sensitivity
 * level, a watch-return time, a watch-point save button and a VR-follow tracking row. Setters and
 * visibility flags may be called before the view exists; the flags are stored and applied by
 * updateViewsVisibility once views are found. The presenter is built in onCreate from whatever
 * devId, channel and shareInfo hold then. Each resume or un-hide rebuilds the two spinners and
 * asks the presenter for the tracking config, which comes back through onDetectTrackResult. The
 * cancel button pushes the switch value to the bottom monitor fragments and hides this fragment.
 */
package com.sydevia.devset.tour.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ListSelectItem;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.activity.monitor.view.MonitorBottomFragment;
import com.sydevia.activity.wbs.view.WbsMonitorBottomFragment;

import androidx.fragment.app.FragmentTransaction;

import app.main.monitor.preview.contract.OnPreviewListener;
import modules.app.devset.tour.contract.ITourPresenter;
import modules.app.devset.tour.contract.ITourView;
import modules.app.devset.tour.presenter.TourPresenter;
import app.dialog.DialogHelper;
import modules.app.device.share.ShareInfo;
import modules.app.device.vr.VrTrackManager;
import app.base.util.SharedPrefsHelper;
import app.widget.dialog.loading.LoadingDialog;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;
import app.module.utils.preset.PresetManager;

/**
 * Registers itself as the click listener for the cancel and watch-point buttons, and as the VR
 * tracking state listener so the tracking icon follows the manager.
 */
public class TourFragment extends BaseFragment implements ITourView, View.OnClickListener, View.OnLongClickListener, VrTrackManager.OnTrackStateListener {
    public View rootView;
    public ITourPresenter presenter;
    public LinearLayout tourLayout, watchPointLayout;
    public ListSelectItem detectTrackItem;
    public ListSelectItem detectTrackSwitch;
    public ListSelectItem sensitivityItem;
    public ListSelectItem watchTimeItem;
    public ExtraSpinner<Integer> sensitivitySpinner;
    public ExtraSpinner<Integer> watchTimeSpinner;
    public BtnColorBK cancelButton, watchPointButton;
    public RelativeLayout smartDetectLayout;
    /**
     * These flags hold visibility requested by the setters below, so a call made before
     * onCreateContentView still takes effect when updateViewsVisibility runs.
     */
    public boolean cancelVisible;

    public boolean tourLayoutVisible;
    public boolean watchPointLayoutVisible;
    public boolean watchPointButtonHidden;
    /**
     * Starts true, so the detect-track switch stays enabled unless setClickTrack(false) is called.
     */
    public boolean clickTrack = true;
    public MonitorBottomFragment monitorBottomFragment;
    public WbsMonitorBottomFragment wbsMonitorFragment;
    /**
     * Must be set through setDevice before onCreate so the presenter is built for the right
     * device; later calls are forwarded to the presenter.
     */
    public String devId;
    public int channel;
    public OnPreviewListener previewListener;
    public ShareInfo shareInfo;

    public static TourFragment newInstance() {
        return new TourFragment();
    }

    public TourFragment() {
        new PTZTourBean();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && null != this.presenter) {
            this.updateViewsVisibility();
            if (this.presenter.isDetectTrackSupported()) {
                this.initSensitivity();
                this.initWatchTime();

                presenter.requestDetectTrack();
                presenter.syncHumanDetect();
            } else {
                // Without detect-track support the watch-point layout is hidden regardless of the
                // watchPointLayoutVisible flag.
                this.watchPointLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTrackStateChanged(VrTrackManager.TrackState state) {
        // The icon comes from the manager's current isTracking, not from the state argument: 1
        // while tracking, 0 otherwise.
        detectTrackItem.setRightImage(VrTrackManager.getInstance().isTracking() ? 1 : 0);
    }

    /**
     * Runs on every resume or un-hide, so the spinner data and both listeners are replaced each
     * time.
     */
    public final void initSensitivity() {
        this.sensitivitySpinner = this.sensitivityItem.getExtraSpinner();
        String[] items = new String[]{FunSDK.TS("Intelligent_level_Low"), FunSDK.TS("Intelligent_level_Middle"), FunSDK.TS("Intelligent_level_Height")};
        // Values pair with labels by index, so low, middle and high send 0, 1 and 2.
        this.sensitivitySpinner.setData(items, new Integer[]{0, 1, 2});
        this.sensitivitySpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int position, String text, Integer value) {
                // The pick goes to the presenter at once, then the row's label is updated to the
                // chosen text.
                TourFragment.this.presenter.setSensitivity(value);
                TourFragment.this.sensitivityItem.setRightText(text);
                TourFragment.this.sensitivityItem.applyExtraShown(true, rootView);
            }
        });
        this.sensitivityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TourFragment.this.sensitivityItem.refreshExtraFor(rootView);
            }
        });
    }

    public final void initWatchTime() {
        this.watchTimeSpinner = this.watchTimeItem.getExtraSpinner();
        String time1 = "3" + FunSDK.TS("s");
        String time2 = "5" + FunSDK.TS("s");
        String time3 = "10" + FunSDK.TS("s");
        String time4 = "15" + FunSDK.TS("s");
        String time5 = "30" + FunSDK.TS("s");
        String time6 = "1" + FunSDK.TS("minute");
        String time7 = "3" + FunSDK.TS("minute");
        String time8 = "5" + FunSDK.TS("minute");
        String time9 = "10" + FunSDK.TS("minute");
        String time10 = "15" + FunSDK.TS("minute");
        String time11 = "30" + FunSDK.TS("minute");
        // Values are seconds paired with labels by index: the "1" minute label maps to 60 and the
        // "30" minute label to 1800.
        this.watchTimeSpinner.setData(new String[]{time1, time2, time3, time4, time5, time6, time7, time8, time9, time10, time11}, new Integer[]{3, 5, 10, 15, 30, 60, 180, 300, 600, 900, 1800});
        this.watchTimeSpinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int position, String text, Integer value) {
                TourFragment.this.presenter.setReturnTime(value);
                TourFragment.this.watchTimeItem.setRightText(text);
                TourFragment.this.watchTimeItem.applyExtraShown(true, rootView);
            }
        });
        this.watchTimeItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TourFragment.this.watchTimeItem.refreshExtraFor(rootView);
            }
        });
    }

    //人形侦测是否支持
    public boolean isHumanDetectSupported() {
        ShareInfo shareInfo = ShareInfo.getInstance();
        // The local shareInfo comes from ShareInfo.getInstance, not the field. Support needs
        // either the shared ability plus modify permission, or a device ability above 0; with a
        // null instance and ability 0 the result is false.
        boolean support = (shareInfo != null && shareInfo.hasAbility(devId, channel, "AlarmFunction/MotionHumanDection") && DataCenter.getInstance().hasModifyConfigPermission(devId)) || FunSDK.GetDevAbility(devId, "AlarmFunction/MotionHumanDection") > 0;
        return support;
    }

    @Override
    public void onTourResult(PTZTourBean data) {
        refreshTourState();
    }

    public final void refreshTourState() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with devId and channel as they are now; setShareInfo before this point is picked
        // up from the field.
        this.presenter = new TourPresenter(getActivity(), this, devId);
        this.presenter.setDevInfo(devId, channel);
        this.presenter.setShareInfo(shareInfo);
    }

    @Override
    public void onDestroy() {
        // Dismisses any wait dialog, releases the presenter and removes the tracking listener
        // added in updateViewsVisibility.
        LoadingDialog.getInstance(mActivity).dismiss();
        this.presenter.release();
        VrTrackManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the presenter and watchPointLayout already exist, which onCreate and
        // onCreateContentView set up.
        if (this.presenter.isDetectTrackSupported()) {
            this.initSensitivity();
            this.initWatchTime();

            presenter.requestDetectTrack();
            presenter.syncHumanDetect();
        } else {
            this.watchPointLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run first, since bindListeners and updateViewsVisibility dereference the
        // view fields.
        this.rootView = inflater.inflate(R.layout.fragment_tour, container, false);
        findViews();
        bindListeners();
        this.updateViewsVisibility();
        refreshTourState();
        return rootView;
    }

    public final void findViews() {
        this.tourLayout = this.rootView.findViewById(R.id.ll_tour);
        this.watchPointLayout = this.rootView.findViewById(R.id.ll_watch_point);
        this.cancelButton = this.rootView.findViewById(R.id.btn_cancel);
        this.detectTrackSwitch = this.rootView.findViewById(R.id.lsi_detect_track_switch);
        this.watchPointButton = this.rootView.findViewById(R.id.btn_watch_point);
        this.sensitivityItem = this.rootView.findViewById(R.id.lis_sensitivity);
        this.watchTimeItem = this.rootView.findViewById(R.id.lis_watch_time);
        this.detectTrackItem = this.rootView.findViewById(R.id.lis_detect_track);
        // vr关联的智能跟踪
        detectTrackItem.setVisibility(isVrFollowSupported() ? View.VISIBLE : View.GONE);
        smartDetectLayout = this.rootView.findViewById(R.id.rl_smart_detect);
        // Set here from VR-follow support, but setTourLayoutVisible later overrides it with the
        // tour flag.
        smartDetectLayout.setVisibility(isVrFollowSupported() ? View.VISIBLE : View.GONE);
    }

    public final void bindListeners() {
        this.cancelButton.setOnClickListener(this);
        this.watchPointButton.setOnClickListener(this);

        this.detectTrackSwitch.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                //需要先开启人形侦测时弹出提示
                if (detectTrackSwitch.getRightValue() == 1) {
                    // When human detection must be turned on by hand and the ability check fails,
                    // the switch is put back to off and a confirm dialog appears; OK sets it on,
                    // sends it and syncs human detection, while cancel leaves it off.
                    if (presenter.isHumanDetectManual() && !isHumanDetectSupported()) {
                        detectTrackSwitch.setRightImage(0);
                        DialogHelper.showOkCancelDialog(TourFragment.this.getContext(), FunSDK.TS("TR_Detect_Human_And_Detect_Track_To_Open_Track_Tip"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detectTrackSwitch.setRightImage(1);
                                presenter.setDetectTrackEnable(detectTrackSwitch.getRightValue());
                                presenter.syncHumanDetect();
                            }
                        }, null);
                    } else {
                        presenter.setDetectTrackEnable(1);
                    }
                } else {
                    presenter.setDetectTrackEnable(0);
                }
            }
        });

        this.detectTrackItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                // 0 means not tracking, so tracking starts through the VR manager; otherwise the
                // preview listener toggles it, and nothing happens if that listener is unset.
                if (TourFragment.this.detectTrackItem.getRightValue() == 0) {
                    VrTrackManager.getInstance().startTracking(); //使用vr的智能跟踪开启
                } else if (TourFragment.this.previewListener != null) {
                    TourFragment.this.previewListener.toggleDetectTrack();
                }
            }
        });
    }

    //判断vr是否支持智能跟踪
    public boolean isVrFollowSupported() {
        // Reads a per-device boolean preference whose key is "is_support_vr_follow" followed by
        // devId, defaulting to false, and also needs modify permission.
        boolean isSupport = Boolean.valueOf(SharedPrefsHelper.getInstance(getContext()).getBoolean("is_support_vr_follow" + this.devId, false)) && DataCenter.getInstance().hasModifyConfigPermission(devId);
        return isSupport;
    }

    @Override
    public void onDetectTrackResult(DetectTrackBean data) {
        // Null data is ignored. Spinner values are set before reading getSelectedName so the
        // labels match the new values; any exception, such as spinners not yet built, is only
        // printed.
        if (null != data) {
            try {
                this.detectTrackSwitch.setRightImage(data.getEnable());
                this.watchTimeSpinner.setValue(data.getReturnTime());
                this.sensitivitySpinner.setValue(data.getSensitivity());
                this.sensitivityItem.setRightText(this.sensitivitySpinner.getSelectedName());
                this.watchTimeItem.setRightText(this.watchTimeSpinner.getSelectedName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveWatchPointResult(boolean enable) {
    }

    @Override
    public boolean isActive() {
        // The presenter can use this to skip callbacks once the fragment is detached or its view
        // is gone.
        return this.isAdded() && !this.isViewDestroyed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The switch value goes to every bottom fragment that is set, both when both are.
                if (this.getDetectTrackValue() != null) {
                    if (this.monitorBottomFragment != null) {
                        this.monitorBottomFragment.setDetectTrackState(this.getDetectTrackValue());
                    }

                    if (this.wbsMonitorFragment != null) {
                        this.wbsMonitorFragment.setDetectTrackState(this.getDetectTrackValue());
                    }
                }
                // Hides rather than removes the fragment, so its state survives and
                // onHiddenChanged reruns setup when shown again.
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.setCustomAnimations(R.anim.quick_bottom_in, R.anim.quick_bottom_out);
                trans.hide(TourFragment.this);
                trans.commit();

                // Applies the same call each spinner pick uses, for both rows, when the panel
                // closes.
                this.sensitivityItem.applyExtraShown(true, rootView);
                this.watchTimeItem.applyExtraShown(true, rootView);
                break;
            case R.id.btn_watch_point:
                // A blocking wait dialog is shown before the save; onFailed dismisses it.
                this.showWaitDialog(true, FunSDK.TS("Waiting2"));
                this.presenter.saveWatchPoint();
        }

    }

    @Override
    public void onTourReset() {
        new PTZTourBean();
        this.refreshTourState();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        }
        return true;
    }

    @Override
    public void onFailed(Message msg, MsgContent ex, String jsonName) {
        // Any presenter failure just dismisses the wait dialog.
        this.hideWaitDialog();
    }

    @Override
    public void hideWaitDialog() {
        LoadingDialog.getInstance(mActivity).dismiss();
    }

    @Override
    public void showWaitDialog(boolean blocked, String text) {
        // Uses the per-activity loading dialog instance, setting the text before showing it.
        LoadingDialog.getInstance(mActivity).setMessage(text);
        LoadingDialog.getInstance(mActivity).show(blocked);
    }

    /**
     * Before onCreate only the fields change and the presenter later reads them; afterwards the
     * presenter is updated too.
     */
    public void setDevice(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
        if (this.presenter != null) {
            this.presenter.setDevInfo(devId, channel);
        }
    }

    public final void updateViewsVisibility() {
        // Needs the presenter, which onCreateContentView and onHiddenChanged both have by then.
        // Applies visibility flags that may have been set before the views existed.
        presenter.loadData();

        this.cancelButton.setVisibility(this.cancelVisible ? View.VISIBLE : View.GONE);
        this.tourLayout.setVisibility(this.tourLayoutVisible ? View.VISIBLE : View.GONE);
        this.watchPointLayout.setVisibility(this.watchPointLayoutVisible ? View.VISIBLE : View.GONE);
        this.watchPointButton.setVisibility(this.watchPointButtonHidden ? View.GONE : View.VISIBLE);
        this.detectTrackSwitch.setEnabled(this.clickTrack);

        // Registered on every call and removed in onDestroy.
        VrTrackManager.getInstance().addListener(this);
        // With VR follow supported, tracking starts as soon as the panel is set up or shown again.
        if (isVrFollowSupported()) {
            //进来就开启vr智能跟踪
            VrTrackManager.getInstance().startTracking();
        }
    }

    public void setShareInfo(ShareInfo shareInfo) {
        // The field is kept too, so onCreate passes it on if the presenter does not exist yet.
        if (presenter != null) {
            presenter.setShareInfo(shareInfo);
        }
        this.shareInfo = shareInfo;
    }

    public void setMonitorBottomFragment(MonitorBottomFragment monitorBottomFragment) {
        this.monitorBottomFragment = monitorBottomFragment;
    }

    public void setPreviewListener(OnPreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    public void setTourEnabled(boolean enable) {

    }

    public Integer getDetectTrackValue() {
        // Null before findViews has run, which the cancel handler checks for.
        return this.detectTrackSwitch == null ? null : this.detectTrackSwitch.getRightValue();
    }

    public void setDetectTrackImage(int image) {
        // Needs findViews to have run, since detectTrackItem is dereferenced without a check.
        this.detectTrackItem.setRightImage(image);
    }

    public void showCancelButton() {
        // The flag is kept so updateViewsVisibility shows the button if the view does not exist
        // yet.
        this.cancelVisible = true;
        if (this.cancelButton != null) {
            this.cancelButton.setVisibility(this.cancelVisible ? View.VISIBLE : View.GONE);
        }

    }

    public void setTourLayoutVisible(boolean visible) {
        // The same flag also drives the smart-detect layout, replacing the VR-follow visibility
        // that findViews gave it.
        this.tourLayoutVisible = visible;
        if (this.tourLayout != null) {
            this.tourLayout.setVisibility(this.tourLayoutVisible ? View.VISIBLE : View.GONE);
        }

        if (this.smartDetectLayout != null) {
            this.smartDetectLayout.setVisibility(this.tourLayoutVisible ? View.VISIBLE : View.GONE);
        }
    }


    public void setWatchPointLayoutVisible(boolean visible) {
        // Stored so updateViewsVisibility applies it later, though a missing detect-track support
        // hides the layout anyway.
        this.watchPointLayoutVisible = visible;
        if (this.watchPointLayout != null) {
            this.watchPointLayout.setVisibility(this.watchPointLayoutVisible ? View.VISIBLE : View.GONE);
        }

    }

    public void setWatchPointButtonHidden(boolean hidden) {
        // Inverted flag: true hides the button, and the default false leaves it visible.
        this.watchPointButtonHidden = hidden;
        if (this.watchPointButton != null) {
            this.watchPointButton.setVisibility(this.watchPointButtonHidden ? View.GONE : View.VISIBLE);
        }

    }

    public void setWbsMonitorFragment(WbsMonitorBottomFragment wbsMonitorFragment) {
        this.wbsMonitorFragment = wbsMonitorFragment;
    }

    /** Set up once for a live view's bottom panel, where the panel closes with its cancel button. */
    public void initTour() {
        showCancelButton();
    }

    /** Whether the smart-tracking switch takes clicks; kept until the views exist. */
    public void setClickTrack(boolean clickTrack) {
        this.clickTrack = clickTrack;
        if (this.detectTrackSwitch != null) {
            this.detectTrackSwitch.setEnabled(clickTrack);
        }
    }

    /** The channel's tour runs (not 0) or stopped (0), as the shared tour registry keeps it. */
    public void setTourState(int state) {
        // Any nonzero state counts as running, so 2 marks the tour running and 0 marks it stopped.
        PresetManager.getInstance().setTourRunning(devId, channel, state != 0);
    }
}
