/*
 * Streams a file to an OkHttp request from a resume offset held in an upload record, 8 KB at a
 * time. While writing, it stores the percentage of the whole file sent in the record and reports
 * the record to the upload manager whenever that percentage changes.
 */
package common.app.upload;

import com.sydevia.data.LocalUploadRecord;
import com.sydevia.upload.UploadManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams a file from the record's offset (0 when the record has none) and
 * writes the percentage sent into the record, reporting it to the upload manager as it goes.
 */
public class RecordRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 8 * 1024;

    private final File file;
    private final LocalUploadRecord record;

    public RecordRequestBody(File file, LocalUploadRecord record) {
        this.file = file;
        this.record = record;
    }

    private long startOffset() {
        Long offset = record.getOffset();
        // A missing, negative or past-the-end offset restarts from the beginning, so contentLength
        // and writeTo always agree on where the body starts.
        if (offset == null || offset < 0 || offset > file.length()) {
            return 0;
        }
        return offset;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length() - startOffset();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = startOffset();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(sent);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            int lastProgress = -1;
            while ((read = raf.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // Progress counts the whole file, offset included: resuming a 1,000,000-byte file
                // at 500,000, the first 8192 bytes give 508192 * 100 / 1000000 = 50. An empty file
                // reports 100.
                int progress = total <= 0 ? 100 : (int) (sent * 100 / total);
                // Only a change of whole percent is stored and reported, so the manager hears at
                // most 101 updates per upload.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    record.setProgress(progress);
                    UploadManager.INSTANCE.updateProgress(record);
                }
            }
        }
    }
}
