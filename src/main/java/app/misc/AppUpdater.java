/*
 * Holds two separate services. The binding queries post a JSON body with OkHttp and hand the
 * parsed answer to a BindingCallback through a main-looper Handler. The firmware check keeps one
 * pending Check per callback in CHECKS and asks the device SDK through a handle registered once.
 * onCheckAnswer, fed by CHECK_RESULT, matches answers to pending checks by device id, retries a
 * failure once and removes each finished check. parseAuthorResult only builds strings and touches
 * no state.
 */
package app.misc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import app.core.net.api.ServerConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Queries of the vendor server about the account's links with voice assistants (Alexa, Google
 * Home), the answer addresses of an assistant's account-link authorization, and the firmware
 * checks of a device (checkUpdate).
 */
public final class AppUpdater {

    /** Answer of a link query, on the main thread: the result (when the server answered), then onComplete. */
    public interface BindingCallback {
        void onBindingResult(boolean isBinding);

        void onComplete();

        void onError();
    }

    /**
     * Steps of a firmware check of checkUpdate, on the main thread: onStart when asked, then on the
     * device's answer onNeedUpdate or onNoUpdate followed by onDownloaded; a failed ask is retried
     * once (onRetry), a second failure ends in onFailed.
     */
    public interface UpdateCallback {
        void onStart();

        void onNoUpdate();

        void onNeedUpdate();

        void onDownloaded();

        void onRetry();

        void onFailed();
    }

    /** A firmware check under way: the device, the screen that asked, whether it was retried. */
    private static final class Check {
        final String devId;
        final Context context;
        /**
         * Set on the first failed answer, so a second failure ends the check instead of asking
         * again.
         */
        boolean retried;

        Check(String devId, Context context) {
            this.devId = devId;
            this.context = context;
        }
    }

    /**
     * Keyed by callback, so a second checkUpdate with the same callback replaces its pending
     * check. Several callbacks may wait on one device.
     */
    private static final java.util.Map<UpdateCallback, Check> CHECKS = new java.util.HashMap<>();
    /** Answers of the device SDK to the firmware checks, matched by device id. */
    private static final com.lib.IFunSDKResult CHECK_RESULT = (msg, content) -> {
        // Only CHECK_UPGRADE answers with content are used; content.str carries the device id and
        // arg1 the result.
        if (msg.what == com.lib.EUIMSG.CHECK_UPGRADE && content != null) {
            onCheckAnswer(content.str, msg.arg1);
        }
        return 0;
    };
    /**
     * Stays 0 until the first check registers CHECK_RESULT with FunSDK.GetId; later checks reuse
     * that id.
     */
    private static int checkHandle;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppUpdater() {
    }

    public static void queryAlexaBinding(String accessToken, String userId, Context context, BindingCallback callback) {
        queryBinding("alexa", accessToken, userId, callback);
    }

    public static void queryGhomeBinding(String accessToken, String userId, Context context, BindingCallback callback) {
        queryBinding("ghome", accessToken, userId, callback);
    }

    /**
     * POST api/voice/binding {"platform","userId"} with the token; answer {"code":200,"data":{"binding":bool}}.
     */
    private static void queryBinding(String platform, String accessToken, String userId, BindingCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("platform", platform);
        body.addProperty("userId", userId == null ? "" : userId);
        Request request = new Request.Builder()
                .url(ServerConfig.getBaseUrl() + "api/voice/binding")
                .header("Authorization", accessToken == null ? "" : accessToken)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only onError is called, never onComplete.
                MAIN.post(callback::onError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null unless the HTTP status is a success, the body parses, code is 200 and
                // data.binding exists. Any parse error also leaves it null, and null leads to
                // onError on the main thread.
                Boolean binding = null;
                try {
                    String text = response.body() == null ? null : response.body().string();
                    if (response.isSuccessful() && text != null) {
                        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                        if (json.has("code") && json.get("code").getAsInt() == 200
                                && json.has("data") && json.get("data").isJsonObject()
                                && json.getAsJsonObject("data").has("binding")) {
                            binding = json.getAsJsonObject("data").get("binding").getAsBoolean();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // throws.
                    response.close();
                }
                // Copied to a final local so the posted lambda can read it.
                Boolean result = binding;
                MAIN.post(() -> {
                    if (result == null) {
                        callback.onError();
                    } else {
                        callback.onBindingResult(result);
                        callback.onComplete();
                    }
                });
            }
        });
    }

