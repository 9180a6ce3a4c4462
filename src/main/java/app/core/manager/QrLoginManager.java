/*
 * Builds a body from the scanned code and the current login's parameters, posts it to the server's
 * QR login endpoint and hands the answer to the caller's callback.
 */
package app.core.manager;

import android.content.Context;

import com.lib.FunSDK;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

import app.core.net.api.ApiFactory;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Confirms, with the account logged in here, a login that a PC, TV or phone shows as a QR code:
 * the scanned code goes to the vendor server with this account's name and id.
 */
public final class QrLoginManager {

    public interface QrLoginApi {
        @POST("api/qrcode/login")
        Call<BaseResponse<Object>> confirmLogin(@Body Map<String, String> body);
    }

    private static QrLoginManager instance;

    public static synchronized QrLoginManager getInstance() {
        if (instance == null) {
            instance = new QrLoginManager();
        }
        return instance;
    }

    public void loginWithCode(Context context, String code, RequestCallBack<BaseResponse<Object>> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("code", code);
        // "accessToken=...&&userName=...&&userId=..." of the current login, empty when logged out.
        for (String pair : FunSDK.SysGetCurLoginParams().split("&")) {
            // Splitting on '&' leaves empty pieces between the doubled separators; a piece is kept
            // only when a name comes before its '=', so those and malformed pieces are skipped.
            int eq = pair.indexOf('=');
            if (eq > 0) {
                body.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // The call is queued asynchronously; the callback gets the response or the failure later.
        ApiFactory.create(QrLoginApi.class).confirmLogin(body).enqueue(callback);
    }
}
