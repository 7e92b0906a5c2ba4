package com.Player.web.websocket;

/**
 * Values of DevItemInfo.dev_type.
 */
public class DeviceTypeDef {
	/** IPC 类型的设备 */
	public static final int DEVICE_CAMREA = 0;
	/** NVR 类型的设备，含有多个通道 */
	public static final int DEVICE_DVR = 1;
}
