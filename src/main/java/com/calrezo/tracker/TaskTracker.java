/*
 * Tracks integer task codes and calls Callback.onAllDone once every registered code is complete.
 * register marks codes pending. complete marks one code done and, when no pending codes remain,
 * posts message 0. The Handler then re-checks the map and runs the callback on the thread of that
 * Handler's Looper.
 */
package com.calrezo.tracker;

import android.os.Handler;
import android.os.Message;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskTracker {
	
	public static interface Callback {
		public void onAllDone();
	}
	private Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, so that
	 * thread must have one.
	 */
	private TrackerHandler handler = new TrackerHandler();
	private Callback callback = null;

	public TaskTracker(Callback callback) {
		this.callback = callback;
	}

	private synchronized void checkAllDone() {
		boolean flag = true;
		Collection<Boolean> values = states.values();
		for (Iterator<Boolean> iter = values.iterator(); iter.hasNext();) {
			Boolean state = iter.next();
			if (!state) {
				flag = false;
				break;
			}
		}

		if (flag && callback != null) {
			callback.onAllDone();
		}
	}

	public void register(int[] codes) {
		for (int i : codes) {
			states.put(i, false);
		}
	}

	public synchronized void complete(int code) {
		Boolean prev = states.put(code, true);
		// Only a first completion can post. A repeated complete for the same code gets TRUE back
		// from put and sends nothing.
		if (!Boolean.TRUE.equals(prev) && !states.containsValue(false)) {
			handler.sendEmptyMessage(0);
		}
	}

	class TrackerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkAllDone();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}
}
