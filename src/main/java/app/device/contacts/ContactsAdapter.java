/*
 * Shows each ContactBean's name in a platform single-choice row and ticks the row at
 * selectedPosition. A click only passes the row's position to the listener; the selection changes
 * only through setSelectedPosition, which redraws every row. The list is held by reference, so
 * changes made through getData need a notify call before they show.
 */
package app.device.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The accounts a doorbell can call, one of which can be selected (-1: none).
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    private final List<ContactBean> data;
    /**
     * -1, or any position outside the list, ticks no row.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public ContactsAdapter(List<ContactBean> data) {
        this.data = data;
    }

    public List<ContactBean> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new ContactHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        holder.text.setText(data.get(position).name);
        holder.text.setChecked(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * An inner class, so each click reaches the adapter's current listener, even one set after the
     * rows exist.
     */
    public class ContactHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ContactHolder(@NonNull View itemView) {
            super(itemView);
            text = (CheckedTextView) itemView;
            itemView.setOnClickListener(v -> {
                // NO_POSITION means the row is being removed or is not yet laid out; such clicks
                // are dropped.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
