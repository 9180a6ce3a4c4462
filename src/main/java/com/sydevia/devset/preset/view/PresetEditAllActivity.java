/*
 * Lists the presets that arrive in the intent and replaces them whenever the presenter loads the
 * presets of DataCenter's current device and channel. Renaming takes two steps: the dialog stores
 * the pending bean in renaming and calls editPreset to turn the camera there, then onEditPreset
 * saves it through modifyPresetLocation and onPresetAdded swaps in the saved row. Delete first
 * removes the preset from the loaded tour when it is one of its steps; onPresetDeleted then
 * removes the row. The presets list backs the adapter, so every change to it is followed by the
 * matching notify call.
 */
package com.sydevia.devset.preset.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.preset.PresetBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.lib.sdk.bean.tour.TourBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.core.devset.preset.adapter.PresetAdapter;
import app.core.devset.preset.contract.PresetPresenter;
import app.core.devset.preset.contract.PresetView;
import app.core.devset.preset.presenter.PresetPresenterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * All presets of the current device and channel in one list: tap a preset to turn the camera
 * there and rename it, or delete it. The preset screen reloads the list when it comes back.
 */
public class PresetEditAllActivity extends BaseActivity implements PresetView {
    /**
     * Shared with PresetListAdapter. Positions in this list are adapter positions.
     */
    private final List<PresetBean> presets = new ArrayList<>();
    private PresetPresenter presenter;
    private PresetListAdapter adapter;
    /**
     * Set in onResume and cleared in onPause; it is the value isActive reports to the presenter.
     */
    private boolean resumed;
    /**
     * Stays null until onTourLoaded, and until then deletes skip the tour step.
     */
    private PTZTourBean tour;
    /** The preset being renamed: the camera is turned there first, then saved under the name. */
    private PresetBean renaming;

    /**
     * editType: what the caller edits; 1, the presets of the current channel, is the only kind.
     */
    public static void start(Context context, int editType, List<PresetBean> presets) {
        Intent intent = new Intent(context, PresetEditAllActivity.class);
        // The list is copied into an ArrayList because that type is Serializable, which the extra
        // needs.
        intent.putExtra("PRESET_LIST", new ArrayList<>(presets));
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset_edit_all);
        // A missing extra leaves the list empty until the presenter reports presets.
        List<PresetBean> given = (List<PresetBean>) getIntent().getSerializableExtra("PRESET_LIST");
        if (given != null) {
            presets.addAll(given);
        }
        XTitleBar titleBar = findViewById(R.id.preset_edit_all_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        RecyclerView list = findViewById(R.id.rv_presets);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PresetListAdapter();
        list.setAdapter(adapter);
        // Device and channel come from DataCenter's current selection, not from the intent.
        presenter = new PresetPresenterImpl(this, this, DataCenter.getInstance().getCurrentDevId(),
                DataCenter.getInstance().getChannelIndex());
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
    public void onResultCode(int result) {
        // Every control of this screen handles its own clicks.
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Opens a dialog holding the preset's current name. OK does not save directly: it stores the
     * rename and asks the presenter to turn the camera to the preset, and onEditPreset finishes
     * the job.
     */
    private void askName(final PresetBean preset) {
        final EditText nameEdit = new EditText(this);
        nameEdit.setText(PresetAdapter.presetName(preset));
        new AlertDialog.Builder(this)
                .setTitle(FunSDK.TS("TR_Preset_Named"))
                .setView(nameEdit)
                .setNegativeButton(FunSDK.TS("cancel"), null)
                .setPositiveButton(FunSDK.TS("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        // A second OK before onEditPreset arrives replaces the pending rename.
                        renaming = new PresetBean();
                        renaming.presetId = preset.presetId;
                        // A blank name becomes the translated "preset" text followed by the id.
                        renaming.name = TextUtils.isEmpty(name) ? FunSDK.TS("preset") + preset.presetId : name;
                        // The linked sensor is carried over so that the save keeps it.
                        renaming.linkedSensor = preset.linkedSensor;
                        presenter.editPreset(preset.presetId);
                    }
                })
                .show();
    }

    @Override
    public void onEditPreset(int presetId) {
        // The camera stands at the preset now, so saving keeps its position under the new name.
        if (renaming != null && renaming.presetId == presetId) {
            presenter.modifyPresetLocation(renaming);
            renaming = null;
        }
    }

    @Override
    public void onPresetsLoaded(List<PresetBean> loaded) {
        // A null result keeps the current rows. Otherwise the whole list is replaced and every row
        // is rebound.
        if (loaded != null) {
            presets.clear();
            presets.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTourLoaded(PTZTourBean tour) {
        this.tour = tour;
    }

    /** A preset that is a tour step leaves the tour first, so the tour keeps no dead step. */
    private void deletePreset(PresetBean preset) {
        // Only the first matching step triggers removeFromTour, which is keyed by preset id.
        if (tour != null && tour.Tour != null) {
            for (TourBean step : tour.Tour) {
                if (step.Id == preset.presetId) {
                    presenter.removeFromTour(preset.presetId, tour.Id);
                    break;
                }
            }
        }
        presenter.deletePreset(preset.presetId);
    }

    @Override
    public boolean onPresetDeleted(int presetId) {
        // Looks the preset up by id and removes that same position from the adapter. It returns
        // false when the id is not listed.
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).presetId == presetId) {
                presets.remove(i);
                adapter.notifyItemRemoved(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPresetAdded(PresetBean saved) {
        // Replaces the matching row with the saved bean and rebinds only that row. The success
        // toast shows only when the id was found.
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).presetId == saved.presetId) {
                presets.set(i, saved);
                adapter.notifyItemChanged(i);
                Toast.makeText(this, FunSDK.TS("TR_Modify_Preset_Sucess"), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public void showTips(String tips) {
        Toast.makeText(this, TextUtils.isEmpty(tips) ? FunSDK.TS("operator_failed") : tips, Toast.LENGTH_LONG).show();
    }

    /**
     * Binds rows straight from the activity's presets list and sends taps to askName and
     * deletePreset.
     */
    private class PresetListAdapter extends RecyclerView.Adapter<PresetListAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The click handlers capture the bean, not the position, so a row whose position moves
            // after a removal still acts on its own preset.
            final PresetBean preset = presets.get(position);
            holder.nameText.setText(PresetAdapter.presetName(preset));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askName(preset);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePreset(preset);
                }
            });
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView nameText;
            final View deleteButton;

            Holder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_preset_name);
                deleteButton = itemView.findViewById(R.id.btn_preset_delete);
            }
        }
    }
}
