/*
 * Periodically scans Wi-Fi, keeps only access points matching a fixed address list, sorts them
 * strongest first and hands them to a callback. startScanning starts a Timer whose ScanTask runs
 * every 15 seconds on the timer thread, filters and sorts into results, then posts message 200 to
 * messageHandler. That handler calls the listener on the thread that created this object.
 * stopScanning cancels the timer and drops the listener, and getResults still returns the last
 * sorted list afterwards.
 */
package com.calrezo.tools.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HJWifiManager {
	/**
	 * getInstance keeps the first instance, so a context passed on any later call is ignored.
	 */
	private static HJWifiManager instance = null;
	private WifiManager wifiManager = null;
	private ScanCallback listener;
	private List<ScanResult> scanResults = null;
	private List<ScanResult> results = new ArrayList<ScanResult>();
	private ScanResult[] sortedResults = null;
	private Handler handler = null;
	private Runnable runnable = null;

	private Timer timer = null;

	public HJWifiManager(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public synchronized static HJWifiManager getInstance(Context context) {
		if (instance == null) {
			instance = new HJWifiManager(context);
		}
		return instance;
	}

	public List<ScanResult> getResults() {
		System.out.println("扫描结果:" + results.size());
		// Each scan replaces the list with a new instance, so a list already returned does not change.
		return results;
	}

	public void startScanning(ScanCallback listener) {
		this.listener = listener;

		// A second call while scanning only swaps the listener; the 15-second schedule is not
		// restarted.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new ScanTask(), 0, 15000);
		}
	}

	public boolean stopScanning() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			listener = null;
		}
		return true;
	}

	private void sortByLevel() {
		int length = scanResults.size();
		sortedResults = new ScanResult[length];

		for (int i = 0; i < length; i++) {
			sortedResults[i] = scanResults.get(i);
		}

		// 对scansResults中的WifiList由大到小排序
		for (int i = 0; i < length; i++) {
			// Swaps whenever a later entry is stronger, so the largest level ends first; levels
			// -70, -50, -60 end as -50, -60, -70.
			for (int j = i; j < length; j++) {
				if (sortedResults[i].level < sortedResults[j].level) {
					ScanResult temp = sortedResults[i];
					sortedResults[i] = sortedResults[j];
					sortedResults[j] = temp;
				}
			}
		}

		List<ScanResult> sorted = new ArrayList<ScanResult>();
		Collections.addAll(sorted, sortedResults);
		results = sorted;
	}

	private void filterResults() {
		Iterator<ScanResult> it = scanResults.iterator();

		while (it.hasNext()) {
			ScanResult sr = it.next();
			String bssid = sr.BSSID;

			// An entry survives only if its BSSID starts with the fixed prefix, compared ignoring
			// case, or exactly equals one of the two listed addresses.
			if (!bssid.substring(0, 10).equalsIgnoreCase("F0:AC:D7:7")
					&& !bssid.equals("00:0c:43:76:20:70")
					&& !bssid.equals("00:0c:43:76:20:35")) {
				it.remove();
			}
		}
	}

	/**
	 * The no-argument Handler constructor binds this to the Looper of the thread constructing the
	 * object, so that thread must have one.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200 && listener != null) {
				listener.onScanResults(getResults());
			}
		};
	};

	class ScanTask extends TimerTask {
		@Override
		public void run() {
			wifiManager.startScan();
			scanResults = wifiManager.getScanResults();
			if (scanResults == null) {
				scanResults = new ArrayList<ScanResult>();
			}
			filterResults();
			sortByLevel();

			messageHandler.sendEmptyMessage(200);
		}
	}

	public interface ScanCallback {
		void onScanResults(List<ScanResult> result);
	}
}
