/*
 * Eager singleton that remembers how many shares were waiting at the last call and compares each
 * new count with it.
 */
package app.core.device;

import android.content.Context;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.ShareService;
import com.lib.sdk.bean.share.OtherShareDevUserBean;

/**
 * Tells the user, while the app is in front, that devices shared with them wait for an answer.
 */
public final class ShareNotifier {

    private static final ShareNotifier INSTANCE = new ShareNotifier();
    private int lastWaiting;

    private ShareNotifier() {
    }

    public static ShareNotifier getInstance() {
        return INSTANCE;
    }

    /** Shows a hint when more shares wait than at the last call. */
    public void notifyChanged(Context context) {
        int waiting = 0;
        for (OtherShareDevUserBean bean : ShareService.sharesToMe()) {
            // getShareState may be null; such entries are not counted.
            if (bean.getShareState() != null && bean.getShareState() == ShareService.WAITING) {
                waiting++;
            }
        }
        // With 1 waiting before and 2 now, the hint shows; with 2 before and 1 now, nothing shows.
        if (context != null && waiting > lastWaiting) {
            Toast.makeText(context, FunSDK.TS("TR_Is_Accpet_Or_Reject"), Toast.LENGTH_LONG).show();
        }
        // Stored even without a context, so a drop lowers the baseline and the next rise shows the
        // hint again.
        lastWaiting = waiting;
    }
}
