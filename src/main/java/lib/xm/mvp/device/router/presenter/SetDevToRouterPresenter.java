/*
 * Sets up a device over Wi-Fi. getQrCodeBitmap reads the current network, looks up its saved
 * password and renders the QR code. It then starts the SDK's Wi-Fi config and a main-thread
 * timeout of the same length. The first WIFI_CONFIG reply or the timeout, whichever comes first,
 * clears waiting and reports once to the view. Destroying the screen while waiting stops the
 * config and the timer. waiting is the shared flag that keeps these three paths from reporting
 * twice.
 */
package lib.xm.mvp.device.router.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;

import app.alarm.push.WifiPasswordStore;
import lib.config.result.ConfigResult;
import lib.ui.mvp.base.BasePresenter;
import lib.xm.mvp.device.router.view.ISetDevToRouterView;

/**
 * Wi-Fi setup by QR code: the phone shows the Wi-Fi it is on (name and the password kept for it)
 * as a standard Wi-Fi QR code ("WIFI:S:...;T:WPA;P:...;;") for a waiting device to read; the SDK
 * reports the device that joined, or after TIMEOUT_MS none did.
 */
public class SetDevToRouterPresenter extends BasePresenter<String> {

    public static final int QR_SIZE = 600;
    /**
     * Two minutes, used both as the SDK's own limit and as the local timer.
     */
    public static final int TIMEOUT_MS = 120 * 1000;

    public final ISetDevToRouterView view;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String ssid;
    public String password;
    public boolean waiting;

    /**
     * Runs on the main looper; if no reply has come by then, it stops the config and reports
     * TIMEOUT.
     */
    public final Runnable timeout = () -> {
        if (waiting) {
            waiting = false;
            FunSDK.DevStopWifiConfig();
            SetDevToRouterPresenter.this.view.onSetDevToRouterResult(false, new ConfigResult(ConfigResult.TIMEOUT, "timeout"));
        }
    };

    public SetDevToRouterPresenter(ISetDevToRouterView view) {
        this.view = view;
    }

    /** The Wi-Fi the phone is connected to, without the quotes Android puts around it. */
    @Override
    public String getModel() {
        return ssid;
    }

    /** The QR code to show, or null when the phone is on no Wi-Fi; starts waiting for a device. */
    public Bitmap getQrCodeBitmap() {
        Context context = view.getContext();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String name = info == null ? null : info.getSSID();
        // UNKNOWN_SSID is what Android reports when the network name is not available, so it
        // counts as no Wi-Fi.
        if (name == null || name.isEmpty() || WifiManager.UNKNOWN_SSID.equals(name)) {
            return null;
        }
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            // E.g. "Home" in quotes becomes Home; a name without surrounding quotes is kept as it
            // is.
            name = name.substring(1, name.length() - 1);
        }
        ssid = name;
        // The stored password may be null; it then goes into the code as an empty P field and to
        // the SDK as an empty password.
        password = WifiPasswordStore.getInstance(context).getPassword(context, ssid);
        String content = "WIFI:S:" + escape(ssid) + ";T:WPA;P:" + escape(password == null ? "" : password) + ";;";
        Bitmap bitmap;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Copies the 600x600 matrix pixel by pixel: set modules become black, the rest
                    // white.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // waiting is set only after the bitmap is built, so an encoding failure starts no config
        // and no timer.
        waiting = true;
        FunSDK.DevStartWifiConfig(getUserId(), deviceId, ssid, password == null ? "" : password, TIMEOUT_MS);
        handler.postDelayed(timeout, TIMEOUT_MS);
        return bitmap;
    }

    private static String escape(String s) {
        // Backslash, semicolon, comma, colon and double quote each get a backslash in front; e.g.
        // a;b becomes a\;b, so the name or password cannot end a field early.
        return s.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    @Override
    public void onSdkResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.WIFI_CONFIG || !waiting) {
            return;
        }
        waiting = false;
        // Removing the timer keeps it from reporting a second time.
        handler.removeCallbacks(timeout);
        if (msg.arg1 < 0) {
            view.onSetDevToRouterResult(false, new ConfigResult(msg.arg1, msgContent.str));
        } else {
            view.onSetDevToRouterResult(true, null);
        }
    }

    @Override
    public void dispatchEvent(Lifecycle event) {
        if (event == Lifecycle.DESTROY && waiting) {
            waiting = false;
            handler.removeCallbacks(timeout);
            // Stopped before super unregisters the SDK user id.
            FunSDK.DevStopWifiConfig();
        }
        super.dispatchEvent(event);
    }
}
