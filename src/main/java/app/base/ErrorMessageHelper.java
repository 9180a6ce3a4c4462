/*
 * Turns SDK error results into dialogs on AppContext.getCurrentActivity(). A lazily created
 * singleton keeps a table of entries keyed on a pair of code and errorCode. handleError, showError
 * and the fall-through path of handleErrorWithCallback all end in handleErrorInternal. That method
 * checks individually handled error codes first, then the table, and last falls back to a message
 * found by reflection on EFUN_ERROR. It returns 0 when a specific dialog was shown or -400010 was
 * absorbed, and -1 for the restart prompt, the hidden input errors and the generic message.
 */
package app.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lib.EFUN_ERROR;
import com.lib.ErrorLink;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.WelcomePageActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;

import app.alarm.push.DeviceCallback;
import app.dialog.DialogHelper;
import app.runtime.context.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ErrorMessageHelper {

    /**
     * Scanned in insertion order, and the first entry matching both keys wins, so a later
     * duplicate pair is never reached.
     */
    public ArrayList<ErrorEntry> errorEntries;
    public static ErrorMessageHelper instance;

    /**
     * Messages pass through FunSDK.TS once, when the singleton is built, so the table keeps the
     * text as translated at that moment.
     */
    public ErrorMessageHelper(){
        errorEntries = new ArrayList<>();
        addErrorEntry(5109, -10009, FunSDK.TS("EE_LOGIN_ERROR"));
        addErrorEntry(5109, 0, FunSDK.TS("EE_LOGIN_ERROR"));
        addErrorEntry(5100, -10009, FunSDK.TS("EE_LOGIN_ERROR"));
        addErrorEntry(5004, -99992, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));
        addErrorEntry(5004, -200004, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));
        addErrorEntry(5000, -200001, FunSDK.TS("User_not_exist"));
        addErrorEntry(6201, -99990, FunSDK.TS("EE_NOT_FOUND_CD"));
        addErrorEntry(6201, -100000, FunSDK.TS("EE_NOT_FOUND_CD"));
        addErrorEntry(6003, -201110, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"));
        addErrorEntry(5501, -100000, FunSDK.TS("Device_not_online2"));
        addErrorEntry(5109, -11613, FunSDK.TS("connect_faile"));
        addErrorEntry(5046, -213706, FunSDK.TS("already_register_username"));
    }

    public static ErrorMessageHelper getInstance(){
        if(instance == null){
            instance = new ErrorMessageHelper();
        }
        return instance;
    }

    /**
     * Appends without checking for an existing pair; see the first-match rule on errorEntries.
     */
    public final void addErrorEntry(int code, int errorCode, String message){
        ErrorEntry entry = new ErrorEntry(code, errorCode, message);
        errorEntries.add(entry);
    }

    public int handleError(int code, int errorCode, String errStr, boolean isFinishAfterDismiss){
        // Passes showInputError false, so -11406 and -400009 return -1 with no dialog.
        return handleErrorInternal(code, errorCode, errStr, false, isFinishAfterDismiss);
    }

    /** Like handleError, but -11406 and -400009 are shown too. */
    public int showError(int code, int errorCode, String errStr, boolean isFinishAfterDismiss){
        return handleErrorInternal(code, errorCode, errStr, true, isFinishAfterDismiss);
    }


    public int handleErrorWithCallback(int code, int errorCode, String errStr, boolean isFinishAfterDismiss, DeviceCallback callback){
        // These codes open the device settings dialog for DataCenter's current device instead of a
        // message, with a different title and integer argument for -11302. Any other code goes
        // through handleError, so -11406 and -400009 stay hidden here too.
        if(errorCode == -11301 || errorCode == -11318){
            DialogHelper.showDeviceSettingsDialog(AppContext.getCurrentActivity(),
                    DataCenter.getInstance().findDeviceInfo(DataCenter.getInstance().getCurrentDevId()),
                    code,
                    FunSDK.TS("input_device_psd"), 2,true, callback, isFinishAfterDismiss);
            return 0;
        }
        if(errorCode == -11302){
            DialogHelper.showDeviceSettingsDialog(AppContext.getCurrentActivity(),
                    DataCenter.getInstance().findDeviceInfo(DataCenter.getInstance().getCurrentDevId()),
                    code, FunSDK.TS("TR_Dlg_User_Exit_Title"), 1, true, callback, isFinishAfterDismiss);
            return 0;
        }
        return handleError(code, errorCode, errStr, isFinishAfterDismiss);
    }

    public int handleErrorInternal(int code, int errorCode, String errStr, boolean showInputError, boolean isFinishAfterDismiss){
        // -605005 is handled here only while DataCenter reports a login; otherwise it goes through
        // the later checks.
        if (errorCode == -605005 && DataCenter.getInstance().isLoggedIn(AppContext.getCurrentActivity())) {
            DialogHelper.showOkCancelDialog(AppContext.getCurrentActivity(), FunSDK.TS("Network_Error_Restart_APP"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The welcome screen is scheduled through AlarmManager before exitApp runs, so
                    // it opens after the process exits; FLAG_IMMUTABLE meets the rule on recent
                    // Android that each PendingIntent declares its mutability.
                    Intent intent = new Intent(AppContext.getCurrentActivity().getApplicationContext(), WelcomePageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    MyApplication app = (MyApplication) AppContext.getCurrentActivity().getApplication();
                    PendingIntent restartIntent = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent); // 1秒钟后重启应用
                    app.exitApp();
                }
            }, null);
            // Returns -1 although a dialog is shown, unlike the 0 of the other dialog cases.
            return -1;
        }
        if (!showInputError) {
            // Only showError gets past this for these two codes.
            if (errorCode == -11406 || errorCode == -400009) {
                return -1;
            }
        }

        if (errorCode == -11503) {
            DialogHelper.showConfirmDialogSimple(AppContext.getCurrentActivity(), FunSDK.TS("Video_Enable_NotOpen"), null);
            return 0;
        }
        // The button finishes whichever activity is current at the moment of the tap, since
        // getCurrentActivity() is called inside onClick.
        if (errorCode == -604126) {
            String message = String.format(FunSDK.TS("TR_Add_Device_Error_Tip"));
            DialogHelper.showConfirmDialogCancelable(AppContext.getCurrentActivity(), message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.getCurrentActivity().finish();
                }
            }, false);
            return 0;
        }

        if (errorCode == -604127) {
            String message = String.format(FunSDK.TS("TR_Error_Add_Failed_By_Miss_Token_Tip"));
            DialogHelper.showConfirmDialogCancelable(AppContext.getCurrentActivity(), message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.getCurrentActivity().finish();
                }
            }, false);
            return 0;
        }

        // Reached for these codes through handleError or showError, because
        // handleErrorWithCallback intercepts them first; the text comes straight from
        // getErrorMessage and bypasses the table.
        if(errorCode == -11301 || errorCode == -11318){//设备配置, 密码错误
            String message = String.format(FunSDK.TS("TR_Error_Content") + ":%s", getErrorMessage(errorCode));
            DialogHelper.showFeedbackDialog(AppContext.getCurrentActivity(), message, isFinishAfterDismiss);
            return 0;
        } else if(errorCode == -70150 || errorCode == -11401) {
            DialogHelper.showRebootDialog(AppContext.getCurrentActivity(), FunSDK.TS("TR_Set_Success_And_Reboot"));
            return 0;
        } else if(errorCode == -400010){

            return 0;
        }

        // Both keys must match: (5004, -99992) shows the EE_ADD_DEVICE_EXSIT_ERROR text and
        // returns 0, while (5005, -99992) has no row and goes on to the generic message.
        for(ErrorEntry entry : errorEntries){
            if( entry.code == code && entry.errorCode == errorCode ) {
                String message = String.format(FunSDK.TS("TR_Error_Content") + ":%s", entry.message);
                DialogHelper.showFeedbackDialog(AppContext.getCurrentActivity(), message, isFinishAfterDismiss);
                return 0;
            }
        }

        String errorMessage = getErrorMessage(errorCode);
        String message;
        // The error code number is appended only when the text contains the unknown-error string.
        // For example, an errorCode with no annotated EFUN_ERROR field gives the error content, a
        // blank line, then the error code such as -12345. A null message skips the append and is
        // formatted as "null".
        if(errorMessage == null || !errorMessage.contains(FunSDK.TS("TR_Unknown_Error_Android"))){
            message = String.format(FunSDK.TS("TR_Error_Content") + ":%s", errorMessage);
        } else {
            message = String.format(FunSDK.TS("TR_Error_Content") + ":%s\n\n" + FunSDK.TS("TR_Error_Code") + ":%s", errorMessage, errorCode);
        }
        DialogHelper.showFeedbackDialog(AppContext.getCurrentActivity(), message, isFinishAfterDismiss);
        return -1;
    }

    public class ErrorEntry {

        public int code;
        public int errorCode;
        public String message;

        public ErrorEntry(int code, int errorCode, String message){
            this.code = code;
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    /**
     * Scans the public fields of EFUN_ERROR by reflection on every call and uses the first Integer
     * field equal to errorCode that carries an ErrorLink with a resId; fields failing any test are
     * skipped and the scan goes on. Field.get(null) on an instance field throws, which is printed
     * and treated as no value.
     */
    public static String getErrorMessage(int errorCode){
        Field [] list = EFUN_ERROR.class.getFields();
        for (Field field : list) {
            int id = -1;
            Object obj = null;
            try {
                obj = field.get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (obj == null) {
                continue;
            }

            if (obj instanceof Integer) {
                id = (Integer) obj;
            } else {
                continue;
            }

            if (id != errorCode) {
                continue;
            }

            ErrorLink annotation = field.getAnnotation(ErrorLink.class);
            if(annotation == null || annotation.resId() == null){
                continue;
            }
            annotation.resId();
            String message = FunSDK.TS(annotation.resId());
            // An empty translation gives the plain unknown-error text. A translation beginning
            // with "EE_" gives the resId followed by the unknown-error text in parentheses, which
            // makes handleErrorInternal append the code number.
            if(StringUtils.isStringNULL(message)){
                return FunSDK.TS("TR_Unknown_Error_Android");
            } else if(message.startsWith("EE_")){
                return annotation.resId() + "(" + FunSDK.TS("TR_Unknown_Error_Android") + ")";
            }
            return FunSDK.TS(annotation.resId());
        }
        // No matching field gives the unknown-error text.
        return  FunSDK.TS("TR_Unknown_Error_Android");
    }
}
