/*
 * Shows a pinyin-sorted city list for choosing the weather city, with a vertical index of 27
 * letters beside it. setCityData must run before initViews: it loads the city_pinyin raw
 * properties and builds the sorted list and the letter-to-row map that both adapters and the index
 * touch handler read. Picking a city stores it through AppContents as the weather city, sets a
 * result code (4 for the located city, 5 for a list city) and finishes. Scrolling and index
 * touches keep the highlighted index letter and a floating letter popup in step with the list, and
 * a delayed handler message hides the popup.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 切换天气城市活动类
 */
public class SwitchWeatherCityActivity extends Activity {
	/**
	 * Sorted property values; one-character entries become section rows and longer ones become
	 * city rows, matching CityListAdapter's two view types.
	 */
	private List<String> mCityDataList = new ArrayList<String>();
	/**
	 * Maps each property value back to its key; the key is the text shown in each row and the city
	 * stored on selection.
	 */
	private HashMap<String, String> mCityDataMap = new HashMap<String, String>();
	/**
	 * Maps a section entry to its list row, with the header view counted as row 0, so '#' maps to
	 * the header itself.
	 */
	private HashMap<String, Integer> mLetterAndIndexMap = new HashMap<String, Integer>();
	private String[] mLetters;
	/**
	 * Row last jumped to by the index touch handler; -1 means no jump has happened since the
	 * finger went down.
	 */
	private int mChooseIndex = -1;
	/**
	 * Created by dismissIndexLetter, so it stays null until the popup is first scheduled to hide.
	 */
	private Handler mHandler = null;
	private final int DISMISS_MSG = 1;
	private Properties mProperties = new Properties();
	private CityListAdapter mCityListAdapter;
	private LetterListAdapter mLetterListAdapter;
	private ListView mCityListView;
	private ListView mLetterListView;
	private TextView mCurrentCityView;
	private TextView mIndexLetterView;
	private TitleBar mTitleBar;
	private View mHeaderView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city_layout);
		setCityData();
		findViews();
		initViews();
	}

	private void setCityData() {
		// 城市信息放到properties对象里面
		mLetters = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
				"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

		try {
			mProperties
					.load(getResources().openRawResource(R.raw.city_pinyin));
			// Values become list entries and keys become display text, so a duplicate value keeps
			// only the last key in the map while still appearing twice in the list.
			Enumeration<Object> keys = mProperties.keys();
			String key;
			String value;
			while (keys.hasMoreElements()) {
				key = String.valueOf(keys.nextElement());
				value = String.valueOf(mProperties.getProperty(key));
				mCityDataMap.put(value, key);
				mCityDataList.add(value);
			}

			// 对城市数据进行排序
			Collections.sort(mCityDataList);
			String str = "#";
			// '#' points at row 0, the header view that shows the located city.
			mLetterAndIndexMap.put(str, 0);
			for (int i = 0; i < mCityDataList.size(); i++) {
				// Only entries whose key equals their value count as section markers; each gets i
				// + 1 because the header takes row 0, so a marker at sorted index 5 maps to row 6.
				if (mCityDataList.get(i).equals(
						mCityDataMap.get(mCityDataList.get(i)))) {
					mLetterAndIndexMap.put(mCityDataList.get(i), i + 1);
				}
			}
		} catch (Resources.NotFoundException e) {
			// If the resource cannot be read, the lists stay empty and only the header row shows.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		mCityListView = (ListView) findViewById(R.id.city_list);
		mLetterListView = (ListView) findViewById(R.id.letter_list);
		mIndexLetterView = (TextView) findViewById(R.id.index_letter);
		// Inflated here and added as a list header in initViews before the adapter is set.
		mHeaderView = getLayoutInflater().inflate(
				R.layout.choose_city_header_layout, null);
		mCurrentCityView = (TextView) mHeaderView.findViewById(R.id.text);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
	}

	private void initViews() {
		mTitleBar.setTitle(R.string.choose_city);
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				SwitchWeatherCityActivity.this.finish();
			}
		});
		mLetterListAdapter = new LetterListAdapter(this);
		mLetterListAdapter.setSelect("#");
		mLetterListView.setAdapter(mLetterListAdapter);
		mCurrentCityView.setText(AppContents.getDeviceInfo().getCity());
		mCurrentCityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SwitchWeatherCityActivity.this,
						NaviFragment.class);
				
				// Result code 4 marks the located city; the city itself travels through the
				// AppContents parameters, not through the intent.
				SwitchWeatherCityActivity.this.setResult(4, intent);
				AppContents.getParameters().setWeatherCity(AppContents.getDeviceInfo().getCity());
                SwitchWeatherCityActivity.this.finish();
			}
		});
		mCityListView.addHeaderView(mHeaderView);
		mCityListAdapter = new CityListAdapter(this, mCityDataList);
		mCityListView.setAdapter(mCityListAdapter);
		mCityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mScrollState;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				// Idle means scrolling has stopped, so the popup is scheduled to hide.
				if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					dismissIndexLetter();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// During a fling the index highlight follows the top visible row and the popup
				// shows its letter; a touch scroll moves only the highlight.
				if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					String letter = mCityListAdapter
							.getFirstPinyin(firstVisibleItem);
					mLetterListAdapter.setSelect(letter);
					showIndexLetter(mLetterListAdapter.getSelect());
				} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					String letter = mCityListAdapter
							.getFirstPinyin(firstVisibleItem);
					mLetterListAdapter.setSelect(letter);
				}
			}
		});
		mLetterListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				// Maps the touch height proportionally onto the letters. For example, with a
				// 540-pixel index, y = 100 gives 100 * 27 / 540 = 5, which is 'E'. Touches above
				// or below the view are clamped to '#' or 'Z'.
				int dex = (int) (y * mLetters.length / mLetterListView
						.getHeight());
				if (dex >= mLetters.length) {
					dex = mLetters.length - 1;
				}
				if (dex < 0) {
					dex = 0;
				}
				String letter = mLetters[dex];
				int index = -1;
				// Letters without a section marker keep index -1 and only move the highlight.
				if (mLetterAndIndexMap.containsKey(letter)) {
					index = mLetterAndIndexMap.get(letter);
				}

				final int oldChooseIndex = mChooseIndex;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.GRAY);
					mLetterListAdapter.setSelect(letter);
					// Comparing with the previous row avoids scrolling again while the finger
					// stays on the same letter.
					if (index != -1 && index != oldChooseIndex) {
						showIndexLetter(letter);
						mCityListView.setSelection(index);
						mChooseIndex = index;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mLetterListAdapter.setSelect(letter);
					if (index != -1 && index != oldChooseIndex) {
						showIndexLetter(letter);
						mCityListView.setSelection(index);
						mChooseIndex = index;
					}
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.TRANSPARENT);
					dismissIndexLetter();
					mChooseIndex = -1;
					break;
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
	}

	/**
	 * Cancels any pending hide message so the popup stays visible while letters keep changing.
	 */
	private void showIndexLetter(String letter) {
		if (mIndexLetterView.getVisibility() == View.GONE) {
			mIndexLetterView.setVisibility(View.VISIBLE);
		}
		if (mHandler != null) {
			mHandler.removeMessages(DISMISS_MSG);
		}
		mIndexLetterView.setText(letter);
	}

	/**
	 * Schedules the popup to hide 2500 ms later unless showIndexLetter removes the message first;
	 * it does nothing if the popup is already hidden.
	 */
	private void dismissIndexLetter() {
		if (mIndexLetterView.getVisibility() == View.VISIBLE) {
			if (mHandler != null) {
				mHandler.removeMessages(DISMISS_MSG);
			}
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DISMISS_MSG) {
						mIndexLetterView.setVisibility(View.GONE);
					}
				}
			};
			mHandler.sendEmptyMessageDelayed(DISMISS_MSG, 2500);
		}
	}

	/**
	 * 城市列表适配器
	 */
	private class CityListAdapter extends ArrayAdapter<String> {
		public CityListAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public String getItem(int position) {
			return mCityDataList.get(position);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// One-character entries are section headers (type 0, not clickable); longer ones are
			// cities (type 1).
			return mCityDataList.get(position).length() == 1 ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final int viewType = getItemViewType(position);
			switch (viewType) {
			case 0:
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.choose_city_parent_item, parent, false);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// A recycled view may still hold a city click listener, so the listener is cleared
				// for header rows.
				holder.text.setOnClickListener(null);
				break;
			case 1:
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.choose_city_child_item, parent, false);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String city = mCityDataMap.get(getItem(position));
						Intent intent = new Intent(SwitchWeatherCityActivity.this,
								NaviFragment.class);
						AppContents.getParameters().setWeatherCity(city);
						// Result code 5 marks a city picked from the list; the city name travels
						// through AppContents.
						SwitchWeatherCityActivity.this.setResult(5, intent);
						SwitchWeatherCityActivity.this.finish();
					}
				});
				break;
			}
			// Each row shows the map's key for its entry, not the sorted value itself.
			holder.text.setText(mCityDataMap.get(getItem(position)));
			return convertView;
		}

		/**
		 * Returns '#' for position 0 when the header is present, and otherwise the first character
		 * of the entry at that position; the result drives the index highlight.
		 */
		public String getFirstPinyin(int position) {
			final String name = getItem(position);
			return ((mCityListView.getHeaderViewsCount() > 0) && (position == 0)) ? "#"
					: name.substring(0, 1);
		}

		class ViewHolder {
			TextView text;
		}
	}

	/**
	 * 字母顺序列表适配器
	 */
	private class LetterListAdapter extends ArrayAdapter<String> {
		private String mSelected;

		public LetterListAdapter(Context context) {
			// Backed by mLetters, so setCityData must already have run.
			super(context, 0, mLetters);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView letterView;
			if (convertView == null) {
				letterView = new TextView(SwitchWeatherCityActivity.this);
				// Each row gets one 27th of the city list's measured height plus one pixel, and
				// text 0.6 of that share; for example, 1350 pixels gives rows of 51 and a text
				// size of 30. These sizes are fixed only when a view is first created.
				letterView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								mCityListView.getMeasuredHeight() / 27 + 1));
				letterView.setTextSize(mCityListView.getMeasuredHeight() / 27
						* 0.6f);
				letterView.setGravity(Gravity.CENTER);
			} else {
				letterView = (TextView) convertView;
			}
			letterView.setText(getItem(position));
			if (getItem(position).equalsIgnoreCase(mSelected)) {
				// The selected letter is drawn in opaque green and every other letter in black.
				letterView.setTextColor(0xff00cc00);
			} else {
				letterView.setTextColor(Color.BLACK);
			}
			return letterView;
		}

		public void setSelect(String letter) {
			// Null or purely numeric input falls back to '#', and each call redraws the index.
			if (letter != null && !letter.matches("\\d*")) {
				mSelected = letter;
			} else {
				mSelected = "#";
			}
			notifyDataSetChanged();
		}

		public String getSelect() {
			return mSelected;
		}
	}
}
