/*
 * Collects an email and password, checks them locally, and sends a registration request from a
 * background task while a progress dialog is shown. The Register button refreshes the cached field
 * values through getData, runs validate, and starts RegisterTask only if every check passes. On a
 * "true" state the email and returned token are stored in the app-wide user info and the activity
 * finishes with RESULT_OK. A "false" state shows an account-exists message and leaves the screen
 * open, and a separate button switches to phone registration.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.RegisterJsonParam;
import com.raltetix.news.harb.net.data.RegisterJsonResult;
import com.raltetix.news.harb.util.CommonUtils;
import com.obdedex.lib.communication.http.JSONAccessor;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description : 邮箱注册
 */
public class RegisterEmailActivity extends SlipRightActivity {

	private Button mRegisterDelete;
	private EditText mEmailText;
	private EditText mPasswordText;
	private Button mSendRegister;
	private Button mphone;
	
	private ImageButton mShowPassword;
	/**
	 * Snapshot of the two inputs taken by getData; setDataToLaction reads mEmail after a
	 * successful request.
	 */
	String mEmail ;
	String mPassword;
	boolean isAgree;
	/**
	 * Tracks the show-password toggle; findViews starts it at false with the field masked.
	 */
	boolean isChecked;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_email_layout);
		findViews();
		// Reads the fields once at start; the register click handler calls getData again to pick
		// up what was typed.
		getData();

		
	}

	private void findViews() {
		mRegisterDelete = (Button) findViewById(R.id.register_email_delete);
		mRegisterDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegisterEmailActivity.this.finish();
			}
		});
		
		mphone = (Button) findViewById(R.id.register_phone2_bt);
		mphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(RegisterEmailActivity.this,RegisterActivity.class);
				// Because this screen finishes right after, the forward flag hands
				// RegisterActivity's result to the activity that started this one.
				intent1.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); // 注册结果交给登录画面
				RegisterEmailActivity.this.startActivity(intent1);
				RegisterEmailActivity.this.finish();
			}
		});
		
		mEmailText = (EditText) findViewById(R.id.register_email_email);
		mPasswordText = (EditText) findViewById(R.id.register_email_password);
		mSendRegister = (Button) findViewById(R.id.register_comple_btn);
		
		mSendRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
				if (validate()) {
					new RegisterTask().execute();
				}
			}
		});

		
		//显示密码按钮
		mShowPassword = (ImageButton) findViewById(R.id.showpassword);
		isChecked = false;
		// Masked input is the starting state, matching the register_email_radio_a icon.
		mPasswordText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mShowPassword.setImageResource(R.drawable.register_email_radio_a);
		mShowPassword.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap swaps between visible-password input with icon b and masked input with
				// icon a, then flips isChecked.
				if(isChecked){
					mPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mShowPassword.setImageResource(R.drawable.register_email_radio_b);
					isChecked = false;
				}else{
					mPasswordText.setInputType(  InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mShowPassword.setImageResource(R.drawable.register_email_radio_a);
					isChecked = true;
				}				
			}
		});
	}
	
	
	//判断邮箱
	private static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	
	private void getData() {
		mEmail = mEmailText.getText().toString();
		mPassword = mPasswordText.getText().toString();
	}
	
	
	/**
	 * Checks run in a fixed order and stop at the first failure with one toast: empty password,
	 * password length outside 6 to 16, empty email, bad email format, then email over 200
	 * characters. For example a 3-character password returns false with err_email_password before
	 * the email is looked at.
	 */
	private boolean validate() {
		if(mPasswordText.getText().length() == 0) {
			Toast.makeText(this, R.string.err_password_miss, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(mPasswordText.getText().length()<6||mPasswordText.getText().length()>16){
			Toast.makeText(this, R.string.err_email_password, Toast.LENGTH_SHORT).show();
			return false;
		}

		if(mEmailText.getText().length() == 0) {
			Toast.makeText(this, R.string.err_mail_miss, Toast.LENGTH_SHORT).show();
			return false;
		}else if(!isEmail(mEmailText.getText().toString())){
			checkmsg(R.string.err_email_format);
			return false;			
		}		
		
		if(mEmailText.getText().length()>200){
			Toast.makeText(this, R.string.email_toolong, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;	
	}
	
	
	private void checkmsg(int msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private class RegisterTask extends
			AsyncTask<URL, Void, RegisterJsonResult> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(RegisterEmailActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.regiting));
			// Touches outside the dialog do not close it, so it stays until onPostExecute
			// dismisses it.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected RegisterJsonResult doInBackground(URL... params) {
			TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			JSONAccessor ja = new JSONAccessor(RegisterEmailActivity.this,
					1);
			RegisterJsonParam rjp = new RegisterJsonParam();
			rjp.setPhone("");
			// 密码
			rjp.setPassword(CommonUtils.MD5(mPasswordText.getText().toString()));
			// 邮箱
			rjp.setEmail(mEmailText.getText().toString());
			// DeviceKey
			rjp.setDeviceKey(mTm.getDeviceId());
			rjp.setNewsPaperGroupIdx(rjp.getNewsPaperGroupIdx());
			
			Log.i("邮箱", ""+mEmailText.getText().toString());
			Log.i("setDeviceKey", ""+mTm.getDeviceId());
			Log.i("setNewsPaperGroupIdx", rjp.getNewsPaperGroupIdx());
			

			RegisterJsonResult result = null;
			// Posts rjp and parses the reply into RegisterJsonResult; onPostExecute handles a null
			// result as neither success nor failure.
			result = ja.execute(
					"https://webapi.news.example/api/User/Register", rjp,
					RegisterJsonResult.class);
			Log.i("xxxxx",""+result);
			if (result != null) Log.i("xxxxx", result.getMessage()+"message"+result.getState()+"State");
			return result;
		}

		@Override
		protected void onPostExecute(RegisterJsonResult result) {
			
			// State is compared as a string; a null result or any other value shows no message and
			// only closes the dialog.
			if (result!=null && "false".equals(result.getState())) {
				Toast.makeText(RegisterEmailActivity.this, "注册失败，此帐号已存在", Toast.LENGTH_SHORT).show();
			}
			if (result!=null && "true".equals(result.getState())) {
				Log.i("xxxxx",result.getMessage()+"message"+result.getState()+"State");
				setDataToLaction(result);
				intentActivity();
				Toast.makeText(RegisterEmailActivity.this,R.string.register_success, Toast.LENGTH_SHORT).show();			
			}
			// Runs on every outcome so the dialog never outlives the task.
			mProgressDialog.dismiss();
		}
		
		
		/**
		 * Returns RESULT_OK with an empty intent to the caller and closes the screen.
		 */
		private void intentActivity(){
			Intent intent = new Intent();
			RegisterEmailActivity.this.setResult(Activity.RESULT_OK,intent);
			finish();
		}
		
		/**
		 * Keeps the entered email and uses the returned token as the session ID in the app-wide
		 * user info.
		 */
		private void setDataToLaction(RegisterJsonResult result){
			AppContents.getUserInfo().setEmail(mEmail);
			AppContents.getUserInfo().setSessionId(result.getToken());
		}

	}
	

}
