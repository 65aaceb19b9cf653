/*
 * Shows a full-screen gallery of image addresses passed in the intent, starting at a one-based
 * position, and closes on a confirmed single tap anywhere. Every touch event goes to a
 * GestureDetector before normal dispatch, so swipes still reach the gallery. The NEWS_FROM extra
 * picks the loader: 1 loads each string as given through PicImageLoader, and any other value
 * prefixes a fixed host and uses CacheImageLoader. Null or empty entries keep the default image.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.util.PicImageLoader;
import com.raltetix.news.harb.view.PhotoImageView;
import com.raltetix.news.harb.view.PhotosGallery;

import java.util.ArrayList;
import java.util.List;

public class ScanImageActivity extends BaseActivity {

	// 查看图集
	private PhotosGallery mGallery;
	private ImageAdapter mImageAdapter;;
	private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);
	private PicImageLoader mPicImageLoader = new PicImageLoader(this);
	/**
	 * Chooses the loader and address handling in getView; defaults to 0, the prefixed-host path.
	 */
	private int mNewsFrom; // NewsFrom
	private List<String> mPhotoUrlList = new ArrayList<String>(); // 获取图片地址列表
	private Intent intent;
	private int mPosition;// 获取Position
	private GestureDetector gestureScanner;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanimage_layout);

		mGallery = (PhotosGallery) findViewById(R.id.photo_details);
		gestureScanner = new GestureDetector(new MySimpleGesture());

		intent = getIntent();
		mNewsFrom = intent.getIntExtra("NEWS_FROM", 0); // 获取NewsFrom
		// Replaces the initial empty list; getCount and getView read whatever list the intent
		// supplied.
		mPhotoUrlList = intent.getStringArrayListExtra("NEWS_DATA_LIST"); // 获取图片地址列表
		mPosition = intent.getIntExtra("NEWS_POSITION", 0);// 获取Position

		mImageAdapter = new ImageAdapter(this);
		mGallery.setAdapter(mImageAdapter);
		mGallery.setScreenSize(Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT
				- Settings.STATUS_BAR_HEIGHT);
		// NEWS_POSITION is treated as one-based, so a value of 3 selects the item at index 2.
		mGallery.setSelection(mPosition - 1);

	}

	// 单击关闭
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeds the detector first and still passes the event on for normal handling.
		gestureScanner.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			ScanImageActivity.this.finish();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			return true;
		}

	}

	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mPhotoUrlList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the address.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {

			PhotoImageView image;

			// Reuses the recycled page or builds one sized to the gallery's screen dimensions.
			if (converView == null) {
				image = new PhotoImageView(this.context,
						mGallery.getScreenWidth(), mGallery.getScreenHeight());
				image.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			} else {
				image = (PhotoImageView) converView;
			}

			// Placeholder first, so a reused page does not show the previous image while loading.
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.default_image));

			if (mNewsFrom == 1) {
				if (mPhotoUrlList.get(position) == null
						|| mPhotoUrlList.get(position).length() == 0) {
					image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.default_image));
				} else {
						mPicImageLoader.loadImage(mPhotoUrlList.get(position), image, true, new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								// A null bitmap is skipped, leaving the placeholder in place.
								if(bitmap != null){
									((PhotoImageView) targetView).setImageBitmap(bitmap);
								}
							}
						});
				}
			} else {
				if (mPhotoUrlList.get(position) == null
						|| mPhotoUrlList.get(position).length() == 0) {
					image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.default_image));
				} else {
					// The stored string is appended to a fixed host address; this callback sets
					// whatever bitmap arrives.
					mMyImageLoader.loadImage("http://cmsapi.news.example"
							+ mPhotoUrlList.get(position), image, false, new ImageLoader.OnLoadListener() 					{
								@Override
								public void onLoad(Bitmap bitmap, View targetView) 
								{
									((PhotoImageView) targetView).setImageBitmap(bitmap);
								}
							});
				}
			}
			return image;	
		}
	}
}
