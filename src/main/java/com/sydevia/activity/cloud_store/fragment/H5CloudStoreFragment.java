/*
 * A web page fragment for the cloud store. It adds a title-bar alert icon when the page reports an
 * expired cloud plan, and it exposes a JavaScript method that opens the upload record screen.
 * Tapping the icon calls the page's cloudExpired function, so calls between the page and the app
 * go both ways here.
 */
package com.sydevia.activity.cloud_store.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.lib.sdk.entity.H5TitleBean;
import com.sydevia.activity.cloud_store.UploadRecordActivity;
import com.sydevia.base.BaseH5Fragment;

public final class H5CloudStoreFragment extends BaseH5Fragment {

    public static final void openUploadRecord(H5CloudStoreFragment this$0) {
        this$0.startActivity(new Intent(this$0.getActivity(), UploadRecordActivity.class));
    }

    public static final void onCloudExpiredClick(H5CloudStoreFragment this$0, View it) {
        this$0.webView.evaluateJavascript("javascript:XmAppJsSDK.cloudExpired()", null);
    }

    @Override
    public void updateTitleBar(H5TitleBean data) {
        super.updateTitleBar(data);
        // Title data without the expired flag, or null data, hides the icon again.
        if (data != null && true == data.cloudExpired) {
            titleBar.setSecondRightImageVisible(com.mobile.lite.R.drawable.ic_dev_permission_alarm);
            titleBar.setSecondRightIvVisible(0);
            titleBar.setSecondRightValue(0);
            ImageView it = titleBar.getSecondRightBtn();
            if (it != null) {
                it.setOnClickListener(given0 -> {
                    onCloudExpiredClick(this, given0);
                });
            }
        } else {
            titleBar.setSecondRightIvVisible(8);
        }
    }

    @JavascriptInterface
    public final void toUploadRecord() {
        Activity activity = getActivity();
        if (activity != null) {
            // JavaScript bridge calls do not arrive on the main thread, so starting the activity
            // is posted to the UI thread; when the fragment has no activity, the call is ignored.
            activity.runOnUiThread(() -> {
                openUploadRecord(this);
            });
        }
    }
}
