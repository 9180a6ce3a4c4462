/*
 * Shows each country's name and area code in a two-line system row and highlights one position. A
 * tap moves the highlight and passes the tapped bean to the listener, while selectFirst only moves
 * the highlight. All changes redraw the whole list.
 */
package app.core.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.account.CountryFlagBean;

import app.main.account.login.OnCountrySelectListener;

import java.util.List;

/**
 * List of countries with their phone area codes. Tapping a row selects it and tells the
 * listener.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {

    public final Context context;
    public final List<CountryFlagBean> countries;
    public final OnCountrySelectListener listener;
    /**
     * Index of the highlighted row; -1 means no row is highlighted, as after selectFirst on a null
     * or empty list.
     */
    public int selectedPosition = -1;

    public CountryAdapter(Context context, List<CountryFlagBean> countries, OnCountrySelectListener listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
    }

    /** Marks the first country selected, without telling the listener. */
    public void selectFirst() {
        selectedPosition = countries == null || countries.isEmpty() ? -1 : 0;
        notifyDataSetChanged();
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the platform's two-line list row: text1 holds the country name and text2 the code.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CountryFlagBean bean = countries.get(position);
        holder.name.setText(bean.getCountryRemark());
        holder.code.setText(bean.getCountryNum());
        // Rows are reused, so the selected state is reset on every bind; without it a recycled row
        // could keep an old highlight.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not the one captured at bind time,
            // because rows may have moved since. NO_POSITION means the row is no longer bound, so
            // the tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = pos;
            // A full redraw clears the old highlight and sets the new one in a single pass.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onCountryFlagSelected(countries.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound and countries.get is never reached.
        return countries == null ? 0 : countries.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView code;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            code = itemView.findViewById(android.R.id.text2);
        }
    }
}
