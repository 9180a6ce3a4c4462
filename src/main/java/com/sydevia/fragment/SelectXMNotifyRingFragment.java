/*
 * Builds a single-choice list in code. Row 0 is the translated "follow_system" title, and rows
 * 1..n are the notification sound titles read from RingtoneManager's cursor, so row = saved
 * position + 1. The tap listener stores the position, stops the sound it last started and plays
 * the new one. playing holds that sound between taps, and onDestroyView stops it so nothing keeps
 * sounding after the view is gone.
 */
package com.sydevia.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lib.FunSDK;

import java.util.ArrayList;
import java.util.List;

import app.base.util.SharedPrefsHelper;
import app.media.RingtoneUriHelper;

/**
 * Picker of the alarm notification sound (before Android 8): "follow system" and the phone's
 * notification sounds. A tap plays the sound and keeps its position under "XM_NOTIFY_RING"
 * (-1 for the system's sound); the host applies it when the picker is closed.
 */
public class SelectXMNotifyRingFragment extends Fragment {
    /**
     * Key in SharedPrefsHelper; -1 means the system default sound, and n >= 0 means the n-th row
     * of the notification cursor.
     */
    public static final String KEY_NOTIFY_RING = "XM_NOTIFY_RING";

    private Ringtone playing;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        List<String> titles = new ArrayList<>();
        titles.add(FunSDK.TS("follow_system"));
        RingtoneManager manager = new RingtoneManager(inflater.getContext());
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, titles));
        // Nothing saved reads as -1, which checks row 0 (follow system); a saved 2 checks row 3.
        int saved = SharedPrefsHelper.getInstance(inflater.getContext()).getInt(KEY_NOTIFY_RING, -1);
        listView.setItemChecked(saved + 1, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Removes the offset of the follow-system row: row 0 gives -1, and row 1 gives 0.
            int ringPosition = position - 1;
            SharedPrefsHelper.getInstance(view.getContext()).putInt(KEY_NOTIFY_RING, ringPosition);
            // The previous sound is stopped before a new one starts, so quick taps never overlap.
            stopPlaying();
            // A negative position plays the platform's default notification sound; any other
            // position is resolved by index through RingtoneUriHelper.
            android.net.Uri uri = ringPosition < 0
                    ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    : RingtoneUriHelper.getRingtoneUri(view.getContext(), ringPosition);
            // A missing URI or ringtone plays nothing, but the choice is already saved.
            if (uri != null) {
                playing = RingtoneManager.getRingtone(view.getContext(), uri);
                if (playing != null) {
                    playing.play();
                }
            }
        });
        listView.setClickable(true);
        return listView;
    }

    /**
     * Stops only a sound that is still playing, and drops the reference either way so a finished
     * sound is not stopped twice.
     */
    private void stopPlaying() {
        if (playing != null && playing.isPlaying()) {
            playing.stop();
        }
        playing = null;
    }

    @Override
    public void onDestroyView() {
        stopPlaying();
        super.onDestroyView();
    }
}
