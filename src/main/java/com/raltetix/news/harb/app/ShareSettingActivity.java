/*
 * Shows whether the Sina, Tencent and RenRen share accounts are bound, and lets the user unbind
 * any of them or start Tencent binding. State is read from the shared UserInfo held by
 * AppContents. Each tap looks up the matching BindInfo: a non-null one leads to a confirm dialog
 * that clears it, and a null one opens QQAuthorize for Tencent or shows a toast for the others.
 * showState refreshes the three labels after create, after an unbind and when QQAuthorize returns
 * RESULT_OK.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.UserInfo;
import com.obdedex.lib.view.OnSingleClickListener;

/**
 * 分享设置：新浪微博、腾讯微博、人人网帐号的绑定状态，绑定/解除绑定
 */
public class ShareSettingActivity extends SlipRightActivity {

	// 腾讯微博申请的App Key
	static final String QQ_APP_KEY = "YOUR_TENCENT_WEIBO_APP_KEY";
	// 腾讯微博授权页，由QQAuthorize打开
	private static final String QQ_AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize"
			+ "?client_id=" + QQ_APP_KEY + "&response_type=token&redirect_uri=http://www.newsapp.example/";

	/**
	 * Status labels, each showing bound or unbound for one service.
	 */
	private TextView mTextSina, mTextQQ, mTextRenRen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharesetting_layout);
		mTextSina = (TextView) findViewById(R.id.sinabound);
		mTextQQ = (TextView) findViewById(R.id.qq_bound);
		mTextRenRen = (TextView) findViewById(R.id.renren_bound);
		findViewById(R.id.boundto_sina).setOnClickListener(mBoundListener);
		findViewById(R.id.boundto_qq).setOnClickListener(mBoundListener);
		findViewById(R.id.boundto_renren).setOnClickListener(mBoundListener);
		findViewById(R.id.title_back).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		showState();
	}

	private void showState() {
		UserInfo user = AppContents.getUserInfo();
		// A service counts as bound exactly when its BindInfo is non-null; no other flag is
		// consulted.
		mTextSina.setText(user.getSina() != null ? R.string.bound : R.string.unbound);
		mTextQQ.setText(user.getTencent() != null ? R.string.bound : R.string.unbound);
		mTextRenRen.setText(user.getRenRen() != null ? R.string.bound : R.string.unbound);
	}

	/**
	 * One listener is shared by the three bind buttons, and the view id selects the service. Any
	 * id other than the Sina and QQ buttons falls through to RenRen.
	 */
	private OnSingleClickListener mBoundListener = new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {
			final UserInfo user = AppContents.getUserInfo();
			final int id = v.getId();
			UserInfo.BindInfo bind = id == R.id.boundto_sina ? user.getSina()
					: id == R.id.boundto_qq ? user.getTencent() : user.getRenRen();
			if (bind != null) {
				// 解除绑定
				new AlertDialog.Builder(ShareSettingActivity.this).setMessage(R.string.confirm_cancel_bound)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (id == R.id.boundto_sina) {
									user.setSina(null);
								} else if (id == R.id.boundto_qq) {
									user.setTencent(null);
								} else {
									user.setRenRen(null);
								}
								// Clearing the field does not touch the labels, so they are
								// refreshed here.
								showState();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			} else if (id == R.id.boundto_qq) {
				Intent it = new Intent(ShareSettingActivity.this, QQAuthorize.class);
				// The authorize page is passed as the Intent data for QQAuthorize to load.
				it.setData(Uri.parse(QQ_AUTHORIZE_URL));
				// Request code 0 is never checked in onActivityResult; only the result code
				// matters there.
				startActivityForResult(it, 0);
			} else {
				// 新浪、人人的绑定暂未实现
				Toast.makeText(ShareSettingActivity.this, R.string.not_achieved, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed authorization leaves the labels as they were.
		if (resultCode == RESULT_OK) {
			showState();
		}
	}
}
