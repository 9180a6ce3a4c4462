/*
 * RecyclerView adapter listing the accounts the device is shared with, each with its share state
 * and a cancel button. setData copies the given list and redraws. notifyChanged redraws without
 * changing the data. A cancel tap passes the row's current position and account to the listener.
 */
package app.core.module.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.share.MyShareUserInfoBean;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts the device is shared with and whether each accepted; tapping cancel asks to take
 * the share back.
 */
public class SharedUserAdapter extends RecyclerView.Adapter<SharedUserAdapter.Holder> {

    public interface Listener {
        void onConfirmCancelShare(int position, MyShareUserInfoBean userInfo);
    }

    private final Listener listener;
    /**
     * Holds its own copy, filled only by setData; a null list leaves it empty.
     */
    private final List<MyShareUserInfoBean> data = new ArrayList<>();

    public SharedUserAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<MyShareUserInfoBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Redraws the rows (after a cancel, whatever its result). */
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shared_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MyShareUserInfoBean bean = data.get(position);
        holder.account.setText(bean.getAccount());
        // Share state 1 shows "TR_Accpet" and 2 shows "TR_Reject"; any other value, 0 included,
        // shows the waiting text.
        holder.state.setText(FunSDK.TS(bean.getShareState() == 1 ? "TR_Accpet"
                : bean.getShareState() == 2 ? "TR_Reject" : "TR_Wait_Accept"));
        // Each bind sets a new listener, which replaces the one a recycled holder had before.
        holder.cancel.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // The position is read at tap time and NO_POSITION taps are ignored, so data.get never
            // gets an invalid index.
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onConfirmCancelShare(pos, data.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView account;
        final TextView state;
        final View cancel;

        Holder(View itemView) {
            super(itemView);
            account = itemView.findViewById(R.id.tv_shared_user_account);
            state = itemView.findViewById(R.id.tv_shared_user_state);
            cancel = itemView.findViewById(R.id.btn_shared_user_cancel);
        }
    }
}
