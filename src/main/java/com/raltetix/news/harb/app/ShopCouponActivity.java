/*
 * Loads one merchant's coupon using the Id extra, fills in the discount, validity, description and
 * claim count, and lets the user claim it. GetShopCouponTask runs on create and stores the coupon
 * id, claim count and post key that GetCouponTask later sends. Claiming needs a non-empty session
 * id; otherwise LoginActivity is opened, and a result code of 6 starts the claim. Both tasks show
 * a network-error toast when the result is null.
 */
package com.raltetix.news.harb.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.CouponGetParam;
import com.raltetix.news.harb.data.ShopCouponResult;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.ShopDetailParam;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;

/**
 * 商家优惠券：查看并领取
 */
public class ShopCouponActivity extends SlipRightActivity {

	private TitleBar mTitle;
	private View mContent;
	private TextView mDiscountTxt;
	private TextView mTimeTxt;
	private TextView mDescTxt;
	private TextView mCountTxt;
	private TextView mGetBtn;
	private String mShopName;
	/**
	 * Merchant id from the "Id" extra, 0 if absent; sent as the id of the query.
	 */
	private int mId;
	/** 101: 从我的优惠券进入, 已领取 */
	private int mFlg;
	/**
	 * Taken from the query result's Idx and used as the path segment of the claim URL.
	 */
	private int mCouponId;
	/**
	 * Shown claim count; after a successful claim it is bumped locally instead of reloading.
	 */
	private int mGetCount;
	/**
	 * Value from the query result that the claim request sends back through CouponGetParam.
	 */
	private String mJsonKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_coupon_layout);
		mShopName = getIntent().getStringExtra("mShopName");
		mId = getIntent().getIntExtra("Id", 0);
		mFlg = getIntent().getIntExtra("mFlg", 0);
		mTitle = (TitleBar) findViewById(R.id.title_bar);
		mContent = findViewById(R.id.outLinearLayout);
		mDiscountTxt = (TextView) findViewById(R.id.discount);
		mTimeTxt = (TextView) findViewById(R.id.time_limit);
		mDescTxt = (TextView) findViewById(R.id.detail_description);
		mCountTxt = (TextView) findViewById(R.id.geted_count);
		mGetBtn = (TextView) findViewById(R.id.get_coupon);
		mTitle.setTitle(mShopName);
		mTitle.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		// 领取
		mGetBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (!TextUtils.isEmpty(AppContents.getUserInfo().getSessionId())) {
					new GetCouponTask().execute();
				} else {
					startActivityForResult(new Intent(ShopCouponActivity.this, LoginActivity.class), 0);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
			}
		});
		new GetShopCouponTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 6 is the result code treated as a completed login; any other code, including backing
		// out, does nothing.
		if (resultCode == 6) {
			new GetCouponTask().execute();
		}
	}

	/**
	 * Nothing re-enables the button, so it stays disabled for the life of the screen.
	 */
	private void setGeted() {
		mGetBtn.setText("已领取");
		mGetBtn.setEnabled(false);
	}

	/** 查询商家的优惠券 */
	private class GetShopCouponTask extends AsyncTask<URL, Void, ShopCouponResult> {

		@Override
		protected ShopCouponResult doInBackground(URL... params) {
			ShopDetailParam param = new ShopDetailParam();
			param.setId(String.valueOf(mId));
			param.setToken(AppContents.getUserInfo().getSessionId());
			param.setUid(AppContents.getUserInfo().getUserName());
			return new JSONAccessor(ShopCouponActivity.this, 2).execute(
					"https://webapi.news.example/api/Merchant/GetSalesPromotion", param, ShopCouponResult.class);
		}

		@Override
		protected void onPostExecute(ShopCouponResult result) {
			if (result == null) {
				Toast.makeText(ShopCouponActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
				return;
			}
			// An Idx of 0 means the merchant has no coupon, so a toast is shown and the screen
			// closes.
			if (result.getIdx() == 0) {
				Toast.makeText(getApplicationContext(), R.string.coupon_isno, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			mContent.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(result.getTitle())) {
				// Without a title, the discount is present price over original price on a
				// ten-point scale, cut to one decimal. For example, 45 over 60 gives "7.5", and 80
				// over 100 gives "8.0".
				String str = String.valueOf((result.getPresentPrice() * 10.0f) / result.getOriginalPrice());
				mDiscountTxt.setText("专享" + str.substring(0, str.indexOf(".") + 2) + "折优惠");
			} else {
				mDiscountTxt.setText(result.getTitle());
			}
			// Only the first ten characters are shown; a null or shorter value leaves the label
			// untouched.
			if (result.getValidityDate() != null && result.getValidityDate().length() >= 10) {
				mTimeTxt.setText("有效期至：" + result.getValidityDate().substring(0, 10));
			}
			mDescTxt.setText(result.getDetail());
			mGetCount = result.getGetCount();
			mCountTxt.setText("已有" + mGetCount + "人领取");
			mCouponId = result.getIdx();
			mJsonKey = result.getPostKeyString();
			// Flag 101 (opened from the user's own coupons) or the server's IsExists both mark the
			// coupon as already claimed.
			if (mFlg == 101 || result.isIsExists()) {
				setGeted();
			}
		}
	}

	/** 领取优惠券 */
	private class GetCouponTask extends AsyncTask<URL, Void, CommonResults> {

		@Override
		protected CommonResults doInBackground(URL... params) {
			CouponGetParam param = new CouponGetParam();
			param.setJsonKeyForValueString(mJsonKey);
			// Uid and Token go in the query string, URI-encoded, and the coupon id goes in the
			// path.
			return new JSONAccessor(ShopCouponActivity.this, 1).execute("https://webapi.news.example/api/Merchant/PostCoupon/" + mCouponId
					+ "?Uid=" + Uri.encode(AppContents.getUserInfo().getUserName()) + "&Token=" + Uri.encode(AppContents.getUserInfo().getSessionId()),
					param, CommonResults.class);
		}

		@Override
		protected void onPostExecute(CommonResults result) {
			if (result == null) {
				Toast.makeText(ShopCouponActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
				return;
			}
			checkUid(result.getState());
			Toast.makeText(ShopCouponActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			// Success is the literal state "true"; any other state only shows the server message.
			if (result.getState().equals("true")) {
				mCountTxt.setText("已有" + (++mGetCount) + "人领取");
				setGeted();
			}
		}
	}
}
