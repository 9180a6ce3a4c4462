/*
 * Builds multipart POSTs that carry the log file with the signed-in user id, and sends them
 * asynchronously on one shared OkHttp client. uploadFile posts to any address and reports the
 * outcome to a listener. upload posts title, text and file to the server's log upload path and
 * only drives a waiting sign. Results move to the main thread through a Handler on the main
 * looper.
 */
package app.support.feedback.log;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.xm.base.OkHttpManager;

import java.io.File;
import java.io.IOException;

import app.core.net.api.ServerConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the app's log file (the one LogUtils writes) for the feedback page: to an address the
 * page gives, or to the vendor server's log upload (api/log/upload).
 */
public final class LogUploader {

    /** Told to show (true) and hide (false) its waiting sign around an upload. */
    public interface LogUploadCallback {
        void onVisibilityChanged(boolean visibility);
    }

    private static final String LOG_FILE_NAME = "app.log";
    /**
     * One client serves every upload, so connections and threads are shared between calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LogUploader() {
    }

    /** The log file, or null when nothing was logged yet. */
    public static File getLogFile() {
        if (MyApplication.getAppContext() == null) {
            return null;
        }
        File file = new File(MyApplication.getAppContext().getFilesDir(), LOG_FILE_NAME);
        // A missing or zero-length log counts as nothing to send.
        return file.exists() && file.length() > 0 ? file : null;
    }

    /** Posts file as the multipart part "file" to url; the listener hears back on the main thread. */
    public static void uploadFile(String url, File file, OkHttpManager.OnOkHttpListener listener) {
        // A null user id goes out as an empty uid field, and the file part is labelled text/plain
        // whatever it holds.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uid", DataCenter.getUserId() == null ? "" : DataCenter.getUserId())
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reach the listener as code -1 with the exception message. The
                // listener is called unconditionally, so it must not be null.
                MAIN.post(() -> listener.onFailed(-1, e.getMessage()));
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to text and the response closed on OkHttp's thread, because the
                // body cannot be read after close. Only plain values cross to the main thread.
                String text = response.body() == null ? "" : response.body().string();
                int code = response.code();
                boolean ok = response.isSuccessful();
                response.close();
                MAIN.post(() -> {
                    if (ok) {
                        // Any 2xx code counts as success, and the raw body text is passed on with
                        // null as the second argument.
                        listener.onSuccess(text, null);
                    } else {
                        listener.onFailed(code, text);
                    }
                });
            }
        });
    }

    /**
     * Uploads the log file to the vendor server with the given title and text.
     *
     * @param showProgress whether the callback is asked to show its waiting sign meanwhile
     */
    public static void upload(Activity activity, String title, String content, boolean showProgress, LogUploadCallback callback) {
        File file = getLogFile();
        // Without a log file it returns at once, and the callback is never told to show or hide.
        if (file == null) {
            return;
        }
        if (showProgress && callback != null) {
            callback.onVisibilityChanged(true);
        }
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uid", DataCenter.getUserId() == null ? "" : DataCenter.getUserId())
                .addFormDataPart("title", title == null ? "" : title)
                .addFormDataPart("content", content == null ? "" : content)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
        // The base URL is joined directly, so it must end with a slash for the path to come out
        // right.
        Request request = new Request.Builder().url(ServerConfig.getBaseUrl() + "api/log/upload").post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The server's answer is not read, so success and failure both end by hiding the
                // waiting sign.
                response.close();
                done();
            }

            private void done() {
                if (showProgress && callback != null) {
                    // Posted to the main thread because OkHttp calls back on its own thread.
                    MAIN.post(() -> callback.onVisibilityChanged(false));
                }
            }
        });
    }
}
