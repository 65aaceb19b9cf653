/*
 * Shows the user's coupons in three tabs, loads each tab's list from the server, and lets the user
 * delete coupons or open a coupon's shop page. switchData restyles the tab buttons, stores the
 * chosen tab in mCurrentResId and calls the list's instantLoad. The list's refresh header listener
 * runs updateList, which starts FeedbackTask. FeedbackTask reads mCurrentResId to pick the status
 * it sends and fills the shared mList. DollarAdapter draws mList according to that same tab. The
 * edit button toggles mFlg to show a delete button on each row, and each delete removes the row
 * locally and starts SetDeleteTask.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.DateColumn;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.CouponCountResult;
import com.raltetix.news.harb.net.data.ShopEnshrineCountPararm;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 我的优惠券列表
 */
public class MyCouponActivity extends SlipRightActivity {

	private Button mButtonDelete;

	private ImageView mImageViewBack;

	private MyRefreshListView mDollarListView;

	private ImageView mNoData;

	private DollarAdapter mDollarAdapter;

	private Button mYhjYsyBtn, mYhjWsyBtn, mYhjYgqBtn;

	/**
	 * -1 means no tab is chosen yet, so the first switchData call always passes its inequality
	 * check. After that it holds one of the three tab button ids, which set the request status,
	 * the row text and what a row click does.
	 */
	private int mCurrentResId = -1;

	/**
	 * Backing list of DollarAdapter. FeedbackTask's onPostExecute fills it on the UI thread,
	 * updateList clears it, and row delete buttons remove entries from it.
	 */
	private List<DateColumn> mList = new ArrayList<DateColumn>();

