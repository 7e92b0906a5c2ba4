/*
 * Returns UmProtocol.GetQrcodeInfo of the input, mapping a null result to an empty string.
 */
package com.Player.web.websocket;

import com.stream.UmProtocol;

public class QrcodeEncUtil {
	public static String decrypt(String encryPassword) {
		String decryPassword = UmProtocol.GetQrcodeInfo(encryPassword);
		if(decryPassword == null) {
			return "";
		}
		return decryPassword;

	}
}
