/*
 * Keeps one static stack of activities behind an eagerly created single instance. addActivity
 * pushes an activity. finishActivity removes the given activity and finishes it unless it is
 * already finishing. The stack holds each activity until finishActivity is called for it.
 */
package com.cyvenix.tweets.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理：打开的页面栈
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity并移出栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// The isFinishing check avoids calling finish a second time on an activity that is
			// already closing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
