/*
 * Shows one classified item fetched by its id and lets the user share it, favorite it and change
 * its text size. onCreate reads the item id, column and list position from the launching Intent,
 * builds the share page address, wires the views and starts GetInfoDetailTask. That task fetches
 * the detail over HTTP and checks the favorites table off the main thread, then fills the title,
 * text and image on the main thread. The fields it fills (mDescription, mQQPhotoUrl, mPhotoUrl,
 * mTitlename) are what the later share and report calls read, so sharing relies on the task having
 * returned a result. Adding a favorite, sharing, and loading an item that has an image each report
 * the action through action(), which sends an ActionParam via ActionTask.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.SquareInfo;
import com.raltetix.news.harb.db.dao.FavoriteInfoDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.GetInfoDetailParam;
import com.raltetix.news.harb.net.data.GetInfoDetailResult;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息详细活动类
 */
public class InfoDetailActivity extends BaseActivity {

    /** 正文相关控件 **/
    private TitleBar mTitleBar; // 标题栏
    private TextView mInfoTitleText; // 讯息的标题
    private TextView mInfoContentText; // 讯息内容
    private ImageView mPhotoImage;// 图片

    private LinearLayout mLogoLayout; // 封面
    private View mDividerLine; //分割线

    /**脚部的栏*/
    private LinearLayout mFootBar;
    private ScrollView mContentScrollView; //讯息内容视图

    private ImageButton menuBtn,cancelBtn;//两个切换标题栏与底部菜单栏的按钮
    /** 按钮 **/
    private ImageButton mShareButton;// 文章分享按钮
    private ImageButton mCollectionButton; // 讯息收藏按钮
    private ImageButton mFontSizeZoomButton; // 字体缩放按钮

    /** 数据列表 **/
    private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>(); // 存储讯息的图片相关信息
    
