/*
 * Two requests the code step makes of its host: check a typed code for an account, or send a new
 * one.
 */
package app.core.feature.account.register.contract;

/** What the code step asks of its host: check the code typed for the account, or send one again. */
public interface VerificationCallback {
    void verifyCode(String account, String code);

    void resendCode();
}
