// Stand-in for the device SDK's data class SysDevAbilityInfoBean (a device's abilities as kept by the cloud).
package com.lib.sdk.bean;

import java.util.HashMap;
import java.util.Map;

public class SysDevAbilityInfoBean {

    private Map<String, Object> configSupports = new HashMap<>();

    /** The abilities by key, e.g. "net.cellular.used". */
    public Map<String, Object> getConfigSupports() {
        return configSupports;
    }

    public void setConfigSupports(Map<String, Object> configSupports) {
        this.configSupports = configSupports;
    }

    /** The cellular traffic used, from "net.cellular.used"; 0 when absent or unreadable. */
    public static float getUsedFlow(Map<String, Object> abilities) {
        return getFloat(abilities, "net.cellular.used");
    }

    /** The cellular traffic of the plan, from "net.cellular.storagespace"; 0 when absent or unreadable. */
    public static float getTotalFlow(Map<String, Object> abilities) {
        return getFloat(abilities, "net.cellular.storagespace");
    }

    private static float getFloat(Map<String, Object> abilities, String key) {
        if (abilities == null) {
            return 0;
        }
        Object value = abilities.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
