/*
 * Takes a check code and user id from the starting Intent, asks for a new password twice, and
 * sends its MD5 with the check code to the ChangePassword endpoint, with the user id in the query
 * string. The finishs listener validates the two fields and starts the FindPassword task;
 * onPostExecute opens LoginActivity with the user id and closes this screen on success, otherwise
 * it shows a failure toast and stays.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.net.data.FindPasswordChangepdParam;
import com.raltetix.news.harb.net.data.FindPasswordChangepdResult;
import com.raltetix.news.harb.util.CommonUtils;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

public class FindPasswordChangepdActivity extends Activity{
		
	private EditText  mInputNewpassword,mAckNewpassword;
	private Button mReturn,mFinish;
	private String mCheckCode;
	private String mUid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_changepd);
		Intent intent = getIntent();
		// CheckCode and Uid are the extras FindPasswordSubmitActivity puts on its Intent;
		// getStringExtra gives null when one is absent.
		mCheckCode = intent.getStringExtra("CheckCode");
		mUid = intent.getStringExtra("Uid");
		Log.i("FindPasswordChangepdActivity", "mUid" + mUid);
		findview(); 
		
		
	}
	private void findview() {
		mInputNewpassword = (EditText) findViewById(R.id.findpassword_inputnewpasswords);
		mAckNewpassword = (EditText) findViewById(R.id.findpassword_acknewpasswords);
		mReturn = (Button) findViewById(R.id.findpasswordchange_delete);
		mFinish = (Button) findViewById(R.id.findpasswordchange_finish);
		mReturn.setOnClickListener(returns);
		mFinish.setOnClickListener(finishs);
	}

	
	/**
	 * Field initializers run at construction, before onCreate, so both listeners exist when
	 * findview attaches them.
	 */
	OnSingleClickListener returns = new OnSingleClickListener() {
		
		@Override
		public void doOnClick(View v) {
			finish();
		}
	};
	
	OnSingleClickListener finishs = new OnSingleClickListener() {
		
		@Override
		public void doOnClick(View v) {
			// Equality is checked first, then the new password's length, 6 to 16 characters
			// inclusive: "abc12" is rejected at 5, "abcdef" is accepted.
			if (!mInputNewpassword.getText().toString().equals(mAckNewpassword.getText().toString())) {
				Toast.makeText(FindPasswordChangepdActivity.this, R.string.err_differnte_password, Toast.LENGTH_SHORT ).show();
			}else if (mInputNewpassword.getText().length()<6 || mInputNewpassword.getText().length()>16) {
				Toast.makeText(FindPasswordChangepdActivity.this, R.string.err_email_password, Toast.LENGTH_SHORT ).show();
		
			}else {
				new FindPassword().execute();
			}
		}
	};
	
	private class FindPassword extends AsyncTask<Void, Void, FindPasswordChangepdResult>
	{
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute()
		{
			mProgressDialog = new ProgressDialog(FindPasswordChangepdActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected FindPasswordChangepdResult doInBackground(Void... params)
		{
			
			FindPasswordChangepdParam findPasswordChangepdParam=new FindPasswordChangepdParam();
			findPasswordChangepdParam.setCheckCode(mCheckCode);
			// The confirmation field is hashed; validation has already required it to equal the
			// first field.
			findPasswordChangepdParam.setNewPwd(CommonUtils.MD5(mAckNewpassword.getText().toString()));
			JSONAccessor Accessor = new JSONAccessor(FindPasswordChangepdActivity.this, 1);
			FindPasswordChangepdResult findPasswordChangepdResult=
					Accessor.execute("https://webapi.newsapp.example/api/User/ChangePassword?uid=" + mUid, 
							findPasswordChangepdParam, FindPasswordChangepdResult.class);
			return findPasswordChangepdResult;
		}
		
		@Override
		protected void onPostExecute(FindPasswordChangepdResult result)
		{
			// Success needs a non-null result whose state is exactly "true"; then the user id goes
			// to LoginActivity as UseName and this screen finishes, and the dialog is dismissed on
			// both branches.
			if (result != null && result.getState().equals("true"))
			{
				Toast.makeText(FindPasswordChangepdActivity.this, R.string.findchange_password_success, Toast.LENGTH_SHORT).show();
	        	Intent data=new Intent();
				data.setClass(FindPasswordChangepdActivity.this, LoginActivity.class);
				data.putExtra("UseName", mUid);
				Log.i("UseName", mUid);
				startActivity(data);
				finish();
			}
			else		
			{
				Toast.makeText(FindPasswordChangepdActivity.this, "找回密码失败", Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
		}
	}
	
}
