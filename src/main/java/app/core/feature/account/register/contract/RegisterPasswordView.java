/*
 * Told the register result; success goes with a non-negative SDK code.
 */
package app.core.feature.account.register.contract;

/** The last step of the older register flow: the result of registering, with the SDK's code. */
public interface RegisterPasswordView {
    void onRegisterResult(boolean success, int sdkCode);
}
