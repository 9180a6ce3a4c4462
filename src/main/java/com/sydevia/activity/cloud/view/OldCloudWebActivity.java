/*
 * Opens the same cloud page as its parent under an "old/" route prefix, so "xmc.css" becomes
 * "old/xmc.css"; everything else is inherited.
 */
package com.sydevia.activity.cloud.view;

/**
 * The cloud service page in its former version, opened instead of CloudWebActivity when the
 * app's setting turns the new cloud page off (CommonUtils.isNewCloudWeb()). Same extras.
 */
public class OldCloudWebActivity extends CloudWebActivity {

    @Override
    public String getRouting() {
        return "old/" + super.getRouting();
    }
}
