/*
 * Device live-view screen. The activity finds a title bar and a surface container, sets the
 * container's height to 16:9 of the screen width, and gives the container to MonitorPresenter to
 * use. It then passes onPause, onResume and onDestroy on to the presenter as pause, resume and
 * release. onCreate must run initView before setupLayout, because setupLayout reads both fields
 * that initView fills. Any null view or presenter throws NullPointerException.
 */
package com.xm.kotlin.device.monitor.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ui.controls.XTitleBar;

import app.funsdk.xm.res.R.id;
import app.funsdk.xm.res.R.layout;

import com.xm.kotlin.base.BaseMvpActivity;
import com.xm.kotlin.device.monitor.contract.MonitorView;
import com.xm.kotlin.device.monitor.presenter.MonitorPresenter;

import kotlin.jvm.internal.Intrinsics;

public final class XMMonitorActivity extends BaseMvpActivity<MonitorPresenter> implements MonitorView {
    public ViewGroup surfaceContainer;
    public XTitleBar<?> titleBar;

    @Override
    public MonitorPresenter createPresenter() {
        return new MonitorPresenter(this);
    }

    /**
     * Sizes the container, binds it to the presenter, then sets the title text from the presenter.
     */
    public final void setupLayout() {
        ViewGroup viewGroup = this.surfaceContainer;
        if (viewGroup != null) {
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            if (layoutParams != null) {
            	// The height uses integer math: a width of 1080 px gives 9720 / 16 = 607 px, with
            	// the fraction dropped. The params are changed in place during onCreate, before
            	// the first layout pass.
            	layoutParams.height = getScreenWidth() * 9 / 16;
            }
            MonitorPresenter presenter = getMPresenter();
            if (presenter == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            ViewGroup container = this.surfaceContainer;
            if (container == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // The presenter receives the sized container.
            presenter.bindSurface(container);
            XTitleBar<?> titleBar2_xm = this.titleBar;
            if (titleBar2_xm != null) {
                MonitorPresenter titlePresenter = getMPresenter();
                if (titlePresenter == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                titleBar2_xm.setTitleText(titlePresenter.getTitle());
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Must run after setContentView, since both lookups search the monitor layout.
     */
    public final void initView() {

        this.titleBar = (XTitleBar<?>) findViewById(id.xb_monitor_title);
        this.surfaceContainer = (ViewGroup) findViewById(id.fl_monitor_surface);

        XTitleBar<?> titleBar_xm = this.titleBar;
        if (titleBar_xm != null) {
        titleBar_xm.setLeftClick(this);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layout.funsdk_xm_activity_monitor);
        initView();
        setupLayout();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, then the presenter is told to release.
        super.onDestroy();
        MonitorPresenter presenter = getMPresenter();
        if (presenter == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        presenter.release();
    }

    @Override
    public void onPause() {
        // onPause and onResume each call super first and then pass the matching pause or resume
        // call to the presenter.
        super.onPause();
        MonitorPresenter presenter = getMPresenter();
        if (presenter == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden on every resume, not only the first.
        hideKeyboard();
        MonitorPresenter presenter = getMPresenter();
        if (presenter == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        presenter.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStatusChanged(int i) {
    	// The status code i is not read; every status change only hides the loading indicator.
    	hideLoading();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
