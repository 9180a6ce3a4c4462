/*
 * Formats stored account strings for display.
 */
package app.core.utils;

/** How an account is shown to the user. */
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * A phone account sent as "area:number" is shown as "+area number"; an e-mail or a plain
     * number as it is; null as "".
     */
    public static String formatAccount(String account) {
        if (account == null) {
            return "";
        }
        // Only the first colon splits the string; anything after it stays in the number part.
        int colon = account.indexOf(':');
        if (colon < 0) {
            return account;
        }
        String area = account.substring(0, colon);
        // A plus sign is added only when one is missing. For example, "86:12345" becomes "+86
        // 12345" and "+44:123" becomes "+44 123".
        return (area.startsWith("+") ? area : "+" + area) + " " + account.substring(colon + 1);
    }
}
