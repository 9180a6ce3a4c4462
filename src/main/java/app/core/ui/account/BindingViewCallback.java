/*
 * The callbacks a verification-code resend countdown reports to its screen, in order: the lock at
 * the start, each tick, and the end.
 */
package app.core.ui.account;

/**
 * The resend countdown of a verification code, as CountDownView reports it: the tabs lock when it
 * starts, each second the seconds left, and the end.
 */
public interface BindingViewCallback {

    void onTabsDisabled();

    void onCountdownTick(int secondsLeft);

    void onCountdownFinish();
}
