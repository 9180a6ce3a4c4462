package app.core.listener;

/**
 * A screen hosting players; a player asks it how to show the device login dialog when its
 * device refused the login.
 */
public interface ChannelCallback extends app.callback.PlayerHost {
    /** Passed on to DialogHelper.showPasswordDialog: whether the login dialog may be dismissed. */
    boolean getDialogParam();
}
