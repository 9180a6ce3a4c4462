package com.sydevia.activity.localset;

import com.sydevia.activity.cloud.view.CloudWebActivity;

/**
 * The vendor's shop page, opened from the me tab; buying happens in the page.
 */
public class WebMallActivity extends CloudWebActivity {

    @Override
    public String getRouting() {
        return "mall";
    }
}
