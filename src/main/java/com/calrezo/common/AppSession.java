/*
 * Holds process-wide in-memory session data: the login identity (session key, user info, token and
 * avatar), fetched reference lists, per-key client responses, two bitmap caches and a page-visit
 * log. A single lazily created instance is reached through getInstance, and the getters return the
 * stored references themselves, so every caller shares the same lists and maps. recordActivity
 * appends a page under a key and restarts a 60-second countdown that runs on a background thread,
 * and getTimerRunning reports whether that countdown is still active. Only getInstance,
 * recordActivity and the timer thread's counting block take a lock; the other accessors are
 * unguarded.
 */
package com.calrezo.common;

import android.graphics.Bitmap;

import com.calrezo.service.networkservice.busimanagehttpmodel.MFindAllTags;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.GetClientsResponse;
import com.calrezo.service.networkservice.httpmodel.GetStrategyCategoriesResponse;
import com.calrezo.service.networkservice.httpmodel.HJProvince;
import com.calrezo.service.networkservice.httpmodel.ReportPlugin;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.model.HJUploadFileModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 前台缓存
 */

public class AppSession {
	/**
	 * Maps a caller-chosen key to the pages recorded under it, in call order; repeated pages are
	 * kept as separate entries.
	 */
	private HashMap<String, ArrayList<String>> pageRecords = new HashMap<String, ArrayList<String>>();
	public static boolean initialized = false;
	/**
	 * Seconds counted by the timer thread since the last recordActivity call, which resets it to
	 * 0.
	 */
	private int elapsedSeconds = 0;
	/**
	 * True from the first recordActivity call until the timer thread counts to 60 and clears it.
	 */
	private boolean timerRunning = false;
	private static AppSession instance = null;
	private String sessionKey = null;
	private UserInfoVO userInfo = null;
	private MFindAllTags allTags;
	private String[] cityNames;
	public static boolean networkBusy = false;
	/** 不再提示举报非官方热点 */
	public static boolean reportDisabled = false;
	private List<HJProvince> provinces;
	private List<HJUploadFileModel> uploadFiles;

	/**
	 * Creates the list on first use, then adds the plugin only if no stored plugin has both the
	 * same business name and the same address, so each pair is stored at most once.
	 */
	public void addReportPlugin(ReportPlugin reportPlugin) {
		if (this.reportPlugins == null) {
			this.reportPlugins = new ArrayList<ReportPlugin>();
		}

		for (ReportPlugin plugin : reportPlugins) {
			if (plugin.getBusinessName().equals(reportPlugin.getBusinessName()) &&
					plugin.getAddress().equals(reportPlugin.getAddress())) {
				return;
			}
		}

		this.reportPlugins.add(reportPlugin);
	}

	/**
	 * Removes the first stored plugin whose business name and address both match; does nothing if
	 * the list was never created or nothing matches.
	 */
	public void removeReportPlugin(ReportPlugin reportPlugin) {
		if (this.reportPlugins != null) {
			for (ReportPlugin plugin : reportPlugins) {
				if (plugin.getBusinessName().equals(reportPlugin.getBusinessName()) &&
						plugin.getAddress().equals(reportPlugin.getAddress())) {
					this.reportPlugins.remove(this.reportPlugins.indexOf(plugin));
					// The loop must stop right after the removal, because continuing a for-each
					// loop over a list it has just changed throws ConcurrentModificationException.
					break;
				}
			}
		}
	}

	/**
	 * Returns the live list, or null if addReportPlugin has never been called.
	 */
	public List<ReportPlugin> getReportPlugins() {
		return reportPlugins;
	}

	private GetStrategyCategoriesResponse strategyCategories = null;
	private List<ReportPlugin> reportPlugins = null;
	private List<BusinessVO> businesses = null;
	private UserTokenVO userToken;
	private Bitmap avatar; // 用户头像

	public UserTokenVO getUserToken() {
		return userToken;
	}

	public void setUserToken(UserTokenVO userToken) {
		this.userToken = userToken;
	}

	/**
	 * 统计计数类
	 */
	public class TimedCounter {
		public int count = 0;
		public Date timestamp = null;
		public boolean expired = false;

		/**
		 * Non-static inner class, so creating one needs an enclosing AppSession, e.g.
		 * getInstance().new TimedCounter(...); the constructor only stores the three values.
		 */
		public TimedCounter(int count, Date timestamp, boolean expired) {
			this.count = count;
			this.timestamp = timestamp;
			this.expired = expired;
		}
	}

