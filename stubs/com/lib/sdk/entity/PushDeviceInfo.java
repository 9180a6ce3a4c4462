// Stand-in for the device SDK (com.lib.sdk.entity): a device the push service reports for. The app
// only keeps these in a list; it reads no member.
package com.lib.sdk.entity;

import java.io.Serializable;

public class PushDeviceInfo implements Serializable {
}
