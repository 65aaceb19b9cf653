/*
 * Shows locally saved picture favorites, the FavoriteNews rows whose Type column equals 2, in a
 * refreshable list with an edit mode that reveals a delete button on each row. mCommonNewsList is
 * the same list the adapter was built on; it is rebuilt from the database in onResume and on
 * header refresh. Deleting a row removes it from the database and from that list. Tapping a row
 * sends a view action through ActionTask and opens PhotoNewsActivity with the whole list and the
 * tapped position.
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
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.BaseColumn;
import com.raltetix.news.harb.data.FavoriteNews;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.db.dao.NewsDao;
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

public class PictureListBoxActivity extends SlipRightActivity {

	/**
	 * Column name used in the favorites query.
	 */
	private final String NEWS_TYPE = "Type";
	private TitleBar mTitleBar;
	private MyRefreshListView mNewsList;
	private NewsListAdapter mNewsListAdapter;
	private BaseColumn mCurrentColumn;
	private NewsDao mNewsDao;
	private int mCurrentPageIndex;
	private ImageView mNoData;
	/**
	 * Edit mode flag. getView reads it to decide whether the delete button is shown, so every
	 * change must be followed by notifyDataSetChanged to redraw the rows.
	 */
	private Boolean mFlg = false;
	/**
	 * The adapter holds this same instance, so clearing or adding here changes what the list shows
	 * once the adapter is notified.
	 */
	private List<Article> mCommonNewsList = new ArrayList<Article>();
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
		mNewsListAdapter = new NewsListAdapter(this, mCommonNewsList);
		mNewsList.setAdapter(mNewsListAdapter);
		mNoData = (ImageView) findViewById(R.id.no_data_3);
	}

	private void initViews() {
		mTitleBar.setTitle("图片列表");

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
				// The button label always names the next action: it reads "完成" while editing and
				// "编辑" otherwise.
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
			public void onRefresh(boolean... params) {
				getLocalNewsData();
			}
		});
		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id is the article id supplied by the adapter's getItemId; "1" is passed as
				// IsImage with an empty title.
				action("1", String.valueOf(id),"");
				goPhotoNewsContent(id, position);
			}
		});
	}

	/**
	 * Rebuilds the list from scratch. Each row is inserted at index 0, so the rows appear in
	 * reverse query order: rows A, B, C are shown as C, B, A. If an SQLException occurs, the list
	 * keeps whatever was added before it, and the no-data image reflects the final size.
	 */
	private void getLocalNewsData() {
		mCommonNewsList.clear();
		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
			List<FavoriteNews> mLocalData = favoriteNewsDao.queryForEq(NEWS_TYPE, 2);
			// The loop types each FavoriteNews as an Article, which the compiler accepts only
			// because FavoriteNews is an Article subtype.
			for (Article article : mLocalData) {
				mCommonNewsList.add(0, article);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mNewsList.onRefreshHeaderComplete();
		mNewsList.setPullRefreshEnable(false);
		if (mCommonNewsList.size() > 0) {
			mNoData.setVisibility(View.GONE);
		} else {
			mNoData.setVisibility(View.VISIBLE);
		}
	}

	private void goPhotoNewsContent(long id, int position) {
		Intent intent = new Intent();
		intent.setClass(this, PhotoNewsActivity.class);
		intent.putExtra("NEWS_ID", String.valueOf(id));
		// The position is sent plus one; tapping list position 0 sends 1.
		intent.putExtra("NEWS_POSITION", position + 1);
		// The cast holds because the field is created as an ArrayList, and the extra requires its
		// elements to be Parcelable.
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mCommonNewsList);
		startActivity(intent);
	}

	private class NewsListAdapter extends ArrayAdapter<Article> {
		public NewsListAdapter(Context context, List<Article> objects) {
			super(context, 0, objects);
		}

		@Override
		public long getItemId(int position) {
			// Parses the article id into the row id, which is what the click listener receives as
			// id.
			return Long.valueOf(getItem(position).getId());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and their child views cached in a ViewHolder; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.pic_news_item, parent, false);

				holder = new ViewHolder();
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.news_item);
				holder.image = (ImageView) convertView
						.findViewById(R.id.news_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.delete = (Button) convertView
						.findViewById(R.id.pic_news_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String photoUrl = "";
			// A null or empty image source leaves photoUrl empty, so the load is requested for the
			// bare host prefix.
			if (mCommonNewsList.get(position).getImgSrc() != null && !mCommonNewsList.get(position).getImgSrc().equals("")) {
				photoUrl = mCommonNewsList.get(position).getImgSrc();
			}
			holder.title.setText(mCommonNewsList.get(position).getTitle());

			// The placeholder is set before loading so that a recycled row does not keep showing
			// the previous row's image.
			holder.image.setImageResource(R.drawable.default_image);
			mMyImageLoader
					.loadImage("http://cmsapi.newsapi.example" + photoUrl, holder.image,
							false, new ImageLoader.OnLoadListener() {

								@Override
								public void onLoad(Bitmap bitmap,
										View targetView) {
									ImageView imageView = (ImageView) targetView;
									imageView.setImageBitmap(bitmap);
								}
							});

			if (mFlg) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// A new listener is attached on each bind and captures the position from that bind.
			holder.delete.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					try {
						FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
						favoriteNewsDao.deleteById(String
								.valueOf(mCommonNewsList.get(position).getId()));
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// The row is removed from memory even when the database delete threw.
					mCommonNewsList.remove(position);
					mNewsListAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			public LinearLayout layout;
			public ImageView image;
			public TextView title;
			public Button delete;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getLocalNewsData();
		// Redraws the list after the reload, since getLocalNewsData itself only changes the data
		// and the no-data image.
		mNewsListAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills an ActionParam with the user id, GPS location and IP from AppContents and the device
	 * id as the token. The action type is "01" and the model is "04", and the article id serves as
	 * both the article and the table index. ActionTask sends it asynchronously.
	 */
	private void action(String IsImage, String mId, String title) {
		ActionParam actionParam = new ActionParam();
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setTokenId(getTelephonyDeviceId());
		actionParam.setActionType("01");
		actionParam.setArticleIdx(mId);
		actionParam.setIsImage(IsImage);
		actionParam.setTitle(title);
		actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
		actionParam.setModelIdx("04");
		actionParam.setTableIdx(mId);

		new ActionTask(this)
				.execute(actionParam);
	}

	/**
	 * Falls back to a fixed string when getDeviceId returns null.
	 */
	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "000000000000000";
		if (tm.getDeviceId() != null) {
			deviceId = tm.getDeviceId();
		}

		return deviceId;
	}
}
