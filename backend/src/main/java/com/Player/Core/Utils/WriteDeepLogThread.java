/*
 * Configures LogFileThread for one tag at or above a priority, stating the same rule once as the
 * accept test and once as logcat filter specs.
 */
package com.Player.Core.Utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 写详细log日志的线程: writes the lines of one tag whose priority is at least logLevel (an
 * android.util.Log priority, e.g. Log.DEBUG) to "deep_&lt;start time&gt;.log" in dir, until
 * setRun(false). An empty tag selects every tag.
 */
public class WriteDeepLogThread extends LogFileThread {
	private final String tag;
	private final int logLevel;

	public WriteDeepLogThread(Context context, String tag, String dir, int logLevel) {
		super(context, dir, "deep");
		this.tag = tag;
		this.logLevel = logLevel;
	}

	@Override
	boolean accept(int level, String tag) {
		return level >= logLevel && (TextUtils.isEmpty(this.tag) || this.tag.equals(tag));
	}

	@Override
	String[] logcatFilter() {
		if (TextUtils.isEmpty(tag)) {
			// With no tag and Log.WARN, this gives "*:W".
			return new String[] { "*:" + levelLetter(logLevel) };
		}
		// For tag "Player" and Log.DEBUG this gives {"Player:D", "*:S"}; *:S silences every other
		// tag.
		return new String[] { tag + ":" + levelLetter(logLevel), "*:S" };
	}
}
