/*
 * Event object carrying a message type code, one of the int constants 1 to 14 above, plus optional
 * device details: id, type, name, two cloud-service flags and whether a waiting dialog should
 * close. Each constructor sets the message id and, depending on the overload, the device id and
 * type. The remaining fields are set later through setters or direct assignment.
 */
package com.sydevia.data;

public class MessageEvent {
	/**
	 * 账号被其它手机抢占登录 - 需要重启app
	 */
	public final static int EE_ACCOUNT_DEVICE_ALREADY_EXIST = 1;

	/**
	 * 用于系统切换语言和二维码分享的消息
	 */
	public static final int SYSTEM_CHANGE_INFORMATION = 2;

	/**
	 * 退出登录的结果(注销).
	 */
	public static final int LOGOUT_RESULT = 3;

	/**
	 * 结束destroy服务的结果
	 */
	public static final int DESTROY_SERVICE_OK_RESULT = 4;

	/**
	 * 通知手机添加设备 (目前是绑定)
	 */
	public static final int ADD_DEVICE = 5;

	/**
	 * 通知手机删除设备
	 */
	public static final int REMOVE_DEVICE = 6;

	/**
	 * 刷新设备列表
	 */
	public static final int REFRESH_DEVICE = 7;

	/**
	 * 改变设备信息
	 */
	public static final int CHANGE_DEVICE_INFO = 8;

	/**
	 * 刷新分享设备列表
	 */
	public static final int UPDATE_SHARED_DEV_LIST_FROM_SERVER = 9;

	/**
	 * 刷新分享设备列表
	 */
	public static final int ADD_DEVICE_BY_SHARED = 10;

	/**
	 * 推送修改设备，添加设备的响应
	 */
	public static final int ADD_DEVICE_BY_UPDATE = 11;

	/**
	 * 删除设备
	 */
	public static final int REMOVE_DEVICE_BY_UPDATE = 12;

	public static final int UPDATE_CLOUD_SERVICE = 13;

	public static final int SHOW_CLOUD_SERVER = 14;

	/**
	 * 消息类型
	 */
	public int messageId;

	public void setMessageId(int messageId) {
	}

	public int getMessageId() {
		return messageId;
	}


	/**
	 * Sets the message id and device id; devType keeps 0.
	 */
	public MessageEvent(int id, String devId) {
		this.messageId = id;
		this.devId = devId;
	}
	/**
	 * Leaves devId and devName null, devType 0, both cloud flags false and isDismissWaitDlg true.
	 */
	public MessageEvent(int id) {
		this.messageId = id;
	}

	public MessageEvent(int id, String devId, int devType) {
		this.devId = devId;
		this.messageId = id;
		this.devType = devType;
	}

	public String devId;
	public int devType;
	/**
	 * Both start false and change only through their setters or direct assignment.
	 */
	public boolean isSupportCloudService;
	public boolean isShowCloudServer;
	// 是否消失等待框，默认消失
	public boolean isDismissWaitDlg = true;

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String devName;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	/**
	 * 设备是否支持云服务
	 */
	public boolean isSupportCloudService() {
		return isSupportCloudService;
	}

	public void setSupportCloudService(boolean supportCloudService) {
		isSupportCloudService = supportCloudService;
	}

	public boolean isShowCloudServer() {
		return isShowCloudServer;
	}

	public void setShowCloudServer(boolean showCloudServer) {
		isShowCloudServer = showCloudServer;
	}

	public boolean isDismissWaitDlg() {
		return isDismissWaitDlg;
	}

	public void setDismissWaitDlg(boolean dismissWaitDlg) {
		isDismissWaitDlg = dismissWaitDlg;
	}
}
