/*
 * Shows the address passed as INTENT_LINK_URL in a WebView, with buttons for close, back, forward
 * and reload. Links ending in .mp4 go to an external video viewer, links ending in .apk go to a
 * plain view intent, and all other links load in the same WebView. When a page on the starting
 * address's host finishes with a URL ending in "#IsLogin", the page's SetConfig script function is
 * called with the user name, session id and device id. A loading dialog stays up until a page
 * finishes, and each page title is copied to the title view.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.obdedex.lib.view.OnSingleClickListener;

public class WebServiceActivity extends Activity {
	private WebView mWebService;
	private Button mReturn, mBack, mReflash, mMarch;
	private String mLinkUrl;
	private TextView titletextview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_service_layout);
		titletextview=(TextView)findViewById(R.id.web_showtextview);
		mLinkUrl = getIntent().getStringExtra("INTENT_LINK_URL");
		findViews();
		initViews();

	}

	private void findViews() {
		mWebService = (WebView) findViewById(R.id.web_service);
		mReturn = (Button) findViewById(R.id.web_return);
		mBack = (Button) findViewById(R.id.web_back);
		mReflash = (Button) findViewById(R.id.web_reflash);
		mMarch = (Button) findViewById(R.id.web_march);
	}

	@SuppressWarnings("deprecation")
	private void initViews() {

		// Final so the WebViewClient below can dismiss it in onPageFinished.
		final ProgressDialog mDialog = new ProgressDialog(WebServiceActivity.this);
		mDialog.cancel();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setTitle(R.string.app_name);
		mDialog.setMessage(getText(R.string.loading));
		mDialog.show();

		// The four listeners are field initializers, so they are set when the object is built and
		// are non-null by the time onCreate runs.
		mReturn.setOnClickListener(returns);
		mBack.setOnClickListener(backs);
		mReflash.setOnClickListener(reflashs);
		mMarch.setOnClickListener(march);

		WebSettings webSettings = mWebService.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript脚本
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置允许JS弹窗
		webSettings.setBuiltInZoomControls(true); // support zoom
		webSettings.setUseWideViewPort(true); // 扩大比例的缩放
		webSettings.setLoadWithOverviewMode(true); // 自适应屏幕
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebService.loadUrl(mLinkUrl);
		// Any download the page starts is handed to the system as an ACTION_VIEW intent for the
		// URL.
		mWebService.setDownloadListener(new DownloadListener() { // webview在点击下载时，交给系统默认程序处理。

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mWebService.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true so the WebView never loads a link by itself; ordinary links
				// are loaded explicitly below. Only the exact suffixes ".mp4"/".MP4" and
				// ".apk"/".APK" match, so "a.Mp4" loads in place.
				boolean ret = true;

				if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					startActivity(intent);
				} else {
					if (url.endsWith(".apk") || url.endsWith(".APK")) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);

					} else {
						view.loadUrl(url);
					}
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mDialog.dismiss();

				// The same suffix check repeats here so that a media address reached without
				// passing through shouldOverrideUrlLoading, such as the starting address, is still
				// handed off.
				if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					startActivity(intent);
				} else {
					if (url.endsWith(".apk") || url.endsWith(".APK")) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);

					} else {
						// the user is handed only to pages of the site that this screen was opened on
						if (url.endsWith("#IsLogin") && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mLinkUrl).getHost())) {

							String strUser = String.valueOf(AppContents.getUserInfo().getUserName());
							String strSession = AppContents.getUserInfo().getSessionId();
							String strDeviceId = getTelephonyDeviceId();

							// JSONObject.quote turns each value into an escaped, quoted string
							// literal, so quotes in the name or session cannot break the script
							// call; String.valueOf turns a null user name into "null".
							view.loadUrl("javascript:SetConfig(" + JSONObject.quote(strUser) + "," + JSONObject.quote(strSession) + ","
									+ JSONObject.quote(strDeviceId) + ")");
						}
					}
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});
		mWebService.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				titletextview.setText(title);
				super.onReceivedTitle(view, title);
			}

		});

	}
	/**
	 * Falls back to a fixed constant when the telephony service returns no device id, so SetConfig
	 * always gets a non-null third argument.
	 */
	private String getTelephonyDeviceId(){
		TelephonyManager tm=(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE); 
		String imei=null;
		if(tm.getDeviceId()!=null){
		imei=tm.getDeviceId();
		}else{
		imei="000000000000000";	
		}
		return imei;
	};
	/**
	 * 前进
	 */
	OnSingleClickListener march = new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {
			// Does nothing when the WebView has no forward history.
			mWebService.goForward();
		}
	};

	/**
	 * 返回
	 */
	OnSingleClickListener returns = new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {
			finish();
		}
	};

	/**
	 * 刷新
	 */
	OnSingleClickListener reflashs = new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {
			mWebService.reload();
		}
	};

	/**
	 * 后退
	 */
	OnSingleClickListener backs = new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {
			// Does nothing when the WebView has no back history.
			mWebService.goBack();
		}
	};

}
