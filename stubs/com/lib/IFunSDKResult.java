// Stand-in for the device SDK (com.lib): the callback that receives an SDK result on the main looper.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent msgContent);
}
