/*
 * Shows local upload tasks in a list and keeps each row in step with the upload manager's
 * callbacks. The view model loads records into LiveData, and onRecordsChanged copies them into
 * records, which is the list the adapter draws. The listener registered in initView then updates
 * progress, errors and completions in place. Row buttons and the all-control button pause, resume
 * or cancel tasks through UploadManager.instance, and most of these actions open a loading dialog
 * that a delayed post on the main handler closes. onDestroy unregisters the listener and drops
 * pending handler posts, so neither outlives the fragment.
 */
package com.sydevia.activity.cloud_store.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.FunSDK;
import com.mobile.lite.R;
import app.ui.binding.FragmentUploadRecordBinding;
import com.sydevia.activity.cloud_store.viewmodel.UploadRecordViewModel;
import com.sydevia.base.BaseVMFragment;
import com.sydevia.data.LocalUploadRecord;
import com.sydevia.upload.UploadManager;

import app.dialog.DialogHelper;
import common.app.upload.UploadListener;
import com.app.state.UploadState;
import app.misc.ViewUtils;
import app.base.util.CommonUtils;
import app.widget.dialog.loading.LoadingDialog;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadFragment extends BaseVMFragment<FragmentUploadRecordBinding, UploadRecordViewModel> {

    /**
     * Main-looper handler that runs dismissLoadingTask after the delay given to showLoading;
     * onDestroy clears everything queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Backing list for the adapter, refilled in place by onRecordsChanged. The listener and click
     * handlers read it by index, so row positions are indexes into this list.
     */
    public final ArrayList<LocalUploadRecord> records = new ArrayList<>();

    public final BaseQuickAdapter<LocalUploadRecord, BaseViewHolder> adapter = new UploadRecordAdapter(records);

    /**
     * Receives UploadManager callbacks from the time initView registers it until onDestroy removes
     * it. Each callback finds the affected rows in records and redraws only what changed.
     */
    public final UploadListener listener = new UploadListener() {
        @Override
        public void onUploadFailed(LocalUploadRecord localUploadRecord) {
            // Stays null until a matching record is found. If several records are equal, each one
            // is marked as failed, index keeps the last match, and only that row is redrawn.
            Integer index = null;
            int i = 0;
            Intrinsics.checkNotNullParameter(localUploadRecord, "localUploadRecord");
            Iterator<LocalUploadRecord> listOfIterator = UploadFragment.this.getRecords().iterator();
            while (listOfIterator.hasNext()) {
                LocalUploadRecord ele = (LocalUploadRecord) listOfIterator.next();
                int index2 = i + 1;
                // Guards the running position against int overflow before it is used as a row
                // index.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                if (Intrinsics.areEqual(ele, localUploadRecord)) {
                    index = i;
                    ele.setState(UploadState.STATE_ERROR.getValue());
                }
                i = index2;
            }
            if (index != null) {
                int intValue = index.intValue();
                UploadFragment.this.getAdapter().notifyItemChanged(intValue);
            }
        }

        @Override
        public void onUploadComplete(LocalUploadRecord localUploadRecord) {
            Intrinsics.checkNotNullParameter(localUploadRecord, "localUploadRecord");
            // Drops the finished record from the list. The all-control button is then shown only
            // while records still holds entries, so it hides after the last task completes.
            UploadFragment.this.getAdapter().remove(localUploadRecord);
            FragmentUploadRecordBinding binding = UploadFragment.this.getBinding();
            if (binding != null) {
                TextView it = binding.tvAllControl;
                if (it != null) {
                    ViewUtils.setVisible(it, UploadFragment.this.getRecords().size() != 0);
                }
            }
        }

        @Override
        public void onProgressChanged(ConcurrentHashMap<String, Integer> map) {
            Intrinsics.checkNotNullParameter(map, "map");
            int i = 0;
            // The map is keyed by file path, and a record whose path is absent keeps its old
            // progress. Example: a map holding 40 for record 3's path sets record 3 to progress 40
            // and STATE_UPLOAD, then redraws row 3 only.
            for (Object ele : UploadFragment.this.getRecords()) {
                int index = i + 1;
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                LocalUploadRecord record = (LocalUploadRecord) ele;
                Integer progress = map.get(record.getPath());
                if (progress != null) {
                    UploadFragment uploadFragment = UploadFragment.this;
                    int intValue = progress.intValue();
                    record.setProgress(Integer.valueOf(intValue));
                    record.setState(UploadState.STATE_UPLOAD.getValue());
                    uploadFragment.getAdapter().notifyItemChanged(i);
                }
                i = index;
            }
        }
    };

    /**
     * showLoading posts this with its delay, so the dialog closes after that time no matter when
     * the triggered operation finishes.
     */
    public final Runnable dismissLoadingTask = () -> {
        UploadFragment.dismissLoading(this);
    };

    public UploadFragment() {
        super(UploadFragmentInflater.INSTANCE, UploadRecordViewModel.class);
    }

    public final BaseQuickAdapter<LocalUploadRecord, BaseViewHolder> getAdapter() {
        return this.adapter;
    }

    public final ArrayList<LocalUploadRecord> getRecords() {
        return this.records;
    }

    /**
     * Asks the view model to reload local records. The results arrive through the LiveData
     * observed in initView, not as a return value.
     */
    public final void refresh() {
        UploadRecordViewModel model = getViewModel();
        if (model != null) {
            model.loadLocalRecords();
        }
    }

    /**
     * Shows the loading dialog and schedules its dismissal after duration milliseconds. Each call
     * adds its own dismiss post to the handler.
     */
    public final void showLoading(long duration) {
        LoadingDialog.getInstance(getActivity()).show();
        this.handler.postDelayed(this.dismissLoadingTask, duration);
    }

    public static final void dismissLoading(UploadFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        LoadingDialog.getInstance(this$0.getActivity()).dismiss();
    }

    /**
     * Bit 1 of mask selects the default duration. pauseAll passes mask 1, so its 0 is replaced by
     * 2000 ms.
     */
    public static void showLoadingDefault$default(UploadFragment uploadFragment, long duration, int mask, Object obj) {
        if ((mask & 1) != 0) {
            duration = 2000L;
        }
        uploadFragment.showLoading(duration);
    }

    /**
     * Right after asking the manager to pause, marks every record STATE_STOP locally and redraws
     * the whole list rather than single rows.
     */
    public final void pauseAll() {
        showLoadingDefault$default(this, 0, 1, null);
        UploadManager.instance.pauseAllUploads();
        for (LocalUploadRecord record : this.records) {
            record.setState(UploadState.STATE_STOP.getValue());
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Runs when a row's switch becomes selected, which the adapter shows as paused. It hands the
     * record to stopRecord and shows the loading dialog for 1000 ms.
     */
    public final void resumeRecord(LocalUploadRecord record) {
        UploadManager.instance.stopRecord(record);
        showLoading(1000);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops callbacks from touching records and the adapter. Passing null
        // to removeCallbacksAndMessages drops any pending dismissLoadingTask, so it cannot run
        // after destruction.
        UploadManager.instance.removeUploadListener(this.listener);
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initView() {
        // refresh starts the load before the observer is attached. LiveData hands its latest value
        // to an observer once that observer is active, so records loaded by refresh still reach
        // onRecordsChanged.
        refresh();
        UploadManager.instance.addUploadListener(this.listener);
        setupRecyclerView();
        FragmentUploadRecordBinding binding = getBinding();
        if (binding != null) {
            TextView it = binding.tvAllControl;
            if (it != null) {
                it.setOnClickListener(view -> onToggleClick(this, view));
            }
        }
        UploadRecordViewModel model = getViewModel();
        if (model != null) {
            LiveData it2 = model.getRecords();
            if (it2 != null) {
                it2.observe(this, (Observer<List>) list -> onRecordsChanged(this, list));
            }
        }
    }

    /**
     * The button's selected flag is the toggle, and it is flipped before being read. Selecting the
     * button pauses every task and sets the continue label; deselecting it starts all tasks and
     * sets the stop-all label, both labels looked up through FunSDK.TS.
     */
    public static final void onToggleClick(UploadFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        it.setSelected(!it.isSelected());
        boolean selected = it.isSelected();
        TextView textView = null;
        if (selected) {
            FragmentUploadRecordBinding binding = this$0.getBinding();
            if (!(binding == null || (textView = binding.tvAllControl) == null)) {
                textView.setText(FunSDK.TS("TR_CLOUD_Continue"));
            }
            this$0.pauseAll();
        } else {
            FragmentUploadRecordBinding binding2 = this$0.getBinding();
            if (!(binding2 == null || (textView = binding2.tvAllControl) == null)) {
                textView.setText(FunSDK.TS("TR_CLOUD_Cloud_Disk_All_Stop"));
            }
            this$0.startAll();
        }
    }

    /**
     * Refills records in place, because that final field is the list passed to the adapter's
     * constructor. The all-control button is then shown only when at least one record exists.
     */
    public static final void onRecordsChanged(UploadFragment this$0, List it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.records.clear();
        this$0.records.addAll(it);
        FragmentUploadRecordBinding binding = this$0.getBinding();
        if (!(binding == null || binding.tvAllControl == null)) {
            TextView textView = binding.tvAllControl;
            ViewUtils.setVisible(textView, this$0.records.size() != 0);
        }
        this$0.adapter.notifyDataSetChanged();
    }

    /**
     * Shows loading for 1000 ms. When the manager's callback runs after resuming all tasks, every
     * record is marked STATE_UPLOAD and the list is redrawn.
     */
    public final void startAll() {
        showLoading(1000);
        UploadManager.instance.resumeAllTasksAsync(() -> {
            for (LocalUploadRecord record : getRecords()) {
                record.setState(UploadState.STATE_UPLOAD.getValue());
            }
            getAdapter().notifyDataSetChanged();
            return Unit.INSTANCE;
        });
    }

    /**
     * Asks for confirmation before cancelling. The task is cancelled and its row removed only in
     * onDeleteConfirmed, which the listener given to the dialog runs.
     */
    public final void confirmCancel(LocalUploadRecord item) {
        DialogHelper.showDialogWithCustomButtonsAndCancelable(getContext(), FunSDK.TS("Delete"), FunSDK.TS("TR_CLOUD_Cloud_Disk_Cancel_Task"), FunSDK.TS("cancel"), FunSDK.TS("ok"), null, view -> onDeleteConfirmed(item, this, view), false);
    }

    public static final void onDeleteConfirmed(LocalUploadRecord item, UploadFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Cancels and deletes the task in the manager before dropping its row, then hides the
        // all-control button once records is empty.
        UploadManager.instance.cancelAndDelete(item);
        this$0.adapter.remove(item);
        FragmentUploadRecordBinding binding = this$0.getBinding();
        if (binding != null) {
            TextView textView = binding.tvAllControl;
            if (textView != null) {
                ViewUtils.setVisible(textView, this$0.records.size() != 0);
            }
        }
    }

    /**
     * Sets up the list with a vertical layout manager and the shared adapter, and routes taps on
     * each row's switch and cancel icons to onItemChildClick.
     */
    public final void setupRecyclerView() {
        RecyclerView recyclerView;
        FragmentUploadRecordBinding binding = getBinding();
        RecyclerView.ItemAnimator itemAnimator = null;
        RecyclerView recyclerView2 = binding != null ? binding.recyclerView : null;
        if (recyclerView2 != null) {
            recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        FragmentUploadRecordBinding binding2 = getBinding();
        if (!(binding2 == null || (recyclerView = binding2.recyclerView) == null)) {
            recyclerView.setAdapter(this.adapter);
        }
        this.adapter.addChildClickViewIds(R.id.ivUploadSwitch, R.id.ivCancelTask);
        this.adapter.setOnItemChildClickListener((baseAdapter, view, position) -> onItemChildClick(this, baseAdapter, view, position));
        FragmentUploadRecordBinding binding3 = getBinding();
        RecyclerView recyclerView3 = binding3 != null ? binding3.recyclerView : null;
        RecyclerView.ItemAnimator currentAnimator = recyclerView3 != null ? recyclerView3.getItemAnimator() : null;
        boolean supportsChangeAnimations = false;
        // Turn off change animations of the item animator
        if (currentAnimator == null || currentAnimator instanceof SimpleItemAnimator) {
            // Change animations are disabled so the frequent notifyItemChanged calls from progress
            // updates redraw rows in place instead of cross-fading them. The cast runs only when
            // the animator is null or a SimpleItemAnimator, and a null animator is skipped.
            FragmentUploadRecordBinding binding4 = getBinding();
            if (!(binding4 == null || (recyclerView = binding4.recyclerView) == null)) {
                itemAnimator = recyclerView.getItemAnimator();
            }
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
            if (simpleItemAnimator != null) {
                simpleItemAnimator.setSupportsChangeAnimations(supportsChangeAnimations);
            }
        }
    }

    public static final void onItemChildClick(UploadFragment this$0, BaseQuickAdapter adapter2, View view, int position) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(adapter2, "adapter");
        Intrinsics.checkNotNullParameter(view, "view");
        ArrayList<LocalUploadRecord> arrayList = this$0.records;
        // position indexes records directly, which matches the row because records is the list
        // handed to the adapter.
        LocalUploadRecord item = arrayList.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "listOf[position]");
        LocalUploadRecord localUploadRecord = item;
        int id = view.getId();
        if (id != R.id.ivCancelTask) {
            // isFastDoubleClick ignores rapid repeated taps on the switch. A tap that deselects
            // the switch shows loading for 1000 ms, resumes the item, marks it STATE_UPLOAD and
            // redraws only that row.
            if (id == R.id.ivUploadSwitch && !CommonUtils.isFastDoubleClick()) {
                // A selected switch means the task is paused
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    this$0.resumeRecord(localUploadRecord);
                    return;
                }
                this$0.showLoading(1000);
                UploadManager.instance.resumeRecordItem(localUploadRecord);
                localUploadRecord.setState(UploadState.STATE_UPLOAD.getValue());
                adapter2.notifyItemChanged(position);
            }
        } else {
            // A tap on the cancel icon goes through the confirmation dialog instead of cancelling
            // at once.
            this$0.confirmCancel(localUploadRecord);
        }
    }
}
