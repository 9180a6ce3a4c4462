/*
 * Holds a parsed JSON reply: onParse builds jsonObj from text, lifts its "Ret" into ret and
 * reports success only for codes 100 and -607, while getSendMsg and toString serialise that same
 * jsonObj.
 */
package app.codec;

import com.lib.sdk.bean.JsonListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析基类
 */
public class JsonResult implements JsonListener {

    /**
     * Status code of the last parse; 100 when the reply had no "Ret" value.
     */
    public int ret;
    public JSONObject jsonObj;

    public boolean getBoolean(Object value) {
        return ByteCodec.toBoolean(value);
    }

    public int getRet() {
        return ret;
    }

    /**
     * Creates and keeps an empty object when none is set, so "{}" is sent.
     */
    @Override
    public String getSendMsg() {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        return jsonObj.toString();
    }

    @Override
    public boolean onParse(String jsonMsg) {
        // Null or empty text fails without touching ret or jsonObj.
        if (null == jsonMsg || jsonMsg.equals("")) {
            return false;
        }

        try {
            jsonObj = new JSONObject(jsonMsg);
            // isNull is true for a missing key or a JSON null, and both count as 100; a
            // non-numeric "Ret" throws and returns false.
            if (!jsonObj.isNull("Ret")) {
                setRet(jsonObj.getInt("Ret"));
                // After removal, jsonObj and toString carry only the payload.
                jsonObj.remove("Ret");
            } else {
                ret = 100;
            }

            if (ret == 100 || ret == -607) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {
        if (null == jsonObj) {
            return "";
        }
        return jsonObj.toString();
    }

}
