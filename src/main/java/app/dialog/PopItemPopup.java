/*
 * Shows a dropdown list of PopItem rows under an anchor view in a focusable PopupWindow, dimming
 * the host activity while it is open. showAt refills the shared items list, inflates the binding,
 * sizes and shows the popup, makes the activity window half transparent, then binds the
 * RecyclerView to the adapter with the caller's click listener. onDismiss sets the window alpha
 * and dim amount back to 1. The adapter and items list are created once per instance and reused by
 * every showAt call, while binding, popup and activity are replaced each time.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mobile.lite.R;
import com.sydevia.data.PopItem;

import app.ui.binding.PopListViewBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个下拉菜单封装
 */
public final class PopItemPopup implements PopupWindow.OnDismissListener {

    private PopListViewBinding binding;
    private Activity activity;
    private PopupWindow popup;
    /**
     * The adapter holds this same list, so showAt clears and refills it in place rather than
     * replacing it.
     */
    private final ArrayList<PopItem> items = new ArrayList<>();

    public final ArrayList<PopItem> getItems() {
        return items;
    }

    private final BaseQuickAdapter<PopItem, BaseViewHolder> adapter = new BaseQuickAdapter<PopItem, BaseViewHolder>(R.layout.item_pop_list, items) {
        @Override
        public void convert(BaseViewHolder baseViewHolder, PopItem popItem) {
            baseViewHolder.setText(R.id.tvTitle, popItem.getPopItemStr());
            // The bottom divider is hidden on the last row only; e.g. with 3 items rows 0 and 1
            // show it and row 2 does not.
            baseViewHolder.setVisible(R.id.viewBottom, (baseViewHolder.getAbsoluteAdapterPosition() != PopItemPopup.this.getItems().size()-1));
        }
    };

    private final void bindRecycler(OnItemClickListener bean) {
        RecyclerView recyclerView = null;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        RecyclerView recyclerView2 = (binding == null ? null : binding.recyclerViewPop);
        if (recyclerView2 != null) {
            recyclerView2.setLayoutManager(linearLayoutManager);
        }
        PopListViewBinding popListViewBinding = binding;
        if (popListViewBinding != null) {
            recyclerView = popListViewBinding.recyclerViewPop;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        adapter.setOnItemClickListener(bean);
    }

    public final PopupWindow showAt(Activity activity, View view, List<? extends PopItem> showList, final OnItemClickListener listener) {
        Window mWindow;
        // A null activity returns null before the items or any window state change.
        if (activity == null) {
            return null;
        }
        this.items.clear();
        this.items.addAll(showList);
        this.activity = activity;

        LayoutInflater from = LayoutInflater.from(this.activity);
        this.binding = PopListViewBinding.inflate(from);
        this.popup = new PopupWindow((binding == null ? null : binding.getRoot()));

        if (popup != null) {
            // A fully transparent background drawable.
            popup.setBackgroundDrawable(new ColorDrawable(0));
        }
        if (popup != null) {
            // The popup sizes itself to its list.
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (popup != null) {
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (popup != null) {
            // Focusable, so the popup takes key input, such as the back key, while open.
            popup.setFocusable(true);
        }
        Window mWindow2 = null;
        WindowManager.LayoutParams layoutParams = null;
        if (this.activity != null && (mWindow = activity.getWindow()) != null) {
            layoutParams = mWindow.getAttributes();
        }
        if (layoutParams != null) {
            // Alpha 0.5 makes the whole activity window half transparent behind the popup;
            // onDismiss puts it back to 1.
            layoutParams.alpha = 0.5f;
        }
        if (layoutParams != null) {
            layoutParams.dimAmount = 0.5f;
        }
        if (activity != null) {
            mWindow2 = activity.getWindow();
        }
        if (mWindow2 != null) {
            // Changes to the attributes take effect only once they are passed back through
            // setAttributes.
            mWindow2.setAttributes(layoutParams);
        }
        if (popup != null) {
            // Zero offsets place the popup's top-left corner right under the anchor's bottom-left
            // corner.
            popup.showAsDropDown(view, 0, 0);
        }
        if (popup != null) {
            popup.setOnDismissListener(this);
        }

        // The adapter takes its click listener from this call, replacing any listener set by an
        // earlier showAt.
        bindRecycler(listener);
        return this.popup;
    }

    @Override
    public void onDismiss() {
        Window mWindow = null;
        WindowManager.LayoutParams layoutParams = null;
        if (activity != null && (mWindow = activity.getWindow()) != null) {
            layoutParams = mWindow.getAttributes();
        }
        if (layoutParams != null) {
            // Sets alpha and dim amount to 1 rather than to values saved in showAt.
            layoutParams.alpha = 1f;
        }
        if (layoutParams != null) {
            layoutParams.dimAmount = 1f;
        }
        if (activity != null) {
            mWindow = activity.getWindow();
        }
        if (mWindow != null) {
            mWindow.setAttributes(layoutParams);
        }
    }
}
