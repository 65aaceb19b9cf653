/*
 * Shows one news article whose relative URL and numeric id arrive in the launching intent.
 * GetNewsContentTask first looks the article up in the local database by id; if it is not there,
 * the task downloads it and stores it together with its photos and related news. The task then
 * copies the first content record into plain fields, and setNewsContent turns those fields into
 * the title, time, source, body, first photo and related-news links. The share, collect and
 * font-size buttons stay unclickable until the task finds content, because their handlers read the
 * fields it fills. Back, from either the key or the title bar, opens MainActivity and finishes
 * this screen.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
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

public class LoadingShowNewsActivity extends BaseActivity {

	private TitleBar mTitleBar;

	private LinearLayout mFootBar;

	private ImageButton mShareButton;

	private ImageButton mCollectionButton;

	private ImageButton mFontSizeZoomButton;

	private ImageButton mNextPageButton;

	private LinearLayout mLogoLayout;

	private View mDivider;

	private TextView mNewsTitleText;

	private TextView mNewsTimeText;

	private TextView mNewsSourceText;

	private TextView mNewsContentText;

	private ImageView mPhotoImage;

	private RelativeLayout mPhotoLayout;

	private ImageView mShareButtonLight;

	private ImageView mCollectionButtonLight;

	private ImageView mWordSizeButtonLight;

	private ImageView mPageUpButtonLight;

	private ImageView mPageDownButtonLight;

	private AlertDialog mAlertDialog;

	private RelativeLayout mFootBarLayout;

	/**
	 * Filled by the load task. Only the first photo is shown, but the whole list is handed to
	 * RelatedPicturesActivity when the photo is tapped.
	 */
	private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>();

	/**
	 * 内容集合
	 */
	private List<NewsContent> mNewsContentList = new ArrayList<NewsContent>();

	/**
	 * 当前新闻ID
	 */
	private String mNewsId;

	/**
	 * 当前新闻标题
	 */
	private String mNewsTitle;

	/**
	 * 当前新闻时间
	 */
	private String mNewsTime;

	/**
	 * 当前新闻来源
	 */
	private String mNewsSource;

	/**
	 * 当前新闻内容
	 */
	private String mNewsContent;

	/**
	 * Built in doInBackground as a fixed host followed by mAboutUrl. shareToWX rewrites it in
	 * place from an .xml to an .html address, and collectionNews derives the same .html form
	 * without changing it.
	 */
	private String mNewsContentUrl;

	/**
	 * 当前新闻操作的位置
	 */
	private int mNewsPosition;

	private long mColumnId;

	/**
	 * 应用数据实体
	 */
	private NewsContent mNewsContents;

	/**
	 * Loads the first photo asynchronously; its cached file is later read back through mPhotoUrl
	 * to make the share thumbnail.
	 */
	private CacheImageLoader mCacheImageLoader;

	private LinearLayout mNewsPhotoLayout;

	/**
	 * 是否全屏显示
	 */
	private boolean mContentFullScreenFlag = true;

	/**
	 * goNextNews only advances while this is true, and both related-news handlers set it to false
	 * before leaving.
	 */
	private boolean mNextPageFlag = false;

	private boolean mClickPhotoFlag = true;

	private String mAboutUrl;

	private LinearLayout mRelativeNewsLayout;

	/**
	 * Related news for the current article, in load order. setRelativedNews splits it by news type
	 * into mTextNewsList (type 1) and mPhotoNewsList (type 2).
	 */
	private List<News> mRelativeNewsList = new ArrayList<News>();
	private List<News> mTextNewsList = new ArrayList<News>();
	private List<News> mPhotoNewsList = new ArrayList<News>();

	/**
	 * 该栏目新闻列表集合
	 */
	private List<Article> mNewsDataList = new ArrayList<Article>();

	/**
	 * 相关图片链接
	 */
	private List<String> mPhotoUrlList = new ArrayList<String>();

	/**
	 * 是否收藏
	 */
	private boolean mNewsIsCollect;

	private String mColumnName;

	/**
	 * Created and registered again on each share click, so shareToWX must only run after that
	 * click has set it.
	 */
	private IWXAPI api;

	/**
	 * Local cache path of the first photo. shareToWX uses it only if the file exists, so a photo
	 * that has not finished downloading falls back to the launcher icon.
	 */
	private String mPhotoUrl;

	/**
	 * Column names passed to queryForEq on the detail, news and relation DAOs.
	 */
	private final String ID = "Id";
	private final String PARENT_NEWS_ID = "ParentNewsId";
	/**
	 * Values 1, 2 and 3 pick the radio button that initDialog checks and map to 21, 18 and 15 sp.
	 * The default of 2 checks the middle button.
	 */
	private int mFontSize = 2;

	/**
	 * The intent values must be read before findView, because findView starts the load task, which
	 * reads mNewsId and mAboutUrl. The image loader must also exist before the task finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingshownews_layout);
		Intent intenturl = getIntent();
		mAboutUrl = intenturl.getStringExtra("mabouturl");
		// A missing extra gives 0, so the article is then looked up and stored under the id "0".
		mId = intenturl.getIntExtra("mId", 0);
		mNewsId = String.valueOf(mId);
		mCacheImageLoader = new CacheImageLoader(this);
		findView();
		initView();
	}

	/**
	 * Back starts MainActivity with INTENT_CHECK_UPDATE set and finishes, as the title-bar back
	 * button does. Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(LoadingShowNewsActivity.this,
					MainActivity.class);
			intent.putExtra("INTENT_CHECK_UPDATE", true);
			startActivity(intent);
			finish();
		}
		return false;
	}

	private void findView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle("");
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				Intent intent = new Intent(LoadingShowNewsActivity.this,
						MainActivity.class);
				intent.putExtra("INTENT_CHECK_UPDATE", true);
				startActivity(intent);
				finish();
			}
		});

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

		mShareButton = (ImageButton) findViewById(R.id.share_btn);
		mCollectionButton = (ImageButton) findViewById(R.id.collect_btn);
		mFontSizeZoomButton = (ImageButton) findViewById(R.id.font_btn);

		// Starting the task here needs mLogoLayout and mDivider to be found first, since
		// onPreExecute runs synchronously inside execute and toggles them.
		new GetNewsContentTask().execute();
	}

	private void initView() {
		mShareButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The registration runs before the dialog opens, so the scene handlers below can
				// query the API at once.
				api = WXAPIFactory.createWXAPI(LoadingShowNewsActivity.this,
						null);
				api.registerApp("WECHAT_APP_ID");
				final String[] mShares = getResources().getStringArray(
						R.array.shareo_source);
				new AlertDialog.Builder(LoadingShowNewsActivity.this)
						.setTitle(R.string.share_news_to)
						.setItems(mShares,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Item indices are fixed by the order of the shareo_source
										// array. Indices 0 and 1 go to ShareNewsActivity with the
										// index as SHARE_ADDRESS, 2 shares to a chat, 3 to the
										// timeline, and any higher index does nothing.
										if (which == 2) {// 微信
											if (api.isWXAppInstalled()) {
												shareToWX(SendMessageToWX.Req.WXSceneSession);
											} else {
												Toast.makeText(
														LoadingShowNewsActivity.this,
														"未安装微信", Toast.LENGTH_SHORT).show();
											}
										} else if (which == 3) {
											// The timeline needs isWXAppSupportAPI rather than
											// just an installed app.
											if (api.isWXAppSupportAPI()) {
												shareToWX(SendMessageToWX.Req.WXSceneTimeline);
											} else {
												Toast.makeText(
														LoadingShowNewsActivity.this,
														"不支持朋友圈分享", Toast.LENGTH_SHORT)
														.show();
											}

										} else if (which < 2) {
											Intent intent = new Intent();
											intent.setClass(
													LoadingShowNewsActivity.this,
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
				collectionNews();
			}
		});

		mFontSizeZoomButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				View mAlertDialogView = getLayoutInflater().inflate(
						R.layout.settings_texttype_window_layout, null);
				mAlertDialog = new AlertDialog.Builder(
						LoadingShowNewsActivity.this)
						.setTitle(R.string.text_type)
						.setView(mAlertDialogView).show();
				// Called after show() has assigned mAlertDialog, so the radio handlers can dismiss
				// it.
				initDialog(mAlertDialogView);
			}
		});

		// These stay off until onPostExecute finds content; otherwise a handler could read a null
		// URL or empty content list. onPostExecute runs after onCreate returns, so its
		// setClickable(true) always comes after these calls.
		mShareButton.setClickable(false);
		mCollectionButton.setClickable(false);
		mFontSizeZoomButton.setClickable(false);
	}

	/**
	 * Checks the button matching mFontSize; each button then stores its level, resizes only the
	 * body text and closes the dialog. For example, choosing text_type3 sets level 3 and 15 sp,
	 * and the next time the dialog opens text_type3 is checked.
	 */
	private void initDialog(View convertView) {
		RadioButton mTextSize1 = (RadioButton) convertView
				.findViewById(R.id.text_type1);
		RadioButton mTextSize2 = (RadioButton) convertView
				.findViewById(R.id.text_type2);
		RadioButton mTextSize3 = (RadioButton) convertView
				.findViewById(R.id.text_type3);
		if (mFontSize == 1) {
			mTextSize1.setChecked(true);
		} else if (mFontSize == 2) {
			mTextSize2.setChecked(true);
		} else if (mFontSize == 3) {
			mTextSize3.setChecked(true);
		}
		mTextSize1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mFontSize = 1;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
				mAlertDialog.dismiss();
			}
		});
		mTextSize2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mFontSize = 2;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				mAlertDialog.dismiss();
			}
		});
		mTextSize3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mFontSize = 3;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 下一页处理
	 */
	private void goNextNews() {
		// mNewsPosition is 1-based, so the new id comes from index position-1. For example,
		// position 2 of 5 becomes 3 and takes the id at index 2. Once position equals the list
		// size, only the end-page toast appears.
		if (mNextPageFlag && mNewsPosition != mNewsDataList.size()) {
			mNewsPosition++;
			mNewsId = String.valueOf(mNewsDataList.get(mNewsPosition - 1)
					.getId());
			Toast.makeText(this,
					getString(R.string.now_page, mNewsPosition), Toast.LENGTH_SHORT)
					.show();
		} else if (mNewsPosition == mNewsDataList.size()) {
			Toast.makeText(this, getString(R.string.end_page),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Integer id from the intent. It is the source of mNewsId and is also stored as the id of a
	 * collected Article.
	 */
	private int mId;

	/**
	 * 是否显示正在加载
	 *
	 * @param isVisibility
	 */
	private void setLogoLayoutVisiblity(boolean isVisibility) {
		// The loading logo and the divider are shown alternately, never both.
		mLogoLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		mDivider.setVisibility(isVisibility ? View.GONE : View.VISIBLE);
	}

	/**
	 * Only called when mNewsContentList is non-empty, which makes get(0) below valid. The time
	 * shown is the first 19 characters of the publish time, or of the first record's last-update
	 * time when there is no publish time.
	 */
	private void setNewsContent() {
		mNewsTitleText.setText(mNewsTitle);
		if (mNewsTime != null && mNewsTime.length() != 0) {
			mNewsTimeText.setText(mNewsTime.substring(0, 19));
		} else {
			if (mNewsContentList.get(0).getLastUpdateTime() != null)
				mNewsTimeText.setText(mNewsContentList.get(0)
						.getLastUpdateTime().substring(0, 19));
		}

		// An empty or missing source is shown as the app name.
		if (mNewsSource != null && mNewsSource.length() != 0)
			mNewsSourceText.setText(getString(R.string.news_source, mNewsSource));
		else
			mNewsSourceText.setText(getString(R.string.news_source, getString(R.string.app_name)));

		if (mNewsContent != null && mNewsContent.length() != 0)
			mNewsContentText.setText(mNewsContent);

		if (mNewsPhotoList.size() > 0) {
			if (mNewsPhotoList.get(0).getImageSrc() != null) {
				mPhotoLayout.setVisibility(View.VISIBLE);
				mCacheImageLoader.loadImage(mNewsPhotoList.get(0)
						.getImageSrc(), mPhotoImage, false,
						new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								targetView
										.setBackgroundDrawable(new BitmapDrawable(
												bitmap));
							}
						});
				// Derived from the image URL with the same FileUtils helper and cache directory,
				// so shareToWX can find the downloaded file on disk.
				mPhotoUrl = new StringBuilder().append(Settings.CACHE_PATH)
						.append(File.separator)
						.append(FileUtils.getFileFullNameByUrl(mNewsPhotoList
								.get(0).getImageSrc())).toString();
			}
		}
		// Set even when there are no photos. The cast works because mNewsPhotoList is created as
		// an ArrayList.
		mPhotoImage.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent it = new Intent();
				it.setClass(LoadingShowNewsActivity.this,
						RelatedPicturesActivity.class);
				it.putParcelableArrayListExtra("INTENT_LIST_TUPIAN",
						(ArrayList<? extends Parcelable>) mNewsPhotoList);
				startActivity(it);
			}
		});

		setRelativedNews();
	}

	/**
	 * The view tag is the index in mRelativeNewsList given by setRelativedNews. The news type
	 * chooses the text or photo screen and the group list to pass with it. Returning false leaves
	 * the touch unconsumed.
	 */
	private View.OnTouchListener relativewNewsListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (mRelativeNewsList != null && mRelativeNewsList.size() != 0) {
				String newsId = mRelativeNewsList.get((Integer) v.getTag())
						.getId();
				if (mRelativeNewsList.get((Integer) v.getTag()).getNewsType() == 1) {

					goTextNewsContent(findNewsPosition(newsId, mTextNewsList),
							newsId, mTextNewsList);
				} else if (mRelativeNewsList.get((Integer) v.getTag())
						.getNewsType() == 2) {
					goPhotoNewsContent(findNewsPosition(newsId, mPhotoNewsList),
							newsId, mPhotoNewsList);
				}
			}
			return false;
		}
	};

	/**
	 * 显示相关新闻链接，并按类型（1 文字，2 图片）分组
	 */
	private void setRelativedNews() {
		// Each link is an underlined blue TextView tagged with its index. Types are grouped at the
		// same time; for example, types [1, 2, 1] put items 0 and 2 in mTextNewsList and item 1 in
		// mPhotoNewsList.
		if (mRelativeNewsList.size() > 0) {
			mRelativeNewsLayout.setVisibility(View.VISIBLE);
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

	/**
	 * Returns a 1-based position, matching goNextNews; the last match wins and 0 means not found.
	 * For ids [a, b, c], "c" gives 3.
	 */
	private int findNewsPosition(String newsId, List<News> newsDataList) {
		int position = 0;
		for (int i = 0; i < newsDataList.size(); i++) {
			if (TextUtils.equals(newsDataList.get(i).getId(), newsId))
				position = i + 1;
		}
		return position;
	}

	/**
	 * NEWS_POSITION is the 1-based index found in the passed list, so the target screen can page
	 * within that text-only group.
	 */
	private void goTextNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {
		mNextPageFlag = false;
		mClickPhotoFlag = false;
		Intent intent = new Intent();
		intent.setClass(this, NewsContentActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		intent.putExtra("NEWS_POSITION", position);
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mColumnNewsDataList);
		startActivityForResult(intent, 0);
	}

	/**
	 * Same as goTextNewsContent, but opens PhotoNewsActivity with the photo-only group.
	 */
	private void goPhotoNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {
		mNextPageFlag = false;
		mClickPhotoFlag = false;
		Intent intent = new Intent();
		intent.setClass(this, PhotoNewsActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		intent.putExtra("NEWS_POSITION", position);
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mColumnNewsDataList);
		startActivityForResult(intent, 0);

	}

	/**
	 * Runs on the task's background thread. mNewsIsCollect comes from idExists; the queryForId
	 * result is not used. The article is recorded as read once, because create is skipped when the
	 * id already exists.
	 */
	private void checkCollectNews(String newsId) {
		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
			favoriteNewsDao.queryForId(newsId);
			mNewsIsCollect = favoriteNewsDao.idExists(newsId);
			// 已阅读状态
			NewsReadDao newsReadDao = new NewsReadDao(getHelper());
			// 判断指定Id是否存在
			if (!newsReadDao.idExists(mNewsId)) {
				newsReadDao.create(mNewsId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新闻页面内收藏功能
	 */
	private void collectionNews() {
		// Acts only after content has loaded and only once per screen. The flag is set before the
		// insert, so later taps do nothing whether or not the insert succeeds.
		if (mNewsContentList != null && mNewsContentList.size() > 0) {
			if (!mNewsIsCollect) {
				mNewsIsCollect = true;
				try {
					FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(
							getHelper());
					Log.i("xxxx", "xxxx");
					Log.i("收藏xx", "" + mNewsDataList.toString());
					Article article = new Article();
					article.setId(mId);
					article.setType(1);
					article.setTitle(mNewsTitle);
					int xmlIndex = mNewsContentUrl.indexOf(".xml");
					// Everything from ".xml" on is replaced, so "/a/b.xml?x" becomes "/a/b.html";
					// a URL without ".xml" is kept as is.
					article.setUrl(xmlIndex != -1 ? mNewsContentUrl.substring(0, xmlIndex) + ".html" : mNewsContentUrl);
					favoriteNewsDao.create(article, 0);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private class GetNewsContentTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Shows the loading logo before the background work starts.
		 */
		@Override
		protected void onPreExecute() {
			setLogoLayoutVisiblity(true);
			super.onPreExecute();
		}

		/**
		 * Cache first: if detail rows exist for mNewsId, photos and related news come from the
		 * database; otherwise the article is downloaded and saved. The lists are cleared first so
		 * a rerun does not duplicate entries.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			mNewsPhotoList.clear();
			mNewsContentList.clear();
			mRelativeNewsList.clear();
			mNewsContentUrl = "http://cmsapi.news.example" + mAboutUrl;
			try {
				NewsDetailDao newsDetailDao = new NewsDetailDao(getHelper());
				NewsPhotoRelationDao newsPhotoRelationDao = new NewsPhotoRelationDao(
						getHelper());
				NewsPhotoDao newsPhotoDao = new NewsPhotoDao(getHelper());

				if (newsDetailDao.queryForEq(ID, mNewsId) != null
						&& newsDetailDao.queryForEq(ID, mNewsId).size() > 0) {
					mNewsContentList.addAll(newsDetailDao.queryForEq(ID,
							mNewsId));
					mNewsPhotoList.addAll(newsPhotoDao.getNewsPhoto(mNewsId));
					NewsDao newsDao = new NewsDao(getHelper());
					NewsRelationDao newsRelationDao = new NewsRelationDao(
							getHelper());
					// Each relation row holds a related news id, and the full News rows are
					// fetched by that id.
					for (NewsRelation newsRelation : newsRelationDao
							.queryForEq(PARENT_NEWS_ID, mNewsId)) {
						mRelativeNewsList.addAll(newsDao.queryForEq(ID,
								newsRelation.getNews().getId()));
					}
				} else {
					StaticAccessor apiAccessor = new StaticAccessor(
							LoadingShowNewsActivity.this);
					mNewsContents = apiAccessor.execute(mNewsContentUrl,
							new Object(), NewsContent.class);
					if (mNewsContents != null) {
						// The fetched record takes the intent id, so the next visit finds it
						// through queryForEq on Id.
						mNewsContents.setId(String.valueOf(mNewsId));
						newsDetailDao.createOrUpdate(mNewsContents);

						if (mNewsContents.getListMobilePhoto() != null) {
							for (NewsPhoto newPhoto : mNewsContents
									.getListMobilePhoto()) {
								newsPhotoDao.createOrUpdate(newPhoto);
								// Each photo is linked to the parent id, which lets
								// getNewsPhoto(mNewsId) return it on the cached path.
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
								newsRelationDao
										.create(new NewsRelation(news, mNewsId));
							}
						}
						// The fetched objects are also added directly, so the first display does
						// not need to read back what was just stored.
						mNewsContentList.add(mNewsContents);
						if (mNewsContents.getListMobilePhoto() != null)
							mNewsPhotoList
									.addAll(mNewsContents.getListMobilePhoto());
						if (mNewsContents.getRelativeNews() != null)
							mRelativeNewsList.addAll(mNewsContents
									.getRelativeNews());
					}
				}
				// Runs on both paths, even when the download returned null.
				checkCollectNews(mNewsId);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Copies the first record into plain fields on the background thread; onPostExecute
			// reads them on the main thread afterwards.
			if (mNewsContentList.size() > 0) {
				mNewsContent = mNewsContentList.get(0).getContent();
				mNewsTitle = mNewsContentList.get(0).getTitle();
				mNewsTime = mNewsContentList.get(0).getPublishDateTime();
				mNewsSource = mNewsContentList.get(0).getNewsSource();
			}

			return null;
		}

		/**
		 * If nothing loaded, the views stay empty and the buttons stay unclickable.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setLogoLayoutVisiblity(false);
			if (mNewsContentList.size() > 0) {
				setNewsContent();
				// 内容加载后按钮可用
				mShareButton.setClickable(true);
				mCollectionButton.setClickable(true);
				mFontSizeZoomButton.setClickable(true);
			}
		}

	}

	/**
	 * 新闻分享
	 *
	 * @param type
	 */
	public void shareToWX(int type) {
		// Rewrites mNewsContentUrl itself from ".xml" to ".html". On a second share the rewritten
		// URL no longer contains ".xml" and is left as it is.
		WXWebpageObject webpage = new WXWebpageObject();
		int index = mNewsContentUrl.indexOf(".xml");
		if (index != -1) {
			char[] buf = new char[index];
			mNewsContentUrl.getChars(0, index, buf, 0);
			mNewsContentUrl = String.valueOf(buf) + ".html";
		}
		webpage.webpageUrl = mNewsContentUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "";
		// Text longer than 116 characters becomes characters 1 to 116 plus "...". This overwrites
		// mNewsContent, so later shares send the shortened text.
		if (mNewsContent != null && mNewsContent.length() > 116) {
			mNewsContent = mNewsContent.substring(1, 117) + "...";
		}
		msg.description = mNewsContent;
		if (mPhotoUrl != null && mPhotoUrl.length() > 0
				&& new File(mPhotoUrl).exists()) {
			// Reads only the image bounds first, then decodes with a sample size that brings the
			// longer side to about 100 px. For example, 800x600 is landscape, giving ceil(800/100)
			// = 8 and a bitmap of about 100x75; 90x90 keeps a sample size of 1.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mPhotoUrl, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			if (options.outWidth > options.outHeight) {// 横向
				if (options.outWidth >= 100) {
					options.inSampleSize = (int) Math
							.ceil((double) options.outWidth / 100);
				}
			} else {// 纵向
				if (options.outHeight >= 100) {
					options.inSampleSize = (int) Math
							.ceil((double) options.outHeight / 100);
				}
			}
			Bitmap bim = BitmapFactory.decodeFile(mPhotoUrl, options);
			msg.thumbData = bmpToByteArray(bim, true);// 设置缩略图
		} else {
			// Without a cached photo, the launcher icon becomes the thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray(thumb, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		// Any type other than 0 selects the timeline scene.
		if (type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		if (!api.sendReq(req)) {
			Toast.makeText(LoadingShowNewsActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 图片转化为bytes
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// PNG is lossless, so the quality argument of 60 does not change the output. The bitmap is
		// recycled right after compressing, so callers must not use it again.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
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

	/**
	 * Adds the current time in milliseconds to the type, for example "webpage" followed by the
	 * millisecond count; a null type gives only the count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
