/*
 * Process-wide holder for one result listener and one status listener. The notify methods forward
 * to whichever listener is set at the moment of the call, and each setter replaces the previous
 * listener. Calls made while no listener is set are dropped.
 */
package app.misc;

public class CallbackManager {

    public static CallbackManager instance;

    public StatusListener mSunStatusListener;
    public ResultListener mResultListener;

    /**
     * Created lazily on first use; the synchronized modifier keeps concurrent first calls from
     * building two instances.
     */
    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public void notifyResult(int code, String msg) {
        if (mResultListener != null) {
            mResultListener.onResult(code, msg);
        }
    }

    public void notifyStatus(int code, String json) {
        // A null or empty json payload is dropped silently, even when a listener is set.
        if (mSunStatusListener != null && json != null && !json.isEmpty()) {
            mSunStatusListener.onStatus(code, json);
        }
    }

    public void setResultListener(ResultListener listener) {
        this.mResultListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        this.mSunStatusListener = listener;
    }

    public interface ResultListener {
        void onResult(int code, String msg);
    }

    public interface StatusListener {
        void onStatus(int code, String json);
    }
}
