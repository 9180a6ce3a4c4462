package app.module.welcome.presenter;

import app.module.welcome.view.AdCallback;

/**
 * Splash advertisement of the welcome screen. No ad service is part of this build, so no ad is
 * ever loaded: show() answers that there is no ad, and the screen moves on to login.
 */
public class AdPresenter {

    public AdCallback callback;
    /** Address a tap on the ad opens; null while no ad is loaded. */
    public String adLinkUrl;
    public boolean adAvailable;
    public int screenWidth;
    public int screenHeight;

    public AdPresenter(AdCallback callback) {
        this.callback = callback;
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Reports the ad of this start to the callback. No ad service is connected, so the answer is
     * that there is no ad.
     */
    public void show() {
        if (callback == null) {
            return;
        }
        adLinkUrl = null;
        adAvailable = false;
        callback.onAdLoaded(false, null, null, null, null, 0, null);
    }

    /** True while an ad is loaded and not marked unavailable. */
    public boolean isAdAvailable() {
        return adAvailable && adLinkUrl != null;
    }

    public void setAdAvailable(boolean available) {
        this.adAvailable = available;
    }

    public String getAdUrl() {
        return adLinkUrl;
    }

    public void release() {
        callback = null;
    }
}
