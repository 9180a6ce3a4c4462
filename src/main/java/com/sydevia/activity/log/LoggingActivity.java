/*
 * Reads the whole log file named by LogUploader as UTF-8 text and shows it in one TextView.
 */
package com.sydevia.activity.log;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.lite.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.base.BaseActivity;
import app.support.feedback.log.LogUploader;

/**
 * Hidden screen (four taps on the logo of the about page) that shows the app's log file.
 */
public class LoggingActivity extends BaseActivity {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logging);
        TextView content = findViewById(R.id.tv_log_content);
        // A null file means there is no log to show, so the view is left empty.
        File file = LogUploader.getLogFile();
        if (file == null) {
            content.setText("");
            return;
        }
        try {
            content.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A read failure shows the exception's message in place of the log.
            content.setText(e.getMessage());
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
