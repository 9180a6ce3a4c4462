/*
 * Collects an alarm label typed by the user and returns it to the calling activity. A non-empty
 * label is sent back as the "Label" extra with RESULT_OK and the screen closes. An empty entry
 * shows a localized hint and keeps the screen open.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.lite.R;

import app.base.SimpleActivity;

public class AlarmSettingLabelActivity extends SimpleActivity {
    public TextView confirmView;
    public EditText labelEdit;
    public String label;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_label);
        AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
        confirmView = findViewById(com.mobile.lite.R.id.tv_sure);
        labelEdit = findViewById(com.mobile.lite.R.id.set_label);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                label = labelEdit.getText().toString();
                // The check tests length only, so text made only of spaces, such as "  ", passes
                // and is returned unchanged as the label.
                if (label != null && !label.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("Label", label);
                    // The caller reads the value from the result Intent under the key "Label";
                    // finish() follows so control returns to the caller with this result.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplication(), FunSDK.TS("label_tip"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onConnectionChanged(boolean isConnected) {
        // Connection changes do not affect this screen.
        return false;
    }
}
