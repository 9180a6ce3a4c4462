/*
 * Setup screen that configures a device onto a router by showing a QR code. On creation it finds
 * its views, makes the back arrow finish the screen, and asks the presenter for the code bitmap.
 * If no bitmap is returned, it shows the failure toast at once. The presenter reports the outcome
 * later through onSetDevToRouterResult, which shows the success or failure toast.
 */
package com.xm.activity.device.router.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ui.controls.XTitleBar;

import app.funsdk.xm.res.R;
import lib.config.result.ConfigResult;
import lib.xm.mvp.base.BaseActivity;
import lib.xm.mvp.device.router.presenter.SetDevToRouterPresenter;
import lib.xm.mvp.device.router.view.ISetDevToRouterView;

/**
 * @function 二维码配置设备
 */
public class SetDevToRouterByQrCodeActivity extends BaseActivity<SetDevToRouterPresenter>
        implements ISetDevToRouterView {
    public ImageView qrCodeView;
    public XTitleBar titleBar;

    @Override
    public SetDevToRouterPresenter createPresenter() {
        return new SetDevToRouterPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funsdk_xm_activity_dev_to_router_by_qr_code);
        findViews();
        initTitleBar();
        showQrCode();
    }

    public final void showQrCode() {
        // showQrCode runs last in onCreate, because qrCodeView is only assigned in findViews.
        Bitmap bitmap = presenter.getQrCodeBitmap();
        if (bitmap != null) {
            qrCodeView.setImageBitmap(bitmap);
        } else {
            // A missing bitmap shows the same message as a failed configuration result, and the
            // image view is left empty.
            showToast(getString(R.string.libfunsdk_set_dev_to_router_f), 0x01);
        }
    }

    public final void initTitleBar() {
        // findViews must run before this, or titleBar is still null.
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                SetDevToRouterByQrCodeActivity.this.finish();
            }
        });
    }

    public final void findViews() {
        titleBar = findViewById(R.id.xb_set_dev_to_router);
        qrCodeView = findViewById(R.id.iv_qr_code);
    }

    @Override
    public void onSetDevToRouterResult(boolean success, ConfigResult error) {
        if (success){
            showToast(getString(R.string.libfunsdk_set_dev_to_router_s), 0x01);
        }else {
            showToast(getString(R.string.libfunsdk_set_dev_to_router_f), 0x01);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
