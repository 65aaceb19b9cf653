/*
 * Shows a paged list of nearby shops and opens a shop's detail screen when a row is tapped. Filter
 * values come from the launching Intent and are sent with the device location in a background
 * request. Pull-to-refresh reloads from the first page. Scrolling to the end appends the next page
 * while the "more" footer is attached. Every load is a GetSquareListTask that registers itself in
 * mTask. Its result is applied on the UI thread only if no newer task has been created since. The
 * footer and the empty-result image are updated from the page counters after each load.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.SquareShop;
import com.raltetix.news.harb.net.data.GetNearbyShopParam;
import com.raltetix.news.harb.net.data.GetNearbyShopResult;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MoreFooter;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SquareNearbyActivity extends Activity {
	protected AheadNews2Application mApplication;

	private ImageButton title_back;

	private MyShopListAdapter mShopListAdapter;
	private MyRefreshListView mListView; 
	private MoreFooter mFooter; 
	private List<SquareShop> mShopList = new ArrayList<SquareShop>();
	private CacheImageLoader mImageLoader; 
	private ImageView noShopImageView;

	/**
	 * Number of pages appended since the last refresh; the next request asks for page
	 * mCurrentPageIndex + 1.
	 */
	private int mCurrentPageIndex;
	/**
	 * Page count reported by the last successful response; once mCurrentPageIndex reaches it the
	 * footer is removed and scroll loading stops.
	 */
	private long mTotalPage;  
	private String mRentCode = "0";
	private long mCityId = 0l;
	private long mClassifyID;
	private String mClassifyName;
	/**
	 * Set when a refresh returns no shops or a load fails; read in onPostExecute to show
	 * noShopImageView.
	 */
	private boolean noShop = false;
	/**
	 * The most recently constructed task, used both as the staleness check in onPostExecute and to
	 * block scroll loads while a load is still running.
	 */
	private GetSquareListTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_nearby_layout);
		mApplication = new AheadNews2Application();

		
		mCityId = getIntent().getLongExtra("mCityId",0l);
		mRentCode = getIntent().getStringExtra("mRentCode");
		// A missing or empty extra falls back to a fixed default code, so the request always
		// carries a non-empty value.
		if(mRentCode == null || mRentCode.length()==0){
			mRentCode = "1267";
		}
		mClassifyID = getIntent().getLongExtra("mClassifyID",0l);
		mClassifyName = getIntent().getStringExtra("mClassifyName");
		
		findViews();
		initViews();
		// Runs after initViews, so the adapter and listeners are already attached when the first
		// load is triggered.
		mListView.instantLoad(this);
	}
	 

	private void findViews(){
		mListView = (MyRefreshListView)findViewById(R.id.square_list);
		mFooter = new MoreFooter(this);
		title_back = (ImageButton)findViewById(R.id.title_back);
		noShopImageView = (ImageView)findViewById(R.id.noShopImageView);

	}

	private void initViews(){

		mImageLoader = new CacheImageLoader(this);

		
		title_back.setOnClickListener(new OnSingleClickListener() {
			 
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		
		initListView(); 
		
		
		// Must follow initListView, because that is where mShopListAdapter is created; called
		// earlier it would pass null.
		mListView.setAdapter(mShopListAdapter);

	}

	private void initListView(){


		mListView.setOnRefreshHeaderListener(new OnRefreshListener() {  

			@Override
			public void onRefresh(boolean... _isRefresh) {
				// A header task resets the page index to 0 in its constructor, so the result
				// replaces the list instead of appending.
				new GetSquareListTask(true).execute();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Adapter count here includes header and footer views, so this fires only when the
				// list is idle and its very last row, normally the footer, is visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() + 1 == view.getAdapter()
						.getCount()) {                  	
					// An attached footer means more pages remain, and a FINISHED last task
					// prevents two page loads overlapping.
					if (mListView.getFooterViewsCount() > 0 && mTask.getStatus() == AsyncTask.Status.FINISHED){
						new GetSquareListTask(false).execute();
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItemAtPosition goes through the list's own adapter, so the clicked position
				// is mapped past any header rows before the shop is looked up.
				SquareShop data = (SquareShop)arg0.getItemAtPosition(arg2);
				
				Intent intent = new Intent(SquareNearbyActivity.this, ShopDetailActivity.class);
				intent.putExtra("INTENT_SHOP_ID", data.getIdx());
				intent.putExtra("INTENT_COLUMN_NAME", mClassifyName);
				intent.putExtra("INTENT_COLUMN_ID", mClassifyID);
				startActivity(intent);
			}
		});


		mShopListAdapter = new MyShopListAdapter();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyShopListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mShopList.size();
		}

		@Override
		public SquareShop getItem(int position) {
			return mShopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just list positions, so they change whenever the list is cleared or
			// reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a new row; a recycled row reuses the holder
			// stored in its tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.square_shop_item, parent, false);
				holder.icon = (ImageView)convertView.findViewById(R.id.shop_icon);
				holder.name = (TextView)convertView.findViewById(R.id.shop_name);
				holder.score = (RatingBar)convertView.findViewById(R.id.shop_score);
				holder.consumption = (TextView)convertView.findViewById(R.id.shop_consumption);
				holder.dicountFlg = (ImageView)convertView.findViewById(R.id.discount_img);
				holder.recommendFlg = (ImageView)convertView.findViewById(R.id.recommend_img);
				holder.shopaddress = (TextView)convertView.findViewById(R.id.shop_address);
				holder.shopdistance = (TextView)convertView.findViewById(R.id.shop_distance);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}   
			
			 
			SquareShop data = getItem(position);                

			if(data.getImage() != null){
				// Requests the small variant of the image, e.g. "a/b.jpg" becomes "a/b_small.jpg";
				// a URL without ".jpg" is used unchanged. The loaded bitmap is set as the icon's
				// background.
				mImageLoader.loadImage(data.getImage().replace(".jpg","_small.jpg"), holder.icon, true,     
						new ImageLoader.OnLoadListener(){ 

					@Override
					public void onLoad(Bitmap bitmap, View targetView) { 
						targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
			}
			holder.name.setText(data.getName());
			holder.score.setProgress(data.getGrade());
			holder.shopaddress.setText(data.getAddress());
			// Distance is shown as the raw number followed by a unit character.
			holder.shopdistance.setText(String.valueOf(data.getDistance()).concat("米"));
			// A non-positive average is shown as blank text; otherwise it is rounded after the
			// label, e.g. 35.6 shows as 36.
			if(data.getAvgConsumption()<=0){
				holder.consumption.setText("");
			}else{
				holder.consumption.setText(getString(R.string.consumption)+Math.round(data.getAvgConsumption()));
			}

			// Flags are matched by substring, so "1,2" shows both the discount and recommend
			// badges, and "" shows neither.
			if(data.getImageIco().contains("1")){
				holder.dicountFlg.setVisibility(View.VISIBLE);
			}else{
				holder.dicountFlg.setVisibility(View.GONE);
			}

			if(data.getImageIco().contains("2")){
				holder.recommendFlg.setVisibility(View.VISIBLE);
			}else{
				holder.recommendFlg.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder{
			ImageView icon;
			TextView name;
			RatingBar score;
			TextView consumption;
			ImageView dicountFlg; 
			ImageView recommendFlg; 
			TextView shopaddress;
			TextView shopdistance;
		}
	}  


	/**
	 * Loads one page in the background and merges it into mShopList on the UI thread. isHeader
	 * selects replacing the list (refresh) or appending to it (scroll).
	 */
	private class GetSquareListTask extends AsyncTask<Void, String, Boolean>{ 
		private boolean isHeader;
		private List<SquareShop> mPage;

		public GetSquareListTask(boolean header){
			isHeader = header; 
			// Registering in the constructor, before execute, makes any task still running stale
			// at once.
			mTask = this;
			if(isHeader){ 
				mCurrentPageIndex = 0; 
			}
		}

		@Override
		protected void onPreExecute() {
			// Clears the empty-state flag and image before each load so a previous empty result
			// does not linger.
			noShop = false;
			noShopImageView.setVisibility(View.GONE);
			if(!isHeader){ 
				mFooter.loading();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {  
			JSONAccessor accessor = new JSONAccessor(SquareNearbyActivity.this,
					2);
			GetNearbyShopParam sparam = new GetNearbyShopParam();
			sparam.setCityID(mCityId);
			sparam.setNewspaperGroup_Idx(mRentCode);
			String address = AppContents.getDeviceInfo().getLocation();
			String x = "";
			String y = "";
			if(address != null ){
				// The location string is split on a comma: "a,b" gives y = a and x = b. Any other
				// number of parts leaves both empty.
				String[] arry = AppContents.getDeviceInfo().getLocation().split(",");
				if(arry != null && arry.length== 2 ){ 
					y = arry[0];
					x = arry[1];
				}
			}

			sparam.setGPS_X(x); 
			sparam.setGPS_Y(y); 
			sparam.setClassifyID(mClassifyID); 

			// The server pages are 1-based, so a fresh refresh (index 0) asks for page 1, 20 shops
			// per page.
			sparam.setPage(mCurrentPageIndex+1);   
			sparam.setPageSize(20);  
			sparam.setRange(1000); 

			GetNearbyShopResult sresult = accessor.execute("https://webapi.shopservice.example/api/Merchant/getNearMerchantsS", sparam,GetNearbyShopResult.class);
			if(sresult != null){ 
				if(isHeader){ 
					// Only a refresh can mark the list empty; an empty appended page leaves noShop
					// false.
					if(sresult.getData() == null || sresult.getData().size() == 0 ){
						noShop = true;
					}
				}
				

				mPage = sresult.getData();
				mTotalPage = sresult.getAllPage();
				return true;
			}
			else{ 
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);		 
			// A newer task has been created, so this result is dropped and neither the list nor
			// the counters change.
			if(mTask != this){ // 已有新的加载
				return;
			}
			if(result){
				// 列表只在界面线程改动
				if(isHeader){
					mShopList.clear();
				}
				if(mPage != null){
					mShopList.addAll(mPage);
				}
				// Advances only on success, so a failed scroll load retries the same page next
				// time.
				mCurrentPageIndex ++;
				mShopListAdapter.notifyDataSetChanged();
			}
			else{
				// A failed request shows the empty image even if earlier pages are still listed.
				noShop = true;
			}
			if(isHeader){
				mListView.onRefreshHeaderComplete();
			}

			//循环加载取消
			if(mCurrentPageIndex >= mTotalPage){ 
				// Example: with 3 total pages, after the third successful load the index is 3, so
				// the footer goes. A total of 0 removes it after the first load.
				mListView.removeFooterView(mFooter);
			}else{
				// Re-adds the footer after an earlier removal, e.g. when a refresh reports more
				// pages again.
				if(mListView.getFooterViewsCount() == 0){ 
					mListView.addFooterView(mFooter);
				} 
				mFooter.reset();
			}

			if(noShop){
				noShopImageView.setVisibility(View.VISIBLE);
			}else{
				noShopImageView.setVisibility(View.GONE);
			}
		}    

	}

}
