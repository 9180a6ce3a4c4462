/*
 * Common base for dialogs that also take FunSDK results and view clicks. It holds the Dialog and
 * an optional host activity, finds the layout whose texts get translated, styles the dialog window
 * and toggles password fields. It also keeps static Wi-Fi security fields that parseWifiSecurity
 * fills from a security string.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lib.IFunSDKResult;
import com.mobile.lite.R;

import androidx.fragment.app.FragmentActivity;

import app.misc.StatusBarUtils;

public abstract class BaseDialog3 implements View.OnClickListener, IFunSDKResult {
    /**
     * Subclasses create and own this; applyDialogStyle does nothing while it is null.
     */
    public  Dialog dialog;
    /**
     * Only read by findRootLayout, as a fallback when no layoutRoot view exists.
     */
    public  FragmentActivity host;
    /**
     * Static, so every dialog shares them; both stay empty until parseWifiSecurity matches a case.
     */
    public static String encryptionType = "";
    public static String authType = "";
    /**
     * WPA2 is tested before WPA, so "WPA2-PSK-TKIP" yields TKIP/WPA2 rather than TKIP/WPA. A
     * string containing WEP but no WPA matches nothing and leaves both fields unchanged.
     */
    public static void parseWifiSecurity(String str) {
        if (str.contains("WPA2") && str.contains("CCMP")) { // WPA2-PSK-CCMP
            encryptionType = "AES";
            authType = "WPA2";
        } else if (str.contains("WPA2") && str.contains("TKIP")) { // WPA2-PSK-TKIP
            encryptionType = "TKIP";
            authType = "WPA2";
        } else if (str.contains("WPA") && str.contains("TKIP")) { // WPA-PSK-TKIP
            encryptionType = "TKIP";
            authType = "WPA";
        } else if (str.contains("WPA") && str.contains("CCMP")) { // WPA-PSK-CCMP
            encryptionType = "AES";
            authType = "WPA";
        } else if (!str.contains("WEP")) {
            encryptionType = "NONE";
            authType = "OPEN";
        }
    }

    /**
     * Prefers the view with id layoutRoot. Otherwise it climbs from the parent of the host's
     * focused view to the topmost ViewGroup ancestor, and returns null if neither is found.
     */
    public ViewGroup findRootLayout(View mainView) {
        ViewGroup rootLayout = mainView.findViewById(R.id.layoutRoot);

        // 如果没有找到根View，并且存在activity，则获取activity的getCurrentFocus为根view
        if (rootLayout == null && host != null) {
            View currentFocus = host.getCurrentFocus();
            if (currentFocus != null) {
                if (currentFocus.getParent() != null) {
                    rootLayout = (ViewGroup) currentFocus.getParent();
                    while ((rootLayout.getParent()) instanceof ViewGroup) {
                        rootLayout = (ViewGroup) rootLayout.getParent();
                    }
                } else {
                    // A focused view with no parent is taken as the root itself.
                    rootLayout = (ViewGroup) currentFocus;
                }
            }
        }

        return rootLayout;
    }

    /**
     * 切换指定editText的密码显示/隐藏状态
     */
    public void togglePasswordVisibility(View mainView, int editTextId) {
        EditText editText = mainView.findViewById(editTextId);

        // 如果是隐藏的，则设置为不隐藏的模式
        // 因为初始是空白的，所以明文的监听器反而是空的
        if (editText.getTransformationMethod() == null) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            editText.setTransformationMethod(null);
        }
        // 设置光标到尾部
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * 设置对应的对话框的样式，主要是全屏和StatusBar颜色
     */
    public void applyDialogStyle(ViewGroup mainView) {
        if (dialog == null) return;
        try {
            // API 23 and newer get light status-bar mode and full screen; older versions only get
            // a black status bar. Exceptions are printed and swallowed, so a styling failure never
            // reaches the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtils.setStatusBarLightMode(dialog, true);
                StatusBarUtils.setFullScreen(dialog);
            } else {
                StatusBarUtils.setStatusBarColor(dialog, R.color.black);
            }

            StatusBarUtils.fitStatusBar(mainView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
