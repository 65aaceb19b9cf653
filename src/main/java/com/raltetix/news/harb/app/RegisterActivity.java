/*
 * First step of phone registration. The user types an 11-digit number, which is checked locally
 * and then sent by RegisterPhoneTask behind a progress dialog. On success VerifyActivity is opened
 * for a result; when it returns RESULT_OK, this activity passes RESULT_OK to its own caller and
 * closes. The back button closes with RESULT_CANCELED.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.net.data.RegisterJsonParam;
import com.raltetix.news.harb.net.data.RegisterJsonResult;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends SlipRightActivity {

	private Button mRegisterFastBtn;
	private Button mBack;
	private EditText mInputphone;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// Toggles the soft keyboard 500 ms after creation, from the timer's own thread.
		Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = 
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
		findViews();
		initView();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches intentActivity; any other result leaves the user on this screen.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			setResult(RESULT_OK);
			finish();
		}
	}


	private void findViews() {

		mInputphone = (EditText) findViewById(R.id.inputPhone);
		mRegisterFastBtn = (Button) findViewById(R.id.register_fast_btn);
		mBack = (Button) findViewById(R.id.register_phone_delete);

		mRegisterFastBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The request starts only after validation passes; validatephone shows its own
				// error toast.
				if (validatephone() == true) {
					new RegisterPhoneTask().execute();
				} else {
					return;
				}
			}
		});

		mBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	private void initView() {
		mInputphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Switches to a numeric keypad whenever the phone field gains focus.
					mInputphone.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			}
		});
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (null != this.getCurrentFocus()) {
				if (null != this.getCurrentFocus().getWindowToken()) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Checks for an empty field first, then the format: "1234567" gets the format error, "" gets
	 * the missing-number error.
	 */
	private boolean validatephone() {
		boolean blnResult = false;
		if (mInputphone.getText().length() == 0) {
			Toast.makeText(this, R.string.err_phonenumber_miss, Toast.LENGTH_SHORT).show();
		} else if (isCellphone(mInputphone.getText().toString()) == false) {
			Toast.makeText(this, R.string.err_phone_format, Toast.LENGTH_SHORT).show();
		} else {
			blnResult = true;
		}
		return blnResult;
	}

	/**
	 * matches() needs the whole string to be exactly 11 digits, so "12345678901" passes while
	 * "+12345678901" or 12 digits fail.
	 */
	public static boolean isCellphone(String str) {
		Pattern pattern = Pattern.compile("[0-9]{11}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	private class RegisterPhoneTask extends AsyncTask<URL, Void, RegisterJsonResult> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(RegisterActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.regiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected RegisterJsonResult doInBackground(URL... params) {
			JSONAccessor accessor = new JSONAccessor(RegisterActivity.this, 2);

			RegisterJsonParam registerParam = new RegisterJsonParam();
			// The number is sent exactly as typed; validation has already confirmed it is 11
			// digits.
			registerParam.setPhone(mInputphone.getText().toString());

			@SuppressWarnings("unchecked")
			RegisterJsonResult registerJsonResult = accessor.execute(
					"https://webapi.newsapp.example/api/User/RegisterStep1", registerParam, RegisterJsonResult.class);

			return registerJsonResult;
		}

		@Override
		protected void onPostExecute(RegisterJsonResult result) {
			mProgressDialog.dismiss();

			// A null result and a state of "false" both show the same account-exists message.
			if ((result == null) || "false".equals(result.getState())) {
				Toast.makeText(RegisterActivity.this, "注册失败，此帐号已存在", Toast.LENGTH_SHORT).show();
			} else {
				// On success the server's message is shown, then verification opens.
				Toast.makeText(RegisterActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				intentActivity();
			}
		}

		private void intentActivity() {

			Intent intent = new Intent(RegisterActivity.this, VerifyActivity.class);
			// The phone goes to VerifyActivity as INTENT_PHONE; request code 1 is the one
			// onActivityResult checks.
			intent.putExtra("INTENT_PHONE", mInputphone.getText().toString());
			startActivityForResult(intent, 1);
		}
	}
}
