/*
 * Grid adapter for local media that draws each item's overlays and forwards taps to an
 * ItemClickListener, leaving the thumbnail image to subclasses through bindThumbnail. The editMode
 * flag is shared by binding, click handling and the bulk selection helpers: in edit mode a tap
 * toggles the item's checked flag before the listener is told, and leaving edit mode clears every
 * check. A long press only forwards the event, so the listener decides whether to enter selection
 * mode.
 */
package app.main.ui.localmedia.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;
import com.sydevia.fragment.mediafragment.view.MediaFragment;

import app.base.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体缩列Adapter
 */
public abstract class MediaGridAdapter extends BaseMediaAdapter {
    public Activity activity;
    public int itemHeight;
    /**
     * Read through isEditMode and isEditingState; it changes only through setEditMode, which
     * redraws the whole list.
     */
    public boolean editMode = false; // 编辑模式

    public ItemClickListener itemClickListener;

    public MediaGridAdapter(Activity activity, List<MediaItem> items, int itemHeight) {
        super(items);
        this.activity = activity;
        this.itemHeight = itemHeight;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MediaViewHolder) {
            final MediaViewHolder viewHolder = (MediaViewHolder) holder;
            final MediaItem item = items.get(position);

            // Entries 3 to 5 of getTimeFields become two-digit fields joined by colons; for
            // example, 9, 5 and 7 give "09:05:07".
            String durationText = String.format("%02d:%02d:%02d", item.getTimeFields()[3], item.getTimeFields()[4], item.getTimeFields()[5]);
            viewHolder.durationText.setText(durationText);

            if (item instanceof CheckableMediaItem) {
                final CheckableMediaItem cItem = (CheckableMediaItem) item;
                // The same suffixes that the presenter treats as video decide whether the play
                // icon shows.
                boolean isVideo = !TextUtils.isEmpty(item.getPath())
                        && (item.getPath().endsWith(".mp4") || item.getPath().endsWith(".fvideo") || item.getPath().endsWith(".fyuv"));

                viewHolder.playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                if (isEditMode()) {
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                    viewHolder.checkIcon.setImageResource(cItem.checked ? R.drawable.correct_sel : R.drawable.correct_nor);
                } else {
                    viewHolder.checkIcon.setVisibility(View.GONE);
                    // Binding outside edit mode clears the flag, so a later switch into edit mode
                    // starts with this item unchecked.
                    cItem.checked = false;
                }
            } else {
                // Items that are not checkable show no overlays at all.
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.fishEyeCover.setVisibility(View.GONE);
                viewHolder.checkIcon.setVisibility(View.GONE);
            }

            // bind image
            bindThumbnail(viewHolder.thumbnail, position);

            // The cloud icon shows only for a non-empty file key found in
            // MediaFragment.uploadedFiles.
            if (!TextUtils.isEmpty(item.getPath())) {
                // 是否上传云备份
                boolean isUploaded = !TextUtils.isEmpty(item.getFileKey()) && MediaFragment.uploadedFiles.contains(item.getFileKey());
                viewHolder.cloudIcon.setVisibility(isUploaded ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.cloudIcon.setVisibility(View.GONE);
            }

            // set view height
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (params != null && itemHeight > 0) {
                // Height is 0.618 of itemHeight, truncated; for example, 300 gives 185. With null
                // params or itemHeight of 0 or less, the layout height is left as it is.
                params.height = (int) (itemHeight * 0.618f);
            }
        }
    }

