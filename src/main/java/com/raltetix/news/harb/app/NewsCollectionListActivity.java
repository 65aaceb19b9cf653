/*
 * Lists the articles the user saved as favorites of one favorite type, read from the local
 * database, and lets the user open or delete them. The type comes from the launching intent;
 * onResume and pull-to-refresh both call getLocalData, which rebuilds mCommonNewsList in place.
 * That same list object backs NewsListAdapter, so each reload or delete only needs
 * notifyDataSetChanged to redraw. An edit button flips mFlg, which getView reads to show or hide
 * each row's delete button. Tapping a row picks a detail activity from the article's numeric type.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.ImageScaling;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.FavoriteNews;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.util.DensityUtils;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewsCollectionListActivity extends SlipRightActivity {

	/**
	 * Title bar whose text and right-hand button label change with the favorite type and with edit
	 * mode.
	 */
	private TitleBar mTitleBar;
	private MyRefreshListView mNewsList;
	private int mFavoriteType;
	private NewsListAdapter mNewsListAdapter;
	
	private int mScreenWidth;
	private float mScreenDensity;
	private ImageView mNoData;
	
	/**
	 * Shared by reference with the adapter, so it must be cleared and refilled in place rather
	 * than replaced.
	 */
	private List<Article> mCommonNewsList = new ArrayList<Article>();
	private CacheImageLoader mMyImageLoader =  new CacheImageLoader(this);
	/**
	 * Edit-mode flag; getView reads it on every bind to decide whether the delete button is
	 * visible.
	 */
	private Boolean mFlg = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		
		// The extra is read as a long and narrowed to int, with 0 when it is absent; a value of 7
		// selects the service title and the service module id throughout.
		mFavoriteType = (int)getIntent().getLongExtra("INTENT_FAV_TYPE", 0);
		findView();
		initViews();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenDensity = dm.density;
	}

	private void findView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mNewsList = (MyRefreshListView) findViewById(R.id.news_list);
		mNewsListAdapter = new NewsListAdapter(this, mCommonNewsList);
		mNewsList.setAdapter(mNewsListAdapter);
		mNoData = (ImageView) findViewById(R.id.no_data_2);
	}
	
	private void initViews() {
		if(mFavoriteType == 7L) {
			mTitleBar.setTitle("服务");
		}
		else {
			mTitleBar.setTitle("新闻");
		}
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
				// Only the flag and the button label change here; notifyDataSetChanged makes every
				// visible row rebind so that getView applies the new delete-button visibility.
				if (mFlg == false) {
					mFlg = true;
					// 显示
					mNewsListAdapter.notifyDataSetChanged();
					mTitleBar.setButtonText("完成");
				} else {
					mFlg = false;
					// 隐藏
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows hold Article objects, so the clicked item is cast back to pick its
				// destination.
				Article news = (Article) parent.getItemAtPosition(position);
				gotoNextActivity(news);
				
			}
		});
	}

	
	
	private void getLocalData(){
		// The list is emptied first, so a SQLException leaves it empty or partly filled, and the
		// no-data image then reflects whatever was loaded.
		mCommonNewsList.clear();
		
		
		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(this.getHelper());
			FavoriteNews favoriteNews;
			// Each match is inserted at index 0, so rows appear in the reverse of the query's
			// order.
			List<FavoriteNews> ListFavoriteNews = favoriteNewsDao.queryForEq("FavoriteType", mFavoriteType);
			
			for(int i=0;i<ListFavoriteNews.size();i++) {
				favoriteNews = ListFavoriteNews.get(i);
				mCommonNewsList.add(0,favoriteNews);
				}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		mNewsList.onRefreshHeaderComplete();
		// Pull-to-refresh is switched off after every load, including the first one run from
		// onResume.
		mNewsList.setPullRefreshEnable(false);
		if(mCommonNewsList.size()>0){
			mNoData.setVisibility(View.GONE);
		}
		else{
			mNoData.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void gotoNextActivity(Article _article){
		
		// Types 1, 4 and 5 open the web page view, 3 the photo view and 2 the video view; any
		// other type does nothing on tap.
		switch (_article.getType()) {
		case 1:
		case 4:
		case 5:
			gotoWebNewsActivity(_article,false);
			break;
		case 2:
			Intent videoIntent = new Intent();
			videoIntent.setClass(this, VideoActivity.class);
			videoIntent.putExtra("INTENT_COLUMN_NAME","");
			videoIntent.putExtra("INTENT_COLUMN_ID",0L);
			
			if(mFavoriteType == 7L){
				videoIntent.putExtra("EXTRA_MODULE_ID",R.id.service_module);
			}
			else{
				videoIntent.putExtra("EXTRA_MODULE_ID",R.id.news_module);
			}
			Bundle bundleVideo = new Bundle();
			bundleVideo.putSerializable("NEWS_DATA_LIST",  _article);
			videoIntent.putExtras(bundleVideo);
			startActivity(videoIntent);
			break;
		case 3:
			gotoWebNewsActivity(_article,true);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Both detail screens get the same extras: an empty column name, a column id of 0, a module id
	 * chosen by favorite type, and the article as a serializable.
	 */
	private void gotoWebNewsActivity(Article _article,boolean _isPhoto) {

		Intent webIntent = new Intent();
		if(_isPhoto){
			webIntent.setClass(this, PhotoNewsActivity.class);
		}
		else{
			webIntent.setClass(this, WebNewsActivity.class);
		}
		webIntent.putExtra("INTENT_COLUMN_NAME","");
		webIntent.putExtra("INTENT_COLUMN_ID",0L);
		
		if(mFavoriteType == 7L){
			webIntent.putExtra("EXTRA_MODULE_ID",R.id.service_module);
		}
		else{
			webIntent.putExtra("EXTRA_MODULE_ID",R.id.news_module);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("NEWS_DATA_LIST",  _article);
		webIntent.putExtras(bundle);
		startActivity(webIntent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up favorites added or removed while another screen was
		// in front.
		getLocalData();
		mNewsListAdapter.notifyDataSetChanged();
	}
	/**
	 * Two row layouts: type-3 articles use the picture layout (view type 0) and all others use the
	 * text layout (view type 1). getViewTypeCount returning 2 covers exactly these values, so
	 * recycled rows are only reused for the same layout.
	 */
	private class NewsListAdapter extends ArrayAdapter<Article> {
		
		

		
		public NewsListAdapter(Context context, List<Article> objects) {
			super(context, 0, objects);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).getType() == 3 ? 0 : 1;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			ViewHolder viewHolder;
			// Only the text layout has an icon and a description; for picture rows those holder
			// fields stay null.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				if(viewType == 0) {
					convertView = getLayoutInflater().inflate(R.layout.pic_news_item, parent,false);
					viewHolder.delete = (Button)convertView.findViewById(R.id.pic_news_item_delete);
				}
				else {
					convertView = getLayoutInflater().inflate(R.layout.news_item, parent,false);
					viewHolder.icon = (ImageView)convertView.findViewById(R.id.news_icon);
					viewHolder.description = (TextView)convertView.findViewById(R.id.news_description);
					viewHolder.delete = (Button)convertView.findViewById(R.id.news_item_delete);
				}
				viewHolder.image = (ImageView)convertView.findViewById(R.id.news_image);
				viewHolder.title = (TextView)convertView.findViewById(R.id.news_title);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final Article data = getItem(position);
			viewHolder.title.setText(data.getTitle());
			if(viewHolder.description != null)
				viewHolder.description.setText(data.getDescription());
			// A missing or empty image source hides the image view instead of loading.
			if(data.getImgSrc() != null && data.getImgSrc().length() > 0) {
				viewHolder.image.setVisibility(View.VISIBLE);
				/* 图片异步加载开始 */
				mMyImageLoader.loadImage(data.getImgSrc(),viewHolder.image,false,new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						ImageScaling image = new ImageScaling();
						ImageView imageView = (ImageView) targetView;
						
						
						// The loaded bitmap is scaled to the screen width less 20dp of margin and
						// to a height of 151dp, using the density captured in onCreate.
						imageView.setImageBitmap(image.getResizedBitmap(bitmap, mScreenWidth - DensityUtils.dp2px(NewsCollectionListActivity.this, 20f),  DensityUtils.dp2px(NewsCollectionListActivity.this, 151f),mScreenDensity));
						
					}
				});
				
				/* 图片异步加载完成 */
			}
			else {
				viewHolder.image.setVisibility(View.GONE);
			}
			
			if (mFlg) {
				// The row position is stored on the button only in edit mode, and the click
				// handler reads it back to find which list entry to remove.
				viewHolder.delete.setTag(position);
				viewHolder.delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delete.setVisibility(View.GONE);
			}
			
			
			// The listener is set again on each bind because a recycled row can now show a
			// different article; it deletes by article id in the database, then by position in the
			// list, and falls back to index 0 when the tag can't be parsed.
			viewHolder.delete.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					try {
						FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
						favoriteNewsDao.delete(data.getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
					int i = 0;
					try {
						i = Integer.parseInt(String.valueOf(v.getTag()));
					} catch (Exception e) {
					}
					mCommonNewsList.remove(i);
					mNewsListAdapter.notifyDataSetChanged();
				}
			});
			// Type 3 is skipped entirely because picture rows have no icon view; a type other than
			// 2, 3 or 5 hides the icon.
			if(data.getType() == 5) {
				viewHolder.icon.setImageResource(R.drawable.vote_news_icon);
				viewHolder.icon.setVisibility(View.VISIBLE);
			}
			else if(data.getType() == 2) {
				viewHolder.icon.setImageResource(R.drawable.video_news_icon);
				viewHolder.icon.setVisibility(View.VISIBLE);
			}
			else if(data.getType() != 3) {
				viewHolder.icon.setVisibility(View.GONE);
			}
			return convertView;
		}
		private class ViewHolder {
			public ImageView image;
			public TextView title;
			public Button delete;
			public ImageView icon;
			public TextView description;
		}
	}
	
	/**
	 * Fills an action record from the user id, the device location and IP, and the telephony
	 * device id, using the given id as both the article and table index, and then sends it through
	 * ActionTask.
	 */
	private void action(String IsImage,String mId,String mShopName){
		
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
	
	/**
	 * Returns the telephony device id, or a fixed fallback string when the manager reports none.
	 */
	private String getTelephonyDeviceId() {
		String uid = null;
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getDeviceId() != null) {
			
			uid = tm.getDeviceId();
			
		} else {
			uid = "000000000000000";
		}
		
		return  uid;
	}

}
