/*
 * Network checks built on java.net: DNS lookups, timed TCP connects, InetAddress.isReachable, an
 * HTTPS fetch and extraction of the host from a ws URL. isNetWorkAvailable is asynchronous: it
 * returns at once, runs DNS and a fallback connect on a worker thread, and races them against a 6
 * s Handler timer. It reports the outcome as Handler message 1 or 0, with the two threads
 * coordinated by the static isTimeout and isFinish flags.
 */
package com.Player.web.websocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.Player.Source.LogOut;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class NetTool {
	// 用来测试的域名
	public static String BAIDU = "www.baidu.com";
	public static String APPLE = "www.apple.com";

	// 用来测试的IP地址
	public static String GOOGLE_IP = "8.8.8.8";

	// 用来测试的端口
	public static int GOOGLE_PORT = 53;

	/**
	 * Reports true only if a stream to the fixed HTTPS URL opens and closes without an
	 * IOException.
	 */
	public static boolean isNetSystemUsable(Context context) {
		boolean isNetUsable = false;
		URL url = null;
		try {
			url = new URL("https://www.apple.com");

			url.openStream().close();
			isNetUsable = true;
			LogOut.e("isNetSystemUsable", "isNetUsable=" + isNetUsable);
		} catch (IOException e) {
			e.printStackTrace();
			isNetUsable = false;
			LogOut.e("isNetSystemUsable", "isNetUsable=" + isNetUsable);
		}
		return isNetUsable;
	}

	/**
	 * Returns InetAddress.toString, which has the form host/address, or an empty string when the
	 * name cannot be resolved.
	 */
	public static String getServerIP(String doame) {
		try {
			InetAddress myServer = InetAddress.getByName(doame);
			LogOut.d("getServerIP", "getServerIP:" + myServer.toString());
			return myServer.toString();
		} catch (UnknownHostException e) {
			return "";
		}
	}

	/**
	 * Returns null when resolution throws; otherwise the first address is logged.
	 */
	public static InetAddress[] getAllByName(String site) {
		InetAddress[] addr = null;
		try {
			addr = InetAddress.getAllByName(site);
			if (addr != null && addr.length > 0) {
				LogOut.e("isNetWorkAvailable", "check Intenet end " + addr[0]);
			} else {
				LogOut.e("isNetWorkAvailable", "check IntNet  failed!");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return addr;
	}

	/**
	 * 检查指定的服务器地址是否可以连接上
	 * 
	 * @param host
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 */
	public static boolean isHostConnectable(String host, int port) {
		// True only when the connect finishes within PostClient.TIME_OUT ms; the socket is closed
		// in finally either way, so nothing stays open.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), PostClient.TIME_OUT);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static boolean isReachable(String remoteInetAddr) {
		boolean reachable = false;
		// Any exception, including an unknown host, leaves the result false.
		try {
			InetAddress address = InetAddress.getByName(remoteInetAddr);
			reachable = address.isReachable(PostClient.TIME_OUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reachable;
	}

	@SuppressLint("DefaultLocale")
	public static boolean isNetWorkAvailable(final Handler handler) {
		return isNetWorkAvailable(true, handler);
	}

	/**
	 * Shared by every call of isNetWorkAvailable, its timer and its worker; each call resets both
	 * flags, so calls that overlap in time see each other's values.
	 */
	static boolean isTimeout = false;
	static boolean isFinish = false;

	@SuppressLint("DefaultLocale")
	public static boolean isNetWorkAvailable(final boolean log, final Handler handler) {
		isTimeout = false;
		isFinish = false;
		// If the worker has not set isFinish within 6 s, this marks the timeout and sends 0; the
		// worker checks isTimeout after its lookup and then exits without sending.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!isFinish) {
					isTimeout = true;
					if (log) {
						LogOut.e("isNetWorkAvailable", "check Intenet timeout ");
					}
					handler.sendEmptyMessage(0);
				}
			}
		}, 6 * 1000);
		new Thread() {
			public void run() {
				long startTime = System.currentTimeMillis();
				Socket socket = new Socket();
				InetAddress[] addr = null;
				String doman = GOOGLE_IP;
				try {
					if (log) {
						LogOut.e("isNetWorkAvailable", "check Intenet start " + Thread.currentThread().getId());
					}
					// A successful lookup of APPLE counts as network available, and control goes
					// on to the success message below.
					addr = InetAddress.getAllByName(APPLE);// 获取指定主机名的所有IP地址
					if (!isTimeout) {
						if (log) {
							if (addr != null && addr.length > 0) {
								LogOut.e("isNetWorkAvailable", "check Intenet end " + addr[0]);
							} else {
								LogOut.e("isNetWorkAvailable", "check IntNet  failed!");
							}
						}
					} else {
						return;
					}
				} catch (UnknownHostException e) {
					// DNS failed: if the timer has not fired, this tries a TCP connect to
					// GOOGLE_IP port GOOGLE_PORT; success falls through to message 1, and failure
					// sends 0 and returns.
					e.printStackTrace();
					if (!isTimeout) {
						try {
							socket.connect(new InetSocketAddress(doman, GOOGLE_PORT), PostClient.TIME_OUT);
						} catch (Exception iee) {
							if (log) {
								LogOut.e("isNetWorkAvailable", "check Intenet:" + doman + ", isNetWorkAvailable =false "
										+ Thread.currentThread().getId());
							}
							// The answer is given: the 6 s timer must not send a second 0.
							isFinish = true;
							handler.sendEmptyMessage(0);
							return;
						} finally {
							try {
								socket.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					} else {
						return;
					}
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (log) {
					LogOut.d("isNetWorkAvailable", "check Intenet:" + doman + ", isNetWorkAvailable time:"
							+ (System.currentTimeMillis() - startTime));
				}
				// 当连接上时向外面发送检测流程结束信号
				handler.sendEmptyMessage(1);
				isFinish = true;
			}

		}.start();
		// The return value carries no result; callers must wait on the Handler for message 1
		// (reachable) or 0 (timeout or failure).
		return true;
	}

	/**
	 * 查询指定服务器地址是否可连接，如果能连接上，则返回IP地址
	 */
	public static String HostConnectable(String serverUrl, int port) {
		// 根据域名查询到服务器IP列表
		InetAddress[] ips = getAllByName(serverUrl);
		if (ips == null) {
			LogOut.e("serverUrl", "域名解析错误！");
			return null;
		}
		// 查询当前能够连接serverUrl的应用服务器地址
		String statisIp = "";
		// Addresses are tried in resolver order, and the first that accepts a TCP connect on port
		// is returned; each try can block up to PostClient.TIME_OUT. An empty array also ends in
		// null.
		for (int i = 0; i < ips.length; i++) {
			if (isHostConnectable(ips[i].getHostAddress(), port)) {
				statisIp = ips[i].getHostAddress();
				break;
			}
		}
		if (TextUtils.isEmpty(statisIp)) {
			LogOut.e("serverUrl", "域名解析ip后，没有可用服务器ip！");
			return null;
		}
		LogOut.d("serverUrl", "查询到当前网络能够连接的IP地址：" + statisIp);

		return statisIp;
	}
	public static String getHost(String url){
		// 只替换开头的 ws/wss 协议名
		url = url.replaceFirst("^ws","http");
		try {
			URL aURL = new URL(url);
			String host = aURL.getHost();
			System.out.println(host);
			return host;
		}catch (MalformedURLException e){
			e.printStackTrace();
		}
		return "";
	}
}
