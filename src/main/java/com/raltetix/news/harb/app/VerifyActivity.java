/*
 * Lets the user type the numeric code sent to a phone number and checks it with a web API. The
 * phone number and a mode flag come from the starting intent. The flag chooses the flow: value 1
 * checks a password-change code and resends it through FindPassword; any other value checks a
 * registration code and resends it through RegisterPhoneTask. A passed check opens
 * PasswordSettingActivity with request code 2, and when that returns RESULT_OK this screen also
 * returns RESULT_OK and closes. A 300-second countdown keeps the resend button disabled until it
 * runs out.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.net.data.FindPasswordJsonParam;
import com.raltetix.news.harb.net.data.FindPasswordJsonResult;
import com.raltetix.news.harb.net.data.RegisterJsonParam;
import com.raltetix.news.harb.net.data.RegisterJsonResult;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyActivity extends SlipRightActivity{

	private EditText mVerifyNumTxt;
	private Button mVerifyConfirmBtn;
	/**
	 * Phone number taken from the intent; every task sends it to the server.
	 */
	private String mPhone;
	private TimeCount time;
	private TextView mTime;
	private Button mAgain;
	private Button back;
	/**
	 * Mode flag read from the intent, 0 when the extra is missing; only 1 selects the password
	 * flow.
	 */
	private int mFlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_layout);
		// 延时自动弹出软键盘
		Timer timer = new Timer();
		// Runs on the Timer's own thread after 500 ms so the layout has time to appear;
		// toggleSoftInput shows the keyboard if it is hidden.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) VerifyActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);

		// initView must run before registerListener, because the listeners are attached to the
		// views it looks up.
		initData();
		initView();
		registerListener();
		// Total 300000 ms with 1000 ms ticks; onTick divides the remaining ms by 1000 using
		// integer division, so 299999 shows as 299.
		time = new TimeCount(300000, 1000);
		time.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the startActivityForResult calls in both verify tasks; a
		// cancelled settings screen leaves this screen open for another try.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// A press on the background, outside any view that consumes touches, hides the keyboard of
		// the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}



	private void initData() {
		// Null when the extra is absent, and the tasks send whatever value is here.
		mPhone = getIntent().getStringExtra("INTENT_PHONE");
		mFlg=getIntent().getIntExtra("INTENT_PASSWORD_ACTIVITY", 0);
	}

	private void initView() {
		mVerifyNumTxt = (EditText) findViewById(R.id.verify_num_txt);
		mVerifyConfirmBtn = (Button) findViewById(R.id.verify_confirm_btn);
		this.back=(Button)findViewById(R.id.verify_back);
		this.mAgain = (Button) findViewById(R.id.verify_again_btn);
		this.mTime = (TextView) findViewById(R.id.verify_time);
	}

	private void registerListener() {
		this.back.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mVerifyConfirmBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Neither check task starts unless the field holds at least one digit and nothing
				// else.
				if (validateNum()) {
					if(mFlg==1){
						PasswordVerifyTask mverify=new PasswordVerifyTask();
						mverify.execute();
						
					}else{
					VerifyTask mVerify = new VerifyTask();
					mVerify.execute();
					}
				}

			}
		});
		mVerifyNumTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// 焦点聚焦
				if (hasFocus) {
					// Forces the numeric keypad whenever the code field gains focus.
					mVerifyNumTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			}
		});
		mAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts the countdown so the button is disabled again while the new code is
				// requested.
				time.start();
				if(mFlg==1)
				{FindPassword mFind=new FindPassword();
				mFind.execute();}
				else{
				RegisterPhoneTask mRegister = new RegisterPhoneTask();
				mRegister.execute();
				}
			}

		});
	}

	/**
	 * Shows a toast naming the reason and returns false, or returns true. For example, "" gives
	 * the missing-code message, "12a4" gives the format message, and "1234" passes.
	 */
	private boolean validateNum() {
		boolean flg = false;
		if (mVerifyNumTxt.getText().length() == 0)
			Toast.makeText(this, R.string.err_verify_miss, Toast.LENGTH_SHORT).show();
		else if (!isCellNum(mVerifyNumTxt.getText().toString()))
			Toast.makeText(this, R.string.err_verify_format, Toast.LENGTH_SHORT).show();
		else {
			flg = true;
		}
		return flg;
	}

	/**
	 * 判断是否为整数
	 * 
	 * @param str
	 *            传入的字符串
	 * @return 是整数返回true,否则返回false
	 */
	public static boolean isCellNum(String str) {
		// matches() needs the whole string to be ASCII digits, so the empty string and "+86" both
		// fail.
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	/**
	 * Counts down while resend is blocked: each tick disables and greys the button and shows whole
	 * seconds left, and finishing turns it white and clickable again.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			mAgain.setTextColor(Color.WHITE);
			mAgain.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mAgain.setClickable(false);
			mAgain.setTextColor(Color.GRAY);
			mTime.setText(String.valueOf(millisUntilFinished / 1000));
		}
	}
	/**
	 * Resend for the registration flow: shows a blocking dialog, posts only the phone number, and
	 * toasts the outcome.
	 */
	private class RegisterPhoneTask extends AsyncTask<URL, Void, RegisterJsonResult> {
		private ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(VerifyActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.regiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected RegisterJsonResult doInBackground(URL... params) {

			JSONAccessor accessor = new JSONAccessor(VerifyActivity.this, 2);

			RegisterJsonParam registerParam = new RegisterJsonParam();
			//手机号
			registerParam.setPhone(mPhone);
			RegisterJsonResult registerJsonResult = accessor.execute("https://webapi.newsapi.example/api/User/RegisterStep1",
					registerParam, RegisterJsonResult.class);

			return registerJsonResult;
		}

		@Override
		protected void onPostExecute(RegisterJsonResult result) {
			mProgressDialog.dismiss();
			// A null result or state "false" counts as failure; any other state, including a
			// missing one, shows the server's message.
			if (result == null || "false".equals(result.getState())) {

				Toast.makeText(VerifyActivity.this, "注册失败，此帐号已存在", Toast.LENGTH_SHORT).show();
				
			} else {
				
				Toast.makeText(VerifyActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Resend for the password flow: sends the phone number as the uid.
	 */
	private class FindPassword extends AsyncTask<Void, Void, FindPasswordJsonResult> {
		private ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(VerifyActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);

			mProgressDialog.show();
		}

		@Override
		protected FindPasswordJsonResult doInBackground(Void... params) {
			FindPasswordJsonParam find = new FindPasswordJsonParam();
			find.setcontactway("");
			find.setuid(mPhone);
			JSONAccessor Accessor = new JSONAccessor(VerifyActivity.this, 2);
			FindPasswordJsonResult mFindPasswordJsonResult = Accessor.execute("https://webapi.newsapi.example/api/User/ForgetPassword", find,
					FindPasswordJsonResult.class);
			return mFindPasswordJsonResult;
		}

		@Override
		protected void onPostExecute(FindPasswordJsonResult result) {
			mProgressDialog.dismiss();
			// Success only when the state is exactly "true"; otherwise a fixed mismatch message is
			// shown.
			if(result!=null&&(result.getState().equals("true"))){
				Toast.makeText(VerifyActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(VerifyActivity.this, "帐号信息不符合", Toast.LENGTH_SHORT).show();
			}
			
		}

	}
	/**
	 * Password-flow check: sends the phone and the typed code, and on success passes the server's
	 * token, not the typed code, to PasswordSettingActivity along with the mode flag.
	 */
	private class PasswordVerifyTask extends AsyncTask<URL, Void, RegisterJsonResult>{
		private ProgressDialog mProgressDialog;
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(VerifyActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.regiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected RegisterJsonResult doInBackground(URL... params) {

			JSONAccessor accessor = new JSONAccessor(VerifyActivity.this, 2);
			FindPasswordJsonParam mfindPassword=new FindPasswordJsonParam();
			mfindPassword.setuid(mPhone);
			mfindPassword.setCode(mVerifyNumTxt.getText().toString());

			RegisterJsonResult registerJsonResult = accessor.execute("https://webapi.newsapi.example/api/User/GetChangePasswordCode",
					mfindPassword, RegisterJsonResult.class);

			return registerJsonResult;
		}

		@Override
		protected void onPostExecute(RegisterJsonResult result) {
			mProgressDialog.dismiss();
			// Unlike VerifyTask, anything other than state "true" is a failure here.
			if (result == null || !result.getState().equals("true")) {
				Toast.makeText(VerifyActivity.this, "帐号信息不符合", Toast.LENGTH_SHORT).show();

			} else {
				Intent intent = new Intent(VerifyActivity.this, PasswordSettingActivity.class);
				intent.putExtra("INTENT_PHONE", mPhone);
				 intent.putExtra("INTENT_VERIFY_CODE", result.getToken());
				 intent.putExtra("INTENT_PASSWORD_ACTIVITY", mFlg);
				startActivityForResult(intent, 2);
			}
			mProgressDialog.dismiss();
		}

	}
	/**
	 * Registration-flow check: sends the phone and the typed code, and on success forwards the
	 * typed code itself to PasswordSettingActivity without the mode flag.
	 */
	private class VerifyTask extends AsyncTask<URL, Void, RegisterJsonResult> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(VerifyActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.regiting));
			mProgressDialog.setCanceledOnTouchOutside(false);

			mProgressDialog.show();
		}

		@Override
		protected RegisterJsonResult doInBackground(URL... params) {

			JSONAccessor accessor = new JSONAccessor(VerifyActivity.this, 2);
			
			RegisterJsonParam registerParam = new RegisterJsonParam();
			registerParam.setPhone(mPhone);
			registerParam.setCode(mVerifyNumTxt.getText().toString());
			RegisterJsonResult registerJsonResult = accessor.execute("https://webapi.newsapi.example/api/User/RegisterStep2",
					registerParam, RegisterJsonResult.class);

			return registerJsonResult;
		}

		@Override
		protected void onPostExecute(RegisterJsonResult result) {
			mProgressDialog.dismiss();
			// Same failure rule as RegisterPhoneTask: only null or state "false" fails.
			if (result == null || "false".equals(result.getState())) {

				Toast.makeText(VerifyActivity.this, "验证失败", Toast.LENGTH_SHORT).show();

			} else {
				Intent intent = new Intent(VerifyActivity.this, PasswordSettingActivity.class);
				intent.putExtra("INTENT_PHONE", mPhone);
				intent.putExtra("INTENT_VERIFY_CODE", mVerifyNumTxt.getText().toString());
				startActivityForResult(intent, 2);
			}
		}
	}
	
}
