/*
 * Collects a phone number and feedback text, checks them, and sends them in the background. A
 * click on the insert button copies both fields, runs Checking, and starts FeedbackTask only if
 * the check passes. The task shows a progress dialog and first posts device details built from
 * telephony, build, display and stored app data. It then posts the feedback, and on the UI thread
 * shows the server message or a failure notice.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.FacilityParam;
import com.raltetix.news.harb.net.data.FeedbackParam;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends SlipRightActivity {

	private ImageButton mImageButtonInsert;
	private ImageView mImageClose;
	private EditText mEditTel, mEditIdea;
	private String mEditIdeaTel, mEditIdeaValue;

	/**
	 * Fetched in find(); the device-id and line-number helpers rely on it.
	 */
	private TelephonyManager tm;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_idea);
		
		find();
		EventHandling();

	}

	/**
	 * find
	 */

	public void find() {
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mImageClose = (ImageView) findViewById(R.id.setting_idea_delete);
		mImageButtonInsert = (ImageButton) findViewById(R.id.setting_idea_insert);

		mEditTel = (EditText) this.findViewById(R.id.setting_idea_tel);
		mEditIdea = (EditText) this.findViewById(R.id.setting_idea_idea);

	}

	/**
	 * EventHandling
	 */

	public void EventHandling() {
		mImageClose.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				FeedBackActivity.this.finish();
				
			}
		});

		mImageButtonInsert.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Only the phone number is trimmed; the feedback text is kept as typed, so text of
				// only spaces is not empty.
				mEditIdeaTel = mEditTel.getText().toString().trim();
				mEditIdeaValue = mEditIdea.getText().toString();
				
				if (Checking()) {
					new FeedbackTask().execute();
				}
			}
		});
	}

	// 获取手机号
	private String getLine1Number() {

		String ids;

		// With a null or empty device id this returns null instead of reading the line number.
		if (tm.getDeviceId() == null || tm.getDeviceId().equals("")) {
			ids = null;

		} else {
			ids = tm.getLine1Number();
		}
		return ids;
	}

	private String getTelephonyDeviceId() {
		String ids;
		if (tm.getDeviceId() == null) {

			// A missing device id is replaced by a fixed string of zeros, so the device token is
			// never null.
			ids = "000000000000000";
		} else {
			ids = tm.getDeviceId();
		}
		return ids;

	}

	// 获取屏幕尺寸信息
	private String getPX() {
		String widthAndHeigth;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;

		// Height comes first, e.g. height 1920 and width 1080 give "1920*1080".
		widthAndHeigth = nowHeigth + "*" + nowWidth;
		return widthAndHeigth;
	}

	// 获取系统时间
	public String CurrentTime() {
		Calendar mCal = Calendar.getInstance();
		String year = String.valueOf(mCal.get(Calendar.YEAR));
		// Calendar months start at 0, hence +1. HOUR is the 12-hour field, and no part is
		// zero-padded, so minute 5 appears as "5".
		String month = String.valueOf(mCal.get(Calendar.MONTH) + 1);
		String day = String.valueOf(mCal.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(mCal.get(Calendar.HOUR));
		String minute = String.valueOf(mCal.get(Calendar.MINUTE));

		String DateTime = year + "-" + month + "-" + day + "-" + hour + "-"
				+ minute;
		return DateTime;
	}

	/**
	 * 验证
	 * */
	public Boolean Checking() {
		
		Boolean IsPass = true;
		// matches() needs the whole string to fit: eleven digits starting with 1 pass, while ten
		// digits or a leading 2 fail.
		Pattern pattern=Pattern.compile("1[0-9]{10}");
		Matcher match=pattern.matcher(mEditIdeaTel);
		// Empty fields are checked first, so the format message only appears when both fields have
		// content.
		if (mEditIdeaTel.equals("") || mEditIdeaValue.equals("")) {
			IsPass = false;
			Toast.makeText(this, R.string.feedbackhint_h, Toast.LENGTH_SHORT).show();
			
		}else if (!match.matches()) {
			IsPass = false;
			Toast.makeText(this, "电话号码格式不正确...", Toast.LENGTH_SHORT).show();	
		}
		return IsPass;
	}

	private class FeedbackTask extends AsyncTask<URL, Void, CommonResults> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(FeedBackActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected CommonResults doInBackground(URL... params) {
			JSONAccessor Accessor = new JSONAccessor(FeedBackActivity.this, 1);

			FeedbackParam feedbackParam = new FeedbackParam();
			feedbackParam.setUid(String.valueOf(AppContents.getUserInfo()
					.getUserId()));
			feedbackParam.setToken(AppContents.getUserInfo().getSessionId());
			feedbackParam.setMobilePhone(mEditIdeaTel);
			feedbackParam.setDetail(mEditIdeaValue);
			feedbackParam.setNewspaperGroupIdx("1267");
			
			FacilityParam facilityParam = new FacilityParam();

			facilityParam.setDeviceToken(getTelephonyDeviceId());
			facilityParam.setTelNumber(getLine1Number());
			facilityParam.setMobileplat(Build.BRAND + "*" + Build.MODEL);
			facilityParam.setOsVer(Build.VERSION.RELEASE);
			// A null or empty stored location is sent as an empty GPS string.
			if (AppContents.getDeviceInfo().getLocation() != null
					&& AppContents.getDeviceInfo().getLocation().length() != 0) {
				facilityParam.setGPS(AppContents.getDeviceInfo().getLocation());
			} else {
				facilityParam.setGPS("");

			}
			facilityParam.setMobileType("2");
			facilityParam.setNewspaperGroupIdx("1267");
			facilityParam.setKey("API_KEY_PLACEHOLDER");
			// Built from Settings as width*height, the reverse of the order getPX uses.
			facilityParam.setScreenPoint(Settings.DISPLAY_WIDTH + "*"
					+ Settings.DISPLAY_HEIGHT);
			facilityParam.setUid(AppContents.getPreferences().getmBaiduUid());
			facilityParam.setKeyType("3");

			// The device post's response is kept in a local but never checked; only the feedback
			// response reaches onPostExecute.
			CommonResults results = Accessor.execute(
					"https://webapi.api.newsportal.example/api/Device/Post", facilityParam,
					CommonResults.class);

			CommonResults feedbackResults = Accessor.execute(
					"https://webapi.api.newsportal.example/api/Feedback", feedbackParam,
					CommonResults.class);

			return feedbackResults;

		}

		@Override
		protected void onPostExecute(CommonResults result) {
			mProgressDialog.dismiss();
			// A null result gives the generic failure message. A state of "true" shows the server
			// message and clears both fields; any other state shows the message and keeps the
			// input.
			if (result != null) {
				if (result.getState().equals("true")) {
					Toast.makeText(FeedBackActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					mEditTel.setText("");
					mEditIdea.setText("");
				} else {
					
					Toast.makeText(FeedBackActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(FeedBackActivity.this, R.string.submit_failed, Toast.LENGTH_SHORT).show();
			}

		}
	}

	

}
