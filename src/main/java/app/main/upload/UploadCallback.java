package app.main.upload;

/**
 * Called on the main thread once every file handed to the upload manager is in the upload list.
 */
public interface UploadCallback {

    void onUploadQueued(String message);
}
