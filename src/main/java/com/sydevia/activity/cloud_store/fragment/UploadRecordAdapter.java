/*
 * Draws one local upload record per row of the item_upload_record layout. Each row shows the
 * file's thumbnail and name, uploaded versus total size, a percentage or paused label, the switch
 * state and a progress bar. Every value comes from the record's path, progress and state, so
 * changing those fields and redrawing the row is enough to update it.
 */
package com.sydevia.activity.cloud_store.fragment;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.data.LocalUploadRecord;

import com.app.state.UploadState;
import app.misc.ViewUtils;
import app.base.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class UploadRecordAdapter extends BaseQuickAdapter<LocalUploadRecord, BaseViewHolder> {
    public UploadRecordAdapter(ArrayList<LocalUploadRecord> list) {
        super(R.layout.item_upload_record, list);
    }

    @Override
    public void convert(BaseViewHolder holder, LocalUploadRecord item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        TextView title = (TextView) holder.getView(R.id.tvTitle);
        TextView tvSizeProgress = (TextView) holder.getView(R.id.tvSizeProgress);
        TextView tvProgress = (TextView) holder.getView(R.id.tvProgress);
        ImageView ivUploadSwitch = (ImageView) holder.getView(R.id.ivUploadSwitch);
        ProgressBar progress = (ProgressBar) holder.getView(R.id.progress);
        ImageView ivImage = (ImageView) holder.getView(R.id.ivImage);
        File file = new File(item.getPath());
        ViewUtils.loadImage$default(ivImage, item.getPath(), 0, false, null, 14, null);
        title.setText(file.getName());
        // The uploaded size is estimated from the percentage and computed in long. Example: a
        // 2,000,000-byte file at progress 25 shows the formatted size of 500,000 bytes over the
        // formatted 2,000,000.
        if (item.getProgress() == 0) {
            tvSizeProgress.setText(Intrinsics.stringPlus("0kb / ", CommonUtils.formatFileSize(file.length())));
        } else {
            tvSizeProgress.setText(CommonUtils.formatFileSize((file.length() * ((long) item.getProgress())) / 100) + " / " + CommonUtils.formatFileSize(file.length()));
        }
        // Any state other than STATE_UPLOAD, including stopped and failed, shows the paused label
        // and a selected switch. UploadFragment reads a selected switch as paused.
        if (item.getState() == UploadState.STATE_UPLOAD.getValue()) {
            tvProgress.setText(item.getProgress() + "%");
            ivUploadSwitch.setSelected(false);
        } else {
            tvProgress.setText(FunSDK.TS("TR_CLOUD_Paused"));
            ivUploadSwitch.setSelected(true);
        }
        progress.setProgress(item.getProgress());
    }
}
