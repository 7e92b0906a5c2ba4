/*
 * A Runnable meant for a worker thread: it runs the blocking NetTool probe off the caller's thread
 * and hands the boolean result back through the Handler as an empty message.
 */
package com.Player.web.websocket;

import android.os.Handler;

/**
 * Probes ip:port and tells the handler: what 1 when the host accepts a connection, what 0 when
 * it does not.
 */
public class HostConnectableRunable implements Runnable {
	private final String ip;
	private final int port;
	private final Handler handler;

	public HostConnectableRunable(String ip, int port, Handler handler) {
		this.ip = ip;
		this.port = port;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(NetTool.isHostConnectable(ip, port) ? 1 : 0);
	}
}
