/*
 * Builds the picker's list in code, with no layout file. onCreateView reads the start folder and
 * extension from the arguments that newInstance sets, then show fills two parallel lists: entries
 * holds the File objects and adapter holds the row texts, so one tapped position indexes both. A
 * tap goes through open, which either runs show again for a folder or hands the absolute path to
 * the activity and pops the back stack.
 */
package com.sydevia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file: lists the folders and the files with the wanted extension of a folder (the phone's
 * storage when none is given); a folder opens, ".." goes up, a file goes to the host activity's
 * OnFileSelectedListener and the picker closes.
 */
public class FileManagerFragment extends Fragment {

    public interface OnFileSelectedListener {
        void onFileSelected(String path);
    }

    /**
     * Argument keys shared by newInstance and onCreateView; if they differ, the picker starts at
     * the default storage folder with no filter.
     */
    private static final String ARG_DIR = "dir";
    private static final String ARG_EXT = "ext";
    private static final String UP = "..";

    private File current;
    private String extension;
    /**
     * Row i of the adapter shows entries.get(i); show always clears and refills both together, and
     * the click listener relies on that pairing.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static FileManagerFragment newInstance(String dir, String extension) {
        FileManagerFragment fragment = new FileManagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DIR, dir);
        args.putString(ARG_EXT, extension);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        String dir = args == null ? null : args.getString(ARG_DIR);
        extension = args == null ? null : args.getString(ARG_EXT);
        // Without a dir argument the picker starts at the external storage root.
        current = dir != null ? new File(dir) : Environment.getExternalStorageDirectory();
        ListView list = new ListView(inflater.getContext());
        list.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        // Taps must not reach the screen below.
        list.setClickable(true);
        show(current);
        return list;
    }

    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        // A host that does not implement the listener still gets the picker closed, and the choice
        // is dropped.
        if (getActivity() instanceof OnFileSelectedListener) {
            ((OnFileSelectedListener) getActivity()).onFileSelected(file.getAbsolutePath());
        }
        getParentFragmentManager().popBackStack();
    }

    private void show(File dir) {
        current = dir;
        entries.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        // The ".." row appears only when a parent exists and is readable, so the root or an
        // unreadable parent offers no way up.
        if (parent != null && parent.canRead()) {
            entries.add(parent);
            adapter.add(UP);
        }
        // listFiles returns null for a folder that cannot be listed; the list then holds at most
        // the ".." row.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorted by name ignoring case, with folders and files mixed, e.g. "b.mp4" comes after
            // a folder "A".
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                // Folders always show. Files match by a case-insensitive suffix, so "CLIP.MP4"
                // matches ".mp4", and a null extension shows every file. Folder rows get a
                // trailing slash.
                if (f.isDirectory() || extension == null || f.getName().toLowerCase().endsWith(extension.toLowerCase())) {
                    entries.add(f);
                    adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
