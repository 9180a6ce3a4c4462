/*
 * onAttach records the context, activity and screen width. onCreateView clears viewGone, gets the
 * view from onCreateContentView, keeps it in rootView and translates its texts, and onDestroyView
 * sets viewGone. The two destroyed checks read state differently: isFragmentDestroyed asks the
 * framework for the live view, while isViewDestroyed uses rootView and viewGone. So
 * isViewDestroyed reports true after destruction even though rootView is still held.
 */
package com.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;

/**
 * Base of the app's fragments. A subclass builds its view in onCreateContentView; the texts of
 * that view are then passed through the translation of BaseActivity.translateViewTexts.
 */
public abstract class BaseFragment extends Fragment {

    /** The view made by onCreateContentView; kept after the view is destroyed, as listeners the view registered may still read it. */
    public View rootView;
    /** Set once the view made into rootView has been destroyed, until a new one is being made. */
    private boolean viewGone;
    /** The host activity while the fragment is attached. */
    public Context mContext;

    /** The host activity while the fragment is attached (null otherwise). */
    public Activity mActivity;

    /** The screen width in pixels, taken when the fragment is attached. */
    public int screenWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // When the context is not an Activity, getActivity supplies the host.
        mActivity = context instanceof Activity ? (Activity) context : getActivity();
        // Read once per attach; this class never refreshes it later.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds the fragment's view. Subclasses override it; this base returns the view already
     * kept in rootView (null when none was made), so an intermediate base can do its set-up and
     * let its subclass inflate the layout.
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared before the content view is made, so isViewDestroyed treats the view being built
        // as live.
        viewGone = false;
        rootView = onCreateContentView(inflater, container, savedInstanceState);
        // A null root or one that is not a ViewGroup skips translation.
        if (rootView instanceof ViewGroup) {
            BaseActivity.translateViewTexts((ViewGroup) rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewGone = true;
    }

    /** The fragment's view, or null when it has none (not created yet or destroyed). */
    public View getPageView() {
        return getView();
    }

    /** True when the host activity is gone or closing. */
    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True when the fragment can no longer show anything: detached, without view, or its host closing. */
    public boolean isFragmentDestroyed() {
        // Needs the fragment to be added, to have a live view and to have an open host; if any of
        // these is missing, the result is true.
        return !isAdded() || getView() == null || isFinishing();
    }

    /** True when the view is gone (or never made); a view still being made (rootView kept, not yet returned) counts as live. */
    public boolean isViewDestroyed() {
        return !isAdded() || rootView == null || viewGone || isFinishing();
    }

    /**
     * An alias of isFragmentDestroyed, not of isViewDestroyed.
     */
    public boolean isDestroyedView() {
        return isFragmentDestroyed();
    }

    public boolean isPageDestroyed() {
        return isFragmentDestroyed();
    }

    /**
     * isFragmentHidden and isPanelHidden both return the framework's hidden flag, which hide and
     * show transactions set.
     */
    public boolean isFragmentHidden() {
        return isHidden();
    }

    public boolean isPanelHidden() {
        return isHidden();
    }
}
