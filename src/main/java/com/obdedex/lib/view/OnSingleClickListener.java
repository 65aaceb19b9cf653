/*
 * Click filter with a 500 ms window.
 */
package com.obdedex.lib.view;

import android.os.SystemClock;
import android.view.View;

// 连续快速点击时只处理第一次
public abstract class OnSingleClickListener implements View.OnClickListener {
	private static final long INTERVAL = 500;
	/**
	 * Starting at -INTERVAL lets the very first click through.
	 */
	private long mLastClick = -INTERVAL;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// A dropped click does not move the window; only accepted clicks reset it.
		if (now - mLastClick < INTERVAL) {
			return;
		}
		mLastClick = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
