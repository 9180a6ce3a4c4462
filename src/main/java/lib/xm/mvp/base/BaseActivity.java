/*
 * Connects a sample screen to its presenter. onActivityCreated makes the presenter, hands it the
 * device id from the launching intent and sends CREATE. The screen's resume, stop and destroy then
 * follow as START, STOP and DESTROY. The presenter must exist before onResume, because every
 * lifecycle method uses it without a null check. Wait dialog, toast and navigation helpers sit on
 * top.
 */
package lib.xm.mvp.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import android.widget.Toast;

import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import lib.ui.mvp.base.BasePresenter;

/**
 * Base of the SDK sample screens (com.xm.activity): the screen's presenter, made in
 * createPresenter, works on the device whose id came in the "devId" extra and hears the screen's
 * lifecycle. turnToActivity opens another sample screen for the same device. The title bar's
 * back arrow closes the screen.
 */
public abstract class BaseActivity<P extends BasePresenter<?>> extends app.base.BaseActivity
        implements XTitleBar.LeftClickListener {

    /**
     * Key for the device id, read in onActivityCreated and written by turnToActivity.
     */
    public static final String EXTRA_DEV_ID = "devId";

    public P presenter;
    public int screenWidth;

    public abstract P createPresenter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        presenter = createPresenter();
        // A missing extra leaves the device id null.
        presenter.setDevId(getIntent().getStringExtra(EXTRA_DEV_ID));
        presenter.dispatchEvent(BasePresenter.Lifecycle.CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // START is sent from onResume, not onStart, so it follows every return to the foreground.
        presenter.dispatchEvent(BasePresenter.Lifecycle.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.dispatchEvent(BasePresenter.Lifecycle.STOP);
    }

    @Override
    public void onDestroy() {
        // DESTROY goes first so the presenter unregisters from the SDK and stops passing on
        // replies before the activity is torn down.
        presenter.dispatchEvent(BasePresenter.Lifecycle.DESTROY);
        hideWaitDialog();
        super.onDestroy();
    }

    public void showWaitDialog() {
        getLoadingDialog().show();
    }

    public void hideWaitDialog() {
        getLoadingDialog().dismiss();
    }

    /** duration 1 (Toast.LENGTH_LONG) shows the text long, anything else short. */
    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Opens another sample screen for this screen's device. */
    public void turnToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_DEV_ID, presenter.getDeviceId());
        startActivity(intent);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onResultCode(int viewId) {
        // The sample screens set their own click listeners; no view routes through here.
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Their SDK replies go to the presenter, which registers itself.
        return 0;
    }
}
