/*
 * Drives the app's side navigation panel: on attach it requires the host activity to implement
 * ModuleSwitch and extend SlidingActivity, then inflates the panel, binds click handlers and marks
 * the news module selected. Module rows call switchModule with the new and previous ids and then
 * setSelectedModule, which keeps mSelectedModule and the row highlight in step and sends a usage
 * report through action(). In the background, DeviceTask posts device details to a web API, while
 * GetWeatherTask maps a city name to a code from a raw properties file and fills the weather row.
 * Results returned by launched screens, and an INTENT_ACTION_WEATHER broadcast registered in
 * onResume, drive follow-up navigation and weather refreshes.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Constants;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.net.StaticAccessor;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.CurrentWeatherResult;
import com.raltetix.news.harb.net.data.FacilityParam;
import com.raltetix.news.harb.task.ActionTask;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

public class NaviFragment extends BaseFragment{

	protected AheadNews2Application mApplication;

	/**
	 * Host activity, cast once in onAttach; every module switch goes through it, so it must be set
	 * before onViewCreated or any click.
	 */
	private ModuleSwitch mModuleSwitchActivity;

	private LinearLayout mWeatherLayout;
	private ImageView mWeatherIcon;
	private TextView mWeatherTemp;
	private TextView mWeatherCity;

	private LinearLayout mNewsLayout;
	private LinearLayout mServiceLayout;
	private LinearLayout mMineLayout;
	private LinearLayout mVideoLayout;
	private LinearLayout mVoteLayout;
	private LinearLayout mSquareLayout;
	private LinearLayout mPublishLayout;
	private LinearLayout mCaptureLayout;
	private ImageButton mSettingButton;

	/**
	 * View id of the highlighted row, zero until onViewCreated selects news; clicked ids are
	 * compared against it, so tapping the current row does nothing.
	 */
	private int mSelectedModule;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both checks run on the passed activity, so a host that cannot switch modules fails at
		// attach time instead of on the first click.
		if (!(activity instanceof ModuleSwitch)) {
			throw new IllegalArgumentException(
					"parent activity must implements ModuleSwitch");
		}
		
		if (!(activity instanceof SlidingActivity)) {
			throw new IllegalArgumentException(
					"parent activity must extends SlidingActivity");
		}
		
		// getActivity() is the activity just attached, which the checks above have proven to
		// implement ModuleSwitch.
		this.mModuleSwitchActivity = (ModuleSwitch) getActivity();		
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		
		View view = inflater.inflate(R.layout.navi_layout, container, false);
		mApplication = new AheadNews2Application();
		// Device registration starts before the views are bound; it runs off the main thread and
		// touches no views.
		new DeviceTask().execute();
		
		// findViews must run before initViews, whose listeners and showWeather use the fields it
		// assigns.
		findViews(view);
		initViews();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Passes 0 as the previous module because nothing is selected yet; the next call
		// highlights the news row and reports action "01".
		mModuleSwitchActivity.switchModule(R.id.news_module, 0);
		setSelectedModule(R.id.news_module);
	}

	private void findViews(View view) {
		mSettingButton = (ImageButton) view.findViewById(R.id.setting_button);
		mWeatherLayout = (LinearLayout) view.findViewById(R.id.weather_layout);
		mWeatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
		mWeatherTemp = (TextView) view.findViewById(R.id.weather_temp);
		mWeatherCity = (TextView) view.findViewById(R.id.weather_city);

		mNewsLayout = (LinearLayout) view.findViewById(R.id.news_module);
		mServiceLayout = (LinearLayout) view.findViewById(R.id.service_module);
		mSquareLayout = (LinearLayout) view.findViewById(R.id.square_module);
		mMineLayout = (LinearLayout) view.findViewById(R.id.mine_module);
		mCaptureLayout = (LinearLayout) view.findViewById(R.id.capture); 
		mPublishLayout = (LinearLayout) view.findViewById(R.id.publish);
		mVideoLayout = (LinearLayout) view.findViewById(R.id.video_module);
		mVoteLayout = (LinearLayout) view.findViewById(R.id.vote_module);
	}

	private void initViews() {

		mSettingButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View arg0) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

			}
		});
		showWeather();
		mWeatherLayout.setOnClickListener(new OnSingleClickListener() {

		@Override
		public void doOnClick(View v) {
			Intent intent = new Intent(getActivity(),
					SwitchWeatherCityActivity.class);
			// onActivityResult switches on the result code, not on this request code 2, so a
			// refresh from here depends on the returned result code being 4 or 5.
			startActivityForResult(intent, 2);
		}
	});
	
		// One shared listener for the five plain module rows; the row's view id doubles as the
		// module id, e.g. tapping the service row while news is shown calls
		// switchModule(service_module, news_module).
		final OnSingleClickListener moduleClickListener = new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
			
				if (view.getId() != mSelectedModule) {
					mModuleSwitchActivity.switchModule(view.getId(),
							mSelectedModule);
					setSelectedModule(view.getId());
				}
			}
		};

		mNewsLayout.setOnClickListener(moduleClickListener);
		mServiceLayout.setOnClickListener(moduleClickListener);
		mSquareLayout.setOnClickListener(moduleClickListener);
		mVideoLayout.setOnClickListener(moduleClickListener);
		mVoteLayout.setOnClickListener(moduleClickListener);

		// The mine row reports action "04" on every tap, then switches only when the user has a
		// non-empty session id; otherwise it opens login, and a result code 6 coming back switches
		// to the mine module in onActivityResult.
		mMineLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				
				action("04");
				
				if (AppContents.getUserInfo().getSessionId()!=null && AppContents.getUserInfo().getSessionId().length()>0) {
				if (view.getId() != mSelectedModule) {
					mModuleSwitchActivity.switchModule(view.getId(),
							mSelectedModule);
					setSelectedModule(view.getId());
				}
				}else {
					Intent it = new Intent(getActivity(),LoginActivity.class);
					startActivityForResult(it, 0);
					getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
			}
		});

		mCaptureLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View arg0) {
				// The scanning screen returns its text under INTENT_SCAN_CODE_RESULT, and its
				// result code picks article, link or plain-text handling in onActivityResult.
				action("05");
				Intent intents = new Intent(getActivity(),
						CaptureActivity.class);
				startActivityForResult(intents, 1);
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});

		mPublishLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View arg0) {
				action("06");
				Intent intents = new Intent(getActivity(),
						InteractiveActivity.class);
				startActivity(intents);
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
	}

	/**
	 * A non-empty located city wins and is also stored as the weather city, so later refreshes
	 * with result code 5 use it; otherwise the previously stored weather city is shown.
	 */
	private void showWeather() {
		if (AppContents.getDeviceInfo().getCity()!=null && AppContents.getDeviceInfo().getCity().length()>0) {
			new GetWeatherTask().execute(AppContents.getDeviceInfo().getCity());
			AppContents.getParameters().setWeatherCity(AppContents.getDeviceInfo().getCity());
		}else {
			new GetWeatherTask().execute(AppContents.getParameters().getWeatherCity());
		}
	}

	/**
	 * Clears all six module highlights before setting one, so a known id leaves exactly one row
	 * selected and an unknown id leaves none.
	 */
	public void setSelectedModule(int moduleId) {
		mSelectedModule = moduleId;
		mNewsLayout.setSelected(false);
		mServiceLayout.setSelected(false);
		mSquareLayout.setSelected(false);
		mMineLayout.setSelected(false);
		mVideoLayout.setSelected(false);
		mVoteLayout.setSelected(false);

		switch (mSelectedModule) {
		case R.id.news_module:
			mNewsLayout.setSelected(true);
			action("01");
			break;
		case R.id.service_module:
			action("02");
			mServiceLayout.setSelected(true);
			break;
		case R.id.square_module:
			action("03");
			mSquareLayout.setSelected(true);
			break;
		// No report here; the mine row's click handler sends "04" itself before switching.
		case R.id.mine_module:
			mMineLayout.setSelected(true);
			break;
		case R.id.video_module:
			action("07");
			mVideoLayout.setSelected(true);
			break;
		case R.id.vote_module:
			action("08");
			mVoteLayout.setSelected(true);
			break;
		default:
			break;
		}
	}

	public int getSelectedModule() {
		return mSelectedModule;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Stays empty when the result carries no scan text, so cases 1 to 3 then work on an empty
		// string.
		String resultText = "";
		if (data != null
				&& data.hasExtra("INTENT_SCAN_CODE_RESULT")) {
			resultText = data.getStringExtra("INTENT_SCAN_CODE_RESULT");
		}
		switch (resultCode) {
		// News Article
		case 1:
			StaticAccessor apiAccessor = new StaticAccessor(getActivity());
			// Passes the scanned text to StaticAccessor as the request address and also forwards
			// it as INTENT_PUSH_URL; a null response or any type other than 1 or 2 opens nothing.
			NewsContent newsContent = apiAccessor.execute(resultText, null,
					NewsContent.class);
			// The outer check guarantees one of the two branches below assigns intent, so it is
			// non-null at putExtra.
			if (newsContent != null && (newsContent.getNewsType() == 1 || newsContent.getNewsType() == 2)) {
				Intent intent = null;
				if (newsContent.getNewsType() == 2) {

					intent = new Intent(getActivity(),
							PushPhotoNewsActivity.class);
				} else if (newsContent.getNewsType() == 1) {
					intent = new Intent(getActivity(),
							PushNewsContentActivity.class);
				}
				intent.putExtra("INTENT_PUSH_NEWS", newsContent);
				intent.putExtra("INTENT_PUSH_URL", resultText);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		// Link
		case 2:
			Intent browserIntent = new Intent();
			browserIntent.setClass(getActivity(), WebServiceActivity.class);
			browserIntent.putExtra("INTENT_LINK_URL", resultText);
			browserIntent.putExtra("INTENT_LINK_TITLE",
					getString(R.string.browser));
			startActivity(browserIntent);
			break;
		// Normal Text
		case 3:
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(resultText);
			dialog.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog.show();
			break;
		case 4:
			// Result code 4 refreshes from the located city as is, skipping the stored-city
			// fallback in showWeather; code 5 uses the stored weather city.
			new GetWeatherTask().execute(AppContents.getDeviceInfo().getCity());
			break;
		case 5:
			new GetWeatherTask().execute(AppContents.getParameters().getWeatherCity());
			break;
		case 6:
			mModuleSwitchActivity.switchModule(mMineLayout.getId(), mSelectedModule);
			setSelectedModule(mMineLayout.getId());
			break;
			
	    default:
	        break;
		}
	}

    //判断新浪帐号绑定是否仍在有效期内
	public Boolean checkSinaLonginState(){
		Boolean b = false;	
		Date dt = new Date();
        Long time = dt.getTime();
       
        // Valid while the milliseconds elapsed since the stored register time are below the stored
        // expiry value, both parsed from strings, e.g. register time 1000 and expiry 5000 stay
        // valid until the clock reads 6000; a success also shows a toast.
        if (AppContents.getUserInfo().getSina()!=null &&
        		time-Long.parseLong(AppContents.getUserInfo().getSina().getRegistertime())
			<Long.parseLong(AppContents.getUserInfo().getSina().getExpires_in()))
			{	b = true;
				Toast.makeText(getActivity(), "已绑定新浪帐号", Toast.LENGTH_SHORT).show();
			}	
	  return b;	
	}
	//判断人人帐号绑定是否仍在有效期内
	public Boolean checkRenrenState(){
		Boolean b = false;	
		Date dt = new Date();
        Long time = dt.getTime();
       
        // Same rule as the check above, applied to the other bound account, with its own toast.
        if (AppContents.getUserInfo().getRenRen()!=null &&
        		time-Long.parseLong(AppContents.getUserInfo().getRenRen().getRegistertime())
			<Long.parseLong(AppContents.getUserInfo().getRenRen().getExpires_in()))
			{b = true;
				Toast.makeText(getActivity(), "已绑定人人帐号" , Toast.LENGTH_SHORT).show();
			}
	  return b;	
	}
    //生成由小写字母组成的随机字符串
	private String getRandomString(int len) { 
		 char[] ch = new char[len]; 
		   Random rd = new Random(); 
		   for (int i = 0; i < len; i++) { 
			   ch[i] = (char) (rd.nextInt(9)+'a'); 
		   } 
		   String returnStr = new String(ch); 
		  
		   return returnStr; 
	}
	
	/**
	 * Sends a usage event of action type "01" tagged with the module code, device id, user id and
	 * location through ActionTask in the background; callers pass two-digit codes from "01" to
	 * "08".
	 */
	private void action(String modelIdx) {
		ActionParam actionParam = new ActionParam();
		actionParam.setDeviceKey(getDeviceId());
		actionParam.setActionType("01");
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());		
		actionParam.setModelIdx(modelIdx);
		ActionTask actionTask = new ActionTask(getActivity());
		actionTask.execute(actionParam);
	}

    /**
     * Falls back to a fixed placeholder when the telephony service gives no device id, so callers
     * never receive null.
     */
    private String getDeviceId() {
    	String deviceId = "";
    	TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm.getDeviceId()!=null) {
    		deviceId = tm.getDeviceId();
		}else {
			deviceId = "000000000000000";
		}
    	return deviceId;
    }
    
    /**
     * Returns null unless a non-empty device id exists, and only then asks for the line number,
     * which may itself be null.
     */
    private String getLine1Number() {
    	String telNumber = null;
    	TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm.getDeviceId()!=null && !tm.getDeviceId().equals("")) {
    		telNumber =  tm.getLine1Number();
		}
    	return telNumber;
    }
    /**
     * Started once per inflation; builds a FacilityParam from telephony, build and display data
     * and posts it, with the JSON work done off the main thread.
     */
    private class DeviceTask extends AsyncTask<URL, Void, CommonResults> {

		@Override
		protected CommonResults doInBackground(URL... params) {
				
							
			JSONAccessor Accessor = new JSONAccessor(getActivity(),
					1);
			FacilityParam facilityParam = new FacilityParam();
			facilityParam.setDeviceToken(getDeviceId());
			facilityParam.setTelNumber(getLine1Number());
			// Brand and model are joined with '*', e.g. brand X and model Y give "X*Y"; the screen
			// size below uses the same width*height form.
			facilityParam.setMobileplat(android.os.Build.BRAND + "*"
					+ android.os.Build.MODEL);
			facilityParam.setOsVer(android.os.Build.VERSION.RELEASE);
			
			// A missing or empty location is sent as an empty string rather than null.
			if (AppContents.getDeviceInfo().getLocation()==null||
			AppContents.getDeviceInfo().getLocation().length()==0) {
				facilityParam.setGPS("");
			}else {
				facilityParam.setGPS(AppContents.getDeviceInfo().getLocation());
			}
			facilityParam.setMobileType("2");
			facilityParam
					.setNewspaperGroupIdx("1267");
			facilityParam.setKey("YOUR_API_KEY");
			facilityParam
					.setScreenPoint(com.raltetix.news.harb.common.Settings.DISPLAY_WIDTH
							+ "*"
							+ com.raltetix.news.harb.common.Settings.DISPLAY_HEIGHT);
			facilityParam.setUid(AppContents.getPreferences().getmBaiduUid());
			facilityParam.setKeyType("3");
			CommonResults results = Accessor.execute(
					"https://webapi.newsapp.example/api/Device/Post", facilityParam, CommonResults.class);

			return results;
		}

		@Override
		protected void onPostExecute(CommonResults result) {
			if (result != null) {
				if (result.getState().equals("true")) {
		
				} else {
					
				}
			} else {

			}

		}
	}
	/**
	 * Looks up the city's code, fetches the current weather and renders the temperature range and
	 * icon; mProperties is reused for the city table and then the icon table.
	 */
	private class GetWeatherTask extends
	AsyncTask<String, Void, CurrentWeatherResult> {
		Properties mProperties;
		private String mCity;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread before doInBackground loads the city table into it.
			mProperties = new Properties();
		}
		@Override
		protected CurrentWeatherResult doInBackground(String... params) {
			CurrentWeatherResult weatherInfo = null;
			try {
				mProperties.load(getResources().openRawResource(R.raw.city));
				// An unknown city name falls back to a fixed default code, while mCity still keeps
				// the requested name for display.
				String code = mProperties.getProperty(params[0], "101190502");
				mCity = params[0];
				// Cleared so the icon table later loaded into the same object by getWeatherName
				// holds no city entries.
				mProperties.clear();
				JSONAccessor jsonAccessor = new JSONAccessor(getActivity(),
						2);
				weatherInfo = jsonAccessor.execute(
						"http://www.weather.com.cn/data/cityinfo/" + code
								+ ".html", null, CurrentWeatherResult.class);
			} catch (Exception e) {
			}
			// Any failure leaves the result null, so onPostExecute skips the update and the row
			// keeps its previous state.
			return weatherInfo;
		}
		@Override
		protected void onPostExecute(CurrentWeatherResult result) {

			// isAdded guards against the fragment being detached by the time the request returns,
			// since getResources and getActivity need it attached.
			if (result != null && isAdded()) {
				String weather = result.getWeatherinfo().getWeather();
				String temp1 = result.getWeatherinfo().getTemp1();
				String temp2 = result.getWeatherinfo().getTemp2();
				mWeatherIcon.setImageResource(getResources().getIdentifier(
						getWeatherName(weather), "drawable",
						getActivity().getPackageName()));
				mWeatherCity.setText(mCity);

				// Each temperature ends in a one-character unit that is cut off before parsing,
				// e.g. "30X" becomes 30; min and max then order the pair, so 30 and 22 show
				// "22℃-30℃" whichever comes first.
				int temp1_Value = Integer.valueOf(temp1.subSequence(0,
						temp1.length() - 1).toString());
				int temp2_Value = Integer.valueOf(temp2.subSequence(0,
						temp2.length() - 1).toString());

				mWeatherTemp.setText("" + Math.min(temp1_Value, temp2_Value)
						+ "℃-" + Math.max(temp1_Value, temp2_Value) + "℃");

				// The row becomes visible only after a successful update.
				mWeatherLayout.setVisibility(View.VISIBLE);
			}

		}
		/**
		 * Takes the first entry of Constants.WEATHER_INFO_LIST found in the weather text, loads
		 * the icon table and returns the value stored under that exact key as a drawable name;
		 * gives an empty string if the key is absent or loading fails, and "sunny_icon" when no
		 * listed word matches.
		 */
		private String getWeatherName(String weather) {
			String icon = "";
			for (String w : Constants.WEATHER_INFO_LIST) {
				if (weather.contains(w)) {
					try {
						mProperties.load(getResources().openRawResource(R.raw.weather));
						Enumeration<Object> mEnumeration = mProperties.keys();
						while (mEnumeration.hasMoreElements()) {
							if (w.equals(String.valueOf(mEnumeration.nextElement()))) {
								icon = mProperties.getProperty(w);
								break;
							}
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return icon;
				}
			}
			icon = "sunny_icon";
			return icon;
		}
	}

	private UpdateWeatherReceiver mUpdateWeatherReceiver;

	/**
	 * Refreshes the weather row whenever an INTENT_ACTION_WEATHER broadcast arrives while
	 * registered.
	 */
	private class UpdateWeatherReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("INTENT_ACTION_WEATHER".equals(intent.getAction())) {
				showWeather();
			}
		}
	}

	private void registerUpdateWeatherReceiver() {
		// onDestroy unregisters a single receiver, so register only once
		if (mUpdateWeatherReceiver != null) {
			return;
		}
		mUpdateWeatherReceiver = new UpdateWeatherReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("INTENT_ACTION_WEATHER");
		getActivity().registerReceiver(mUpdateWeatherReceiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; the guard inside keeps a single registration across pause and
		// resume cycles.
		registerUpdateWeatherReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the single receiver created by registerUpdateWeatherReceiver.
		getActivity().unregisterReceiver(mUpdateWeatherReceiver);
	}
}
