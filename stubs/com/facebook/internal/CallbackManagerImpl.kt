/*
 * Stand-in for Facebook sign-in's callback manager (com.facebook.internal.CallbackManagerImpl).
 * Facebook sign-in is not available in this build: no sign-in request is ever started, so only
 * callbacks that the app registers itself for a request code are called back.
 */
package com.facebook.internal

import android.content.Intent
import com.facebook.CallbackManager

class CallbackManagerImpl : CallbackManager {

    /** Called with the result code and data of the activity result for its request code. */
    fun interface Callback {
        fun onActivityResult(resultCode: Int, data: Intent?): Boolean
    }

    private val callbacks: MutableMap<Int, Callback> = HashMap()

    fun registerCallback(requestCode: Int, callback: Callback) {
        callbacks[requestCode] = callback
    }

    fun unregisterCallback(requestCode: Int) {
        callbacks.remove(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // An unregistered request code gives false here; Facebook's CallbackManagerImpl first
        // tries its static callbacks for that code.
        val callback = callbacks[requestCode] ?: return false
        return callback.onActivityResult(resultCode, data)
    }
}
