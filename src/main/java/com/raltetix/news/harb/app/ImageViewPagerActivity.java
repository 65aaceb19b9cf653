/*
 * Shows one image file named by the imgPath extra, downsampled by dealPic, with a close button and
 * a delete button. Deleting does not touch the file: after the user confirms, the activity
 * finishes with result code 5 and the mPosition extra so the caller can drop the item at that
 * position.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.raltetix.news.harb.R;

import java.io.File;

public class ImageViewPagerActivity extends Activity {
	private Button title_left_btn;
	
	private Button title_right_btn;
	private ImageView img;
	LayoutInflater inflater;

	private String imgPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_image_viewpager_layout);
		inflater = getLayoutInflater();
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidth = dm.widthPixels; 

		title_left_btn = (Button) findViewById(R.id.push_image_left);
		title_right_btn = (Button) findViewById(R.id.push_image_right);
		img = (ImageView) findViewById(R.id.imageView);
		
		Intent intent = getIntent();
		imgPath = intent.getStringExtra("imgPath");
		mPosition = intent.getIntExtra("mPosition", 0);
		
		title_left_btn.setOnClickListener(new LeftButtonClickListener());
		title_right_btn.setOnClickListener(new RightButtonClickListener());

		// A missing file leaves the ImageView empty.
		File srcFile = new File(imgPath);
		if (srcFile.exists()) {
			img.setImageBitmap(dealPic(imgPath));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and reports the key as handled; every other key returns false
		// without reaching the default handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * d must be a BitmapDrawable or the cast throws; null gives null.
	 */
	public Bitmap drawToBmp(Drawable d) {
		Bitmap bitmap = null;
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}

	class LeftButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class RightButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(ImageViewPagerActivity.this)
			.setMessage("要删除这张照片吗？")
			.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					
					
					Intent intent = new Intent();
					intent.putExtra("mPosition", mPosition);
					Log.e("mPosition==", "" + mPosition);
					setResult(5, intent);
					finish();
					
					
					
				}
			})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
		}

	}

	Bitmap defaultbmp;

	/**
	 * 根据路径处理图片
	 */
	private Bitmap dealPic(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only reads the size into outWidth and outHeight and returns no bitmap;
		// the second decode uses the computed inSampleSize.
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;

		opts.inSampleSize = 1;

		// The longer side sets the factor, rounded down: portrait against 780, landscape and
		// square against 640. For 3000x4000 portrait, 4000/780 = 5.13 gives 5; for 1280x720,
		// 1280/640 gives 2. BitmapFactory uses powers of two, so 5 decodes at a quarter size.
		if (opts.outHeight > opts.outWidth) {
			if (opts.outHeight >= 780) {
				int overRate = (int) Math.floor(opts.outHeight / 780.0);
				opts.inSampleSize = overRate;
			}

		} else {
			if (opts.outWidth >= 640) {
				int overRate = (int) Math.floor(opts.outWidth / 640.0);
				opts.inSampleSize = overRate;
			}
		}
		bmp = BitmapFactory.decodeFile(filePath, opts);
		return bmp;
	}
	
	private int screenWidth = 0;
	
	/**
	 * Position passed in by the caller, 0 when the extra is absent; it is sent back unchanged on
	 * delete.
	 */
	private int mPosition = 0;
}