    /**
     * After a device was added, changed (action "add" / "update") or its password changed, asks the
     * device whether it has newer firmware and tells callback the steps. Action "delete": the device
     * is gone, its checks under way are dropped and callback hears onNoUpdate. requesterId is who
     * asked (account or selected device), for the log.
     */
    public static void checkUpdate(String devId, String action, Context context, String requesterId, UpdateCallback callback) {
        // Without a device or a callback nothing happens, and no callback method is called.
        if (devId == null || callback == null) {
            return;
        }
        android.util.Log.i("AppUpdater", "checkUpdate " + action + " " + devId + " for " + requesterId);
        if ("delete".equals(action)) {
            // Every pending check for this device is removed, including those of other callbacks,
            // so a later SDK answer for it finds nothing to report.
            CHECKS.values().removeIf(check -> devId.equals(check.devId));
            callback.onNoUpdate();
            return;
        }
        if (checkHandle == 0) {
            checkHandle = com.lib.FunSDK.GetId(checkHandle, CHECK_RESULT);
        }
        // Stored before asking, so the device's answer can find this check.
        CHECKS.put(callback, new Check(devId, context));
        callback.onStart();
        com.lib.FunSDK.DevCheckUpgradeAllNet(checkHandle, devId, 0);
    }

    private static void onCheckAnswer(String devId, int result) {
        // Iterates over a copy because finished checks are removed from CHECKS inside the loop.
        // For example, a first result of -1 sets retried, calls onRetry, asks the device again and
        // keeps the check. A second -1 calls onFailed and removes it. A result of 2 calls
        // onNeedUpdate and onDownloaded, then removes it; a result of 0 calls onNoUpdate and
        // onDownloaded, then removes it.
        for (java.util.Map.Entry<UpdateCallback, Check> entry : new java.util.ArrayList<>(CHECKS.entrySet())) {
            Check check = entry.getValue();
            if (!check.devId.equals(devId)) {
                continue;
            }
            UpdateCallback callback = entry.getKey();
            if (result < 0 && !check.retried) {
                check.retried = true;
                callback.onRetry();
                com.lib.FunSDK.DevCheckUpgradeAllNet(checkHandle, devId, 0);
                continue;
            }
            if (result < 0) {
                callback.onFailed();
            } else {
                if (result > 0) {
                    callback.onNeedUpdate();
                } else {
                    callback.onNoUpdate();
                }
                callback.onDownloaded();
            }
            CHECKS.remove(callback);
        }
    }

    /** Device of the check under way for callback (null when none). */
    public static String getCheckedDevId(UpdateCallback callback) {
        Check check = CHECKS.get(callback);
        return check == null ? null : check.devId;
    }

    /** Screen that asked the check under way for callback (null when none). */
    public static Context getCheckContext(UpdateCallback callback) {
        Check check = CHECKS.get(callback);
        return check == null ? null : check.context;
    }

    /**
     * The addresses the assistant's authorization page returns to: first when the user grants
     * (redirectUri with code and state), second when the user refuses (error=access_denied and state).
     */
    public static Pair<String, String> parseAuthorResult(String redirectUri, String code, String state) {
        // Null inputs become empty strings. buildUpon keeps any query that redirectUri already
        // has, and appendQueryParameter encodes each value, so a code containing & stays one
        // parameter.
        Uri base = Uri.parse(redirectUri == null ? "" : redirectUri);
        String granted = base.buildUpon()
                .appendQueryParameter("code", code == null ? "" : code)
                .appendQueryParameter("state", state == null ? "" : state)
                .build().toString();
        String denied = base.buildUpon()
                .appendQueryParameter("error", "access_denied")
                .appendQueryParameter("state", state == null ? "" : state)
                .build().toString();
        return new Pair<>(granted, denied);
    }
}
