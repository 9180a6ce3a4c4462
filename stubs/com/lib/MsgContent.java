// Stand-in for the device SDK (com.lib): the payload that goes with each result Message.
package com.lib;

public class MsgContent {
    /** Name of the request or the text of the answer (config name, device id, file path ...). */
    public String str;
    /** Binary or JSON payload of the answer. */
    public byte[] pData;
    /** The seq the caller passed with its request. */
    public int seq;
    /** The handle (player, window) the answer concerns. */
    public int sender;
    /** A third number: command id, item count ... */
    public int arg3;
}
