/*
 * ListView with a pull-down header that moves through four states. DONE hides the header above the
 * top with negative padding, PULL and RELEASE show it partly or fully while the finger drags, and
 * LOADING pins it open until onRefreshHeaderComplete is called. A pull starts only when the list
 * is at its first row and the touch did not begin on an ignored view; releasing in RELEASE fires
 * the listener, and instantLoad enters LOADING directly.
 */
package com.raltetix.news.harb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.lib.view.OnRefreshListener;
import com.raltetix.news.harb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下拉刷新的ListView
 */
public class MyRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int LOADING = 3;

	private RefreshHeaderViewInfo mInfo;
	private View mHeader;
	private View mImage;
	private TextView mMessage;
	private View mProgress;
	private TextView mLastRefresh;
	private int mHeaderHeight;
	/**
	 * Starts at -1, not DONE, so the setState(DONE) in init is not skipped by the no-change check.
	 */
	private int mState = -1;
	private boolean mPullEnable = true;
	private boolean mTracking;
	private float mStartY;
	private OnRefreshListener mListener;
	private List<View> mIgnoredViews = new ArrayList<View>();

	public MyRefreshListView(Context context) {
		super(context);
		init();
	}

	public MyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mInfo = new RefreshHeaderViewInfo(getContext());
		mHeader = LayoutInflater.from(getContext()).inflate(mInfo.layoutResId, this, false);
		mImage = mHeader.findViewById(mInfo.drawableResId);
		mMessage = (TextView) mHeader.findViewById(mInfo.messageResId);
		mProgress = mHeader.findViewById(mInfo.progressResId);
		mLastRefresh = (TextView) mHeader.findViewById(mInfo.lastRefreshResId);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measured once with unspecified specs, giving the header's natural height; this is both
		// the pull distance needed for RELEASE and the hiding offset for DONE.
		mHeaderHeight = mHeader.getMeasuredHeight();
		// Added as a non-selectable header, so it is always row 0 of the list.
		addHeaderView(mHeader, null, false);
		setState(DONE);
	}

	public void setOnRefreshHeaderListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullEnable = enable;
	}

	/** 下拉时不从这些控件开始 */
	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	/**
	 * 显示加载中的头部并立即刷新，flags原样传给监听器
	 */
	public void instantLoad(Context context, boolean... flags) {
		setSelection(0);
		setState(LOADING);
		if (mListener != null) {
			mListener.onRefresh(flags);
		}
	}

	/** 刷新完成，收起头部 */
	public void onRefreshHeaderComplete() {
		setState(DONE);
		mLastRefresh.setText(getContext().getString(R.string.last_refresh_time,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While loading, no pull is tracked, so a second refresh cannot start until
		// onRefreshHeaderComplete is called.
		if (mPullEnable && mState != LOADING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				// Tracking is off when SlidingLayout.isInIgnoredView reports the down inside one
				// of mIgnoredViews.
				mTracking = !SlidingLayout.isInIgnoredView(mIgnoredViews, ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (getFirstVisiblePosition() != 0) {
					// 列表滚到顶部之后才开始计算下拉距离
					mStartY = ev.getY();
				}
				// Halving makes the header move half as far as the finger: with an 80 px header, a
				// 200 px drag gives dy 100, the RELEASE state and a top padding of 20.
				float dy = (ev.getY() - mStartY) / 2;
				if (mTracking && getFirstVisiblePosition() == 0 && dy > 0) {
					setState(dy >= mHeaderHeight ? RELEASE : PULL);
					setHeaderPadding((int) dy - mHeaderHeight);
					setSelection(0);
					// Consuming the move here keeps the list from scrolling while the header is
					// pulled.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				if (mState == RELEASE) {
					setState(LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mState == PULL) {
					// Letting go before the threshold just hides the header again without a
					// refresh.
					setState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		// Repeated states return early, so the message and visibility change only on real
		// transitions.
		if (state == mState) {
			return;
		}
		mState = state;
		switch (state) {
		case DONE:
			setHeaderPadding(-mHeaderHeight);
			mMessage.setText(mInfo.tabMessage);
			break;
		case PULL:
			mMessage.setText(mInfo.pullMessage);
			break;
		case RELEASE:
			mMessage.setText(mInfo.releaseMessage);
			break;
		case LOADING:
			setHeaderPadding(0);
			mMessage.setText(mInfo.loadingMessage);
			break;
		}
		mImage.setVisibility(state == LOADING ? View.GONE : View.VISIBLE);
		mProgress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}
}
