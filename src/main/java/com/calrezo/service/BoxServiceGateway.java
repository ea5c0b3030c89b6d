/*
 * Contract to obtain an HJBoxService and to connect a box given a Context and an activity string.
 */
package com.calrezo.service;

import android.content.Context;

public interface BoxServiceGateway {
	HJBoxService getBoxService();
	void connectBox(Context context, String activity);
}
