/*
 * Login form. It validates that both fields are filled, then runs a background task that makes two
 * requests: authenticate, then fetch the user's profile. On success the profile is stored in the
 * shared user info and the screen finishes with result 6. A completed registration or password
 * recovery returns the same result without logging in here.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.GetUserInfoParam;
import com.raltetix.news.harb.net.data.LoginJsonParam;
import com.raltetix.news.harb.net.data.LoginJsonResult;
import com.raltetix.news.harb.util.CommonUtils;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

/**
 * 登录画面：登录成功时返回结果码6
 */
public class LoginActivity extends SlipRightActivity {

	private EditText mUserName;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		mUserName = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		// Lets a caller prefill the user name.
		if (getIntent().hasExtra("UseName")) {
			mUserName.setText(getIntent().getStringExtra("UseName"));
		}

		findViewById(R.id.login_delete).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		// OnSingleClickListener keeps a quick double tap from starting two login tasks.
		findViewById(R.id.login).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mUserName.getText().length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.err_username_miss, Toast.LENGTH_SHORT).show();
				} else if (mPassword.getText().length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.err_loginpassword_miss, Toast.LENGTH_SHORT).show();
				} else {
					new LoginTask().execute();
				}
			}
		});
		findViewById(R.id.register).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterEmailActivity.class), 1);
			}
		});
		findViewById(R.id.fogetpassword).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, FindPasswordActivity.class), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册或找回密码后已登录
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(6);
			finish();
		}
	}

	/**
	 * A null result stands for any failure, so wrong credentials and network errors show the same
	 * message.
	 */
	private class LoginTask extends AsyncTask<Void, Void, GetUserInfoResult> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.logining));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected GetUserInfoResult doInBackground(Void... params) {
			LoginJsonParam login = new LoginJsonParam();
			login.setUid(mUserName.getText().toString());
			// Only the MD5 of the password is sent.
			login.setPwd(CommonUtils.MD5(mPassword.getText().toString()));
			// Mode 1 sends the parameter as a JSON body.
			LoginJsonResult loginResult = new JSONAccessor(LoginActivity.this, 1).execute(
					"https://webapi.newsapi.example/api/Auth/Post", login, LoginJsonResult.class);
			// Login succeeds only when state is the exact string "true".
			if (loginResult == null || !"true".equals(loginResult.getState())) {
				return null;
			}
			GetUserInfoParam param = new GetUserInfoParam();
			param.setToken(loginResult.getToken());
			// The user name comes from the server's model, not from what was typed.
			param.setUid(loginResult.getmodel().getUser_Name());
			// Mode 2 sends token and uid as a form POST.
			return new JSONAccessor(LoginActivity.this, 2).execute(
					"https://webapi.newsapi.example/api/User/GetUserInfo", param, GetUserInfoResult.class);
		}

		@Override
		protected void onPostExecute(GetUserInfoResult result) {
			mProgressDialog.dismiss();
			if (result == null) {
				Toast.makeText(LoginActivity.this, R.string.login_err_password, Toast.LENGTH_SHORT).show();
				return;
			}
			// Stores the user name, password, ID and token from the profile reply before closing.
			AppContents.getUserInfo().setLoginInfo(result.getUser_Name(), result.getUser_Password(),
					result.getID(), result.getLoginToken());
			AppContents.getUserInfo().setRealName(result.getUser_RealName());
			AppContents.getUserInfo().setEmail(result.getUser_Email());
			AppContents.getUserInfo().setSex(result.getSex());
			AppContents.getUserInfo().setTel(result.getMobilePhone());
			setResult(6);
			finish();
		}
	}
}
