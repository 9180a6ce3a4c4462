/*
 * Opens the web page screen on the mall route of the configured cloud page server, with no goods
 * type or device.
 */
package com.sydevia.activity.localset;

import android.os.Bundle;

import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.base.BaseH5Activity;

import app.core.net.api.ServerConfig;

/**
 * The vendor's shop page, opened from the me tab: the web page screen in its mall mode
 * ("opentype" 2) on the mall route of the cloud pages; buying happens in the page.
 */
public class WebMallActivity extends ShortVideoActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both extras are written before super, so the base screen finds them in the intent when
        // it sets itself up.
        getIntent().putExtra("opentype", 2);
        getIntent().putExtra("url", BaseH5Activity.buildUrl(this,
                ServerConfig.resolve(CloudWebActivity.CLOUD_PAGE_URL), "mall", null, null));
        super.onActivityCreated(savedInstanceState);
    }
}
