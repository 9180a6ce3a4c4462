/*
 * Push link screen with one switch: a tap flips the switch, then links the device through
 * AlarmPushManager with its name or unlinks it by id; the switch starts from
 * AlarmPushManager.isLinked.
 */
package com.sydevia.devset.alarm.view;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.codec.ByteCodec;
import app.alarm.push.AlarmPushManager;
import app.base.BaseActivity;

public class DevPushSetActivity extends BaseActivity {

	@Override
	public void onResultCode(int code) {
		
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	private ListSelectItem alarmSwitch;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_push_set);

		XTitleBar titleBar = findViewById(R.id.xb_dev_alarm_push_title);
		alarmSwitch = findViewById(R.id.lsi_alarm_switch);
		
		AlarmPushManager pushManager = new AlarmPushManager(this);

		titleBar.setLeftClick(this::finish);

		alarmSwitch.setOnClickListener(v -> {
			
			// Reading the state after flipping it gives the state the user asked for.
			alarmSwitch.setSwitchState(alarmSwitch.getSwitchState() == 1 ? 0 : 1);
			// switch state 1 means the device is linked for push
			boolean link = alarmSwitch.getSwitchState() == 1;
			if(link) {
				// The name is the st_1_Devname bytes from DataCenter's device info, decoded by
				// ByteCodec.decodeUtf8Text.
				pushManager.doLinkDevice(getDevId(), ByteCodec.decodeUtf8Text(DataCenter.getInstance().findDeviceInfo(getDevId()).st_1_Devname), 0);
			}
			else {
				pushManager.doUnlinkDevice(getDevId(), 0);
			}
		});
		
		// The initial state is 1 when the device is already linked and 0 otherwise, matching the
		// rule above.
		alarmSwitch.setSwitchState(AlarmPushManager.isLinked(getDevId()) ? 1 : 0);
	}

}
