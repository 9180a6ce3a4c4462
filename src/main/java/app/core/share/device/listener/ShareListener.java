package app.core.share.device.listener;

import android.content.Context;

import com.lib.sdk.bean.share.OtherShareDevUserBean;

import java.util.List;

import app.core.device.share.result.ShareAddResult;

/**
 * What ShareManager tells the device list about the devices other accounts share with the user.
 */
public interface ShareListener {
    void onShareItemClick(int position, OtherShareDevUserBean bean);

    /** Whether shares still wait for the user's answer, after the list was loaded. */
    void onShareWaitingChanged(boolean hasWaiting);

    /** A share was accepted or refused; whether others still wait. */
    void onShareStateChanged(boolean hasWaiting);

    void onShareListLoaded(List<OtherShareDevUserBean> devList);

    void onAddShareResult(boolean success, ShareAddResult result);

    Context getContext();
}
