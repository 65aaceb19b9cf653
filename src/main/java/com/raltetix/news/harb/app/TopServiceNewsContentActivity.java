/*
 * Shows one service news article fetched from the network, and lets the user share it, resize its
 * body text or open related articles. onCreate reads the news id and the relative content URL from
 * the launching Intent, then binds the views and starts GetNewsContentTask. The task loads a
 * ServiceNewsContent in the background and copies its fields and lists into activity fields. Its
 * onPostExecute then calls setNewsContent, which fills the views and builds the related-news
 * links. Sharing reads mNewsContentUrl, mNewsContent and mPhotoUrl, so what it sends depends on
 * whether the task and setNewsContent have already run.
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
import android.util.TypedValue;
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
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.ServiceNewsContent;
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
import java.util.ArrayList;
import java.util.List;

public class TopServiceNewsContentActivity extends BaseActivity {
	private boolean mNewsIsCollect;// 是否被收藏
	private String mNewsContentUrl;// 新闻内容页面URL地址
	private ServiceNewsContent mNewsContents;// 新闻内容entity
	private String mNewsTitle;// 新闻标题
	private String mNewsContent;// 新闻内容
	private String mNewsId;// 新闻的Id
	private String mNewsTime;// 新闻更新时间
	private String mNewsSource;// 新闻的来源
	private String mPhotoUrl;// 图片地址

	/**
	 * Filled by GetNewsContentTask; only the first element is shown, and its cache path becomes
	 * mPhotoUrl.
	 */
	private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>();// 新闻图片集合
	private List<News> mRelativeNewsList = new ArrayList<News>();// 相关新闻集合
	/**
	 * Related items with news type 1, split out of mRelativeNewsList by setRelativedNews; type 2
	 * goes to mPhotoNewsList and other types to neither.
	 */
	private List<News> mTextNewsList = new ArrayList<News>();
	private List<News> mPhotoNewsList = new ArrayList<News>();
	private List<String> mPhotoUrlList = new ArrayList<String>();

	private LinearLayout mRelativeNewsLayout;// 相关新闻layout
	private RelativeLayout mPhotoLayout;// 图片的Layout
	private LinearLayout mLogoLayout;// logoLayout
	private LinearLayout mFootBar;
	private RelativeLayout mFootBarLayout;// 底部bar

	private ImageView mPhotoImage;
	private ImageButton mShareButton;// 分享按钮
	private ImageButton mCollectionButton;// 收藏按钮
	private ImageButton mFontSizeZoomButton;// 字体缩放按钮

	private TextView mNewsTitleText;// 标题
	private TextView mNewsTimeText;// 时间
	private TextView mNewsSourceText;// 来源
	private TextView mNewsContentText;// 内容

	private CacheImageLoader mCacheImageLoader;
	private TitleBar mTitleBar;

	private View mDivider;
	private AlertDialog mAlertDialog;// 对话框
	/**
	 * Body text size level used by initDialog: 1 = 21sp, 2 = 18sp, 3 = 15sp; it starts at 2.
	 */
	private int mFontSize = 2;

	/**
	 * Created only in the share button handler, so shareToWX must not run before that handler has.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content_layout);
		mNewsId = getIntent().getStringExtra("NEWS_ID");
		mNewsContentUrl = getIntent().getStringExtra("INTENT_NEWS_URL");
		mCacheImageLoader = new CacheImageLoader(this);
		findView();
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void findView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle(R.string.service);
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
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
		// execute runs onPreExecute at once on this thread, so the loading layout is shown before
		// initView binds the buttons.
		new GetNewsContentTask().execute();
	}

	/**
	 * 绑定点击事件处理器
	 */
	private void initView() {
		// 分享按钮点击事件
		mShareButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// A new API instance is created and registered on every share click, before the
				// item dialog appears.
				api = WXAPIFactory
						.createWXAPI(TopServiceNewsContentActivity.this, null);
				String APP_ID = "YOUR_WECHAT_APP_ID";
				api.registerApp(APP_ID);
				String[] mShares = getResources().getStringArray(
						R.array.shareo_source);
				new AlertDialog.Builder(TopServiceNewsContentActivity.this)
						.setTitle(R.string.share_news_to)
						.setItems(mShares, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item index decides the target, so the order of
								// R.array.shareo_source must match: 2 = WeChat chat, 3 = WeChat
								// timeline, 0 and 1 go to ShareNewsActivity, and any higher index
								// does nothing.
								if (which == 2) {// 微信
									if (!api.isWXAppInstalled()) {
										Toast.makeText(
												TopServiceNewsContentActivity.this,
												"未安装微信", Toast.LENGTH_SHORT)
												.show();
									} else {
										shareToWX(0);
									}
								} else if (which == 3) {
									// The timeline item checks only API support, not whether the
									// app is installed.
									if (!api.isWXAppSupportAPI()) {
										Toast.makeText(
												TopServiceNewsContentActivity.this,
												"不支持朋友圈分享",
												Toast.LENGTH_SHORT).show();
									} else {
										shareToWX(1);
									}
								} else if (which < 2) {
									Intent intent = new Intent();
									intent.setClass(
											TopServiceNewsContentActivity.this,
											ShareNewsActivity.class);
									// By now the task has prefixed the host onto this URL, and
									// shareToWX may have rewritten its .xml suffix to .html.
									intent.putExtra("NEWS_ADDRESS", mNewsContentUrl);
									intent.putExtra("NEWS_TYPE", 1);
									// The dialog index (0 or 1) is passed on as the share target.
									intent.putExtra("SHARE_ADDRESS", which);
									intent.putExtra("NEWS_CONTENTS", mNewsContent);
									intent.putExtra("PHOTO_NEWS_URL", mPhotoUrl);
									startActivity(intent);
								}
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		// 收藏按钮不做处理
		mCollectionButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
			}
		});

		// 字体缩放按钮点击事件处理
		mFontSizeZoomButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				View mAlertDialogView = getLayoutInflater().inflate(
						R.layout.settings_texttype_window_layout, null);
				mAlertDialog = new AlertDialog.Builder(
						TopServiceNewsContentActivity.this)
						.setTitle(R.string.text_type).setView(mAlertDialogView)
						.show();
				// Called after show() has assigned mAlertDialog, which the radio handlers dismiss.
				initDialog(mAlertDialogView);
			}
		});
	}

	/**
	 * 初始化字体大小
	 * 
	 * @param convertView
	 */
	private void initDialog(View convertView) {
		RadioButton mTextSize1 = (RadioButton) convertView
				.findViewById(R.id.text_type1);
		RadioButton mTextSize2 = (RadioButton) convertView
				.findViewById(R.id.text_type2);
		RadioButton mTextSize3 = (RadioButton) convertView
				.findViewById(R.id.text_type3);
		// Preselects the radio matching the current level; a value outside 1 to 3 leaves none
		// checked.
		if (mFontSize == 1) {
			mTextSize1.setChecked(true);
		} else if (mFontSize == 2) {
			mTextSize2.setChecked(true);
		} else if (mFontSize == 3) {
			mTextSize3.setChecked(true);
		}
		mTextSize1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice stores its level for the next time the dialog opens, applies the
				// size in sp and closes the dialog.
				mFontSize = 1;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
				mAlertDialog.dismiss();
			}
		});
		mTextSize2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontSize = 2;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				mAlertDialog.dismiss();
			}
		});
		mTextSize3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontSize = 3;
				mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 显示加载layout
	 * 
	 * @param isVisibility
	 */
	private void setLogoLayoutVisiblity(boolean isVisibility) {
		// The loading layout and the divider are always shown opposite to each other.
		mLogoLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		mDivider.setVisibility(isVisibility ? View.GONE : View.VISIBLE);
	}

	/**
	 * 给各个view赋值
	 */
	private void setNewsContent() {
		mNewsTitleText.setText(mNewsTitle);
		if (mNewsTime != null && mNewsTime.length() != 0) {
			// Keeps the first 19 characters, e.g. a "yyyy-MM-dd HH:mm:ss" prefix of a longer
			// timestamp; the string needs at least 19 characters. An empty publish time falls back
			// to the last update time.
			mNewsTimeText.setText(mNewsTime.substring(0, 19));
		} else {
			if (mNewsContents != null && mNewsContents.getLastUpdateTime() != null) {
				mNewsTimeText.setText(mNewsContents.getLastUpdateTime()
						.substring(0, 19));
			}
		}
		// With no source, the app name is shown as the source.
		if (mNewsSource != null && mNewsSource.length() != 0) {
			mNewsSourceText.setText(getString(R.string.news_source, mNewsSource));
		} else {
			mNewsSourceText.setText(getString(R.string.news_source,
					getString(R.string.app_name)));
		}
		// A null or empty body leaves the layout's text in place, which is also the result when
		// the fetch returned null.
		if (mNewsContent != null && mNewsContent.length() != 0) {
			mNewsContentText.setText(mNewsContent);
		}
		// 设置该文章的图片
		if (mNewsPhotoList.size() > 0
				&& mNewsPhotoList.get(0).getImageSrc() != null) {
			// The loader's callback sets the bitmap as the view's background rather than its
			// image.
			mPhotoLayout.setVisibility(View.VISIBLE);
			mCacheImageLoader.loadImage(mNewsPhotoList.get(0).getImageSrc(),
					mPhotoImage, false, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							targetView.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						}
					});
			// Local path where the cache loader keeps this image; shareToWX uses it as the
			// thumbnail only if a file exists there.
			mPhotoUrl = Settings.CACHE_PATH
					+ File.separator
					+ FileUtils.getFileFullNameByUrl(mNewsPhotoList.get(0)
							.getImageSrc());
		}
		// 设置相关报道
		setRelativedNews();
	}

	/**
	 * 设置相关新闻
	 */
	private void setRelativedNews() {
		// Each related title becomes an underlined blue TextView tagged with its index in
		// mRelativeNewsList, which the touch listener reads back.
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
	 * 点击相关新闻时打开对应的新闻内容
	 */
	private android.view.View.OnTouchListener relativewNewsListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch unconsumed; with no related news nothing opens.
			if (mRelativeNewsList == null || mRelativeNewsList.size() == 0) {
				return false;
			}
			// The tag is the index set in setRelativedNews.
			String news_id = mRelativeNewsList.get((Integer) v.getTag())
					.getId();

			// The position is looked up in mTextNewsList, and that list is handed to the new
			// activity.
			goTextNewsContent(findNewsPosition(news_id, mTextNewsList), news_id,
					mTextNewsList);

			return false;
		}
	};

	/**
	 * 找到点击新闻的编号
	 * 
	 * @param newsId
	 * @param newsDataList
	 * @return 从1开始的编号，未找到时为0
	 */
	private int findNewsPosition(String newsId, List<News> newsDataList) {
		// Returns the 1-based index of the last entry whose id equals newsId by == (reference), or
		// 0 when none does, e.g. a match at index 2 gives 3.
		int j = 0;
		for (int i = 0; i < newsDataList.size(); i++) {
			if (newsDataList.get(i).getId() == newsId) {
				j = i + 1;
			}
		}
		return j;
	}

	/**
	 * 进入文字新闻内容
	 * 
	 * @param position
	 * @param newsId
	 * @param mColumnNewsDataList
	 */
	private void goTextNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {
		Intent intent = new Intent();
		// Opens another instance of this same activity for the related item.
		intent.setClass(this, TopServiceNewsContentActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		// The URL comes from the related list entry whose id equals newsId by equals(); with
		// duplicates, the last one wins.
		for (News news : mRelativeNewsList)
			if (news.getId().equals(newsId)) intent.putExtra("INTENT_NEWS_URL", news.getHtmlContentUrl());
		intent.putExtra("NEWS_POSITION", position);
		// The cast needs an ArrayList; the lists passed here are created as ArrayLists.
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<News>) mColumnNewsDataList);
		startActivityForResult(intent, 0);
	}

	/**
	 * 获取新闻内容的异步处理
	 *
	 */
	private class GetNewsContentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			setLogoLayoutVisiblity(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clears the lists so that only this response's photos and related items remain.
			mNewsPhotoList.clear();
			mRelativeNewsList.clear();
			// The intent supplies a relative path, and the host is prepended here once per task
			// run.
			mNewsContentUrl="http://cmsapi.api.newsapp.example"+mNewsContentUrl;
			StaticAccessor apiAccessor = new StaticAccessor(
					(TopServiceNewsContentActivity.this));
			// A null result leaves every news field null, so setNewsContent shows only the
			// fallbacks.
			mNewsContents = apiAccessor.execute(mNewsContentUrl, new Object(), ServiceNewsContent.class);
			
			if (mNewsContents != null) {
				// The id from the launching intent is stored on the parsed content.
				mNewsContents.setId(String.valueOf(mNewsId));
				if (mNewsContents.getListMobilePhoto() != null) {
					mNewsPhotoList.addAll(mNewsContents.getListMobilePhoto());
				}
				if (mNewsContents.getRelativeNews() != null) {
					mRelativeNewsList.addAll(mNewsContents.getRelativeNews());
				}
				mNewsContent = mNewsContents.getContent();
				mNewsTitle = mNewsContents.getTitle();
				mNewsTime = mNewsContents.getPublishDateTime();
				mNewsSource = mNewsContents.getNewsSource();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the loading layout first, then fills the views from the fields set in
			// doInBackground.
			setLogoLayoutVisiblity(false);
			setNewsContent();
		}
	}

	public void shareToWX(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		// Cuts the URL at its first ".xml" and appends ".html", e.g. ".../123.xml" becomes
		// ".../123.html". The field is overwritten, so a later call finds no ".xml" and keeps the
		// URL.
		int pos = mNewsContentUrl.indexOf(".xml");
		if (pos != -1) {
			char[] buf = new char[pos];
			mNewsContentUrl.getChars(0, pos, buf, 0);
			mNewsContentUrl = String.valueOf(buf) + ".html";
		}
		webpage.webpageUrl = mNewsContentUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "";
		// Text longer than 116 characters is replaced by a 116-character piece plus "...". It is
		// stored back into mNewsContent, so later shares also get the shortened text.
		if (mNewsContent != null && mNewsContent.length() > 116)
			mNewsContent = mNewsContent.substring(1, 117) + "...";
		msg.description = mNewsContent;

		if ((mPhotoUrl != null) && (mPhotoUrl.length() > 0)
				&& (new File(mPhotoUrl).exists())) {
			// The first decode reads only the size. The second decode samples the image down so
			// that its longer side is near 100 px: inSampleSize = ceil(longer side / 100).
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mPhotoUrl, options);

			options.inJustDecodeBounds = false;

			options.inSampleSize = 1;

			if (options.outWidth > options.outHeight) {
				if (options.outWidth >= 100) {
					// For example, 640x480 gives ceil(6.4) = 7. The decoder rounds this down to a
					// power of two, 4, so the result is 160x120.
					options.inSampleSize = (int) Math.ceil(options.outWidth
							/ (100.0));
				}

			} else if (options.outHeight >= 100) {
				options.inSampleSize = (int) Math.ceil(options.outHeight
						/ (100.0));
			}

			Bitmap bim = BitmapFactory.decodeFile(mPhotoUrl, options);
			msg.thumbData = bmpToByteArray(bim, true);
		} else {
			// Without a cached photo file, the launcher icon is used as the thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray(thumb, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp suffix gives each request its own transaction id, e.g. "webpage" followed
		// by the current milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// 0 sends to a chat session; any other value posts to the timeline.
		if (type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		// sendReq returns false when the request cannot be handed to WeChat.
		if (!api.sendReq(req)) {
			Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
		}
	}

	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 60 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 60, output);
		// After recycling, the caller must not use the bitmap again; the bytes are already written
		// to the stream.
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
		// A null type yields just the current milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
