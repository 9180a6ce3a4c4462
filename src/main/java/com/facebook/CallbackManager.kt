package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/**
 * Provides an interface similar to [android.app.Activity.onActivityResult]'s.
 */
interface CallbackManager {
    /**
     * Necessary for activities or fragments that want to forward onActivityResult handling
     * to a callback manager.
     * @param requestCode The request code
     * @param resultCode The result code
     * @param data The result data
     * @return Returns true if the result code was matched to a registered callback and that call
     * was handled.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * JvmStatic lets Java call CallbackManager.Factory.create() directly. Each call returns a
     * separate CallbackManagerImpl, so results must be forwarded to the instance that registered
     * the callbacks.
     */
    object Factory {
        @JvmStatic
        fun create(): CallbackManager {
            return CallbackManagerImpl()
        }
    }

    /**
     * Container for onActivityResult Parameters
     */
    data class ActivityResultParameters(val requestCode: Int, val resultCode: Int, val data: Intent?)
}
