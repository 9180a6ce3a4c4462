/*
 * Shows firmware download and upgrade progress on a DownloadProgressBar inside a base dialog, with
 * a status line, title and two buttons. inflateContent builds the view and assigns progressBar and
 * progressText, so every progress method needs it to have run first. The downloadSuccess flag, set
 * by onDownloadComplete and showSuccessState and cleared by a failure or reset, is read when the
 * bar reports its end to pick the status text and decide whether the bar becomes clickable again.
 * The confirm button starts disabled, is disabled again when a run starts and is enabled when it
 * ends. Several public methods are plain aliases of others.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.widget.DownloadProgressBar;

import app.base.BaseActivity;

public class FirmwareUpdateDialog extends BaseDialog2 {

    private DownloadProgressBar progressBar;
    private TextView progressText;
    /**
     * Read in the bar's onProgressEnd callback, so it must be set before the bar finishes for the
     * matching text to show.
     */
    private boolean downloadSuccess = false;

    public boolean isDownloadSuccess() {
        return downloadSuccess;
    }

    public void cancelDownload() {
        progressBar.cancelProgress();
    }

    public void onDownloadComplete() {
        progressBar.setProgress(100);
        downloadSuccess = true;
    }

    public void onDownloadFailed(String message) {
        // Fills the bar to 100 before switching it to the error state; with downloadSuccess false,
        // onProgressEnd later re-enables the bar and shows the failure text.
        progressBar.setProgress(100);
        progressBar.setErrorResultState();
        progressText.setText(message);
        downloadSuccess = false;
    }

    public void updateProgress(String deviceName, int progress) {
        // Values of 100 or more are ignored, so completion comes only through onDownloadComplete
        // or showSuccessState; e.g. 42 shows the translated Complete text followed by 42%.
        if (progress < 100) {
            viewHolder.titleBar.setTitleText(deviceName);
            progressBar.setProgress(progress);
            progressText.setText(FunSDK.TS("Complete") + progress + "%");
        }
    }

    public void setConfirmEnabled(boolean enabled) {
        viewHolder.positiveButton.setEnabled(enabled);
    }

    public void setConfirmText(String text) {
        viewHolder.positiveButton.setText(text);
    }

    public FirmwareUpdateDialog(Activity context) {
        super(context);
    }

    /** True once the upgrade has been shown as a success. */
    public boolean isUpgradeFinished() {
        return downloadSuccess;
    }

    /** Back to an empty bar and no result, for a new attempt. */
    public void resetProgress() {
        // Uses the same bar call as cancelDownload, and also clears the text and the success flag.
        progressBar.cancelProgress();
        progressText.setText("0%");
        downloadSuccess = false;
    }

    public void resetStatus() {
        resetProgress();
    }

    /** Shows the button row with the confirm button usable. */
    public void showButtons() {
        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
        setConfirmEnabled(true);
    }

    public void hideButtons() {
        viewHolder.buttonLayout.setVisibility(View.GONE);
    }

    /** Re-shows the buttons after their texts changed. */
    public void refreshView() {
        showButtons();
    }

    public void setRightButtonText(String text) {
        setConfirmText(text);
    }

    /** Shows the bar and starts it from 0. */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        startDownload();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showSuccess() {
        showSuccessState();
        progressText.setText(FunSDK.TS("Upgrade_Success"));
    }

    public void showErrorMessage(String message) {
        onDownloadFailed(message);
    }

    public void showSuccessState() {
        progressBar.setProgress(100);
        progressBar.setSuccessResultState();
        this.downloadSuccess = true;
    }

    public void startDownload() {
        progressBar.startProgress();
        viewHolder.titleBar.setTitleText(FunSDK.TS("is_upgrading"));
        progressText.setText("0%");
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void inflateContent(Activity activity) {
        super.inflateContent(activity);
        // Inflated with no parent, then handed to setCustomView once the base content is prepared.
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_firmware_updater, null);
        BaseActivity.translateViewTexts(prepareContentView(view));
        viewHolder.messageLayout.setVisibility(View.GONE);
        viewHolder.contentLayout.setVisibility(View.VISIBLE);
        setCustomView(view);
        progressBar = view.findViewById(R.id.progress_view);
        progressText = view.findViewById(R.id.progress_tv);
        viewHolder.negativeButton.setText(FunSDK.TS("cancel"));
        viewHolder.negativeButton.setVisibility(View.VISIBLE);
        viewHolder.positiveButton.setText(FunSDK.TS("ok"));
        viewHolder.positiveButton.setVisibility(View.VISIBLE);
        // Kept disabled until the bar reports the end of a run.
        viewHolder.positiveButton.setEnabled(false);
        viewHolder.buttonLayout.setVisibility(View.VISIBLE);
        viewHolder.titleBar.setLeftVisible(View.GONE);
        viewHolder.titleBar.setTitleText(FunSDK.TS("Device_Update"));
        // Clicks on the bar go to this dialog's own click handling, but only while the bar is
        // enabled.
        progressBar.setOnClickListener(this);
        progressBar.setOnProgressUpdateListener(new DownloadProgressBar.OnProgressUpdateListener() {
            @Override
            public void onProgressStart() {
                // Disabling the bar stops clicks during a run; it is re-enabled only after a
                // failed run, so after a success it stays disabled.
                progressBar.setEnabled(false);
                FirmwareUpdateDialog.this.setConfirmEnabled(false);
            }

            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onProgressUpdate(float progress) {
            }

            @Override
            public void onProgressEnd() {
                // E.g. after onDownloadComplete the success text shows; after onDownloadFailed the
                // bar becomes clickable again with the failure text.
                if (downloadSuccess) {
                    progressText.setText(FunSDK.TS("download_success_click"));
                } else {
                    progressBar.setEnabled(true);
                    progressText.setText(FunSDK.TS("download_failure_click"));
                }
                FirmwareUpdateDialog.this.setConfirmEnabled(true);
            }

            @Override
            public void onError() {
                progressText.setText(FunSDK.TS("download_failure"));
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onAnimationStart() {
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
        super.setClickListener(onClickListener);
    }
}
