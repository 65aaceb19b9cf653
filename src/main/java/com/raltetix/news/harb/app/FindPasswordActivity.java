/*
 * Validates a phone number or email address typed into one field, posts it to the ForgetPassword
 * endpoint on a background task, and on success opens VerifyActivity for the code step. The submit
 * listener set up in findViews runs the checks and starts the FindPassword task, whose
 * onPostExecute picks the next screen. VerifyActivity is started with request code 1, and
 * onActivityResult closes this screen with RESULT_OK when that child reports RESULT_OK, so the
 * recovery chain returns to the caller at once.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.net.data.FindPasswordJsonParam;
import com.raltetix.news.harb.net.data.FindPasswordJsonResult;
import com.obdedex.lib.communication.http.JSONAccessor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends Activity
{   
	
	
	private	EditText mEmailText;
	
	private Button error_bt;
	private Button finish_bt;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the one onPostExecute passes to startActivityForResult; any other
		// result leaves this screen open.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpassword_layout);
        findViews();
        toggleSoftInput();        
    }   
    private static boolean isEmail(String strEmail) {  
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";  
        Pattern p = Pattern.compile(strPattern);  
        Matcher m = p.matcher(strEmail);  
        return m.matches();  
    }

    // 获取点击事件
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches no view consumed, so a press on empty space
        // hides the keyboard; the focus check avoids asking for a token when nothing is focused.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    
    private void findViews()
    {    
        error_bt = (Button)findViewById(R.id.forgetpassword_delete);
        error_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        finish_bt = (Button)findViewById(R.id.forgetpassword_submit);
        finish_bt.setOnClickListener(new View.OnClickListener()
        {           
            @Override
            public void onClick(View v)
            {
				// Checks run in order empty, format, length, so the 180-character limit is only
				// tested on input that already matches a pattern.
				if (mEmailText.getText().toString().equals(""))
				{
					Toast.makeText(FindPasswordActivity.this, R.string.err_mail_miss, Toast.LENGTH_SHORT).show();
				}
				else if (!isEmail(mEmailText.getText().toString()) && !isCellphone(mEmailText.getText().toString()))
				{
					Toast.makeText(FindPasswordActivity.this, R.string.err_email, Toast.LENGTH_SHORT).show();
				}
				else if (mEmailText.getText().toString().length() > 180)
				{
					Toast.makeText(FindPasswordActivity.this, R.string.err_mail_length, Toast.LENGTH_SHORT).show();
				}
				else
				{
					new FindPassword().execute();
				}
            }

        });
    	// Assigned after the listeners are attached, which works because they read the field only
    	// when clicked, after findViews returns.
    	mEmailText = (EditText)findViewById(R.id.find_email);
    }
    
    private void toggleSoftInput()
    {
        // The 300 ms delay lets the layout from onCreate show first; the task runs on the Timer's
        // own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {    
            @Override
            public void run()
            {
                InputMethodManager inputManager =
                        (InputMethodManager)mEmailText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    } 
	
   
	
	/**
	 * 手机号码判断
	 */
	public static boolean isCellphone(String str) {  
		 // Needs a leading 1, one or more digits 3 to 8, then exactly nine digits: 13812345678
		 // matches as 1, 3, 812345678, while any ten-digit string fails.
		 Pattern pattern = Pattern.compile("^[1][3-8]+\\d{9}");  
		 Matcher matcher = pattern.matcher(str);  
		 return matcher.matches();  
	}
	


	private class FindPassword extends AsyncTask<Void, Void, FindPasswordJsonResult>
	{
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute()
		{
			// Shown before doInBackground starts and dismissed at the end of onPostExecute on
			// every branch.
			mProgressDialog = new ProgressDialog(FindPasswordActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected FindPasswordJsonResult doInBackground(Void... params)
		{
			FindPasswordJsonParam findPasswordParam=new FindPasswordJsonParam();
			// contactway is sent empty and the typed text goes in uid.
			findPasswordParam.setcontactway("");
			findPasswordParam.setuid(mEmailText.getText().toString());
			JSONAccessor Accessor = new JSONAccessor(FindPasswordActivity.this, 2);
			FindPasswordJsonResult mFindPasswordJsonResult=
					Accessor.execute("https://webapi.newsapp.example/api/User/ForgetPassword", 
							findPasswordParam, FindPasswordJsonResult.class);
			return mFindPasswordJsonResult;
		}
		
		@Override
		protected void onPostExecute(FindPasswordJsonResult result)
		{
			if (result != null)
			{
				// On state "true" VerifyActivity gets the typed text as INTENT_PHONE plus
				// INTENT_PASSWORD_ACTIVITY 1; any other state only shows the server message so the
				// user can retry here.
				if (result.getState().equals("true"))
				{
					Toast.makeText(FindPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					intent.putExtra("INTENT_PHONE", mEmailText.getText().toString());
					intent.putExtra("INTENT_PASSWORD_ACTIVITY", 1);
					intent.setClass(FindPasswordActivity.this, VerifyActivity.class);
					startActivityForResult(intent, 1);
				}
				else
				{
					Toast.makeText(FindPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(FindPasswordActivity.this, "返回信息错误", Toast.LENGTH_SHORT).show();
			}	
			mProgressDialog.dismiss();
		}
	}
	
}
