/*
 * Sends error messages through LogOut under one fixed tag, so listeners receive them too.
 */
package com.Player.Core.Utils;

import com.Player.Source.LogOut;

public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void LOGE(String msg) {
		LogOut.e(TAG, msg);
	}
}
