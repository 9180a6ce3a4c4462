/*
 * Fills BaseActivity's abstract hooks with empty bodies so a subclass needs only onCreate;
 * OnFunSDKResult returns 0 for every message.
 */
package app.base;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;

/**
 * Base of small screens that set their layout and listeners in onCreate (after super.onCreate)
 * and need neither SDK results nor the click routing of BaseActivity.
 */
public abstract class SimpleActivity extends BaseActivity {

    /** The layout is set by the subclass in onCreate, after this runs. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
