/*
 * Holds the Context that every user helper uses to start screens and build views.
 */
package com.calrezo.common.helper.userhelper;

import android.content.Context;

public abstract class HJAUserHelper implements UserHelper {
	protected Context context = null;

	public HJAUserHelper(Context context) {
		this.context = context;
	}
}
