/*
 * Shows a 30-second countdown after a recovery code is sent to the Email extra, takes the typed
 * code, and passes it with that address to FindPasswordChangepdActivity. A main-thread Handler
 * lowers the shared times field once a second and makes the resend button clickable when it
 * reaches zero. The resend listener repeats the ForgetPassword request through the FindPassword
 * task and restarts the countdown from 30.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.net.data.FindPasswordJsonParam;
import com.raltetix.news.harb.net.data.FindPasswordJsonResult;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

public class FindPasswordSubmitActivity extends Activity {
		
	private EditText mEdittext;
	private Button mSubmitCode,mResend,mReturn;
	private TextView mShowtime;
	private String Email;
	/**
	 * Seconds left before resend is allowed; read and written only on the main thread, by the
	 * handler and the resend listener.
	 */
	private int times = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_submit_layout);
		findview();
		mResend.setClickable(false);
		initialize();
		Intent intent =getIntent();
		Email = intent.getStringExtra("Email");
		// Starts the countdown: the first tick comes after one second and shows 29, and the
		// display reaches 0 after 30 seconds.
		Message message = handler.obtainMessage(1);
		handler.sendMessageDelayed(message, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findview() {
		mEdittext =(EditText)findViewById(R.id.findpassword_code);
		mShowtime = (TextView)findViewById(R.id.findpassword_showtime);
		mSubmitCode = (Button) findViewById(R.id.findpassword_submit);
		mResend = (Button) findViewById(R.id.msendcodebt);
		mReturn = (Button)findViewById(R.id.findpassword_delete);
	}

	private void initialize() {
		mSubmitCode.setOnClickListener(sendcode);
		mResend.setOnClickListener(resend);
		mResend.setClickable(false);
		mReturn.setOnClickListener(returns);
	}
	OnSingleClickListener sendcode =new OnSingleClickListener() {
		
		@Override
		public void doOnClick(View v) {
			// Any non-empty code is accepted here unchecked; it goes on as CheckCode with the
			// address as Uid, and this screen finishes.
			if (mEdittext.getText().length() == 0) {
				Toast.makeText(FindPasswordSubmitActivity.this, R.string.findpassword_nocode, Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent();
				intent.putExtra("CheckCode", mEdittext.getText().toString());
				intent.putExtra("Uid", Email);
				intent.setClass(FindPasswordSubmitActivity.this, FindPasswordChangepdActivity.class);
				startActivity(intent);
				finish();
			}
			
		}
	};
	View.OnClickListener resend = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tick is posted one second ahead, so resetting times to 30 after posting still
			// happens before that tick lowers it to 29.
			new FindPassword().execute();	
			Message message = handler.obtainMessage(1);
			handler.sendMessageDelayed(message, 1000);
			mResend.setClickable(false);
			mResend.setTextColor(getResources().getColor(R.color.findpswtext));
			times = 30;
		}
	};
	
	 
	/**
	 * Built during activity construction on the main thread, so it handles messages on the main
	 * looper and may update views directly.
	 */
	final Handler handler = new Handler() {
	    public void handleMessage(Message msg) { // 每秒倒计时，结束后允许重新发送
	        switch (msg.what) {
	        case 1:
	            times--;
	            mShowtime.setText(times+"");
	      	  	// Each tick reposts itself only while times is above zero; since resend is
	      	  	// clickable only after the chain stops, at most one chain of ticks runs at a time.
	      	  	if (times > 0) {
	      	  		Message message = handler.obtainMessage(1);
			        handler.sendMessageDelayed(message, 1000);	
	      	  	}else {
	      	  		mResend.setClickable(true);
	      	  		mResend.setTextColor(Color.BLUE);
	      	  	}
	            break;
	        }
	        super.handleMessage(msg);
	    }
	};
	/**
	 * 退出findpassword
	 */
	OnSingleClickListener returns = new OnSingleClickListener() {
		
		@Override
		public void doOnClick(View v) {
			finish();
		}
	};
	private class FindPassword extends AsyncTask<Void, Void, FindPasswordJsonResult>
	{
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute()
		{
			mProgressDialog = new ProgressDialog(FindPasswordSubmitActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected FindPasswordJsonResult doInBackground(Void... params)
		{
			
			FindPasswordJsonParam findPasswordParam=new FindPasswordJsonParam();
			// Here the address goes in contactway and uid is left unset.
			findPasswordParam.setcontactway(Email);
			JSONAccessor Accessor = new JSONAccessor(FindPasswordSubmitActivity.this, 2);
			FindPasswordJsonResult mFindPasswordJsonResult=
					Accessor.execute("https://webapi.newsapp.example/api/User/ForgetPassword", 
							findPasswordParam, FindPasswordJsonResult.class);
			if (mFindPasswordJsonResult != null) {
				Log.i("State", "" + mFindPasswordJsonResult.getState());
				Log.i("Message", "" + mFindPasswordJsonResult.getMessage());
			}
			return mFindPasswordJsonResult;
		}
		
		@Override
		protected void onPostExecute(FindPasswordJsonResult result)
		{
			// Success needs a non-null result with state exactly "true"; either way the user stays
			// on this screen and the dialog is dismissed after the toast.
			if (result != null && result.getState().equals("true"))
			{
				Toast.makeText(FindPasswordSubmitActivity.this, R.string.refind_password_success, Toast.LENGTH_SHORT).show();
			}
			else		
			{
				Toast.makeText(FindPasswordSubmitActivity.this, "帐号信息不符合", Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
		}
	}
	
}
