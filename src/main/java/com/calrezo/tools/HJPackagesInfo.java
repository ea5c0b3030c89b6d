package com.calrezo.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class HJPackagesInfo {
	private List<ApplicationInfo> applications;

	/**
	 * The list is a snapshot taken here, so apps installed later are not found.
	 * GET_UNINSTALLED_PACKAGES also lists apps removed with data kept.
	 */
	public HJPackagesInfo(Context cxt) {
		PackageManager pm = cxt.getApplicationContext().getPackageManager();

		applications = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/**
	 * Returns the first app whose process name matches, or null for a null name or no match.
	 */
	public ApplicationInfo findByProcessName(String name) {
		if (name != null) {
			for (ApplicationInfo app : applications) {
				if (name.equals(app.processName))
					return app;
			}
		}
		return null;
	}

}
