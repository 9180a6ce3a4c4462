/*
 * Shows a list of function items, each with an icon and a name, and keeps at most one item marked
 * through the model's selected flag. The selected item shows its selected icon in the theme
 * colour, and the others show their normal icon. One click handler, the adapter itself, serves
 * every row: it reads the row position from the view tag set at bind time and reports that
 * position with the item's name.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;

import app.data.function.model.AlarmItemModel;

import java.util.List;

/**
 * 功能列表适配器
 *
 */
public class FunctionListAdapter  extends RecyclerView.Adapter implements View.OnClickListener {

    public Context context;
    public LayoutInflater inflater;
    public List<AlarmItemModel> items;

    public FunctionListAdapter(Context context, List<AlarmItemModel> items) {
        this.context = context;
        // The inflater is taken from the given context, so the context must not be null.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        // Iterating a null list throws, which is why selectItem and resetSelection check for null
        // before calling this.
        for (AlarmItemModel item : items) {
            item.setSelected(false);
        }
    }

    /**
     * 设置功能列表
     */
    public void setItems(List<AlarmItemModel> items) {
        // The new list replaces the old one by reference, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 选中某一项
     */
    public void selectItem(int position) {
        if (items == null) {
            return;
        }
        // Out-of-range positions are ignored, leaving the current selection unchanged.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Clearing every flag before setting one keeps the selection to a single item.
        clearSelection();
        items.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * 重置选择状态
     */
    public void resetSelection() {
        // Does nothing when no list has been set.
        if (items != null) {
            clearSelection();
            notifyDataSetChanged();
        }
    }

    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public FunctionViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.function_view_ico);
            name = v.findViewById(R.id.function_view_name);
        }
    }

    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int pos, String oldName);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag holds the position from the row's most recent bind, and the name is read
            // from the current list at that index.
            itemClickListener.onItemClick(v, (Integer) v.getTag(),
                    items.get((Integer) v.getTag()).getName());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is stored here for onClick, which has no other way to find the row.
        holder.itemView.setTag(position);
        // The selected flag picks both the icon and the name colour, so each bind sets both to
        // avoid stale state on recycled rows.
        if (items.get(position).isSelected()) {
            ((FunctionViewHolder) holder).icon.setImageResource(items.get(position).getSelectedIcon());
            ((FunctionViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            ((FunctionViewHolder) holder).icon.setImageResource(items.get(position).getNormalIcon());
            ((FunctionViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.login_page_color));
        }
        ((FunctionViewHolder) holder).name.setText(items.get(position).getName());

        if (position < getItemCount()) {
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.smart_analyze_right_line));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the layout params of the XML root.
        View v = inflater.inflate(R.layout.function_item, null);
        // All rows share the adapter as their click handler.
        v.setOnClickListener(this);
        return new FunctionViewHolder(v);
    }
}
