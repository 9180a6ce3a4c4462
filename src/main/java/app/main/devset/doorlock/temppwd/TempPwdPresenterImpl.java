/*
 * Reads and writes the temporary-password document through the door-lock config client and reports
 * to the view. A read parses the JSON into a TempPasswdBean and turns a missing password into
 * null, so the view sees null for none. A failed read shows an error toast and still calls the
 * view with null. A failed write only shows the toast; a successful write calls onSaveSuccess.
 */
package app.main.devset.doorlock.temppwd;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockBean;

import app.main.devset.doorlock.DoorLockConfigClient;
import app.module.device.devconfig.ConfigCallback;

/**
 * The temporary password is the device's door-lock document Consumer.DoorLockTempPasswd; a
 * document without a password counts as none.
 */
public class TempPwdPresenterImpl implements TempPwdPresenter {

    private final Activity activity;
    private final TempPwdView view;
    private final DoorLockConfigClient client = new DoorLockConfigClient();

    public TempPwdPresenterImpl(Activity activity, TempPwdView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void getTempPassword(String devId, int channel) {
        client.get(devId, DoorLockConfigClient.TEMP_PASSWORD, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // A null reply yields a null bean without calling the parser.
                DoorLockBean.TempPasswdBean bean = json == null ? null : JSON.parseObject(json, DoorLockBean.TempPasswdBean.class);
                // A reply whose Passwd is absent or empty is handed on exactly like no reply at
                // all.
                if (bean != null && TextUtils.isEmpty(bean.Passwd)) {
                    bean = null;
                }
                view.onTempPasswordResult(bean);
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                showError(errMsg);
                view.onTempPasswordResult(null);
            }
        });
    }

    @Override
    public void setTempPassword(String devId, int channel, DoorLockBean.TempPasswdBean passwdBean) {
        client.set(devId, DoorLockConfigClient.TEMP_PASSWORD, passwdBean, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String json) {
                view.onSaveSuccess();
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                showError(errMsg);
            }
        });
    }

    /**
     * An empty errMsg falls back to the translated Save_Failed, also for a failed read; nothing
     * shows while the activity is finishing.
     */
    private void showError(String errMsg) {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, TextUtils.isEmpty(errMsg) ? FunSDK.TS("Save_Failed") : errMsg, Toast.LENGTH_LONG).show();
        }
    }
}