    /** 多媒体缩列（需子类实现）*/
    public abstract void bindThumbnail(ImageView imageView, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_recycler_view_item, parent, false);
        return new MediaViewHolder(view);
    }

    /** 列表项ViewHole */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView fishEyeCover;
        public ImageView playIcon;
        public ImageView checkIcon;
        public ImageView cloudIcon;

        public TextView durationText;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_img);
            fishEyeCover = itemView.findViewById(R.id.fish_eye_cover);
            playIcon = itemView.findViewById(R.id.imageViewPlay);

            durationText = itemView.findViewById(R.id.tvContext);
            checkIcon = itemView.findViewById(R.id.ivChecked);
            cloudIcon = itemView.findViewById(R.id.ivCloud);

            // Fast repeated taps are dropped. In edit mode the check flag is toggled and the icon
            // is set directly without rebinding, and the listener then receives the edit state, so
            // the presenter opens nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 防止快速重复点击
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    //判断是否处于编辑状态
                    int mediaAdapterPosition = getAdapterPosition();
                    if (isEditingState(MediaGridAdapter.this) && items.get(mediaAdapterPosition) instanceof CheckableMediaItem) {
                        //(boolean) = 列表项原选中状态
                        boolean mediaItemSelected = false;
                        // 如果是编辑模式
                        mediaItemSelected = ((CheckableMediaItem) items.get(mediaAdapterPosition)).checked;
                        //置反状态
                        ((CheckableMediaItem) items.get(mediaAdapterPosition)).checked = !mediaItemSelected;
                        //切换图标
                        checkIcon.setImageResource(mediaItemSelected ? R.drawable.correct_nor : R.drawable.correct_sel);
                    }
                    //判断当前回调
                    if (getClickListener(MediaGridAdapter.this) != null) {
                        //进行回调
                        getClickListener(MediaGridAdapter.this).onItemClick(view, items, mediaAdapterPosition, isEditingState(MediaGridAdapter.this));
                    }
                }
            });

            // Returning true consumes the long press, so no ordinary click follows it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //列表项位置 = 列表项ViewHolder位置
                    int mediaAdapterPosition = getAdapterPosition();
                    //判断是否设置了监听
                    if (getClickListener(MediaGridAdapter.this) != null) {
                        // 进入编辑模式
                        getClickListener(MediaGridAdapter.this).onItemLongClick(view, items.get(mediaAdapterPosition), mediaAdapterPosition, isEditingState(MediaGridAdapter.this));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 全选还是反选,当isSelected的时候就是全选,否自反选
     */
    public void selectAll(boolean isSelected) {
        // Outside edit mode the call only logs and changes nothing; otherwise every checkable item
        // gets isSelected, followed by a full redraw.
        if (!editMode) {
            Log.e("MediaAdapter", "当前不是编辑模式，不应该会调用到改方法");
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) instanceof CheckableMediaItem) {
                ((CheckableMediaItem) dataList.get(i)).checked = isSelected;
            }
        }
        notifyDataSetChanged();
    }

    //获取所有的被选中的item node的数据
    public List<MediaItem> getSelectedItems() {
        // Outside edit mode it logs but still collects; the result keeps dataList order and holds
        // only checkable items whose flag is set.
        if (!editMode) {
            Log.e("MediaAdapter", "当前不是编辑模式，不应该会调用到改方法");
        }
        List<MediaItem> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) instanceof CheckableMediaItem) {
                if (((CheckableMediaItem) dataList.get(i)).checked) {
                    list.add(dataList.get(i));
                }
            }
        }
        return list;
    }

    /** 是否处于编辑状态 */
    public static boolean isEditingState(MediaGridAdapter adapter) {
        return adapter.editMode;
    }

    public static ItemClickListener getClickListener(MediaGridAdapter adapter) {
        return adapter.itemClickListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**设置编辑模式*/
    public void setEditMode(boolean editMode) {
        // Leaving edit mode clears every check. Both directions redraw, so onBindViewHolder shows
        // or hides the check icons.
        this.editMode = editMode;
        if (!this.editMode) {
            //  退出编辑模式时清除所有的选中状态
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof CheckableMediaItem) {
                    ((CheckableMediaItem) dataList.get(i)).checked = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    //点击事件的监听
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 文件描述：设置列表项点击事件
     */
    public interface ItemClickListener {
        /**
         * isEdit carries the adapter's edit state when the event fired. onItemClick gets the whole
         * list so the receiver can build a gallery from it.
         */
        void onItemLongClick(View view, MediaItem node, int position, boolean isEdit);

        void onItemClick(View view, List<MediaItem> node, int position, boolean isEdit);
    }
}
