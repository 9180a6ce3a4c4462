package app.common.module.account.forget.contract;

import android.content.Context;

/**
 * Host screen of the older forgotten-password flow (phone or e-mail step, code step, new
 * password step), and listener of its steps.
 */
public interface ForgetPwdView {
    Context getContext();

    /** Whether accounts can be found by phone number here (then the phone step may come first). */
    void onPhoneSupportChecked(boolean phoneSupported);

    void showEmailPage(boolean phoneAvailable);

    /** A reset code was sent to user: the code step follows. */
    void showVerificationPage(String user);

    /** The code was accepted: the new password step follows. */
    void showSetPasswordPage(String user, String code);

    void goBack();
}
