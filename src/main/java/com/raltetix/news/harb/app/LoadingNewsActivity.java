/*
 * Shows a featured-article splash before the main screen. onCreate records the screen metrics,
 * binds views and starts an AsyncTask that fetches one article. If the article has an image, it is
 * loaded scaled to the screen, the title and description are shown, gestures are enabled and a
 * 3-second timer is armed to open MainActivity. Otherwise MainActivity opens at once. A tap logs
 * an action and opens the article, a leftward fling skips ahead, and returning from the article
 * also goes to MainActivity.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.ImageScaling;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.GetTouchNewsParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.obdedex.lib.communication.http.JSONAccessor;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LoadingNewsActivityクラスです。
 *
 */
public class LoadingNewsActivity extends Activity implements
		GestureDetector.OnGestureListener {
	private TextView mTitle;
	private TextView mDetails;
	private ImageView mImageView;
	private ImageView mContentBgImage;
	private ImageView mSplashLogoImage;
	private ImageView mSplashIcoImage;
	
	/**
	 * 画面の幅
	 */
	private int mScreenWidth;

	/**
	 * 画面の高さ
	 */
	private int mScreenHeight;
	
	private RelativeLayout contentLayout;

	/**
	 * 画面の密集度
	 */
	private float mScreenDensity;
	
	private CacheImageLoader mCacheImageLoader;
	
	/**
	 * Stays null until an article with an image arrives, so onTouchEvent ignores touches before
	 * that.
	 */
	private GestureDetector mGestureDetector = null;
	
	private Timer mTimer;
	
	/**
	 * Set only on the image path of onPostExecute. Tap handling reads it for navigation and the
	 * action log.
	 */
	private Article mArticle;

	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any return from the opened article, whatever its result, moves on to the main screen.
		gotoMainActivity();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadnews_layout);

		// 画面のサイズを取得する
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mScreenDensity = dm.density;
		
		mCacheImageLoader = new CacheImageLoader(this);
		
		findview();
		
		// The URL type parameter is unused, and execute() passes none.
		new LoadingNewsTaskNew().execute();
	}
	
	private void findview() {
		mTitle = (TextView)findViewById(R.id.mtitle);
		mDetails = (TextView)findViewById(R.id.mdetail);
		mImageView = (ImageView)findViewById(R.id.mimageView);
		mContentBgImage = (ImageView)findViewById(R.id.loadnews_image);
		mSplashLogoImage = (ImageView)findViewById(R.id.splash_logo_image);
		mSplashIcoImage = (ImageView)findViewById(R.id.splash_ico_image);
		contentLayout = (RelativeLayout)findViewById(R.id.loadnews_content);
	}
	
	private class LoadingNewsTaskNew extends AsyncTask<URL, Void, Article> {
		
		@Override
		protected Article doInBackground(URL... params) {
			JSONAccessor accessor = new JSONAccessor(LoadingNewsActivity.this, 2);

			GetTouchNewsParam param = new GetTouchNewsParam();
			param.setNid("1267");
			Article result = accessor.execute(
					"http://cmsapi.newsapp.example/api/Article/TouchNews", param, Article.class);
			return result;
		}

		@Override
		protected void onPostExecute(Article result) {
			// Skips all view work if the activity is already closing, such as after a fling or
			// timer navigation.
			if(isFinishing()) {
				return;
			}
			if(null != result && null != result.getImgSrc() && 0 < result.getImgSrc().length()) {
				mArticle = result;
				mCacheImageLoader.loadImage(result.getImgSrc(), mImageView, false,
						new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								ImageScaling imageScaling = new ImageScaling();
								((ImageView) targetView).setImageBitmap(imageScaling
										.getResizedBitmap(bitmap, mScreenWidth, mScreenHeight,
												mScreenDensity));
								mSplashLogoImage.setVisibility(View.GONE);
								mSplashIcoImage.setVisibility(View.GONE);
							}
					
				});
				mTitle.setText(result.getTitle());
				mDetails.setText(result.getDescription());
				// The text panel is hidden only when both title and description are empty.
				if(0 >= result.getTitle().length() && 0 >= result.getDescription().length()) {
					contentLayout.setVisibility(View.GONE);
				} else {
					contentLayout.setVisibility(View.VISIBLE);
				}
				
				mGestureDetector = new GestureDetector(LoadingNewsActivity.this);
				mTimer = new Timer();
				// After 3000 ms the timer thread calls gotoMainActivity, unless a tap, fling or
				// onDestroy cancels it first.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						gotoMainActivity();
					}
				}, 3000);// 這裡填寫的是執行的延遲時間
			} else {
				gotoMainActivity();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 画面を離れたら、メイン画面への遷移を取り消す
		if(mTimer != null) {
			// Without this cancel, the pending timer would still open MainActivity after the
			// splash is gone.
			mTimer.cancel();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector != null ? mGestureDetector.onTouchEvent(event) :  false;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only a leftward fling of more than 120 pixels skips ahead. For example, x going from 300
		// to 150 gives -150, which is less than -120.
		if((e2.getX() - e1.getX()) < -120) {
			mTimer.cancel();
			gotoMainActivity();
		}
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Cancels the timer first so the main screen is not also opened three seconds later.
		mTimer.cancel();
		action("01");
		gotoNextActivity(mArticle);
		return false;
	}
	
	/**
	 * 画面遷移する
	 * 
	 * @param _article
	 *            Article
	 */
	private void gotoNextActivity(final Article _article) {
		switch (_article.getType()) {
		case 1:
		case 4:
		case 5:
			gotoWebNewsActivity(_article, false);
			break;
		case 2:
			Intent intent = new Intent();
			intent.setClass(this, VideoActivity.class);
			// Unlike LoadingActivity, the article goes in as a direct extra under the same key,
			// with no column extras.
			intent.putExtra("NEWS_DATA_LIST",
					(java.io.Serializable) _article);
			startActivityForResult(intent, 0);
			break;
		case 3:
			gotoWebNewsActivity(_article, true);
			break;
		default:
			// Unknown types skip the article and go straight to the main screen.
			gotoMainActivity();
			break;
		}
	}
	
	private void gotoWebNewsActivity(final Article _article, boolean _isPhoto) {
		Intent intent = new Intent();
		if(_isPhoto) {
			intent.setClass(this, PhotoNewsActivity.class);
		} else {
			intent.setClass(this, WebNewsActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("NEWS_DATA_LIST", _article);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	private void gotoMainActivity() {
		// 画面遷移する
		Intent intent = new Intent(LoadingNewsActivity.this, MainActivity.class);
		intent.putExtra("INTENT_CHECK_UPDATE", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		// 当Activity關閉
		finish();
	}
	
	/**
	 * Builds the action record from the current user, the article id and title, location, device
	 * id and IP. The action type and model are fixed at "01", and IsImage comes from the caller.
	 */
	private void action(final String IsImage) {
		// アクションタスクを実行する
		ActionParam actionParam = new ActionParam();
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setArticleIdx(String.valueOf(mArticle.getId()));
		actionParam.setGPS(AppContents.getDeviceInfo()
				.getLocation());
		actionParam.setTokenId(getTelephonyDeviceId());
		actionParam
				.setActionType("01");
		actionParam.setIsImage(IsImage);
		actionParam.setTitle(mArticle.getTitle());
		actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
		actionParam.setModelIdx("01");
		ActionTask task = new ActionTask(LoadingNewsActivity.this);
		task.execute(actionParam);
	}
	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
        String deviceId;
        // When the telephony service gives no device id, a fixed fallback string is sent instead.
        if(tm.getDeviceId() != null){
        	deviceId = tm.getDeviceId();
        } else {
        	deviceId = "000000000000000";
        }
        return deviceId;
	}
}
