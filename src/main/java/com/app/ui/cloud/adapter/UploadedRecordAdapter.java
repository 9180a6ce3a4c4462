/*
 * convert binds each record to a row, and the click listener toggles selection. The selected set
 * belongs to the caller and changes here only through taps in edit mode, so the caller reads it to
 * act on the chosen files. setEditMode redraws every row to show or hide the boxes.
 */
package com.app.ui.cloud.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.lite.R;
import com.sydevia.data.UploadedCloudRecord;

import java.util.List;
import java.util.Set;

import app.base.util.CommonUtils;

/**
 * Rows of the files already on the cloud disk (thumbnail, name, size and time), paged by
 * load-more. In edit mode each row shows a check box and a tap adds it to or removes it from the
 * selection set shared with the fragment.
 */
public class UploadedRecordAdapter extends BaseQuickAdapter<UploadedCloudRecord, BaseViewHolder> implements LoadMoreModule {
    /**
     * The caller's own set, not a copy; membership depends on the record's equals and hashCode.
     */
    private final Set<UploadedCloudRecord> selected;
    private boolean editMode;

    public UploadedRecordAdapter(List<UploadedCloudRecord> list, Set<UploadedCloudRecord> selected) {
        super(R.layout.item_uploaded_record, list);
        this.selected = selected;
        setOnItemClickListener((adapter, view, position) -> {
            if (!editMode) {
                return;
            }
            UploadedCloudRecord item = getItem(position);
            // remove returns false when the item was not selected, so this one call either
            // unselects the item or, failing that, selects it.
            if (!this.selected.remove(item)) {
                this.selected.add(item);
            }
            // Adapter positions count header rows, so the header count is added to reach this
            // row's holder.
            notifyItemChanged(position + getHeaderLayoutCount());
        });
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, UploadedCloudRecord item) {
        ImageView ivImage = holder.getView(R.id.ivImage);
        Glide.with(ivImage).load(item.getImg()).into(ivImage);
        holder.setText(R.id.tvTitle, item.getFile_name());
        // A null time shows as an empty string rather than "null".
        String time = item.getCreate_time_str() == null ? "" : item.getCreate_time_str();
        ((TextView) holder.getView(R.id.tvInfo)).setText(CommonUtils.formatFileSize(item.getSize()) + "  " + time);
        CheckBox cbSelect = holder.getView(R.id.cbSelect);
        cbSelect.setVisibility(editMode ? View.VISIBLE : View.GONE);
        cbSelect.setChecked(selected.contains(item));
    }
}
