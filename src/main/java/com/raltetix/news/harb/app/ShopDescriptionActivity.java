/*
 * Shows a merchant's description, taken from the INTENT_DESCRIPTION extra, under a title bar whose
 * back button closes the screen. Swipe-to-close is inherited from SlipRightActivity.
 */
package com.raltetix.news.harb.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.view.OnSingleClickListener;

/**
 * 商家描述
 */
public class ShopDescriptionActivity extends SlipRightActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description);
		TitleBar title = (TitleBar) findViewById(R.id.title_bar);
		title.setTitle(R.string.shopinfo);
		title.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.description)).setText(getIntent().getStringExtra("INTENT_DESCRIPTION"));
	}
}
