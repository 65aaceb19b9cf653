/*
 * Collects a new password twice and, depending on an integer intent extra, either registers an
 * account for a phone number or resets that phone's password using a verification code obtained
 * earlier. initData reads the phone, code and mode. The confirm button runs validate and then
 * starts either RegisterTask or PasswordChangeTask. Each task shows a modal progress dialog,
 * hashes the first password field with CommonUtils.MD5 and sends a JSONAccessor request off the
 * main thread. A successful reset chains into LoginTask, which signs in and fetches the profile.
 * Registration and login both store the user in AppContents and finish with RESULT_OK, while the
 * back button finishes with RESULT_CANCELED.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.FindPasswordChangepdParam;
import com.raltetix.news.harb.net.data.GetUserInfoParam;
import com.raltetix.news.harb.net.data.LoginJsonParam;
import com.raltetix.news.harb.net.data.LoginJsonResult;
import com.raltetix.news.harb.net.data.RegisterJsonParam;
import com.raltetix.news.harb.net.data.RegisterJsonResult;
import com.raltetix.news.harb.util.CommonUtils;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PasswordSettingActivity extends SlipRightActivity {

	private Button mBack;
	private Button mConfirm;
	private EditText mPwd1;
	private EditText mPwd2;
	private String mPhone;
	private String mCode;
	/**
	 * Mode from the intent: 1 selects the password-reset path, and any other value selects
	 * registration, including the default 0 used when the extra is absent.
	 */
	private int mFlg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordsetting_layout);
		// Toggles the soft keyboard half a second after creation; the TimerTask runs on the
		// Timer's own background thread, not on the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
		initData();
		initView();
		registerListener();
	}

	/**
	 * Only touches that no child view consumed reach here. On press-down the keyboard is hidden
	 * for the focused view, guarded because both the focus and its window token can be null.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null)
				if (this.getCurrentFocus().getWindowToken() != null)
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	private void initData() {
		// Missing extras come back as null strings and are passed unchanged into the request
		// parameters.
		mPhone = getIntent().getStringExtra("INTENT_PHONE");
		mCode = getIntent().getStringExtra("INTENT_VERIFY_CODE");
		mFlg = getIntent().getIntExtra("INTENT_PASSWORD_ACTIVITY", 0);
	}

	private void initView() {
		mPwd1 = (EditText) findViewById(R.id.pwd_one_edit);
		mPwd2 = (EditText) findViewById(R.id.pwd_two_edit);
		mBack = (Button) findViewById(R.id.pwd_back);
		mConfirm = (Button) findViewById(R.id.pwd_confirm_btn);
	}

	private void registerListener() {
		mBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mConfirm.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// validate shows its own toast on failure, so no request is started and nothing
				// else is needed here.
				if (validate()) {
					if (mFlg == 1) {
						new PasswordChangeTask().execute();
					} else {
						new RegisterTask().execute();
					}
				}
			}
		});
	}

	/**
	 * Emptiness is checked before equality, so two empty fields report the empty-password message
	 * rather than a mismatch. For example, "abc" and "abd" pass the first check and fail the
	 * second. No length or strength rule is applied.
	 */
	private boolean validate() {
		boolean isValid = false;
		String strPwd1 = mPwd1.getText().toString();
		String strPwd2 = mPwd2.getText().toString();
		if (strPwd1.length() == 0 || strPwd2.length() == 0) {
			Toast.makeText(this, R.string.err_password_null,
					Toast.LENGTH_SHORT).show();
		} else if (!strPwd1.equals(strPwd2)) {

			Toast.makeText(this, R.string.err_password_noequals,
					Toast.LENGTH_SHORT).show();

		} else {
			isValid = true;
		}
		return isValid;
	}

	private class RegisterTask extends
			AsyncTask<URL, Void, RegisterJsonResult> {
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PasswordSettingActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.regiting));
			// Touches outside the dialog do not dismiss it, so the user cannot leave the dialog up
			// to tap the form again while the request runs.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		
		@Override
		protected RegisterJsonResult doInBackground(URL... params) {
			TelephonyManager mTm = (TelephonyManager) PasswordSettingActivity.this.getSystemService(Context.TELEPHONY_SERVICE);   		
			JSONAccessor accessor = new JSONAccessor(PasswordSettingActivity.this,1);
			RegisterJsonParam registerParam = new RegisterJsonParam();
			registerParam.setPhone(mPhone);
			registerParam.setPassword(CommonUtils.MD5(mPwd1.getText().toString()));
			registerParam.setCode(mCode);
			registerParam.setDeviceKey(mTm.getDeviceId());
			RegisterJsonResult registerJsonResult = accessor.execute(
					"https://webapi.newsapi.example/api/User/Register", registerParam, RegisterJsonResult.class);
			return registerJsonResult;
		}
		
		@Override
		protected void onPostExecute(RegisterJsonResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// State is compared as a string. A null result, or a state other than "true" or
				// "false", shows no message and leaves the activity open.
				if("false".equals(result.getState()))
				{
					Toast.makeText(PasswordSettingActivity.this, "注册失败，此帐号已存在",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			if (result != null) {
				if("true".equals(result.getState()))
				{
					// The token and user are stored before the activity finishes, so the caller
					// sees the signed-in user when it receives RESULT_OK.
					setPDataToLaction(result);
					Toast.makeText(PasswordSettingActivity.this, R.string.register_success,
							Toast.LENGTH_SHORT).show();
					intentActivity();
				}
			}
		}
		private void intentActivity() {
			setResult(RESULT_OK);
			finish();
		}

		/**
		 * Saves the token and phone in the private "PrefsFile" preferences; commit writes them
		 * synchronously. It then resets the in-memory AppContents user: name, email and sex are
		 * cleared, and the phone serves as both tel and user name.
		 */
		private void setPDataToLaction(RegisterJsonResult result) {
			SharedPreferences settings = PasswordSettingActivity.this
					.getSharedPreferences("PrefsFile",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("PREFS_KEY_SESSION", result.getToken());
			editor.putString("PREF_KEY_USERNAME", mPhone);
			editor.commit();
			AppContents.getUserInfo().setRealName("");
			AppContents.getUserInfo().setEmail("");
			AppContents.getUserInfo().setSex("");
			AppContents.getUserInfo().setTel(mPhone);
			AppContents.getUserInfo().setSessionId(result.getToken());
			AppContents.getUserInfo().setUserName(mPhone);
		}
	}

	/**
	 * Runs only after a successful password reset. It makes two requests in sequence on the
	 * background thread: a login with the phone and the hashed new password, then a profile fetch
	 * using the returned token and user name.
	 */
	private class LoginTask extends
			AsyncTask<URL, Void, GetUserInfoResult> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PasswordSettingActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.logining));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected GetUserInfoResult doInBackground(URL... params) {
			GetUserInfoParam getUserInfoParam = new GetUserInfoParam();
			LoginJsonParam login = new LoginJsonParam();
			login.setUid(mPhone);
			login.setPwd(CommonUtils.MD5(mPwd1.getText().toString()));
			// The two accessors differ only in their second constructor argument; the first posts
			// the login and the second fetches the profile.
			JSONAccessor accessor = new JSONAccessor(
					PasswordSettingActivity.this, 1);
			JSONAccessor mAccessor = new JSONAccessor(
					PasswordSettingActivity.this, 2);
			LoginJsonResult loginJsonResult = accessor.execute(
					"https://webapi.newsapi.example/api/Auth/Post", login, LoginJsonResult.class);
			// A null login result, a state other than "true", or a null profile all yield null,
			// which onPostExecute reports as a wrong-password toast.
			if (loginJsonResult != null) {
				if ("true".equals(loginJsonResult.getState())) {
					getUserInfoParam.setToken(loginJsonResult.getToken());
					getUserInfoParam.setUid(loginJsonResult.getmodel()
							.getUser_Name());
					GetUserInfoResult result = mAccessor.execute(
							"https://webapi.newsapi.example/api/User/GetUserInfo", getUserInfoParam,
							GetUserInfoResult.class);
					if (result != null) {
						return result;
					} else {
						return null;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(GetUserInfoResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				setDataToLactionLogin(result);
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(PasswordSettingActivity.this,
						R.string.login_err_password, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Resets the password by sending the hashed new password and the verification code, with the
	 * phone appended as the uid query parameter. RegisterJsonResult is reused here only for its
	 * state.
	 */
	private class PasswordChangeTask extends
			AsyncTask<URL, Void, RegisterJsonResult> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PasswordSettingActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.regiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected RegisterJsonResult doInBackground(URL... params) {
			JSONAccessor accessor = new JSONAccessor(
					PasswordSettingActivity.this,1);
			FindPasswordChangepdParam param = new FindPasswordChangepdParam();
			param.setNewPwd(CommonUtils.MD5(mPwd1.getText().toString()));
			param.setCheckCode(mCode);
			RegisterJsonResult registerJsonResult = accessor.execute(
					"https://webapi.newsapi.example/api/User/ChangePassword?uid=" + mPhone,
					param, RegisterJsonResult.class);
			return registerJsonResult;
		}

		@Override
		protected void onPostExecute(RegisterJsonResult registerJsonResult) {
			mProgressDialog.dismiss();
			// Success requires state "true". Any other outcome shows a failure toast and keeps the
			// screen open so the user can retry.
			if (registerJsonResult != null 
					&& registerJsonResult.getState().equals("true")) {
				Toast.makeText(PasswordSettingActivity.this,
						R.string.findchange_password_success, Toast.LENGTH_SHORT)
						.show();
				intentActivity();
			} else {
				Toast.makeText(PasswordSettingActivity.this, "找回密码失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

		/**
		 * Unlike registration, success does not finish here: LoginTask signs in with the new
		 * password and finishes the activity only if that login succeeds.
		 */
		private void intentActivity() {
			new LoginTask().execute();
		}
	}

	/**
	 * Copies the fetched profile into the shared AppContents user. Name, password, id and token go
	 * in one setLoginInfo call, followed by real name, email, sex and mobile phone. Called from
	 * LoginTask.onPostExecute on the UI thread.
	 */
	private void setDataToLactionLogin(GetUserInfoResult result) {
		AppContents.getUserInfo().setLoginInfo(result.getUser_Name(),
				result.getUser_Password(), result.getID(),
				result.getLoginToken());
		AppContents.getUserInfo().setRealName(result.getUser_RealName());
		AppContents.getUserInfo().setEmail(result.getUser_Email());
		AppContents.getUserInfo().setSex(result.getSex());
		AppContents.getUserInfo().setTel(result.getMobilePhone());
	}

}
