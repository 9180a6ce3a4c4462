// Stand-in for the device SDK (com.lib.sdk.entity): an alarm of the alarm map. The app only keeps
// these in a list; it reads no member.
package com.lib.sdk.entity;

import java.io.Serializable;

public class AlarmInfoMapEntity implements Serializable {
}
