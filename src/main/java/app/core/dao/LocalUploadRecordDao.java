/*
 * Room DAO contract for upload records: one insert-or-replace, reads by path or by states,
 * per-path updates and deletes, and two bulk state switches.
 */
package app.core.dao;

import com.sydevia.data.LocalUploadRecord;

import java.util.List;

/**
 * Access to the LocalUploadRecord table of LocalUploadRecordDataBase (rows keyed by path).
 */
public interface LocalUploadRecordDao {

    /**
     * Inserts the record, replacing a row with the same path.
     */
    void insert(LocalUploadRecord record);

    /**
     * Rows whose path equals the given one; empty when none match.
     */
    List<LocalUploadRecord> queryByPath(String path);

    /**
     * Rows whose state is one of the given states, oldest first.
     */
    List<LocalUploadRecord> queryByStates(int... states);

    /**
     * Both updates also stamp updateTime with the current time.
     */
    void updateProgress(String path, int progress);

    void updateState(String path, int state);

    void deleteByPath(String path);

    /**
     * Marks every uploading row as stopped.
     */
    void stopAll();

    /**
     * Puts every stopped or failed row back into the uploading state.
     */
    void resetRunning();
}
