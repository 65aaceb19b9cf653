/*
 * Shows a swipeable full-screen gallery of the NewsPhoto list passed in the intent, starting at
 * the given index, and closes when an item is tapped. Selecting an item updates the "n/total"
 * counter, the description text and mPhotoUrl, the path of that photo in the cache directory. Each
 * page shows a placeholder, then loads its image through CacheImageLoader. Once a bitmap arrives
 * the download button gets a touch listener that copies the cached file for mPhotoUrl into the
 * download directory and reports action type "04" through ActionTask.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.PhotoImageView;
import com.raltetix.news.harb.view.PhotosGallery;
import com.obdedex.lib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RelatedPicturesActivity extends BaseActivity {
	/**
	 * Replaced in onCreate by the parcelable list from the intent; the adapter, counter and
	 * listeners all index into it.
	 */
	private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>(); 
	private ImageView mImageViewDownload;
	private TextView mTextTitle;
	private TextView mTextInfo;
	private TextView mTextHowmach;
	private PhotoImageView mPhotoImageView;
	private	MyGalleryAdapter mAdapter;
	private PhotosGallery mMygalleay;
	/**
	 * Cache path of the currently selected photo, set only by onItemSelected; the download handler
	 * derives its file names from it.
	 */
	private String mPhotoUrl;
	private int index;
	private CacheImageLoader mCacheImageLoader = new CacheImageLoader(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relatedpictures_layout);
		mNewsPhotoList = getIntent().getParcelableArrayListExtra("INTENT_LIST_TUPIAN");
		index = getIntent().getIntExtra("INTENT_LIST_PICTURES_INDEX", 0);
		find();
		initView();
		// Passes the usable screen size, display height minus the status bar, which getView later
		// uses to size each PhotoImageView.
		mMygalleay.setScreenSize(Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT- Settings.STATUS_BAR_HEIGHT);
		// Jumps to the starting photo; the selection listener then refreshes the counter and text
		// for it.
		mMygalleay.setSelection(index);
	}
	

	
	public void find(){
		mMygalleay = (PhotosGallery) findViewById(R.id.picturesfordetails_gallery);
		mImageViewDownload = (ImageView) findViewById(R.id.picturesfordetails_download);
		mTextTitle = (TextView) findViewById(R.id.picturesfordetails_title);
		mTextInfo = (TextView) findViewById(R.id.picturesfordetails_info);
		mTextHowmach = (TextView) findViewById(R.id.picturesfordetails_howmach);
		mAdapter = new MyGalleryAdapter(this);
		mMygalleay.setAdapter(mAdapter);
	}

	
	public void initView(){
		// Placeholder until the first selection callback overwrites it; for example position 2 of
		// 5 photos shows "3/5".
		mTextHowmach.setText("1" + "/" + mNewsPhotoList.size());

		mMygalleay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mTextHowmach.setText((arg2+1)+"/"+mNewsPhotoList.size());
				mTextInfo.setText(mNewsPhotoList.get(arg2).getDescription());
				// Joins CACHE_PATH with the file name FileUtils derives from the image URL.
				mPhotoUrl = Settings.CACHE_PATH +File.separator + FileUtils.getFileFullNameByUrl(mNewsPhotoList.get(arg2).getImageSrc());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//返回
		mMygalleay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				finish();
			}

		});
	}

	
	/**
	 * Builds a user action report from the user ID, device ID, location and IP, and runs it
	 * through ActionTask.
	 */
	private void action(String type) {
		ActionParam actionParam = new ActionParam();
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setTokenId(getTelephonyDeviceId());
		actionParam.setActionType(type);
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
		ActionTask at = new ActionTask(this);
		at.execute(actionParam);
	}
	

	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to a fixed string of fifteen zeros when no device ID is available.
		return (tm.getDeviceId() != null) ? tm.getDeviceId() : "000000000000000";
	}
	
	public class MyGalleryAdapter extends BaseAdapter{
		private Context context;

		public MyGalleryAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			return mNewsPhotoList.size();
		}
		@Override
		public Object getItem(int position) {
			return mNewsPhotoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {					
			// The shared field is reassigned on every getView call, so it only refers to the
			// latest page built.
			mPhotoImageView = null;
			// Reuses the gallery's recycled view when given one, otherwise creates a page sized to
			// the gallery's screen dimensions.
			if(convertView == null)
			{
				mPhotoImageView = new PhotoImageView(context,mMygalleay.getScreenWidth(),mMygalleay.getScreenHeight());
				mPhotoImageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			}
			else
			{
				mPhotoImageView = (PhotoImageView)convertView;
			}
			// Shows the default image first so a reused page does not show the previous photo
			// while the new one loads.
			mPhotoImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_image));
			mCacheImageLoader.loadImage(mNewsPhotoList.get(position).getImageSrc(), mPhotoImageView, false, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					// 显示图片
					((PhotoImageView) targetView).setImageBitmap(bitmap);
					// 设置下载按钮
					mImageViewDownload.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							action("04");
							File mySrcFile = new File(Settings.CACHE_PATH,FileUtils.getFileFullNameByUrl(mPhotoUrl));
							File myDestFile = new File(Settings.DOWNLOAD_PATH,FileUtils.getFileFullNameByUrl(mPhotoUrl));
							// An existing file in the download directory is left alone and
							// download_failed is shown; otherwise the file is copied and a
							// media-scan broadcast registers it.
							if(!myDestFile.exists()){
								FileUtils.copyFile(mySrcFile, myDestFile);
								Uri localUri = Uri.fromFile(myDestFile);
								Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
								sendBroadcast(localIntent);
								Toast.makeText(RelatedPicturesActivity.this, R.string.download_success, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(RelatedPicturesActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
							}
							// Returning false leaves the touch unconsumed.
							return false;
						}
					});
				}
			});
			return mPhotoImageView;
		}
	}
}
