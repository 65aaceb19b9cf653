/*
 * Shows the about screen: a title bar whose back button closes the activity, and an image holding
 * a QR code, created at size 240, that encodes the download page address.
 */
package com.raltetix.news.harb.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.camera.MatrixToImageWriter;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.view.OnSingleClickListener;

public class AboutActivity extends SlipRightActivity {
	private TitleBar mTitle;
	private ImageView mAboutImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		mTitle = (TitleBar) findViewById(R.id.title_bar);
		mAboutImage = (ImageView) findViewById(R.id.about_image);
		
		mTitle.setTitle("关于");
		mTitle.setOnBackClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				finish();
			}
		});

		// If building the QR code throws, the error is printed and the image keeps whatever the
		// layout gives it.
		try {
			Bitmap qrImage = MatrixToImageWriter.createQRCode("http://www.news-publisher.example/down/download/app.html", 240);
			mAboutImage.setImageBitmap(qrImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
