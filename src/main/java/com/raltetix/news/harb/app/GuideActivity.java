/*
 * Shows the guide images in a Gallery. A click on the last image calls onGuideEnd, which
 * subclasses override to change where the guide leads.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.raltetix.news.harb.R;

/**
 * 初次启动的引导画面，看完最后一页后进入LoadingNewsActivity
 */
public class GuideActivity extends Activity {

	/**
	 * The last entry is the page whose click ends the guide.
	 */
	private static final int[] GUIDES = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);

		Gallery gallery = (Gallery) findViewById(R.id.gallery_guide);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return GUIDES.length;
			}

			public Object getItem(int position) {
				return GUIDES[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = new ImageView(GuideActivity.this);
				image.setImageResource(GUIDES[position]);
				return image;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a click on the last page ends the guide; swiping past it does nothing.
				if (position == GUIDES.length - 1) {
					onGuideEnd();
				}
			}
		});
	}

	/**
	 * 看完最后一页
	 */
	protected void onGuideEnd() {
		Intent intent = new Intent(this, LoadingNewsActivity.class);
		// Asks the next screen to run an update check.
		intent.putExtra("INTENT_CHECK_UPDATE", true);
		startActivity(intent);
		finish();
	}
}
