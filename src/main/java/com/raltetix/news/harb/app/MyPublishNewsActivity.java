/*
 * Lists the news items the user has published, loaded from the local database, and lets the user
 * open or delete each one. mPublishNewsNewsList holds the loaded items in reverse query order.
 * mNewsDataList holds a parallel list of id-only News objects for the detail screen. Both lists
 * must stay index-aligned, because list-view positions index into both. The title button toggles
 * an edit mode through mFlg and mDeleteFlag, which the adapter reads on each redraw. In edit mode
 * a row tap asks to delete instead of opening.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.BaseNewsContent;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.db.dao.DisposeNewsDao;
import com.raltetix.news.harb.db.dao.NewsPhotoRelationDao;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyPublishNewsActivity extends SlipRightActivity {
	private LayoutInflater mInflater;
	private ListView mNewsListView;
	private List<BaseNewsContent> mPublishNewsNewsList = new ArrayList<BaseNewsContent>();
	private List<News> mNewsDataList = new ArrayList<News>();
	private PublishNewsAdapter mPublishNewsAdapter;
	private TitleBar mTitle;
	private ImageView mNoData;
	/**
	 * mFlg shows the per-row delete buttons, while mDeleteFlag turns row taps into delete prompts
	 * and hides the arrows. The title button sets and clears both flags together; onResume clears
	 * only mDeleteFlag.
	 */
	private boolean mDeleteFlag = false;
	private Boolean mFlg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_listview_layout);
		setTitle(R.string.my_publish_news);

		mInflater = getLayoutInflater();
		findView();
		initView();
		// The data is loaded before the adapter exists, so the loader does not notify it.
		// onResume, which runs after onCreate, reloads and then notifies.
		getMyPublishNewsData();
		mPublishNewsAdapter = new PublishNewsAdapter();
		mNewsListView.setAdapter(mPublishNewsAdapter);
	}

	private void getMyPublishNewsData() {
		// Both lists are cleared first so that repeated calls from onResume replace the contents
		// instead of appending.
		mPublishNewsNewsList.clear();
		mNewsDataList.clear();
		try {
			DisposeNewsDao disposeNewsDao = new DisposeNewsDao(getHelper());
			List<? extends BaseNewsContent> list = disposeNewsDao.queryForAll();

			for (BaseNewsContent disposeNewsData : list) {
				// Inserting at index 0 reverses query order: rows A, B, C become C, B, A.
				mPublishNewsNewsList.add(0, disposeNewsData);
			}
			// Builds the id-only list in the same order, so index i in both lists refers to the
			// same item.
			for (int i = 0; i < mPublishNewsNewsList.size(); i++) {
				News newsData = new News();
				newsData.setId(mPublishNewsNewsList.get(i).getId());
				mNewsDataList.add(newsData);
			}
			// The empty-state image shows only when no rows were loaded; on SQLException it keeps
			// its previous visibility.
			if(mPublishNewsNewsList.size()==0)
			{
				mNoData.setVisibility(View.VISIBLE);
			}else{
				mNoData.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private void findView() {
		this.mNewsListView = (ListView) findViewById(R.id.news_listview_layout);
		this.mTitle = (TitleBar) findViewById(R.id.title_bar);
		this.mNoData = (ImageView) findViewById(R.id.no_data_3);
	}

	private void initView() {
		this.mTitle.setTitle("我的报料");
		this.mTitle.setOnBackClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		this.mTitle.setButtonText("编辑");
		this.mTitle.setOnButtonClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (!mFlg) {
					mFlg = true;
					mPublishNewsAdapter.notifyDataSetChanged();
					mTitle.setButtonText("完成");
					mDeleteFlag = true;
				} else {
					mDeleteFlag = false;
					mFlg = false;
					mPublishNewsAdapter.notifyDataSetChanged();
					mTitle.setButtonText("编辑");
				}
			}
		});
		this.mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap prompts for deletion; otherwise it opens the detail screen
				// for that row.
				if (mDeleteFlag) {
					deletePublishNews(position);
				} else {
					goNewsContent(mPublishNewsNewsList.get(position).getId(),
							position);
				}
			}
		});

	}

	private void goNewsContent(String newsId, int position) {
		Intent intent = new Intent();
		intent.setClass(this, PublishNewsDetailActivity.class);
		intent.putExtra("NEWS_ID", newsId);
		// The position is sent one-based (the first row sends 1), together with the whole id list.
		intent.putExtra("NEWS_POSITION", position + 1);
		// The cast holds because the field is initialised as an ArrayList and never reassigned.
		intent.putParcelableArrayListExtra("NEWS_DATA_LIST",
				(ArrayList<? extends Parcelable>) mNewsDataList);
		startActivity(intent);
	}

	private void deletePublishNews(final int position) {
		new AlertDialog.Builder(MyPublishNewsActivity.this)
				.setMessage(R.string.are_you_sure_delete_news)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The row is deleted from the database by id. Even if that throws,
								// it is still removed from both lists at the same index, which
								// keeps the lists aligned.
								try {
									NewsPhotoRelationDao newsPhotoRelationDao = new NewsPhotoRelationDao(
											getHelper());
									newsPhotoRelationDao
											.delete(mPublishNewsNewsList.get(
													position).getId());
								} catch (SQLException e) {
									e.printStackTrace();
								}
								mPublishNewsNewsList.remove(position);
								mNewsDataList.remove(position);
								mPublishNewsAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen turns off delete-on-tap, then reloads from the database and
		// redraws.
		this.mDeleteFlag = false;
		getMyPublishNewsData();
		mPublishNewsAdapter.notifyDataSetChanged();
	}

	class PublishNewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPublishNewsNewsList.size();
		}

		/**
		 * Rows are identified by index alone: getItem returns the boxed position, not the news
		 * object.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int id, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag. Every visibility below is set
			// explicitly because a recycled view may still carry another row's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.text_news_item_layout, parent, false);
				holder.newsTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.newsTime = (TextView) convertView
						.findViewById(R.id.news_time);
				holder.deleteImage = (ImageView) convertView
						.findViewById(R.id.delete_image);
				holder.arrowImage = (ImageView) convertView
						.findViewById(R.id.arrow_image);
				holder.delete = (Button) convertView
						.findViewById(R.id.text_news_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.newsTitle.setText(mPublishNewsNewsList.get(id).getTitle());
			holder.newsTime.setText(mPublishNewsNewsList.get(id)
					.getPublishDateTime());

			if (mDeleteFlag) {
				holder.arrowImage.setVisibility(View.INVISIBLE);
			} else {
				holder.arrowImage.setVisibility(View.VISIBLE);
			}

			if (mFlg) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// A new listener is bound on every redraw, so the button deletes the row currently
			// shown rather than the one the view was first built for.
			holder.delete.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					deletePublishNews(id);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView newsTitle;
			TextView newsTime;
			ImageView deleteImage;
			ImageView arrowImage;
			Button delete;
		}
	}
}
