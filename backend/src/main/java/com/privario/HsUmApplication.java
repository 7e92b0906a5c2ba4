/*
 * Initializes the websocket client core when the app starts, then manages two background
 * log-writer threads that other code can start and stop. Each start method creates a thread only
 * when none is held or the held one has finished, so repeated calls while one runs do nothing.
 * Each stop method clears the thread's run flag and drops the reference.
 */
package com.privario;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.Player.Core.Utils.SystemUtil;
import com.Player.Core.Utils.WriteAllLogThread;
import com.Player.Core.Utils.WriteDeepLogThread;
import com.Player.web.websocket.ClientCore;

public class HsUmApplication extends Application{
	private WriteDeepLogThread writeDeepLogThread; // 写详细log日志的线程
	private WriteAllLogThread writeAllLogThread; // 写所有的log日志线程

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before either start method, since both build their thread from ClientCore's
		// context.
		ClientCore.getInstance().init(this);
	}


	/**
	 * 日志中打印一堆系统信息
	 */
	public void logSystemInfo(Context context) {
		Log.d("appinfo", "厂商：" + SystemUtil.getDeviceBrand());
		Log.d("appinfo", "型号：" + SystemUtil.getSystemModel());
		Log.d("appinfo", "系统语言：" + SystemUtil.getSystemLanguage());
		Log.d("appinfo", "Android系统版本号：" + SystemUtil.getSystemVersion());
		Log.d("appinfo", "API版本号：" + SystemUtil.getSdkAPILevel());
	}


	/**
	 * 开始写详细log日志
	 */
	public void startLogDeepInfo(String tag, String dir, int logLevel) {
		if (writeDeepLogThread == null|| writeDeepLogThread.getState() == Thread.State.TERMINATED) {
			writeDeepLogThread = new WriteDeepLogThread(
					ClientCore.getInstance().getContext(), tag, dir, logLevel);
			writeDeepLogThread.start(); // 开启写log线程
		}
	}


	/**
	 * 停止写详细log日志
	 */
	public void stopLogDeepInfo() {
		if (writeDeepLogThread != null) {
			// Stops through a flag rather than an interrupt; nulling the field lets the next start
			// create a fresh thread.
			writeDeepLogThread.setRun(false);
			writeDeepLogThread = null;
		}
	}

	/**
	 * 开始写所有的log日志
	 */
	public void startLogAllInfos(boolean printAllLogs, String dir) {
		if (writeAllLogThread == null || writeAllLogThread.getState() == Thread.State.TERMINATED) {
			writeAllLogThread = new WriteAllLogThread(
					ClientCore.getInstance().getContext(), dir, printAllLogs);
			writeAllLogThread.start();
		}
	}

	/**
	 * 停止所有的log日志
	 */
	public void stopLogAllInfos() {
		if (writeAllLogThread != null) {
			writeAllLogThread.setRun(false);
			writeAllLogThread = null;
		}
	}


}
