/*
 * Builds the bottom control strip of a door-lock monitor screen. Two inflated panels are paged
 * through a ViewPager with a DotView indicator: one holds the unlock, temporary-password and talk
 * controls, the other the view and snapshot buttons. The host activity handles view and snapshot
 * clicks and supplies the talk touch listener. This fragment handles unlock and temporary-password
 * taps itself, but only after confirming the user holds the device's master account. devId,
 * doorlockId and devType come from setDoorlockInfo before the view is created, or from the
 * saved-instance Bundle. initViews reads them once to choose labels and layout.
 */
package com.sydevia.devset.doorlock.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.devset.doorlock.DoorlockUnlockDialog;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;
import com.sydevia.widget.DotView;

import app.core.device.setting.account.AccountPermission;
import app.sdk.device.manager.cache.CacheUtils;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DoorLockFragment extends BaseFragment implements View.OnClickListener {

    public View rootView;
    public ViewPager viewPager;
    public DotView dotView;
    public View monitorBottomView;
    public View doorlockBottomView;

    public ButtonCheck monitorViewButton;      //视角
    public RippleButton talkButton;            //对讲
    public ButtonCheck snapshotButton;         //抓拍
    public ImageView unlockView;                // 开门
    public ImageView tempPwdView;              // 临时密码

    /**
     * Captured in onCreateContentView and used as the inflater, listener, Toast and Intent
     * context, so it is null until the view has been created.
     */
    public android.app.Activity activity;
    /**
     * An empty or null value makes showUnlockDialog return without showing anything.
     */
    public String devId;
    public String doorlockId;
    public int devType;
    /**
     * Created lazily on the first unlock tap and reused for every later tap.
     */
    public DoorlockUnlockDialog unlockDialog;


    /**
     * Returns a bare fragment with no arguments; the device identity must be supplied afterwards
     * through setDoorlockInfo.
     */
    public static DoorLockFragment newInstance(boolean isLandscape) {
        DoorLockFragment fragment = new DoorLockFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored values overwrite what setDoorlockInfo stored, so the device identity survives
        // recreation; with a null Bundle the fields keep their set values.
        if (savedInstanceState != null) {
            devId = savedInstanceState.getString("devId");
            doorlockId = savedInstanceState.getString("doorlockId");
            devType = savedInstanceState.getInt("devType");
        }
        // Must be assigned before initViews, which inflates the panels and picks listeners from
        // this activity.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.doorlock_menu_fra, container, false);
        initViews(rootView);
        return rootView;
    }

    public final void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.vp);
        dotView = rootView.findViewById(R.id.dot);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Passing rootView as parent with attachToRoot false gives the panels suitable layout
        // params without attaching them; the pager adapter adds them later.
        monitorBottomView = inflater.inflate(R.layout.item_doorlock_monitor_bottom_view, (ViewGroup) rootView, false);
        doorlockBottomView = LayoutInflater.from(activity).inflate(R.layout.item_monitor_bottom_doorlock, (ViewGroup) rootView, false);
        BaseActivity.translateViewTexts((ViewGroup) monitorBottomView);
        BaseActivity.translateViewTexts((ViewGroup) doorlockBottomView);
        monitorViewButton = monitorBottomView.findViewById(R.id.monitor_view);
        snapshotButton = monitorBottomView.findViewById(R.id.monitor_snapshot);
        talkButton = doorlockBottomView.findViewById(R.id.monitor_talk);
        unlockView = doorlockBottomView.findViewById(R.id.dl_unlock);
        tempPwdView = doorlockBottomView.findViewById(R.id.dl_temp_psd);

        // The view and snapshot buttons get a handler only when the host implements
        // ButtonCheck.OnButtonClickListener.
        if (activity instanceof ButtonCheck.OnButtonClickListener) {
            monitorViewButton.setOnButtonClick((ButtonCheck.OnButtonClickListener) activity);
            snapshotButton.setOnButtonClick((ButtonCheck.OnButtonClickListener) activity);
        }
        // Talk is driven by touch (press and release), so it borrows the host's touch listener;
        // any other host type leaves it without one.
        if (activity instanceof MonitorActivity) {
            talkButton.setOnTouchListener(((MonitorActivity) activity).talkTouchListener);
        } else if (activity instanceof DoorLockMonitorActivity) {
            talkButton.setOnTouchListener(((DoorLockMonitorActivity) activity).talkTouchListener);
        }
        unlockView.setOnClickListener(this);
        tempPwdView.setOnClickListener(this);
        // Page order matters: index 0 is the door-lock panel shown first, index 1 the monitor
        // panel.
        List<View> views = new ArrayList<>();
        views.add(doorlockBottomView);
        views.add(monitorBottomView);
        viewPager.setAdapter(new PagerViewAdapter(views));
        dotView.setupWithViewPager(viewPager);

        //一定要显示
        talkButton.setVisibility(View.VISIBLE);

        // Only for this exact devType is the view button made visible and the snapshot button
        // pinned right and vertically centred; other types keep the layout defaults.
        if (devType == 286326835) {
            monitorViewButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) snapshotButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }
        // Both checks must pass for the two-way talk label; if either fails the plain intercom
        // label is used.
        if (CacheUtils.isDoubleTalkSupported(getContext(), devId) && CacheUtils.isDoubleTalkDevType(devType)) {
            talkButton.setTabText(FunSDK.TS("Double_direction_TalkBack"));
        } else {
            talkButton.setTabText(FunSDK.TS("monitor_intercom"));
        }

    }

    /**
     * Pages are fixed, pre-inflated views, and each view is its own page key, which is why
     * isViewFromObject compares by identity.
     */
    public class PagerViewAdapter extends PagerAdapter {

        public List<View> views;

        public PagerViewAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Returns the same view it attached, so ViewPager later hands this object back to
            // isViewFromObject.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view but keeps it in the list, so a page that is re-created reuses the
            // same view with its listeners intact.
            container.removeView(views.get(position));
        }
    }

    public final void showUnlockDialog() {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        if (unlockDialog == null) {
            unlockDialog = new DoorlockUnlockDialog();
        }
        // The ids are passed on each call, so a reused dialog always carries the fragment's
        // current devId and doorlockId.
        unlockDialog.show(getFragmentManager(), "unlock");
        unlockDialog.setDeviceInfo(devId, doorlockId);
    }

    @Override
    public void onClick(View v) {

        // Both the unlock and temporary-password buttons pass through this gate; a non-master
        // account gets a long toast and neither action runs.
        if (!AccountPermission.isMasterAccount(getContext(), devId)) {//不是主帐号，则不能执行此操作。
            Toast.makeText(activity, FunSDK.TS("Is_Not_Master_Account_Can_Not_Execute"), Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            case R.id.dl_unlock:
                showUnlockDialog();
                break;
            // The temporary-password screen is started with no extras from this fragment.
            case R.id.dl_temp_psd:
                //临时密码
                Intent intent = new Intent(activity, TempPwdActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreateContentView.
        outState.putString("devId", devId);
        outState.putString("doorlockId", doorlockId);
        outState.putInt("devType", devType);
    }

    /**
     * initViews reads these values only once, so calling this after the view exists changes the
     * permission check and unlock dialog but not the labels or button layout.
     */
    public void setDoorlockInfo(String devId, String doorlockId, int devType) {
        this.devId = devId;
        this.doorlockId = doorlockId;
        this.devType = devType;
    }
}
