/*
 * Builds a full page address and opens it in a hosted web fragment. Every static start method ends
 * in launch, which runs buildUrl and puts the address, the title and the fragment class name into
 * the intent. onActivityCreated reads those extras back, makes the fragment with createFragment,
 * gives it the address and title as arguments and places it in the container. Back presses go to
 * the fragment's web history first, so they depend on the fragment and its web view already
 * existing.
 */
package com.sydevia.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;

import app.base.BaseActivity;
import app.base.util.CommonUtils;

/**
 * Screen holding one page of the app's web services in a BaseH5Fragment (or a subclass given
 * by the caller). The page address is the base address with the route ("routing"), the
 * product class ("classifyId"), the device ("sn"), the language ("lang") and the login token
 * ("authorization") added as query parameters.
 */
public class BaseH5Activity extends BaseActivity {

    /**
     * Intent extra keys written by launch and read back by onActivityCreated, so both sides must
     * use these same constants.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FRAGMENT = "fragment";

    /**
     * Set in onActivityCreated and read by onBackPressed, which checks it for null before using
     * it.
     */
    public BaseH5Fragment fragment;

    /**
     * classifyId and sn are passed as null, so buildUrl leaves those parameters out.
     */
    public static void start(Activity activity, String url, String title, String routing,
                             Class<? extends BaseH5Fragment> fragmentClass) {
        launch(activity, url, title, routing, null, null, fragmentClass);
    }

    /**
     * With no routing the address gets only lang and, when logged in, authorization.
     */
    public static void start(Activity activity, String url, String title, Class<? extends BaseH5Fragment> fragmentClass) {
        start(activity, url, title, null, fragmentClass);
    }

    /**
     * Same path as the five-argument start; openH5Page and startH5Simple below do exactly the
     * same.
     */
    public static void startWithFragment(Activity activity, String url, String title, String routing,
                                         Class<? extends BaseH5Fragment> fragmentClass) {
        start(activity, url, title, routing, fragmentClass);
    }

    public static void openH5Page(Activity activity, String url, String title, String routing,
                                  Class<? extends BaseH5Fragment> fragmentClass) {
        start(activity, url, title, routing, fragmentClass);
    }

    public static void startH5Simple(Activity activity, String url, String title, String routing,
                                     Class<? extends BaseH5Fragment> fragmentClass) {
        start(activity, url, title, routing, fragmentClass);
    }

    /**
     * Same as launch, as is startH5 below.
     */
    public static void startH5Page(Activity activity, String url, String title, String routing, String classifyId,
                                   String sn, Class<? extends BaseH5Fragment> fragmentClass) {
        launch(activity, url, title, routing, classifyId, sn, fragmentClass);
    }

    public static void startH5(Activity activity, String url, String title, String routing, String classifyId,
                               String sn, Class<? extends BaseH5Fragment> fragmentClass) {
        launch(activity, url, title, routing, classifyId, sn, fragmentClass);
    }

    /**
     * Returns without doing anything when there is no activity or the url is empty, so buildUrl
     * never parses an empty address. With a null fragmentClass the extra is left out and
     * createFragment falls back to a plain BaseH5Fragment.
     */
    public static void launch(Activity activity, String url, String title, String routing, String classifyId,
                              String sn, Class<? extends BaseH5Fragment> fragmentClass) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, BaseH5Activity.class);
        intent.putExtra(EXTRA_URL, buildUrl(activity, url, routing, classifyId, sn));
        intent.putExtra(EXTRA_TITLE, title);
        if (fragmentClass != null) {
            intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        }
        activity.startActivity(intent);
    }

    /**
     * Empty routing, classifyId or sn are skipped, lang is always added, and authorization is
     * added only when a token exists. appendQueryParameter encodes each value and keeps any query
     * the url already had. Example: url "page", routing "coin", no classifyId or sn, language "en"
     * and token "t1" give "page?routing=coin&lang=en&authorization=t1".
     */
    public static String buildUrl(Activity activity, String url, String routing, String classifyId, String sn) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(routing)) {
            builder.appendQueryParameter("routing", routing);
        }
        if (!TextUtils.isEmpty(classifyId)) {
            builder.appendQueryParameter("classifyId", classifyId);
        }
        if (!TextUtils.isEmpty(sn)) {
            builder.appendQueryParameter("sn", sn);
        }
        builder.appendQueryParameter("lang", CommonUtils.getLanguage());
        String token = DataCenter.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            builder.appendQueryParameter("authorization", token);
        }
        return builder.build().toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_base_h5);
        // The fragment is made and given its arguments before the transaction, because arguments
        // have to be set before the fragment is attached.
        fragment = createFragment(getIntent().getStringExtra(EXTRA_FRAGMENT));
        Bundle args = new Bundle();
        args.putString(BaseH5Fragment.ARG_URL, getIntent().getStringExtra(EXTRA_URL));
        args.putString(BaseH5Fragment.ARG_TITLE, getIntent().getStringExtra(EXTRA_TITLE));
        fragment.setArguments(args);
        // commit is asynchronous, so fragment.webView stays null until the fragment builds its
        // view; onBackPressed checks for that.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_h5_container, fragment).commit();
    }

    /** An instance of the named BaseH5Fragment class, or a plain BaseH5Fragment. */
    public final BaseH5Fragment createFragment(String className) {
        // An empty name goes straight to the plain fragment.
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> cls = Class.forName(className);
                // Only fragment classes of this family are made.
                if (BaseH5Fragment.class.isAssignableFrom(cls)) {
                    // Needs an accessible no-argument constructor. Any failure, such as an unknown
                    // class or a throwing constructor, is printed and the plain fragment is used.
                    return (BaseH5Fragment) cls.getDeclaredConstructor().newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new BaseH5Fragment();
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history before the screen closes, the same rule the fragment's
        // back() applies.
        if (fragment != null && fragment.webView != null && fragment.webView.canGoBack()) {
            fragment.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The screen has no clicks of its own to handle.
     */
    @Override
    public void onResultCode(int result) {
    }

    /**
     * Returns 0 for every SDK message; this screen does not act on them.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
