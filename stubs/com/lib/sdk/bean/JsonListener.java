// Stand-in for the device SDK's data class JsonListener (an interface for objects that read and write their JSON document).
package com.lib.sdk.bean;

public interface JsonListener {

    /** The JSON text to send to the device. */
    String getSendMsg();

    /** Reads a JSON reply; true when it parsed and reports success. */
    boolean onParse(String jsonMsg);
}
