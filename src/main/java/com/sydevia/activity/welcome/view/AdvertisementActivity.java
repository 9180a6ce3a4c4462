/*
 * Copies the advertisement address from "adUrl" into the "url" extra before the parent lays itself
 * out, so the parent's web page screen loads it. A missing adUrl leaves url null.
 */
package com.sydevia.activity.welcome.view;

import android.os.Bundle;

import com.sydevia.activity.localset.SquareShowImgActivity;

/**
 * Shows the page a splash advertisement links to (extra "adUrl") in the web page screen, whose
 * title bar's back button closes it.
 */
public class AdvertisementActivity extends SquareShowImgActivity {

    @Override
    public void onCreateLayout(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("adUrl"));
        super.onCreateLayout(savedInstanceState);
    }
}
