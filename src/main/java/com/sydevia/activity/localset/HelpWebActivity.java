/*
 * Opens the cloud page screen on the fixed "help" route and ignores the routing and goodsType
 * extras.
 */
package com.sydevia.activity.localset;

import com.sydevia.activity.cloud.view.CloudWebActivity;

/**
 * The help pages (questions and answers about the app and the devices), opened from the me tab.
 */
public class HelpWebActivity extends CloudWebActivity {

    @Override
    public String getRouting() {
        return "help";
    }
}
