/*
 * Shows one news item delivered through the launching intent. A background task stores the item,
 * its photos and its related-news links in the local database, then fills in the title, time,
 * source, body, first photo and related-news links. Footer buttons share the item, toggle a
 * favorite record and change the body text size; each share choice and each favorite press also
 * sends an action record through ActionTask. Touch tracking on the scroll view hides or shows the
 * title and foot bars on vertical drags, and on long horizontal swipes either opens the next item
 * or closes the screen. The share, favorite and action paths share mNewsId, mNewsTitle,
 * mNewsContent, mNewsContentUrl and the column fields, so they always use whatever values were set
 * last.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.UUID;

/**
 * 推送新闻内容
 * 
 */
public class PushNewsContentActivity extends BaseActivity {

	private View mDivider;
	private LinearLayout mLogoLayout;

	private TextView mNewsTitleText;
	private TextView mNewsTimeText;
	private TextView mNewsSourceText;
	private TextView mNewsContentText;
	private RelativeLayout mPhotoLayout;
	private ImageView mPhotoImage;
	private LinearLayout mNewsPhotoLayout;
	private LinearLayout mRelativeNewsLayout;
	private TitleBar mTitleBar;
	// 底部栏
	private RelativeLayout mFootBarLayout;
	private LinearLayout mFootBar;

	// 翻页
	private ImageView mPageUpButtonLight;
	private ImageView mPageDownButtonLight;

	// 分享
	private ImageButton mShareButton;
	private ImageView mShareButtonLight;

	// 收藏
	private ImageButton mCollectionButton;
	private ImageView mCollectionButtonLight;

	// 字号
	private ImageButton mFontSizeZoomButton;
	private ImageView mWordSizeButtonLight;

	// 滚动条
	private ScrollView mContentScrollView;
	/**
	 * Holds the font-size dialog so the radio button handlers can dismiss it; it is reassigned
	 * each time the font button opens a new dialog.
	 */
	private AlertDialog mAlertDialog;

	// 传递过来的对象
	private NewsContent mNewsContents;

	/**
	 * Article built by GetNewsContentTask from the pushed item; collectionNews stores this object
	 * as the favorite record.
	 */
	private Article mNews; // 新闻

	// 判断是否显示状态栏
	private boolean showFlag = true;

	// 滑动控件开始和结束时的坐标
	private float mStartX,mStartY,mEndX,mEndY;

	/**
	 * Loads the first news photo for display; setNewsContent later expects the same image in the
	 * cache directory for sharing.
	 */
	private CacheImageLoader mCacheImageLoader;

	// 新闻Id
	private String mNewsId;
	// 传递过来的URL,用于分享
	private String mNewsContentUrl;

	// 新闻图片
	private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>();
	// 新闻内容
	private List<NewsContent> mNewsContentList = new ArrayList<NewsContent>();
	// 相关新闻内容
	private List<News> mRelativeNewsList = new ArrayList<News>();

	// 相关新闻分类来源
	// 文字
	private List<News> mTextNewsList = new ArrayList<News>();
	// 图片
	private List<News> mPhotoNewsList = new ArrayList<News>();
	// 新闻列表
	private List<News> mNewsDataList = new ArrayList<News>();
	private List<String> mPhotoUrlList = new ArrayList<String>();
	
	// 新闻内容、标题、来源、时间
	private String mNewsContent;
	private String mNewsTitle;
	private String mNewsSource;
	private String mNewsTime;
	/**
	 * A 1-based position in mNewsDataList, starting at 0. goNextNews increments it first and then
	 * reads index position - 1.
	 */
	private int mNewsPosition;
	
	// 新闻是否被收藏了
	private boolean mNewsIsCollect;

