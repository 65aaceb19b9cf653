/*
 * Shows either a merchant's opening hours or its transit information, with the text taken from the
 * mTimeorBusValue extra.
 */
package com.raltetix.news.harb.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.view.OnSingleClickListener;

/**
 * 商家营业时间(mTimeorBusTag 1)或交通信息(2)
 */
public class ShopTimeOrBusActivity extends SlipRightActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_time_bus_layout);
		TitleBar title = (TitleBar) findViewById(R.id.title_bar);
		// Tag 2 picks the transit title; any other value, including the default 1 for a missing
		// extra, shows opening hours.
		title.setTitle(getIntent().getIntExtra("mTimeorBusTag", 1) == 2 ? "交通信息" : "营业时间");
		title.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.description)).setText(getIntent().getStringExtra("mTimeorBusValue"));
	}
}
