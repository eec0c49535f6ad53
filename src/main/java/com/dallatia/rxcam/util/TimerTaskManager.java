/*
 * Holds the relay-stop tasks in force, at most one per ddnsid, in one lazily created instance
 * whose methods all lock it. Replacing, removing or clearing a task cancels it, so a dropped task
 * does not run again.
 */
package com.dallatia.rxcam.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The relay-stop timers in force, at most one per ddnsid, shared by the live and playback screens.
 */
public class TimerTaskManager {

	private static TimerTaskManager instance;

	private final Map<String, RalayStopTimerTask> tasks = new HashMap<String, RalayStopTimerTask>();

	public static synchronized TimerTaskManager getInstance() {
		if (instance == null) {
			instance = new TimerTaskManager();
		}
		return instance;
	}

	public synchronized void insertTimerTask(RalayStopTimerTask task) {
		// Re-inserting the same task keeps it; only a different task that it displaces is
		// cancelled.
		RalayStopTimerTask old = tasks.put(task.getDdnsid(), task);
		if (old != null && old != task) {
			old.cancel();
		}
	}

	public synchronized void removeTimerTask(String ddnsid) {
		RalayStopTimerTask task = tasks.remove(ddnsid);
		if (task != null) {
			task.cancel();
		}
	}

	public synchronized boolean isTimerTaskExist(String ddnsid) {
		return tasks.containsKey(ddnsid);
	}

	public synchronized void clearTimerTask() {
		for (RalayStopTimerTask task : tasks.values()) {
			task.cancel();
		}
		tasks.clear();
	}
}
