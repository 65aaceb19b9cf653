/*
 * Fetches a merchant's photo list using the INTENT_SHOP_ID extra and lays the photos out in two
 * columns. GetPhotoListTask runs once from onCreate. Its result adds one ImageView per photo,
 * alternating between the two containers, and each shows a default image until CacheImageLoader
 * delivers the bitmap. A null result or an empty list ends with a toast and adds no views.
 */
package com.raltetix.news.harb.app;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.net.data.GetShopPhotoListResult;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;
import java.util.List;

/**
 * 商家图片墙：两列瀑布流
 */
public class ShopPhotoWallActivity extends SlipRightActivity {

	private LinearLayout mContainer1;
	private LinearLayout mContainer2;
	private int mId;
	/**
	 * Created at field initialization with this activity as context, and shared by every image
	 * load of the screen.
	 */
	private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall_layout);
		// 0 when the extra is missing, and that 0 is still sent as the id.
		mId = getIntent().getIntExtra("INTENT_SHOP_ID", 0);
		mContainer1 = (LinearLayout) findViewById(R.id.photo_container_1);
		mContainer2 = (LinearLayout) findViewById(R.id.photo_container_2);
		TitleBar title = (TitleBar) findViewById(R.id.title_bar);
		title.setTitle(R.string.photo_wall);
		title.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		new GetPhotoListTask().execute();
	}

	private class GetPhotoListTask extends AsyncTask<URL, Void, GetShopPhotoListResult> {

		@Override
		protected GetShopPhotoListResult doInBackground(URL... params) {
			// No request body is sent; the shop id is the last path segment.
			return new JSONAccessor(ShopPhotoWallActivity.this, 2).execute(
					"http://webapi.news.example/api/Merchant/GetMerchantsImage/" + mId, null, GetShopPhotoListResult.class);
		}

		@Override
		protected void onPostExecute(GetShopPhotoListResult result) {
			if (result == null) {
				Toast.makeText(ShopPhotoWallActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
				return;
			}
			List<GetShopPhotoListResult.ShopPhoto> list = result.getData();
			if (list == null || list.isEmpty()) {
				Toast.makeText(ShopPhotoWallActivity.this, R.string.no_pictures, Toast.LENGTH_SHORT).show();
				return;
			}
			// 4 dp of padding converted to pixels, e.g. 8 px at density 2.
			int pad = (int) (4 * getResources().getDisplayMetrics().density);
			// Even indices go to the first column and odd ones to the second, so photos 0, 2, 4
			// stack in one column and 1, 3 in the other, whatever their heights.
			for (int i = 0; i < list.size(); i++) {
				ImageView image = new ImageView(ShopPhotoWallActivity.this);
				image.setAdjustViewBounds(true);
				image.setPadding(pad, pad, pad, pad);
				image.setImageResource(R.drawable.default_image);
				(i % 2 == 0 ? mContainer1 : mContainer2).addView(image, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The listener draws into the view it is handed; a null bitmap keeps the
				// placeholder.
				mMyImageLoader.loadImage(list.get(i).getImage(), image, true, new ImageLoader.OnLoadListener() {

					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						if (bitmap != null) {
							((ImageView) targetView).setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}
}
