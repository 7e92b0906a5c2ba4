/*
 * Serializable pair built at construction: t, the creation time in milliseconds as a string, and
 * k, from AesEncryptionUtil.encryptRequestKey.
 */
package com.Player.web.websocket;

import android.content.Context;

import java.io.Serializable;

/**
 * rextra的数据结构信息
 */
public class Rextra implements Serializable{

	public String t = System.currentTimeMillis()+"";

	public String k;

	public Rextra(Context mContext, int header_v, int no_login_mode, String ver_api, String ver_sdk) {
		// t is set by its field initializer before this body runs, so k embeds the same timestamp
		// that t carries.
		k = AesEncryptionUtil.encryptRequestKey(ver_api, WebRequest.aCustomFlag, PackageUtils.getPackageName(mContext), ver_sdk,
				WebRequest.aClientType, WebRequest.aClientId, String.valueOf(header_v), t, String.valueOf(no_login_mode));
	}
}
