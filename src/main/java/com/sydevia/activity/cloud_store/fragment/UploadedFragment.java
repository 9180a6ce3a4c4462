/*
 * Lists records already uploaded to the cloud, page by page, and lets the user select and delete
 * them. loadData asks the view model for a page, sending the last loaded record's file id as a
 * cursor unless starting over. handleListData appends the result, clearing the list first when
 * page is 0. A long press enters edit mode, where the bottom bar slides up and its buttons cancel,
 * toggle select-all or delete the selected set. After a delete, the list is trimmed locally and
 * reloaded from the start if it becomes empty.
 */
package com.sydevia.activity.cloud_store.fragment;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.lib.FunSDK;
import com.mobile.lite.R;
import com.ui.controls.ButtonCheck;
import app.ui.binding.FragmentUploadedRecordBinding;
import com.sydevia.activity.cloud_store.viewmodel.UploadRecordViewModel;
import com.sydevia.base.BaseVMFragment;
import com.sydevia.data.ListData;
import com.sydevia.data.UploadedCloudRecord;

import app.dialog.DialogHelper;
import com.app.ui.cloud.adapter.UploadedRecordAdapter;
import app.misc.TipDialogHelper;
import app.misc.ViewUtils;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class UploadedFragment extends BaseVMFragment<FragmentUploadedRecordBinding, UploadRecordViewModel> implements ButtonCheck.OnButtonClickListener, OnLoadMoreListener {
    /**
     * Zero-based page counter. At 0 the next result replaces the list; onLoadMore increments it
     * and reset returns it to 0.
     */
    public int page;
    public ArrayList<UploadedCloudRecord> records = new ArrayList<>();
    /**
     * Records chosen in edit mode. The set is handed to the adapter along with records and passed
     * as it is to the delete request.
     */
    public HashSet<UploadedCloudRecord> selected = new HashSet<>();
    public UploadedRecordAdapter adapter = new UploadedRecordAdapter(this.records, this.selected);

    public UploadedFragment() {
        super(UploadedFragmentInflater.INSTANCE, UploadRecordViewModel.class);
    }

    public final ArrayList<UploadedCloudRecord> getRecords() {
        return this.records;
    }

    public final HashSet<UploadedCloudRecord> getSelected() {
        return this.selected;
    }

    /**
     * Routes the three bottom-bar buttons to onButtonClick. Each binding level is null-checked, so
     * a missing view only skips its own button.
     */
    public final void bindEditButtons() {
        ButtonCheck buttonCheck;
        ButtonCheck buttonCheck2;
        ButtonCheck buttonCheck3;
        FragmentUploadedRecordBinding binding = getBinding();
        if (!(binding == null || binding.uploadBottom == null || (buttonCheck2 = binding.uploadBottom.editCancel) == null)) {
            buttonCheck2.setOnButtonClick(this);
        }
        FragmentUploadedRecordBinding binding2 = getBinding();
        if (!(binding2 == null || binding2.uploadBottom == null || (buttonCheck3 = binding2.uploadBottom.editSelect) == null)) {
            buttonCheck3.setOnButtonClick(this);
        }
        FragmentUploadedRecordBinding binding3 = getBinding();
        if (!(binding3 == null || binding3.uploadBottom == null || (buttonCheck = binding3.uploadBottom.editDelete) == null)) {
            buttonCheck.setOnButtonClick(this);
        }
    }

    public final UploadedRecordAdapter getAdapter() {
        return this.adapter;
    }

    public final void setupViews() {
        RecyclerView recyclerView2;
        this.adapter.setOnItemLongClickListener((baseAdapter, view, position) -> onItemLongClick(this, baseAdapter, view, position));
        FragmentUploadedRecordBinding binding = getBinding();
        RecyclerView recyclerView3 = binding != null ? binding.recyclerView : null;
        if (recyclerView3 != null) {
            recyclerView3.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        FragmentUploadedRecordBinding binding2 = getBinding();
        if (!(binding2 == null || (recyclerView2 = binding2.recyclerView) == null)) {
            recyclerView2.setAdapter(this.adapter);
        }
        // With load-more enabled, the adapter's load-more module calls onLoadMore on this
        // fragment.
        this.adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        this.adapter.getLoadMoreModule().setEnableLoadMore(true);
    }

    /**
     * A long press selects the pressed record and opens edit mode. It returns true to mark the
     * long press as handled.
     */
    public static final boolean onItemLongClick(UploadedFragment this$0, BaseQuickAdapter adapter2, View view, int position) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(adapter2, "adapter");
        Intrinsics.checkNotNullParameter(view, "view");
        this$0.selected.add(this$0.records.get(position));
        this$0.setToolbarVisible(true);
        return true;
    }

    /**
     * Only page 0 clears existing rows, so later pages append, and a null list is treated as
     * empty. The load-more footer is then ended for the last page, or completed so another page
     * can be requested.
     */
    public final void handleListData(ListData<UploadedCloudRecord> data) {
        if (this.page == 0) {
            this.adapter.getData().clear();
        }
        UploadedRecordAdapter uploadedRecordAdapter = this.adapter;
        List<UploadedCloudRecord> list = data.getList();
        if (list == null) {
            list = new ArrayList<>();
        }
        uploadedRecordAdapter.addData(list);
        if (data.isEndPage()) {
            this.adapter.getLoadMoreModule().loadMoreEnd(false);
        } else {
            this.adapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    /**
     * Starts over with page 0 and edit mode off, then loads with no cursor so the result replaces
     * the list.
     */
    public final void reset() {
        this.page = 0;
        setToolbarVisible(false);
        loadData(true);
    }

    public final void loadData(boolean scrollToTop) {
        Long lastFileId;
        // Continue after the last loaded record unless loading from the start
        if (scrollToTop || this.records.size() == 0) {
            lastFileId = null;
        } else {
            // Example: if the last loaded record has file_id 42, the request sends 42 together
            // with the current page.
            lastFileId = Long.valueOf(((UploadedCloudRecord) CollectionsKt.last((List) this.records)).getFile_id());
        }
        UploadRecordViewModel model = getViewModel();
        if (model != null) {
            FragmentActivity activity = getActivity();
            Lifecycle lifecycle = getLifecycle();
            Intrinsics.checkNotNullExpressionValue(lifecycle, "lifecycle");
            // The callback hands the returned page to handleListData; the fragment's lifecycle is
            // passed along with the request.
            model.requestUploadedRecord(activity, lifecycle, this.page, lastFileId, it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                handleListData(it);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Bit 1 of mask selects the default. Both callers pass mask 1, so scrollToTop is false on this
     * path.
     */
    public static void loadData$default(UploadedFragment uploadedFragment, boolean scrollToTop, int mask, Object obj) {
        if ((mask & 1) != 0) {
            scrollToTop = false;
        }
        uploadedFragment.loadData(scrollToTop);
    }

    /**
     * Compares only the sizes of the two collections. Example: with 5 records and 2 selected, all
     * 5 become selected; pressing again with 5 of 5 clears the selection.
     */
    public final void toggleSelectAll() {
        if (this.selected.size() == this.records.size()) {
            this.selected.clear();
        } else {
            this.selected.clear();
            this.selected.addAll(this.records);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onButtonClick(ButtonCheck widget, boolean isDown) {
        Integer num;
        if (widget == null) {
            num = null;
        } else {
            num = Integer.valueOf(widget.getId());
        }
        if (num != null && num.intValue() == R.id.editCancel) {
            onEditCancel();
        } else if (num != null && num.intValue() == R.id.editSelect) {
            toggleSelectAll();
        } else if (num != null && num.intValue() == R.id.editDelete) {
            onDeleteClick();
        }
        return false;
    }

    @Override
    public void onLoadMore() {
        // Advances the page before loading, so the request and handleListData see the new number.
        // The load then sends the last record's file id as the cursor.
        this.page++;
        this.adapter.getLoadMoreModule().loadMoreToLoading();
        loadData$default(this, false, 1, null);
    }

    @Override
    public void initView() {
        RelativeLayout relativeLayout;
        setupViews();
        bindEditButtons();
        FragmentUploadedRecordBinding binding = getBinding();
        RelativeLayout relativeLayout2 = null;
        // The bottom bar is made visible but shifted 100 dp down, the same offset
        // setToolbarVisible hides it to, so it starts out of view.
        if (!(binding == null || binding.uploadBottom == null || (relativeLayout = binding.uploadBottom.getRoot()) == null)) {
            ViewUtils.setVisible(relativeLayout, true);
        }
        FragmentUploadedRecordBinding binding2 = getBinding();
        if (!(binding2 == null || binding2.uploadBottom == null || (relativeLayout2 = binding2.uploadBottom.getRoot()) == null)) {
            relativeLayout2.setTranslationY(ViewUtils.dpToPx(100));
        }
        loadData$default(this, false, 1, null);
    }

    /**
     * Leaving edit mode drops the whole selection.
     */
    public final void onEditCancel() {
        this.selected.clear();
        setToolbarVisible(false);
    }

    public final void onDeleteClick() {
        // With nothing selected, shows a tip and returns. Otherwise deletion waits for the
        // dialog's listener.
        if (this.selected.size() == 0) {
            TipDialogHelper.showTip(FunSDK.TS("AT_LEAST_ONE"));
            return;
        }
        DialogHelper.showDialogWithCustomButtonsAndCancelable(getContext(), FunSDK.TS("Delete"), FunSDK.TS("TR_CLOUD_Cloud_Disk_Clear_All_Record"), FunSDK.TS("cancel"), FunSDK.TS("ok"), null, view -> onDeleteAllConfirmed(this, view), false);
    }

    /**
     * Once the view model reports the delete as done, the selected records are removed locally
     * rather than refetched and edit mode closes. A list emptied this way triggers reset to load
     * page 0 again.
     */
    public static final void onDeleteAllConfirmed(UploadedFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        UploadRecordViewModel model = this$0.getViewModel();
        if (model != null) {
            model.requestDelete(this$0.getActivity(), this$0.selected, () -> {
                this$0.getRecords().removeAll(this$0.getSelected());
                this$0.getSelected().clear();
                this$0.setToolbarVisible(false);
                this$0.getAdapter().notifyDataSetChanged();
                if (this$0.getRecords().size() == 0) {
                    this$0.reset();
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Switches the adapter's edit mode at once and slides the bottom bar over 200 ms, to 0 to show
     * it or to 100 dp to hide it.
     */
    public final void setToolbarVisible(boolean visible) {
        ViewPropertyAnimator animator;
        ViewPropertyAnimator duration;
        ViewPropertyAnimator translationY;
        this.adapter.setEditMode(visible);
        FragmentUploadedRecordBinding binding = getBinding();
        if (binding != null && binding.uploadBottom != null) {
            RelativeLayout relativeLayout2 = binding.uploadBottom.getRoot();
            if (relativeLayout2 != null && (animator = relativeLayout2.animate()) != null && (translationY = animator.translationY(visible ? 0.0f : ViewUtils.dpToPx(100))) != null && (duration = translationY.setDuration(200L)) != null) {
                duration.start();
            }
        }
    }
}
