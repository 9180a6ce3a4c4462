/*
 * Gives the shared cloud web screen the route name "cloudServer"; everything else comes from
 * CloudWebActivity.
 */
package com.sydevia.activity.cloud.view;

/**
 * The cloud service settings page of one device ("devId"), opened from the device menu.
 */
public class CloudServerActivity extends CloudWebActivity {

    @Override
    public String getRouting() {
        return "cloudServer";
    }
}
