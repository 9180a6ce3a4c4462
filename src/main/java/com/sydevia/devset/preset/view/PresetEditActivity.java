/*
 * Edits the preset passed in the intent. Its presenter is built from the DEV_ID and CHANNEL in
 * EDIT_PARAMS. Save sends a new bean with the same id, name and sensor to modifyPresetLocation.
 * Delete first removes the preset from the loaded tour when it is one of its steps, then deletes
 * it. The presenter's onPresetAdded and onPresetDeleted callbacks set the result and close the
 * screen. onPresetsLoaded and onTourLoaded fill in the device's name and tour, and isActive tells
 * the presenter whether the screen is resumed.
 */
package com.sydevia.devset.preset.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.preset.PresetBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.lib.sdk.bean.tour.TourBean;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.core.devset.preset.adapter.PresetAdapter;
import app.core.devset.preset.contract.PresetPresenter;
import app.core.devset.preset.contract.PresetView;
import app.core.devset.preset.presenter.PresetPresenterImpl;

import java.util.List;

/**
 * Edits one preset: its name and the linkage sensor tied to it, or deletes it. The camera already
 * stands at the preset (the caller turned it there), so saving stores the same position under
 * the new name. Result RESULT_DELETED with DELETE_PRESET_ID, or RESULT_UPDATED with
 * UPDATE_PRESET_BEAN.
 */
public class PresetEditActivity extends BaseActivity implements PresetView {
    /**
     * Request code used by start. A caller matches it in onActivityResult together with
     * RESULT_DELETED or RESULT_UPDATED.
     */
    public static final int REQUEST_EDIT = 240;
    public static final int RESULT_DELETED = 241;
    public static final int RESULT_UPDATED = 242;

    private PresetBean preset;
    private PresetPresenter presenter;
    private PTZTourBean tour;
    private EditText nameEdit;
    private EditText sensorEdit;
    /**
     * Set in onResume and cleared in onPause; it is the value isActive reports to the presenter.
     */
    private boolean resumed;

    /**
     * editParams: device id ("DEV_ID") and channel ("CHANNEL") of the preset.
     */
    public static void start(Activity activity, PresetBean preset, int smartType, Bundle editParams) {
        Intent intent = new Intent(activity, PresetEditActivity.class);
        intent.putExtra("PRESET_BEAN", preset);
        intent.putExtra("SMART_TYPE", smartType);
        intent.putExtra("EDIT_PARAMS", editParams);
        // Started for a result, so the caller receives the deleted id or the updated bean.
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset_edit);
        preset = (PresetBean) getIntent().getSerializableExtra("PRESET_BEAN");
        Bundle params = getIntent().getBundleExtra("EDIT_PARAMS");
        // Without the preset or the params nothing can be edited, so the screen closes at once.
        // presenter stays null, and onDestroy checks for that.
        if (preset == null || params == null) {
            finish();
            return;
        }
        XTitleBar titleBar = findViewById(R.id.preset_edit_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        nameEdit = findViewById(R.id.et_preset_name);
        sensorEdit = findViewById(R.id.et_linked_sensor);
        nameEdit.setText(PresetAdapter.presetName(preset));
        sensorEdit.setText(preset.linkedSensor);
        // Both buttons report to this activity, and onResultCode tells them apart by view id.
        findViewById(R.id.btn_preset_save).setOnClickListener(this);
        findViewById(R.id.btn_preset_delete).setOnClickListener(this);
        // The activity is passed as both context and view. Device and channel come only from
        // EDIT_PARAMS.
        presenter = new PresetPresenterImpl(this, this, params.getString("DEV_ID"), params.getInt("CHANNEL"));
        presenter.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_preset_save) {
            // An empty or blank name falls back to the translated "preset" text followed by the
            // id, for example id 3 gives that text plus 3.
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                name = FunSDK.TS("preset") + preset.presetId;
            }
            // A fresh bean carries only id, name and linked sensor; no other field of the passed
            // preset is copied into it.
            PresetBean edited = new PresetBean();
            edited.presetId = preset.presetId;
            edited.name = name;
            edited.linkedSensor = sensorEdit.getText().toString().trim();
            // The result arrives through onPresetAdded, which closes the screen.
            presenter.modifyPresetLocation(edited);
        } else if (id == R.id.btn_preset_delete) {
            // A preset that is a tour step leaves the tour first, so the tour keeps no dead step.
            if (tour != null && tour.Tour != null) {
                // tour stays null until onTourLoaded, so a delete before that skips the tour step
                // entirely.
                for (TourBean step : tour.Tour) {
                    // The loop stops at the first match, because removeFromTour is keyed by the
                    // preset id rather than by the step.
                    if (step.Id == preset.presetId) {
                        presenter.removeFromTour(preset.presetId, tour.Id);
                        break;
                    }
                }
            }
            // Always issued, whether or not the tour removal ran.
            presenter.deletePreset(preset.presetId);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onPresetsLoaded(List<PresetBean> presets) {
        // The device's name wins over the one the caller passed, unless the user typed already.
        if (presets == null) {
            return;
        }
        for (PresetBean loaded : presets) {
            // The field is compared with presetName(preset) before preset.name changes, so the
            // match means the user has not edited the field.
            if (loaded.presetId == preset.presetId && loaded.name != null
                    && nameEdit.getText().toString().equals(PresetAdapter.presetName(preset))) {
                // The bean is updated along with the field, so both hold the device's name.
                preset.name = loaded.name;
                nameEdit.setText(loaded.name);
            }
        }
    }

    @Override
    public void onTourLoaded(PTZTourBean tour) {
        this.tour = tour;
    }

    @Override
    public boolean onPresetDeleted(int presetId) {
        // Returning true tells the presenter the deletion was handled here.
        Intent data = new Intent();
        data.putExtra("DELETE_PRESET_ID", presetId);
        setResult(RESULT_DELETED, data);
        finish();
        return true;
    }

    @Override
    public boolean onPresetAdded(PresetBean saved) {
        // The saved bean is handed back to the caller exactly as the presenter reported it.
        Intent data = new Intent();
        data.putExtra("UPDATE_PRESET_BEAN", saved);
        setResult(RESULT_UPDATED, data);
        finish();
        return true;
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public void showTips(String tips) {
        // A null or empty tip falls back to the generic failure text.
        Toast.makeText(this, TextUtils.isEmpty(tips) ? FunSDK.TS("operator_failed") : tips, Toast.LENGTH_LONG).show();
    }
}
