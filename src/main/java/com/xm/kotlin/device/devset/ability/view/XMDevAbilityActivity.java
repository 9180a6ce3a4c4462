/*
 * Lists a device's abilities. The activity sets up a title bar and a vertical RecyclerView, asks
 * DevAbilityPresenter to load the abilities, and redraws the list when the presenter calls
 * refresh. The adapter keeps no data of its own: it reads the count and each row from the
 * presenter on every call, so the presenter owns the list and the adapter only shows it. onCreate
 * runs initView, which starts the load, and then initAdapter. A null view, presenter or ability
 * throws NullPointerException.
 */
package com.xm.kotlin.device.devset.ability.view;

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

import app.funsdk.xm.res.R.id;
import app.funsdk.xm.res.R.layout;

import com.xm.kotlin.base.BaseMvpActivity;
import com.xm.kotlin.device.devset.ability.contract.DevAbilityView;
import com.xm.kotlin.device.devset.ability.presenter.DevAbilityPresenter;

import kotlin.jvm.internal.Intrinsics;

public final class XMDevAbilityActivity extends BaseMvpActivity<DevAbilityPresenter> implements DevAbilityView {
    public AbilityAdapter adapter;
    public RecyclerView recyclerView;
    public XTitleBar<?> titleBar;

    @Override
    public DevAbilityPresenter createPresenter() {
        return new DevAbilityPresenter(this);
    }

    /**
     * The adapter is an inner class, not a static one, so it can reach the enclosing activity's
     * presenter through getMPresenter.
     */
    public final class AbilityAdapter extends RecyclerView.Adapter<XMDevAbilityActivity.AbilityAdapter.AbilityViewHolder> {

        public final class AbilityViewHolder extends RecyclerView.ViewHolder {
            public ListSelectItem<?, ?> item;

            public AbilityViewHolder(View view) {
                super(view);
                // The row layout must contain list_dev_ability. If the id is missing, the check
                // below fails while the row is being created.
                View findViewById = view.findViewById(id.list_dev_ability);
                Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.list_dev_ability)");
                this.item = (ListSelectItem) findViewById;
            }

            public final ListSelectItem<?, ?> getItem() {
                return this.item;
            }
        }

        @Override
        public void onBindViewHolder(AbilityViewHolder abilityViewHolder, int i) {
            Intrinsics.checkParameterIsNotNull(abilityViewHolder, "holder");
            DevAbilityPresenter presenter = XMDevAbilityActivity.this.getMPresenter();
            if (presenter == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // A null ability at position i throws NullPointerException instead of leaving the row
            // blank.
            AbilityInfo abilityInfo = presenter.getAbilityInfo(i);
            ListSelectItem item = abilityViewHolder.getItem();
            if (abilityInfo == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            item.setTitle(abilityInfo.getChildName());
            // String.valueOf on the boolean gives "true" or "false", and that word is shown as it
            // is.
            abilityViewHolder.getItem().setRightText("" + String.valueOf(abilityInfo.isEnable()));
            abilityViewHolder.getItem().setTip(abilityInfo.getParentName());
        }


        @Override
        public AbilityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
            // Each row is inflated from funsdk_xm_adapter_dev_ability with no parent view.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layout.funsdk_xm_adapter_dev_ability, null);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…dapter_dev_ability, null)");
            return new AbilityViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // The count is read from the presenter on each call, so it must match the positions
            // that getAbilityInfo accepts.
            DevAbilityPresenter presenter = XMDevAbilityActivity.this.getMPresenter();
            if (presenter == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            return presenter.getCount();
        }
    }

    /**
     * Creates the adapter and attaches it to the list. It depends on recyclerView having been set
     * by initView first; otherwise it throws.
     */
    public final void initAdapter() {
    	adapter = new AbilityAdapter();
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Finds the title bar and the list, makes this activity the left-button handler, gives the
     * list a vertical LinearLayoutManager, and asks the presenter to load abilities. A missing
     * title bar throws before any of this runs.
     */
    public final void initView() {

        this.titleBar = (XTitleBar<?>) findViewById(id.xb_dev_ability_title);
        XTitleBar<?> titleBar = this.titleBar;
        if (titleBar != null) {
        	titleBar.setLeftClick(this);
            this.recyclerView = (RecyclerView) findViewById(id.rv_dev_ability);
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        	hideKeyboard();
            DevAbilityPresenter presenter = getMPresenter();
            if (presenter == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            presenter.loadAbilities();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layout.funsdk_xm_activity_dev_ability);
        initView();
        initAdapter();
    }

    @Override
    public void refresh(boolean z) {
    	hideLoading();
        if (z) {
            AbilityAdapter abilityAdapter = this.adapter;
            if (abilityAdapter != null) {
                abilityAdapter.notifyDataSetChanged();
                return;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
