/*
 * String keys for passing device ids, types, channel ids and channel states between components.
 */
package com.sydevia.data;

public interface IntentMark {
    String DEV_ID = "devId";
    String DEV_TYPE = "devType";
    String DEV_CHN_ID = "chnId";
    String DEV_IDS = "devIds";
    String DEV_CHN_IDS = "devChnIds";
    String DEV_CHN_STATES = "devChnStates";
    String DEV_TYPES = "devTypes";
}
