/*
 * Callbacks the upload manager delivers on the main thread: one per record when its upload fails
 * or completes, and batches of progress keyed by record path.
 */
package common.app.upload;

import com.sydevia.data.LocalUploadRecord;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Told by the upload manager, on the main thread, how the local-to-cloud uploads go.
 */
public interface UploadListener {

    void onUploadFailed(LocalUploadRecord localUploadRecord);

    void onUploadComplete(LocalUploadRecord localUploadRecord);

    /**
     * @param map latest progress (0..100) per record path since the last report
     */
    void onProgressChanged(ConcurrentHashMap<String, Integer> map);
}
