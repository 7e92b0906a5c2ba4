/*
 * Reads device and system facts from android.os.Build and the default Locale. Each getter reads
 * the value on every call and caches nothing, so the language follows locale changes.
 */
package com.Player.Core.Utils;

import android.os.Build;

import java.util.Locale;

public class SystemUtil {

	/** 厂商 */
	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/** 型号 */
	public static String getSystemModel() {
		return Build.MODEL;
	}

	/** 系统语言, e.g. "zh" or "en" */
	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Android系统版本号, e.g. "15" */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** API版本号 */
	public static int getSdkAPILevel() {
		return Build.VERSION.SDK_INT;
	}
}
