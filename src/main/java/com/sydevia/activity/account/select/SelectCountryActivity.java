/*
 * Parses the JSON extra once into CountryItem objects in countries, and keeps in shown the subset
 * that matches the search box. The adapter always draws shown, and each rebuild of shown is
 * followed by notifyDataSetChanged. The adapter must exist before the first filter call, which is
 * why filter("") runs last in onActivityCreated. The row whose index equals that of the incoming
 * current is marked selected, and a tap returns that row's item through onCountryPicked.
 */
package com.sydevia.activity.account.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.MsgContent;
import com.sydevia.data.CountryItem;
import com.sydevia.data.PhoneLocalResp;

import app.base.BaseActivity;
import app.ui.binding.SelectCountryBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country (phone area code) picker of the login, register and forgotten-password screens.
 * Extras: "data", the countries as JSON (a list of PhoneLocalResp: area code in head, country
 * index in remark, number rule in rule), and "countryItem", the current choice. The list can be
 * filtered by name, index or area code; the country tapped is returned as "countryItem" with
 * RESULT_OK.
 */
public class SelectCountryActivity extends BaseActivity {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_COUNTRY_ITEM = "countryItem";

    public SelectCountryBinding binding;
    /**
     * Every parsed country in JSON order; this list is never filtered.
     */
    public final List<CountryItem> countries = new ArrayList<>();
    /**
     * What the list shows; filter rebuilds it.
     */
    public final List<CountryItem> shown = new ArrayList<>();
    /**
     * The choice passed in; it may be null, and then no row is marked.
     */
    public CountryItem current;
    public CountryAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        binding = SelectCountryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        current = (CountryItem) getIntent().getSerializableExtra(EXTRA_COUNTRY_ITEM);
        loadCountries(getIntent().getStringExtra(EXTRA_DATA));

        binding.ivBack.setOnClickListener(v -> finish());
        adapter = new CountryAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        binding.etInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        filter("");
    }

    public final void loadCountries(String json) {
        // Cleared first, so empty or bad JSON leaves an empty list and the hint shows.
        countries.clear();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // A parse error is caught and logged; items added before the error stay in the list.
        try {
            List<PhoneLocalResp> list = new Gson().fromJson(json, new TypeToken<List<PhoneLocalResp>>() {
            }.getType());
            if (list == null) {
                return;
            }
            for (PhoneLocalResp resp : list) {
                if (resp == null) {
                    continue;
                }
                CountryItem item = new CountryItem();
                // remark is turned into a string, and a null remark gives an empty index.
                String index = resp.getRemark() == null ? "" : String.valueOf(resp.getRemark());
                item.setIndex(index);
                item.setAreaCode(resp.getHead());
                item.setRule(resp.getRule() == null ? null : String.valueOf(resp.getRule()));
                String name = resp.getCountry();
                if (TextUtils.isEmpty(name)) {
                    // With no country name, the display name of a locale built from the index is
                    // used, in the phone's language. If that is empty too, the index itself
                    // becomes the name.
                    name = new Locale("", index).getDisplayCountry();
                }
                item.setName(TextUtils.isEmpty(name) ? index : name);
                item.setRecommend(resp.isDef());
                countries.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the countries whose name, index or area code contains the text (any case). */
    public final void filter(String text) {
        // The key is trimmed and lower-cased with ROOT, and contains lower-cases the values the
        // same way, so matching ignores case and surrounding spaces. It is a substring test: "fr"
        // shows France and also South Africa. An empty key shows every country.
        String key = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (CountryItem item : countries) {
            if (key.isEmpty() || contains(item.getName(), key) || contains(item.getIndex(), key)
                    || contains(item.getAreaCode(), key)) {
                shown.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // The hint shows only when nothing matches.
        binding.tvTextHint.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String value, String key) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(key);
    }

    public final void onCountryPicked(CountryItem item) {
        Intent data = new Intent();
        data.putExtra(EXTRA_COUNTRY_ITEM, item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            CountryItem item = shown.get(position);
            holder.name.setText(item.getName());
            holder.code.setText(item.getAreaCode() == null ? "" : item.getAreaCode());
            // Rows are matched by index rather than by object, because current comes from the
            // intent and not from this list.
            holder.itemView.setSelected(current != null && TextUtils.equals(current.getIndex(), item.getIndex()));
            // The listener is set on every bind because holders are reused for other rows.
            holder.itemView.setOnClickListener(v -> onCountryPicked(item));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            public final TextView name;
            public final TextView code;

            public Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(android.R.id.text1);
                code = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
