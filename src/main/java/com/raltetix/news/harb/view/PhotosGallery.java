/*
 * Gallery that stores a screen size for callers and turns every fling into a single step, so
 * photos move one at a time however fast the swipe.
 */
package com.raltetix.news.harb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 图片浏览的Gallery，一次滑动一张
 */
public class PhotosGallery extends Gallery {

	private int mScreenWidth;
	private int mScreenHeight;

	public PhotosGallery(Context context) {
		super(context);
	}

	public PhotosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX, a swipe to the right, maps to DPAD_LEFT and the previous item,
		// while anything else steps to the next one; not calling super keeps Gallery's own
		// momentum scroll from running.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
