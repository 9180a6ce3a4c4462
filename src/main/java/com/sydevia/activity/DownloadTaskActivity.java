/*
 * Reads and edits DataCenter's shared download list directly. The adapter is built on that list,
 * and row taps either remove an entry from it or start VideoDownLoadService with one. DownloadInfo
 * posts on EventBus redraw the matching row. The empty view is updated when the screen opens and
 * after a delete, and the EventBus registration lasts from onActivityCreated to onDestroy.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.activity.localset.LocalVideoActivity;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.widget.SwipeMenuRecyclerView;
import com.ui.controls.XTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.List;

import app.adapter.DownloadAdapter;
import app.base.BaseActivity;
import app.listener.ItemClickListener;

/**
 * The downloads of recordings (DataCenter's download list): shows each with its progress; a
 * finished one plays when tapped, a waiting or failed one starts downloading from its button,
 * and the delete button drops it from the list together with its file.
 */
public class DownloadTaskActivity extends BaseActivity implements ItemClickListener {

    public DownloadAdapter adapter;
    public View emptyView;

    /** Position in DataCenter's download list of the download to fileName, -1 when not listed. */
    public static int getDownloadIndex(String fileName) {
        // Null entries and entries without a file name are skipped; the first exact match wins.
        List<DownloadInfo> list = DataCenter.getInstance().getDownloadInfos();
        for (int i = 0; i < list.size(); i++) {
            DownloadInfo info = list.get(i);
            if (info != null && info.getFileName() != null && info.getFileName().equals(fileName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_download_task);
        XTitleBar titleBar = findViewById(R.id.download_task_title);
        titleBar.setTitleText(FunSDK.TS("Download_List"));
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        emptyView = findViewById(R.id.tv_download_empty);
        SwipeMenuRecyclerView recyclerView = findViewById(R.id.rv_download_task);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the same list object that onItemClick removes from, so a removal
        // shows once the adapter is notified.
        adapter = new DownloadAdapter(this, DataCenter.getInstance().getDownloadInfos(), recyclerView, layoutManager);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        refreshEmpty();
        EventBus.getDefault().register(this);
    }

    private void refreshEmpty() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** A download changed (VideoDownLoadService): its row is redrawn. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChanged(DownloadInfo info) {
        // indexOf compares with equals; when the posted info is not found, the whole list is
        // redrawn instead of one row.
        int index = DataCenter.getInstance().getDownloadInfos().indexOf(info);
        if (index >= 0) {
            adapter.refreshItem(index);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        List<DownloadInfo> list = DataCenter.getInstance().getDownloadInfos();
        // Positions outside the list are ignored.
        if (position < 0 || position >= list.size()) {
            return;
        }
        DownloadInfo info = list.get(position);
        // Delete is tested first, so it works in any state. A tap elsewhere on a row whose state
        // is 3 opens the player with its file path.
        if (view.getId() == R.id.btDelete) {
            list.remove(position);
            // The file is deleted only when the entry is not downloading; an entry that is still
            // downloading leaves the list but its file stays.
            if (!info.mIsDownloading) {
                new File(info.getFileName()).delete();
            }
            adapter.notifyDataSetChanged();
            refreshEmpty();
        } else if (info.getDownloadState() == 3) {
            Intent intent = new Intent(this, LocalVideoActivity.class);
            intent.putExtra("filePath", info.getFileName());
            startActivity(intent);
        } else if (view.getId() == R.id.iv_download_ctrl && !info.mIsDownloading) {
            Intent intent = new Intent(this, VideoDownLoadService.class);
            intent.putExtra("download_info", info);
            startService(intent);
        }
    }

    @Override
    public void onResultCode(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
