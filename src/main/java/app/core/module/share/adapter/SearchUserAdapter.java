/*
 * RecyclerView adapter showing each found account with a share button. setData copies the list
 * into the adapter's own list and redraws every row. The click handler reads the holder's current
 * position at tap time, so a row that moved since binding reports the right account.
 */
package app.core.module.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.share.SearchUserInfoBean;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts a share search found; tapping one asks to share the device with it.
 */
public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.Holder> {

    public interface Listener {
        void onShareUserClicked(int position, SearchUserInfoBean searchUserInfoBean);
    }

    private final Listener listener;
    /**
     * Holds its own copy, so later changes to the caller's list do not affect the rows until
     * setData is called again.
     */
    private final List<SearchUserInfoBean> data = new ArrayList<>();

    public SearchUserAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<SearchUserInfoBean> list) {
        data.clear();
        // A null list clears all rows.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SearchUserInfoBean bean = data.get(position);
        holder.account.setText(bean.getAccount());
        // Each bind sets a new listener, which replaces the one a recycled holder had before.
        holder.share.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or laid out; the tap is then
            // ignored.
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onShareUserClicked(pos, data.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView account;
        final View share;

        Holder(View itemView) {
            super(itemView);
            account = itemView.findViewById(R.id.tv_search_user_account);
            share = itemView.findViewById(R.id.btn_search_user_share);
        }
    }
}
