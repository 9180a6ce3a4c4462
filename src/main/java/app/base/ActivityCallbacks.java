/*
 * Hooks for activity creation, with saved state, and for integer result codes.
 */
package app.base;

import android.os.Bundle;

public interface ActivityCallbacks {
    void onActivityCreated(Bundle savedInstanceState);
    void onResultCode(int result);
}
