/*
 * Supplies the config name, field and title key to ConfigSwitchActivity, which does all the
 * reading, writing and rollback on failure.
 */
package com.sydevia.devset;

/**
 * Whether the device broadcasts its events (Detect.BroadTrends), for devices reporting SupportBT.
 */
public class DevBroadTrendsSettingActivity extends ConfigSwitchActivity {

    @Override
    protected String configName() {
        return "Detect.BroadTrends";
    }

    @Override
    protected String fieldName() {
        return "Enable";
    }

    @Override
    protected String titleKey() {
        return "ad_broad_trends";
    }
}
