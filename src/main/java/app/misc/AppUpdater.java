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
 * Home), and the answer addresses of an assistant's account-link authorization.
 */
public final class AppUpdater {

    /** Answer of a link query, on the main thread: the result (when the server answered), then onComplete. */
    public interface BindingCallback {
        void onBindingResult(boolean isBinding);

        void onComplete();

        void onError();
    }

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
                MAIN.post(callback::onError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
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
                    response.close();
                }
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
     * The addresses the assistant's authorization page returns to: first when the user grants
     * (redirectUri with code and state), second when the user refuses (error=access_denied and state).
     */
    public static Pair<String, String> parseAuthorResult(String redirectUri, String code, String state) {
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
