/*
 * On creation it sets up the list, copies in the file of the received intent when one came with
 * the launch, and then lists the receive folder. refreshFiles fills files and localFiles together,
 * so a position means the same file in both. The adapter draws files, while clicks and deletes act
 * on localFiles. Every delete reads the folder again from disk.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.entity.RecelveFile;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;

import app.adapter.ReceiveFileAdapter;
import app.base.BaseActivity;
import app.listener.OnFileDeleteListener;
import app.misc.ShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files other apps shared with this app. Opened with extra "receive_file_intent" (the VIEW or
 * SEND intent the app received), it first copies the shared file into the app's received-files
 * folder; then, as when opened from the "me" page, it lists that folder. Tapping a file shares it
 * on; a row's delete button removes it.
 */
public class ReceiveFileActivity extends BaseActivity implements OnFileDeleteListener {

    public static final String EXTRA_RECEIVE_INTENT = "receive_file_intent";

    public ListView fileList;
    public View emptyView;
    public final ArrayList<RecelveFile> files = new ArrayList<>();
    public final ArrayList<File> localFiles = new ArrayList<>();
    public ReceiveFileAdapter adapter;

    public static File getReceiveDir() {
        // The folder is "receive" under MyApplication.basePath, so initPaths must already have
        // run; it is created on first use.
        File dir = new File(MyApplication.basePath, "receive");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receive_file);
        XTitleBar titleBar = findViewById(R.id.xb_receive_file);
        titleBar.setLeftClick(this::finish);
        fileList = findViewById(R.id.lv_receive_file);
        emptyView = findViewById(R.id.tv_receive_file_empty);
        adapter = new ReceiveFileAdapter(this, files);
        adapter.setListener(this);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes localFiles, which refreshFiles keeps in step with the adapter's
                // files.
                ShareHelper.getInstance(ReceiveFileActivity.this).shareFile(localFiles.get(position).getAbsolutePath());
            }
        });

        // A launch without this extra skips the copy and only lists the folder.
        Intent received = getIntent().getParcelableExtra(EXTRA_RECEIVE_INTENT);
        if (received != null) {
            saveReceivedFile(received);
        }
        refreshFiles();
    }

    /**
     * Copies the file of a VIEW intent (its data) or a SEND intent (its stream extra) into the
     * received-files folder, under the name the sender gave it.
     */
    public final void saveReceivedFile(Intent received) {
        // A SEND intent carries the file in EXTRA_STREAM and a VIEW intent in its data; when there
        // is neither, nothing is copied.
        Uri uri = Intent.ACTION_SEND.equals(received.getAction())
                ? received.getParcelableExtra(Intent.EXTRA_STREAM) : received.getData();
        if (uri == null) {
            return;
        }
        // new File(name).getName() keeps only the last part of the name, so "a/b.jpg" is saved as
        // "b.jpg" inside the folder; an existing file with that name is overwritten.
        File target = new File(getReceiveDir(), new File(getDisplayName(uri)).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; the loop also stops on a read of zero
            // bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On any failure the partly written file is removed and a toast reports it, so the
            // listing that follows leaves it out.
            e.printStackTrace();
            target.delete();
            Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
        }
    }

    public final String getDisplayName(Uri uri) {
        // Only content Uris are queried for OpenableColumns.DISPLAY_NAME; a query error or an
        // empty result falls through to the path segment.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Example: a Uri whose path ends in /x/clip.mp4 gives "clip.mp4"; with no path segment the
        // name is "received_" plus the current time in milliseconds.
        String last = uri.getLastPathSegment();
        return last != null ? last : "received_" + System.currentTimeMillis();
    }

    /** Lists the received-files folder, newest first. */
    public final void refreshFiles() {
        files.clear();
        localFiles.clear();
        // Only plain files are listed; listFiles returns null when the folder cannot be read,
        // which leaves the list empty.
        File[] list = getReceiveDir().listFiles(File::isFile);
        if (list != null) {
            // Sorted by last-modified time, largest first, so the newest file is at position 0.
            Arrays.sort(list, Comparator.comparingLong(File::lastModified).reversed());
            for (File file : list) {
                RecelveFile item = new RecelveFile();
                item.setFileName(file.getName());
                item.setFileSize(Formatter.formatFileSize(this, file.length()));
                item.setFilePath(file.getAbsolutePath());
                files.add(item);
                localFiles.add(file);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDelete(int type, int position) {
        // Out-of-range positions are ignored; after a delete the whole list is read again instead
        // of removing one row.
        if (position >= 0 && position < localFiles.size()) {
            localFiles.get(position).delete();
            refreshFiles();
        }
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
