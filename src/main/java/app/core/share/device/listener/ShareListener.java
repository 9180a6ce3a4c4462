/*
 * The callbacks ShareManager uses to report to the device list, all run on the main thread.
 */
package app.core.share.device.listener;

import android.content.Context;

import com.lib.sdk.bean.share.OtherShareDevUserBean;

import java.util.List;

import app.core.device.share.result.ShareAddResult;

/**
 * What ShareManager tells the device list about the devices other accounts share with the user.
 */
public interface ShareListener {
    /**
     * position is the item's index in the list last given to onShareListLoaded.
     */
    void onShareItemClick(int position, OtherShareDevUserBean bean);

    /** A share was refused; whether the refusal went through (the list shows it as arg 2). */
    void onShareWaitingChanged(boolean success);

    /** A share was accepted; whether the acceptance went through (the list shows it as arg 1). */
    void onShareStateChanged(boolean success);

    /**
     * The list may be null, since ShareManager passes on what the share service returns.
     */
    void onShareListLoaded(List<OtherShareDevUserBean> devList);

    void onAddShareResult(boolean success, ShareAddResult result);

    /**
     * The context the list runs in.
     */
    Context getContext();
}
