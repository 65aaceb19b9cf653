/*
 * Shows one article in a WebView and surrounds it with native reading tools: a comment box with a
 * live comment count, a favorite toggle, three font sizes, sharing to WeChat, QQ or a separate
 * share screen, and first-run guide overlays. onCreate reads the Article and column data from the
 * launching Intent, binds views and listeners, configures and loads the WebView, then reads the
 * favorite state and starts a background comment-count request. Links tapped in the page go
 * through shouldOverrideUrlLoading, which sends them to a video player, the dialer, the photo
 * viewer, another article screen or back into the WebView, adding user id and token headers only
 * for the article's own host. The page and the activity share jsonImages, mFontSize and the
 * comment count text, and several paths read and update each of them.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.GetWebNewsPhotoListResult;
import com.raltetix.news.harb.data.GetWebNewsPhotoResult;
import com.raltetix.news.harb.data.NewsCommentListParam;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.NewsCommentParam;
import com.raltetix.news.harb.net.data.NewsCommentResult;
import com.raltetix.news.harb.task.ActionTask;
import com.google.gson.Gson;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.util.FileUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class WebNewsActivity extends BaseActivity {

	private ImageButton mBack;

	private TextView mTitle;

	private LinearLayout mFootBar;

	private ImageButton mShare;

	private ImageButton mCollect;

	private ImageButton mFont;

	private ImageButton mCancel;

	private ImageButton mMenu;

	private AlertDialog mAlertDialog;

	private WebView mWebView;

	private RelativeLayout mInputBar;

	private LinearLayout mInputCommentBtn;

	private EditText mInputText;

	private ImageButton mSendBtn;

	private TextView mCommentCnt;

	/**
	 * Comes from the NEWS_DATA_LIST extra; almost every method below reads it without a null
	 * check, so the launching Intent must carry it.
	 */
	private Article mArticle;

	private long mColumnId;

	/**
	 * When true the foot bar and menu button stay hidden, and the guide overlays and the foot-bar
	 * collapse on input focus are skipped.
	 */
	private boolean mMenuVisible;

	private String mColumnName;

	private int mModuleId;

	private Tencent mTencent;

	private IWXAPI api;

	private QQAuth mQQAuth;

	private QQShare mQQShare = null;

	/**
	 * Holds only the result of the lookup in queryNewFavorite; later toggles read the collect
	 * button's tag instead.
	 */
	private boolean isFavorite = false;

	private FrameLayout mwWindowLayout;

	/**
	 * Matched in onActivityResult so that comments posted from the comment list are added to the
	 * count shown here.
	 */
	private final int COMMENT_REQUEST_CODE = 101;

	/**
	 * Makes the stored font size get pushed into the page once, on the first finished load,
	 * instead of after every navigation inside the WebView.
	 */
	private boolean isFirstFont = true;

	/**
	 * Radio choice 1, 2 or 3, matching zoom factors 1.2, 1 and 0.8; initDialog uses it to
	 * preselect the button.
	 */
	private int mFontSize = 2;

	/**
	 * Image JSON handed over by the page through the "demo" bridge; it stays null until the page
	 * calls setImageJson, and toJsonPhoto parses it for localImage links.
	 */
	private String jsonImages;

	@Override
	public void onBackPressed() {
		// 按返回健退出界面
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The result code is tested before the request code, so any child activity that returns 6,
		// such as the login screen opened by isLogin, makes the page's vote config get sent again.
		if (6 == resultCode) {
			setVoteConfig();
		} else if (requestCode == COMMENT_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// The returned count is added to the number shown; empty text counts as zero, so "12"
			// plus 3 gives "15" and "" plus 3 gives "3".
			int count = intent.getIntExtra("successCount", 0);
			if(TextUtils.isEmpty(mCommentCnt.getText())) {
				mCommentCnt.setText(String.valueOf(count));
			}else {
				mCommentCnt.setText(String.valueOf(Integer.parseInt((mCommentCnt.getText().toString())) + count));
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_news_layou);
		// initData must run first because initView reads mMenuVisible and the later calls read
		// mArticle; initView must come before registerListener and initWebView because both use
		// the bound views.
		initData();
		initView();
		registerListener();
		initWebView();
		queryNewFavorite();
		new GetCommentCountTask().execute();
		if (mMenuVisible != true) {
			// At most one guide starts here: the add-guide wins when its flag is set, and each
			// flag is cleared before its guide shows so it appears only once.
			if (AppContents.getPreferences().ismGuideWebNewsAddFlg()) {
				AppContents.getPreferences().setmGuideWebNewsAddFlg(false);
				showGuide(R.drawable.guide_web_news_add);
			} else if (AppContents.getPreferences().ismGuideWebNewsFlg()) {
				mFootBar.setVisibility(View.VISIBLE);
				mMenu.setVisibility(View.INVISIBLE);
				AppContents.getPreferences().setmGuideWebNewsFlg(false);
				showGuide(R.drawable.guide_web_news);
			}
		}
	}

	@Override
	protected void onResume() {
		// Clearing focus makes the focus listener hide the send button when the box is empty, and
		// the keyboard is hidden whenever the screen comes back.
		mInputText.clearFocus();
		/* 隐藏软键盘 */
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the vertical band of the input bar is tested, so a tap anywhere above or below it
		// drops focus and hides the keyboard, while a tap beside the bar in the same band keeps
		// it; the event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Rect rect = new Rect();
			mInputBar.getGlobalVisibleRect(rect);
			if (ev.getY() < rect.top || ev.getY() > rect.bottom) {
				mInputText.clearFocus();
				/* 隐藏软键盘 */
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void initWebView() {
		// The dialog is dismissed by onPageFinished, so it stays up until the first page finishes
		// loading.
		final ProgressDialog mDialog = new ProgressDialog(this);
		mDialog.cancel();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setTitle(R.string.app_name);
		mDialog.setMessage(getText(com.raltetix.news.harb.R.string.loading));
		mDialog.show();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAppCacheEnabled(false);

		// 为原UserAgent添加自定义值
		webSettings.setUserAgentString(webSettings.getUserAgentString()
				+ "qianchen");

		// Headers for the first load carry the user id and session token; links followed later go
		// through the header logic in shouldOverrideUrlLoading.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserIdx", String.valueOf(AppContents.getUserInfo().getUserId()));
		map.put("UserToken",
				String.valueOf(AppContents.getUserInfo().getSessionId()));
		map.put("user-agent", "qianchen");
		mWebView.loadUrl(mArticle.getUrl(), map);

		// Registered as window.demo; onPageFinished calls its setImageJson with the inner HTML of
		// the page's ImageJson element.
		mWebView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void setImageJson(String str) {
				jsonImages = str;
			}
		}, "demo");

		mWebView.setWebViewClient(new WebViewClient() {
			// The tests run in order and the first match wins; every branch ends by returning
			// true, so the WebView never loads a link on its own and only the explicit loadUrl
			// calls below load anything.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果是MP4则调用播放器播放，否则在webview中处理
				if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					startActivity(intent);
					return true;
				} else if (url.startsWith("http://vote")) {
					isLogin();
				} else if (url.endsWith(".apk") || url.endsWith(".APK")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				} else if (url.equals("http://www.news-portal.example/")) {
					gotoNewsCommentList();
				} else if (url.indexOf("#IsLogin") != -1 && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mArticle.getUrl()).getHost())) {
					boolean islogin = isLogin();
					if (islogin) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("UserIdx", String.valueOf(AppContents
								.getUserInfo().getUserId()));
						map.put("UserToken", String.valueOf(AppContents
								.getUserInfo().getSessionId()));
						view.loadUrl(url, map);
					}
				} else if (url.indexOf("#{") != -1 || url.toUpperCase().indexOf("#%7B") != -1) {
					action("01",
							mColumnId, mColumnName,
							"6");
					toJson(url);
				} else if (url.startsWith("tel:")) {
					Intent phoneIntent = new Intent("android.intent.action.DIAL",
							Uri.parse(url));
					startActivity(phoneIntent);
				} else if (url.startsWith("http://localImage")) {
					String str = url.replace("http://localImage", "").replace(
							"/", "");
					if (str.length() > 0) {
						toJsonPhoto(jsonImages, Integer.parseInt(str) - 1);
					} else {
						toJsonPhoto(jsonImages, 0);
					}
				} else {
					// Credentials go only to the article's host; a link to another host is loaded
					// with an empty header map.
					HashMap<String, String> map = new HashMap<String, String>();
					// 用户标识只发给本新闻所在的站点
					if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mArticle.getUrl()).getHost())) {
						map.put("UserIdx", String.valueOf(AppContents
								.getUserInfo().getUserId()));
						map.put("UserToken", String.valueOf(AppContents
								.getUserInfo().getSessionId()));
					}
					view.loadUrl(url, map);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs for every finished page, so dismissing is repeated after the first
				// load.
				mDialog.dismiss();

				if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					startActivity(intent);
				} else if (url.endsWith(".apk") || url.endsWith(".APK")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if ((mArticle.getType() == 5
						|| url.indexOf("#IsLogin") != -1) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mArticle.getUrl()).getHost())) {
					setVoteConfig();
				} else if (jsonImages == null || jsonImages.length() == 0) {
					view.loadUrl("javascript:window.demo.setImageJson(document.getElementById('ImageJson').innerHTML);");
				}
				// The stored string is passed straight into fontZoom, and mFontSize is set so the
				// dialog preselects the matching radio; "1", an empty value or any other string
				// maps to 2.
				if(isFirstFont) {
					isFirstFont = false;
					String strFont = AppContents.getPreferences().getmFont();
					if("1.2".equals(strFont)) {
						mFontSize = 1;
					}else if("0.8".equals(strFont)) {
						mFontSize = 3;
					} else {
						mFontSize = 2;
					}
					mWebView.loadUrl("javascript:fontZoom( "+ strFont+")");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}
		});
	}

	/**
	 * Each value goes through JSONObject.quote, so quotes or backslashes in the user name, session
	 * or device id become escaped string literals inside the SetConfig call.
	 */
	private void setVoteConfig() {
		String strUser = String
				.valueOf(AppContents.getUserInfo().getUserName());
		String strSession = AppContents.getUserInfo().getSessionId();
		String strDeviceId = getTelephonyDeviceId();
		mWebView.loadUrl("javascript:SetConfig(" + JSONObject.quote(strUser) + ","
				+ JSONObject.quote(strSession) + "," + JSONObject.quote(strDeviceId) + ")");
	}

	private void initData() {
		// Missing extras fall back to null, 0 or false, and any exception is swallowed, which can
		// leave mArticle null.
		try {
			mColumnName = getIntent().getStringExtra(
					"INTENT_COLUMN_NAME");
			mModuleId = getIntent().getIntExtra(
					"EXTRA_MODULE_ID", 0);
			mArticle = (Article) getIntent().getSerializableExtra(
					"NEWS_DATA_LIST");
			mColumnId = getIntent().getLongExtra(
					"INTENT_COLUMN_ID", 0);
			mMenuVisible = getIntent().getBooleanExtra(
					"MENU_VISIBLE", false);
		} catch (Exception e) {
		}
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.web_news_return);
		mTitle = (TextView) findViewById(R.id.web_news_title);
		mFootBar = (LinearLayout) findViewById(R.id.foot_bar);
		mShare = (ImageButton) findViewById(R.id.share_btn);
		mCollect = (ImageButton) findViewById(R.id.collect_btn);
		mFont = (ImageButton) findViewById(R.id.font_btn);
		mCancel = (ImageButton) findViewById(R.id.cancel_btn);
		mMenu = (ImageButton) findViewById(R.id.menu_btn);
		mCommentCnt = (TextView) findViewById(R.id.web_news_cmt);
		// mMenuVisible was set by initData, so hidden mode is applied before any listener can show
		// the bar.
		if (mMenuVisible) {
			mMenu.setVisibility(View.GONE);
			mFootBar.setVisibility(View.GONE);
		}
		// The window's content frame is kept so showGuide can lay its full-screen overlay on top
		// of the layout.
		mwWindowLayout = (FrameLayout) getWindow().findViewById(
				android.R.id.content);
		mWebView = (WebView) findViewById(R.id.web_news);
		mInputBar = (RelativeLayout) findViewById(R.id.input_bar);
		mInputCommentBtn = (LinearLayout) findViewById(R.id.input_comment_btn);
		mInputText = (EditText) findViewById(R.id.input_text);
		mSendBtn = (ImageButton) findViewById(R.id.send_btn);
	}

	private void registerListener() {
		mBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		mShare.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The share SDK objects are created on each click; shareToWX and shareToQQ use
				// api, mQQShare and mTencent, so they can only run after this click has set them.
				api = WXAPIFactory.createWXAPI(WebNewsActivity.this, null);
				// 将该app注册到微信
				api.registerApp("YOUR_WECHAT_APP_ID");
				mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
						getApplicationContext());
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						WebNewsActivity.this);
				mQQShare = new QQShare(WebNewsActivity.this,
						mQQAuth.getQQToken());

				String[] mShares = getResources().getStringArray(
						R.array.shareo_source);

				new AlertDialog.Builder(WebNewsActivity.this)
						.setTitle(R.string.share_news_to)
						.setItems(mShares, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// List index picks the target: 2 is a WeChat chat, 3 the WeChat
								// timeline, 4 a QQ friend and 5 Qzone; every other index opens
								// ShareNewsActivity with the index as SHARE_ADDRESS, and only
								// indexes 0 and 1 record an action first.
								if (which == 2) {
									if (!api.isWXAppInstalled()) {
										Toast.makeText(WebNewsActivity.this,
												"未安装微信", Toast.LENGTH_SHORT)
												.show();
									} else {
										action("03",
												Long.parseLong("4"),
												"微信");
										shareToWX(0);
									}
								}

								else if (which == 3) {
									// The timeline option checks API support instead of
									// installation, unlike the chat option above.
									if (!api.isWXAppSupportAPI()) {
										Toast.makeText(
												WebNewsActivity.this,
												"不支持朋友圈分享",
												Toast.LENGTH_SHORT).show();
									} else {
										action("03",
												Long.parseLong("5"),
												"朋友圈");
										shareToWX(1);
									}
								}

								else if (which == 4) {
									action("03",
											Long.parseLong("6"),
											"QQ好友");
									shareToQQ(0);
								} else if (which == 5) {
									action("03",
											Long.parseLong("7"),
											"QQ空间");
									shareToQQ(1);
								} else {
									if (which == 0) {
										action("03",
												Long.parseLong("1"),
												"新浪");
									} else {
										if (which == 1) {
											action("03",
													Long.parseLong("3"),
													"腾讯");
										}
									}

									Intent intent = new Intent();
									intent.setClass(WebNewsActivity.this,
											ShareNewsActivity.class);
									intent.putExtra(
											"NEWS_ADDRESS",
											mArticle.getUrl());
									intent.putExtra(
											"NEWS_TYPE",
											1);

									intent.putExtra(
											"SHARE_ADDRESS",
											which);

									intent.putExtra(
											"NEWS_CONTENTS",
											mArticle.getTitle());

									intent.putExtra(
											"PHOTO_NEWS_URL",
											mArticle.getImgSrc());

									startActivity(intent);
								}
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		mCollect.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The action is recorded before the toggle, so it is sent whether the news is
				// being added or removed.
				action("02", mColumnId,
						mColumnName);
				collectionNews();
			}
		});

		mFont.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// A new dialog view is inflated on each click, and mAlertDialog keeps the newest
				// dialog so the radio handlers in initDialog can dismiss it.
				View mAlertDialogView = getLayoutInflater().inflate(
						R.layout.settings_texttype_window_layout, null);
				mAlertDialog = new AlertDialog.Builder(WebNewsActivity.this)
						.setTitle(R.string.text_type).setView(mAlertDialogView)
						.show();
				initDialog(mAlertDialogView);
			}
		});

		mCancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Cancel and menu swap the same two views, so exactly one of the foot bar and the
				// menu button is visible after either click.
				mFootBar.setVisibility(View.INVISIBLE);
				mMenu.setVisibility(View.VISIBLE);
			}
		});

		mMenu.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mFootBar.setVisibility(View.VISIBLE);
				mMenu.setVisibility(View.INVISIBLE);
			}
		});
		mCommentCnt.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				gotoNewsCommentList();
			}
		});

		mInputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the send button only when the box is empty; gaining focus
				// collapses the foot bar (unless in hidden-menu mode) and shows the send button.
				if (!hasFocus) {
					if (mInputText.getText().length() == 0) {
						mInputText.setHint(R.string.input_text_hint);
						mSendBtn.setVisibility(View.GONE);
					}
				} else {
					if (mMenuVisible != true) {
						mFootBar.setVisibility(View.INVISIBLE);
						mMenu.setVisibility(View.VISIBLE);
					}
					mSendBtn.setVisibility(View.VISIBLE);
				}
			}

		});

		mSendBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Login is checked first; when logged out, isLogin opens the login screen and the
				// text is kept.
				boolean isLogin = isLogin();
				if (isLogin) {
					String msg = mInputText.getText().toString().trim();
					// The limit counts bytes in the platform default charset, not characters: with
					// UTF-8, two CJK characters are 6 bytes and pass, while "abc" is 3 bytes and
					// is rejected; 4 to 10000 inclusive is accepted.
					int len = msg.getBytes().length;
					if (len < 4 || len > 10000) {
						new AlertDialog.Builder(WebNewsActivity.this)
								.setTitle(R.string.app_name)
								.setMessage(
										getResources().getText(
												R.string.input_size_error))
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					} else {
						new SubmitCommentTask().execute();
					}

				}
			}
		});
	}

	private void gotoNewsCommentList() {
		Intent intent = new Intent();
		intent.setClass(WebNewsActivity.this, NewsCommentListActivity.class);
		intent.putExtra("EXTRA_MODULE_ID", mModuleId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NEWS_DATA_LIST", mArticle);
		intent.putExtras(bundle);
		// Started for a result so onActivityResult can add the number of comments posted in the
		// list.
		startActivityForResult(intent, COMMENT_REQUEST_CODE);
	}

	/**
	 * A non-empty session id counts as logged in; otherwise LoginActivity starts with request code
	 * 0 and false is returned at once, so callers stop and do not wait for the login.
	 */
	private boolean isLogin() {
		boolean flag = false;
		if (AppContents.getUserInfo().getSessionId() != null
				&& AppContents.getUserInfo().getSessionId().length() > 0) {
			flag = true;
		} else {
			Intent it = new Intent(WebNewsActivity.this, LoginActivity.class);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		return flag;
	}

	private void initDialog(View convertView) {

		final RadioButton mTextSize1 = (RadioButton) convertView
				.findViewById(R.id.text_type1);
		final RadioButton mTextSize2 = (RadioButton) convertView
				.findViewById(R.id.text_type2);
		final RadioButton mTextSize3 = (RadioButton) convertView
				.findViewById(R.id.text_type3);

		// Any mFontSize outside 1 to 3 leaves all three radios unchecked.
		if (mFontSize == 1) {
			mTextSize1.setChecked(true);
		} else if (mFontSize == 2) {
			mTextSize2.setChecked(true);
		} else if (mFontSize == 3) {
			mTextSize3.setChecked(true);
		}

		mTextSize1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mFontSize = 1;
				// Each choice zooms the page now, stores the same factor string that
				// onPageFinished reads on the next open, and closes the dialog.
				mWebView.loadUrl("javascript:fontZoom(1.2)");
				AppContents.getPreferences().setmFont("1.2");
				mAlertDialog.dismiss();
			}
		});

		mTextSize2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mFontSize = 2;
				mWebView.loadUrl("javascript:fontZoom(1)");
				AppContents.getPreferences().setmFont("1");
				mAlertDialog.dismiss();
			}
		});

		mTextSize3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mFontSize = 3;
				mWebView.loadUrl("javascript:fontZoom(0.8)");
				AppContents.getPreferences().setmFont("0.8");
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 分享到微信
	 * 
	 * @param type
	 *            0朋友1朋友圈
	 * @return void
	 */
	public void shareToWX(int type) {
		// Everything before the first ".xml" is kept and ".html" appended, so ".../a/12.xml?x=1"
		// becomes ".../a/12.html"; the character copy gives the same result as substring(0,
		// xmlIndex).
		String mUrl = mArticle.getUrl();
		WXWebpageObject webpage = new WXWebpageObject();
		int xmlIndex = mUrl.indexOf(".xml");
		if (xmlIndex != -1) {
			char[] buf = new char[xmlIndex];
			mUrl.getChars(0, xmlIndex, buf, 0);

			mUrl = String.valueOf(buf) + ".html";
		}


		webpage.webpageUrl = mUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mArticle.getTitle();
		String mNewsContent;
		try {
			mNewsContent = mArticle.getDescription();
			// A description over 116 characters becomes the 116 characters from index 1 to 116
			// plus "...", so 200 characters give 119; a null description throws here and the title
			// is used instead.
			if (mNewsContent.length() > 116) {
				mNewsContent = mNewsContent.substring(1, 117) + "...";
			}
		} catch (NullPointerException e) {
			mNewsContent = mArticle.getTitle();
			e.printStackTrace();
		}
		msg.description = mNewsContent;
		String mPhotoUrl = mArticle.getImgSrc();
		// A thumbnail is attached only when the article has an image path; with no path, thumbData
		// stays unset.
		if (mPhotoUrl != null && mPhotoUrl.length() > 0) {
			String imageName = FileUtils.getFileFullNameByUrl(mArticle
					.getImgSrc());
			File file = new File(Settings.CACHE_PATH, imageName);
			if (file.exists()) {

				// The first decode reads only the size; the longer side is then divided by 100 and
				// rounded up, so a 640x480 image gets a sample size of 7 and a 90x60 image keeps
				// 1.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				if (options.outWidth > options.outHeight) {
					if (options.outWidth >= 100) {
						options.inSampleSize = (int) Math
								.ceil((double) options.outWidth / (double) 100);
					}
				} else {
					if (options.outHeight >= 100) {
						options.inSampleSize = (int) Math
								.ceil((double) options.outHeight / (double) 100);
					}
				}

				Bitmap bim = BitmapFactory.decodeFile(file.getPath(), options);
				msg.thumbData = bmpToByteArray(bim, true);
			} else {
				// When the image is not in the cache folder, the launcher icon is used as the
				// thumbnail.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				msg.thumbData = bmpToByteArray(thumb, true);
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp suffix gives each request its own transaction id; type 0 goes to a chat
		// and any other value to the timeline.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if (type == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		if (!api.sendReq(req)) {
			Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 
	 * 分享到QQ
	 * 
	 * @param type
	 *            0 QQ 1 QQ空间
	 * @return void
	 */
	public void shareToQQ(int type) {

		final Bundle params = new Bundle();
		String strTitle = mArticle.getTitle();
		String strUrl = mArticle.getUrl();
		// The same ".xml" to ".html" rewrite as in shareToWX is applied to the target URL.
		int xmlIndex = strUrl.indexOf(".xml");
		if (xmlIndex != -1) {
			char[] buf = new char[xmlIndex];
			strUrl.getChars(0, xmlIndex, buf, 0);
			strUrl = String.valueOf(buf) + ".html";
		}

		String strSummary;
        try {
			strSummary = mArticle.getDescription();
			// Summaries over 40 characters become the 36 characters from index 1 to 36 plus "...",
			// so 50 characters give 39; a null description falls back to the title.
			if (strSummary.length() > 40) {
				strSummary = strSummary.substring(1, 37) + "...";
			}
		} catch (NullPointerException e) {
    		strSummary = mArticle.getTitle();
			e.printStackTrace();
		}
    	String strImageUrl = mArticle.getImgSrc();
        if(strImageUrl != null && !strImageUrl.startsWith("http://")){
        	strImageUrl="http://api.news-portal.example"+strImageUrl;
        }
		// QQ friend shares take one imageUrl string, while Qzone takes a list and gets it only
		// when an image URL is present.
		if (type == 0) {
			params.putString("title", strTitle);
			params.putString("targetUrl", strUrl);
			params.putString("summary", strSummary);
			params.putString("imageUrl", strImageUrl);
			params.putInt("req_type", 1);
			params.putInt("cflag", 0);
			mQQShare.shareToQQ(WebNewsActivity.this, params, new IUiListener() {

				@Override
				public void onCancel() {

				}

				@Override
				public void onComplete(Object response) {
					Toast.makeText(WebNewsActivity.this, "已成功分享至QQ好友",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(WebNewsActivity.this, "出错啦", Toast.LENGTH_SHORT)
							.show();
				}
			});

		} else {
			params.putInt("req_type", 1);
			params.putString("title", strTitle);
			params.putString("summary", strSummary);
			params.putString("targetUrl", strUrl);
			if (strImageUrl != null
					&& strImageUrl.length() > 0) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(strImageUrl);
				params.putStringArrayList("imageUrl",
						imageUrls);
			}

			mTencent.shareToQzone(WebNewsActivity.this, params,
					new IUiListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onComplete(Object response) {
							Toast.makeText(WebNewsActivity.this, "已成功分享至QQ空间",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(UiError e) {
							Toast.makeText(WebNewsActivity.this, "出错啦",
									Toast.LENGTH_SHORT).show();

						}
					});
		}

	}
	

	private void action(String actionType, long _columnIdx,
					String _columnName, String... _strLink) {
		// Builds one user-action record from the current user, location, device id and article,
		// then sends it through ActionTask.
		ActionParam actionParam = new ActionParam();
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setDeviceKey(getTelephonyDeviceId());
		actionParam.setActionType(actionType);
		actionParam.setArticleIdx(String.valueOf(mArticle.getId()));
		// An optional trailing argument sets IsImage directly; without one, type-5 articles send
		// "4" and all others send "0".
		if (_strLink != null && _strLink.length > 0) {
			actionParam.setIsImage(_strLink[0]);
		} else {
			if (mArticle.getType() == 5) {
				actionParam.setIsImage("4");
			} else {
				actionParam.setIsImage("0");
			}
		}
		actionParam.setTitle(mArticle.getTitle());
		actionParam.setColumnName(_columnName);
		actionParam.setColumnIdx(_columnIdx);
		// The module id from the Intent is compared with layout id constants to choose the model
		// index string, with "01" as the default.
		if (mModuleId == R.id.vote_module) {
			actionParam.setModelIdx("08");
		} else if (mModuleId == R.id.service_module) {
			actionParam.setModelIdx("02");
		} else {
			actionParam.setModelIdx("01");
		}
		actionParam.setTableIdx(String.valueOf(mArticle.getId()));
		new ActionTask(WebNewsActivity.this).execute(actionParam);
	}

	private String getTelephonyDeviceId() {
		String deviceId;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony service reports no device id, a fixed fallback string is returned
		// instead of null.
		if (tm.getDeviceId() == null) {
			deviceId = "000000000000000";
		} else {
			deviceId = tm.getDeviceId();
		}

		return deviceId;
	}

	private String buildTransaction(final String type) {
		// Prefixing the type keeps transaction ids from different kinds of shares apart; a null
		// type gives just the timestamp.
		return ((type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis());
	}

	/**
	 * 把一个位图转化为byte数组
	 * 
	 * @param bmp
	 * @param needRecycle
	 *            bmp回收掉
	 */
	public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 60 has no effect; with needRecycle the bitmap is
		// recycled after compressing and the caller must not draw it again.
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



	/** 收藏新闻 */
	private void collectionNews() {
		// The current state comes from the Boolean tag that setCollectionButtonState stores, so
		// queryNewFavorite must have run first, as onCreate ensures.
		if (!(Boolean) mCollect.getTag()) {// 收藏新闻
			try {
				FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(
						getHelper());
				favoriteNewsDao.create(mArticle, mModuleId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Toast.makeText(WebNewsActivity.this,
					getString(R.string.collection_success), Toast.LENGTH_SHORT)
					.show();
			setCollectionButtonState(true);
		} else {// 取消收藏
			try {
				FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(
						getHelper());
				favoriteNewsDao.delete(mArticle.getId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Toast.makeText(WebNewsActivity.this,
					getString(R.string.cancel_collection), Toast.LENGTH_SHORT)
					.show();
			setCollectionButtonState(false);
		}
	}

	private void queryNewFavorite() {

		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
			// On SQLException isFavorite keeps false, so the button starts in the not-collected
			// state.
			isFavorite = favoriteNewsDao.isExists(mArticle.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setCollectionButtonState(isFavorite);
	}

	private void setCollectionButtonState(boolean isCollected) {
		if (isCollected) {
			mCollect.setBackgroundResource(R.drawable.collect_content_h);
		} else {
			mCollect.setBackgroundResource(R.drawable.collect_content);
		}
		// The tag is the only toggle state read by collectionNews, so every state change must go
		// through this method.
		mCollect.setTag(isCollected);
	}

	private class GetCommentCountTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			NewsCommentListParam param = new NewsCommentListParam();
			JSONAccessor mJsonAccessor = new JSONAccessor(WebNewsActivity.this,
					2);
			// The service module sends type value 7 and every other module sends 4, the same
			// choice SubmitCommentTask makes.
			if(mModuleId == R.id.service_module) {
				param.setTypeValue(String.valueOf(7L));	
			} else {
				param.setTypeValue(String.valueOf(4L));	
			}
			
			String strCount = mJsonAccessor.execute("http://api.news-portal.example/api/CommentApi/GetCommentsCount/"
					+ mArticle.getId(), param, String.class);
			return strCount;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A count of "0" or an empty or null reply clears the text, and the increment code
			// reads empty text as zero.
			if (result != null && result.length() > 0 && !"0".equals(result)) {
				mCommentCnt.setText(result);
			} else {
				mCommentCnt.setText("");
			}
		}
	}

	private class SubmitCommentTask extends
			AsyncTask<Void, Void, NewsCommentResult> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(WebNewsActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected NewsCommentResult doInBackground(Void... params) {

			JSONAccessor Accessor = new JSONAccessor(WebNewsActivity.this,
					1);
			NewsCommentParam param = new NewsCommentParam();
			param.setTitle(mArticle.getTitle());
			// The comment text is read at send time, so anything typed after the click and before
			// this runs is included.
			param.setDetail(mInputText.getText().toString());
			param.setU_Id((int) AppContents.getUserInfo().getUserId());
			param.setToken(AppContents.getUserInfo().getSessionId());
			// 媒体号
			param.setNid("1267");
			param.setArticleId(String.valueOf(mArticle.getId()));
			param.setFlowIdx("0");
			param.setFloorIdx("0");

			if(mModuleId == R.id.service_module) {
				param.setTypeValue(String.valueOf(7L));	
			} else {
				param.setTypeValue(String.valueOf(4L));	
			}
			NewsCommentResult results = Accessor.execute(
					"https://api.news-portal.example/api/Article/Comment", param,
					NewsCommentResult.class);

			return results;
		}

		@Override
		protected void onPostExecute(NewsCommentResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// Success is the string "true" in the result; the box is then reset and the shown
				// count rises by one, with empty text becoming "1".
				if ("true".equals(result.getResult())) {
					Toast.makeText(WebNewsActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
					mInputText.setText("");
					mInputText.clearFocus();
					mInputText.setHint(R.string.input_text_hint);
					
					if(TextUtils.isEmpty(mCommentCnt.getText())) {
						mCommentCnt.setText("1");
					}else {
						mCommentCnt.setText(String.valueOf(Integer.parseInt((mCommentCnt.getText().toString())) + 1));
					}
					
					mSendBtn.setVisibility(View.GONE);
					/* 隐藏软键盘 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
				} else {
					// A reply other than "true" shows the server's own message; a null reply means
					// the request failed outright.
					Toast.makeText(WebNewsActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(WebNewsActivity.this, "服务器请求失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void toJsonPhoto(String _json, int _index) {
		// The JSON is parsed into a list whose items become NewsPhoto entries, keeping page order
		// so the 0-based index from the localImage link selects the first photo shown.
		Gson gson = new Gson();
		GetWebNewsPhotoListResult result = gson.fromJson(_json,
				GetWebNewsPhotoListResult.class);
		List<NewsPhoto> photoList = new ArrayList<NewsPhoto>();
		for (GetWebNewsPhotoResult data : result) {
			NewsPhoto photo = new NewsPhoto();
			photo.setImageSrc(data.getImageSrc());
			photo.setDescription(data.getImageAltOrTitle());
			photoList.add(photo);
		}
		Intent it = new Intent();
		it.setClass(this, RelatedPicturesActivity.class);
		it.putParcelableArrayListExtra(
				"INTENT_LIST_TUPIAN",
				(ArrayList<? extends Parcelable>) photoList);
		it.putExtra("INTENT_LIST_PICTURES_INDEX", _index);
		startActivity(it);
	}

	private void toJson(String _url) {
		Gson gson = new Gson();
		// Everything after the first '#' is URL-decoded and parsed as an Article; if decoding
		// throws, the raw fragment is parsed instead.
		int index = _url.indexOf("#") + 1;
		String strJson = _url.substring(index);
		try {
			strJson = URLDecoder.decode(strJson, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Article article = gson.fromJson(strJson, Article.class);
		gotoNextActivity(article);
	}

	private void gotoNextActivity(Article _article) {
		// Type 2 opens the video screen, 3 the photo news screen, 1, 4 and 5 a new
		// WebNewsActivity, and any other type does nothing.
		switch (_article.getType()) {
		case 2:
			Intent intent = new Intent();
			intent.setClass(this, VideoActivity.class);
			intent.putExtra("INTENT_COLUMN_NAME", mColumnName);
			intent.putExtra("INTENT_COLUMN_ID", mColumnId);
			intent.putExtra("EXTRA_MODULE_ID", mModuleId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NEWS_DATA_LIST", _article);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 3:
			gotoWebNewsActivity(_article, true);
			break;
		case 1:
		case 4:
		case 5:
			gotoWebNewsActivity(_article, false);
			break;

		default:
			break;
		}
	}

	private void gotoWebNewsActivity(Article _article, boolean _isPhoto) {
		Intent intent = new Intent();
		if (_isPhoto) {
			intent.setClass(this, PhotoNewsActivity.class);
		} else {
			intent.setClass(this, WebNewsActivity.class);
		}
		// The column name, column id and module id are passed on so the next screen records
		// actions and comments under the same column and module.
		intent.putExtra("INTENT_COLUMN_NAME", mColumnName);
		intent.putExtra("INTENT_COLUMN_ID", mColumnId);
		intent.putExtra("EXTRA_MODULE_ID", mModuleId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NEWS_DATA_LIST", _article);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 显示引导图
	 * 
	 * @param _res
	 */
	private void showGuide(int _res) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;

		final RelativeLayout relativeLayout = new RelativeLayout(this);
		// The overlay fills the window's content frame above the whole layout, and its click
		// handler removes it.
		mwWindowLayout.addView(relativeLayout, params);

		// 图片属性
		RelativeLayout.LayoutParams paramsimage = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(this);
		// The tag lets the click handler find the image again so it can swap the picture on the
		// same overlay.
		imageView.setTag(9999);
		imageView.setBackgroundResource(_res);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(paramsimage);
		relativeLayout.addView(imageView);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取指定标签的view
				ImageView image = (ImageView) v.findViewWithTag(9999);
				// If the plain guide is still pending, the first tap turns the add-guide into the
				// plain guide and opens the foot bar; the next tap, or the first tap when nothing
				// is pending, removes the overlay.
				if (AppContents.getPreferences().ismGuideWebNewsFlg()) {
					mFootBar.setVisibility(View.VISIBLE);
					mMenu.setVisibility(View.INVISIBLE);
					image.setBackgroundResource(R.drawable.guide_web_news);
					AppContents.getPreferences().setmGuideWebNewsFlg(false);
				} else {
					mFootBar.setVisibility(View.INVISIBLE);
					mMenu.setVisibility(View.VISIBLE);
					mwWindowLayout.removeView(relativeLayout);
				}
			}
		});
	}
}
