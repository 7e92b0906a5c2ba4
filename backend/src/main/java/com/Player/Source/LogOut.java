/*
 * Wraps android.util.Log with a static listener list. Each d/e/i/w call writes to Log first, then
 * calls every listener synchronously on the logging thread with the matching priority. Because the
 * list is a CopyOnWriteArrayList, listeners can be added or removed during dispatch, and a
 * dispatch sees the list as it was when it began.
 */
package com.Player.Source;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Log output of the SDK. Every line goes to android.util.Log and is also handed to the
 * registered listeners, which is how the log-writing threads of com.Player.Core.Utils get the
 * lines where no logcat can be read.
 */
public class LogOut {

	/** Receives each line logged through LogOut; level is an android.util.Log priority. */
	public interface LogListener {
		void onLog(int level, String tag, String msg);
	}

	/**
	 * Static and shared by the whole process; a listener added twice is called twice, and remove
	 * takes out one occurrence.
	 */
	private static final List<LogListener> listeners = new CopyOnWriteArrayList<LogListener>();

	public static void addListener(LogListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(LogListener listener) {
		listeners.remove(listener);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		dispatch(Log.DEBUG, tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		dispatch(Log.ERROR, tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		dispatch(Log.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
		dispatch(Log.WARN, tag, msg);
	}

	private static void dispatch(int level, String tag, String msg) {
		for (LogListener listener : listeners) {
			// An exception from a listener stops the remaining listeners and reaches the caller of
			// d/e/i/w.
			listener.onLog(level, tag, msg);
		}
	}
}
