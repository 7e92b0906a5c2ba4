package com.Player.web.websocket;

/**
 * Told when a reply says the session is no longer valid.
 */
public interface IoTTokenInvalidListener {
	/**
	 * @param code the reply's code, 405 or 451
	 */
	void onIoTTokenInvalid(int code);
}
