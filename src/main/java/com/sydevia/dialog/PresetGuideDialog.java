/*
 * Inflates dialog_preset_guide, runs BaseActivity.translateViewTexts over its view tree before it
 * is shown, and dismisses when btn_guide_ok is pressed.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.lite.R;

import app.base.BaseActivity;

/**
 * How presets are used (move the camera, save the position, tap to return, hold to edit), shown
 * from the help icon of the preset screen. Closed by its button.
 */
public class PresetGuideDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_preset_guide, container, false);
        // The texts in the layout go through the app's translation before display; the cast
        // requires the layout's root to be a ViewGroup.
        BaseActivity.translateViewTexts((ViewGroup) rootView);
        rootView.findViewById(R.id.btn_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide has no other action or result; closing it only dismisses.
                dismiss();
            }
        });
        return rootView;
    }
}
