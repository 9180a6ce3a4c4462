/*
 * Lets the user browse external storage and hand back a path. FileListAdapter drives directory
 * navigation, the title bar shows the current path, and OK returns that title text as save_path.
 * The cur_path extra sets the starting directory and defaults to the external storage root. When
 * file_suffix is given, OK is enabled only on a non-directory path ending with that suffix;
 * otherwise any path can be returned.
 */
package com.sydevia.activity.localset;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.misc.StatusBarUtils;
import app.adapter.FileListAdapter;

import java.io.File;

public class FileManagerActivity extends ListActivity {

	public String currentPath = null;
	public String fileSuffix;
	public FileListAdapter fileAdapter = null;
	public Button okButton;
	public XTitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_ui_lib_filemanager);
		setStatusBarStyle();
		titleBar = findViewById(R.id.xb_file_manager);
		titleBar.setTitleText( Environment.getExternalStorageDirectory()+ "");
		// The left title-bar button goes up one level through goUp instead of closing the screen.
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onLeftClick() {
				refreshTitleAndButton();
			}
		});
		okButton = findViewById(R.id.xm_ui_lib_ok);
		// Needs titleBar and okButton already found, and creates fileAdapter, so it must run
		// before setListAdapter.
		initPathFromIntent();

		setListAdapter(fileAdapter);
	}

	public final void initPathFromIntent() {
		Intent intent = getIntent();
		currentPath = intent.getStringExtra("cur_path");
		fileSuffix = intent.getStringExtra("file_suffix");
		if (null == currentPath) { // 未带入路径
			currentPath = "" + Environment.getExternalStorageDirectory();
		}
		// At the start OK is enabled only when isStringNULL reports no suffix filter.
		okButton.setEnabled(StringUtils.isStringNULL(fileSuffix));

		titleBar.setTitleText(currentPath);
		fileAdapter = new FileListAdapter(this, currentPath);
	}

	public void setStatusBarStyle() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				StatusBarUtils.setLightMode(this,true);
				StatusBarUtils.setTranslucent(this);
			} else {
				StatusBarUtils.setColor(this,R.color.black);
			}
			StatusBarUtils.setFullScreenLayout(this);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void onCancel(View view) {
		this.finish();
	}

	public void onOk(View view) {
		Intent intent = new Intent();
		// The title text is returned as the result, so the title must always hold the current
		// selection.
		intent.putExtra("save_path", titleBar.getTitleText());
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		refreshTitleAndButton(position);
	}

	private void refreshTitleAndButton(final int position) {
		// An empty path from enterDirectory leaves the title and the button unchanged.
		String curpath = fileAdapter.enterDirectory(position);
		if (!StringUtils.isStringNULL(curpath)) {
			File file = new File(curpath);
			titleBar.setTitleText(curpath);
			// For example, with suffix ".bin", the file "/sdcard/fw.bin" enables OK, but a
			// directory named "x.bin" does not.
			if (StringUtils.isStringNULL(fileSuffix)
					|| (curpath.endsWith(fileSuffix) && !file.isDirectory())) {
				// 允许任何类型或者是符合类型并且不是目录
				okButton.setEnabled(true);
			} else {
				okButton.setEnabled(false);
			}
		}
	}

	public final void refreshTitleAndButton() {
		// Same rules as the item-click version, but for the path reached by going up one level.
		String curpath = fileAdapter.goUp();
		if (!StringUtils.isStringNULL(curpath)) {
			File file = new File(curpath);
			titleBar.setTitleText(curpath);
			if (StringUtils.isStringNULL(fileSuffix)
					|| (curpath.endsWith(fileSuffix) && !file.isDirectory())) {
				// 允许任何类型或者是符合类型并且不是目录
				okButton.setEnabled(true);
			} else {
				okButton.setEnabled(false);
			}
		}
	}
}
