/*
 * Static helpers that build and show the app's dialogs: message dialogs with one to three buttons
 * on CustomDialog, text input through EditTextDialog, device login through DeviceSettingsDialog,
 * and device password setup through ModifyPwdDialog. Most message dialogs first pass isThrottled
 * with their message. That call records the time under that key and drops a repeat within five
 * seconds. Their buttons, and in most cases their dismiss listeners, then call clearThrottle so
 * the same message can open again at once. Password dialogs are kept per device serial number in
 * devicePwdDialogs, so a second request reshows the stored one, and dismissDialogBySn or
 * dismissAllDialogs closes it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.sydevia.activity.localset.FeedbackWebViewActivity;
import com.sydevia.activity.retrievepassword.view.RetrievePasswordActivity;
import com.sydevia.dialog.EditTextDialog;

import androidx.fragment.app.FragmentActivity;

import app.misc.NotificationUtils;
import app.misc.PasswordUtils;
import app.main.listener.DevicePasswordCallback;
import app.main.listener.OnPasswordInputListener;
import app.devicelist.share.DeviceSettingsManager;
import app.base.util.SharedPrefsHelper;
import app.base.util.CommonUtils;
import app.runtime.context.AppContext;
import framework.ui.dialog.DeviceSettingsDialog;
import app.alarm.push.DeviceCallback;
import app.codec.ByteCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use the class name and never need an instance; the two maps
 * below are shared by every caller in the process.
 */
public abstract class DialogHelper extends BaseDialog3 {
    /**
     * The gap is compared with <= in isThrottled, so a repeat exactly 5,000 ms after the recorded
     * time is still dropped.
     */
    private static final long THROTTLE_DURATION = 5000L; // 5秒节流时间

    /**
     * Maps a dialog key to the System.currentTimeMillis() time it was last let through. Keys are
     * message strings, SpannableString messages, or the SDBDeviceInfo of a login dialog. A key
     * stays until clearThrottle removes it or a later allowed call overwrites its time.
     */
    public static HashMap<Object, Long> throttleTimestamps = new HashMap<>();
    /**
     * Open device password dialogs keyed by serial number. showSetDevicePasswordDialog adds an
     * entry after show(), dismissDialog removes one, and dismissAllDialogs empties the map; those
     * removals lock on the map itself.
     */
    public static HashMap<String, ModifyPwdDialog> devicePwdDialogs = new HashMap<>();

