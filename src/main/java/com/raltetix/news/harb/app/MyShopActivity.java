/*
 * Shows the signed-in user's favourited merchants in a pull-to-refresh list, fetched from a web
 * API on a background task each time the screen resumes. GetShopListTask fetches the list off the
 * main thread and copies it into mShopList in onPostExecute. MyShopListAdapter builds its rows
 * from mShopList. The header button toggles an edit flag that the adapter reads to show a delete
 * button on each row. Pressing a delete button removes that row locally and starts
 * SetShopDeleteTask to cancel the favourite on the server, while tapping a row opens the merchant
 * detail screen.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.BaseColumn;
import com.raltetix.news.harb.data.ShopData;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.MyShopResult;
import com.raltetix.news.harb.net.data.ShopEnshrineCountPararm;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 - 商户收藏
 * 
 */
public class MyShopActivity extends SlipRightActivity {

	private ImageView mImageDelete;
	private Button mButtonDelete;
	private MyRefreshListView mShopListView;
	/**
	 * Backing list shared by the adapter and both tasks. It is only changed on the main thread
	 * (onResume, onPostExecute, a delete click), and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<ShopData> mShopList = new ArrayList<ShopData>();
	private ImageView mNoData;
	private MyShopListAdapter mShopListAdapter;
	private BaseColumn mCurrentShopColumn;
	private CacheImageLoader mImageLoader;
	/**
	 * Edit-mode flag: false shows rows normally, true makes getView show each row's delete button.
	 * Only mButtonDelete flips it.
	 */
	private boolean mFlg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_layout);

		find();
		initViews();

	}

	/**
	 * Must run after setContentView, since each lookup reads views of my_shop_layout; initViews
	 * relies on these fields being set.
	 */
	public void find() {
		mButtonDelete = (Button) findViewById(R.id.mine_dollar_bj);
		mShopListView = (MyRefreshListView) findViewById(R.id.mine_shop_list);
		mImageDelete = (ImageView) findViewById(R.id.mine_shop_delete);
		mNoData = (ImageView) findViewById(R.id.no_data_2);
	}

	public void initViews() {
		mShopListAdapter = new MyShopListAdapter();
		mShopListView.setAdapter(mShopListAdapter);
		// Created before any load can start, because getView uses it for every row icon.
		mImageLoader = new CacheImageLoader(this);
		mShopListView.setAdapter(mShopListAdapter);

		// Pulling the header starts a fresh load; the list is replaced only when onPostExecute
		// gets a non-empty result.
		mShopListView.setOnRefreshHeaderListener(new OnRefreshListener() {
			@Override
			public void onRefresh(boolean... isRefresh) {
				new GetShopListTask().execute();
			}
		});

		mShopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The row's ShopData idx is passed to ShopDetailActivity under the
				// "INTENT_SHOP_ID" extra.
				ShopData shopData = (ShopData) adapterView
						.getItemAtPosition(position);
				Intent intent = new Intent(MyShopActivity.this,
						ShopDetailActivity.class);
				intent.putExtra("INTENT_SHOP_ID", shopData.getIdx());
				startActivity(intent);
			}
		});

		mImageDelete.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mButtonDelete.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Flipping the flag and calling notifyDataSetChanged rebinds every visible row, so
				// the delete buttons appear or hide at once while the label switches between done
				// and edit.
				if (!mFlg) {
					mFlg = true;
					mShopListAdapter.notifyDataSetChanged();
					mButtonDelete.setText("完成");

				} else {
					mFlg = false;
					mShopListAdapter.notifyDataSetChanged();
					mButtonDelete.setText("编辑");

				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Emptying the list and notifying the adapter here removes rows from an earlier visit
		// right away. The fetch is asynchronous, so the notify only reflects the cleared list
		// until the task returns.
		mShopList.clear();
		new GetShopListTask().execute();
		mShopListAdapter.notifyDataSetChanged();
	}

	private void action(String IsImage, String mId, String mShopName) {
		ActionParam params = new ActionParam();
		params.setUidx(AppContents.getUserInfo().getUserId());
		params.setGPS(AppContents.getDeviceInfo().getLocation());
		params.setTokenId(getTelephonyDeviceId());
		params.setActionType("01");
		params.setArticleIdx(mId);
		params.setIsImage(IsImage);
		params.setTitle(mShopName);
		params.setIP(AppContents.getDeviceInfo().getIPAddress());
		params.setModelIdx("04");
		params.setTableIdx(mId);
		ActionTask task = new ActionTask(this);
		task.execute(params);
	}

	/**
	 * 获取手机的deviceId
	 * 
	 * @return deviceId
	 */
	private String getTelephonyDeviceId() {
		// When getDeviceId returns null a fixed constant is returned instead, so callers always
		// get a non-null string.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		if (tm.getDeviceId() != null) {
			deviceId = tm.getDeviceId();
		} else {
			deviceId = "000000000000000";
		}
		return deviceId;
	}

	private class GetShopListTask extends
			AsyncTask<Void, Void, MyShopResult> {

		@Override
		protected MyShopResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(MyShopActivity.this,
					2);

			ShopEnshrineCountPararm shopEnshrineCountPararm = new ShopEnshrineCountPararm();
			shopEnshrineCountPararm.setUid(AppContents.getUserInfo()
					.getUserName());
			shopEnshrineCountPararm.setToken(AppContents.getUserInfo()
					.getSessionId());

			MyShopResult response = accessor.execute(
					"https://webapi.news-portal.example/api/Merchant/GetEnshrineByMerchants",
					shopEnshrineCountPararm, MyShopResult.class);

			return response;
		}

		protected void onPostExecute(MyShopResult result) {
			// A null result, null data or an empty list all show the no-data image and leave
			// mShopList as it is; only a non-empty list replaces it. For example, 3 shops means
			// the list is cleared, 3 are added and the image is hidden.
			if ((result != null) && (result.getData() != null)) {
				if (result.getData().size() > 0) {
					mShopList.clear();
					mShopList.addAll(result.getData());
					mShopListAdapter.notifyDataSetChanged();
					mNoData.setVisibility(View.GONE);
				} else {
					mNoData.setVisibility(View.VISIBLE);
				}
			} else {
				mNoData.setVisibility(View.VISIBLE);
			}
			// Ends the header refresh animation in every branch, then turns pull-to-refresh off.
			mShopListView.onRefreshHeaderComplete();
			mShopListView.setPullRefreshEnable(false);
		}

	}

	private class MyShopListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShopList.size();
		}

		@Override
		public ShopData getItem(int position) {
			return mShopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the shop idx.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the views cached in its tag, so every view below is reset for
			// each position, which is why visibilities are set in both branches.
			if (view == null) {
				viewHolder = new ViewHolder();

				view = getLayoutInflater().inflate(
						R.layout.square_shop_item, parent, false);
				viewHolder.icon = (ImageView) view
						.findViewById(R.id.shop_icon);
				viewHolder.name = (TextView) view.findViewById(R.id.shop_name);
				viewHolder.score = (RatingBar) view
						.findViewById(R.id.shop_score);
				viewHolder.sort = (TextView) view.findViewById(R.id.shop_sort);
				viewHolder.consumption = (TextView) view
						.findViewById(R.id.shop_consumption);
				viewHolder.delete = (Button) view
						.findViewById(R.id.shop_item_delete);
				viewHolder.dicountFlg = (ImageView) view
						.findViewById(R.id.discount_img);
				viewHolder.recommendFlg = (ImageView) view
						.findViewById(R.id.recommend_img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final ShopData shopData = getItem(position);
			final int idx = shopData.getIdx();

			// The loaded bitmap is set as the icon view's background, not as its image source.
			mImageLoader.loadImage(shopData.getImage(), viewHolder.icon, true,
					new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View view) {
							view.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						}
					});
			viewHolder.name.setText(shopData.getName());
			viewHolder.score.setProgress(shopData.getGrade());
			viewHolder.consumption.setText(getString(R.string.consumption)
					+ shopData.getAvgConsumption());

			if (mFlg) {
				viewHolder.delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delete.setVisibility(View.GONE);
			}

			// The listener is replaced on every bind so it captures this row's position and idx.
			// The row is removed from the list and redrawn before SetShopDeleteTask is sent with
			// the shop idx.
			viewHolder.delete.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View arg0) {
					mShopList.remove(position);
					mShopListAdapter.notifyDataSetChanged();
					(new SetShopDeleteTask(idx)).execute();

				}

			});
			// imageIco is matched by substring: "1" shows the discount badge and "2" shows the
			// recommend badge. So "12" shows both and "3" shows neither.
			if (shopData.getImageIco().contains("1")) {
				viewHolder.dicountFlg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.dicountFlg.setVisibility(View.GONE);

			}
			if (shopData.getImageIco().contains("2")) {
				viewHolder.recommendFlg.setVisibility(View.VISIBLE);

			} else {
				viewHolder.recommendFlg.setVisibility(View.GONE);

			}

			return view;
		}

		/**
		 * Holds a row's subviews so getView finds them through the row tag instead of calling
		 * findViewById again.
		 */
		class ViewHolder {
			ImageView icon;
			TextView name;
			RatingBar score;
			TextView consumption;
			TextView sort;
			Button delete;
			ImageView dicountFlg;
			ImageView recommendFlg;
		}

	}

	/**
	 * Cancels one favourite on the server; the shop idx is stored at construction for use in
	 * doInBackground.
	 */
	private class SetShopDeleteTask extends
			AsyncTask<URL, Void, CommonResults> {
		int mIdx;

		public SetShopDeleteTask(int idx) {
			mIdx = idx;
		}

		protected CommonResults doInBackground(URL[] uriArray) {
			JSONAccessor accessor = new JSONAccessor(MyShopActivity.this,
					1);
			// The shop idx goes in the path and the user name and session id in the query string,
			// with a null request body.
			CommonResults response = accessor.execute(
					"https://webapi.news-portal.example/api/Merchant/CanecelEnshrine/"
							+ mIdx + "?Uid="
							+ AppContents.getUserInfo().getUserName()
							+ "&Token="
							+ AppContents.getUserInfo().getSessionId(), null,
					CommonResults.class);


			return response;
		}

		protected void onPostExecute(CommonResults result) {

		}
	}
	

}
