/*
 * Checks passwords, user names and phone numbers against fixed rules. ruleError is the single
 * password check that every validating alias calls, and the aliases can show its translated reason
 * as a toast. level rates a valid password for the strength label that bindStrengthView updates
 * while the user types. needModifyPassword compares a stored hint version per device with the
 * current one to decide whether to prompt for a password change.
 */
package app.misc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;

import java.util.regex.Pattern;

import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.common.widget.SimpleTextWatcher;

/**
 * Password and user name rules of accounts and devices. A valid password has 8 to 32
 * characters with at least one letter and one digit; its strength counts the kinds of
 * characters it mixes (letters, digits, other signs). A user name has 4 to 32 letters, digits
 * or _ - . @.
 */
public final class PasswordUtils {
    private static final int MIN_LENGTH = 8;
    private static final int MAX_LENGTH = 32;
    /**
     * Anchored, so the whole name must match: "ab" fails on length, and "ab cd" fails on the
     * space.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_.@\\-]{4,32}$");
    /**
     * An optional leading plus followed by 5 to 15 digits, with no spaces or dashes inside;
     * isPhoneNumber trims the text before matching.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");
    /**
     * The device id is appended to this prefix, giving one stored version per device.
     */
    private static final String KEY_HINT_VERSION = "need_hint_modify_dev_pwd_version";

    private PasswordUtils() {
    }

    /** The reason the password breaks the rule, or "" when it keeps it. */
    private static String ruleError(String password) {
        // A null or empty password gets the input tip instead of the rule text.
        if (TextUtils.isEmpty(password)) {
            return FunSDK.TS("DevPwdInputTip");
        }
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Character.isLetter and isDigit accept any script, so non-ASCII letters and digits
            // count toward the rule here.
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            }
        }
        // Length is counted in chars. "abc12345" (8 chars, letter and digit) passes, "abcdefgh"
        // fails for lack of a digit, and any 33-character password fails on length.
        if (password.length() < MIN_LENGTH || password.length() > MAX_LENGTH || !letter || !digit) {
            return FunSDK.TS("TR_Account_password_detail_rule");
        }
        return "";
    }

    public static boolean isPasswordValid(String password) {
        return ruleError(password).isEmpty();
    }

    /** Checks the rule; with showTip the reason is shown as a toast. */
    public static boolean isPasswordValid(Context context, String password, boolean showTip) {
        String error = ruleError(password);
        // A toast needs a context; without one the result is still returned, with no message
        // shown.
        if (!error.isEmpty() && showTip && context != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
        return error.isEmpty();
    }

    public static boolean validatePassword(Context context, String password, boolean showTip) {
        return isPasswordValid(context, password, showTip);
    }

    public static boolean isStrongPassword(Context context, String password, boolean showTip) {
        return isPasswordValid(context, password, showTip);
    }

    /** The reason the password is refused ("" when it is accepted); shown as a toast with showTip. */
    public static String checkPassword(Context context, String password, boolean showTip) {
        String error = ruleError(password);
        if (!error.isEmpty() && showTip && context != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
        return error;
    }

    public static String getPasswordErrorTip(Context context, String password, boolean strict) {
        return ruleError(password);
    }

    public static boolean isValidUsername(String userName) {
        return userName != null && USER_NAME.matcher(userName).matches();
    }

    /** Checks the user name and tells the user when it is empty or breaks the rule. */
    public static boolean isUserNameValid(Context context, String userName) {
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(context, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isValidUsername(userName)) {
            Toast.makeText(context, FunSDK.TS("illegal_username"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean validateUsername(Context context, String userName) {
        return isUserNameValid(context, userName);
    }

    public static boolean isPhoneNumber(String text) {
        // Surrounding white space is trimmed first, so " +12345 " counts as a phone number.
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    /**
     * Whether the user is to be asked again to change the device's weak password: until the
     * user declines the current version of that hint (DialogHelper keeps the declined version).
     */
    public static boolean needModifyPassword(Context context, String devId) {
        // The stored value is the hint version the user last declined for this device; it is 0
        // when nothing is stored.
        int declined = SharedPrefsHelper.getInstance(context).getInt(KEY_HINT_VERSION + devId, 0);
        // The prompt shows while that version is below the current one: with a current version of
        // 2, a stored 1 prompts again and a stored 2 does not.
        return declined < CommonUtils.getPwdHintVersion(context);
    }

    public static boolean needCheckPassword(Context context, String devId) {
        return needModifyPassword(context, devId);
    }

    public static boolean needsPassword(Context context, String devId) {
        return needModifyPassword(context, devId);
    }

    public static boolean isPasswordCheckEnabled(Context context, String devId) {
        return needModifyPassword(context, devId);
    }

    /** 0 weak, 1 middle, 2 strong: how many kinds of characters a valid password mixes. */
    public static int level(String password) {
        // Invalid passwords rate weak, so an 8-letter text with no digit shows the low label.
        if (!isPasswordValid(password)) {
            return 0;
        }
        int kinds = 0;
        if (password.matches(".*[A-Za-z].*")) {
            kinds++;
        }
        if (password.matches(".*[0-9].*")) {
            kinds++;
        }
        // Any character other than an ASCII letter or digit counts as a sign, including spaces and
        // non-ASCII letters.
        if (password.matches(".*[^A-Za-z0-9].*")) {
            kinds++;
        }
        // Three kinds rate strong; with fewer kinds, a length of 12 or more also rates strong.
        // "abc12345" is middle, while "abcdef123456" and "abc123!@" are strong.
        return kinds >= 3 ? 2 : (password.length() >= 12 ? 2 : 1);
    }

    /** Keeps the label showing the strength of what is typed in the field. */
    public static void bindStrengthView(Activity activity, EditText editText, final TextView levelView) {
        if (editText == null || levelView == null) {
            return;
        }
        // Each call adds a new listener, so binding the same field twice updates the label twice
        // per change.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                // An empty field clears the label instead of showing the weak level.
                if (text.isEmpty()) {
                    levelView.setText("");
                    return;
                }
                switch (level(text)) {
                    case 2:
                        levelView.setText(FunSDK.TS("Intelligent_level_Height"));
                        break;
                    case 1:
                        levelView.setText(FunSDK.TS("Intelligent_level_Middle"));
                        break;
                    default:
                        levelView.setText(FunSDK.TS("Intelligent_level_Low"));
                        break;
                }
            }
        });
    }

    public static void showPasswordLevel(Activity activity, EditText editText, TextView levelView) {
        bindStrengthView(activity, editText, levelView);
    }
}
