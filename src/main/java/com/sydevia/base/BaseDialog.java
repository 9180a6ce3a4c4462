/*
 * Base for dialogs whose subclasses supply a layout id and fill the layout's views in initView.
 */
package com.sydevia.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.base.BaseActivity;

/**
 * A dialog fragment that shows the layout of getLayoutId; initView fills it once the dialog's
 * views exist (they are reached through getDialog().findViewById).
 */
public abstract class BaseDialog extends DialogFragment {

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Only a ViewGroup root is passed to BaseActivity.translateViewTexts; a layout made of a
        // single view is returned as inflated.
        if (view instanceof ViewGroup) {
            BaseActivity.translateViewTexts((ViewGroup) view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown without a dialog, and initView is skipped
        // then. initView runs after super, so the base setup is done first.
        if (dialog != null) {
            initView();
        }
    }
}