    /**
     * Confirm dialog without a title: message, a confirm button (confirmListener) and a cancel
     * button (cancelListener); either may be null.
     */
    public static final void showConfirmDialog(Context context, final String message,
            final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
        // A dead context or a message still inside its five-second window ends the call before any
        // dialog is built. The throttle check comes second, so a dead context never records a
        // timestamp.
        if (!CommonUtils.isContextAlive(context) || isThrottled(message)) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        // The caller's listener runs before the dialog closes, so it can still read the dialog's
        // state; a null listener leaves the button as a plain close.
        dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // Clearing on dismiss covers the buttons and any other way the dialog closes, so the same
        // message can be shown again right away instead of waiting out the five seconds.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                clearThrottle(message);
            }
        });
        dialog.show();
    }

    /**
     * 显示确认对话框
     * 
     * @param context         上下文
     * @param message         确认信息
     * @param confirmListener 确认点击监听器
     */
    public static final void showConfirmDialog(Context context, String title, final String message,
            final View.OnClickListener confirmListener) {
        // Any exception while building the dialog is caught and printed, so a failure never
        // reaches the caller; a throttle key recorded just before stays until its window runs out.
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;

            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setTitle(title);
            // The button clears the key itself as well as through the dismiss listener. Removing a
            // key twice changes nothing, because removeThrottleKey checks containsKey first.
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two buttons as the other confirm/cancel dialogs, with the caller's gravity constant,
     * such as Gravity.CENTER or Gravity.START, handed to CustomDialog.setGravity.
     */
    public static final void showOkCancelDialogWithGravity(Context context, String message,
            final View.OnClickListener okListener, final View.OnClickListener cancelListener, int gravity) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (okListener != null)
                        okListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            // The dismiss listener here is empty, so only the two buttons clear the message key.
            // If the dialog closes some other way, the same message is blocked until five seconds
            // after it was recorded.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {

                }
            });
            dialog.setCancelable(true);
            dialog.setGravity(gravity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive label comes from the "ok" key rather than "confirm". Otherwise the flow matches
     * the other two-button dialogs: caller listener, dismiss, clear the key.
     */
    public static final void showOkCancelDialog(Context context, String message,
            final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(FunSDK.TS("ok"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (okListener != null)
                        okListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            // The listener calls dismiss on the DialogInterface it receives before clearing the
            // key; after a button press the key is cleared twice, and the second removal finds
            // nothing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    arg0.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Titled variant of the confirm/cancel pair. Both buttons and the dismiss listener free the
     * key, so however the dialog closes, the message can reappear at once.
     */
    public static void showConfirmCancelDialog(Context context, String title, String message,
            final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;

            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setTitle(title);

            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the untitled confirm/cancel pair, except the caller's cancelable flag goes to
     * CustomDialog.setCancelable.
     */
    public static final void showConfirmCancelDialogCancelable(Context context, String message,
            final View.OnClickListener confirmListener, final View.OnClickListener cancelListener,
            boolean cancelable) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm-only dialog with a caller-chosen cancelable flag; the button and the dismiss
     * listener both free the message key.
     */
    public static final void showConfirmDialogCancelable(Context context, String message,
            final View.OnClickListener confirmListener, boolean cancelable) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two caller-labelled buttons plus a display time handed to CustomDialog.setTimeout;
     * setCancelable(false) is applied.
     */
    public static final void showTimedDialog(Context context, String message, String negativeButtonText,
            String positiveButtonText, long showTimeInMs, final View.OnClickListener negativeButtonListener,
            final View.OnClickListener positiveButtonListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            // A non-positive time, for example 0, returns without a dialog. isThrottled has
            // already recorded the message, so the same message is refused for the next five
            // seconds.
            if (showTimeInMs <= 0)
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(false);
            // setTimeout gets the same millisecond value that passed the positive check above,
            // after the buttons and dismiss listener are in place.
            dialog.setTimeout(showTimeInMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies both labels and both listeners, negative first in the argument list;
     * there is no title and the dialog is cancelable. showNotificationPermissionDialog builds its
     * prompt through this method.
     */
    public static final void showDialogWithCustomButtons(Context context, String message, String negativeButtonText,
                                                         String positiveButtonText, final View.OnClickListener negativeButtonListener,
                                                         final View.OnClickListener positiveButtonListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showDialogWithCustomButtons, with the cancelable flag left to the caller.
     */
    public static final void showDialogWithCustomButtonsCancelable(Context context, String message,
            String negativeButtonText, String positiveButtonText, final View.OnClickListener negativeButtonListener,
            final View.OnClickListener positiveButtonListener, boolean cancelable) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Titled form of the custom-button dialog. The short wrappers near the end of the class
     * (showTipWithAction, showChoiceDialog, showConfirm, showTitleDialog, showDeleteDialog,
     * showDialogWithCustomButtonsAndCancelable) all forward here, the untitled ones passing null
     * as title.
     */
    public static final void showDialogWithCustomButtonsCancelable(Context context, String title, String message,
            String negativeButtonText, String positiveButtonText, final View.OnClickListener negativeButtonListener,
            final View.OnClickListener positiveButtonListener, boolean cancelable) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setTitle(title);

            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before restarting the current device. Both buttons leave the screen, and the dialog is
     * set not cancelable.
     */
    public static void showRebootDialog(final Activity activity, final String message) {
        try {
            if (!CommonUtils.isContextAlive(activity))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(message);
            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    // Cancelling finishes the calling activity before closing the dialog, so
                    // declining also leaves the screen.
                    activity.finish();
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                public void onClick(View v) {
                    // The command body is a JSON object with Action set to Reboot.
                    // HandleConfigData.getSendData wraps it under the OPMachine name, and it is
                    // sent as bytes to the device that DataCenter holds as current. The numeric
                    // arguments go to FunSDK.DevCmdGeneral as they stand.
                    JSONObject object = new JSONObject();
                    object.put("Action", "Reboot");
                    FunSDK.DevCmdGeneral(0, DataCenter.getInstance().getCurrentDevId(),
                            1450,
                            "OPMachine", 1024, 5000,
                            HandleConfigData.getSendData("OPMachine", "0x01", object).getBytes(),
                            -1, 0);
                    // A short dev_restart toast confirms the request. The application is then told
                    // MainActivity is pending before that activity is started, and last the dialog
                    // closes and the message key is freed.
                    Toast.makeText(activity, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                    ((MyApplication) activity.getApplication()).setPendingActivity(MainActivity.class.getSimpleName());
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message dialog whose dismissal can finish the activity. With exitApp true, any close ends
     * the calling activity unless StringUtils.contrast matches its simple class name with
     * MainActivity's.
     */
    public static final void showFeedbackDialog(final Activity activity, final String message, boolean exitApp) {
        try {
            if (!CommonUtils.isContextAlive(activity))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(message);
            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });

            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (exitApp && !StringUtils.contrast(activity.getClass().getSimpleName(),
                            MainActivity.class.getSimpleName()))
                        activity.finish();
                    clearThrottle(message);
                }
            });
            // The feedback button appears only for a non-empty access token that differs from the
            // literal with both fields blank. In that case the dialog is also made non-cancelable;
            // otherwise the cancelable setting is left as CustomDialog has it.
            String accessToken = DataCenter.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken) && !accessToken.equals("loginType=&&accessToken=")) {
                dialog.setNeutralButton(FunSDK.TS("feedback_title"), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // The intent is built on the application context from AppContext but
                        // started from the activity. Its feedback_jump_path_name extra, set to
                        // feedback, goes to FeedbackWebViewActivity.
                        Intent intent = new Intent(AppContext.getContext(), FeedbackWebViewActivity.class);
                        intent.putExtra("feedback_jump_path_name", "feedback");
                        activity.startActivity(intent);
                        clearThrottle(message);
                    }
                });
                dialog.setCancelable(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSetDevicePasswordDialog(final Activity activity, final SDBDeviceInfo deviceInfo,
                                                   final DevicePasswordCallback callback, final View.OnClickListener cancelClickListener) {
        // A dialog already stored for this serial is shown again and nothing new is built. This
        // check runs before the context check and calls deviceInfo.getSN(), so a null deviceInfo
        // ends in the catch block.
        try {
            if (showExistingDialog(deviceInfo.getSN()))
                return;
            if (!CommonUtils.isContextAlive(activity))
                return;
            final ModifyPwdDialog dialog = new ModifyPwdDialog(activity);
            dialog.setTitle(FunSDK.TS("TR_Pwd_Empty_Set_Tip"));
            String devName = deviceInfo.getDevName();
            String tip = devName + "\n" + FunSDK.TS("DevPwdInputTip");
            dialog.setTip(tip);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // PasswordUtils.isPasswordValid runs first, then the equality check with the
                    // repeated entry. Either failure returns and leaves the dialog open for
                    // another try; a mismatch also shows a New_Psd_Same toast.
                    String newPwd = dialog.getNewPassword();
                    String surePwd = dialog.getSurePassword();
                    if (!PasswordUtils.isPasswordValid(activity, newPwd, true)) {
                        return;
                    }

                    if (!StringUtils.contrast(newPwd, surePwd)) {
                        Toast.makeText(activity, FunSDK.TS("New_Psd_Same"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog is closed and unregistered before the callback runs. A callback
                    // that asks for the same serial's password dialog therefore builds a fresh
                    // dialog rather than reshowing this one.
                    dismissDialogBySn(deviceInfo.getSN());
                    if (callback != null)
                        callback.onPasswordSet(deviceInfo.getSN(), dialog.getNewPassword());
                }
            });

            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining stores the current hint version from CommonUtils.getPwdHintVersion
                    // under need_hint_modify_dev_pwd_version plus the serial. The entry is kept
                    // per device, and it is written before the dialog closes and the caller's
                    // cancel listener runs.
                    SharedPrefsHelper.getInstance(activity).putValue(
                            "need_hint_modify_dev_pwd_version" + deviceInfo.getSN(),
                            CommonUtils.getPwdHintVersion(activity));
                    dismissDialogBySn(deviceInfo.getSN());
                    if (cancelClickListener != null)
                        cancelClickListener.onClick(view);
                }
            });
            // Set not cancelable; the two buttons, dismissDialogBySn and dismissAllDialogs close
            // it.
            dialog.setCancelable(false);
            dialog.show();
            // Registered only after show() returns. If show throws, the catch leaves no entry, and
            // the next call for this serial builds a new dialog.
            devicePwdDialogs.put(deviceInfo.getSN(), dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No throttle, so repeated calls with the same message are not dropped. An empty or null label
     * falls back to the translated default, for example a null positiveButtonStr gives
     * FunSDK.TS("confirm"). The dialog is set not cancelable and its dismiss listener does
     * nothing.
     */
    public static final void showOptionalTextTwoButtonDialog(Context context, String message,
            String positiveButtonStr, String negativeButtonStr, final View.OnClickListener positiveButtonListener,
            final View.OnClickListener negativeButtonListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(TextUtils.isEmpty(positiveButtonStr) ? FunSDK.TS("confirm") : positiveButtonStr,
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            if (positiveButtonListener != null)
                                positiveButtonListener.onClick(arg0);
                            dialog.dismiss();
                        }
                    });
            dialog.setNegativeButton(TextUtils.isEmpty(negativeButtonStr) ? FunSDK.TS("cancel") : negativeButtonStr,
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            if (negativeButtonListener != null)
                                negativeButtonListener.onClick(arg0);
                            dialog.dismiss();
                        }
                    });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Titled two-button dialog passed Gravity.CENTER. Unlike the other custom-button methods, the
     * positive label and listener come before the negative ones in the arguments.
     */
    public static void showDialogWithCustomButtonsGravity(Context context, String title, String message,
            String positiveButtonText, String negativeButtonText, final View.OnClickListener positiveButtonListener,
            final View.OnClickListener negativeButtonListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setGravity(Gravity.CENTER);
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm-only titled dialog with the caller's gravity, set cancelable; the button and the
     * dismiss listener both free the message key.
     */
    public static final void showConfirmDialogWithGravity(Context context, String title, String message,
            final View.OnClickListener confirmListener, int gravity) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;

            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setTitle(title);
            dialog.setGravity(gravity);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showEditDialog(FragmentActivity activity, String title, String content,
            String hint, int inputType, EditTextDialog.EditTextCallback callback) {
        // Forwards to showEditDialogWithHint with an empty default text.
        showEditDialogWithHint(activity, title, content, hint, "", inputType, callback);
    }

    /** The same dialog telling a confirm listener instead of a callback. */
    public static final void showEditDialog(FragmentActivity activity, String title, String content,
            String hint, int inputType, final EditTextDialog.OnConfirmListener listener) {
        // Adapts the confirm listener to EditTextCallback: the entered text goes to onConfirm, and
        // a null listener makes the entry a no-op.
        showEditDialogWithHint(activity, title, content, hint, "", inputType, new EditTextDialog.EditTextCallback() {
            @Override
            public void onTextEntered(String text) {
                if (listener != null)
                    listener.onConfirm(text);
            }
        });
    }

    /**
     * No throttle here. Each call adds a new EditTextDialog fragment through the activity's
     * support FragmentManager under the tag onShowEditDialog, with title, content, hint, default
     * text, callback and input type set first.
     */
    public static final void showEditDialogWithHint(FragmentActivity activity, String title, String content,
            String hint, String defaultText, int inputType, EditTextDialog.EditTextCallback callback) {
        try {
            if (!CommonUtils.isContextAlive(activity))
                return;
            EditTextDialog dialog = new EditTextDialog();
            dialog.setTitleText(title);
            dialog.setContentText(content);
            dialog.setHintText(hint);
            dialog.setDefaultText(defaultText);
            dialog.setEditTextCallback(callback);
            dialog.setInputType(inputType);
            dialog.show(activity.getSupportFragmentManager(), "onShowEditDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showEditDialogWithHint plus DialogFragment.setCancelable, shown under its own tag
     * onShowEditDialog2.
     */
    public static final void showEditDialogCancelable(FragmentActivity activity, String title, String content,
            String hint, String defaultText, int inputType, EditTextDialog.EditTextCallback callback,
            boolean cancelable) {
        try {
            if (!CommonUtils.isContextAlive(activity))
                return;
            EditTextDialog dialog = new EditTextDialog();
            dialog.setTitleText(title);
            dialog.setContentText(content);
            dialog.setHintText(hint);
            dialog.setDefaultText(defaultText);
            dialog.setEditTextCallback(callback);
            dialog.setInputType(inputType);
            dialog.setCancelable(cancelable);
            dialog.show(activity.getSupportFragmentManager(), "onShowEditDialog2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotificationPermissionDialog(final String title, final String msg) {
        // Without an application context, or with one isContextAlive rejects, nothing is stored or
        // shown.
        if(AppContext.getContext() == null) return;
        try {
            if (!CommonUtils.isContextAlive(AppContext.getContext()))
                return;

            long lastTips = SharedPrefsHelper.getInstance(AppContext.getContext())
                    .getLong("show_notification_permission_tips");
            // The prompt is spaced at least 1,800,000 ms, 30 minutes, apart. For example, with the
            // last prompt stored at 1,000,000 and now at 2,500,000, the gap of 1,500,000 is below
            // the limit and the call returns.
            if ((System.currentTimeMillis() - lastTips) < 1800000L)
                return;

            // The timestamp is saved before the dialog is requested. Even if
            // showDialogWithCustomButtons then drops the call, the next prompt still waits 30
            // minutes.
            SharedPrefsHelper.getInstance(AppContext.getContext())
                    .putLong("show_notification_permission_tips", System.currentTimeMillis());
            // title is passed as the dialog message. msg is used only as the long toast shown when
            // the user picks cancel, and Go_To_Setting opens the notification settings through
            // NotificationUtils.
            showDialogWithCustomButtons(AppContext.getContext(), title, FunSDK.TS("cancel"),
                    FunSDK.TS("Go_To_Setting"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotificationUtils.openNotificationSettings(AppContext.getContext());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showDefaultDeviceSettingsDialog(Activity activity, SDBDeviceInfo deviceInfo,
            int deviceIndex, DeviceCallback deviceCallback, boolean dismissable) {
        // Defaults: no tip, mode 2 and a hidden password, with the caller's dismissable flag
        // passed through.
        showDeviceSettingsDialog(activity, deviceInfo, deviceIndex, null, 2, false, deviceCallback, dismissable);
    }

    public static final void showDeviceSettingsDialog(final Activity activity, final SDBDeviceInfo deviceInfo,
            final int deviceIndex, String tip, int mode, boolean visiblePassword,
            final DeviceCallback deviceCallback,boolean dismissable) {
        try {
            if (!CommonUtils.isContextAlive(activity))
                return;
            // Throttled on the deviceInfo object rather than a message, so a second login dialog
            // for it within five seconds is dropped. The cancel, confirm and result paths below
            // each clear it.
            if (isThrottled(deviceInfo))
                return;
            final DeviceSettingsDialog dialog = new DeviceSettingsDialog(activity);
            dialog.setTitle("");
            // st_0_Devmac bytes are decoded as UTF-8 text by ByteCodec to give the device id. That
            // id is used for the SDK lookups, the retrieve intent and the stored password.
            String devId = ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac);
            dialog.setDevId(devId);
            TextUtils.isEmpty(FunSDK.DevGetLocalUserName(devId));
            TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(devId));
            if (tip != null)
                dialog.setTip(tip);
            // The retrieve button gets a listener only when all of these hold: mode is 2, the
            // device grants password modification, and DeviceSettingsManager allows editing for
            // this serial. The last login type must also not be 3, and FunSDK must hold no local
            // encryption token for the device. Otherwise the button is set with a null listener.
            boolean perEditable = DeviceSettingsManager.getInstance().isPasswordEditable(deviceInfo.getSN());
            if (mode == 2 && deviceInfo.hasPermissionModifyPwd() && perEditable && DataCenter.getInstance().getLastLoginType(activity) != 3
                    && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(devId)))
                dialog.setRetrieveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens RetrievePasswordActivity with the decoded device id as the devId
                        // extra, then calls dismiss(true) on the login dialog.
                        Intent intent = new Intent(activity.getApplicationContext(),
                                RetrievePasswordActivity.class);
                        intent.putExtra("devId", ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac));
                        activity.startActivity(intent);
                        dialog.dismiss(true);
                    }
                }, FunSDK.TS("TR_Retrieve_Password"));
            else
                dialog.setRetrieveButton(null, "TR_Retrieve_Password");

            dialog.setMode(mode);
            dialog.setPasswordVisible(visiblePassword);
            // In mode 2 the user name is prefilled from FunSDK's stored local name. It falls back
            // to admin when CommonUtils.isBlank reports that name blank. Other modes start with an
            // empty user name, and the password field starts empty in both cases.
            if (mode == 2) {
                String local = FunSDK.DevGetLocalUserName(ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac));
                if (CommonUtils.isBlank(local))
                    dialog.setUserName("admin");
                else
                    dialog.setUserName(local);
                dialog.setPassword("");
            } else {
                dialog.setUserName("");
                dialog.setPassword("");
            }
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel passes the inverse of the caller's dismissable flag to
                    // DeviceSettingsDialog.dismiss; for example, dismissable true gives
                    // dismiss(false).
                    dialog.dismiss(!dismissable);
                    clearThrottle(deviceInfo);
                }
            });
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before its fields are read. Both the password and
                    // its confirmation entry go to CommonUtils.setDevicePassword for the decoded
                    // device id. The caller then hears the deviceIndex it passed in, and the
                    // throttle key is freed.
                    dialog.dismiss(true);
                    String pass = dialog.getPassword();
                    String confirm = dialog.getConfirmPassword();
                    if (deviceInfo != null)
                        CommonUtils.setDevicePassword(ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac), confirm, pass);
                    else
                        CommonUtils.setDevicePassword("192.168.10.1", confirm, pass);
                    if (deviceCallback != null)
                        deviceCallback.onSettingsChanged(deviceIndex);
                    clearThrottle(deviceInfo);
                }
            });
            // An unconfirmed result finishes the calling activity unless it is MainActivity. Any
            // result frees the deviceInfo key.
            dialog.setResultCallback(new DeviceSettingsDialog.ResultCallback() {
                @Override
                public void onResult(DialogInterface dialog, boolean confirmed) {
                    if (!confirmed)
                        if (!StringUtils.contrast(activity.getClass().getSimpleName(),
                                MainActivity.class.getSimpleName()))
                            activity.finish();
                    clearThrottle(deviceInfo);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showSpannableDialog(Context context, SpannableString message, String negativeButtonText,
            String positiveButtonText, final View.OnClickListener negativeButtonListener,
            final View.OnClickListener positiveButtonListener, boolean cancelable) {
        try {
            // Throttled on the SpannableString itself; unlike most methods here, no context check
            // comes first.
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setSpannableMessage(message);
            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as showSpannableDialog: caller labels and listeners, throttle on the message
     * object, cancelable left to the caller.
     */
    public static final void showSpannableTwoButtonDialog(Context context, SpannableString message,
            String negativeButtonText, String positiveButtonText, final View.OnClickListener negativeButtonListener,
            final View.OnClickListener positiveButtonListener, boolean cancelable) {
        try {
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setSpannableMessage(message);
            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showConfirmDialogSimple(Context context, String message,
            final View.OnClickListener confirmListener) {
        try {
            // Untitled confirm-only dialog, set cancelable, with the key freed by the button and
            // again by the dismiss listener.
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showDialogWithNoLongerPrompt(Context context, String message,
            final View.OnClickListener confirmListener, final View.OnClickListener cancelListener,
            final View.OnClickListener noLongerPromptListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (cancelListener != null)
                        cancelListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            // The neutral door_bell_nolonger_prompt button works like the other two: it runs its
            // optional listener, closes the dialog and frees the message key.
            dialog.setNeutralButton(FunSDK.TS("door_bell_nolonger_prompt"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (noLongerPromptListener != null)
                        noLongerPromptListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialogs use this name; it forwards to removeThrottleKey, so an unknown key changes
     * nothing.
     */
    public static void clearThrottle(Object target) {
        removeThrottleKey(target);
    }

    /**
     * Forwards to dismissDialog; a serial with no stored dialog does nothing.
     */
    public static void dismissDialogBySn(String sn) {
        dismissDialog(sn);
    }

    /**
     * Dismisses each stored dialog, skipping null values, then removes every entry at once while
     * holding the map's lock.
     */
    public static void dismissAllDialogs() {
        if (devicePwdDialogs != null) {
            synchronized (devicePwdDialogs) {
                for (Map.Entry<String, ModifyPwdDialog> entry : devicePwdDialogs.entrySet()) {
                    ModifyPwdDialog dialog = entry.getValue();
                    if (dialog != null)
                        dialog.dismiss();
                }
                devicePwdDialogs.clear();
            }
        }
    }

    /**
     * Removal happens under the map's lock, and the containsKey test means an absent key changes
     * nothing.
     */
    public static void removeThrottleKey(Object key) {
        if (throttleTimestamps != null) {
            synchronized (throttleTimestamps) {
                if (throttleTimestamps.containsKey(key))
                    throttleTimestamps.remove(key);
            }
        }
    }

    /**
     * Dismisses and removes the entry for sn; an entry whose value is null is left in the map.
     */
    public static void dismissDialog(String sn) {
        if (devicePwdDialogs != null) {
            synchronized (devicePwdDialogs) {
                if (devicePwdDialogs.containsKey(sn)) {
                    ModifyPwdDialog dialog = devicePwdDialogs.get(sn);
                    if (dialog != null) {
                        dialog.dismiss();
                        devicePwdDialogs.remove(sn);
                    }
                }
            }
        }
    }

    /**
     * Reshows a stored dialog and returns true, which tells showSetDevicePasswordDialog to build
     * nothing. It returns false when there is no entry or the value is null.
     */
    public static boolean showExistingDialog(String sn) {
        if (devicePwdDialogs != null) {
            synchronized (devicePwdDialogs) {
                if (devicePwdDialogs.containsKey(sn)) {
                    ModifyPwdDialog dialog = devicePwdDialogs.get(sn);
                    if (dialog != null) {
                        dialog.show();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Returns true if the same key was shown within the throttle window; otherwise records the current time.
    public static boolean isThrottled(Object message) {
        // For example, a key recorded at 10,000 ms is refused at 14,999 (gap 4,999) and at exactly
        // 15,000 (gap 5,000). It is let through at 15,001, and the timestamp is then overwritten.
        // A refused call leaves the stored time unchanged, so the window counts from the last
        // allowed call, not the last attempt.
        if (throttleTimestamps != null) {
            synchronized (throttleTimestamps) {
                if (throttleTimestamps.containsKey(message)) {
                    long last = throttleTimestamps.get(message);
                    if ((System.currentTimeMillis() - last) <= THROTTLE_DURATION) {
                        return true;
                    }
                }
            }
            // Reached for a new key or one outside the window; recording the current time here is
            // what starts the five-second block for the next call.
            throttleTimestamps.put(message, System.currentTimeMillis());
        }
        return false;
    }

    public static Dialog createDialog(Context context, View contentView) {
        // Zero width and height keep the window size of the custom_dialog style, and the dialog is
        // built cancelable on outside touch.
        return createDialogWithSize(context, contentView, 0, 0, null);
    }

    public static Dialog createDialogWithSize(Context context, View contentView, int width, int height, DialogInterface.OnDismissListener onDismissListener) {
        // Always passes cancelable true, so an outside touch closes the dialog at any size.
        return createDialogInternal(context, contentView, true, width, height, onDismissListener);
    }

    public static Dialog createDialogInternal(Context context, final View contentView, boolean cancelable, int width,
            int height, final DialogInterface.OnDismissListener onDismissListener) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return null;
            // Uses the custom_dialog style from the app resources; the window background is then
            // made transparent, so only the content view's own drawing shows.
            Dialog dialog = new Dialog(context, R.style.custom_dialog);
            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            // Size is applied, centred, when either dimension is non-zero, and then both are
            // written. For example, width 600 with height 0 sets lp.height to 0 as well. Negative
            // layout values such as ViewGroup.LayoutParams.MATCH_PARENT also pass this test.
            if (width != 0 || height != 0) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.width = width;
                lp.height = height;
                dialogWindow.setAttributes(lp);
            }
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog is shown here, before the dismiss listener and outside-touch setting are
            // applied. Callers get a dialog already on screen, or null on a dead context or an
            // exception.
            dialog.show();
            // On dismiss, the caller's listener runs first, then the content view is detached from
            // its parent. An Android view can have only one parent, so this lets the same view be
            // placed in a later dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (onDismissListener != null)
                        onDismissListener.onDismiss(dialog);
                    ((ViewGroup) contentView.getParent()).removeAllViews();
                }
            });
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One-button tip: the message and a confirm button. Throttled like the other message dialogs.
     */
    public static final void showTipDialog(Context context, String message, final View.OnClickListener confirmListener,
            boolean cancelable) {
        // Shared target of the tip wrappers below: the showTipDialog overloads, showTip,
        // showMessage and showAlertDialog come here with a null or given listener and a cancelable
        // flag.
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            if (isThrottled(message))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (confirmListener != null)
                        confirmListener.onClick(arg0);
                    dialog.dismiss();
                    clearThrottle(message);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    clearThrottle(message);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showTipDialog(Context context, String message, View.OnClickListener confirmListener) {
        // Fixes cancelable at true.
        showTipDialog(context, message, confirmListener, true);
    }

    public static final void showTipDialog(Context context, String message, boolean cancelable) {
        // No listener, so the confirm button only closes the dialog and frees the key.
        showTipDialog(context, message, null, cancelable);
    }

    public static final void showTip(Context context, String message, View.OnClickListener confirmListener) {
        // The same call as the listener overload of showTipDialog, cancelable true.
        showTipDialog(context, message, confirmListener, true);
    }

    public static final void showMessage(Context context, String message, View.OnClickListener confirmListener) {
        // The same call as showTip.
        showTipDialog(context, message, confirmListener, true);
    }

    public static final void showMessage(Context context, String message, boolean cancelable) {
        // The same call as showTipDialog(context, message, cancelable).
        showTipDialog(context, message, null, cancelable);
    }

    /** Not cancelable: it closes only through its button. */
    public static final void showAlertDialog(Context context, String message, View.OnClickListener confirmListener) {
        showTipDialog(context, message, confirmListener, false);
    }

    /** The tip with a cancel button beside the confirm button. */
    public static final void showTipWithAction(Context context, String message,
            View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Untitled. The caller's confirm listener fills the positive slot and cancel the negative
        // one, the reverse of their order in this method's arguments; cancelable is true.
        showDialogWithCustomButtonsCancelable(context, null, message, FunSDK.TS("cancel"), FunSDK.TS("confirm"),
                cancelListener, confirmListener, true);
    }

    public static final void showChoiceDialog(Context context, String message, String negativeButtonText,
            String positiveButtonText, View.OnClickListener negativeButtonListener,
            View.OnClickListener positiveButtonListener, boolean cancelable) {
        // Passes a null title and keeps the argument order, negative then positive.
        showDialogWithCustomButtonsCancelable(context, null, message, negativeButtonText, positiveButtonText,
                negativeButtonListener, positiveButtonListener, cancelable);
    }

    public static final void showConfirm(Context context, String message, String negativeButtonText,
            String positiveButtonText, View.OnClickListener negativeButtonListener,
            View.OnClickListener positiveButtonListener) {
        // Like showChoiceDialog with cancelable fixed at true.
        showDialogWithCustomButtonsCancelable(context, null, message, negativeButtonText, positiveButtonText,
                negativeButtonListener, positiveButtonListener, true);
    }

    /** Here the positive button comes first in the arguments, before the negative one. */
    public static final void showTitleDialog(Context context, String title, String message, String positiveButtonText,
            String negativeButtonText, View.OnClickListener positiveButtonListener,
            View.OnClickListener negativeButtonListener) {
        // Swaps the arguments back into the negative-first order of
        // showDialogWithCustomButtonsCancelable; cancelable is true.
        showDialogWithCustomButtonsCancelable(context, title, message, negativeButtonText, positiveButtonText,
                negativeButtonListener, positiveButtonListener, true);
    }

    public static final void showDialogWithCustomButtonsAndCancelable(Context context, String title, String message,
            String negativeButtonText, String positiveButtonText, View.OnClickListener negativeButtonListener,
            View.OnClickListener positiveButtonListener, boolean cancelable) {
        // Passes every argument through unchanged.
        showDialogWithCustomButtonsCancelable(context, title, message, negativeButtonText, positiveButtonText,
                negativeButtonListener, positiveButtonListener, cancelable);
    }

    /** Asks before deleting: cancel and delete buttons. */
    public static final void showDeleteDialog(Context context, String message, View.OnClickListener deleteListener,
            View.OnClickListener cancelListener, boolean cancelable) {
        // The translated Delete label goes on the positive button with deleteListener; the cancel
        // label and listener take the negative slot.
        showDialogWithCustomButtonsCancelable(context, null, message, FunSDK.TS("cancel"), FunSDK.TS("Delete"),
                cancelListener, deleteListener, cancelable);
    }

    /** The privacy terms (with their links) and the disagree / agree buttons; not throttled. */
    public static final void showPrivacyDialog(Context context, SpannableString message, String negativeButtonText,
            String positiveButtonText, final View.OnClickListener negativeButtonListener,
            final View.OnClickListener positiveButtonListener, boolean cancelable) {
        try {
            if (!CommonUtils.isContextAlive(context))
                return;
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setSpannableMessage(message);
            // Text is placed with Gravity.START. Each button closes the dialog before its listener
            // runs, the reverse of the message dialogs above, and cancelable is the caller's.
            dialog.setGravity(Gravity.START);
            dialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (negativeButtonListener != null)
                        negativeButtonListener.onClick(arg0);
                }
            });
            dialog.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (positiveButtonListener != null)
                        positiveButtonListener.onClick(arg0);
                }
            });
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows a view of the caller in a dialog that closes on an outside touch. */
    public static Dialog showDialog(Context context, View contentView) {
        // Forwards to createDialog, so it returns null on a dead context or failure, and the
        // content view is detached again on dismiss.
        return createDialog(context, contentView);
    }

    /** Closes every device password dialog. */
    public static void dismissAll() {
        // Forwards to dismissAllDialogs, which empties devicePwdDialogs.
        dismissAllDialogs();
    }

    /** The weak-password prompt: asks a new device password (see showSetDevicePasswordDialog). */
    public static void showPasswordErrorDialog(Activity activity, SDBDeviceInfo deviceInfo,
            DevicePasswordCallback callback, View.OnClickListener cancelClickListener) {
        showSetDevicePasswordDialog(activity, deviceInfo, callback, cancelClickListener);
    }

    public static void showPasswordDialog(Activity activity, SDBDeviceInfo deviceInfo,
            DevicePasswordCallback callback, View.OnClickListener cancelClickListener) {
        // The same forward as showPasswordErrorDialog for an Activity.
        showSetDevicePasswordDialog(activity, deviceInfo, callback, cancelClickListener);
    }

    public static void showModifyPasswordDialog(Activity activity, SDBDeviceInfo deviceInfo,
            final OnPasswordInputListener listener, View.OnClickListener cancelClickListener) {
        // Adapts OnPasswordInputListener to DevicePasswordCallback: the serial and new password
        // become onInput's arguments, and a null listener ignores them.
        showSetDevicePasswordDialog(activity, deviceInfo, new DevicePasswordCallback() {
            @Override
            public void onPasswordSet(String devId, String password) {
                if (listener != null)
                    listener.onInput(devId, password);
            }
        }, cancelClickListener);
    }

    /** The activity a context belongs to, else the activity on screen. */
    private static Activity activityOf(Context context) {
        // Walks down ContextWrapper base contexts until an Activity turns up; the self-reference
        // test stops a wrapper that is its own base from looping. A null base also ends the walk,
        // since null passes neither instanceof test, and AppContext's current activity is used
        // instead.
        Context c = context;
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper
                && ((android.content.ContextWrapper) c).getBaseContext() != c) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : AppContext.getCurrentActivity();
    }

    /**
     * showDeviceSettingsDialog for callers holding a context: the device login after a refused login.
     * Once it is given, a live view showing the device hears RetryPassEvent (before deviceCallback).
     */
    public static void showDevLoginDialog(Context context, SDBDeviceInfo deviceInfo, int deviceIndex,
            String tip, int mode, boolean visiblePassword, DeviceCallback deviceCallback, boolean dismissable) {
        // Nothing is shown when no activity can be found or deviceInfo is null.
        Activity activity = activityOf(context);
        if (activity != null && deviceInfo != null)
            showDeviceSettingsDialog(activity, deviceInfo, deviceIndex, tip, mode, visiblePassword, index -> {
                org.greenrobot.eventbus.EventBus.getDefault().post(
                        new app.main.player.RetryPassEvent(ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac)));
                if (deviceCallback != null)
                    deviceCallback.onSettingsChanged(index);
            }, dismissable);
    }

    public static void showPasswordErrorDialog(Context context, SDBDeviceInfo deviceInfo, int deviceIndex,
            String tip, int mode, boolean visiblePassword, DeviceCallback deviceCallback, boolean dismissable) {
        // Forwards every argument to showDevLoginDialog.
        showDevLoginDialog(context, deviceInfo, deviceIndex, tip, mode, visiblePassword, deviceCallback, dismissable);
    }

    /** dialogParam: the host's dismissable flag (Boolean). */
    public static void showPasswordDialog(Context context, SDBDeviceInfo deviceInfo, int deviceIndex,
            String tip, int mode, boolean visiblePassword, DeviceCallback deviceCallback, Object dialogParam) {
        // Only Boolean.TRUE counts as dismissable; null, false or an object of any other type
        // gives false.
        showDevLoginDialog(context, deviceInfo, deviceIndex, tip, mode, visiblePassword, deviceCallback,
                Boolean.TRUE.equals(dialogParam));
    }

    /** showDefaultDeviceSettingsDialog for callers holding a context. */
    public static void showLoginDialog(Context context, SDBDeviceInfo deviceInfo, int deviceIndex,
            DeviceCallback deviceCallback, boolean dismissable) {
        // Finds the activity as showDevLoginDialog does, but without the RetryPassEvent wrapper;
        // the defaults of showDefaultDeviceSettingsDialog apply.
        Activity activity = activityOf(context);
        if (activity != null && deviceInfo != null)
            showDefaultDeviceSettingsDialog(activity, deviceInfo, deviceIndex, deviceCallback, dismissable);
    }
}