    private String mColumnName; // 讯息的栏目名称
    private long mColumnId; // 讯息所属的栏目ID
    private String mInfoId; // 讯息的ID
    /**
     * Stays -1 when the Intent has no position extra; collectionInfo reads mInfoList at mPosition
     * - 1, so the position is used as 1-based.
     */
    private int mPosition; // 讯息的位置
    /**
     * Set only when the loaded item has a non-empty image address; shareToWX builds its thumbnail
     * from this file when it exists.
     */
    private String mPhotoUrl;//图片的本地缓存地址
    private AlertDialog mAlertDialog; // 设置讯息字体大小的对话框
    /** 判断是否收藏本信息 **/
    private boolean mNewsIsCollect;
    
    
    private int mFontSize = 2; // 仅用于标识当前字体大小，默认为2是中号字体
    private String mNewsContentUrl; // 讯息的网址，提供给分享时使用
    /**
     * Holds the full detail text after loading, but shareToWX shortens it in place, so later
     * shares read the shortened text.
     */
    private String mDescription;// 记录讯息的内容，截取部分文字
    private String mQQPhotoUrl;//记录图片的URL
    /**
     * Stays empty until the detail is loaded; action() sends it as the report title.
     */
    private String mTitlename = ""; //标题名字
    /**
     * onCreate replaces this empty list with the Intent's list, which is null when that extra is
     * missing.
     */
    private List<SquareInfo> mInfoList = new ArrayList<SquareInfo>(); // 讯息列表
    /**分享相关对象*/
    private IWXAPI api;	
    private QQAuth mQQAuth;
    private Tencent mTencent;
    /**
     * All three share objects are created in the share button handler, not in onCreate.
     */
    private QQShare mQQShare = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_detail_layout);
        // 获取上个活动传来的要显示的讯息参数
        mColumnName = getIntent().getStringExtra("INTENT_COLUMN_NAME");
        // Falls back to 0 when the caller passed no column id; the value is reported by action()
        // when an item is loaded or favorited.
        mColumnId = getIntent().getLongExtra("INTENT_COLUMN_ID", 0);
        mInfoId = getIntent().getStringExtra("INTENT_INFO_ID");
        mPosition = getIntent().getIntExtra("INTENT_INFO_POSITION",-1);
        // collectionInfo stores an element of this list, not the fetched detail, when the item is
        // favorited.
        mInfoList = getIntent().getParcelableArrayListExtra("INTENT_INFO_DATA"); //获取讯息列表
        // 分享时使用的讯息网址
        mNewsContentUrl = "http://news.example/ClassifiedAds-view-" + mInfoId + ".htm";
        // 初始化视图
        findViews();
        initViews();
        // 根据ID去获取讯息的内容
        GetInfoDetailTask getInfoDetailTask = new GetInfoDetailTask();
        // Integer.parseInt throws NumberFormatException when the id extra is null or not numeric,
        // so the caller must pass a numeric string.
        getInfoDetailTask.execute(Integer.parseInt(mInfoId));
    }

    /**
     * 查找并获取相关控件
     */
    private void findViews() {
        // findViews must run before initViews, because every listener installed there reads these
        // fields.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mInfoTitleText = (TextView) findViewById(R.id.info_title);
        mInfoContentText = (TextView) findViewById(R.id.info_content);
        mPhotoImage = (ImageView) findViewById(R.id.info_photo);
        mLogoLayout = (LinearLayout) findViewById(R.id.logo_layout);
        mDividerLine = findViewById(R.id.divider);
        mFootBar = (LinearLayout)findViewById(R.id.foot_bar);
        mContentScrollView = (ScrollView) findViewById(R.id.content_scroll);
        mShareButton = (ImageButton) findViewById(R.id.share_btn);
        mCollectionButton = (ImageButton) findViewById(R.id.collect_btn);
        mFontSizeZoomButton = (ImageButton) findViewById(R.id.font_btn);
        menuBtn = (ImageButton)findViewById(R.id.menu_btn);
        cancelBtn = (ImageButton)findViewById(R.id.cancel_btn);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
    	//按钮切换标题栏与底部菜单栏
    	menuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu button shows the foot bar and hides itself, and the cancel button does
				// the reverse, so only one of the two is visible at a time.
				mFootBar.setVisibility(View.VISIBLE);
				menuBtn.setVisibility(View.GONE);
			}
		});
    	
    	cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFootBar.setVisibility(View.GONE);
				menuBtn.setVisibility(View.VISIBLE);
			}
		});
    	
        // 设置标题
        mTitleBar.setTitle("");
        // 设置返回按钮
        mTitleBar.setOnBackClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
        
        // 点击讯息图片进入相关图片浏览界面
        mPhotoImage.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // mNewsPhotoList holds an entry only after GetInfoDetailTask finished with a
                // result; before that the picture screen gets an empty list.
                Intent it = new Intent();
                it.setClass(InfoDetailActivity.this, RelatedPicturesActivity.class);
                // The cast holds because the field is created as an ArrayList.
                it.putParcelableArrayListExtra("INTENT_LIST_TUPIAN", (ArrayList<NewsPhoto>) mNewsPhotoList);
                startActivity(it);
            }
        });
        // 分享按钮的监听事件
        mShareButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
            	// The WeChat and QQ objects are rebuilt on every share click; the dialog choices
            	// and shareToWX/shareToQQ use them, so they must exist before any choice is
            	// handled.
            	api = WXAPIFactory.createWXAPI(InfoDetailActivity.this, null);
                api.registerApp("YOUR_WX_APP_ID");
                mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", InfoDetailActivity.this);
                mQQShare = new QQShare(InfoDetailActivity.this, mQQAuth.getQQToken());
                
                
                // The position of the chosen entry in this array picks the target: 0 and 1 open
                // ShareNewsActivity, 2 and 3 go to WeChat chat and timeline, 4 and 5 go to QQ
                // friends and QZone.
                String[] mShares = getResources().getStringArray(R.array.shareo_source);
                new AlertDialog.Builder(InfoDetailActivity.this)
                        .setTitle(R.string.share_news_to)
                        .setItems(mShares, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            	if(which==2){
                            		if(!api.isWXAppInstalled()){
                            			Toast.makeText(InfoDetailActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
                            		}else{
                            			// Each share target is reported with type "03" and its own
                            			// column index: 1, 3, 4, 5, 6 or 7 with the matching
                            			// label.
                            			action("03", Long.parseLong("4"),"微信");
                            			shareToWX(0);
                            		}
                            	}else if(which==3){
                            		// The timeline choice checks only isWXAppSupportAPI, not
                            		// whether the app is installed.
                            		if(!api.isWXAppSupportAPI()){
                            			Toast.makeText(InfoDetailActivity.this, "不支持朋友圈分享", Toast.LENGTH_SHORT).show();
                            		}else{
                            			action("03", Long.parseLong("5"),"朋友圈");
                            			shareToWX(1);
                            		}
                            	}
                            	
                            	if(which==4){   
                        			action("03", Long.parseLong("6"),"QQ好友");
                                	shareToQQ(0);
                        		}else if(which==5){
                        			action("03", Long.parseLong("7"),"QQ空间");
                                	shareToQQ(1);
                        			
                        		}
                            	
                            	
                            	if (which == 0 || which == 1) {
                            		if (which == 0) { // 分享到新浪
                            			action("03", Long.parseLong("1"),"新浪");
                                    } else if (which == 1) { // 分享到腾讯
                                    	action("03", Long.parseLong("3"),"腾讯");
                                    }
                                Intent intent = new Intent();
                                intent.setClass(InfoDetailActivity.this, ShareNewsActivity.class);
                                intent.putExtra("NEWS_ADDRESS", mNewsContentUrl);
                                intent.putExtra("NEWS_TYPE", 2); //标识样式类型
                                // which is 0 or 1 here, since only those two choices reach this
                                // block.
                                intent.putExtra("SHARE_ADDRESS", which); //分享目标，新浪为0，腾讯为1
                                intent.putExtra("NEWS_CONTENTS", mInfoTitleText.getText().toString());
                                intent.putExtra("PHOTO_NEWS_URL", mQQPhotoUrl);
                                startActivity(intent);
                            }										
                            	
                            }
                        }).setNegativeButton(R.string.cancel, null).show();

            }
        });
        // 收藏按钮的监听事件
        mCollectionButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                collectionInfo();
            }
        });
        // 文字缩放按钮监听事件
        mFontSizeZoomButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The dialog view is inflated anew on each click; mAlertDialog keeps the shown
                // dialog so the radio listeners in initDialog can dismiss it.
                View mAlertDialogView = getLayoutInflater().inflate(R.layout.settings_texttype_window_layout, null);
                mAlertDialog = new AlertDialog.Builder(InfoDetailActivity.this).setTitle(R.string.text_type).setView(mAlertDialogView)
                        .show();

                // Runs after show(), so mAlertDialog is already set when any radio button can be
                // clicked.
                initDialog(mAlertDialogView);
            }
        });
    }

    /**
     * 
     * 设置logo界面是否可见
     * 
     * @param isVisibility 参考mLogoLayout
     */
    private void setLogoLayoutVisiblity(boolean isVisibility) {
        // Logo and divider are shown the opposite way: true shows the logo and hides the divider,
        // false does the reverse.
        mLogoLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        mDividerLine.setVisibility(isVisibility ? View.GONE : View.VISIBLE);
    }

    /**
     * 根据当前字体大小来初始化字体对话框单选按钮状态
     */
    private void initDialog(View convertView) {
        // mFontSize maps 1 to 21sp, 2 to 18sp and 3 to 15sp; a value outside 1 to 3 leaves every
        // button unchecked.
        RadioButton mTextSize1 = (RadioButton) convertView.findViewById(R.id.text_type1);
        RadioButton mTextSize2 = (RadioButton) convertView.findViewById(R.id.text_type2);
        RadioButton mTextSize3 = (RadioButton) convertView.findViewById(R.id.text_type3);

        // 根据当前字体大小初始化选择的字体
        if (mFontSize == 1) {
            mTextSize1.setChecked(true);
        } else if (mFontSize == 2) {
            mTextSize2.setChecked(true);
        } else if (mFontSize == 3) {
            mTextSize3.setChecked(true);
        }

        // 大字体单选按钮监听事件
        mTextSize1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFontSize = 1;
                // The size is set only on the content text; the title text keeps its size.
                mInfoContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                mAlertDialog.dismiss();
            }
        });
        // 中字体单选按钮监听事件
        mTextSize2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mFontSize = 2;
                mInfoContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mAlertDialog.dismiss();
            }
        });

        // 小字体单选按钮监听事件
        mTextSize3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mFontSize = 3;
                mInfoContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                mAlertDialog.dismiss();
            }
        });

    }

    /**
     * 检查指定讯息是否已经被收藏了
     */
    private void checkCollectNews(int infoId) {
        FavoriteInfoDao newsDao;
        try {
            // Runs on the AsyncTask worker thread from doInBackground; on SQLException
            // mNewsIsCollect keeps its previous value, false at start.
            newsDao = new FavoriteInfoDao(getHelper());
            // The lookup key is the numeric id as a string, the same key collectionInfo deletes
            // by.
            mNewsIsCollect = newsDao.idExists(String.valueOf(infoId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题栏与脚栏的可见性
     * @param isShowed 为true值表示可见，false表示隐藏
     */
    private void setTitleAndFootVisibility(boolean isShowed) {
        // Showing restores the title bar and menu button but leaves the foot bar hidden until the
        // menu button is pressed again.
        if (isShowed) {
            mTitleBar.setVisibility(View.VISIBLE);
            menuBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
            mFootBar.setVisibility(View.GONE);
            menuBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 收藏讯息
     */
    private void collectionInfo() {
        // 没有被收藏，则加到收藏的数据库，否则从数据库中删除
        if (!mNewsIsCollect) {
            // The flag flips before the database write, so the button state follows the flag even
            // when the write throws.
            mNewsIsCollect = true;
            try {
                FavoriteInfoDao newsDao = new FavoriteInfoDao(getHelper());
                // With mPosition 3 this stores element 2 of mInfoList.
                newsDao.create(mInfoList.get(mPosition-1));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Only adding a favorite is reported, with the item's own column id and name.
            action("02", mColumnId,mColumnName);
            // 提示收藏成功
            Toast.makeText(InfoDetailActivity.this, getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
        } else {
            mNewsIsCollect = false;
            try {
                FavoriteInfoDao newsDao = new FavoriteInfoDao(getHelper());
                // Deletes by mInfoId, the same string id checkCollectNews looked up.
                newsDao.deleteById(String.valueOf(mInfoId));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Toast.makeText(InfoDetailActivity.this, getString(R.string.cancel_collection), Toast.LENGTH_SHORT).show();
        }
        // Refreshes the button icon from the new flag in both branches.
        setCollectionButtonState(mNewsIsCollect);
    }

    /**
     * 设置收藏按钮状态
     * 
     * @param isCollected 为true设置为已收藏状态，false则未收藏状态
     */
    private void setCollectionButtonState(boolean isCollected) {
        if (isCollected) {
            mCollectionButton.setBackgroundResource(R.drawable.collect_content_h);
        } else {
            mCollectionButton.setBackgroundResource(R.drawable.collect_content);
        }
    }

    /**
     * 上报用户对本讯息的操作
     */
    private void action(String actionType, long columnIdx, String columnName) {
        // Every report carries the user id, location, device id, push token and this item's id,
        // plus the type and column passed in.
        ActionParam actionParam = new ActionParam();
        actionParam.setUidx(AppContents.getUserInfo().getUserId());
        actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
        actionParam.setDeviceKey(getTelephonyDeviceId());
        actionParam.setTokenId(AppContents.getPreferences().getmBaiduUid());
        actionParam.setActionType(actionType);
        actionParam.setArticleIdx(mInfoId);
        // Article and table index are both set to the item id.
        actionParam.setTableIdx(mInfoId);
        actionParam.setIsImage("3");
        actionParam.setTitle(mTitlename);
        actionParam.setColumnName(columnName);
        actionParam.setColumnIdx(columnIdx);
        actionParam.setModelIdx("03");
        // The report is sent asynchronously and its result is not read here.
        new ActionTask(this).execute(actionParam);
    }

    /**
     * 获取设备号，取不到时返回全0
     */
    private String getTelephonyDeviceId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        // getDeviceId is called a second time when it returns non-null; when it returns null a
        // fixed fallback string is returned instead.
        if (tm.getDeviceId() != null) {
            deviceId = tm.getDeviceId();
        } else {
            deviceId = "000000000000000";
        }
        return deviceId;
    }
    
    private class GetInfoDetailTask extends AsyncTask<Integer, Void, GetInfoDetailResult> {

        @Override
        protected void onPreExecute() {
            // The logo cover shows while loading and is hidden again in onPostExecute whether or
            // not a result came back.
            setLogoLayoutVisiblity(true);
            super.onPreExecute();
        }

        @Override
        protected GetInfoDetailResult doInBackground(Integer... params) {
            JSONAccessor accessor = new JSONAccessor(InfoDetailActivity.this, 2);
            GetInfoDetailParam param = new GetInfoDetailParam();
            param.setId(params[0]);
            // User name and session token are added only when user info exists.
            if(AppContents.getUserInfo()!=null){
            	param.setUid(AppContents.getUserInfo().getUserName());
            	param.setToken(AppContents.getUserInfo().getSessionId());
	            }
            GetInfoDetailResult result = accessor.execute("https://webapi.example/api/ClassifiedAds/Get", param, GetInfoDetailResult.class);
            // The favorite check runs only on a non-null result, on the worker thread, so
            // mNewsIsCollect is ready before onPostExecute sets the button.
            if (result != null) {
                checkCollectNews(params[0]);
            } else {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetInfoDetailResult result) {
            super.onPostExecute(result);
            // Hidden before the null check, so a failed load also removes the cover.
            setLogoLayoutVisiblity(false);
            if (result != null) {
                mInfoTitleText.setText(result.getClassifiedAds().getTitle());
                mTitlename = result.getClassifiedAds().getTitle();
                mInfoContentText.setText(result.getClassifiedAds().getDetail());
                // 只有图片地址不为空时才加载图片
                if (result.getClassifiedAds().getImage() != null
                        && !"".equals(result.getClassifiedAds().getImage()))
	               {
                    // The image view is shown only for a non-empty image address, and report type
                    // "01" is sent only in this branch.
                    mPhotoImage.setVisibility(View.VISIBLE);
                    CacheImageLoader cacheImageLoader = new CacheImageLoader(InfoDetailActivity.this);
                    cacheImageLoader.loadImage(result.getClassifiedAds().getImage(), mPhotoImage, true,
                                new ImageLoader.OnLoadListener() {
                                    @Override
                                    public void onLoad(Bitmap bitmap, View targetView) {
                                        ImageView imageView = (ImageView) targetView;
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });
                    action("01", mColumnId,mColumnName);
                 }
                
            }
            // On a failed load nothing below runs: no photo entry, no share data, and the collect
            // button keeps its default background.
            if (result == null) {
                return;
            }
            
            // An entry is added even when the image address is empty.
            NewsPhoto newsPhoto = new NewsPhoto();
            newsPhoto.setImageSrc(result.getClassifiedAds().getImage());
            mNewsPhotoList.add(newsPhoto);
            //存储图片的本地缓存地址
            if(!TextUtils.isEmpty(result.getClassifiedAds().getImage())){
            	// The cache path is the cache folder plus a file name derived from the image URL
            	// by FileUtils; shareToWX reads the file at this path.
            	mPhotoUrl = Settings.CACHE_PATH + File.separator + 
            			FileUtils.getFileFullNameByUrl(result.getClassifiedAds().getImage());
            }
                
            //分享用的图片地址
            mQQPhotoUrl = result.getClassifiedAds().getImage();
            // Stores the full detail text, which shareToWX and shareToQQ cut down for their
            // messages.
            mDescription = result.getClassifiedAds().getDetail();
            // 这里根据该讯息是否要已经被收藏了来设置好收藏按钮的状态，因为一开始mNewsIsCollect是false，所以要在这里设置
            setCollectionButtonState(mNewsIsCollect);
        }
    }

	
		//分享到微信 outType值为状态号  0:发送到聊天页面 1:发送到朋友圈
	public void shareToWX(int outType) {
			
		 	// Builds a WeChat web-page message from the item's address, title, description and a
		 	// thumbnail, then sends it to chat or timeline.
		 	WXWebpageObject webpage = new WXWebpageObject();
		 	
            //把.xml结尾的地址换成.html
            int xmlLocation = mNewsContentUrl.indexOf(".xml");
            // Everything from the first ".xml" on is replaced by ".html", so "a/b.xml" becomes
            // "a/b.html"; the address built in onCreate has no ".xml", so indexOf returns -1 and
            // it is kept.
            if(xmlLocation != -1){
            	char[] subT = new char[xmlLocation];
	           	mNewsContentUrl.getChars(0, xmlLocation, subT, 0);
	           	// The field itself is rewritten, so later shares use the changed address.
	           	mNewsContentUrl = String.valueOf(subT) + ".html";
            }
           
            webpage.webpageUrl = mNewsContentUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            
            msg.title = mInfoTitleText.getText().toString();
            // A 200-character description becomes characters 1 to 116 plus "...", 119 characters
            // in all; text of 116 characters or fewer is kept as is.
            if(mDescription.length()>116){
            	mDescription = mDescription.substring(1, 117)+"...";
            }
            msg.description = mDescription;
    
            // The cached image file is used only when it exists on disk; otherwise the launcher
            // icon serves as the thumbnail.
            if (mPhotoUrl != null && mPhotoUrl.length() > 0 && new File(mPhotoUrl).exists()) {
            	// 先只读取图片尺寸，再按长边缩到约100像素作为缩略图
            	BitmapFactory.Options option = new BitmapFactory.Options();
				// The first decode reads only the size into outWidth and outHeight, without
				// loading pixels.
				option.inJustDecodeBounds = true;
				
                BitmapFactory.decodeFile(mPhotoUrl, option);
                
				option.inJustDecodeBounds = false;
				option.inSampleSize = 1;
				// The longer side is divided by 100 and rounded up: a 640x480 image requests
				// inSampleSize 7, and an 80x60 image keeps 1.
				if(option.outWidth > option.outHeight){
					if(option.outWidth >= 100){
						option.inSampleSize = (int) Math.ceil(option.outWidth / 100.0);
					}
				}else{
					if(option.outHeight >= 100){
						option.inSampleSize = (int) Math.ceil(option.outHeight / 100.0);
					}
				}
                
                Bitmap bim = BitmapFactory.decodeFile(mPhotoUrl,option);
            	
            	// The bitmap is recycled once its bytes are taken, as with the launcher thumbnail
            	// below.
            	msg.thumbData = bmpToByteArray(bim, true);
            }else {
            	Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            	msg.thumbData = bmpToByteArray(thumb, true);
			}
           
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current time in milliseconds.
            req.transaction = buildTransaction("webpage");
            
            req.message = msg;
            // 0 sends to a chat session; any other value sends to the timeline.
            if(outType == 0){
            	 req.scene = SendMessageToWX.Req.WXSceneSession;
            }else {
            	 req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
            
            // sendReq returning false shows an error toast; nothing else is retried.
            if(!api.sendReq(req)){
            	Toast.makeText(InfoDetailActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
            	}
            
        
	}
		
		/**
		 * PNG is lossless, so Bitmap.compress ignores the quality value 60; the bitmap can be
		 * recycled before toByteArray because compress has already written every byte to the
		 * stream.
		 */
		public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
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
		
		private String buildTransaction(final String type) {  
	        // A null type yields only the time in milliseconds.
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	    } 
		
		
		//分享到QQ outType值为状态号  0:分享给QQ好友 1:分享到QQ空间
		public void shareToQQ(int outType){
			
			// 分享的参数
	        Bundle params = new Bundle();
	        // strTitle starts empty, so the branch below always derives the title from the
	        // summary.
	        String strTitle = "";
	        String strUrl = mNewsContentUrl;
	        
	        //把.xml结尾的地址换成.html
            int xmlLocation = strUrl.indexOf(".xml");
            if(xmlLocation != -1){
            	char[] subT = new char[xmlLocation];
            	strUrl.getChars(0, xmlLocation, subT, 0);
            	strUrl = String.valueOf(subT) + ".html";
            }
            
            String strSummary = mDescription;
            // A 100-character summary becomes characters 1 to 36 plus "...", 39 characters; a
            // summary of 40 or fewer is kept.
            if(strSummary.length()>40){
            	strSummary = strSummary.substring(1, 37)+"...";
            }
	        if (strTitle == null || strTitle.length() == 0) {
	        	// A summary over 10 characters gives a title of characters 1 to 9, nine
	        	// characters; a shorter one is used whole.
	        	if(strSummary.length()>10){
	            	strTitle = strSummary.substring(1, 10);
	            }else{
	            	strTitle = strSummary;
	            }
	            
	        }
	        
	        String strImageUrl = mQQPhotoUrl;
	        if(strImageUrl!=null && strImageUrl.length()>0){
	        	
	        }
	        
	        if (strImageUrl != null && !strImageUrl.startsWith("http://")) {
	            strImageUrl = "http://cmsapi.example" + strImageUrl;
	        }
	        
	        
	        // 0 shares to a QQ friend through mQQShare; any other value shares to QZone through
	        // mTencent.
	        if(outType == 0){
	        	 params.putString(QQShare.SHARE_TO_QQ_TITLE, strTitle);
		         params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, strUrl);
		         params.putString(QQShare.SHARE_TO_QQ_SUMMARY, strSummary);
		         params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, strImageUrl);
		         params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		         params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);
		         
		         // The listener only shows a toast on completion or error; cancel does nothing.
		         mQQShare.shareToQQ(InfoDetailActivity.this, params, new IUiListener(){

			            @Override
			            public void onCancel() {
			            }

			            @Override
			            public void onComplete(Object response) {
			                Toast.makeText(InfoDetailActivity.this, "已成功分享至QQ好友", Toast.LENGTH_SHORT).show();
			            }

			            @Override
			            public void onError(UiError e) {
			                Toast.makeText(InfoDetailActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
			            }
			        });
	        }else{
	        	// The QZone request uses literal keys, and the image goes in as a one-element list
	        	// only when the address is non-empty.
	        	params.putInt("req_type", 1);
		        params.putString("title", strTitle);
		        params.putString("summary", strSummary);
		        params.putString("targetUrl", strUrl);
		        // QZone分享的图片以List<String>传入
		        if(strImageUrl!= null && strImageUrl.length()>0){
		        	ArrayList<String> imageUrls = new ArrayList<String>();
			        imageUrls.add(strImageUrl);
			        params.putStringArrayList("imageUrl", imageUrls);
		        }
		    
		        mTencent.shareToQzone(InfoDetailActivity.this, params, new IUiListener(){

		            @Override
		            public void onCancel() {
		            }

		            @Override
		            public void onComplete(Object response) {
		            	Toast.makeText(InfoDetailActivity.this, "已成功分享至QQ空间", Toast.LENGTH_SHORT).show();
		               
		            }

		            @Override
		            public void onError(UiError e) {
		            	Toast.makeText(InfoDetailActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
		            }
		        });
		        
	        }
	        
	        
		}
}
