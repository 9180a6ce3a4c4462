package app.common.data.feedback;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.main.DataCenter;

import java.io.IOException;

import app.base.util.CommonUtils;
import app.core.net.api.ServerConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the user's feedback to the vendor server (POST api/feedback as JSON) and tells the
 * callback, on the main thread, whether the server took it.
 */
public final class FeedbackSender {

    public interface FeedbackCallback {
        void onFeedbackResult(boolean result);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private FeedbackSender() {
    }

    /**
     * @param content  the feedback text
     * @param type     key of the question type chosen ("" for none)
     * @param allowLog whether the user agrees that logs and device data go with it
     */
    public static void sendFeedback(Context context, String content, String type, boolean allowLog, FeedbackCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("uid", DataCenter.getUserId());
        body.addProperty("content", content);
        body.addProperty("type", type);
        body.addProperty("allowLog", allowLog);
        body.addProperty("appVersion", CommonUtils.getAppVersion(context));
        body.addProperty("phoneModel", Build.MODEL);
        body.addProperty("osVersion", Build.VERSION.RELEASE);
        Request request = new Request.Builder()
                .url(ServerConfig.getBaseUrl() + "api/feedback")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFeedbackResult(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ok = false;
                try {
                    String text = response.body() == null ? null : response.body().string();
                    if (response.isSuccessful() && text != null) {
                        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                        int code = json.has("code") ? json.get("code").getAsInt() : -1;
                        ok = code == 200 || code == 2000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                boolean result = ok;
                main.post(() -> callback.onFeedbackResult(result));
            }
        });
    }
}