	/**
	 * 获取AppSession的实例
	 * 
	 * @return AppSession实例
	 */
	public synchronized static AppSession getInstance() {
		// Synchronized, so two threads calling this together cannot each create a separate
		// instance.
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	/**
	 * 将用户访问的页面缓存在HashMap中，并重新开始60秒计时
	 * 
	 * @param key
	 *            HashMap的Key
	 * @param page
	 *            进入的页面
	 */
	public synchronized void recordActivity(String key, String page) {
		if (pageRecords.containsKey(key) == false) {
			ArrayList<String> records = new ArrayList<String>();
			records.add(page);
			pageRecords.put(key, records);
		} else {
			// The stored list is modified in place, so the put below stores the same reference
			// again.
			ArrayList<String> records = pageRecords.get(key);
			records.add(page);
			pageRecords.put(key, records);
		}
		// Every recorded page restarts the 60-second window, even while a timer thread is already
		// counting.
		elapsedSeconds = 0;
		// Starts a thread only when none is counting, so at most one runs at a time. It adds 1
		// each second under the instance lock and exits at 60. Example: pages recorded at t=0 and
		// at t=30 leave one thread, which stops near t=90.
		if (timerRunning == false) {
			// 启动一个计时线程
			new Thread(new Runnable() {
				public void run() {
					try {
						while (true) {
							Thread.sleep(1000, 0);
							// Uses the same lock as recordActivity, so a reset and the increment
							// never interleave.
							synchronized (AppSession.this) {
								elapsedSeconds++;
								if (elapsedSeconds >= 60) {
									timerRunning = false;
									break;
								}
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// Set after start() is called, but the new thread cannot read or clear the flag until this
		// synchronized method returns.
		timerRunning = true;
	}

	/**
	 * Reads the flag without the lock.
	 */
	public boolean getTimerRunning() {
		return timerRunning;
	}

	/**
	 * Returns the live map; changes made by callers affect the stored records.
	 */
	public HashMap<String, ArrayList<String>> getPageRecords() {
		return pageRecords;
	}

	/**
	 * 清空缓存的页面访问记录
	 */
	public void clearPageRecords() {
		pageRecords.clear();
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public UserInfoVO getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoVO userInfo) {
		this.userInfo = userInfo;
		// Passing null also drops the cached avatar; a non-null user leaves the avatar as it was.
		if (userInfo == null) {
			this.setAvatar((Bitmap) null); // 没有用户信息，则缓存头像也清空
		}
	}

	public void setBusinesses(List<BusinessVO> businesses) {
		this.businesses = businesses;
	}

	public List<BusinessVO> getBusinesses() {
		return businesses;
	}

	public GetStrategyCategoriesResponse getStrategyCategories() {
		return strategyCategories;
	}

	public void setStrategyCategories(GetStrategyCategoriesResponse strategyCategories) {
		this.strategyCategories = strategyCategories;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	private String currentCity = null;

	public String getCurrentCity() {
		return this.currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}

	/**
	 * Client responses keyed by a caller-chosen string; filled by putClient and emptied by
	 * clearClients.
	 */
	private Map<String, GetClientsResponse> clients = new HashMap<String, GetClientsResponse>(); // 缓存客人列表

	/**
	 * 从缓存中获得客人列表
	 * 
	 * @param key
	 * @return 缓存的客人列表，没有则为null
	 */
	public GetClientsResponse getClient(String key) {
		// Yields null both when the key is absent and when it is mapped to null.
		return clients.get(key) != null ? clients.get(key) : null;
	}

	/**
	 * 设置客人列表到缓存
	 * 
	 * @param key
	 * @param client
	 */
	public void putClient(String key, GetClientsResponse client) {
		clients.put(key, client);
	}

	public void clearClients() {
		clients.clear();
	}

	/**
	 * Both bitmap caches are keyed by an integer and exposed directly, so callers add and evict
	 * entries through the returned maps.
	 */
	private Map<Integer, Bitmap> thumbnailCache = new HashMap<Integer, Bitmap>();
	private Map<Integer, Bitmap> imageCache = new HashMap<Integer, Bitmap>();

	public Map<Integer, Bitmap> getThumbnailCache() {
		return thumbnailCache;
	}

	public Map<Integer, Bitmap> getImageCache() {
		return imageCache;
	}

	public void setAllTags(MFindAllTags allTags) {
		this.allTags = allTags;
	}

	public MFindAllTags getAllTags() {
		return allTags;
	}

	public void setCityNames(String[] names) {
		this.cityNames = names;
	}

	public String[] getCityNames() {
		return this.cityNames;
	}

	public void setProvinces(List<HJProvince> provinces) {
		this.provinces=provinces;
	}

	public List<HJProvince> getProvinces() {
		return this.provinces;
	}

	public void setUploadFiles(List<HJUploadFileModel> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	public List<HJUploadFileModel> getUploadFiles() {
		return uploadFiles;
	}
}
