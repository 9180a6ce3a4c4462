/*
 * Shows a device's capabilities as a scrolling list. The screen starts a wait dialog and asks the
 * presenter to load the capabilities. The presenter reports back through onUpdateView, which hides
 * the dialog and refreshes the list on success. The adapter holds no data of its own: it reads the
 * row count and each AbilityInfo from the presenter each time it binds, so the list always
 * reflects the presenter's current state.
 */
package com.xm.activity.device.devset.ability.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xm.activity.device.devset.ability.data.AbilityInfo;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.funsdk.xm.res.R;
import lib.xm.mvp.base.BaseActivity;
import lib.xm.mvp.device.devset.ability.presenter.XMDevAbilityPresenter;
import lib.xm.mvp.device.devset.ability.view.IDevAbilityView;

/**
 * @function 设备能力
 */
public class XMDevAbilityActivity extends BaseActivity<XMDevAbilityPresenter>
        implements IDevAbilityView {
    public RecyclerView abilityList;
    public AbilityAdapter adapter;
    public XTitleBar titleBar;

    @Override
    public XMDevAbilityPresenter createPresenter() {
        return new XMDevAbilityPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funsdk_xm_activity_dev_ability);
        initViews();
        initAdapter();
    }

    public final void initViews() {
        titleBar = findViewById(R.id.xb_dev_ability_title);
        titleBar.setLeftClick(this);
        abilityList = findViewById(R.id.rv_dev_ability);
        abilityList.setLayoutManager(new LinearLayoutManager(this));
        showWaitDialog();
        // The request is sent from initViews, before initAdapter attaches the adapter in onCreate,
        // so the adapter must not be needed until onUpdateView arrives.
        presenter.getDevAbility();
    }

    public final void initAdapter() {
        adapter = new AbilityAdapter();
        abilityList.setAdapter(adapter);
    }

    @Override
    public void onUpdateView(boolean success) {
        hideWaitDialog();
        if (success){
            // On failure the dialog is still hidden but the list is left as it was.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public class AbilityAdapter extends RecyclerView.Adapter<AbilityAdapter.AbilityViewHolder>{

        @Override
        public AbilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.funsdk_xm_adapter_dev_ability,null);
            return new AbilityViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AbilityViewHolder holder,
                      int position) {
            // Rows whose info is null are left unbound and keep whatever a recycled holder showed
            // before.
            AbilityInfo info = presenter.getAbilityInfo(position);
            if (info != null){
                holder.selectItem.setTitle(info.getChildName());
                // The boolean is turned into text by string concatenation, so the right side reads
                // "true" or "false".
                holder.selectItem.setRightText(info.isEnable() + "");
                holder.selectItem.setTip(info.getParentName());
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the presenter on every call, so notifyDataSetChanged picks up a
            // new size without the adapter storing a list.
            return presenter.getAbilityCount();
        }

        public class AbilityViewHolder extends RecyclerView.ViewHolder{
            public ListSelectItem selectItem;
            public AbilityViewHolder(View itemView) {
                super(itemView);
                selectItem = itemView.findViewById(R.id.list_dev_ability);
            }
        }
    }
}
