/*
 * Keeps one app-wide record of open activities so they can be finished together. pushActivity adds
 * an activity and popActivity removes one without finishing it. finishActivity finishes an
 * activity and removes it. finishAllActivities repeatedly takes the most recently pushed activity
 * and finishes it until the stack is empty.
 */
package com.calrezo.common.view;

import android.app.Activity;
import android.util.Log;

import com.calrezo.tools.Logger;

import java.util.Stack;

public class ActivityStackManager {

	private static final String TAG = "HJActivityManager";
	private static ActivityStackManager instance = null;
	/**
	 * Created on the first push; before that, finishActivity, popActivity and finishAllActivities
	 * do nothing.
	 */
	private Stack<Activity> activityStack;

	private ActivityStackManager() {

	}

	public static ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	/**
	 * push Activity,添加Activity
	 */

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
		Log.d("MyActivityManager ", "size = " + activityStack.size());
	}

	/**
	 * 获取栈顶Activity（堆栈中最后一个压入的）
	 */
	public Activity getTopActivity() {
		return activityStack.lastElement(); // Returns the last component of the
											// vector.
	}

	/**
	 * 结束指定的Activity
	 */

	public void finishActivity(Activity activity) {
		if ((activityStack != null) && (activityStack.size() > 0)
				&& (activity != null)) {
			activity.finish();
			// Removes only the first matching entry, so an activity pushed twice stays listed
			// once.
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束所有Activity
	 */

	public void finishAllActivities() {
		if (activityStack == null)
			return;

		// Each pass finishes the newest entry and finishActivity removes it, so the stack shrinks
		// toward empty.
		while (activityStack.size() > 0) {
			Activity lastAactivity = getTopActivity();
			if (lastAactivity == null) {
				break;
			} else {
				Logger.info(TAG, "lastAactivity.getLocalClassName()="
						+ lastAactivity.getLocalClassName());
				finishActivity(lastAactivity);
			}
		}
	}

	/**
	 * 从栈中移除指定Activity（不结束它）
	 */

	public void popActivity(Activity activity) {
		if ((activityStack != null) && (activityStack.size() > 0)
				&& (activity != null)) {
			activityStack.remove(activity);
		}
		Log.d("MyActivityManager ", "popOneActivity size = "
				+ (activityStack == null ? 0 : activityStack.size()));
	}
}