	private final String ID = "Id";
	private final String PARENT_NEWS_ID = "ParentNewsId";
	// 当前字号
	private int mFontSize = 2;
	// 微信分享
	private String mPhotoUrl;
	// 分享时发生给朋友时需要的API
	private IWXAPI api;
	// 栏目ID,用于埋点
	private long mColumnId;
	// 栏目名称,用于埋点
	private String mColumnName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content_layout);
		// Both extras are expected together: whenever the news object is present, the task calls
		// indexOf on the URL.
		mNewsContents = (NewsContent) getIntent().getSerializableExtra(
				"INTENT_PUSH_NEWS");
		mNewsContentUrl = getIntent().getStringExtra("INTENT_PUSH_URL");
		mCacheImageLoader = new CacheImageLoader(this);

		// findView starts GetNewsContentTask as its last step. The task's onPostExecute runs on
		// the main thread after onCreate returns, so initView has attached the listeners before
		// any content is shown.
		findView();
		initView();
	}

	// 找到控件
	private void findView() {

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle("");
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View arg0) {
				finish();
			}
		});

		// 底部栏布局
		mFootBar = (LinearLayout) findViewById(R.id.foot_bar);

		mNewsTitleText = (TextView) findViewById(R.id.news_title);
		mNewsTimeText = (TextView) findViewById(R.id.news_time);
		mNewsSourceText = (TextView) findViewById(R.id.news_source_text);
		mNewsContentText = (TextView) findViewById(R.id.news_content);
		mPhotoImage = (ImageView) findViewById(R.id.photo);
		mPhotoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		mLogoLayout = (LinearLayout) findViewById(R.id.logo_layout);
		mDivider = findViewById(R.id.divider);
		mRelativeNewsLayout = (LinearLayout) findViewById(R.id.relative_news_layout);

		// 底部栏按钮布局
		mShareButton = (ImageButton) findViewById(R.id.share_btn);
		mCollectionButton = (ImageButton) findViewById(R.id.collect_btn);
		mFontSizeZoomButton = (ImageButton) findViewById(R.id.font_btn);
		mContentScrollView = (ScrollView) findViewById(R.id.content_scroll);

		// Started only after every view is found, because onPreExecute immediately toggles the
		// logo layout and divider.
		new GetNewsContentTask().execute();
	}

	// 布局界面
	private void initView() {

		// 分享
		mShareButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// A new WeChat API object is created and registered on every share press and kept
				// in api, because shareToWX calls sendReq on it.
				api = WXAPIFactory.createWXAPI(PushNewsContentActivity.this,
						null);
				api.registerApp("YOUR_WEIXIN_APP_ID");
				String[] mShares = getResources().getStringArray(
						R.array.shareo_source);
				new AlertDialog.Builder(PushNewsContentActivity.this).setTitle(
						R.string.share_news_to).setItems(mShares,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Choices are positions in the shareo_source array. Position 2
								// shares to a WeChat friend and position 3 to the WeChat timeline.
								// Positions below 2 open ShareNewsActivity, with the position
								// passed as SHARE_ADDRESS.
								if (which == 2) {
									// 微信
									// 是否安装了微信
									if (!api.isWXAppInstalled()) {
										Toast.makeText(
												PushNewsContentActivity.this,
												"未安装微信", Toast.LENGTH_SHORT)
												.show();
									} else {
										// The column fields are set before action("03") because
										// action reads them. They stay set afterwards, so
										// goNextNews also forwards the last share target.
										mColumnId = Integer
												.parseInt("4");
										mColumnName = "微信";
										// 埋点
										action("03");
										shareToWX(0);
									}
								} else if (which == 3) {
									// 朋友圈
									// 查看微信是否支持分享到朋友圈功能
									if (!api.isWXAppSupportAPI()) {
										Toast.makeText(
												PushNewsContentActivity.this,
												"不支持朋友圈分享",
												Toast.LENGTH_SHORT).show();
									} else {
										mColumnId = Integer
												.parseInt("5");
										mColumnName = "朋友圈";
										// 埋点
										action("03");
										shareToWX(1);
									}
								} else if (which < 2) {
									if (which == 0) {
										// 新浪微博
										mColumnId = Integer
												.parseInt("1");
										mColumnName = "新浪";
										// 埋点
										action("03");

									} else if (which == 1) {
										// 腾讯微博
										mColumnId = Integer
												.parseInt("3");
										mColumnName = "腾讯";
										// 埋点
										action("03");
									} else if (which == 2) {
										// 人人网分享
										mColumnId = Integer
												.parseInt("2");
										mColumnName = "人人";
										// 埋点
										action("03");
									}

									// shareToWX rewrites mNewsContentUrl and may shorten
									// mNewsContent. After a WeChat share, this intent therefore
									// carries the .html address and the trimmed text.
									Intent intent = new Intent();
									intent.setClass(
											PushNewsContentActivity.this,
											ShareNewsActivity.class);
									// 新闻地址
									intent.putExtra("NEWS_ADDRESS",
											mNewsContentUrl);
									// 新闻类型
									intent.putExtra("NEWS_TYPE", 1);
									// 分享目标
									intent.putExtra("SHARE_ADDRESS",
											which);
									intent.putExtra("NEWS_CONTENTS",
											mNewsContent);
									// Null unless setNewsContent found a first photo with an image
									// source.
									intent.putExtra("PHOTO_NEWS_URL",
											mPhotoUrl);
									startActivity(intent);
								}

							}
						}).setNegativeButton(R.string.cancel, null).show();

			}
		});

		// 收藏
		mCollectionButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// 添加埋点
				action("02");
				collectionNews();

			}
		});

		// 字体
		mFontSizeZoomButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// A fresh dialog view is inflated on each press, so the radio buttons always start
				// from the current mFontSize.
				View mAlertDialogView = getLayoutInflater().inflate(
						R.layout.settings_texttype_window_layout, null);
				mAlertDialog = new AlertDialog.Builder(
						PushNewsContentActivity.this).setTitle(
						R.string.text_type).setView(mAlertDialogView).show();
				// Runs after show() has assigned mAlertDialog, which the radio handlers dismiss.
				initDialog(mAlertDialogView);

			}
		});

		// 监听滚动条
		mContentScrollView.setOnTouchListener(new View.OnTouchListener() {

			// Returns false so the ScrollView still receives the events and keeps scrolling
			// normally.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// mEndX is reset to the down point so that a plain tap has a horizontal
					// distance of 0. Without this, a tap would reuse the previous gesture's end
					// and could trigger a swipe.
					mStartY = event.getY();
					mStartX = event.getX();
					mEndX = mStartX;
					break;
				}

				case MotionEvent.ACTION_UP: {
					// mEndX is only updated on ACTION_MOVE, so the swipe distance uses the last
					// move point. Example: down at x=500 and last move at x=250 gives 250 > 200
					// with the end left of the start, so goNextNews runs. A rightward swipe of the
					// same size closes the screen.
					if (Math.abs(mEndX - mStartX) > 200 && mEndX < mStartX) {
						goNextNews();
					} else if (Math.abs(mEndX - mStartX) > 200
							&& mEndX > mStartX) {
						finish();
					}
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mEndY = event.getY();
					mEndX = event.getX();
					// The vertical distance is measured from the touch-down point. An upward drag
					// of more than 10 px hides the bars only while showFlag is true, and a
					// downward drag shows them only while it is false. Each direction therefore
					// acts once until the drag reverses.
					if (Math.abs(mEndY - mStartY) > 10 && mEndY < mStartY
							&& showFlag == true) {
						// 隐藏状态信息
						setTitleAndFootVisibility(false);
						showFlag = showFlag ? false : true;
					} else if (Math.abs(mEndY - mStartY) > 10
							&& mEndY > mStartY && showFlag == false) {
						// 显示状态信息
						setTitleAndFootVisibility(true);
						showFlag = showFlag ? false : true;
					}
					break;
				}

				}
				return false;
			}
		});
	}

	// 初始化Dialog
	private void initDialog(View convertView) {
		RadioButton mTextSize1 = (RadioButton) convertView
				.findViewById(R.id.text_type1);
		RadioButton mTextSize2 = (RadioButton) convertView
				.findViewById(R.id.text_type2);
		RadioButton mTextSize3 = (RadioButton) convertView
				.findViewById(R.id.text_type3);
		// Preselects the current size. Each level maps to a fixed body size: 1 is 21sp, 2 is 18sp
		// and 3 is 15sp. Any other value leaves every button unchecked.
		if (mFontSize == 1) {
			mTextSize1.setChecked(true);
		} else if (mFontSize == 2) {
			mTextSize2.setChecked(true);
		} else if (mFontSize == 3) {
			mTextSize3.setChecked(true);
		}

		mTextSize1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				mFontSize = 1;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						21.0F);
				mAlertDialog.dismiss();

			}
		});

		mTextSize2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				mFontSize = 2;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						18.0F);
				mAlertDialog.dismiss();

			}
		});

		mTextSize3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				mFontSize = 3;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15.0F);
				mAlertDialog.dismiss();

			}
		});
	}

	// 跳转到下一条新闻
	private void goNextNews() {
		// 新闻当前位置不是列表长度
		if (mNewsPosition != mNewsDataList.size()) {
			mNewsPosition++;
			// 新闻Id
			mNewsId = mNewsDataList.get(mNewsPosition - 1).getId();
			Intent intent = new Intent();
			intent.setClass(this, NewsContentActivity.class);
			intent.putExtra("NEWS_ID", mNewsId);
			intent.putExtra("NEWS_POSITION", mNewsPosition);
			intent.putExtra("INTENT_COLUMN_NAME", mColumnName);
			intent.putExtra("INTENT_COLUMN_ID", mColumnId);
			intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
					(ArrayList<? extends Parcelable>) mNewsDataList);
			startActivity(intent);
			Toast.makeText(PushNewsContentActivity.this,
					getString(R.string.now_page, mNewsPosition),
					Toast.LENGTH_SHORT).show();
			finish();
		}  else if (mNewsPosition == mNewsDataList.size()) {

			Toast.makeText(PushNewsContentActivity.this,
					getString(R.string.end_page), Toast.LENGTH_SHORT).show();

		}
	}

	// 设置LoadingBar的可见性
	private void setLogoLayoutVisiblity(boolean isVisibility) {
		// The logo shows while loading with the divider hidden, and the reverse afterwards.
		mLogoLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		mDivider.setVisibility(!isVisibility ? View.VISIBLE : View.GONE);
	}

	// 设置新闻内容
	private void setNewsContent() {
		// Only called when mNewsContentList has an item, which the get(0) fallback for the time
		// relies on.
		mNewsTitleText.setText(mNewsTitle);
		if (null != mNewsTime && mNewsTime.length() != 0) {
			// Shows the first 19 characters of the publish time. If that time is empty, it falls
			// back to the first item's last update time.
			mNewsTimeText.setText(mNewsTime.substring(0, 19));
		} else if (mNewsContentList.get(0).getLastUpdateTime() != null) {
			mNewsTimeText.setText(mNewsContentList.get(0).getLastUpdateTime()
					.substring(0, 19));
		}
		if (null != mNewsSource && mNewsSource.length() != 0) {
			mNewsSourceText.setText(getString(R.string.news_source,
					mNewsSource));
		} else {
			// An empty or null source is shown as the app name.
			mNewsSourceText.setText(getString(R.string.news_source,
					getString(R.string.app_name)));
		}

		if (null != mNewsContent && mNewsContent.length() != 0) {
			mNewsContentText.setText(mNewsContent);
		}

		// Only the first photo is displayed, set as the view's background by the loader callback.
		// Tapping it opens RelatedPicturesActivity with the whole photo list.
		if (mNewsPhotoList.size() > 0
				&& mNewsPhotoList.get(0).getImageSrc() != null) {
			mPhotoImage.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					Intent it = new Intent();
					it.setClass(PushNewsContentActivity.this,
							RelatedPicturesActivity.class);
					it.putParcelableArrayListExtra(
							"INTENT_LIST_TUPIAN",
							(ArrayList<? extends Parcelable>) mNewsPhotoList);
					startActivity(it);
				}
			});
			mPhotoLayout.setVisibility(View.VISIBLE);
			mCacheImageLoader.loadImage(mNewsPhotoList.get(0).getImageSrc(),
					mPhotoImage, false, new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {

							targetView.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						}
					});
			// 生成图片名称
			mPhotoUrl = Settings.CACHE_PATH + File.separator
					+ FileUtils.getFileFullNameByUrl(mNewsPhotoList.get(0).getImageSrc());
		}
		
		setRelativedNews();

		// 设置收藏按钮显示状态
		setCollectionButtonState(mNewsIsCollect);
	}
	

	// 设置相关新闻
	private void setRelativedNews() {
		// Each related title becomes an underlined blue TextView tagged with its index in
		// mRelativeNewsList; the touch listener reads that tag. Items are also split by type into
		// a text list (type 1) and a photo list (type 2). Items of any other type get a link but
		// join neither list.
		if (mRelativeNewsList.size() > 0) {
			mRelativeNewsLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mRelativeNewsList.size(); i++) {
				TextView textView = new TextView(this);
				textView.setTextColor(Color.BLUE);
				textView.setText(
						mRelativeNewsList.get(i).getTitle());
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

			// Uses the view's tag to find the related item. Type 1 opens NewsContentActivity with
			// the text list, and type 2 opens PhotoNewsActivity with the photo list. Returns false
			// so the touch is not consumed.
			if (mRelativeNewsList != null && mRelativeNewsList.size() != 0) {
				String newsId = mRelativeNewsList.get((Integer) v.getTag())
						.getId();
				// 获得相关新闻的类型
				if (mRelativeNewsList.get((Integer) v.getTag()).getNewsType() == 1) {
					goTextNewsContent(
							findNewsPosition(newsId, mTextNewsList), newsId,
							mTextNewsList);
				} else if (mRelativeNewsList.get((Integer) v.getTag())
						.getNewsType() == 2) {
					goPhotoNewsContent(
							findNewsPosition(newsId, mPhotoNewsList), newsId,
							mPhotoNewsList);
				}
			}
			return false;
		}
	};

	/*
	 * 查找相关新闻的位置
	 */
	private int findNewsPosition(String newsId, List<News> mNewsDataList) {
		// Returns the 1-based position of the last matching entry, or 0 when none matches.
		// Example: a match at index 2 returns 3.
		int position = 0;
		for (int i = 0; i < mNewsDataList.size(); i++) {

			if (mNewsDataList.get(i).getId() == newsId) {
				position = i + 1;
			}
		}
		return position;
	}

	/**
	 * 跳转到文字类新闻
	 * 
	 * @param position
	 *            查找相关新闻的位置
	 * @param newsId
	 *            相关新闻ID
	 */
	private void goTextNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {
		Intent intent = new Intent();
		intent.setClass(PushNewsContentActivity.this, NewsContentActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		intent.putExtra("NEWS_POSITION", position);
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mColumnNewsDataList);
		// The same 1-based position convention as mNewsPosition is passed on, so the opened screen
		// can continue from this item.
		startActivityForResult(intent, 0);
	}

	/**
	 * 跳转到图片类新闻
	 * 
	 * @param position
	 *            相关新闻位置
	 * @param newsId
	 *            相关新闻ID
	 */
	private void goPhotoNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {
		Intent intent = new Intent();
		intent.setClass(PushNewsContentActivity.this, PhotoNewsActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		intent.putExtra("NEWS_POSITION", position);
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mColumnNewsDataList);
		startActivityForResult(intent, 0);
	}

	// 查询本地新闻中是否有已经存在的新闻
	private boolean checkCollectNews(String newsId) {
		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
			favoriteNewsDao.queryForId(newsId);
			// 查找有无该新闻，有则返回true	
			mNewsIsCollect = favoriteNewsDao.idExists(newsId);
			
			//将阅读状态写入数据库
			NewsReadDao newsReadDao = new NewsReadDao(getHelper());
			if(!newsReadDao.idExists(mNewsId)) {
				newsReadDao.create(mNewsId);
			}		
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mNewsIsCollect;
	}

	// 收藏新闻
	private void collectionNews() {
		// Does nothing to the database unless an item is loaded. Adding stores mNews with type 1.
		// Removing deletes by the first item's id, which the task set to the generated numeric
		// mNewsId. The flag flips before the database call, so the button shows the new state even
		// if the write throws.
		if (mNewsContentList != null && mNewsContentList.size() > 0) { // 判断有无新闻
			if (!mNewsIsCollect) {
				mNewsIsCollect = true;
				try {
					FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(
							getHelper());
					favoriteNewsDao.create(mNews, 1);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Toast.makeText(PushNewsContentActivity.this,
						getString(R.string.collection_success),
						Toast.LENGTH_SHORT).show();
			} else {
				mNewsIsCollect = false;
				try {
					FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(
							getHelper());
					favoriteNewsDao.delete(
							Long.parseLong(mNewsContentList.get(0).getId()));
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Toast.makeText(PushNewsContentActivity.this,
						getString(R.string.cancel_collection),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Runs even when no item is loaded, simply redrawing the current state.
		setCollectionButtonState(mNewsIsCollect);
	}

	// 设置收藏按钮的状态
	private void setCollectionButtonState(boolean isCollected) {
		if (isCollected) {
			mCollectionButton.setBackgroundResource(R.drawable.collect_btn_h);
		} else {
			mCollectionButton.setBackgroundResource(R.drawable.collect_btn);
		}
	}

	// 设置状态栏和底部栏是否可见
	private void setTitleAndFootVisibility(boolean isShowed) {

		if (isShowed) {
			mTitleBar.setVisibility(View.VISIBLE);
			mFootBar.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setVisibility(View.GONE);
			mFootBar.setVisibility(View.GONE);
		}
	}

	// 埋点
	private void action(String actionType) {
		ActionParam actionParam = new ActionParam();
		// mNewsId fills both the article index and the table index. The image flag is fixed at "0"
		// and the model index at "01". ActionTask sends the record asynchronously.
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
		new ActionTask(this).execute(actionParam);
	}

	// 获取设备标识（IMEI），取不到时使用默认值
	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A fixed fallback is returned when the telephony service reports no device id.
		String deviceid = "000000000000000";
		if (tm.getDeviceId() != null) {
			deviceid = tm.getDeviceId();
		}

		return deviceid;

	}

	/**
	 * 微信分享，type为0时分享给朋友，否则分享到朋友圈
	 */
	public void shareToWX(int type) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// Rewrites the field in place: the text before the first ".xml" plus ".html". Example:
		// "a/b.xml" becomes "a/b.html". A later share finds no ".xml" and keeps the address
		// unchanged.
		int index = mNewsContentUrl.indexOf(".xml");
		if (index != -1) {
			char[] buf = new char[index];
			mNewsContentUrl.getChars(0, index, buf, 0);
			mNewsContentUrl = String.valueOf(buf) + ".html";
		}
		webpage.webpageUrl = mNewsContentUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "";
		// Body text longer than 116 characters is cut to 116 characters plus "...". The field
		// itself is replaced, so later shares and ShareNewsActivity see the shorter text.
		if (mNewsContent != null && mNewsContent.length() > 116) {
			mNewsContent = mNewsContent.substring(1, 117) + "...";
		}

		msg.description = mNewsContent;

		// The cached photo becomes the thumbnail only if its file exists on disk; otherwise the
		// launcher icon is used.
		if (mPhotoUrl != null && mPhotoUrl.length() > 0 && new File(mPhotoUrl).exists()) {

			BitmapFactory.Options options = new BitmapFactory.Options();

			// If set to true, the decoder
			// will return null (no bitmap), but
			// the out... fields will
			// still be set, allowing the
			// caller to query the
			// bitmap without having to
			// allocate the memory for its pixels.
			options.inJustDecodeBounds = true;

			// 不解析图片，只解析图片信息
			BitmapFactory.decodeFile(mPhotoUrl, options);

			// The first decode only filled outWidth and outHeight. This second pass decodes pixels
			// using the chosen sample size.
			options.inJustDecodeBounds = false;

			// 当前缩放比例
			options.inSampleSize = 1;

			// 输出图的较长边大于等于缩略图大小时，进行缩放，否则直接使用原图
			if (options.outWidth > options.outHeight) {
				// The sample size is the longer side divided by 100, rounded up, when that side is
				// at least 100. Example: 640×480 gives ceil(6.4) = 7. Square images go through the
				// height branch.
				if (options.outWidth >= 100) {
					options.inSampleSize = (int) Math.ceil(options.outWidth
							/ 100.0);
				}
			} else {
				if (options.outHeight >= 100) {
					options.inSampleSize = (int) Math.ceil(options.outHeight
							/ 100.0);
				}
			}

			Bitmap bim = BitmapFactory.decodeFile(mPhotoUrl, options);
			// The decoded bitmap is recycled after compression and must not be used again.
			msg.thumbData = bmpToByteArray(bim, true);

		} else {

			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray(thumb, true);

		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" followed by the current milliseconds. Type 0 targets a
		// friend chat; any other value targets the timeline.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if (type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		// 调用api接口发送数据到微信
		if (!api.sendReq(req)) {

			Toast.makeText(PushNewsContentActivity.this, "出错啦",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 将图片转换为字节数组
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value of 60 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 60, output);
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
		// Prefixes the current milliseconds with the type, or uses the milliseconds alone when the
		// type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	// 保存推送的新闻数据到数据库并加载显示
	private class GetNewsContentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			setLogoLayoutVisiblity(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and fills activity fields and lists that onPostExecute
			// reads back on the main thread. The lists are cleared first so a rerun starts empty.
			mNewsPhotoList.clear();
			mNewsContentList.clear();
			mRelativeNewsList.clear();

			try {
				NewsDetailDao newsDetailDao = new NewsDetailDao(getHelper());
				NewsPhotoRelationDao newsPhotoRelationDao = new NewsPhotoRelationDao(
						getHelper());
				NewsPhotoDao newsPhotoDao = new NewsPhotoDao(getHelper());

				if (mNewsContents != null) {
					// The UUID's high 64 bits are masked with Long.MAX_VALUE to drop the sign bit.
					// This gives a non-negative decimal string that Long.parseLong accepts here
					// and in collectionNews. Each opening generates a new id, even for the same
					// pushed item.
					mNewsId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
					// 构造新闻对象
					mNews = new Article();					
					mNews.setId(Long.parseLong(mNewsId));
					mNews.setType(1);
					mNews.setTitle(mNewsContents.getTitle());
					// Applies the same ".xml" to ".html" rewrite as shareToWX but leaves
					// mNewsContentUrl unchanged.
					int index = mNewsContentUrl.indexOf(".xml");
					mNews.setUrl(index != -1 ? mNewsContentUrl.substring(0, index) + ".html" : mNewsContentUrl);
					// The pushed item's id is replaced before storing, so the detail row and all
					// photo and news relations are keyed to the generated id. It is added to the
					// display list before any write, so it can still be shown if a later write
					// throws.
					mNewsContents.setId(mNewsId);
					mNewsContentList.add(mNewsContents);
					// 向数据库插入数据
					newsDetailDao.createOrUpdate(mNewsContents);
					// 将新闻图片插入数据库中
					if (mNewsContents.getListMobilePhoto() != null) {
						for (NewsPhoto newPhoto : mNewsContents
								.getListMobilePhoto()) {
							// Each photo is stored with createOrUpdate and then linked to this
							// item through a new relation row.
							newsPhotoDao.createOrUpdate(newPhoto);
							newsPhotoRelationDao.create(new NewsPhotoRelation(
									newPhoto, mNewsId));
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

					// If a database write throws, these copies are skipped, and the screen shows
					// text without the photo or related links.
					if (mNewsContents.getListMobilePhoto() != null) {
						mNewsPhotoList.addAll(mNewsContents.getListMobilePhoto());
					}

					if (mNewsContents.getRelativeNews() != null) {
						mRelativeNewsList.addAll(mNewsContents
								.getRelativeNews());
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(mNewsContentList.size() > 0) {
				// Display fields are taken from the first item; they stay null when nothing was
				// added.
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
			// 设置LoadingBar的可见性
			setLogoLayoutVisiblity(false);

			// Without a pushed item, the logo hides and the content views stay empty.
			if (mNewsContentList.size() > 0) {
				setNewsContent();
			}
		}
	}

}
