/*
 * Runs after a subclass has inflated its layout into rootView: it translates the texts inside it
 * and returns it as the dialog's view.
 */
package com.mobile.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.base.BaseActivity;

/**
 * Base of the app's dialog fragments. A subclass inflates its layout into rootView in
 * onCreateView and then calls super, which translates the texts and returns rootView.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rootView that is null or not a ViewGroup is returned untranslated.
        if (rootView instanceof ViewGroup) {
            BaseActivity.translateViewTexts((ViewGroup) rootView);
        }
        return rootView;
    }
}
