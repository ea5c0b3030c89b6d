/*
 * Bean holding an app name, a package name and an icon drawable. Both strings start empty rather
 * than null, so toString, which labels them appname and pname, prints empty quotes until a setter
 * changes them.
 */
package com.calrezo.tools.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
	private String appName = "";
	private String packageName = "";
	private Drawable icon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return "HJAppInfo{" + "appname='" + appName + '\'' + ", pname='"
				+ packageName + '\'' + ", icon=" + icon + '}';
	}
}
