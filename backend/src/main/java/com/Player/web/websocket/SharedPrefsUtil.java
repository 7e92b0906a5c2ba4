/*
 * Thin static wrappers around Android SharedPreferences. Most values go to the private
 * "LocalConfig" store, and device data goes to a separate store. Every write uses commit(), so it
 * is flushed to disk before the method returns. The server lookup results, ResponseServer and
 * ResponseServer1, are saved as JSON strings under a caller-chosen key and parsed back on read. A
 * missing server address on save wipes the whole LocalConfig store instead of saving the result.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;

public class SharedPrefsUtil {
	public static final String SETTING = "LocalConfig";
	private static final String DEVICE_SETTING = "LocalDeviceList";

	public static final String LOGIN_INFO = "loginInfo";
	public static final String LOGIN_INFO1 = "loginInfo_chanClient";
	public static final String LOGIN_USER_INFO = "userInfo";
	/**
	 * A null Context makes the setters do nothing, or return false, while the getters below call
	 * the Context directly and need it to be non-null.
	 */
	public static void putValue(Context con, String key, int value) {
		if (con == null) {
			return;
		}
		SharedPreferences sp = con.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putValue(Context con, String key, long value) {
		if (con == null) {
			return;
		}
		SharedPreferences sp = con.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putValue(Context con, String key, boolean value) {
		if (con == null) {
			return;
		}
		SharedPreferences sp = con.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Same as the boolean setter above, but writes to the store named setName instead of
	 * LocalConfig.
	 */
	public static void putValue(Context con, String setName, String key,
			boolean value) {
		if (con == null) {
			return;
		}
		SharedPreferences sp = con.getSharedPreferences(setName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Returns commit()'s result, so false means the value was not written to disk.
	 */
	public static boolean putValue(Context con, String key, String value) {
		if (con == null) {
			return false;
		}
		SharedPreferences sp = con.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static int getValue(Context con, String key, int defValue) {
		SharedPreferences sp = con.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	
	/**
	 * Any exception, such as a key stored with a different type, returns 0 rather than defValue.
	 */
	public static long getLongValue(Context con, String key, long defValue) {
		try {
			SharedPreferences sp = con.getSharedPreferences(SETTING,
					Context.MODE_PRIVATE);
			return sp.getLong(key, defValue);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean getValue(Context con, String key, boolean defValue) {
		SharedPreferences sp = con.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * Reads from the store named setName, the counterpart of the setName setter.
	 */
	public static boolean getValue(Context con, String setName, String key,
			boolean defValue) {
		SharedPreferences sp = con.getSharedPreferences(setName,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	public static String getValue(Context con, String key, String defValue) {
		SharedPreferences sp = con.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * The local device list is kept in its own store, so clearing SETTING keeps it.
	 */
	public static boolean putDeviceValue(Context con, String key, String value) {
		if (con == null) {
			return false;
		}
		SharedPreferences sp = con.getSharedPreferences(DEVICE_SETTING,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static String getDeviceValue(Context con, String key, String defValue) {
		SharedPreferences sp = con.getSharedPreferences(DEVICE_SETTING,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	/**
	 * Clears every key in LocalConfig, not just login data, including values saved by the generic
	 * putValue methods.
	 */
	public static void clearLoginInfo(Context con){
		Editor editor_shared = con.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		LogOut.w("clearLoginInfo","清除本地服务器缓存");
		editor_shared.clear();
		editor_shared.commit();
	}
	
	/**
	 * An empty ust_ip is taken to mean there is no usable server; the cache is wiped and true is
	 * returned. Otherwise the whole object is stored as JSON under configName.
	 */
	public static boolean setLoginInfo(Context con, String configName,
			ResponseServer responseServer) {
		if(TextUtils.isEmpty(responseServer.b.ust_ip)){
			Editor editor_shared = con.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
			LogOut.w("SharedPreferences","清除本地服务器缓存");
			editor_shared.clear();
			editor_shared.commit();
        	return true;
		}
		return putValue(con, configName, JSON.toJSONString(responseServer));
	}
	

	/**
	 * Returns null when nothing is stored, when the stored text has no "{", or when fastjson fails
	 * to parse it; the "{" check skips parsing for obviously non-JSON values.
	 */
	public static ResponseServer getLoginInfo(Context con,
			String configName) {
		ResponseServer responseServer = null;
		String localInfo = getValue(con, configName, "");
		if (!TextUtils.isEmpty(localInfo) && localInfo.contains("{")) {
			LogOut.d("localInfo", localInfo + "");
			try {
				responseServer = JSON.parseObject(
						localInfo, ResponseServer.class);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return responseServer;
	}

	/**
	 * Same scheme as setLoginInfo, but a missing body b, rather than an empty ust_ip, triggers the
	 * full wipe.
	 */
	public static boolean setLoginInfo1(Context con, String configName,
										ResponseServer1 responseServer) {
		if(responseServer.b == null){
			Editor editor_shared = con.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
			LogOut.w("SharedPreferences","清除本地服务器缓存");
			editor_shared.clear();
			editor_shared.commit();
			return true;
		}
		return putValue(con, configName, JSON.toJSONString(responseServer));
	}

	/**
	 * ResponseServer1 counterpart of getLoginInfo, with the same rules for returning null.
	 */
	public static ResponseServer1 getLoginInfo1(Context con,
											  String configName) {
		ResponseServer1 responseServer = null;
		String localInfo = getValue(con, configName, "");
		if (!TextUtils.isEmpty(localInfo) && localInfo.contains("{")) {
			LogOut.d("localInfo", localInfo + "");
			try {
				responseServer = JSON.parseObject(
						localInfo, ResponseServer1.class);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return responseServer;
	}
}
