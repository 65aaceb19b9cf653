/*
 * Base for secondary screens that closes the screen on a rightward fling, checking every touch
 * event before normal dispatch.
 */
package com.raltetix.news.harb.app;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 二级画面的基类：向右滑动关闭画面
 */
public class SlipRightActivity extends BaseActivity {

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// A fling counts when it moves more than 120 px right and further horizontally
				// than vertically; e.g. dx 200 with dy 50 closes the screen.
				if (dx > 120 && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as handled, normal dispatch to the views is skipped.
		return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
}
