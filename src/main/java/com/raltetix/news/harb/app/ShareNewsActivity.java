/*
 * Lets the user edit and send a share message made of the news title, a space and the page
 * address, fitted to a 140-character limit. SHARE_ADDRESS selects the title, the binding and the
 * platform name, so it must be 0, 1 or 2. Sending requires a bound account for that platform;
 * otherwise a dialog leads to ShareSettingActivity. The actual post runs on a background task.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.UserInfo;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

/**
 * 分享到微博(SHARE_ADDRESS 0:新浪 1:腾讯 2:人人)：编辑分享内容(标题+地址)后发送
 */
public class ShareNewsActivity extends BaseActivity {

	// 微博字数上限
	private static final int MAX_WORDS = 140;
	/**
	 * Indexed by SHARE_ADDRESS, like TITLES.
	 */
	private static final int[] PLATFORMS = { R.string.boundto_sina, R.string.boundto_qq, R.string.boundto_renren };
	private static final int[] TITLES = { R.string.share_to_sina, R.string.share_to_qq, R.string.share_to_renren };

	private EditText mEditContent;
	private TextView mTextWordSize;
	private int mShareAddress;
	private String mPhotoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_news_layout);
		Intent it = getIntent();
		mShareAddress = it.getIntExtra("SHARE_ADDRESS", 0);
		mPhotoUrl = it.getStringExtra("PHOTO_NEWS_URL");
		// NEWS_TYPE 0:图片新闻(NEWS_TITLE)，其他:NEWS_CONTENTS
		String title = it.getIntExtra("NEWS_TYPE", 1) == 0 ? it.getStringExtra("NEWS_TITLE")
				: it.getStringExtra("NEWS_CONTENTS");
		String address = it.getStringExtra("NEWS_ADDRESS");
		title = title == null ? "" : title.trim();
		address = address == null ? "" : address;
		// 分享.html页面而不是.xml
		int index = address.indexOf(".xml");
		if (index != -1) {
			address = address.substring(0, index) + ".html";
		}
		// The 1 is the space joining the title and the address. For a 40-character address, room
		// is 99, and a longer title is cut to 96 characters plus "..." so the total is exactly
		// 140. An address of 140 or more characters leaves only "...".
		int room = MAX_WORDS - address.length() - 1;
		if (title.length() > room) {
			title = title.substring(0, Math.max(room - 3, 0)) + "...";
		}

		((TextView) findViewById(R.id.title)).setText(TITLES[mShareAddress]);
		mTextWordSize = (TextView) findViewById(R.id.wordSize);
		mEditContent = (EditText) findViewById(R.id.shareContent);
		mEditContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_WORDS) });
		mEditContent.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Shows the characters left, counted from the current length.
				mTextWordSize.setText(getString(R.string.word, MAX_WORDS - s.length()));
			}
		});
		// Set after the watcher is added so that the counter is filled for the initial text.
		mEditContent.setText(title + " " + address);

		((ImageButton) findViewById(R.id.title_back)).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.send)).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// The trimmed text is what is checked and sent.
		String text = mEditContent.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.err_content_miss, Toast.LENGTH_SHORT).show();
			return;
		}
		UserInfo user = AppContents.getUserInfo();
		UserInfo.BindInfo bind = mShareAddress == 0 ? user.getSina() : mShareAddress == 1 ? user.getTencent()
				: user.getRenRen();
		if (bind == null) {
			// 未绑定：去分享设置绑定帐号
			new AlertDialog.Builder(this).setMessage(getString(R.string.unboundto, getString(PLATFORMS[mShareAddress])))
					.setPositiveButton(R.string.boundbutton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(ShareNewsActivity.this, ShareSettingActivity.class));
						}
					}).setNegativeButton(R.string.cancel, null).show();
			return;
		}
		new SendTask(bind).execute(text);
	}

	/**
	 * 发表到腾讯微博(有图片地址时发表带图微博)
	 */
	private class SendTask extends AsyncTask<String, Void, Boolean> {
		private final UserInfo.BindInfo mBind;

		SendTask(UserInfo.BindInfo bind) {
			mBind = bind;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			WeiboParam param = new WeiboParam();
			param.content = params[0];
			param.pic_url = mPhotoUrl;
			param.clientip = AppContents.getDeviceInfo().getLocalIPAddress();
			param.access_token = mBind.getAccessToken();
			param.openid = mBind.getAccount();
			WeiboResult result = new JSONAccessor(ShareNewsActivity.this, 2).execute(
					"https://open.t.qq.com/api/t/" + (mPhotoUrl == null ? "add" : "add_pic_url"), param, WeiboResult.class);
			// Success requires a parsed reply with ret 0; a null reply (any request failure)
			// counts as failure.
			return result != null && result.ret == 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(ShareNewsActivity.this, result ? R.string.share_succeed : R.string.share_fail, Toast.LENGTH_SHORT).show();
			if (result) {
				// The screen stays open on failure so the user can retry.
				finish();
			}
		}
	}

	// 腾讯微博 t/add、t/add_pic_url 的参数(OAuth2.0)
	private static class WeiboParam {
		String format = "json";
		String content;
		String pic_url;
		String clientip;
		String oauth_consumer_key = ShareSettingActivity.QQ_APP_KEY;
		String access_token;
		String openid;
		String oauth_version = "2.a";
		String scope = "all";
	}

	// 腾讯微博的返回(ret 0:成功)
	private static class WeiboResult {
		int ret;
	}
}
