/*
 * Configures LogFileThread for all priorities or for errors only; accept and logcatFilter must
 * stay in step so that both sources select the same lines.
 */
package com.Player.Core.Utils;

import android.content.Context;
import android.util.Log;

/**
 * 写所有的log日志线程: writes every line (printAllLogs true) or only the error lines
 * (printAllLogs false) to "all_&lt;start time&gt;.log" in dir, until setRun(false).
 */
public class WriteAllLogThread extends LogFileThread {
	private final boolean printAllLogs;

	public WriteAllLogThread(Context context, String dir, boolean printAllLogs) {
		super(context, dir, "all");
		this.printAllLogs = printAllLogs;
	}

	@Override
	boolean accept(int level, String tag) {
		// Log.ERROR is 6, so only ERROR and ASSERT pass when printAllLogs is false.
		return printAllLogs || level >= Log.ERROR;
	}

	@Override
	String[] logcatFilter() {
		return new String[] { printAllLogs ? "*:V" : "*:E" };
	}
}
