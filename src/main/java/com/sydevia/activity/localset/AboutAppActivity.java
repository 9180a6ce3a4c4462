/*
 * Shows the app's about screen: a version line, the current image and video save folders, a
 * permissions entry, and links to the privacy policy and user agreement. Clicks on the registered
 * views arrive in onResultCode by view id. From there the screen starts the folder picker, the
 * permission list, a web dialog or the hidden log screen. A folder pick comes back through
 * onActivityResult under request code 2 for images and 1 for videos, and is stored through
 * StoragePaths. refreshVersionAndPaths then rereads both paths, so the rows show what was stored.
 */
package com.sydevia.activity.localset;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ParseVersionUtils;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.log.LoggingActivity;
import com.sydevia.activity.permissionalarm.PermissionListActivity;
import com.sydevia.dialog.WebViewDlg;

import app.storage.StoragePaths;
import app.common.misc.NetworkHelper;
import app.misc.NotifyPermissionHelper;
import app.base.BaseActivity;
import app.runtime.context.AppContext;

public class AboutAppActivity extends BaseActivity
{
    public ListSelectItem imgPathItem;
    public ListSelectItem videoPathItem;
    public ListSelectItem permissionsItem;

    public XTitleBar titleBar;
    public TextView privacyPolicyView;
    public TextView userAgreementView;

    @Override
    public int OnFunSDKResult(Message event, MsgContent el) {
        // Any SDK message only dismisses the shared progress indicator; its content is not read.
        AppContext.hideProgress();
        return 0;
    }

    @Override
    public void onResultCode(int id) {
        switch (id) {
            case R.id.img_path:
                // The row's current text, trimmed, gives the picker its starting folder; request
                // code 2 marks the answer as the image folder in onActivityResult.
                Intent intent = new Intent(this, FileManagerActivity.class);
                String trim = imgPathItem.getRightText().trim();
                intent.putExtra("cur_path", trim);
                startActivityForResult(intent, 2);
                break;
            case R.id.video_path:
                // Request code 1 ties this picker result to the video folder.
                Intent intent2 = new Intent(this, FileManagerActivity.class);
                String trim2 = videoPathItem.getRightText().trim();
                intent2.putExtra("cur_path", trim2);
                startActivityForResult(intent2, 1);
                break;
            case R.id.lsi_permissions:
                startActivity(new Intent(this, PermissionListActivity.class));
                break;

            case R.id.xm_logo:
                // Four taps on the logo within five seconds open the log screen
                if (System.currentTimeMillis() - lastLogoClickTime > 5000) {
                    lastLogoClickTime = System.currentTimeMillis();
                    logoClickCount = 1;
                }else {
                    logoClickCount++;
                    if (logoClickCount == 4) {
                        Intent intent3 = new Intent();
                        intent3.setClass(this, LoggingActivity.class);
                        startActivity(intent3);
                        // Resetting to 0 means that, inside the same five-second window, four more
                        // taps are needed to open the log screen again.
                        logoClickCount = 0;
                    }
                }
                break;

            case R.id.privacy_policy:
                showWebDialog(NotifyPermissionHelper.getPrivacyPolicyUrl(this), FunSDK.TS("TR_Privacy_Policy"));
                break;
            case R.id.user_agreement:
                showWebDialog(NotifyPermissionHelper.getUserAgreementUrl(this), FunSDK.TS("TR_Service_Agreement"));
                break;

        }
    }

    /**
     * lastLogoClickTime is the start of the current tap run in milliseconds; at 0, the first tap
     * always begins a run.
     */
    public long lastLogoClickTime = 0;
    public int logoClickCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_app);

        findViewById(R.id.xm_logo).setOnClickListener(this);
        imgPathItem = findViewById(R.id.img_path);
        videoPathItem = findViewById(R.id.video_path);
        permissionsItem = findViewById(R.id.lsi_permissions);
        permissionsItem.setOnClickListener(this);
        imgPathItem.setOnClickListener(this);
        videoPathItem.setOnClickListener(this);


        findViewById(R.id.xm_logo).setOnClickListener(this);

        titleBar = findViewById(R.id.about_app_title);
        titleBar.setLeftClick(() -> finish());

        privacyPolicyView = findViewById(R.id.privacy_policy);
        privacyPolicyView.setOnClickListener(this);
        userAgreementView = findViewById(R.id.user_agreement);
        userAgreementView.setOnClickListener(this);

        // Devices at API 22 or lower hide the permissions row, since runtime permissions begin at
        // API 23.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            permissionsItem.setVisibility(View.GONE);
        }

        refreshVersionAndPaths();
    }

    public void refreshVersionAndPaths() {
        MyApplication app = (MyApplication) getApplication();
        // Builds the version line from the translated label, the version name and the version
        // code; a name of 1.2.3 and a code of 45 give the label followed by V1.2.3(45).
        setStringValue(R.id.version, String.format("%sV%s(%s)",
                FunSDK.TS("Version_With_Num"), ParseVersionUtils.getVersion(this),
                ParseVersionUtils.getVersionCode(this)));

        imgPathItem.setRightText(StoragePaths.getInstance(this).getImageSavePath(this));
        videoPathItem.setRightText(StoragePaths.getInstance(this).getVideoSavePath(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or a missing save_path extra leaves both stored paths
        // untouched and skips the refresh.
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("save_path") == null) {
            return;
        }
        if (requestCode == 2) {
            StoragePaths.getInstance(this).setImageSavePath(data.getStringExtra("save_path"));
        } else if (requestCode == 1) {
            StoragePaths.getInstance(this).setVideoSavePath(data.getStringExtra("save_path"));
        }
        refreshVersionAndPaths();
    }

    public final void showWebDialog(String url, String title) {
        // A network type of 0 is treated as offline, so a toast shows instead of the web page.
        int netType = NetworkHelper.getNetworkType(this);
        if (netType == 0) {
            Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
            return;
        }

        new WebViewDlg(url, title).show(getSupportFragmentManager(), "WebViewDlg");
    }
}
