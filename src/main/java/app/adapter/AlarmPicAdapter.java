/*
 * Shows a horizontal strip of alarm picture or video items, each with a thumbnail and a time
 * label, and marks one item as selected. Each bind asks an AlarmPicLoader for a thumbnail of the
 * item's AlarmInfo, and shows a placeholder when none is returned. A tap records the new
 * selection, reports it to the AlarmPicVideoListener and rebinds every row. The selected row then
 * shows the pause icon and scrolls into view. setDevice passes the device id on to the loader.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.bean.alarm.AlarmPicVideoInfo;
import com.mobile.lite.R;

import app.core.ui.alarm.listener.AlarmPicVideoListener;
import app.alarm.push.AlarmPicLoader;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AlarmPicAdapter extends RecyclerView.Adapter<AlarmPicAdapter.PicViewHolder> implements AlarmPicLoader.PictureLoadCallback {
    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is held by reference.
     */
    public List<AlarmPicVideoInfo> items = new ArrayList<>();
    /**
     * Starts at 0, so the first item appears selected before any tap.
     */
    public int selectedPosition;
    public RecyclerView recyclerView;
    public AlarmPicLoader picLoader;
    public AlarmPicVideoListener selectListener;

    public AlarmPicAdapter(Context context, List<AlarmPicVideoInfo> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;

        // Each adapter owns its own loader and registers itself as the load callback.
        picLoader = new AlarmPicLoader(context);
        picLoader.setCallback(this);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_rv, parent, false);
        // Row texts are run through translateViewTexts each time a row is inflated.
        BaseActivity.translateViewTexts((ViewGroup)view);
        return new PicViewHolder(view);
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    public void setDevice(String deviceSn) {
        if (picLoader != null) {
            picLoader.setDevId(deviceSn);
        }
    }

    public void setSelectListener(AlarmPicVideoListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void onPictureLoaded(boolean success, String filePath, Bitmap bitmap, int result, int position) {
    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position < 0 || position >= items.size()) {
            return;
        }
        AlarmPicVideoInfo item = items.get(position);
        if(item == null){
            return;
        }
        AlarmInfo info = item.getAlarmInfo();
        // Requests a 96x54 thumbnail for this position; a null or recycled result falls back to
        // monitor_bg below.
        Bitmap bitmap= picLoader.getThumbnail(info, 1, position, 96, 54, true);
        holder.timeText.setText(item.getAlarmTime());
        if (bitmap == null || bitmap.isRecycled()) {
            holder.thumbView.setImageResource(R.drawable.monitor_bg);
        } else {
            holder.thumbView.setImageBitmap(bitmap);
        }

        // This runs on every bind of the selected row, so the full rebind after a tap both swaps
        // the icons and scrolls the new selection into view.
        if (selectedPosition == position) {
            holder.playButton.setImageResource(R.drawable.horizontal_item_pause);
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
        } else {
            holder.playButton.setImageResource(R.drawable.hori_item_play);
        }

    }

    public class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public ImageView playButton;
        public TextView timeText;
        public RelativeLayout rootLayout;
        public PicViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.iv_thumb);
            playButton = view.findViewById(R.id.iv_play);
            ImageView IvPlus=view.findViewById(R.id.iv_plus);
            ImageView IvAdd=view.findViewById(R.id.iv_add);
            timeText = view.findViewById(R.id.tv_time);
            rootLayout = view.findViewById(R.id.rl_layout_root);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    // The range check also rejects NO_POSITION (-1), which is returned while a
                    // layout update is pending.
                    if (adapterPosition>=0 && adapterPosition < items.size()) {
                        selectedPosition = adapterPosition;
                        // There is no null check here, so setSelectListener must be called before
                        // the user can tap.
                        selectListener.onItemSelected(v, 1, selectedPosition);
                        // A full rebind is needed because the previously selected row also has to
                        // switch back to the play icon.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
