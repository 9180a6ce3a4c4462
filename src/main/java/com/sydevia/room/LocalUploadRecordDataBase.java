/*
 * Room database of upload records, reached through one lazily built instance backed by the file
 * "t_local_upload_record". It also exposes a shared fixed pool of four threads.
 */
package com.sydevia.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.dao.LocalUploadRecordDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LocalUploadRecordDataBase extends RoomDatabase {
    public abstract LocalUploadRecordDao getUploadRecordDao();

    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static volatile LocalUploadRecordDataBase instance = null;

    public static LocalUploadRecordDataBase getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking on the volatile field lets only one thread build the database
            // when several race. The application context is used, so no activity is held.
            synchronized (LocalUploadRecordDataBase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), LocalUploadRecordDataBase.class, "t_local_upload_record").build();
                }
            }
        }
        return instance;
    }
}
