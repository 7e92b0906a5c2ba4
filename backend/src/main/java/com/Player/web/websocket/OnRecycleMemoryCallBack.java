/*
 * Single-method callback; the implementer supplies the reaction to recycling.
 */
package com.Player.web.websocket;

/**
 * Told instead of restarting the launcher when the app process was recycled while in the
 * background.
 */
public interface OnRecycleMemoryCallBack {
	void onRecycled();
}
