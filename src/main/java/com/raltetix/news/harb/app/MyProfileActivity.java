/*
 * Lets the signed-in user view and edit their real name, phone and sex, then sends the change to a
 * web service. onCreate binds the views in find, then initView fills them from
 * AppContents.getUserInfo and wires the buttons. On save, the fields are copied into mName, mTel
 * and mSex, Checking validates them, and FeedbackTask posts the update. Only when the server
 * reports state "true" does the shared user info take the new values and the screen close, so a
 * failed update leaves local data unchanged.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.ProfileParam;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyProfileActivity extends SlipRightActivity {
	private ImageView mImageButtonDelete;
	private EditText mEditName,mEditTel,mEditSex;
	private TextView mTextAccount,mImageButtonSvae;
	private RelativeLayout mImageButtonChangePassword;
	/**
	 * Snapshot of the edit fields taken at each save click; onPostExecute writes these values into
	 * the shared user info.
	 */
	private String mName,mTel,mSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		// find must run first, because initView dereferences every view it assigns.
		find();
		initView();
	}
	public void find() {
		mImageButtonDelete = (ImageView) findViewById(R.id.my_profile_delete);
		mImageButtonSvae = (TextView) findViewById(R.id.my_profile_save);
		mImageButtonChangePassword = (RelativeLayout) findViewById(R.id.my_profile_changepassword);
		mTextAccount = (TextView) findViewById(R.id.my_profile_account);
		mEditName = (EditText) findViewById(R.id.my_profile_name);
		mEditTel = (EditText) findViewById(R.id.my_profile_tel);
		mEditSex = (EditText) findViewById(R.id.my_profile_sex);
	}

	public void initView() {
		
		mTextAccount.setText(AppContents.getUserInfo().getUserName());
		mEditName.setText(AppContents.getUserInfo().getRealName());
		mEditTel.setText(AppContents.getUserInfo().getTel());
		// Stored sex is the string "true" or "false": "true" shows 男, "false" shows 女, and null or
		// any other value leaves the field empty, which Checking then rejects on save.
		if (AppContents.getUserInfo().getSex()!=null&&AppContents.getUserInfo().getSex().equals("true")){
			mEditSex.setText("男");
		}else if(AppContents.getUserInfo().getSex()!=null&&AppContents.getUserInfo().getSex().equals("false")){
			mEditSex.setText("女");
		}else{
			mEditSex.setText("");
		}

		mImageButtonDelete.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		mImageButtonSvae.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Taken on the UI thread so Checking and the task's result handling see the values
				// as they were at click time.
				mName = mEditName.getText().toString();
				mTel = mEditTel.getText().toString();
				mSex = mEditSex.getText().toString();
				 
				// The upload starts only when both checks pass; otherwise Checking has already
				// shown a toast.
				if (Checking()) {

					new FeedbackTask().execute();
				}
			}
		});
		mImageButtonChangePassword.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent it = new Intent(MyProfileActivity.this,ProfileChangePasswordActivity.class);
				startActivity(it);
			}
		});
	}

	public Boolean Checking() {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		// matches() tests the whole string, so the phone must be exactly 11 digits starting with
		// 1: "13812345678" passes, while a 10-digit number or a leading "+86" fails.
		Pattern p1 = Pattern.compile("1[0-9]{10}");
		Matcher m1 = p1.matcher(mTel);

		Boolean flag = true;
		// Only the first failing rule is reported, so a bad phone hides a bad sex value until the
		// phone is corrected.
		if (!m1.matches()) {
			Toast.makeText(MyProfileActivity.this, "电话号码格式不正确...", Toast.LENGTH_SHORT)
					.show();
			flag = false;
		} else if (!mSex.equals("男")&&!mSex.equals("女")) {
			Toast.makeText(MyProfileActivity.this, "性别格式不正确...", Toast.LENGTH_SHORT)
					.show();
			flag = false;
		}
		return flag;
	}

	/**
	 * Shows a progress dialog that a touch outside cannot cancel, sends the profile update off the
	 * UI thread, then applies the reply on the UI thread.
	 */
	private class FeedbackTask extends AsyncTask<URL, Void, CommonResults> {

		
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(MyProfileActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected CommonResults doInBackground(URL... params) {
			JSONAccessor accessor = new JSONAccessor(
					MyProfileActivity.this, 1);

			ProfileParam profileParam = new ProfileParam();
			profileParam.setUser_Name(AppContents.getUserInfo()
					.getUserName());
			// The server form of sex is "1" for 男 and "0" for 女 or any other text.
			if(mEditSex.getText().toString().trim().equals("男"))
			{
				profileParam.setSex("1");
			}else if(mEditSex.getText().toString().trim().equals("女"))
			{
				profileParam.setSex("0");
			}else{
				profileParam.setSex("0");
			}
			profileParam.setUser_Addr(AppContents.getUserInfo()
					.getAddress());
			profileParam.setUser_RealName(mEditName
					.getText().toString());
			profileParam
					.setNewsPaperGroupIdx("1267");
			profileParam.setNewsPaperIdx("111111");
			profileParam.setPhone(mTel);
			
			// The session id from the shared user info goes in the token query parameter, and the
			// reply is parsed into CommonResults.
			CommonResults commonResults = accessor
					.execute(
							"https://webapi.newsapp.example/api/User/Update?token="
									+ AppContents.getUserInfo().getSessionId(),
							profileParam, CommonResults.class);
			return commonResults;
		}

		@Override
		protected void onPostExecute(CommonResults result) {

			// A null result shows no message. State "true" stores the snapshot and turns the label
			// back into "true"/"false", the form initView reads. Any other state keeps the screen
			// open and shows the server's message.
			if (result != null) {
				if (result.getState().equals("true")) {
					
					AppContents.getUserInfo().setTel(mTel);
					AppContents.getUserInfo().setRealName(mName);
					if(mSex.equals("男")){
					AppContents.getUserInfo().setSex("true");
					}
					else{
						AppContents.getUserInfo().setSex("false");
					}
	
					Toast.makeText(MyProfileActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(MyProfileActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			// Reached on every path through this method, including a null result and a successful
			// finish.
			mProgressDialog.dismiss();
		}
	}

}
