/*
 * Debounces clicks with one shared record of the last clicked view id and time, so a click on a
 * different view always passes.
 */
package com.app.demos.receive;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击
 */
public class FastClickUtils {

	//同一个视图两次点击的最小间隔
	private static final long MIN_CLICK_INTERVAL = 800;

	private static int lastViewId = View.NO_ID;
	private static long lastClickTime;

	/**
	 * 同一个视图在 MIN_CLICK_INTERVAL 毫秒内再次被点击时返回 true
	 */
	public static synchronized boolean isFastClick(View v) {
		long now = SystemClock.elapsedRealtime();
		int id = v.getId();
		// Example: taps on the same id at 1000, 1500 and 2400 ms return false, true and false; the
		// time is updated even on a rejected click.
		boolean fast = id == lastViewId && now - lastClickTime < MIN_CLICK_INTERVAL;
		lastViewId = id;
		lastClickTime = now;
		return fast;
	}
}
