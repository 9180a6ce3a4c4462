/*
 * Builds one check box per offered permission key, all ticked. On OK it joins the ticked keys back
 * into a comma-separated string and posts it on the default EventBus. start packs the extras that
 * onActivityCreated reads.
 */
package com.sydevia.activity.share.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.data.ShareDevPermission;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;

/**
 * Before a device is shared: the user picks which of the offered permissions the other account
 * gets. OK posts a ShareDevPermission event (share type, device, chosen permissions, comma
 * separated) and closes. Extras in: devId, permissions (offered, comma separated), shareType.
 */
public class ShareDevSetPermissionActivity extends BaseActivity {

    private String devId;
    private int shareType;
    private final List<CheckBox> boxes = new ArrayList<>();

    /**
     * Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so the flag is
     * added only in that case.
     */
    public static void start(Context context, String devId, String permissions, int shareType) {
        Intent intent = new Intent(context, ShareDevSetPermissionActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("permissions", permissions);
        intent.putExtra("shareType", shareType);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_dev_set_permission);
        devId = getIntent().getStringExtra("devId");
        // Defaults to SHARE_DEV_BY_SEARCH_USER when the caller gave no share type.
        shareType = getIntent().getIntExtra("shareType", ShareDevPermission.SHARE_DEV_BY_SEARCH_USER);
        String offered = getIntent().getStringExtra("permissions");
        LinearLayout list = findViewById(R.id.ll_share_permissions);
        if (offered != null) {
            // Keys are trimmed and blank ones skipped, so "A, ,B" yields two boxes, A and B.
            for (String p : offered.split(",")) {
                if (p.trim().isEmpty()) {
                    continue;
                }
                CheckBox box = new CheckBox(this);
                // The tag keeps the raw key that is posted back, while the text shows its
                // translation from FunSDK.TS.
                box.setTag(p.trim());
                box.setText(FunSDK.TS(p.trim()));
                box.setChecked(true);
                list.addView(box);
                boxes.add(box);
            }
        }
        findViewById(R.id.btn_share_permission_ok).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        // Ticked keys are joined in offered order. With A and B offered and only B ticked, the
        // event carries "B"; with none ticked it carries an empty string.
        if (id == R.id.btn_share_permission_ok) {
            StringBuilder chosen = new StringBuilder();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    if (chosen.length() > 0) {
                        chosen.append(',');
                    }
                    chosen.append(box.getTag());
                }
            }
            // The screen closes right after posting, and the sharing itself is left to the event's
            // subscribers.
            EventBus.getDefault().post(new ShareDevPermission(shareType, devId, chosen.toString()));
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
