/*
 * Shows one saved coupon for a shop. onCreate reads the shop name and an id from the intent, binds
 * the views, attaches the click handlers and starts GetShopCouponTask, which fetches the coupon
 * with the current user's session. On success, its onPostExecute fills the views, hides empty rows
 * and stores the coordinates, merchant index, coupon id and post key in fields. The click handlers
 * and GetCommentTask read those fields later. Until the fetch succeeds, the fields keep their
 * defaults (0 or null), so a tap before loading finishes sends those values.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.CouponGetParam;
import com.raltetix.news.harb.data.ShopCouponResult;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.ShopUserDetailParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;

/**
 * 店铺我的优惠券详情界面
 */
public class ShopUserCouponActivity extends SlipRightActivity {

    private TitleBar mTitle;
    private TextView mTitleTxt;
    /**图片*/
    private ImageView mPhoto;
    /** 标题 */
    private TextView mDetialTxt;
    /** description */
    private TextView mDescTxt;
    /**
     * Post key taken from the fetched coupon; GetCommentTask sends it in the body of the coupon
     * post.
     */
    private String mJsonKey;
    private String mShopName;
    private LinearLayout mShopValue;
    /**
     * Id from the intent extra "Id", 0 when absent; it is sent as the saved-entry id in the fetch
     * and as the article and table index in action.
     */
    private int mId;
    /** 截止时间 */
    private TextView mTimeTxt;
    /** 优惠券号码 */
    private TextView mNoTxt;
    private LinearLayout mShopNoLayout;
    /** 优惠券地址 */
    private TextView mDizhiTxt;
    private LinearLayout mShopAddressLayout;
    /** 优惠券电话号码 */
    private TextView mPhoneTxt;
    private LinearLayout mShopPhoneLayout;
    /**
     * Set from the result's Idx after a successful fetch; it becomes the path segment of the
     * coupon post URL.
     */
    private int mCouponId;
    private int mClassifyID;
    private String mClassifyName;
    /**
     * Merchant index from the result, passed as "Id" when opening ShopCouponActivity.
     */
    private int mMerchantsIdx;
    /**
     * Coordinates from the result: X goes to the map as longitude and Y as latitude, and both stay
     * 0 until the fetch succeeds.
     */
    private double mGpsX;
    private double mGpsY;
    private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_user_coupon_layout);
        mShopName = getIntent().getStringExtra("mShopName");
        mId = getIntent().getIntExtra("Id", 0);
        // Views must be bound before initView attaches listeners to them and before the task
        // writes into them, so this order matters.
        findView();
        initView();
        new GetShopCouponTask().execute();
    }

    public void findView() {
        mTitle = (TitleBar) findViewById(R.id.title_bar);
        mPhoto = (ImageView) findViewById(R.id.shop_photo);
        mTitleTxt = (TextView) findViewById(R.id.shop_title);
        mDetialTxt = (TextView) findViewById(R.id.shop_description);
        mNoTxt = (TextView) findViewById(R.id.shop_no);
        mDizhiTxt = (TextView) findViewById(R.id.shop_address);
        mPhoneTxt = (TextView) findViewById(R.id.shop_phone);
        mDescTxt = (TextView) findViewById(R.id.detail_description);
        mTimeTxt = (TextView) findViewById(R.id.shop_time);
        mShopValue = (LinearLayout) findViewById(R.id.shop_value);
        mShopNoLayout = (LinearLayout) findViewById(R.id.shop_no_Layout);
        mShopAddressLayout = (LinearLayout) findViewById(R.id.shop_address_Layout);
        mShopPhoneLayout = (LinearLayout) findViewById(R.id.shop_phone_Layout);
    }

    public void initView() {
        mTitle.setTitle("优惠券详情");
        mTitle.setOnBackClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();

            }
        });
        // 查看地图
        mShopAddressLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(ShopUserCouponActivity.this, MyMapActivity.class);
                intent.putExtra("INTENT_LONGITUDE", mGpsX);
                intent.putExtra("INTENT_LATITUDE", mGpsY);
                intent.putExtra("INTENT_SHOP_NAME", mShopName);
                // The address is read from the text view rather than a field, so the map gets
                // exactly what the user sees.
                intent.putExtra("INTENT_SHOP_ADDRESS", mDizhiTxt.getText().toString());
                startActivity(intent);

            }
        });
        // 查看优惠券
        mShopValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopUserCouponActivity.this, ShopCouponActivity.class);
                intent.putExtra("mShopName", mShopName);
                intent.putExtra("Id", mMerchantsIdx);
                intent.putExtra("mFlg", 101);
                startActivity(intent);

            }
        });
        mPhoneTxt.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Nothing happens while no number is shown, for example before the fetch returns.
                if (!TextUtils.isEmpty(mPhoneTxt.getText())) {
                    final String strPhone = mPhoneTxt.getText().toString();
                    // The text may hold several numbers separated by commas, and each becomes one
                    // dialog item, so "123,456" offers two choices.
                    new AlertDialog.Builder(ShopUserCouponActivity.this).setTitle("选择要拨打的电话").setItems(
                            strPhone.split(","), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes into the same comma split used for the items,
                                    // so the chosen entry is the one dialled; this CALL action
                                    // places the call directly instead of opening the dialer.
                                    Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
                                            + strPhone.split(",")[which]));
                                    startActivity(phoneIntent);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }
            }
        });

    }

    /**
     * 查询店铺优惠券信息 返回结果
     */
    private class GetShopCouponTask extends AsyncTask<URL, Void, ShopCouponResult> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ShopUserCouponActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage(getString(R.string.loading));
            // Touches outside the dialog don't close it, so it stays up until onPostExecute
            // dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

        }

        @Override
        protected ShopCouponResult doInBackground(URL... params) {
            JSONAccessor mAccessor = new JSONAccessor(ShopUserCouponActivity.this, 2);
            ShopUserDetailParam shopDetailParam = new ShopUserDetailParam();
            shopDetailParam.setMerchantsEnshrineId(String.valueOf(mId));
            // The request authenticates with the current user's session id as token and user name
            // as uid.
            shopDetailParam.setToken(AppContents.getUserInfo().getSessionId());
            shopDetailParam.setUid(AppContents.getUserInfo().getUserName());
            ShopCouponResult mShopCouponResult = mAccessor.execute(
                    "https://webapi.newsportal.example/api/Merchant/GetUserSalesPromotion", shopDetailParam, ShopCouponResult.class);
            if (mShopCouponResult == null) {
                return null;
            }
            return mShopCouponResult;
        }

        @Override
        protected void onPostExecute(final ShopCouponResult result) {
            mProgressDialog.dismiss();
            // A null result only dismisses the progress dialog and leaves every view and field
            // unchanged.
            if (result != null) {
                // An Idx of 0 is treated as no coupon: a toast is shown and the activity closes
                // before any view is filled.
                if (result.getIdx() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.coupon_isno, Toast.LENGTH_SHORT).show();
                    ShopUserCouponActivity.this.finish();
                    return;
                }
                // The image goes through the cache loader, and the callback sets the bitmap on the
                // view it is handed, which here is mPhoto.
                mMyImageLoader.loadImage(result.getImage(), mPhoto, true, new ImageLoader.OnLoadListener() {

                    @Override
                    public void onLoad(final Bitmap bitmap, final View targetView) {
                        ImageView imageView = (ImageView) targetView;
                        imageView.setImageBitmap(bitmap);
                    }

                });
                mTitleTxt.setText(result.getMerchantsTitle());
                mDescTxt.setText(result.getDetail());
                mNoTxt.setText(result.getSerialNumber());
                // Each optional row (serial number, address, phone) is hidden when its value is
                // empty, after its text has been set.
                if (TextUtils.isEmpty(result.getSerialNumber())) {
                    mShopNoLayout.setVisibility(View.GONE);
                }
                mDizhiTxt.setText(result.getAddress());
                if (TextUtils.isEmpty(result.getAddress())) {
                    mShopAddressLayout.setVisibility(View.GONE);
                }
                mPhoneTxt.setText(result.getTel());
                if (TextUtils.isEmpty(result.getTel())) {
                    mShopPhoneLayout.setVisibility(View.GONE);
                }
                // Only the first ten characters of the validity date are shown.
                mTimeTxt.setText("有限期至：" + result.getValidityDate().substring(0, 10));
                // Discount on a ten-point scale, found as present price times ten over original
                // price; 80 and 100 give 8.0.
                String str = String.valueOf((result.getPresentPrice() * 10.0f) / result.getOriginalPrice());
                if (TextUtils.isEmpty(result.getTitle())) {
                    // Cuts the value to one digit after the point without rounding, so 7.5 stays
                    // "7.5" and 6.6666 becomes "6.6"; this text is used only when the coupon has
                    // no title of its own.
                    mDetialTxt.setText("专享" + (str.substring(0, str.indexOf(".") + 2)) + "折优惠");
                } else {
                    mDetialTxt.setText(result.getTitle());
                }
                // These fields drive later actions: the post key and id go to the coupon post, the
                // coordinates to the map and the merchant index to the coupon list.
                mJsonKey = result.getPostKeyString();
                mCouponId = result.getIdx();
                mClassifyID = result.getClassifyID();
                mClassifyName = result.getClassifyName();
                mGpsX = result.getGPS_X();
                mGpsY = result.getGPS_Y();
                mMerchantsIdx = result.getMerchants_Idx();
            }
        }
    }

    /**
     * Posts the coupon to the server with mCouponId in the path, uid and token as query parameters
     * and mJsonKey in the body, so it depends on fields filled by a completed GetShopCouponTask.
     */
    private class GetCommentTask extends AsyncTask<URL, Void, CommonResults> {

        @Override
        protected CommonResults doInBackground(URL... params) {

            JSONAccessor mAccessor = new JSONAccessor(ShopUserCouponActivity.this, 1);

            CouponGetParam couponGetParam = new CouponGetParam();
            couponGetParam.setJsonKeyForValueString(mJsonKey);
            CommonResults result = mAccessor.execute("https://webapi.newsportal.example/api/Merchant/PostCoupon/" + String.valueOf(mCouponId) + "?Uid=" + AppContents.getUserInfo().getUserName() + "&Token=" + AppContents.getUserInfo().getSessionId(), couponGetParam, CommonResults.class);
            if (result == null) {
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(CommonResults result) {
            if (result != null) {
                // The state goes to checkUid first; whatever the state, the server's message is
                // then shown as a toast.
                checkUid(result.getState());
                if (result.getState().equals("true")) {
                    Toast.makeText(ShopUserCouponActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShopUserCouponActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds an ActionParam for this shop, using the intent id as article and table index and the
     * shop name as title, adds the user id, device id, location and IP, and hands it to ActionTask
     * to send.
     */
    private void action(String actionType) {
        ActionParam actionParam = new ActionParam();
        actionParam.setUidx(AppContents.getUserInfo().getUserId());
        actionParam.setTokenId(getTelephonyDeviceId());
        actionParam.setActionType(actionType);
        actionParam.setArticleIdx(String.valueOf(mId));
        actionParam.setIsImage("2");
        actionParam.setTitle(mShopName);
        actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
        actionParam
                .setIP(mApplication.mIP);
        actionParam.setModelIdx("03");
        actionParam.setTableIdx(String.valueOf(mId));
        actionParam.setNewsPaperGroupIdx("1267");
        new ActionTask(ShopUserCouponActivity.this).execute(actionParam);
    }

    /**
     * Returns the device id reported by TelephonyManager, or a fixed constant when it reports
     * none.
     */
    private String getTelephonyDeviceId() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        if (tm.getDeviceId() != null) {
            deviceId = tm.getDeviceId();
        } else {
            deviceId = "000000000000000";
        }
        return deviceId;
    }
}
