/*
 * Intro screen shown before the preset screen. The title bar's back action closes it, while the
 * confirm button or a confirm result code opens PresetActivity with the SMART_TYPE extra read at
 * creation.
 */
package com.sydevia.devset.preset.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

public class PresetPreActivity extends BaseActivity {

	public XTitleBar titleBar;
	public BtnColorBK confirmButton;
	public int smartType;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void onResultCode(int code) {
		if (code == R.id.confirm) { //点击了确定
			openPresetActivity();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pre_preset);
		// Defaults to -1 when the starting intent carries no SMART_TYPE.
		smartType = this.getIntent().getIntExtra("SMART_TYPE", -1);
		titleBar = findViewById(R.id.pre_preset_title);
		confirmButton = findViewById(R.id.confirm);

		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPresetActivity();
			}
		});
	}

	public void openPresetActivity() {
		PresetActivity.start(this, smartType);
	}
}
