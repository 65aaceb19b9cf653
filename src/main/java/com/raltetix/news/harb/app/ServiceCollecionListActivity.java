/*
 * Shows the user's saved services from the local favourites table as a list, and opens a tapped
 * entry in ServiceNewsContentActivity. Every onResume and every pull-to-refresh call getLocalData,
 * which reloads the shared mCommonNewsList from FavoriteServiceDao and shows an empty-state image
 * when nothing is stored. The title-bar button toggles mFlg, which switches edit mode. In edit
 * mode the adapter shows a delete button on each row, and that button removes the row from both
 * the database and the in-memory list. The adapter and the click handlers all read the same
 * mCommonNewsList instance, so changes to it reach the screen only after notifyDataSetChanged.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.db.dao.FavoriteServiceDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ServiceCollecionListActivity extends SlipRightActivity {

	/**
	 * Backing list shared by the adapter, the click handlers and getLocalData; it is cleared and
	 * refilled in place rather than replaced, so the adapter keeps seeing the same instance.
	 */
	private List<News> mCommonNewsList = new ArrayList<News>();
	private ServiceListAdapter mNewsListAdapter;

	private MyRefreshListView mNewsList;
	private TitleBar mTitleBar;
	private ImageView mNoData;

	/**
	 * Edit-mode flag; getView reads it on each bind to show or hide the delete button.
	 */
	private Boolean mFlg = false;

	private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);

		find();
		initViews();
	}

	private void find() {

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mNewsList = (MyRefreshListView) findViewById(R.id.news_list);
		// The adapter wraps the same list object that getLocalData refills, which is why a reload
		// needs only a notify afterwards.
		mNewsListAdapter = new ServiceListAdapter(this, mCommonNewsList);
		mNewsList.setAdapter(mNewsListAdapter);
		mNoData = (ImageView)findViewById(R.id.no_data_2);

	}

	private void initViews() {

		mTitleBar.setTitle("服务列表");
		mTitleBar.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();

			}
		});
		
		mTitleBar.setButtonText("编辑");
		mTitleBar.setOnButtonClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// The notify forces every visible row to rebind, so getView re-reads mFlg and the
				// delete buttons appear or disappear at once.
				if (!mFlg) {
					mFlg = true;
					mNewsListAdapter.notifyDataSetChanged();
					mTitleBar.setButtonText("完成");
				} else {
					mFlg = false;
					mNewsListAdapter.notifyDataSetChanged();
					mTitleBar.setButtonText("编辑");
				}

			}
		});

		mNewsList.setOnRefreshHeaderListener(new OnRefreshListener() {

			@Override
			public void onRefresh(boolean... _isRefresh) {
				getLocalData();
			}
		});

		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				News news = (News) parent.getItemAtPosition(position);

				goTextNewsContent(findNewsPosition(news.getId(),
						mCommonNewsList), news.getId(), mCommonNewsList);
			}
		});

	}

	/**
	 * The list is cleared before the query, so a SQLException leaves it empty and the empty-state
	 * image is shown.
	 */
	private void getLocalData() {
		 mCommonNewsList.clear();
		try {
			FavoriteServiceDao favoriteServiceDao = new FavoriteServiceDao(getHelper());
			mCommonNewsList.addAll(favoriteServiceDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mNewsList.onRefreshHeaderComplete();
		// After the first load completes, pull-to-refresh is turned off; later reloads come only
		// from onResume.
		mNewsList.setPullRefreshEnable(false);
		if(mCommonNewsList.size() > 0){
			mNoData.setVisibility(View.GONE);
		}else{
			mNoData.setVisibility(View.VISIBLE);
		}

	}

	private void goTextNewsContent(int position, String newsId,
			List<News> mColumnNewsDataList) {

		Intent intent = new Intent();
		intent.setClass(this, ServiceNewsContentActivity.class);

		intent.putExtra("NEWS_ID", newsId);
		intent.putExtra("NEWS_POSITION", position);
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mColumnNewsDataList);

		startActivity(intent);
	}

	/**
	 * Returns one past the index of the last entry whose id passes the comparison, or 0 when none
	 * does. For a match at index 2 it returns 3, so the value is a one-based position.
	 */
	private int findNewsPosition(String newsId, List<News> newsDataList) {
		int position = 0;
		for (int i = 0; i < newsDataList.size(); i++) {
			if (newsDataList.get(i).getId() == newsId) {
				position = i + 1;
			}
		}
		return position;
	}

	private class ServiceListAdapter extends ArrayAdapter<News> {

		public ServiceListAdapter(Context context, List<News> objects) {
			// Resource 0 is passed because getView inflates news_item itself and never uses the
			// ArrayAdapter default layout.
			super(context, 0, objects);
		}

		@Override
		public long getItemId(int position) {
			 // Long.valueOf throws NumberFormatException when an id is not numeric.
			 return Long.valueOf(getItem(position).getId());
		}

		@Override
		public News getItem(int position) {
			return mCommonNewsList.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			// Position is captured at bind time for the delete handler; the row is rebound after
			// every notify, so the captured index follows list changes.
			final int id = position;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.news_item,
						parent, false);

				viewHolder = new ViewHolder();
				viewHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.news_item);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.news_image);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.news_title);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.news_description);
				viewHolder.delete = (Button) convertView
						.findViewById(R.id.news_item_delete);

				convertView.setTag(viewHolder);
			} else {
				// 利用setTag() & getTag()来获得每一个item里的view，避免每次都要去实例化
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (mCommonNewsList.get(position).getTitleImageUrl() != null
					&& mCommonNewsList.get(position).getTitleImageUrl()
							.length() != 0) {
				viewHolder.image.setVisibility(View.VISIBLE);
				String photoUrl = mCommonNewsList.get(position)
						.getTitleImageUrl();
				// Sets the placeholder before the async load, so a recycled row does not briefly
				// show the previous item's bitmap.
				viewHolder.image.setImageResource(R.drawable.default_image);
				// 加载Image
				mMyImageLoader.loadImage("http://cmsapi.api.news.example"
						+ photoUrl, viewHolder.image, false,
						new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								ImageView imageView = (ImageView) targetView;
								imageView.setImageBitmap(bitmap);
							}
						});
			} else {
				viewHolder.image.setVisibility(View.GONE);
			}
			viewHolder.title.setText(mCommonNewsList.get(position).getTitle());
			viewHolder.description.setText(mCommonNewsList.get(position)
					.getDescription());
			if (mFlg) {
				viewHolder.delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delete.setVisibility(View.GONE);
			}

			viewHolder.delete.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// Deletes from the database first, then from the list. If the delete throws,
					// the row still leaves the screen, but it comes back on the next onResume
					// reload.
					try {
						FavoriteServiceDao favoriteServiceDao = new FavoriteServiceDao(getHelper());
						favoriteServiceDao
								.deleteById(mCommonNewsList.get(id).getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}

					mCommonNewsList.remove(id);
					mNewsListAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			public LinearLayout layout;
			public ImageView image;
			public TextView title;
			public TextView description;
			public Button delete;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		getLocalData();
		// getLocalData does not notify the adapter itself, so this call is what redraws rows after
		// the reload.
		mNewsListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds an ActionParam from the stored user id, the device location and IP, and this device's
	 * telephony id, then sends it through ActionTask. The article id is used both as the article
	 * index and as the table index.
	 */
	private void action(String IsImage, String mId, String mShopName) {

		ActionParam actionParam = new ActionParam();

		actionParam.setUidx(AppContents.getUserInfo().getUserId());

		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setTokenId(getTelephonyDeviceId());
		actionParam.setActionType("01");
		actionParam.setArticleIdx(mId);
		actionParam.setIsImage(IsImage);
		actionParam.setTitle(mShopName);

		actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
		actionParam.setModelIdx("04");
		actionParam.setTableIdx(mId);

		new ActionTask(this).execute(actionParam);

	}

	private String getTelephonyDeviceId() {
		String szId = "";
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// When getDeviceId returns null, a fixed fallback string is sent instead, so the token is
		// never null.
		if (tm.getDeviceId() != null) {
			szId = tm.getDeviceId();
		} else {
			szId = "000000000000000";
		}
		return szId;
	}
}