	/**
	 * Edit mode: when true, getView shows each row's delete button. mButtonDelete toggles it.
	 */
	private boolean mFlg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_coupon);

		findView();

		initViews();

		// Opens on the R.id.yhj_wsy tab. It must come after findView and initViews, because
		// switchData uses the buttons and the list view they set up.
		switchData(R.id.yhj_wsy);
	}

	public void findView() {

		mButtonDelete = (Button) findViewById(R.id.mine_dollar_bj);

		mImageViewBack = (ImageView) findViewById(R.id.mine_dollar_delete);

		mDollarListView = (MyRefreshListView) findViewById(R.id.mine_dollar_list);

		mDollarAdapter = new DollarAdapter();

		mDollarListView.setAdapter(mDollarAdapter);

		mNoData = (ImageView) findViewById(R.id.no_data_4);

		mYhjYsyBtn = (Button) findViewById(R.id.yhj_ysy);

		mYhjWsyBtn = (Button) findViewById(R.id.yhj_wsy);

		mYhjYgqBtn = (Button) findViewById(R.id.yhj_ygq);
	}

	public void initViews() {

		mYhjYsyBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchData(R.id.yhj_ysy);
			}
		});

		mYhjWsyBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchData(R.id.yhj_wsy);

			}
		});
		mYhjYgqBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				switchData(R.id.yhj_ygq);
			}
		});

		mDollarListView.setOnRefreshHeaderListener(new OnRefreshListener() {
			@Override
			public void onRefresh(boolean... _isRefresh) {
				updateList();
			}
		});

		mDollarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// What a click does depends on the current tab. The yhj_wsy tab always opens the
				// shop page. The yhj_ysy tab first checks the row's status and idx and shows the
				// coupon_isno toast when they fail. The yhj_ygq tab only shows the toast.
				switch (mCurrentResId) {
				case R.id.yhj_wsy:
					DateColumn data = (DateColumn) parent
							.getItemAtPosition(position);

					// Records a view action for the merchant through action(), then opens
					// ShopUserCouponActivity with the shop name, the coupon idx and an "mFlg"
					// extra of 1. That extra is separate from the edit-mode field of the same
					// name.
					action("2", String.valueOf(data.getMerchants_Idx()), data
							.getMerchantsTitle());
					Intent it = new Intent(MyCouponActivity.this,
							ShopUserCouponActivity.class);
					it.putExtra("mShopName", data.getMerchantsTitle());
					it.putExtra("Id", data.getIdx());
					it.putExtra("mFlg", 1);
					startActivity(it);

					break;
				case R.id.yhj_ysy:
					DateColumn data1 = (DateColumn) parent
							.getItemAtPosition(position);
					if (!"1".equals(data1.getStatus())
							|| "0".equals(data1.getIdx())) {
						Toast.makeText(MyCouponActivity.this
								.getApplicationContext(), R.string.coupon_isno,
								Toast.LENGTH_SHORT).show();
					} else {

						action("2", String.valueOf(data1.getMerchants_Idx()),
								data1.getMerchantsTitle());
						Intent it1 = new Intent(MyCouponActivity.this,
								ShopUserCouponActivity.class);
						it1.putExtra("mShopName", data1.getMerchantsTitle());
						it1.putExtra("Id", data1.getIdx());
						it1.putExtra("mFlg", 1);
						startActivity(it1);
					}
					break;
				case R.id.yhj_ygq:
					Toast.makeText(MyCouponActivity.this
							.getApplicationContext(), R.string.coupon_isno,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		});

		mButtonDelete.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Each press flips edit mode and the button label. notifyDataSetChanged makes
				// getView rebind the visible rows so their delete buttons appear or vanish.
				if (mFlg == false) {
					mFlg = true;
					mDollarAdapter.notifyDataSetChanged();
					mButtonDelete.setText("完成");
				} else {
					mFlg = false;
					mDollarAdapter.notifyDataSetChanged();
					mButtonDelete.setText("编辑");
				}
			}
		});

		mImageViewBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				finish();
			}
		});

	}

	/**
	 * 计算结束日期与今天相差的天数
	 * 
	 * @param strEndDate
	 *            结束日期
	 * @return long 差值
	 */
	private long getTimeLag(String strEndDate) {

		// Builds today's date as year-month-day without leading zeros. Parsing both strings with
		// one yyyy-MM-dd pattern gives two midnight times, so their difference is a whole number
		// of days.
		Calendar mCal = Calendar.getInstance();

		String year, month, day;

		year = String.valueOf(mCal.get(Calendar.YEAR));
		month = String.valueOf(mCal.get(Calendar.MONTH) + 1);
		day = String.valueOf(mCal.get(Calendar.DATE));

		String time = new StringBuilder(year).append("-")
				.append(month).append("-").append(day).toString();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date date1 = null;
		try {
			date1 = sdf.parse(strEndDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 得到相差天数
		long mTimelag = (date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24);

		return mTimelag;
	}

	/**
	 * ListView数据切换
	 * 
	 * @param resId
	 *            当前的id
	 */
	@SuppressWarnings("deprecation")
	private void switchData(int resId) {
		// A tap on the tab that is already selected does nothing, so repeated taps do not restyle
		// or reload.
		if (mCurrentResId != resId) {

			// The two unselected tabs get their text colors from shop_textcolor_selector. If
			// parsing throws, csl stays null.
			XmlPullParser xrp = getResources().getXml(
					R.color.shop_textcolor_selector);
			ColorStateList csl = null;
			try {
				csl = ColorStateList.createFromXml(getResources(), xrp);
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			switch (resId) {
			case R.id.yhj_wsy:
				mCurrentResId = R.id.yhj_wsy;
				mYhjWsyBtn.setBackgroundResource(R.drawable.shop_left_h);
				mYhjWsyBtn.setTextColor(Color.WHITE);
				mYhjYsyBtn.setBackgroundResource(R.drawable.shop_center_selector);
				mYhjYsyBtn.setTextColor(csl);
				mYhjYgqBtn.setBackgroundResource(R.drawable.shop_right_selector);
				mYhjYgqBtn.setTextColor(csl);

				break;
			case R.id.yhj_ysy:
				mCurrentResId = R.id.yhj_ysy;

				mYhjWsyBtn.setBackgroundResource(R.drawable.shop_left_selector);
				mYhjWsyBtn.setTextColor(csl);
				mYhjYsyBtn.setBackgroundResource(R.drawable.shop_center_h);
				mYhjYsyBtn.setTextColor(Color.WHITE);
				mYhjYgqBtn.setBackgroundResource(R.drawable.shop_right_selector);
				mYhjYgqBtn.setTextColor(csl);

				break;
			case R.id.yhj_ygq:
				mCurrentResId = R.id.yhj_ygq;

				mYhjWsyBtn.setBackgroundResource(R.drawable.shop_left_selector);
				mYhjWsyBtn.setTextColor(csl);
				mYhjYsyBtn.setBackgroundResource(R.drawable.shop_center_selector);
				mYhjYsyBtn.setTextColor(csl);
				mYhjYgqBtn.setBackgroundResource(R.drawable.shop_right_h);
				mYhjYgqBtn.setTextColor(Color.WHITE);

				break;

			default:
				break;
			}
			// Runs only after a real tab change, once mCurrentResId is updated, so the loaded data
			// matches the new tab.
			mDollarListView.instantLoad(getApplicationContext());
		}
	}

	/**
	 * 刷新数据源,重新请求数据
	 */
	private void updateList() {
		// Clears the list and redraws at once so the old tab's rows vanish while FeedbackTask
		// runs. execute returns immediately, so this notifyDataSetChanged sees the empty list.
		mList.clear();
		new FeedbackTask().execute();
		mDollarAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter
	 */
	public class DollarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public DateColumn getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Captured for the delete listener below. A recycled row gets a new listener on each
			// bind, so the listener always removes the position that was last bound.
			int itemPosition = position;
			ViewHoler holer;
			final DateColumn data = getItem(position);
			// Server id of the coupon, passed to SetDeleteTask when the row is deleted.
			final int idx = data.getIdx();
			// View holder reuse: findViewById runs only when a new row is inflated, and recycled
			// rows fetch their views from the tag.
			if (convertView == null) {
				holer = new ViewHoler();
				convertView = getLayoutInflater().inflate(
						R.layout.my_coupon_item, parent, false);
				holer.Delete = (Button) convertView
						.findViewById(R.id.coupon_item_delete);
				holer.Title = (TextView) convertView
						.findViewById(R.id.mine_dollar_title);
				holer.Detail = (TextView) convertView
						.findViewById(R.id.mine_dollar_detail);
				holer.EndPostDate = (TextView) convertView
						.findViewById(R.id.mine_dollar_endpostdate);
				holer.IamgeBg = (Button) convertView
						.findViewById(R.id.mine_dollar_bg);
				convertView.setTag(holer);
			} else {
				holer = (ViewHoler) convertView.getTag();
			}

			// The status text depends on the tab. On the yhj_wsy tab it shows the days left from
			// getTimeLag, and a negative count also sets the coupon_gq background.
			switch (mCurrentResId) {
			case R.id.yhj_wsy:
				long mTimelag = getTimeLag(data.getEndDate());
				holer.EndPostDate.setText("还有" + mTimelag + "天");
				if (mTimelag < 0) {
					holer.IamgeBg.setText("");
					holer.IamgeBg.setBackgroundResource(R.drawable.coupon_gq);
				}

				break;
			case R.id.yhj_ysy:

				holer.EndPostDate.setText("已使用");

				break;
			case R.id.yhj_ygq:
				holer.EndPostDate.setText("已过期");

				break;

			default:
				break;
			}
			holer.Title.setText(data.getMerchantsTitle());

			// A non-empty title is shown as the detail on the coupon_mjj background. Otherwise
			// present price times ten over original price is shown as a discount, its string cut
			// one character past the decimal point; for example "8.75" becomes "8.7折专享优惠" and
			// "8.7折".
			if (data.getTitle() != null && data.getTitle().length() > 0) {
				holer.IamgeBg.setText("");
				holer.Detail.setText(data.getTitle());
				holer.IamgeBg.setBackgroundResource(R.drawable.coupon_mjj);
			} else {
				holer.Detail.setText(String.valueOf(
						data.getPresentPrice() * 10 / data.getOriginalPrice())
						.substring(
								0,
								String.valueOf(
										data.getPresentPrice() * 10
												/ data.getOriginalPrice())
										.indexOf(".") + 2)
						+ "折专享优惠");
				holer.IamgeBg.setBackgroundResource(R.drawable.dollar_item_l);
				holer.IamgeBg.setText(String.valueOf(
						data.getPresentPrice() * 10 / data.getOriginalPrice())
						.substring(
								0,
								String.valueOf(
										data.getPresentPrice() * 10
												/ data.getOriginalPrice())
										.indexOf(".") + 2)
						+ "折");
			}

			// Visibility is set on every bind, because recycled rows may carry the state of an
			// earlier edit mode.
			if (mFlg) {
				holer.Delete.setVisibility(View.VISIBLE);
			} else {
				holer.Delete.setVisibility(View.GONE);
			}

			// Removes the row locally first so the list updates at once, then asks the server to
			// cancel the coupon by idx. The list is not reloaded afterwards.
			holer.Delete.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					mList.remove(itemPosition);
					mDollarAdapter.notifyDataSetChanged();
					new SetDeleteTask(idx).execute();
				}
			});

			return convertView;
		}

		class ViewHoler {

			// 标题
			public TextView Title;
			// 描述
			public TextView Detail;
			// 剩余天数或状态
			public TextView EndPostDate;
			// 删除按钮
			public Button Delete;
			// 背景
			public Button IamgeBg;
		}
	}

	/**
	 * Cancels one coupon on the server by its idx, sending the user name and session id as query
	 * parameters. The request runs in doInBackground, off the UI thread.
	 */
	private class SetDeleteTask extends AsyncTask<URL, Void, CommonResults> {

		int mIdx;

		public SetDeleteTask(int mIdx) {
			this.mIdx = mIdx;
		}

		protected CommonResults doInBackground(URL... params) {
			JSONAccessor mAccessor = new JSONAccessor(MyCouponActivity.this,
					1);

			CommonResults mcResults = mAccessor.execute("https://webapi.newsapp.example/api/Merchant/CanecelCoupon/"
					+ mIdx + "?Uid="
					+ AppContents.getUserInfo().getUserName() + "&Token="
					+ AppContents.getUserInfo().getSessionId(), null,
					CommonResults.class);
			return mcResults;
		}

		protected void onPostExecute(CommonResults result) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 请求当前分类下的优惠券列表
	 */
	private class FeedbackTask extends
			AsyncTask<URL, Void, CouponCountResult> {
		@Override
		protected void onPreExecute() {
			// Pull refresh is switched on for the length of the request and switched off again in
			// onPostExecute.
			mDollarListView.setPullRefreshEnable(true);
		}

		@Override
		protected CouponCountResult doInBackground(URL... params) {
			JSONAccessor mAccessor = new JSONAccessor(MyCouponActivity.this,
					2);
			ShopEnshrineCountPararm shopEnshrineCountPararm = new ShopEnshrineCountPararm();

			shopEnshrineCountPararm.setUid(AppContents.getUserInfo()
					.getUserName());
			shopEnshrineCountPararm.setToken(AppContents.getUserInfo()
					.getSessionId());
			// The status sent follows the tab: "0", "1" or "2". If no tab is chosen, no status is
			// set.
			switch (mCurrentResId) {
			case R.id.yhj_wsy:

				shopEnshrineCountPararm.setStatus("0");
				break;
			case R.id.yhj_ysy:
				shopEnshrineCountPararm.setStatus("1");
				break;
			case R.id.yhj_ygq:
				shopEnshrineCountPararm.setStatus("2");
				break;
			default:
				break;
			}
			CouponCountResult mAccessorResult = mAccessor.execute("https://webapi.newsapp.example/api/Merchant/GetCoupon",
					shopEnshrineCountPararm, CouponCountResult.class);

			return mAccessorResult;
		}

		@Override
		protected void onPostExecute(CouponCountResult result) {
			// Only a non-empty result replaces mList. On a null or empty result the no-data image
			// shows, and mList keeps its contents, which are empty after updateList.
			if (result != null && result.getData() != null
					&& result.getData().size() > 0) {
				mNoData.setVisibility(View.GONE);
				mList.clear();
				mList.addAll(result.getData());
				mDollarAdapter.notifyDataSetChanged();
			} else {
				mNoData.setVisibility(View.VISIBLE);
			}
			// Closes the refresh header whether or not data arrived.
			mDollarListView.onRefreshHeaderComplete();
			mDollarListView.setPullRefreshEnable(false);
		}
	}

	/**
	 * Fills an ActionParam with the user id, location, IP, device id, fixed action type and model
	 * values, and the merchant id as both article and table idx. It then sends the record through
	 * ActionTask; IsImage is passed through as given.
	 */
	private void action(String IsImage, String mId, String mShopName) {

		ActionParam actionParam = new ActionParam();

		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setTokenId(getTelephonyDeviceId());
		actionParam.setActionType("7");
		actionParam.setArticleIdx(mId);
		actionParam.setIsImage(IsImage);
		actionParam.setTitle(mShopName);
		actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
		actionParam.setModelIdx("04");
		actionParam.setTableIdx(mId);

		new ActionTask(this).execute(actionParam);
	}

	/**
	 * Returns the telephony device id, or a fixed fallback string when getDeviceId returns null.
	 */
	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		if (tm.getDeviceId() != null) {
			deviceId = tm.getDeviceId();
		} else {
			deviceId = "000000000000000";
		}
		return deviceId;
	}
}
