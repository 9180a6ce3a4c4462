/*
 * Builds Retrofit service proxies on an OkHttp client whose read, connect and write timeouts share
 * one value, and creates a Retrofit callback that turns a JSON envelope reply into calls on an
 * OnOkHttpListener. The callback reads the body, URL-decodes it as UTF-8 and parses it. It checks
 * "code" against the SuccessCode enum through ErrorCodeManager. On a non-success code it maps the
 * code to a message using the caller's errorClass; otherwise it hands the "data" field, as text,
 * to onSuccess.
 */
package com.xm.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.base.code.ErrorCodeManager;
import com.xm.base.code.SuccessCode;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class OkHttpManager {
    /**
     * Timeout in seconds that the two-argument createOkHttp applies to reading, connecting and
     * writing.
     */
    public static final int TIME_OUT = 30;

    /**
     * From createCallbackForJson, onSuccess gets the decoded full reply plus the "data" value as a
     * string or null; onFailed gets -1 for read or parse problems, -2 for transport failures, or
     * the server's own code.
     */
    public interface OnOkHttpListener<T> {
        void onSuccess(String resultStr, T result);

        void onFailed(int errCode, String errMsg);
    }

    public static Callback<ResponseBody> createCallbackForJson(
            OnOkHttpListener onOkHttpListener,
            final Class<?> errorClass) {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call2, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body != null) {
                    String resultStr;
                    try {
                        // body.string() consumes the whole body once. URLDecoder also turns each
                        // '+' into a space and throws on a bad percent escape, which lands in the
                        // catch below.
                        resultStr = URLDecoder.decode(body.string(), "UTF-8");
                        if (!TextUtils.isEmpty(resultStr)) {
                            JSONObject jsonObject = JSON.parseObject(resultStr);
                            if (jsonObject != null) {
                                String data = null;
                                // A reply without a "code" key skips the check and is handled as a
                                // success.
                                if (jsonObject.containsKey("code")) {
                                    // If "code" is present but null, unboxing it for isSuccessCode
                                    // throws, and the catch reports -1.
                                    Integer code = jsonObject.getInteger("code");
                                    if (!ErrorCodeManager.isSuccessCode(code, SuccessCode.class)) {
                                        String msg = "failed";
                                        if (jsonObject.containsKey("msg")) {
                                            msg = jsonObject.getString("msg");
                                        }
                                        if (onOkHttpListener != null) {
                                            // A matching constant in errorClass supplies the
                                            // message; otherwise the server's "msg" is used, or
                                            // "failed" if it has none.
                                            onOkHttpListener.onFailed(code, ErrorCodeManager.parseErrorCode(code, msg, errorClass));
                                        }
                                        return;
                                    }
                                }
                                if (jsonObject.containsKey("data")) {
                                    // getString yields the raw JSON text of the value, so
                                    // {"data":{"a":1}} passes the string {"a":1}.
                                    data = jsonObject.getString("data");
                                    if (onOkHttpListener != null) {
                                        onOkHttpListener.onSuccess(resultStr, data);
                                    }
                                } else {
                                    if (onOkHttpListener != null) {
                                        onOkHttpListener.onSuccess(resultStr, null);
                                    }
                                }
                            }
                        } else {
                            // A body that decodes to an empty string counts as success, with a
                            // fixed text and null data.
                            if (onOkHttpListener != null) {
                                onOkHttpListener.onSuccess("交互成功", null);
                            }
                        }
                    } catch (Exception e) {
                        // This catch also covers exceptions thrown by the listener's own
                        // onSuccess, so in that case onFailed(-1) follows a success call.
                        e.printStackTrace();
                        if (onOkHttpListener != null) {
                            onOkHttpListener.onFailed(-1, "解析失败");
                        }
                    }
                } else {
                    // Retrofit leaves body() null for non-2xx replies, so HTTP errors end up here
                    // as -1.
                    if (onOkHttpListener != null) {
                        onOkHttpListener.onFailed(-1, "解析失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call2, Throwable t) {
                if (onOkHttpListener != null) {
                    // Network-level failure (no reply at all) is reported as -2 with the
                    // throwable's message.
                    onOkHttpListener.onFailed(-2, t.getMessage());
                }
            }
        };
        return callback;
    }

    public static <T> T createOkHttp(String baseUrl, Class<T> apiService) {
        return createOkHttp(baseUrl, apiService, TIME_OUT);
    }

    /**
     * Each call builds a fresh OkHttpClient. No converter factory is added, so service methods can
     * only use Retrofit's built-in body types such as ResponseBody, matching the callback above.
     * Retrofit also requires baseUrl to end with "/" when it has a path.
     */
    public static <T> T createOkHttp(String baseUrl, Class<T> apiService, int timeOut) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .build();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(okHttpClient);

        Retrofit retrofit = builder.build();

        return retrofit.create(apiService);
    }
}
