/*
 * Lets the signed-in user change their password. The submit control copies the three text fields
 * into fields, Checking validates the new and confirmation values, and only then a FeedbackTask
 * runs. The task hashes both passwords with CommonUtils.MD5 on the UI thread and posts them in the
 * background with the user's name and session id. It then shows the server's message. The click
 * handler must fill mOldPassword, mNewPassword and mRightPassword before the task starts, because
 * onPreExecute reads them.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.ChangePasswordParam;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.util.CommonUtils;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;

/**
 * 修改密码类
 * 
 */
public class ProfileChangePasswordActivity extends SlipRightActivity {
	// 提交按钮
	private LinearLayout mImageViewSubmit;
	// 返回按钮
	private ImageView mImageViewDelete;
	// 设置新密码的控件
	private EditText mEditNewPassword;
	// 设置确认密码的控件
	private EditText mEditRightPassword;
	// 设置旧密码的控件
	private EditText mEditOldPassword;
	// 新密码
	private String mNewPassword;
	// 确认新密码
	private String mRightPassword;
	// 旧密码
	private String mOldPassword;
	// 公用方法Common
	private CommonUtils commonUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_changepassword);

		// find must run before initViews, because initViews attaches listeners to the views that
		// find looks up and would otherwise call them on null fields.
		find();
		initViews();
	}

	/**
	 * 控件的查找
	 */
	public void find() {
		commonUtils = new CommonUtils();
		mImageViewDelete = (ImageView) findViewById(R.id.my_changepassword_delete);
		mImageViewSubmit = (LinearLayout) findViewById(R.id.my_changepassword_logout);
		mEditNewPassword = (EditText) findViewById(R.id.changge_newpassword);
		mEditRightPassword = (EditText) findViewById(R.id.changge_rightpassword);
		mEditOldPassword = (EditText) findViewById(R.id.changge_oldpassword);
	}

	/**
	 * 初始化试图
	 */
	public void initViews() {
		mImageViewDelete.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				finish();
			}
		});

		mImageViewSubmit.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// The fields are refreshed on every click, so Checking and the task see the
				// current text rather than an earlier submission.
				mOldPassword = mEditOldPassword.getText().toString();
				mNewPassword = mEditNewPassword.getText().toString();
				mRightPassword = mEditRightPassword.getText().toString();

				if (Checking()) {
					new FeedbackTask().execute();
				}
			}
		});
	}

	/**
	 * 验证密码是否合格
	 * 
	 * @return 新密码合格时为true
	 */
	public boolean Checking() {
		// Only the first failing rule is reported, in this order: empty, shorter than six,
		// mismatch. For example, new "abc" with confirmation "abcdef" reports the length rule, not
		// the mismatch. Only the new and confirmation values are tested, and the old password is
		// sent as typed. There is no trimming, so spaces count toward the six characters.
		boolean flag = false;
		if (mNewPassword.equals("") || mRightPassword.equals("")) {
			Toast.makeText(ProfileChangePasswordActivity.this, "密码不能为空...",
					Toast.LENGTH_SHORT).show();
		} else if (mNewPassword.length() < 6 || mRightPassword.length() < 6) {
			Toast.makeText(ProfileChangePasswordActivity.this, "密码不能小于六位...",
					Toast.LENGTH_SHORT).show();
		} else if (!mNewPassword.equals(mRightPassword)) {
			Toast.makeText(ProfileChangePasswordActivity.this, "两次输入密码不一致...",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 提交修改密码
	 */
	private class FeedbackTask extends AsyncTask<URL, Void, CommonResults> {

		private ProgressDialog mProgressDialog;
		private String newencryption;
		private String oldencryption;

		@Override
		protected void onPreExecute() {
			// These run on the UI thread before doInBackground, so the background work uses the
			// hashes taken at submit time.
			newencryption = CommonUtils.MD5(mNewPassword);
			oldencryption = CommonUtils.MD5(mOldPassword);
			mProgressDialog = new ProgressDialog(
					ProfileChangePasswordActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			// The dialog stays up until onPostExecute dismisses it.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected CommonResults doInBackground(URL... arg0) {
			JSONAccessor Accessor = new JSONAccessor(
					ProfileChangePasswordActivity.this, 1);
			ChangePasswordParam changePasswordParam = new ChangePasswordParam();
			changePasswordParam.setOldPwd(oldencryption);
			changePasswordParam.setNewPwd(newencryption);

			// The user name and session id go in the query string, while the hashed passwords go
			// in the body object.
			String uid = AppContents.getUserInfo().getUserName();
			String token = AppContents.getUserInfo().getSessionId();
			CommonResults commonResults = null;
			commonResults = Accessor
					.execute(
							"https://webapi.portal.example/api/User/UpdatePassword?Uid="
									+ uid + "&Token=" + token,
							changePasswordParam, CommonResults.class);
			return commonResults;
		}

		@Override
		protected void onPostExecute(CommonResults result) {
			mProgressDialog.dismiss();
			// A null result from the accessor only closes the dialog and shows no message.
			if (result == null) {
				return;
			}
			// Success is the exact state string "true": the message is shown and the screen
			// closes. Otherwise the message is shown and the form stays open for another try.
			if (result.getState().equals("true")) {
				Toast.makeText(ProfileChangePasswordActivity.this,
						result.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ProfileChangePasswordActivity.this,
						result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
