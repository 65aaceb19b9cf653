/*
 * Shows one merchant's detail page. It reads a shop id and a column from the launching intent,
 * fetches the merchant record, its latest comment and the collect status in a background task, and
 * fills the views from that result. Until that fetch succeeds, several fields keep marker values:
 * "NO" for the name and phone, and -1 for the type value. The click handlers check these markers
 * before opening the comment, phone or comment-list screens. Collecting is toggled by one of two
 * tasks, chosen by the shared mFlg flag. Sharing builds WeChat or QQ requests from the title,
 * description and image URLs saved during loading, and most user actions also send a record
 * through action().
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.GetShopParam;
import com.raltetix.news.harb.net.data.ShopDetailParam;
import com.raltetix.news.harb.net.data.ShopDetailResult;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.TitleBar;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.util.FileUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fields are set in onCreate and in the tasks' onPostExecute callbacks on the UI thread, then read
 * later by the click handlers, so most handlers see default or marker values until the detail
 * request has returned.
 */
public class ShopDetailActivity extends SlipRightActivity
{
	private RatingBar mBrOne;
	private RatingBar mBrTwo; 
	private TextView mTextNumber;
	private ImageView mImageViewIcon;
	private TextView mTextConsumption;
	private TextView mTextConsumption2;
	private TextView mTextAddress;
	private TextView mTextPhone;
	private TextView mTextDiscount;	
	private TextView mTextDescription;
	private TextView mTextUsername;
	private TextView mTextTime;
	private TextView mTextcomment;
	private LinearLayout mLayoutAddress;
	private LinearLayout mLayoutCoupon;
	private LinearLayout mCall;// 打电话
	private LinearLayout mCommentList; //点击看所有评论
	private ImageView mImageViewComment;
	private ImageView mImageViewCollect;
	private ImageView mImageViewShar;
	private ImageView mImageViewPhotos;
	private ImageView menuBtn;
	private ImageView cancelBtn;
    private LinearLayout mFootBar; //底部的菜单栏
	private LinearLayout mBusinessLayout; //营业时间点击事件
	private LinearLayout mTrafficinLayout; //交通信息布局
	private TitleBar mTitle;
	private LinearLayout mLayoutGo;
	private LinearLayout shop_title_info;//点击商家标题后, 查看描述
	/**
	 * Stays -1 until the detail result arrives, and the comment button ignores taps while it is
	 * -1. Once loaded, it is copied with mTableIndex and mFlowIdx from the returned comment and
	 * passed to the comment screens.
	 */
	private int mTypeValue = -1;
	private int mTableIndex; //关联
	private int mFlowIdx;
	private long mColumnId;
	private String mColumnName;
    private IWXAPI api;  
	private Tencent mTencent; 
	private String mShareTitle;
	/**
	 * True when the current user has already collected this shop. It is set from the detail result
	 * and flipped by the collect tasks only after the server answers with the state "true".
	 */
	private boolean mFlg;
	private int mId;
	private double mGpsX;
	private double mGpsY;
	private float mScreenDensity;
	private int mScreenWidth;
	private String mDescription;
	private String mPhotoUrl;
	private String mShopContentUrl;
	private String mQQPhotoUrl;
	private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);
	/**
	 * "NO" marks that the detail has not loaded yet. The comment-list handler tests for it, and
	 * onPostExecute replaces it with the merchant name.
	 */
	private String mShopName = "NO";
	private TextView mTrafficinformationTxt,mBusinesshoursTxt;
	private View mTrafficinformationLine,mBusinesshoursLine;
	private View mViewOne;
    private QQAuth mQQAuth;		
    private QQShare mQQShare = null; 
	private View mPsl;
	private TextView mPst;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);	
        setContentView(R.layout.shop_detail_layout);        
        mColumnName = getIntent().getStringExtra("INTENT_COLUMN_NAME");
        mColumnId = getIntent().getLongExtra("INTENT_COLUMN_ID", 0L);
        // Defaults to 0 when the extra is missing. This id goes into the share URL, the analytics
        // records and every server request below.
        mId = getIntent().getIntExtra("INTENT_SHOP_ID", 0);    
        mShopContentUrl = "http://news.example/shop-view-" + mId + ".htm";
        // find() must run before initView(), because initView attaches listeners to the views that
        // find() looks up. The load task starts last because its onPostExecute writes into those
        // same views.
        find();
        initView();
        new GetShopListTask().execute();
    }
    
    public void find()
    {     
    	DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        mScreenWidth = dm.widthPixels;  
        mScreenDensity = dm.density;      	
    	mPsl = findViewById(R.id.mpsl);
    	mPst = (TextView) findViewById(R.id.mpst);
    	shop_title_info = (LinearLayout) findViewById(R.id.shop_title_info);
        mLayoutGo = (LinearLayout)findViewById(R.id.lygone);
        mViewOne = findViewById(R.id.view1);
    	mCommentList = (LinearLayout)findViewById(R.id.commentlist);
        mCall = (LinearLayout)findViewById(R.id.call);
        mTitle = (TitleBar)findViewById(R.id.title_bar);
        mImageViewIcon = (ImageView)findViewById(R.id.icon);//商家icon    
        mTextConsumption = (TextView)findViewById(R.id.consumption1);
        mTextAddress = (TextView)findViewById(R.id.address);
        mTextPhone = (TextView)findViewById(R.id.phone);
        mTextDiscount = (TextView)findViewById(R.id.discount);
        mLayoutCoupon = (LinearLayout)findViewById(R.id.coupon);
        mTextDescription = (TextView)findViewById(R.id.description);        
        mImageViewComment = (ImageView)findViewById(R.id.comment_btn);//点击评论
        mImageViewCollect = (ImageView)findViewById(R.id.collect_btn);//点击收藏
        mImageViewShar = (ImageView)findViewById(R.id.share_btn);//点击分享
        mTextNumber = (TextView)findViewById(R.id.number);//有几条评论
        mTextUsername = (TextView)findViewById(R.id.user_name);//评论用户
        mTextConsumption2 = (TextView)findViewById(R.id.consumption2);//消费
        mTextTime = (TextView)findViewById(R.id.time);
        mTextcomment = (TextView)findViewById(R.id.comment);
        mImageViewPhotos = (ImageView)findViewById(R.id.photos);
        mBrOne = (RatingBar)findViewById(R.id.score1);
        mBrTwo = (RatingBar)findViewById(R.id.score2);
        mLayoutAddress = (LinearLayout)findViewById(R.id.dizhi);
        mFootBar=(LinearLayout)findViewById(R.id.shop_detail_foot_bar);
        menuBtn=(ImageView)findViewById(R.id.menu_btn);
        cancelBtn=(ImageView)findViewById(R.id.cancel_btn);
        // Hidden until the detail request succeeds, when onPostExecute makes it visible.
        menuBtn.setVisibility(View.INVISIBLE);
        mTrafficinLayout=(LinearLayout)findViewById(R.id.traffic_layout);//交通信息布局监听
        mTrafficinformationTxt=(TextView)findViewById(R.id.trafficinformation_txt);
        mTrafficinformationLine=findViewById(R.id.trafficinformation_line);
        mBusinessLayout=(LinearLayout)findViewById(R.id.business_layout);//营业时间布局监听
        mBusinesshoursTxt=(TextView)findViewById(R.id.businesshours_txt);              
        mBusinesshoursLine=findViewById(R.id.businesshours_line);

    }
    
    
    
    public void initView()
    {

        // The menu and cancel buttons swap visibility. Menu shows the foot bar and hides itself,
        // and cancel hides the foot bar and brings menu back, so only one of the two is offered at
        // a time.
        menuBtn.setOnClickListener(new OnSingleClickListener() {

			public void doOnClick(View v) {
				mFootBar.setVisibility(View.VISIBLE);
				 menuBtn.setVisibility(View.INVISIBLE);

				
			}
		});
        cancelBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mFootBar.setVisibility(View.INVISIBLE);
				 menuBtn.setVisibility(View.VISIBLE);
				
			}
		});
        
    	mTitle.setTitle("");
    	mTitle.setOnBackClickListener(new OnSingleClickListener() {

			public void doOnClick(View v) {
				finish(); 
			}
		});  
    	 	  	    	
    	//查看所有评论
    	mCommentList.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// A name still equal to "NO" means the detail has not loaded, so the tap is
				// ignored.
				if(!mShopName.equals("NO"))
				{
					Intent it = new Intent(ShopDetailActivity.this,CommentListActivity.class);
					it.putExtra("Name", mShopName);
					it.putExtra("mTypeValue", mTypeValue);
					it.putExtra("mTableIndex", mTableIndex);
					it.putExtra("mFlowIdx", mFlowIdx); 
					it.putExtra("Id", mId);
					startActivity(it);
				}
			}
		});
    	
    	//发表评论
    	mImageViewComment.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// -1 means no comment linkage has been received yet, so publishing is not possible
				// and the tap does nothing.
				if(mTypeValue != -1)
				{
					// A logged-in user is one whose session id is non-null and non-empty. Anyone
					// else is sent to LoginActivity with request code 0 and a slide-up transition
					// instead.
					if(AppContents.getUserInfo().getSessionId() != null && AppContents.getUserInfo().getSessionId().length() > 0) 
					{
						Intent it = new Intent(ShopDetailActivity.this,PublishCommentActivity.class);
    					it.putExtra("Id", mId);
    					it.putExtra("mTypeValue", mTypeValue);
    					it.putExtra("mTableIndex", mTableIndex); 
    					it.putExtra("mFlowIdx", mFlowIdx);
    	    	        startActivity(it); 
					}
					else
					{	
	    				Intent it = new Intent(ShopDetailActivity.this,LoginActivity.class);
	    				startActivityForResult(it, 0);
	    				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);  										
					}
				}
			}
		});
    	
    	//打电话
    	mCall.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// mTel holds comma-separated numbers. For example, "111,222" lists two entries,
				// and the chosen index picks the same entry from a second split of the same
				// string.
				if(!mTel.equals("NO"))
				{
					new AlertDialog.Builder(ShopDetailActivity.this).setTitle("选择要拨打的电话").setItems(mTel.split(","), new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int which) {
					    	 // Uses the CALL action, so the number is dialed directly rather than
					    	 // shown in the dialer first.
					    	 Intent phoneIntent =  new Intent("android.intent.action.CALL", Uri.parse("tel:" + mTel.split(",")[which]));  
					    	 startActivity(phoneIntent);
					    	 dialog.dismiss();
					     }
					     
					 }).setNegativeButton(R.string.cancel, null).show();
				}
			}
    		
    	});
    	//领取消费券
    	mLayoutCoupon.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Records action "05" with the column passed in by the launching intent before
				// opening the coupon screen.
				action("05", mColumnId, mColumnName);
				Intent it = new Intent(ShopDetailActivity.this,ShopCouponActivity.class);
				it.putExtra("mShopName", mShopName);
				it.putExtra("Id", mId);
				startActivity(it);
			}
		});
    	
    	
    	//收藏
    	mImageViewCollect.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(AppContents.getUserInfo().getSessionId() != null && AppContents.getUserInfo().getSessionId().length() > 0) 
				{
			        // Not yet collected starts the add request, and already collected starts the
			        // remove request. Each task flips mFlg itself on success.
			        if(!mFlg)
			        {
			        	new GetShopTask().execute();
			        }
			        else
			        {
			        	new SetShopTask().execute();
			        }
			        // The "02" record is sent as soon as the request starts, whatever the server
			        // later answers.
			        action("02", mColumnId, mColumnName);
				}
				else
				{	
    				Intent it = new Intent(ShopDetailActivity.this,LoginActivity.class);
    				startActivityForResult(it, 0);
    				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);  										
				}
			}
		});        
    	
    	//查看图片墙
    	mImageViewPhotos.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this, ShopPhotoWallActivity.class);
				intent.putExtra("INTENT_SHOP_ID", mId);
				startActivity(intent);
			}
		});
    	
    	//地图
    	mLayoutAddress.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(ShopDetailActivity.this, MyMapActivity.class);
				// GPS_X is passed as longitude and GPS_Y as latitude. Both are 0.0 if the detail
				// never loaded.
				intent.putExtra("INTENT_LONGITUDE", mGpsX);
				intent.putExtra("INTENT_LATITUDE", mGpsY);
				intent.putExtra("INTENT_SHOP_NAME", mShopName);
				intent.putExtra("INTENT_SHOP_ADDRESS", mTextAddress.getText().toString());
				startActivity(intent);
				
			}
		}); 
    	
    	//交通信息点击事件
    	mTrafficinLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent=new Intent(ShopDetailActivity.this, ShopTimeOrBusActivity.class);
				// Tag 2 means traffic information and tag 1 means business hours. The text sent is
				// whatever the row currently shows.
				intent.putExtra("mTimeorBusTag", 2);
				intent.putExtra("mTimeorBusValue", mTrafficinformationTxt.getText().toString());
				startActivity(intent);
				
			}
		});
    	//营业时间点击事件
    	mBusinessLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent=new Intent(ShopDetailActivity.this, ShopTimeOrBusActivity.class);
				intent.putExtra("mTimeorBusTag", 1);
				intent.putExtra("mTimeorBusValue", mBusinesshoursTxt.getText().toString());
				startActivity(intent);
				
			} 
		});
    	//点击商家标题查看描述
    	shop_title_info.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent it = new Intent(ShopDetailActivity.this,ShopDescriptionActivity.class);
				// May be null before loading. After a WeChat share it holds the shortened text
				// written by shareToWX.
				it.putExtra("INTENT_DESCRIPTION", mDescription);
				startActivity(it);
			}
		});
    	//分享
		mImageViewShar.setOnClickListener(new OnSingleClickListener()
		{
			public void doOnClick(View v)
			{  		
					// The WeChat and QQ clients are built anew on every share tap. shareToWX and
					// shareToQQ read api, mTencent and mQQShare, and they are reached only through
					// this dialog, after these assignments.
					api = WXAPIFactory.createWXAPI(ShopDetailActivity.this, null);
					api.registerApp("YOUR_WX_APP_ID");							
					
			// qq  
			    String mAppid = "YOUR_QQ_APP_ID";    
		        mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());  
		        mTencent = Tencent.createInstance(mAppid, ShopDetailActivity.this);
				mQQShare = new QQShare(ShopDetailActivity.this, mQQAuth.getQQToken()); 
				String[] mShares = getResources().getStringArray(R.array.shareo_source);
				new AlertDialog.Builder(ShopDetailActivity.this).setTitle(R.string.share_news_to).setItems(mShares, 
						new DialogInterface.OnClickListener()
						{ 
							public void onClick(DialogInterface dialog, int which)
			                {	                	
			                	// Dialog indices map to channels: 2 is a WeChat chat, 3 is the
			                	// WeChat timeline, 4 is a QQ friend, 5 is QQ Zone, and 0 and 1 go
			                	// to ShareNewsActivity.
			                	if(which==2)
			                	{
			                		if(!api.isWXAppInstalled())
			                		{
			                			Toast.makeText(ShopDetailActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
			                		}
			                		else
			                		{ 
			                			// Each channel records action "03" with its own column
			                			// index and channel name, not the activity's column.
			                			action("03", Long.parseLong("4"), "微信");
			                			shareToWX(0);
			                		}
			                	}
			                	else if(which==3)
			                	{
			                		if(!api.isWXAppSupportAPI())
			                		{
			                			Toast.makeText(ShopDetailActivity.this, "不支持朋友圈分享", Toast.LENGTH_SHORT).show();
			                		}
			                		else
			                		{ 
			                			action("03", Long.parseLong("5"), "朋友圈");
			                			shareToWX(1);
			                		}
			                	}
			                	else if(which==4)
			                	{
			                		action("03", Long.parseLong("6"), "QQ好友");
			                		shareToQQ(0); 		
			                	}
			                	else if(which==5)
			                	{
			                		action("03", Long.parseLong("7"), "QQ空间");
			                		shareToQQ(1); 		
			                	}
			                	else if(which==0 || which == 1)
			                	{ 		                	
				                	if(which==0)
				                	{
				                		action("03", Long.parseLong("1"), "新浪");
				                	}
				                	else if(which == 1)
				                	{
				                		action("03", Long.parseLong("3"), "腾讯");
				                	}			                		
			                		Intent intent = new Intent();
			                		intent.setClass(ShopDetailActivity.this, ShareNewsActivity.class);
			                		intent.putExtra("NEWS_ADDRESS", mShopContentUrl);
			                		intent.putExtra("NEWS_TYPE", 2);
			                		intent.putExtra("SHARE_ADDRESS", which);
			                		intent.putExtra("NEWS_CONTENTS", mShareTitle);
			                		intent.putExtra("PHOTO_NEWS_URL", mQQPhotoUrl);
			      					startActivity(intent);  
			                	}
			                }
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});  					
    }
	 
	/**
	 * Builds one analytics record from the user id, device location, device id, the given type and
	 * column, and this shop's id (used as both article and table index), with fixed isImage and
	 * model codes, and runs it on an ActionTask. It is called with "01" after loading, "02" on
	 * collect, "03" on share and "05" on coupon.
	 */
	private void action(String actionType, long _columnIdx, String _columnName)
	{
		ActionParam actionParam = new ActionParam();
    	actionParam.setUidx(AppContents.getUserInfo().getUserId());
    	actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
    	actionParam.setDeviceKey(getTelephonyDeviceId());
    	actionParam.setActionType(actionType);
    	actionParam.setArticleIdx(String.valueOf(mId));
    	actionParam.setTableIdx(String.valueOf(mId));
    	actionParam.setIsImage("2");
    	actionParam.setTitle(mShopName);
    	actionParam.setColumnName(_columnName);
    	actionParam.setColumnIdx(_columnIdx);
    	actionParam.setModelIdx("03");
    	new ActionTask(this).execute(actionParam);
	}
	
	/**
	 * Returns the telephony device id, or a fixed constant when the manager reports none, so
	 * callers always receive a non-null string.
	 */
	private String getTelephonyDeviceId()
	{
		String deviceId;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	 					 				
 		if (tm.getDeviceId() != null)
 		{
 			deviceId = tm.getDeviceId();
 		}
 		else
 		{
 			deviceId = "000000000000000";
 		}
 		
 		return deviceId;		
	}

	/**
	 * Stays "NO" until the detail loads. After that it holds the raw phone string from the
	 * merchant record, which the call handler splits on commas.
	 */
	private String mTel = "NO";
    /**
     * Loads the merchant detail. The URL parameters are not used: the shop id, session token and
     * user name are read from fields and AppContents.
     */
    private class GetShopListTask extends AsyncTask<URL,Void,ShopDetailResult>
    {
    	private ProgressDialog mProgressDialog;
    	
    	@Override
    	protected void onPreExecute()
    	{
    		// The dialog cannot be dismissed by touching outside it. onPostExecute dismisses it
    		// first, whatever the result.
    		mProgressDialog = new ProgressDialog(ShopDetailActivity.this);
    		mProgressDialog.setTitle(R.string.app_name);
    		mProgressDialog.setMessage(getString(R.string.loading));
    		mProgressDialog.setCanceledOnTouchOutside(false);
    		mProgressDialog.show();
    	}  
    	
    	@Override
		protected ShopDetailResult doInBackground(URL... params)
		{ 			
 			JSONAccessor mAccessor = new JSONAccessor(ShopDetailActivity.this, 2); 					
 			ShopDetailParam shopDetailParam = new ShopDetailParam();
 			shopDetailParam.setId(String.valueOf(mId));
 			shopDetailParam.setToken(AppContents.getUserInfo().getSessionId());
 			shopDetailParam.setUid(AppContents.getUserInfo().getUserName());

 			ShopDetailResult shopDetailResult = mAccessor.execute("https://webapi.news.example/api/Merchant/Get/1", shopDetailParam, ShopDetailResult.class);	
 			if(shopDetailResult == null)
 			{
 				return null;
 			}
 			return shopDetailResult;
		}
		    		
    	@Override
		protected void onPostExecute(ShopDetailResult result)
		{
    		mProgressDialog.dismiss();
    		// A null result only dismisses the dialog, so the content layout and menu button stay
    		// hidden and every marker value remains.
    		if(result != null)
    		{  
    			mLayoutGo.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.VISIBLE);
    			// Both the merchant and the comment objects are required. Without them the content
    			// layout is shown but no field is filled and the markers stay in place.
    			if(result.getMerchants() != null && result.getComment() != null)
    			{
    				// With zero comments, the comment row and its divider are removed.
    				if(result.getCommentsCount() == 0)
    				{
    					mCommentList.setVisibility(View.GONE);
    					mViewOne.setVisibility(View.GONE);
    				}
    				// The coupon row appears when there is a sales title, or when both the now and
    				// old prices are present and not "0". The title text wins over the computed
    				// discount.
    				if((result.getSales_Title() != null && result.getSales_Title().length() > 0) || (result.getSales_Now() != null && !result.getSales_Now().equals("0") && result.getSales_Old() != null &&  !result.getSales_Old().equals("0") ))
    				{
						mLayoutCoupon.setVisibility(View.VISIBLE);
						if((result.getSales_Title() != null && result.getSales_Title().length() > 0))
						{
							mTextDiscount.setText(result.getSales_Title());
						}
						else
						{
							// The discount is ten times now divided by old, truncated to one
							// decimal place. For example, old 30 and now 20 give 6.666… and
							// display as "6.6". Old 100 and now 85 display as "8.5".
							double old = Double.parseDouble(result.getSales_Old());
							double now = Double.parseDouble(result.getSales_Now());
							String s = String.valueOf(10 * now / old);
							s = s.substring(0, s.indexOf(".") + 2);
							mTextDiscount.setText(s + "折专享优惠");
						}
    				} 
    				// Sets the collect state that decides which task the collect button starts,
    				// and the matching icon.
    				mFlg = result.isIsExsits();
    				if(!result.isIsExsits())
    				{
    					mImageViewCollect.setBackgroundResource(R.drawable.collect_content);
    				}
    				else
    				{
    					mImageViewCollect.setBackgroundResource(R.drawable.collect_content_h);
    				}  
    				
    				// These three values link the shop to its comments and are forwarded to the
    				// comment list and publish screens.
    				mTypeValue = result.getComment().getTypeValue();
    				mTableIndex = result.getComment().getTableIndex();//关联
    				mFlowIdx = result.getComment().getFlowIdx();//关联
    				
					// The listener skips a null bitmap, so the icon keeps its layout image when
					// loading fails.
					mMyImageLoader.loadImage(result.getMerchants().getImage(), mImageViewIcon, true, new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if(bitmap != null)
							{
								ImageView imageView = (ImageView)targetView;
								imageView.setImageBitmap(bitmap);
							}
						}
					});
					
					
					mTextNumber.setText("共" + result.getCommentsCount() + "条");	 	
					mBrOne.setProgress(result.getMerchants().getGrade());
					mBrTwo.setProgress(result.getComment().getValue());
					mShopName = result.getMerchants().getName();
					mTitle.setTitle(result.getMerchants().getName());
					mShareTitle = result.getMerchants().getName();
					// An average of zero or less shows an empty label rather than "0".
					if(result.getMerchants().getAvgConsumption() <= 0)
					{
						mTextConsumption.setText("");
					}
					else
					{
						mTextConsumption.setText(getResources().getString(R.string.consumption) + result.getMerchants().getAvgConsumption());
					}
					
					mTextAddress.setText(result.getMerchants().getAddress());
					// An empty address removes the row, so the map screen cannot be opened without
					// an address.
					if (TextUtils.isEmpty(mTextAddress.getText())) {
						mLayoutAddress.setVisibility(View.GONE);
					}
					mTel = result.getMerchants().getTel();
					mTextPhone.setText("电话  " + result.getMerchants().getTel());
					mDescription = result.getMerchants().getDetail();
					mTextDescription.setText(result.getMerchants().getDetail());
					
					// Shows a masked user name through subUserName, or the anonymous label when
					// there is no uid.
					if(result.getComment().getUid() != null && result.getComment().getUid().length() > 0)
					{
						mTextUsername.setText(subUserName(result.getComment().getUid()));
					}
					else
					{
						mTextUsername.setText("匿名");
					}
					
					// The comment's expense is rounded to a whole number. The label is removed
					// when the expense is zero or less.
					if(result.getComment().getExpense() > 0)
					{
						mTextConsumption2.setText(getResources().getString(R.string.consumption) + Math.round((result.getComment().getExpense())));
					}
					else
					{
						mTextConsumption2.setVisibility(View.GONE);
					}
					
					
					
					// Keeps the first 16 characters and swaps T for a space, so a value shaped
					// "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd HH:mm".
					mTextTime.setText(result.getComment().getPostDate().substring(0, 16).replace("T", " "));
					mTextcomment.setText(result.getComment().getDetail());	
					// The traffic and business-hours rows are made visible only when their text is
					// non-empty. Otherwise they keep their layout visibility.
					if(result.getMerchants().getTrafficInformation()!=null&&result.getMerchants().getTrafficInformation().length()>0){
						mTrafficinformationLine.setVisibility(View.VISIBLE);
						mTrafficinLayout.setVisibility(View.VISIBLE);
						mTrafficinformationTxt.setText(result.getMerchants().getTrafficInformation());
						
					}
					
					if(result.getMerchants().getBusinessHours()!=null&&result.getMerchants().getBusinessHours().length()>0){
						
						mBusinesshoursLine.setVisibility(View.VISIBLE);
						mBusinessLayout.setVisibility(View.VISIBLE);
						mBusinesshoursTxt.setText(result.getMerchants().getBusinessHours());
						
					}
					
				    // Records the "01" view action only after the details have been filled in.
				    action("01", mColumnId, mColumnName);	
					// Keeps two forms of the merchant image. One is a local cache path built from
					// the URL's file name, which shareToWX reads if that file exists. The other is
					// the raw URL, used by the QQ and ShareNewsActivity shares.
					if(result.getMerchants().getImage().length() > 0)
					{
						mPhotoUrl = Settings.CACHE_PATH + File.separator + FileUtils.getFileFullNameByUrl(result.getMerchants().getImage());
						mQQPhotoUrl = result.getMerchants().getImage();
					}		
					// A non-empty photo URL loads a preview into the photo-wall button. Otherwise
					// the button and its divider and label are removed.
					if(result.getMerchantsImage().length() > 0)
					{
						mMyImageLoader.loadImage(result.getMerchantsImage(), mImageViewPhotos, true, new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								ImageView imageView = (ImageView)targetView;
								imageView.setImageBitmap(bitmap);
							}
						});				
					}
					else
					{
						mPsl.setVisibility(View.GONE);
						mPst.setVisibility(View.GONE);
						mImageViewPhotos.setVisibility(View.GONE);
					}
					
    			mGpsX = result.getMerchants().getGPS_X();
    			mGpsY = result.getMerchants().getGPS_Y();  
    			}
    		}
		}
    }
    
	
    /**
     * Adds this shop to the user's collection. The shop id is in the path, and the session token
     * and user name are in the request body.
     */
    private class GetShopTask extends AsyncTask<URL,Void,CommonResults>
    {
    	
		@Override
		protected CommonResults doInBackground(URL... params)
		{ 			
 			JSONAccessor mAccessor = new JSONAccessor(ShopDetailActivity.this, 1); 					
 			GetShopParam getShopParam = new GetShopParam();
 			getShopParam.setToken(AppContents.getUserInfo().getSessionId());
 			getShopParam.setUid(AppContents.getUserInfo().getUserName());

 			CommonResults commonResults = mAccessor.execute("https://webapi.news.example/api/Merchant/PostEnshrine/" + mId, getShopParam, CommonResults.class);	
 			if(commonResults == null)
 			{
 				return null;
 			}	
 			return commonResults;
		}
		    		
    	@Override
		protected void onPostExecute(CommonResults result)
		{
    		if(result != null)
    		{    	
    			checkUid(result.getState());	
    			// Only a state of exactly "true" flips mFlg, shows the server message and switches
    			// to the collected icon. Any other state leaves all three unchanged.
    			if(result.getState().equals("true"))
    			{ 
    				mFlg = true;
    				Toast.makeText(ShopDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
    				mImageViewCollect.setBackgroundResource(R.drawable.collect_content_h);
    			}
    		}
		}
    }
    
    
    /**
     * Removes this shop from the collection. It sends no body, and the user name and token are
     * URL-encoded into the query string.
     */
    private class SetShopTask extends AsyncTask<URL,Void,CommonResults>
    {
    	
		@Override
		protected CommonResults doInBackground(URL... params)
		{ 			
 			JSONAccessor mAccessor = new JSONAccessor(ShopDetailActivity.this, 1); 					
 			GetShopParam getShopParam = new GetShopParam();
 			getShopParam.setToken(AppContents.getUserInfo().getSessionId());
 			getShopParam.setUid(AppContents.getUserInfo().getUserName());
			
 			CommonResults commonResults = mAccessor.execute("https://webapi.news.example/api/Merchant/CanecelEnshrine/" + mId + "?Uid=" + Uri.encode(AppContents.getUserInfo().getUserName()) + "&Token=" + Uri.encode(AppContents.getUserInfo().getSessionId()), null, CommonResults.class);	
 			if(commonResults == null)
 			{
 				return null;
 			}	

 			return commonResults;
		}
		    		
    	@Override
		protected void onPostExecute(CommonResults result)
		{
    		if(result != null)
    		{    	
    			checkUid(result.getState());	
    			// As with adding, only the state "true" clears mFlg and restores the uncollected
    			// icon.
    			if(result.getState().equals("true"))
    			{ 
    				mFlg = false;
    				Toast.makeText(ShopDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
    				mImageViewCollect.setBackgroundResource(R.drawable.collect_content);
    			}
    		}
		}
    } 
	private boolean isInstallByread(String packageName)
	{
		return new File("/data/data/"+packageName).exists();
	}
    /**
     * Sends the shop page to WeChat as a web page. Type 0 targets a chat and any other value
     * targets the timeline.
     */
    public void shareToWX(int type)
    {
		 WXWebpageObject webpage = new WXWebpageObject();
		// If the URL contains ".xml", everything from that point on is replaced by ".html". For
		// example, "a/b.xml?x=1" becomes "a/b.html". The field itself is overwritten, so later
		// shares reuse the rewritten URL.
		int xmlIndex = mShopContentUrl.indexOf(".xml");
		if (xmlIndex != -1) {
			char[] buf = new char[xmlIndex];
			mShopContentUrl.getChars(0, xmlIndex, buf, 0);
			mShopContentUrl = String.valueOf(buf) + ".html";
    	} 
		webpage.webpageUrl = mShopContentUrl;	
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		
		msg.title = mShareTitle;
		
		// Descriptions longer than 116 characters become the 116 characters starting at index 1,
		// plus "...". The result is written back to mDescription, so the description screen later
		// shows the shortened text.
		if(mDescription.length() > 116)
		{
			mDescription = mDescription.substring(1, 117) + "...";
		}
		msg.description = mDescription;
		
		Bitmap thumb = null;
		// Prefers the cached merchant image when its file exists, and otherwise falls back to the
		// app's own drawable for the thumbnail.
		if(mPhotoUrl != null && mPhotoUrl.length() > 0 && new File(mPhotoUrl).exists())
		{
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// The first decode reads only the image bounds, so the sample size can be chosen
			// before any pixels are loaded.
			options.inJustDecodeBounds = true;   
            BitmapFactory.decodeFile(mPhotoUrl, options); 
            options.inJustDecodeBounds = false; 
            options.inSampleSize = 1;
            // The longer side is scaled toward 100 px. For example, a 640x480 image gives
            // ceil(6.4) = 7, and a 90x120 image keeps the sample size at 1.
            if (options.outWidth > options.outHeight) 
            {   
            	if (options.outWidth >= 100)
            	{   
            		options.inSampleSize = (int) Math.ceil(options.outWidth / 100.0);   
               	}
            }
            else
            {
            	if (options.outHeight >= 100)
            	{   
            		options.inSampleSize = (int) Math.ceil(options.outHeight / 100.0);   
             	}
            }
            
			thumb = BitmapFactory.decodeFile(mPhotoUrl, options);  
			msg.thumbData = bmpToByteArray(thumb, true);
		}
		else
		{
	        thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_data);
			msg.thumbData = bmpToByteArray(thumb, true);
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message  = msg;
		
		if(type==0){
		req.scene = SendMessageToWX.Req.WXSceneSession;}
		else{
		req.scene = SendMessageToWX.Req.WXSceneTimeline;}
		
		// The toast reflects only whether sendReq returned true.
		if(api.sendReq(req))
		{
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
		}
    }
    
	/**
	 * Compresses the bitmap to PNG bytes. When needRecycle is true the bitmap is recycled after
	 * compressing, so the caller must not use it again. A failure while closing the stream is only
	 * printed.
	 */
	public byte[] bmpToByteArray(Bitmap bmp,boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 60, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
    
	/**
	 * A null type gives just the millisecond timestamp. Otherwise the timestamp is appended to the
	 * type, for example "webpage" plus the time.
	 */
	private String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	} 
	
	/**
	 * Names longer than three characters keep their first three and mask the rest. For example,
	 * "abcdef" becomes "abc***". Shorter names are returned unchanged, and null or empty names
	 * become the anonymous label.
	 */
	private String subUserName(String name)
	{
		if(name == null || name.length() <= 0)
		{
			name = "匿名";
		}
		else
		{
			if(name.length() > 3)
			{
				String subName = name.substring(0, 3);
				String ss = "";
				for(int i=0; i<name.length() - 3; i++)
				{
					ss += "*";
				}
				name = subName + ss;
			}			
		}
		return name;
	}  
	
	//分享到QQ
    public void shareToQQ(int type)
    { 
       // Unlike shareToWX, this method rewrites a local copy of the URL, so mShopContentUrl is
       // left untouched.
       Bundle params = new Bundle();
       String strTitle = mShareTitle;
       
       String strUrl = mShopContentUrl;	
  		int xmlIndex = strUrl.indexOf(".xml");
  		if (xmlIndex != -1) {
  			char[] buf = new char[xmlIndex];
  			strUrl.getChars(0, xmlIndex, buf, 0);
  			strUrl = String.valueOf(buf) + ".html";
      	}
       
       String strSummary = mShareTitle;
       
		String strImageUrl = mQQPhotoUrl;
		if(strImageUrl != null && strImageUrl.length() > 0)
		{
			strImageUrl.length();
		}
		
		if(strImageUrl != null)
		{
			if(!strImageUrl.startsWith("http://"))
			{
				strImageUrl = "http://cmsapi.news.example" + strImageUrl;
			}
		}

		// Type 0 shares to a QQ friend through mQQShare with title, link and image URL. Any other
		// type shares to QQ Zone through mTencent, which also sends a summary.
		if(type == 0)
		{
            params.putString("title", strTitle);// 标题 
            params.putString("targetUrl", strUrl);// 内容地址 
            params.putString("imageUrl", strImageUrl);// 网络图片地址
            
         	params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT); 
         	params.putInt("cflag", 0);
         	mQQShare.shareToQQ(this, params, new IUiListener() {
				
				@Override
				public void onCancel() {

				}
				
				@Override
				public void onComplete(Object response) {
					Toast.makeText(ShopDetailActivity.this, "已成功分享至QQ好友", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(UiError e) {
			    	Toast.makeText(ShopDetailActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
				}
			});
		}
		else
		{
            // QQ Zone takes its image as a list. An empty list is sent when there is no image URL.
            params.putInt("req_type", 1);

            params.putString("title", strTitle);
             //分享时QQ客户端显示的主标题

            params.putString("summary", strSummary);
             //分享时QQ客户端显示的副标题。

            params.putString("targetUrl", strUrl);
             //将要跳转的URL

            	//图片地址不为空
			if(strImageUrl != null && strImageUrl.length() > 0)
			{
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(strImageUrl);

			    params.putStringArrayList("imageUrl", imageUrls);
			}
			else
			{	
			    params.putStringArrayList("imageUrl", new ArrayList<String>());
			}
			
			// Both QQ callbacks toast on completion or error, and cancelling does nothing.
			mTencent.shareToQzone(this, params, new IUiListener() {
				
				@Override
				public void onCancel() {

				}
				
				@Override
				public void onComplete(Object response) {
					Toast.makeText(ShopDetailActivity.this, "已成功分享至QQ空间", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(UiError e) {   			
			    	Toast.makeText(ShopDetailActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
				}
			});
		 }
     }   
}
