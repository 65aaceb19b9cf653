/*
 * Requires every layout set on the activity to contain a SlidingLayout with id sliding_layout, and
 * passes the front, left and right pane calls and ignored views on to it. setContentView must run
 * before any other method, since mSlidingLayout stays null until then.
 */
package com.raltetix.news.harb.app;

import android.view.View;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.view.SlidingLayout;

/**
 * 滑动控制基础Activity
 */
public class SlidingActivity extends BaseActivity {

	private SlidingLayout mSlidingLayout;

	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		View view = findViewById(R.id.sliding_layout);
		// A missing view and a view of another type both fail here, so a wrong layout is caught at
		// setContentView instead of at a later pane call.
		if (view == null || !(view instanceof SlidingLayout)) {
			throw new IllegalArgumentException("must contain SlidingLayout");
		} else {
			mSlidingLayout = (SlidingLayout) view;
		}
	}

	/**
	 * 显示中间视图
	 */
	public void showFrontLayout() {
		mSlidingLayout.showFrontLayout();
	}

	/**
	 * 显示左视图
	 */
	public void showLeftLayout() {
		mSlidingLayout.showLeftLayout();
	}

	/**
	 * 显示右视图
	 */
	public void showRightLayout() {
		mSlidingLayout.showRightLayout();
	}

	/**
	 * 判断左视图是否显示
	 */
	public boolean isLeftShow() {
		return mSlidingLayout.isLeftShow();
	}

	/**
	 * 判断右视图是否显示
	 */
	public boolean isRightShow() {
		return mSlidingLayout.isRightShow();
	}

	/**
	 * 判断中间视图是否显示
	 */
	public boolean isFrontShow() {
		return mSlidingLayout.isFrontShow();
	}

	/**
	 * 忽略控件视图
	 */
	public void addIgnoredView(View v) {
		mSlidingLayout.addIgnoredView(v);
	}

}
