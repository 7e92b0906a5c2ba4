/*
 * Runs a daemon thread that appends filtered log lines to one file. start() picks the source once:
 * a logcat child process whose output run() copies line by line, or, if that process cannot be
 * started, LogOut callbacks that onLog puts on a queue for run() to drain. Subclasses supply the
 * same selection twice, as accept and as logcatFilter. setRun(false) ends either loop, and run()
 * then unregisters the listener, destroys logcat and closes the file.
 */
package com.Player.Core.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Source.LogOut;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Common part of WriteDeepLogThread and WriteAllLogThread: appends log lines to one file in a
 * directory until setRun(false). The lines come from the process's logcat when it can be started
 * (filtered by logcat itself, "-v time" format); where there is no logcat, they come from the
 * lines logged through LogOut (filtered by accept, written as "MM-dd HH:mm:ss.SSS L/tag: msg").
 */
abstract class LogFileThread extends Thread implements LogOut.LogListener {
	// Letter of each android.util.Log priority, indexed by the priority (2 VERBOSE .. 7 ASSERT).
	private static final String LEVELS = "VVVDIWEF";

	private final File dir;
	private final String fileName;
	/**
	 * Hands lines from onLog, which runs on whatever thread logs, to run(); it is unbounded, so
	 * offer does not block the logging thread.
	 */
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	/**
	 * volatile because setRun and onLog run on threads other than the one running run().
	 */
	private volatile boolean isRun = true;
	/**
	 * Set in start() before super.start(), so run() sees the chosen source; null means the LogOut
	 * path is used.
	 */
	private volatile Process logcat;

	/**
	 * @param dir      directory of the log file; when empty, "log" under the app's files directory
	 * @param prefix   start of the file name, which goes on with the start time
	 */
	LogFileThread(Context context, String dir, String prefix) {
		this.dir = TextUtils.isEmpty(dir) ? new File(context.getFilesDir(), "log") : new File(dir);
		// All time fields come from one timestamp through %<, giving prefix_YYYYMMDD_HHMMSS.log.
		this.fileName = prefix + "_" + String.format("%tY%<tm%<td_%<tH%<tM%<tS", System.currentTimeMillis()) + ".log";
		// A daemon thread does not keep the process alive while it waits for lines.
		setDaemon(true);
	}

	/** Whether a line logged through LogOut with this priority and tag belongs in the file. */
	abstract boolean accept(int level, String tag);

	/** logcat filter specs selecting the same lines as accept. */
	abstract String[] logcatFilter();

	static char levelLetter(int level) {
		// Clamps to 2..7 before indexing: levelLetter(3) gives 'D', levelLetter(0) gives 'V' and
		// levelLetter(10) gives 'F'.
		return LEVELS.charAt(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)));
	}

	@Override
	public synchronized void start() {
		List<String> command = new ArrayList<String>();
		command.add("logcat");
		command.add("-v");
		command.add("time");
		// The filter specs follow the options, e.g. logcat -v time Player:D *:S.
		Collections.addAll(command, logcatFilter());
		try {
			// stderr is merged, so logcat's own error text is written to the file with the log
			// lines.
			logcat = new ProcessBuilder(command).redirectErrorStream(true).start();
		} catch (IOException e) {
			// No logcat here: take the lines logged through LogOut from now on.
			logcat = null;
			// The listener is added before the thread starts, so lines logged in between wait in
			// the queue.
			LogOut.addListener(this);
		}
		super.start();
	}

	public void setRun(boolean run) {
		isRun = run;
		// A local copy means the null check and destroy act on the same reference.
		Process process = logcat;
		if (!run && process != null) {
			// Ends the blocking read of run().
			process.destroy();
		}
	}

	@Override
	public void onLog(int level, String tag, String msg) {
		// Checking isRun stops new lines after setRun(false), so the drain loop in run() can empty
		// the queue and end.
		if (isRun && accept(level, tag)) {
			// The time is taken when the line is logged, not when it is written, in the -v time
			// layout without the year.
			lines.offer(String.format("%tm-%<td %<tH:%<tM:%<tS.%<tL", System.currentTimeMillis())
					+ " " + levelLetter(level) + "/" + tag + ": " + msg);
		}
	}

	@Override
	public void run() {
		Writer writer = null;
		try {
			// mkdirs reports failure only by its return value; a missing directory then shows up
			// as the FileOutputStream IOException below.
			dir.mkdirs();
			// true opens in append mode, so a file name that is reused continues the same file.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), "UTF-8");
			Process process = logcat;
			if (process != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
				String line;
				// readLine blocks until logcat prints. setRun(false) destroys the process, which
				// ends the stream so readLine returns null; isRun alone would only be seen after
				// the next line.
				while (isRun && (line = reader.readLine()) != null) {
					writer.write(line + "\n");
					// Flushing each line keeps the file current if the process dies.
					writer.flush();
				}
			} else {
				// Lines queued before setRun(false) are still written.
				while (isRun || !lines.isEmpty()) {
					// The timed poll lets the loop check isRun again every 200 ms, even when
					// nothing is logged.
					String line = lines.poll(200, TimeUnit.MILLISECONDS);
					if (line != null) {
						writer.write(line + "\n");
						writer.flush();
					}
				}
			}
		} catch (IOException e) {
			Log.e("LogFileThread", "log file: " + e);
		} catch (InterruptedException e) {
			// Reached when the thread is interrupted during poll; lines still queued are not
			// written.
			Log.e("LogFileThread", "interrupted");
		} finally {
			// Removing a listener that was never added leaves the list unchanged.
			LogOut.removeListener(this);
			if (logcat != null) {
				logcat.destroy();
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e("LogFileThread", "close: " + e);
				}
			}
		}
	}
}
