/*
 * Template for device pages. onActivityCreated calls initLayout, then posts onLoginSuccess(false)
 * to the main looper so it runs after the current message, and skips the call if the page is
 * already finishing. Results for views that reach onResultCode are forwarded to onViewClick. The
 * back key is ignored while backEnabled is false.
 */
package app.core.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.MsgContent;

import app.base.BaseActivity;

/**
 * Base of device pages: the subclass builds its layout in initLayout and handles taps on its
 * views in onViewClick. The device SDK logs into the device with the page's first request, so
 * onLoginSuccess, where the page starts its queries, follows once the layout is built.
 * setBackEnabled(false) keeps the user on the page (during a firmware upgrade, for instance).
 */
public abstract class BasePageActivity extends BaseActivity {

    /**
     * Public field: setBackEnabled writes it and onBackPressed reads it.
     */
    public boolean backEnabled = true;

    public abstract void initLayout();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initLayout();
        // Posted, so the page's views are laid out and translated before its queries start.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The page may have been finished while the post was waiting; in that case no queries
            // are started.
            if (!isFinishing()) {
                onLoginSuccess(false);
            }
        });
    }

    /**
     * The device is ready for the page's requests. needExecutingQueryChannelNameTask asks the page
     * to query the channel names as well.
     */
    public void onLoginSuccess(boolean needExecutingQueryChannelNameTask) {
    }

    @Override
    public void onResultCode(int viewId) {
        // The view id reaches onViewClick unchanged; the base onViewClick does nothing.
        onViewClick(viewId);
    }

    public void onViewClick(int id) {
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        // With back disabled the press is swallowed and the page stays open.
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    public Drawable getDrawableScaled(int id) {
        return getScaledDrawable(id);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Ignores every SDK answer; pages that send requests override this method.
        return 0;
    }
}
