/*
 * Shows one user-submitted report at a time from a list passed in the intent. It loads the
 * report's text and up to six photos from the local database, and lets the user page to the
 * previous or next report. Each page is a freshly inflated view: findPageView binds the view
 * fields and starts GetNewsContentTask, whose onPostExecute fills the view through
 * setNewsContentView and setNewsPhoto. mNewsPosition is 1-based into mNewsDataList, and
 * mNextPageFlag blocks paging until the current load has finished. Paging comes from the page
 * buttons or from a horizontal fling caught in dispatchTouchEvent; pressing a photo opens
 * ScanImageActivity.
 */
package com.raltetix.news.harb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.BaseNewsContent;
import com.raltetix.news.harb.data.DisposeNewsContent;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.db.dao.DisposeNewsDao;
import com.raltetix.news.harb.db.dao.NewsPhotoDao;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.util.PicImageLoader;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.util.DensityUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PublishNewsDetailActivity extends BaseActivity {
	private TitleBar mTitleBar;

	private Button mShareButton;
	private Button mCollectionButton;
	private Button mWordSizeButton;

	private TextView mNewsTitleText;
	private TextView mNewsTimeText;
	private TextView mNewsContentText;

	private String mNewsId;
	private String mNewsContent;
	private String mNewsTitle;
	private String mNewsTime;

	private Button mPageUpButton;
	private Button mPageDownButton;

	private ImageView mPageUpButtonLight;
	private ImageView mPageDownButtonLight;

	private ImageView mImageOne;
	private ImageView mImageTwo;
	private ImageView mImageThree;
	private ImageView mImageFour;
	private ImageView mImageFive;
	private ImageView mImageSix;

	/**
	 * Filled by GetNewsContentTask; mNewsContentList holds at most one entry, built from the first
	 * database row matching the id.
	 */
	private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>();
	private List<NewsContent> mNewsContentList = new ArrayList<NewsContent>();
	private List<News> mNewsDataList = new ArrayList<News>();
	/**
	 * The six photo slots in display order; photo i of mNewsPhotoList is shown in slot i.
	 */
	private List<ImageView> mPhotoList = new ArrayList<ImageView>();
	/**
	 * Image sources in the same order as the filled slots, handed to ScanImageActivity.
	 */
	private List<String> mPhotoUrlList = new ArrayList<String>();

	private boolean mContentFullScreenFlag = true;
	private RelativeLayout mFootBarLayout;
	private LinearLayout mDividerLayout;
	private LinearLayout mLogoLayout;
	private ViewFlipper mPageShowView;
	private boolean mNewsIsCollect;

	/**
	 * False until setNewsContentView runs for the current page, and reset to false when a page
	 * turn starts, so a second turn cannot begin while the new page is still loading.
	 */
	private boolean mNextPageFlag = false;
	private View mPageShowedItemView;
	/**
	 * 1-based position in mNewsDataList; the item for it sits at index mNewsPosition - 1.
	 */
	private int mNewsPosition;

	/**
	 * Cleared when the photo viewer is launched and set again when it returns with request code 0.
	 */
	private boolean mClickPhotoFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_contents_layout);
		setTitle(R.string.news_text);
		mNewsId = getIntent().getStringExtra("NEWS_ID");
		// The caller supplies the 1-based position, which defaults to 0 if the extra is missing.
		mNewsPosition = getIntent().getIntExtra("NEWS_POSITION", 0);
		mNewsDataList = getIntent().getParcelableArrayListExtra("NEWS_DATA_LIST");
		// findPageView also starts the first content load, so paging stays blocked until that load
		// sets mNextPageFlag.
		findView();
		findPageView();
		initView();
		// The flipper ends up holding only the first inflated page; showNext with a single child
		// leaves that page on screen.
		mPageShowView.removeAllViews();
		mPageShowView.addView(mPageShowedItemView);
		mPageShowView.showNext();
	}

	private void findView() {
		// Add Title Bar
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle("我的报料");
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				PublishNewsDetailActivity.this.finish();

			}
		});
		mPageShowView = (ViewFlipper) findViewById(R.id.news_content_view);

		mPageUpButton = (Button) findViewById(R.id.page_up_button);
		mPageDownButton = (Button) findViewById(R.id.page_down_button);

		mShareButton = (Button) findViewById(R.id.share_button);
		mCollectionButton = (Button) findViewById(R.id.collection_button);
		mWordSizeButton = (Button) findViewById(R.id.word_size_button);

		mFootBarLayout = (RelativeLayout) findViewById(R.id.foot_bar);
		mLogoLayout = (LinearLayout) findViewById(R.id.logo_layout);

		mPageUpButtonLight = (ImageView) findViewById(R.id.page_up_button_light);
		mPageDownButtonLight = (ImageView) findViewById(R.id.page_down_light);

		// Share, word size and collect actions are hidden on this screen.
		mShareButton.setVisibility(View.GONE);
		mWordSizeButton.setVisibility(View.GONE);
		mCollectionButton.setVisibility(View.GONE);
	}

	private void findPageView() {
		// Inflated without attaching, so the caller decides when to add it to the flipper.
		mPageShowedItemView = getLayoutInflater().inflate(R.layout.publish_news_detail_layout, mPageShowView, false);
		mNewsTitleText = (TextView) mPageShowedItemView.findViewById(R.id.news_title);
		mNewsTimeText = (TextView) mPageShowedItemView.findViewById(R.id.news_time);
		mNewsContentText = (TextView) mPageShowedItemView.findViewById(R.id.news_content_one);
		mDividerLayout = (LinearLayout) mPageShowedItemView.findViewById(R.id.divider_layout);

		mImageOne = (ImageView) mPageShowedItemView.findViewById(R.id.publish_photo1);
		mImageTwo = (ImageView) mPageShowedItemView.findViewById(R.id.publish_photo2);
		mImageThree = (ImageView) mPageShowedItemView.findViewById(R.id.publish_photo3);
		mImageFour = (ImageView) mPageShowedItemView.findViewById(R.id.publish_photo4);
		mImageFive = (ImageView) mPageShowedItemView.findViewById(R.id.publish_photo5);
		mImageSix = (ImageView) mPageShowedItemView.findViewById(R.id.publish_photo6);

		// Cleared first because every page turn calls this again, and the list must hold only the
		// new page's six views.
		mPhotoList.clear();
		mPhotoList.add(mImageOne);
		mPhotoList.add(mImageTwo);
		mPhotoList.add(mImageThree);
		mPhotoList.add(mImageFour);
		mPhotoList.add(mImageFive);
		mPhotoList.add(mImageSix);

		// The task reads mNewsId, so callers must set it before calling this method.
		new GetNewsContentTask().execute();
	}

	private void initView() {
		mPageUpButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false keeps the button's own press handling; the highlight shows on
				// press, and the page turns on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPageUpButtonLight.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mPageUpButtonLight.setVisibility(View.GONE);
					goPageUpNews();
				}
				return false;
			}
		});
		mPageDownButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPageDownButtonLight.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mPageDownButtonLight.setVisibility(View.GONE);
					goPageDownNews();
				}

				return false;
			}
		});
	}

	/**
	 * 刷新内容为上一条内容
	 */
	private void goPageUpNews() {
		// Example: at position 3 with the page loaded, the position becomes 2 and the id is read
		// from index 1. At position 1 only the start-of-list toast appears. While a page is
		// loading the flag is false, so nothing happens.
		if (mNextPageFlag && mNewsPosition != 1) {
			mNewsPosition--;
			mNewsId = mNewsDataList.get(mNewsPosition - 1).getId();
			findPageView();
			// The new page is added after the old one and shown with the slide animations. The old
			// page at index 0 is then removed, so the flipper again holds one child.
			mPageShowView.addView(mPageShowedItemView);
			mPageShowView.setInAnimation(this, R.anim.push_left_in);
			mPageShowView.setOutAnimation(this, R.anim.push_left_out);
			mPageShowView.showNext();
			mPageShowView.removeViewAt(0);
			mNextPageFlag = false;
			Toast.makeText(this, getString(R.string.now_page, mNewsPosition), Toast.LENGTH_SHORT).show();
		} else if (mNewsPosition == 1) {
			// 已经是第一条
			Toast.makeText(this, getString(R.string.start_page), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新内容为下一条内容
	 */
	private void goPageDownNews() {
		// Same steps as goPageUpNews but moving forward; at the last position, equal to the list
		// size, only the end-of-list toast appears.
		if (mNextPageFlag && mNewsPosition != mNewsDataList.size()) {
			mNewsPosition++;
			mNewsId = mNewsDataList.get(mNewsPosition - 1).getId();
			findPageView();
			mPageShowView.addView(mPageShowedItemView);
			mPageShowView.setInAnimation(this, R.anim.push_left_in);
			mPageShowView.setOutAnimation(this, R.anim.push_left_out);
			mPageShowView.showNext();
			mPageShowView.removeViewAt(0);
			mNextPageFlag = false;
			Toast.makeText(this, getString(R.string.now_page, mNewsPosition), Toast.LENGTH_SHORT).show();
		} else if (mNewsPosition == mNewsDataList.size()) {
			// 已经是最后一条
			Toast.makeText(this, getString(R.string.end_page), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the report for the current mNewsId on a background thread into the activity's fields
	 * rather than returning it; the value passed on is always null.
	 */
	class GetNewsContentTask extends AsyncTask<Void, Void, BaseNewsContent> {
		@Override
		protected void onPreExecute() {
			// The logo shows in place of the divider while the load runs.
			mLogoLayout.setVisibility(View.VISIBLE);
			mDividerLayout.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected BaseNewsContent doInBackground(Void... params) {
			// Cleared first so data from the previous page cannot remain if the query fails or
			// finds nothing.
			mNewsPhotoList.clear();
			mNewsContentList.clear();
			try {
				DisposeNewsDao mDisposeNewsDao = new DisposeNewsDao(getHelper());
				NewsPhotoDao mNewsPhotoDao = new NewsPhotoDao(getHelper());
				List<DisposeNewsContent> mDisposeNews = mDisposeNewsDao.queryForEq(
						"Id", mNewsId);
				// Only the first row with this id is used, and photos are fetched only when that
				// row exists, matching PhotoUid to the same id.
				if (mDisposeNews != null && mDisposeNews.size() > 0) {
					NewsContent mDisposeNewsContent = new NewsContent();
					mDisposeNewsContent.setContent(mDisposeNews.get(0).getContent());
					mDisposeNewsContent.setDescription(mDisposeNews.get(0).getDescription());
					mDisposeNewsContent.setId(mDisposeNews.get(0).getId());
					mDisposeNewsContent.setNewsSource(mDisposeNews.get(0).getNewsSource());
					mDisposeNewsContent.setPublishDateTime(mDisposeNews.get(0).getPublishDateTime());
					mDisposeNewsContent.setLastUpdateTime(mDisposeNews.get(0).getLastUpdateTime());
					mDisposeNewsContent.setTitle(mDisposeNews.get(0).getTitle());
					mNewsContentList.add(mDisposeNewsContent);
					mNewsPhotoList.addAll(mNewsPhotoDao.queryForEq("PhotoUid",
							mNewsId));
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Each field is null when nothing was found; setNewsContentView displays them as they
			// are.
			mNewsContent = mNewsContentList.isEmpty() ? null : mNewsContentList.get(0).getContent();
			mNewsTitle = mNewsContentList.isEmpty() ? null : mNewsContentList.get(0).getTitle();
			mNewsTime = mNewsContentList.isEmpty() ? null : mNewsContentList.get(0).getPublishDateTime();
			return null;
		}

		protected void onPostExecute(BaseNewsContent result) {
			super.onPostExecute(result);
			mLogoLayout.setVisibility(View.GONE);
			mDividerLayout.setVisibility(View.VISIBLE);
			// Runs on the main thread, after the fields above have been written.
			setNewsContentView();
		}
	}

	/**
	 * 给页面添加内容
	 */
	private void setNewsContentView() {
		mNewsTitleText.setText(mNewsTitle);
		// The publish time is preferred and the last update time is the fallback; if both are
		// missing the time text is left unchanged.
		if (mNewsTime != null) {
			mNewsTimeText.setText(mNewsTime);
		} else if (!mNewsContentList.isEmpty() && mNewsContentList.get(0).getLastUpdateTime() != null) {
			mNewsTimeText.setText(mNewsContentList.get(0).getLastUpdateTime());
		}
		// Chooses the collect icon from mNewsIsCollect, though the button itself is hidden in
		// findView.
		if (mNewsIsCollect) {
			mCollectionButton.setBackgroundResource(R.drawable.collection_icon_c);
		} else {
			mCollectionButton.setBackgroundResource(R.drawable.collection_icon);
		}
		mNewsContentText.setText(mNewsContent);
		setNewsPhoto();
		// Only from this point can the page buttons or a fling move to another item.
		mNextPageFlag = true;
	}

	/**
	 * 给页面添加照片
	 */
	private void setNewsPhoto() {
		// Each photo is requested as an 89dp square, converted to pixels for the screen density.
		int _width_and_hight = DensityUtils.dp2px(this, 89.0F);
		mPhotoUrlList.clear();
		for (int i = 0; i < mNewsPhotoList.size(); i++) {
			mPhotoList.get(i).setVisibility(View.VISIBLE);
			mPhotoList.get(i).setOnTouchListener(photoTouchListener);
			// The slot is not clickable; its touch listener opens the viewer on press instead.
			mPhotoList.get(i).setClickable(false);
			PicImageLoader mPicImageLoader = new PicImageLoader(this);
			mPicImageLoader.loadImage(mNewsPhotoList.get(i).getImageSrc(), mPhotoList.get(i),
					_width_and_hight, _width_and_hight, true, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View tagView) {
							// The loaded bitmap becomes the view's background rather than its
							// image content.
							tagView.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					});
			// The tag records the slot index so the touch listener knows which photo was pressed.
			mPhotoList.get(i).setTag(Integer.valueOf(i));
			mPhotoUrlList.add(mNewsPhotoList.get(i).getImageSrc());
		}
	}

	/**
	 * 图片触碰事件监听
	 */
	private View.OnTouchListener photoTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With no photos there is nothing to show, so the touch is passed on untouched.
			if (mNewsPhotoList == null || mNewsPhotoList.size() == 0) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Intent mIntent = new Intent();
				mIntent.setClass(PublishNewsDetailActivity.this, ScanImageActivity.class);
				mIntent.putExtra("NEWS_FROM", 1);
				mIntent.putStringArrayListExtra("NEWS_DATA_LIST", (ArrayList<String>) mPhotoUrlList);
				// The viewer position is 1-based: the photo tagged 0 opens as position 1.
				mIntent.putExtra("NEWS_POSITION", Integer.parseInt(v.getTag().toString()) + 1);
				// Request code 0 is the one onActivityResult matches to restore mClickPhotoFlag.
				PublishNewsDetailActivity.this.startActivityForResult(mIntent, 0);
				mClickPhotoFlag = false;
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			mClickPhotoFlag = true;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the gesture detector before normal dispatch, so a fling is noticed
		// even when a child view consumes the touches; the detector's result does not change
		// dispatch.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	GestureDetector mDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		// Minimum horizontal travel, in pixels, for a fling to turn the page.
		final int FLIP_DISTANCE = 150;
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect _view_rect = new Rect();
			mPageShowView.getGlobalVisibleRect(_view_rect);
			if (e.getX() < _view_rect.left || e.getX() > _view_rect.right
					|| e.getY() < _view_rect.top || e.getY() > _view_rect.bottom) {
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: a fling from x=100 to x=300 gives 200 > 150, a rightward swipe, so the
			// previous item shows; a fling from x=300 to x=100 moves forward. Vertical travel and
			// speed are not checked.
			if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
				goPageUpNews();
			} else if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
				goPageDownNews();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});
}
