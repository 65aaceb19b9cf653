/*
 * Shows one news article: it loads the article's text, photos and related news from the local
 * database or, if they are not cached, from the network, then fills the screen and lets the user
 * swipe between articles, bookmark, resize text and share. onCreate reads the intent extras,
 * findView binds views and starts GetNewsContentTask, and initView wires the buttons and touch
 * gestures. The background task fills the shared lists and string fields, and onPostExecute hands
 * them to setNewsContent on the UI thread. Bookmark state is read in the task, then kept in
 * mNewsIsCollect and toggled by collectionNews. Reads, bookmarks and shares are each reported
 * through action with a different action-type code.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.NewsPhotoRelation;
import com.raltetix.news.harb.data.NewsRelation;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.db.dao.NewsDao;
import com.raltetix.news.harb.db.dao.NewsDetailDao;
import com.raltetix.news.harb.db.dao.NewsPhotoDao;
import com.raltetix.news.harb.db.dao.NewsPhotoRelationDao;
import com.raltetix.news.harb.db.dao.NewsReadDao;
import com.raltetix.news.harb.db.dao.NewsRelationDao;
import com.raltetix.news.harb.net.StaticAccessor;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.TitleBar;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.obdedex.lib.util.FileUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewsContentActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ImageButton menuBtn, cancelBtn, mShareButton, mCollectionButton,
			mFontSizeZoomButton;
	private TextView mNewsTitleText, mNewsTimeText, mNewsSourceText,
			mNewsContentText;
	private RelativeLayout mPhotoLayout, mFootBarLayout;
	private LinearLayout mFootBar, mLogoLayout, mNewsPhotoLayout,
			mRelativeNewsLayout;
	private View mDivider;
	private CacheImageLoader mCacheImageLoader;
	private ScrollView mContentScrollView;
	private ImageView mPhotoImage, mShareButtonLight, mCollectionButtonLight,
			mWordSizeButtonLight, mPageUpButtonLight, mPageDownButtonLight;
	private AlertDialog mAlertDialog;
	private boolean showFlag = true;

	private String mNewsId, mNewsContent, mNewsTime, mNewsSource, mPhotoUrl,
			mColumnName, mNewsContentUrl, mNewsTitle;
	private long mColumnId;
	/**
	 * 1-based index of the current article in mNewsDataList; get(mNewsPosition - 1) is the current
	 * item, and 0 is what findNewsPosition yields when no id matches.
	 */
	private int mNewsPosition;
	private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>();
	private List<NewsContent> mNewsContentList = new ArrayList<NewsContent>();
	private List<News> mRelativeNewsList = new ArrayList<News>();
	/**
	 * Related news split by type (1 goes here, 2 into mPhotoNewsList), so a tapped link can open
	 * its own list with a matching position.
	 */
	private List<News> mTextNewsList = new ArrayList<News>();
	private List<News> mPhotoNewsList = new ArrayList<News>();
	private List<News> mNewsDataList = new ArrayList<News>();
	private List<String> mPhotoUrlList = new ArrayList<String>();
	/**
	 * Touch coordinates of the current gesture on the scroll view, reset on each ACTION_DOWN.
	 */
	private float mStartX, mStartY, mEndX, mEndY;
	private NewsContent mNewsContents;
	private boolean mNewsIsCollect;
	/**
	 * Column names passed to queryForEq; they must match the DAO tables' column names.
	 */
	private final String ID = "Id";
	private final String PARENT_NEWS_ID = "ParentNewsId";
	/**
	 * Selected text size, 1 to 3; initDialog uses it to preselect the matching radio button, and
	 * the default 2 preselects the middle one.
	 */
	private int mFontSize = 2;
	
	
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// NEWS_DATA_LIST must be present, because the background task indexes it with
		// NEWS_POSITION to build the content URL.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content_layout);
		mNewsId = getIntent().getStringExtra("NEWS_ID");
		mNewsPosition = getIntent().getIntExtra("NEWS_POSITION", 0);
		mNewsDataList = getIntent().getParcelableArrayListExtra(
				"NEWS_DATA_LIST");
		mColumnName = getIntent().getStringExtra("INTENT_COLUMN_NAME");
		mColumnId = getIntent().getLongExtra("INTENT_COLUMN_ID", 0);

		mCacheImageLoader = new CacheImageLoader(this);
		// findView must run before initView, since initView sets listeners on the views it finds.
		findView();
		initView();

	}

	private void findView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle("");
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();

			}
		});
		mFootBar = (LinearLayout) findViewById(R.id.foot_bar);
		menuBtn = (ImageButton) findViewById(R.id.menu_btn);
		cancelBtn = (ImageButton) findViewById(R.id.cancel_btn);
		mNewsTitleText = (TextView) findViewById(R.id.news_title);
		mNewsTimeText = (TextView) findViewById(R.id.news_time);
		mNewsSourceText = (TextView) findViewById(R.id.news_source_text);
		mNewsContentText = (TextView) findViewById(R.id.news_content);
		mPhotoImage = (ImageView) findViewById(R.id.photo);
		mPhotoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		mLogoLayout = (LinearLayout) findViewById(R.id.logo_layout);
		mDivider = findViewById(R.id.divider);
		mRelativeNewsLayout = (LinearLayout) findViewById(R.id.relative_news_layout);
		mShareButton = (ImageButton) findViewById(R.id.share_btn);
		mCollectionButton = (ImageButton) findViewById(R.id.collect_btn);
		mFontSizeZoomButton = (ImageButton) findViewById(R.id.font_btn);
		mContentScrollView = (ScrollView) findViewById(R.id.content_scroll);

		// Started only after every view is found, because onPreExecute and onPostExecute touch the
		// logo layout and the text views.
		new GetNewsContentTask().execute();
	}

	private void initView() {
		mShareButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				
				// A fresh API object is created and registered on each tap, and shareToWX relies
				// on this field having been set here first.
				api = WXAPIFactory.createWXAPI(NewsContentActivity.this, null);

				api.registerApp("YOUR_WECHAT_APP_ID");
				final String[] mShares = getResources().getStringArray(
						R.array.shareo_source);
				new AlertDialog.Builder(NewsContentActivity.this)
						.setTitle(R.string.share_news_to)
						.setItems(mShares,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Items 2 and 3 share straight through the SDK (session
										// and timeline). Items 0 and 1 set the column fields,
										// report action "03" and open ShareNewsActivity with the
										// chosen index as SHARE_ADDRESS.
										if (which == 2) {
										
											if (!api.isWXAppInstalled()) {
												Toast.makeText(NewsContentActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
											} else {
												shareToWX(0);
											}
											
										}else if(which == 3){
										
											if (!api.isWXAppSupportAPI()) {
												Toast.makeText(NewsContentActivity.this, "不支持朋友圈分享", Toast.LENGTH_SHORT).show();
											} else {
												shareToWX(1);
											}
										} else if (which < 2) {
											if (which == 0) {
												mColumnId = Integer
														.parseInt("1");
												mColumnName = "新浪";
												action("03");
											} else if (which == 1) {
												mColumnId = Integer
														.parseInt("3");
												mColumnName = "腾讯";
												action("03");
											} else if (which == 2) {
												mColumnId = Integer
														.parseInt("2");
												mColumnName = "人人";
												action("03");
											}
											Intent intent = new Intent();
											intent.setClass(
													NewsContentActivity.this,
													ShareNewsActivity.class);
											intent.putExtra("NEWS_ADDRESS",
													mNewsContentUrl);
											intent.putExtra("NEWS_TYPE", 1);
											intent.putExtra("SHARE_ADDRESS",
													which);
											intent.putExtra("NEWS_CONTENTS",
													mNewsContent);
											intent.putExtra("PHOTO_NEWS_URL",
													mPhotoUrl);
											startActivity(intent);
										}
										
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
		mCollectionButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The click is reported before the toggle, so the report is sent for both
				// bookmarking and un-bookmarking.
				action("02");
				collectionNews();
			}
		});
		mFontSizeZoomButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				View mAlertDialogView = getLayoutInflater().inflate(
						R.layout.settings_texttype_window_layout, null);
				mAlertDialog = new AlertDialog.Builder(NewsContentActivity.this)
						.setTitle(R.string.text_type).setView(mAlertDialogView)
						.show();
				initDialog(mAlertDialogView);
			}
		});
		// Horizontal swipe: left goes to the next news, right closes; vertical drag hides/shows the title bar
		mContentScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false below leaves the event to the ScrollView, so scrolling still
				// works while gestures are tracked.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartY = event.getY();
					mStartX = event.getX();
					// Resetting mEndX means a tap with no ACTION_MOVE gives a zero horizontal
					// distance and is never taken as a swipe.
					mEndX = mStartX;
					break;
				case MotionEvent.ACTION_UP:
					// A horizontal move of more than 200 px counts as a swipe; for example, down
					// at x=500 and last move at x=250 gives 250 leftward, so the next article
					// opens, while the same distance rightward closes the screen.
					if ((Math.abs(mEndX - mStartX) > 200) && (mEndX < mStartX)) {
						goNextNews();
					} else if ((Math.abs(mEndX - mStartX) > 200)
							&& (mEndX > mStartX)) {
						finish();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mEndY = event.getY();
					mEndX = event.getX();
					// A vertical move of more than 10 px hides the title bar when dragging up and
					// shows it when dragging down; showFlag makes each change happen once, not on
					// every move event.
					if ((Math.abs(mEndY - mStartY) > 10) && (mEndY < mStartY)
							&& showFlag) {
						setTitleAndFootVisibility(false);
						showFlag = showFlag ? false : true;
					} else if ((Math.abs(mEndY - mStartY) > 10)
							&& (mEndY > mStartY) && !showFlag) {
						setTitleAndFootVisibility(true);
						showFlag = showFlag ? false : true;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});

		menuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFootBar.setVisibility(View.VISIBLE);
				menuBtn.setVisibility(View.INVISIBLE);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFootBar.setVisibility(View.INVISIBLE);
				menuBtn.setVisibility(View.VISIBLE);
			}
		});

	}

	private void initDialog(View convertView) {
		RadioButton mTextSize1 = (RadioButton) convertView
				.findViewById(R.id.text_type1);
		RadioButton mTextSize2 = (RadioButton) convertView
				.findViewById(R.id.text_type2);
		RadioButton mTextSize3 = (RadioButton) convertView
				.findViewById(R.id.text_type3);
		// Preselects the button for the current size; a value outside 1 to 3 leaves all three
		// unchecked.
		if (mFontSize == 1) {
			mTextSize1.setChecked(true);
		} else if (mFontSize == 2) {
			mTextSize2.setChecked(true);
		} else if (mFontSize == 3) {
			mTextSize3.setChecked(true);
		}
		mTextSize1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFontSize = 1;
				// Sizes 1, 2 and 3 map to 21, 18 and 15 sp; each choice saves the level and closes
				// the dialog.
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
				mAlertDialog.dismiss();
			}
		});
		mTextSize2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFontSize = 2;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				mAlertDialog.dismiss();
			}
		});
		mTextSize3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFontSize = 3;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				mAlertDialog.dismiss();
			}
		});

	}

	private void goNextNews() {
		// Positions are 1-based, so stopping when the position equals the list size keeps
		// get(mNewsPosition - 1) in range; for a list of 5 at position 2, the position becomes 3
		// and get(2) is the third article.
		if (mNewsPosition != mNewsDataList.size()) {
			mNewsPosition++;
			mNewsId = mNewsDataList.get(mNewsPosition - 1).getId();
			Intent intent = new Intent();
			intent.setClass(this, NewsContentActivity.class);
			intent.putExtra("NEWS_ID", mNewsId);
			intent.putExtra("NEWS_POSITION", mNewsPosition);
			intent.putExtra("INTENT_COLUMN_NAME", mColumnName);
			intent.putExtra("INTENT_COLUMN_ID", mColumnId);
			intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
					(ArrayList<? extends Parcelable>) mNewsDataList);
			// Opens a new instance of this screen for the next article and closes this one, so
			// swiping forward does not stack screens.
			startActivity(intent);
			Toast.makeText(this, this.getString(R.string.now_page, mNewsPosition),
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (mNewsPosition == mNewsDataList.size()) {
			Toast.makeText(this, this.getString(R.string.end_page), Toast.LENGTH_SHORT).show();
		}
	}

	private class GetNewsContentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			setLogoLayoutVisiblity(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The lists are cleared first so that a rerun of the task does not append to old
			// results.
			mNewsPhotoList.clear();
			mNewsContentList.clear();
			mRelativeNewsList.clear();
			// The current item's relative content path is joined to a fixed host; the same URL is
			// later rewritten for bookmarks and sharing.
			mNewsContentUrl = "http://cmsapi.example"
					+ mNewsDataList.get(mNewsPosition - 1).getHtmlContentUrl();
			try {
				NewsDetailDao newsDetailDao = new NewsDetailDao(getHelper());
				NewsPhotoRelationDao newsPhotoRelationDao = new NewsPhotoRelationDao(
						getHelper());
				NewsPhotoDao newsPhotoDao = new NewsPhotoDao(getHelper());
				// Use the cached detail if present, otherwise fetch it and cache it
				if (newsDetailDao.queryForEq(ID, mNewsId) != null
						&& newsDetailDao.queryForEq(ID, mNewsId).size() > 0) {
					mNewsContentList
							.addAll(newsDetailDao.queryForEq(ID, mNewsId));
					mNewsPhotoList.addAll(newsPhotoDao.getNewsPhoto(mNewsId));
					NewsDao newsDao = new NewsDao(getHelper());
					NewsRelationDao newsRelationDao = new NewsRelationDao(
							getHelper());
					// Each relation row keyed by this article as parent points to one related news
					// item, which is then loaded by its Id.
					for (NewsRelation newsRelation : newsRelationDao
							.queryForEq(PARENT_NEWS_ID, mNewsId)) {
						mRelativeNewsList.addAll(newsDao.queryForEq(
								ID, newsRelation.getNews().getId()));
					}
				} else {
					StaticAccessor apiAccessor = new StaticAccessor(
							NewsContentActivity.this);

					// Network path: the response is parsed into NewsContent, stored with this
					// article's id, and its photos and related news are saved together with
					// relation rows that tie them to this article, so the next visit takes the
					// cache path.
					mNewsContents = apiAccessor.execute(mNewsContentUrl,
							new Object(), NewsContent.class);

					if (mNewsContents != null) {
						mNewsContents.setId(String.valueOf(mNewsId));
						newsDetailDao.createOrUpdate(mNewsContents);
						if (mNewsContents.getListMobilePhoto() != null) {
							for (NewsPhoto newPhoto : mNewsContents
									.getListMobilePhoto()) {
								newsPhotoDao.createOrUpdate(newPhoto);
								newsPhotoRelationDao
										.create(new NewsPhotoRelation(newPhoto,
												mNewsId));

							}
						}

						NewsDao newsDao = new NewsDao(getHelper());
						NewsRelationDao newsRelationDao = new NewsRelationDao(
								getHelper());
						if (mNewsContents.getRelativeNews() != null) {
							for (News news : mNewsContents.getRelativeNews()) {
								newsDao.createOrUpdate(news);
								newsRelationDao.create(new NewsRelation(news,
										mNewsId));
							}
						}

						// The fetched object also fills the in-memory lists, so both paths leave
						// the same state for onPostExecute.
						mNewsContentList.add(mNewsContents);
						if (mNewsContents.getListMobilePhoto() != null) {
							mNewsPhotoList.addAll(mNewsContents
									.getListMobilePhoto());
						}
						if (mNewsContents.getRelativeNews() != null) {
							mRelativeNewsList.addAll(mNewsContents
									.getRelativeNews());
						}

					}
				}
				// Runs on the background thread; it sets mNewsIsCollect, which setNewsContent
				// reads later on the UI thread.
				checkCollectNews(mNewsId);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// With no content (nothing cached and a null fetch) the text fields keep their earlier
			// values and onPostExecute skips display.
			if (mNewsContentList.size() > 0) {
				mNewsContent = mNewsContentList.get(0).getContent();
				mNewsTitle = mNewsContentList.get(0).getTitle();
				mNewsTime = mNewsContentList.get(0).getPublishDateTime();
				mNewsSource = mNewsContentList.get(0).getNewsSource();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setLogoLayoutVisiblity(false);
			// Content is shown and action "01" is reported only when an article was found.
			if (mNewsContentList.size() > 0) {
				setNewsContent();
				action("01");
			}
		}

	}

	private void setLogoLayoutVisiblity(boolean isVisibility) {
		// The logo and the divider are never shown together: the logo shows while loading and the
		// divider shows afterwards.
		mLogoLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		mDivider.setVisibility(!isVisibility ? View.VISIBLE : View.GONE);
	}

	private void setNewsContent() {
		mNewsTitleText.setText(mNewsTitle);
		if (mNewsTime != null && mNewsTime.length() != 0) {
			// Only the first 19 characters of the time string are shown, so a non-empty time
			// shorter than that throws StringIndexOutOfBoundsException; the last update time is
			// used only when the publish time is null or empty.
			mNewsTimeText.setText(mNewsTime.substring(0, 19));
		} else if (mNewsContentList.get(0).getLastUpdateTime() != null) {
			mNewsTimeText.setText(mNewsContentList.get(0).getLastUpdateTime()
					.substring(0, 19));
		}
		if (mNewsSource != null && mNewsSource.length() != 0) {
			// Without a source, the app name stands in as the source text.
			mNewsSourceText.setText(getString(R.string.news_source, mNewsSource));
		} else {
			mNewsSourceText.setText(getString(R.string.news_source,
					getString(R.string.app_name)));
		}
		if (mNewsContent != null && mNewsContent.length() != 0) {
			mNewsContentText.setText(mNewsContent);
		}
		// Only the first photo is displayed; tapping it opens the full photo list in
		// RelatedPicturesActivity.
		if (mNewsPhotoList.size() > 0
				&& mNewsPhotoList.get(0).getImageSrc() != null) {
			mPhotoImage.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					Intent it = new Intent();
					it.setClass(NewsContentActivity.this,
							RelatedPicturesActivity.class);
					it.putParcelableArrayListExtra("INTENT_LIST_TUPIAN",
							(ArrayList<? extends Parcelable>) mNewsPhotoList);
					startActivity(it);
				}
			});
			mPhotoLayout.setVisibility(View.VISIBLE);
			// The loaded bitmap becomes the view's background, while the resource set just below
			// stays as the foreground image.
			mCacheImageLoader.loadImage(mNewsPhotoList.get(0).getImageSrc(),
					mPhotoImage, false, new ImageLoader.OnLoadListener() {

						@SuppressWarnings({ "deprecation" })
						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							targetView.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						}
					});
			mPhotoImage.setImageResource(R.drawable.news_video_pg);
			// Path where the cache loader is expected to keep the first photo; shareToWX uses it
			// for the thumbnail only if the file exists there, and the share dialog passes it on.
			mPhotoUrl = Settings.CACHE_PATH
					+ File.separator
					+ FileUtils.getFileFullNameByUrl(mNewsPhotoList.get(0)
							.getImageSrc());
		}

		setRelativedNews();
		setCollectionButtonState(mNewsIsCollect);
	}

	private void setRelativedNews() {
		if (mRelativeNewsList.size() > 0) {
			mRelativeNewsLayout.setVisibility(View.VISIBLE);
			// The tag holds the index into mRelativeNewsList, which the touch listener uses to
			// look up the tapped item; items whose type is neither 1 nor 2 go into neither split
			// list.
			for (int i = 0; i < mRelativeNewsList.size(); i++) {
				TextView textView = new TextView(this);
				textView.setTextColor(Color.BLUE);
				textView.setText(mRelativeNewsList.get(i).getTitle());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView.setTag(i);
				textView.setOnTouchListener(relativewNewsListener);
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				textView.setPadding(2, 3, 5, 3);
				mRelativeNewsLayout.addView(textView);
				if (mRelativeNewsList.get(i).getNewsType() == 1) {
					mTextNewsList.add(mRelativeNewsList.get(i));
				} else if (mRelativeNewsList.get(i).getNewsType() == 2) {
					mPhotoNewsList.add(mRelativeNewsList.get(i));
				}
			}

		} else {
			mRelativeNewsLayout.setVisibility(View.GONE);
		}
	}

	private View.OnTouchListener relativewNewsListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reacts to the touch events it receives rather than to a click, and returns false so
			// other handling still runs.
			if (mRelativeNewsList != null && mRelativeNewsList.size() != 0) {
				String newsId = mRelativeNewsList.get((Integer) v.getTag())
						.getId();
				int position = 0;
				if (mRelativeNewsList.get((Integer) v.getTag()).getNewsType() == 1) {
					// Text news opens this same screen, photo news opens PhotoNewsActivity, each
					// with the type-matched list so that positions line up.
					position = findNewsPosition(newsId, mTextNewsList);
					goTextNewsContent(position, newsId, mTextNewsList);
				} else if (mRelativeNewsList.get((Integer) v.getTag())
						.getNewsType() == 2) {
					position = findNewsPosition(newsId, mPhotoNewsList);
					goPhotoNewsContent(position, newsId, mPhotoNewsList);
				}
			}
			return false;
		}
	};

	private int findNewsPosition(String newsId, List<News> newsDataList) {
		int position = 0;
		for (int i = 0; i < newsDataList.size(); i++) {
			// Returns the 1-based position of the last match, or 0 if no entry matches; the ids
			// are compared with ==.
			if (newsDataList.get(i).getId() == newsId) {
				position = i + 1;
			}
		}
		return position;
	}

	private void goTextNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {
		Intent intent = new Intent();
		intent.setClass(this, NewsContentActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		intent.putExtra("NEWS_POSITION", position);
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mColumnNewsDataList);
		// Started for a result with request code 0; this class defines no result handler.
		startActivityForResult(intent, 0);
	}

	private void goPhotoNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {
		Intent intent = new Intent();
		intent.setClass(this, PhotoNewsActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		intent.putExtra("NEWS_POSITION", position);
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mColumnNewsDataList);
		startActivityForResult(intent, 0);
	}

	private boolean checkCollectNews(String newsId) {
		FavoriteNewsDao favoriteNewsDao;
		try {
			favoriteNewsDao = new FavoriteNewsDao(getHelper());
			// The result of queryForId is discarded; the bookmark flag comes from isExists on the
			// id parsed as a long, so a non-numeric id throws NumberFormatException, which is not
			// caught here.
			favoriteNewsDao.queryForId(newsId);
			mNewsIsCollect = favoriteNewsDao.isExists(Long.parseLong(newsId));
			NewsReadDao newsReadDao = new NewsReadDao(getHelper());
			// Also records the article as read the first time it is opened.
			if(!newsReadDao.idExists(mNewsId)){
				newsReadDao.create(mNewsId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mNewsIsCollect;
	}

	private void collectionNews() {
		if (mNewsContentList != null && mNewsContentList.size() > 0) {
			// Toggles the bookmark: the in-memory flag is flipped before the database write, so it
			// changes even if the write throws SQLException.
			if (!mNewsIsCollect) {
				mNewsIsCollect = true;
				FavoriteNewsDao favoriteNewsDao;
				try {
					favoriteNewsDao = new FavoriteNewsDao(getHelper());
					Article article = new Article();
					article.setId(Long.parseLong(mNewsId));
					article.setType(1);
					article.setTitle(mNewsTitle);
					int xmlIndex = mNewsContentUrl.indexOf(".xml");
					// The stored link swaps the .xml suffix for .html, for example "a/123.xml"
					// becomes "a/123.html"; a URL without .xml is stored as it is.
					article.setUrl(xmlIndex != -1 ? mNewsContentUrl.substring(0, xmlIndex) + ".html" : mNewsContentUrl);
					favoriteNewsDao.create(article, 0);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Toast.makeText(this, getString(R.string.collection_success),
						Toast.LENGTH_SHORT).show();
			} else {
				mNewsIsCollect = false;
				FavoriteNewsDao favoriteNewsDao;
				try {
					favoriteNewsDao = new FavoriteNewsDao(getHelper());
					// Deletes by the id of the loaded content, which the network path sets to
					// mNewsId.
					favoriteNewsDao.delete(Long.parseLong(mNewsContentList.get(0).getId()));
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Toast.makeText(this, getString(R.string.cancel_collection),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Called outside the guard, so the button is redrawn even when no content is loaded.
		setCollectionButtonState(mNewsIsCollect);
	}

	private void setCollectionButtonState(boolean isCollected) {
		if (isCollected) {
			mCollectionButton.setBackgroundResource(R.drawable.collect_content_h);
		} else {
			mCollectionButton.setBackgroundResource(R.drawable.collect_content);
		}
	}

	private void setTitleAndFootVisibility(boolean isShowed) {
		if (isShowed) {
			mTitleBar.setVisibility(View.VISIBLE);
		} else {
			// Only the title bar is toggled here; the foot bar is controlled by the menu and
			// cancel buttons.
			mTitleBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds one tracking record from user and device info plus the current article and column,
	 * and sends it through ActionTask; the share dialog changes the column fields just before
	 * reporting "03".
	 */
	private void action(String actionType) {
		ActionParam actionParam = new ActionParam();
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setTokenId(getTelephonyDeviceId());
		actionParam.setActionType(actionType);
		actionParam.setArticleIdx(mNewsId);
		actionParam.setIsImage("0");
		actionParam.setTitle(mNewsTitle);
		actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
		actionParam.setColumnName(mColumnName);
		actionParam.setColumnIdx(mColumnId);
		actionParam.setModelIdx("01");
		actionParam.setTableIdx(mNewsId);
		actionParam.setNewsPaperGroupIdx("1267");
		new ActionTask(NewsContentActivity.this).execute(actionParam);
	}

	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice;
		String deviceId;
		// Falls back to a fixed constant when the telephony service returns no device id.
		if (tm.getDeviceId() != null) {
			tmDevice = tm.getDeviceId();
		} else {
			tmDevice = "000000000000000";
		}
		deviceId = tmDevice;
		return deviceId;
	}
	
	public void shareToWX(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		
		// Share the .html page instead of the .xml source
		 int xmlIndex=mNewsContentUrl.indexOf(".xml");
		if(xmlIndex!=-1){
			char[] buf=new char[xmlIndex];
			mNewsContentUrl.getChars(0, xmlIndex, buf, 0);
			mNewsContentUrl= String.valueOf(buf)+".html";
		}
		
		webpage.webpageUrl = mNewsContentUrl;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "";
		// Content longer than 116 characters is cut to a 116-character slice plus "...", and the
		// field itself is overwritten, so a later share through ShareNewsActivity sends the
		// shortened text.
		if(mNewsContent!=null && mNewsContent.length()>116){
			mNewsContent=mNewsContent.substring(1, 117)+"...";
		}
		msg.description = mNewsContent;

		
		if(mPhotoUrl!=null&&mPhotoUrl.length()>0&&new File(mPhotoUrl).exists()){
			// Downsample the cached photo to a thumbnail of about 100px
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the image size; the second decodes with a sample size chosen
			// from it.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mPhotoUrl, opts);

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;

			// The sample size is the longer side divided by 100, rounded up; for example, a
			// 640x480 photo gives ceil(6.4) = 7, while images whose longer side is under 100 px
			// keep size 1.
			if (opts.outWidth > opts.outHeight) {
				if (opts.outWidth >= 100) {
					opts.inSampleSize = (int) Math.ceil(opts.outWidth/(float)100);
				}
			} else {
				if (opts.outHeight >= 100) {
					opts.inSampleSize = (int) Math.ceil(opts.outHeight/(float)100);
				}
			}
			
			Bitmap bim=BitmapFactory.decodeFile(mPhotoUrl, opts);

			msg.thumbData = bmpToByteArray(bim, true);
		} else {
			// Without a cached photo, the launcher icon is used as the thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray(thumb, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Type 0 sends to a chat session; any other value posts to the timeline.
		if (type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		boolean result = api.sendReq(req);
		if (!result) {
			Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
		}
		
	}

	public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 60 has no effect on the output.
		bmp.compress(CompressFormat.PNG, 60, output);
		// When needRecycle is true the bitmap is recycled after compressing, so the caller must
		// not use it again; both callers pass true.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, for example "webpage" followed by
		// the millis, so that each request gets a distinct transaction tag.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
