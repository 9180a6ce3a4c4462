/*
 * Personal settings screen with toggles for hardware decoding, a g-sensor switch, auto pop app,
 * face detection and face check, plus entries for changing the password and cancelling the
 * account. init runs initViews before loadSettings, because loadSettings writes stored values into
 * the views initViews looks up. Most toggles write their right value to shared preferences when
 * clicked, and hardware decoding is also applied to the decoder at once. Face detection is stored
 * under a key equal to the username and turned on through a camera permission and an activity
 * result. Account cancellation goes to FunSDK and its result comes back in OnFunSDKResult.
 */
package com.sydevia.activity.localset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.decoder.DecoderManaer;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.account.CancellationAccountActivity;
import com.sydevia.activity.account.ModifyUserPwdActivity;
import com.sydevia.data.MessageEvent;

import app.misc.FeatureFlags;
import app.dialog.DialogHelper;
import app.alarm.push.WifiPasswordStore;
import app.base.PermissionCheckActivity;
import app.base.ErrorMessageHelper;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.runtime.context.AppContext;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class PersonalSettingActivity extends PermissionCheckActivity {

    public XTitleBar titleBar;
    public ListSelectItem modifyPwdItem;
    public ListSelectItem hardDecodeItem;
    public ListSelectItem gsensorItem;
    public ListSelectItem autoPopAppItem;
    public ListSelectItem faceDetectItem;
    public ListSelectItem faceCheckItem;
    public Button cancelAccountBtn;

    /**
     * userId comes from FunSDK.RegUser in loadSettings and is passed to the account-cancellation
     * call.
     */
    public int userId, decodingType, loginType;
    public String username;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_setting);
        init();
    }

    public final void init() {
        initViews();
        loadSettings();
    }

    public void loadSettings() {
        loginType = DataCenter.getInstance().getLastLoginType(this);
        // Username is read from one of two preference keys depending on login type; for other
        // login types it is not set here.
        if (loginType == 1) {
            username = SharedPrefsHelper.getInstance(this).getString("user_username", "");
        } else if (DataCenter.getInstance().isSpecialLoginType(this)) {
            username = SharedPrefsHelper.getInstance(this).getString("user_sys_username_wechat", "");
        }
        userId = FunSDK.RegUser(this);
        decodingType = SharedPrefsHelper.getInstance(this).getInt("device_decoding_type", 0);
        hardDecodeItem.setRightImage(decodingType);
        gsensorItem.setRightImage(SharedPrefsHelper.getInstance(this).getInt("gsensor_switch", 0));
        autoPopAppItem.setRightImage(SharedPrefsHelper.getInstance(this).getInt("is_auto_pop_app", 0));
        // Face detection state is read with the username as key, defaulting to 0 (off).
        faceDetectItem.setRightImage(SharedPrefsHelper.getInstance(this).getInt(username, 0));
        if (DataCenter.getInstance().isLoggedIn(this)) {
            cancelAccountBtn.setVisibility(View.VISIBLE);
        } else {
            cancelAccountBtn.setVisibility(View.GONE);
        }
        faceCheckItem.setRightImage(SharedPrefsHelper.getInstance(PersonalSettingActivity.this).getInt("Dev_Face_Check", 0));
    }

    public void initViews() {
        titleBar = findViewById(R.id.personal_setting_title);
        titleBar.setLeftClick(() -> finish());
        modifyPwdItem = findViewById(R.id.personal_modify_psd);

        // The password change entry is shown only for login type 1.
        if (DataCenter.getInstance().getLastLoginType(this) == 1) {
            setViewVisibility2(R.id.personal_modify_psd, View.VISIBLE);
        } else {
            setViewVisibility2(R.id.personal_modify_psd, View.GONE);
        }
        modifyPwdItem.setOnClickListener(this);

        hardDecodeItem = findViewById(R.id.personal_open_hard_decoding);
        hardDecodeItem.setOnRightClick((view, viewId) -> {
            // A right value of 1 turns hardware decoding on; the same value is stored under
            // "device_decoding_type" and read back by loadSettings.
            DecoderManaer.SetEnableHDec(1 == hardDecodeItem.getRightValue());
            SharedPrefsHelper.getInstance(this).putInt("device_decoding_type", hardDecodeItem.getRightValue());
        });

        gsensorItem = findViewById(R.id.personal_gsensor_switch);
        gsensorItem.setOnRightClick((view, viewId) -> {
            SharedPrefsHelper.getInstance(getApplication()).putInt("gsensor_switch", gsensorItem.getRightValue());
        });

        autoPopAppItem = findViewById(R.id.auto_pop_app_switch);
        autoPopAppItem.setOnRightClick((view, viewId) -> {
            SharedPrefsHelper.getInstance(getApplication()).putInt("is_auto_pop_app", autoPopAppItem.getRightValue());
        });

        faceDetectItem = findViewById(R.id.switch_face_detect);
        int loginType = DataCenter.getInstance().getLastLoginType(this);
        // Face detection is shown only for login types 5 or 1, a Chinese locale as isChineseLocale
        // defines it, and the "FACE_DETECT_SWITCH" feature flag.
        if ((loginType == 5 || loginType == 1)
                && isChineseLocale()
                && FeatureFlags.isEnabled(this, "FACE_DETECT_SWITCH")) {
            faceDetectItem.setVisibility(View.VISIBLE);
        } else {
            faceDetectItem.setVisibility(View.GONE);
        }
        faceDetectItem.setOnRightClick((view, viewId) -> {
            // When the stored flag is 0 a click requests the camera permission; otherwise it
            // clears the flag to 0. The flag is set to 1 only in onActivityResult.
            if (SharedPrefsHelper.getInstance(this).getInt(username, 0) == 0) {
                checkPermissions(FunSDK.TS("No_Permission_CAMERA"),
                        "android.permission.CAMERA");
            } else {
                SharedPrefsHelper.getInstance(this).putInt(username, 0);
            }
        });

        cancelAccountBtn = findViewById(R.id.cancel_account_btn);
        cancelAccountBtn.setOnClickListener(this);

        faceCheckItem = findViewById(R.id.switch_face_check);
        faceCheckItem.setOnRightClick((view, viewId) -> {
            SharedPrefsHelper.getInstance(this).putInt("Dev_Face_Check", faceCheckItem.getRightValue());
        });
    }

    public final boolean isChineseLocale() {
        boolean isChinese = false;
        // Comparisons ignore case: zh_CN gives true, while zh_TW, zh_HK and en_US give false.
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0) {
            String country = Locale.getDefault().getCountry();
            if (country.compareToIgnoreCase("TW") != 0 && country.compareToIgnoreCase("HK") != 0) {
                isChinese = true;
            }
        }
        return isChinese;
    }

    @Override
    public void onResultCode(int id) {
        // Clicks judged too fast by the white-list manager are ignored.
        if (!WhiteListManager.getInstance().isFastClick(id)) {
            switch (id) {
                case R.id.personal_modify_psd:
                    Intent intent = new Intent(this, ModifyUserPwdActivity.class);
                    startActivity(intent);
                    break;
                case R.id.cancel_account_btn:
                    DialogHelper.showOkCancelDialog(this,
                            FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getSessionHelper().show();
                                    // Cancellation uses the registered userId; the loading dialog
                                    // stays until OnFunSDKResult handles CANCEL_ACCOUNT.
                                    FunSDK.SysCancellationAccount(userId, "", 0);
                                }
                            }, null);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // 注销账号
            case EUIMSG.CANCEL_ACCOUNT: {
                AppContext.dismissDialog();
                // A non-negative result counts as success; stored usernames and passwords are
                // cleared and MessageEvent(3) is posted only after the user confirms the dialog.
                if (msg.arg1 >= 0) {
                    DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("Cancel_Account_Success"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPrefsHelper.getInstance(PersonalSettingActivity.this).putString("user_username", "");
                                    WifiPasswordStore.getInstance(PersonalSettingActivity.this)
                                            .savePassword(PersonalSettingActivity.this, "");
                                    SharedPrefsHelper.getInstance(PersonalSettingActivity.this).putString("user_username_wechat", null);
                                    WifiPasswordStore.getInstance(PersonalSettingActivity.this)
                                            .saveWechatPassword(PersonalSettingActivity.this, "");
                                    EventBus.getDefault().post(new MessageEvent(3));
                                }
                            });
                } else if (msg.arg1 == -604302) {
                    String msg1 = msgContent.str;
                    Intent intent = new Intent(this, CancellationAccountActivity.class);
                    intent.putExtra("code_info", msg1);
                    startActivity(intent);
                } else {
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void onPermissionGranted(Permission permission) {
    }

    @Override
    public void onPermissionDenied(Permission permission) {
        // A denied camera permission sets the face detection switch back to off in the view.
        faceDetectItem.setRightImage(0);
    }

    @Override
    public void onSettingsResult(boolean isGranted, Permission permission) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; they are checked for any request
        // code, and OK stores 1 under the username.
        switch (resultCode) {
            case -1:
                SharedPrefsHelper.getInstance(this).putInt(username, 1);
                Toast.makeText(this, FunSDK.TS("collect_face_information_success"), Toast.LENGTH_SHORT).show();
                break;
            case 0:
                faceDetectItem.setRightImage(0);
                Toast.makeText(this, FunSDK.TS("collect_face_information_fail"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
