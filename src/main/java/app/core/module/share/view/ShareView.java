/*
 * Callbacks SharePresenter runs on the main thread with each operation's result, plus getContext
 * for the screen's context. The success flags are true only when the share service returned 0.
 */
package app.core.module.share.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.lib.sdk.bean.share.MyShareUserInfoBean;
import com.lib.sdk.bean.share.SearchUserInfoBean;

import java.util.List;

/**
 * The device-share screen as SharePresenter drives it.
 */
public interface ShareView {
    Context getContext();

    void onSearchResult(List<SearchUserInfoBean> data);

    void onSharedUsersLoaded(List<MyShareUserInfoBean> users);

    void onShareResult(boolean success);

    void onCancelShareResult(boolean success);

    /** The QR code another account scans to take the share (null when it cannot be made). */
    void onQrBitmapLoaded(Bitmap bitmap);
}
