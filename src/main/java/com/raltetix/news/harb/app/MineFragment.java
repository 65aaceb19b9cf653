/*
 * Shows the signed-in user's profile page, filling it from two sources. Local counts of favorites
 * and published items come from database DAOs built on getHelper(). Three AsyncTasks fetch the
 * shop-favorite, coupon and comment counts from web APIs and write them into views on the UI
 * thread. onInitView binds the views, registers listeners and runs the first load, and onResume
 * repeats the same refresh each time the fragment returns. Taps on the profile and collection
 * entries log an action of type "01" before opening their activity.
 */
package com.raltetix.news.harb.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.BaseNewsContent;
import com.raltetix.news.harb.data.FavoriteNews;
import com.raltetix.news.harb.db.dao.DisposeNewsDao;
import com.raltetix.news.harb.db.dao.FavoriteInfoDao;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.ShopEnshrineCountPararm;
import com.raltetix.news.harb.net.data.ShopEnshrineCountResult;
import com.raltetix.news.harb.task.ActionTask;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * MineFragment 显示登陆用户的个人信息 以及收藏记录等内容
 */
@SuppressLint("ResourceAsColor")
public class MineFragment extends BaseFragment {
	private TextView mTextUsername;
	private TextView mTextNews;
	private TextView mTextShop;
	private TextView mTextClassify;
	private TextView mTextServer;
	private Button mButtonDollarMuch;
	private Button mButtonDiscloseMuch; 
	private Button mButtonComment;
	private RelativeLayout mLayoutDollar;
	private RelativeLayout mLayoutDisclose;
	private RelativeLayout mLayoutcomment;
	private LinearLayout mLayoutNewsCollect;
	private LinearLayout mLayoutShopCollect;
	private LinearLayout mLayoutClassifyCollect;
	private LinearLayout mLayoutServerCollect;
	/**
	 * Type-4 favorites, rebuilt on every refresh in reverse query order; only its size reaches the
	 * screen.
	 */
	private List<FavoriteNews> mFavoriteNewsList = new ArrayList<FavoriteNews>();
	/**
	 * Rows from DisposeNewsDao, rebuilt on every refresh; its size drives the publish badge.
	 */
	private List<BaseNewsContent> mPublishNewsNewsList = new ArrayList<BaseNewsContent>();
	private TextView mine_left_btn,mine_right_btn;
	private ImageView userLogo;
	/**
	 * Set in onAttach; the cast throws ClassCastException if the host is not a MainActivity.
	 * Listeners and network tasks use it as their Context.
	 */
	private MainActivity mMainActivity;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The two searches must run before setFavoriteCount, because that method only reads the
		// sizes of the lists they fill.
		mTextUsername.setText(AppContents.getUserInfo().getUserName());
		searchMySubmitNewsData();
		searchFavoriteNewsData();
		setFavoriteCount();
		// 获取网络优惠券、商家收藏数及评论数
		new CouponFeedbackTask().execute();
		new ShopFeedbackTask().execute();
		new CommentFeedbackTask().execute();
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false so the fragment framework adds the view to the container itself.
		View view = inflater.inflate(R.layout.my_layout, container, false);
		initView(view);
		registerListener();
		// initData shows the size of the still-empty publish list ("0"), and setFavoriteCount then
		// replaces it with a blank badge if the list is still empty after the search.
		initData();
		searchMySubmitNewsData();
		searchFavoriteNewsData();
		setFavoriteCount();
		// 获取网络优惠券、商家收藏数及评论数
		new ShopFeedbackTask().execute();
		new CouponFeedbackTask().execute();
		new CommentFeedbackTask().execute();
		return view;
	}

	private void initView(View view) {
		mButtonComment = (Button) view.findViewById(R.id.mine_layout_disclose_comment);
		mTextUsername = (TextView) view.findViewById(R.id.mine_layout_username);
		mTextNews = (TextView) view.findViewById(R.id.mine_layout_news);
		mTextShop = (TextView) view.findViewById(R.id.mine_layout_shop);
		mTextClassify = (TextView) view.findViewById(R.id.mine_layout_classify);
		mTextServer = (TextView) view.findViewById(R.id.mine_layout_server);
		mButtonDollarMuch = (Button) view.findViewById(R.id.mine_layout_dollar_much);
		mButtonDiscloseMuch = (Button) view.findViewById(R.id.mine_layout_disclose_much);
		mLayoutDollar = (RelativeLayout) view.findViewById(R.id.mine_layout_dollar);
		mLayoutDisclose = (RelativeLayout) view.findViewById(R.id.mine_layout_disclose);
		mLayoutcomment = (RelativeLayout) view.findViewById(R.id.mine_layout_comment);
		mLayoutNewsCollect = (LinearLayout) view.findViewById(R.id.mine_layout_newscollect);
		mLayoutShopCollect = (LinearLayout) view.findViewById(R.id.mine_layout_shopcollect);
		mLayoutClassifyCollect = (LinearLayout) view.findViewById(R.id.mine_layout_classifycollect);
		mLayoutServerCollect = (LinearLayout) view.findViewById(R.id.mine_layout_servercollect);
		mine_left_btn = (TextView) view.findViewById(R.id.mine_left_btn);
		userLogo = (ImageView) view.findViewById(R.id.user_logo);
		mine_right_btn = (TextView) view.findViewById(R.id.mine_right_btn);
	}
	    
	/**
	 * News comes from the type-4 list, classify from the total FavoriteInfo rows, and server from
	 * the type-7 rows. An empty publish list gives a blank badge rather than "0". The shop count
	 * is not set here; ShopFeedbackTask fills it.
	 */
	private void setFavoriteCount() {
		//设置收藏显示数
		mTextNews.setText(String.valueOf(mFavoriteNewsList.size()));
		mTextClassify.setText(String.valueOf(getLocalInfoCount()));
		mTextServer.setText(String.valueOf(getLocalServiceCount()));
		if(mPublishNewsNewsList.size()==0){
			mButtonDiscloseMuch.setText("");
		}else{
			mButtonDiscloseMuch.setText(String.valueOf(mPublishNewsNewsList.size()));
		}
	}

	private void initData() {
		mTextUsername.setText(AppContents.getUserInfo().getUserName());
		// The shop count and the coupon and comment badges start blank until their network tasks
		// report.
		mTextShop.setText("");
		
		mButtonDollarMuch.setText(""); 
		mButtonComment.setText("");
		mButtonDiscloseMuch.setText(String.valueOf(mPublishNewsNewsList.size()));
		mTextServer.setText(String.valueOf(getLocalServiceCount()));
	}

	// 监听
	public void registerListener() {
		mine_left_btn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Toggles the side menu: if the left layout is showing, the front layout is shown,
				// otherwise the left one.
				if (mMainActivity.isLeftShow()) {
					mMainActivity.showFrontLayout();
				} else {
					mMainActivity.showLeftLayout();
				}
			}
		});
		
		mine_right_btn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Clears the stored login before switching to the news activity.
				AppContents.getUserInfo().clearLoginInfo();
				((MainActivity)getActivity()).toNewsActivity();
			}
		});
		
		
		//个人信息监听器
		userLogo.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent it = new Intent(mMainActivity, MyProfileActivity.class);
				startActivity(it);
			}
		});
		
		//个人收藏
		mLayoutNewsCollect.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent intent = new Intent(mMainActivity, NewsCollectionListActivity.class);
				// 4L matches the FavoriteType value queried in searchFavoriteNewsData; the extra
				// is sent as a long, not an int.
				intent.putExtra("INTENT_FAV_TYPE", 4L);
				startActivity(intent);
			}
		});
		
		mLayoutServerCollect.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent it = new Intent(mMainActivity, NewsCollectionListActivity.class);
				// 7L matches the FavoriteType value counted in getLocalServiceCount.
				it.putExtra("INTENT_FAV_TYPE", 7L);
				startActivity(it);
			}
			
		});
		
		//网络店铺
		mLayoutShopCollect.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent it = new Intent(mMainActivity, MyShopActivity.class);
				startActivity(it);
			}
		});
		
		//本地资讯
		mLayoutClassifyCollect.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent it = new Intent(mMainActivity, InfoCollectionActivity.class);
				startActivity(it);
			}
		});
		
		//网上优惠券
		mLayoutDollar.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent it = new Intent(mMainActivity, MyCouponActivity.class);
				startActivity(it);
			}
		});
		
		//我发布的
		mLayoutDisclose.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent it = new Intent(mMainActivity, MyPublishNewsActivity.class);
				startActivity(it);
			}
		});
		//我的评论
		mLayoutcomment.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				action("01");
				Intent it = new Intent(mMainActivity, MyCommentListActivity.class);
				startActivity(it);
			}
		});
	}


	/**
	 * 获取本地新闻收藏
	 */
	private void searchFavoriteNewsData() {
		// Cleared first so that repeated calls from onResume do not duplicate entries. Inserting
		// at index 0 reverses the query order, so rows A, B, C become C, B, A. On SQLException the
		// list keeps whatever was added before the failure.
		mFavoriteNewsList.clear();
		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
			// 根据收藏对象的TYPE 返回对应数据
			List<FavoriteNews> newsData = favoriteNewsDao.queryForEq("FavoriteType", 4l);
			for (FavoriteNews news : newsData) {
				mFavoriteNewsList.add(0, news);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取本地服务收藏数
	 */
	private long getLocalServiceCount() {
		long size = 0;
		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
			// 根据收藏对象的TYPE 返回对应数据
			List<FavoriteNews> newsData = favoriteNewsDao.queryForEq("FavoriteType", 7l);
			// A null query result counts as zero.
			size = newsData == null ? 0 : newsData.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return size;
	}
	

	/**
	 * 查询本地收藏
	 */
	private long getLocalInfoCount() {
		long size = 0;
		try {
			FavoriteInfoDao mFavoriteInfoDao = new FavoriteInfoDao(getHelper());
			// countOf counts every FavoriteInfo row, with no type filter.
			size = mFavoriteInfoDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * 获取本地已发布新闻
	 */
	private void searchMySubmitNewsData() {
		// Same clearing and reversal as searchFavoriteNewsData, over all DisposeNewsDao rows.
		mPublishNewsNewsList.clear();
		try {
			DisposeNewsDao disposeNewsDao = new DisposeNewsDao(getHelper());
			List<? extends BaseNewsContent> newsData = disposeNewsDao.queryForAll();
			for (BaseNewsContent news : newsData) {
				mPublishNewsNewsList.add(0, news);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * 获取网络商家数据
	 *
	 */
	private class ShopFeedbackTask extends
			AsyncTask<URL, Void, ShopEnshrineCountResult> {


		/**
		 * Runs off the UI thread and posts the user name as uid and the session id as token; the
		 * URL parameters passed to execute are ignored.
		 */
		@Override
		protected ShopEnshrineCountResult doInBackground(URL... params) {
			// 访问数据接口
			JSONAccessor mAccessor = new JSONAccessor(mMainActivity, 2);

			String url = "https://webapi.newsapp.example/api/Merchant/GetEnshrineCount/0";
			ShopEnshrineCountPararm data = new ShopEnshrineCountPararm();
			data.setUid(AppContents.getUserInfo().getUserName());
			data.setToken(AppContents.getUserInfo().getSessionId());

			ShopEnshrineCountResult result = mAccessor.execute(url, data, ShopEnshrineCountResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(final ShopEnshrineCountResult result) {
			// A null or empty count leaves the previous text. Otherwise the count is parsed as an
			// int, and any value of zero or below shows "0", so "-2" becomes "0".
			if(result != null && result.getCount() != null && result.getCount().length() > 0 ){
				int count = Integer.parseInt(result.getCount());
				mTextShop.setText(count > 0?String.valueOf(count):"0");
			}
		}
	}
	
	/**
	 * 获取网络优惠券数据
	 *
	 */
	private class CouponFeedbackTask extends
			AsyncTask<URL, Void, ShopEnshrineCountResult> {

		/**
		 * Same request shape as ShopFeedbackTask, sent to the sales-promotion endpoint.
		 */
		@Override
		protected ShopEnshrineCountResult doInBackground(URL... params) {
			// 访问数据接口
			JSONAccessor mAccessor = new JSONAccessor(mMainActivity, 2);

			String url = "https://webapi.newsapp.example/api/Merchant/GetEnshrineCountBySalesPromotion";
			ShopEnshrineCountPararm data = new ShopEnshrineCountPararm();
			data.setUid(AppContents.getUserInfo().getUserName());
			data.setToken(AppContents.getUserInfo().getSessionId());

			ShopEnshrineCountResult result = mAccessor.execute(url, data, ShopEnshrineCountResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(final ShopEnshrineCountResult result) {
			if(result!=null){
				// Passes the response state to checkUid before the count is used.
				checkUid(result.getState());
				// A null, empty or zero count blanks the badge; a count of "5" is shown as "5".
				if(result.getCount() == null || result.getCount().length() == 0 || Integer.parseInt(result.getCount())==0){
					mButtonDollarMuch.setText("");
				}else{
					mButtonDollarMuch.setText(result.getCount());
				}
			}
		}
	}

	/**
	 * 记录点击日志
	 * @param type 日志类型
	 */
	private void action(String type) {
		// Collects the user id, device id as token, location, local IP and module "04", then sends
		// them through ActionTask on the activity.
		ActionParam params = new ActionParam();
		params.setUidx(AppContents.getUserInfo().getUserId());
		params.setTokenId(getDeviceId());
		params.setActionType(type);
		params.setGPS(AppContents.getDeviceInfo().getLocation());
		params.setIP(AppContents.getDeviceInfo().getLocalIPAddress());
		params.setModelIdx("04");
		new ActionTask(mMainActivity).execute(params);
	}
	
	/**
	 * 获取手机IMEI号
	 * */
	private String getDeviceId() {
		String userId = null;
		TelephonyManager tm = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId returns null, a fixed fifteen-digit string is returned instead.
		if (tm.getDeviceId() != null) {
			userId = tm.getDeviceId();
		} else {
			userId = "000000000000000";
		}
		return userId;
	}
	
	
	/**
	 * 获取网络评论数
	 *
	 */
	private class CommentFeedbackTask extends
			AsyncTask<URL, Void, String> {


		@Override
		protected String doInBackground(URL... params) {
			// 访问数据接口
			JSONAccessor mAccessor = new JSONAccessor(mMainActivity, 2);

			String url = "https://cmsapi.newsapp.example/api/CommentApi/GetCommentsCountByUser";
			ShopEnshrineCountPararm data = new ShopEnshrineCountPararm();
			// Unlike the other two tasks, this one sends the numeric user id as U_id rather than
			// the user name as uid.
			data.setU_id(String.valueOf(AppContents.getUserInfo().getUserId()));
			data.setToken(AppContents.getUserInfo().getSessionId());
			// The response is read as a plain String rather than a result object.
			String result = mAccessor.execute(url, data, String.class);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// A null, empty or "0" response blanks the badge; any other text is shown as it is.
			if(result != null && !"".equals(result) && !"0".equals(result) ){
				mButtonComment.setText(result);
			}else {
				mButtonComment.setText("");
			}
		}
	}
}
