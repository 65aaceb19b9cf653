/*
 * Lets the user pick a city and returns the choice to the calling screen as an activity result. On
 * creation it loads the full region list from a web service in a background task. It turns each
 * region into a sort model keyed by the upper-case first letter of its converted name, sorts the
 * models and shows them in a list, with a letter side bar for jumping. The list row, default-city,
 * whole-country and located-city paths each put the city ID, name, rent code and classify ID
 * extras into an intent, set RESULT_OK and finish with a slide-down animation.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.GetCityListParam;
import com.raltetix.news.harb.net.data.GetCityListResult;
import com.raltetix.news.harb.view.CharacterParser;
import com.raltetix.news.harb.view.PinyinComparator;
import com.raltetix.news.harb.view.SideBar;
import com.raltetix.news.harb.view.SortAdapter;
import com.raltetix.news.harb.view.SortModel;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 切换发现城市界面
 */
public class SwitchSquareCityActivity extends Activity {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Created only when GetHotCityListTask succeeds, and null until then, so the side bar listener
	 * must check it before use.
	 */
	private SortAdapter adapter;
	private TitleBar mTitleBar;
	private TextView mLocalCity;
	private TextView mDefaultCityBtn;
	private TextView mWholeCountryBtn;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Sorted city models that back the adapter; it stays null if the list request failed, and the
	 * located-city button then does nothing.
	 */
	private List<SortModel> SourceDateList;
	private LinearLayout mLogoLayout;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * The layout must be set and the views bound before the task starts, because its onPreExecute
	 * shows the loading layout and its onPostExecute fills the list view.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_city_layout);
		findViews();
		initViews();
		new GetHotCityListTask().execute();
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setDeleteButton();
		mTitleBar.setTitle(R.string.switch_city);
		mDefaultCityBtn = (TextView) findViewById(R.id.local_default_city);
		mWholeCountryBtn = (TextView) findViewById(R.id.whole_country);
		// 初始化loading界面
		mLogoLayout = (LinearLayout) findViewById(R.id.logoing_linearLayout);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		mLocalCity = (TextView) findViewById(R.id.local_city);
		mLocalCity.setText("定位到的城市：" + AppContents.getDeviceInfo().getCity());
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
	}

	private void initViews() {
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter != null ? adapter.getPositionForSection(s.charAt(0)) : -1;
				// Before the list loads the adapter is null, so -1 is used and touching a letter
				// scrolls nothing; any -1 position is treated as no match.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Intent intent = new Intent(SwitchSquareCityActivity.this, SquareFragment.class);
				// The tapped row's model supplies the city ID and display name, while rent code
				// 1267 and classify ID 0 are fixed for ordinary cities.
				intent.putExtra("INTENT_CITY_ID", ((SortModel) adapter.getItem(position)).getCityID());
				intent.putExtra("INTENT_CITY_NAME", ((SortModel) adapter.getItem(position)).getName());
				intent.putExtra("INTENT_RENT_CODE", "1267");
				intent.putExtra("CLASSIFY_NID", 0);
				SwitchSquareCityActivity.this.setResult(Activity.RESULT_OK, intent);
				SwitchSquareCityActivity.this.finish();
				// Called after finish so that the closing transition uses the slide-down
				// animations instead of the default one.
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		// 左上角返回键监听
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				SwitchSquareCityActivity.this.finish();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		// 默认城市按钮监听
		mDefaultCityBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(SwitchSquareCityActivity.this, SquareFragment.class);
				intent.putExtra("INTENT_CITY_ID", 0);
				intent.putExtra("INTENT_CITY_NAME", getResources().getString(R.string.default_city_flg));
				intent.putExtra("INTENT_RENT_CODE", "1267");
				// The classify ID is parsed from the same string used as the rent code, so both
				// carry 1267 here, unlike a list row, which sends classify ID 0.
				intent.putExtra("CLASSIFY_NID", Integer.valueOf("1267"));
				SwitchSquareCityActivity.this.setResult(Activity.RESULT_OK, intent);
				SwitchSquareCityActivity.this.finish();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		// 全国按钮监听
		mWholeCountryBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(SwitchSquareCityActivity.this, SquareFragment.class);
				// Whole country sends city ID 0 with 88888 as both rent code and classify ID; the
				// city ID alone does not set it apart from the default city, which also sends 0.
				intent.putExtra("INTENT_CITY_ID", 0);
				intent.putExtra("INTENT_CITY_NAME", getString(R.string.whole_country));
				intent.putExtra("INTENT_RENT_CODE", "88888");
				intent.putExtra("CLASSIFY_NID", 88888);
				SwitchSquareCityActivity.this.setResult(Activity.RESULT_OK, intent);
				SwitchSquareCityActivity.this.finish();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		// 定位到的城市按钮监听
		mLocalCity.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// 按城市名查城市ID要联网，放在后台线程
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						// getRegionID blocks on the network, so it runs here off the UI thread; it
						// yields 0 when the lookup returns nothing.
						return getRegionID(AppContents.getDeviceInfo().getCity());
					}

					@Override
					protected void onPostExecute(Integer intRegionId) {
						Intent intent = new Intent(SwitchSquareCityActivity.this, SquareFragment.class);
						int cityId = 0;
						// If the city list never loaded, no result is set and the screen stays
						// open.
						if (null != SourceDateList) {
							for (SortModel citys : SourceDateList) {
								// Only a region ID found in the loaded list is passed on; if none
								// matches, cityId stays 0, while the name still comes from the
								// located city.
								if (intRegionId == citys.getCityID()) {
									cityId = citys.getCityID();
									break;
								}
							}
							intent.putExtra("INTENT_CITY_ID", cityId);
							intent.putExtra("INTENT_CITY_NAME", AppContents.getDeviceInfo().getCity());
							intent.putExtra("INTENT_RENT_CODE", "1267");
							intent.putExtra("CLASSIFY_NID", 0);
							SwitchSquareCityActivity.this.setResult(Activity.RESULT_OK, intent);
							SwitchSquareCityActivity.this.finish();
							overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Builds a standalone button for one city whose tap returns that city's region ID and name
	 * with rent code 0; unlike the other paths it sets no classify ID and no closing animation.
	 */
	private View getCityButton(final GetCityListResult.City city) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.switch_square_city_item, null, false);
		Button button = (Button) view.findViewById(R.id.city_button);
		button.setText(city.getRegionName());
		// City按钮监听
		button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(SwitchSquareCityActivity.this, SquareFragment.class);
				intent.putExtra("INTENT_CITY_ID", city.getRegionID());
				intent.putExtra("INTENT_CITY_NAME", city.getRegionName());
				intent.putExtra("INTENT_RENT_CODE", "0");
				SwitchSquareCityActivity.this.setResult(Activity.RESULT_OK, intent);
				SwitchSquareCityActivity.this.finish();
			}
		});
		return view;
	}

	private int getRegionID(String _strCityName) {

		// 按城市名称查询城市ID，查询失败时返回0
		JSONAccessor json = new JSONAccessor(SwitchSquareCityActivity.this, 2);
		// Sends the city name as the address query and parses the response as a single city.
		GetCityListResult.City cityid = json.execute("http://webapi.newsapp.example/api/Region/Get?address=" + _strCityName, null,
				GetCityListResult.City.class);
		if (null != cityid) {
			return cityid.getRegionID();
		} else {
			return 0;
		}
	}

	/**
	 * 请求获取城市列表
	 */
	private class GetHotCityListTask extends AsyncTask<Void, Void, List<GetCityListResult.City>> {

		@Override
		protected void onPreExecute() {
			// The loading layout is shown here on the UI thread and hidden again in onPostExecute,
			// whatever the outcome.
			super.onPreExecute();
			// 记载logo开始显示
			mLogoLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<GetCityListResult.City> doInBackground(Void... params) {
			// Posts an empty GetCityListParam to the all-regions endpoint; a null result means the
			// request or its parsing produced nothing.
			JSONAccessor accessor = new JSONAccessor(SwitchSquareCityActivity.this, 2);
			GetCityListParam param = new GetCityListParam();
			GetCityListResult data = accessor.execute("http://webapi.newsapp.example/api/Region/GetAll", param,
					GetCityListResult.class);
			if (data != null) {
				return data.getData();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<GetCityListResult.City> result) {
			super.onPostExecute(result);
			// 记载 LOGO
			mLogoLayout.setVisibility(View.GONE);
			// On failure the list stays empty and SourceDateList and adapter remain null, which
			// leaves the side bar and the located-city button inert.
			if (null != result) {
				SourceDateList = filledData(result);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new SortAdapter(SwitchSquareCityActivity.this, SourceDateList);
				sortListView.setAdapter(adapter);
			}
		}

	}

	/**
	 * Maps each region to a SortModel holding its name, region ID and section letter, keeping the
	 * input order; the caller sorts the result afterwards.
	 */
	private List<SortModel> filledData(List<GetCityListResult.City> result) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < result.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(result.get(i).getRegionName());
			sortModel.setCityID(result.get(i).getRegionID());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(result.get(i).getRegionName());
			// Takes the first character of the converted name in upper case; for example, a result
			// starting with 'b' gives 'B'.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

}
