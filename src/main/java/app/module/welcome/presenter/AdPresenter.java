/*
 * Every step reports to the callback from the main-thread handler. Picture download answers are
 * posted back with handler.post before showAd or noAd run. Each show call ends in exactly one
 * onAdLoaded: true with a picture from showAd, or false from noAd. adLinkUrl and adAvailable are
 * reset at the start of every show. release nulls the callback, and each step checks it first, so
 * answers that arrive late are dropped.
 */
package app.module.welcome.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.sydevia.data.XMAdvertInfoBean;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.alarm.push.ad.AdData;
import app.alarm.push.request.CloudApi;
import app.core.net.api.ApiFactory;
import app.misc.FeatureFlags;
import app.module.welcome.view.AdCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Splash advertisement of the welcome screen. show() asks the vendor's server for the ad of the
 * app key (CloudApi.getAdvertInfo); when it is to be shown and has a picture, the picture is
 * loaded off the main thread, the callback gets it with the ad's link and length, and the time
 * left is counted down each second to 0 while the screen is in front. Anything else (no answer,
 * no ad, no picture) answers that there is no ad, and the screen moves on to login.
 */
public class AdPresenter {
    /**
     * TICK_MS is one countdown step. It is also the factor that turns the ad's time length into
     * milliseconds: a length of 5 gives msLeft 5000.
     */
    private static final long TICK_MS = 1000;
    /**
     * One client is shared by every presenter for the picture downloads.
     */
    private static final OkHttpClient PICTURES = new OkHttpClient();

    public AdCallback callback;
    /** Address a tap on the ad opens; null while no ad is loaded. */
    public String adLinkUrl;
    /**
     * Only showAd sets this to true, but setAdAvailable can overwrite it from outside.
     */
    public boolean adAvailable;
    public int screenWidth;
    public int screenHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds of the ad still to run. Each tick takes TICK_MS off, but only while the splash
     * is resumed.
     */
    private long msLeft;
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (callback == null) {
                return;
            }
            // The time runs only while the splash is in front, not while the opened ad is.
            Activity a = callback.getActivity();
            // An activity that is not a LifecycleOwner is treated as always in front, so its count
            // never pauses.
            if (!(a instanceof LifecycleOwner) || ((LifecycleOwner) a).getLifecycle().getCurrentState()
                    .isAtLeast(Lifecycle.State.RESUMED)) {
                // For example, 2500 becomes 1500, then 500, then 0; the clamp stops it from going
                // to -500, and onCountdown gets 0 once.
                msLeft = Math.max(0, msLeft - TICK_MS);
                callback.onCountdown((int) msLeft);
            }
            // callback is checked again because it may have become null during onCountdown. While
            // the splash is not resumed, msLeft does not change, so the tick keeps polling each
            // second until it is resumed.
            if (msLeft > 0 && callback != null) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AdPresenter(AdCallback callback) {
        this.callback = callback;
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /** Asks for the ad of this start and reports it to the callback (success false: no ad). */
    public void show() {
        if (callback == null) {
            return;
        }
        // Any countdown left from an earlier show is cancelled, so two never run at once.
        handler.removeCallbacks(countdown);
        adLinkUrl = null;
        adAvailable = false;
        // If the flags hold no app key, no request is made and the answer is no ad.
        String appKey = FeatureFlags.getValue(callback.getActivity(), "APP_KEY");
        if (TextUtils.isEmpty(appKey)) {
            noAd();
            return;
        }
        ApiFactory.create(CloudApi.class).getAdvertInfo(appKey)
                .enqueue(new RequestCallBack<BaseResponse<XMAdvertInfoBean>>() {
                    @Override
                    public void onSuccess(retrofit2.Response<BaseResponse<XMAdvertInfoBean>> response) {
                        // getData may be null; loadPicture turns that into noAd.
                        loadPicture(response.body().getData());
                    }

                    @Override
                    public void onError(String t) {
                        noAd();
                    }
                });
    }

    private void loadPicture(XMAdvertInfoBean ad) {
        // Only the first resource position's picture is used.
        List<XMAdvertInfoBean.AdvertResourcePosBean> pictures = ad == null ? null : ad.getAdvertResourcePos();
        String url = pictures == null || pictures.isEmpty() ? null : pictures.get(0).getResourceUrl();
        // No ad, an ad marked not to show, or a missing picture address all end in noAd before any
        // download starts.
        if (ad == null || !ad.isAdvertShow() || TextUtils.isEmpty(url)) {
            noAd();
            return;
        }
        Request request;
        // Request.Builder.url throws IllegalArgumentException for a malformed address or a scheme
        // other than http or https, which ends in noAd.
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            noAd();
            return;
        }
        PICTURES.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp runs these callbacks on a background thread, so the result is posted to
                // the main handler.
                handler.post(AdPresenter.this::noAd);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Bitmap bitmap = null;
                // try-with-resources closes the response after its body is read whole.
                try (Response r = response) {
                    byte[] bytes = r.isSuccessful() && r.body() != null ? r.body().bytes() : null;
                    // decodeByteArray returns null for bytes it cannot decode. A failed request or
                    // a read error also leaves bitmap null, and showAd turns any of these into
                    // noAd.
                    bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap picture = bitmap;
                // The lambda can only capture an effectively final variable, hence the copy into
                // picture.
                handler.post(() -> showAd(ad, url, picture));
            }
        });
    }

    private void showAd(XMAdvertInfoBean ad, String url, Bitmap bitmap) {
        if (callback == null) {
            return;
        }
        if (bitmap == null) {
            noAd();
            return;
        }
        // A null target address leaves isAdAvailable false even though the ad is shown.
        adLinkUrl = ad.getAdTargetUrl();
        adAvailable = true;
        // For example, a time length of 3 gives 3000 ms. A length of 0 reports 0 once and starts
        // no countdown.
        msLeft = ad.getTimeLong() * TICK_MS;
        // For example, ".../a.GIF?v=2" is lowercased and cut at the first ? or #, which leaves
        // ".../a.gif", so it counts as a GIF.
        boolean gif = url.toLowerCase(Locale.ROOT).split("[?#]")[0].endsWith(".gif");
        callback.onAdLoaded(true, bitmap, url, adLinkUrl, gif ? AdData.MediaType.PIC_GIF : AdData.MediaType.PIC,
                msLeft, AdData.PlacementType.SPLASH);
        // callback is checked again because onAdLoaded may have led to release.
        if (callback != null) {
            callback.onCountdown((int) msLeft);
        }
        if (msLeft > 0 && callback != null) {
            handler.postDelayed(countdown, TICK_MS);
        }
    }

    private void noAd() {
        if (callback == null) {
            return;
        }
        adLinkUrl = null;
        adAvailable = false;
        callback.onAdLoaded(false, null, null, null, null, 0, null);
    }

    /** True while an ad is loaded and not marked unavailable. */
    public boolean isAdAvailable() {
        // Both conditions are needed, so setAdAvailable(true) alone, without a loaded link, still
        // answers false.
        return adAvailable && adLinkUrl != null;
    }

    public void setAdAvailable(boolean available) {
        this.adAvailable = available;
    }

    public String getAdUrl() {
        return adLinkUrl;
    }

    /** Stops the countdown; nothing more is reported. */
    public void release() {
        // With callback null, any network answer still pending becomes a no-op, because every step
        // checks it.
        callback = null;
        handler.removeCallbacks(countdown);
    }
}
