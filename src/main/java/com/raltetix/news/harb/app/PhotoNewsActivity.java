/*
 * Shows a photo-gallery article and lets the user page through its photos. It resolves the article
 * from the launching Intent and fetches its photo list in the background, saving each photo record
 * locally. A PhotosGallery pages through the photos, and its adapter reads the shared
 * mNewsPhotoList field. Selecting a photo sets mPhotoUrl, the cached file path that sharing uses
 * for a thumbnail and the download button copies. Favourite state lives in the collect button's
 * tag. The comment-count TextView is filled by a background task and increased by results from the
 * comment screens, and share, favourite and download actions also post a behaviour record through
 * ActionTask.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsCommentListParam;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.NewsPhotoList;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.db.dao.NewsPhotoDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.PhotoImageView;
import com.raltetix.news.harb.view.PhotosGallery;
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
import java.util.Iterator;
import java.util.List;

/**
 * 图集新闻展现页面
 */
public class PhotoNewsActivity extends BaseActivity {
	/** 新闻标题 */
	private String mNewsTitle;
	/** 图片的地址 */
	private String mPhotoUrl;
	/** 新闻分享按钮对象 */
	private ImageView mImageViewShare;
	/** PhotoNews下载图像按钮对象 */
	private ImageView mImageViewDownload;
	/** 评论条数 */
	private TextView mTxtCount;
	/** 评论输入框按钮对象 */
	private ImageView mImageViewComment;
	/** 操作的自定义容器 */
	private LinearLayout mTopBarLayout;
	/**
	 * Bottom bar counterpart of mTopBarLayout; in the code here both are only looked up in
	 * initView.
	 */
	private LinearLayout mBottomBarLayout;
	/** 图图片新闻容器 */
	private PhotosGallery mMygalleay;
	/** 图片新闻删除按钮 */
	private ImageButton mImageViewDelete;
	/** PhotoNews收藏按钮对象 */
	private ImageView mImageViewCollect;
	/** 是否收藏 */
	private boolean isFavorite;
	
	/** 标题文本框对象 */
	private TextView mTextTitle;
	/** 图片简介文本框对象 */
	private TextView mTextInfo;
	/** 总计文本框对象 */
	private TextView mTextHowmach;

	/** PhotoImageView的对象 */
	PhotoImageView mPhotoImageView;
	/** 图片新闻图片适配器 */
	private MyGalleryAdapter mAdapter;
	
	/**
	 * Request code for NewsCommentActivity; a RESULT_OK under it adds one to the displayed comment
	 * count.
	 */
	private final int SEND_REQUEST_CODE = 1;
	/**
	 * Set in initData and read by both tasks, sharing, favourites and action records, so initData
	 * must run before any of them.
	 */
	private Article mArticle;
	private long mColumnId;
	private String mColumnName;
	/**
	 * Compared with R.id.service_module to choose the model index in action records and the
	 * comment type value in GetCommentCountTask.
	 */
	private int mModuleId;
	/**
	 * Request code for NewsCommentListActivity; its result adds the returned "successCount" to the
	 * displayed count.
	 */
	private final int COMMENT_REQUEST_CODE = 0x65;
	
	/**
	 * Becomes true once the photo task finishes, whether or not photos came back; the favourite
	 * and download touch handlers do nothing until then.
	 */
	private boolean mUpSuccessFlag = false;
	
	/** 图片异步缓存加载器 */
	private CacheImageLoader mCacheImageLoader = new CacheImageLoader(this);
	/**
	 * Assigned in initDB; it stays null if the DAO constructor throws, and the photo task calls
	 * createOrUpdate on it.
	 */
	private NewsPhotoDao mNewsPhotoDao;
	/** 图集新闻内容集合 */
	private List<NewsPhoto> mNewsPhotoList = new NewsPhotoList();
	
	private Boolean mMygalleayFlg = true;
	
	/**
	 * 加载文章Id的图集新闻图片
	 */
	class GetNewsPhotoContentTask extends AsyncTask<Void, Void, List<NewsPhoto>> {
		@Override
		protected List<NewsPhoto> doInBackground(Void... params) {
			// Remains null when the request yields nothing, and is returned as-is in that case.
			List<NewsPhoto> loadNewsPhotoList = null;
			try {
				JSONAccessor jaccessor = new JSONAccessor(PhotoNewsActivity.this, 2);
				loadNewsPhotoList = jaccessor.execute("http://cms.newsportal.example/api/Article/GetArticleForImages?id="+ mArticle.getId(), new Object(),NewsPhotoList.class);
				if(loadNewsPhotoList != null && loadNewsPhotoList.size() > 0) {
					Iterator<NewsPhoto> it = loadNewsPhotoList.iterator();
					while(it.hasNext()){
						NewsPhoto newsPhoto = it.next();
						// Each fetched photo is stamped with this article's id and an empty photo
						// uid before createOrUpdate, so the stored rows point back to this
						// article.
						newsPhoto.setNewsId(mArticle.getId());
						newsPhoto.setPhotoUid("");
						mNewsPhotoDao.createOrUpdate(newsPhoto);
					}
					// Empties the current list before onPostExecute swaps in the freshly fetched
					// one.
					mNewsPhotoList.clear();
					return loadNewsPhotoList;
				}
				
			} catch (SQLException e) {
				// A SQLException stops saving partway, but loadNewsPhotoList already holds the
				// fetched list, so the final return still passes it on.
				e.printStackTrace();
			}
			
			return loadNewsPhotoList;
		}

		@Override
		protected void onPostExecute(List<NewsPhoto> newsPhotoList) {
			// Only a non-empty result replaces mNewsPhotoList; null or empty keeps the existing
			// list. The adapter reads the field on every call, so swapping the reference and then
			// calling notifyDataSetChanged is enough to refresh the gallery.
			if(newsPhotoList != null && newsPhotoList.size() > 0) {
				mNewsPhotoList = newsPhotoList;
			}
			
			mAdapter.notifyDataSetChanged();
			mUpSuccessFlag = true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The text is parsed as an int, so it must be empty or a plain number; for example, empty
		// becomes "1" and "12" becomes "13".
		if(resultCode == RESULT_OK && SEND_REQUEST_CODE == requestCode) {
			if(TextUtils.isEmpty(mTxtCount.getText())) {
				mTxtCount.setText(String.valueOf(1));
			} else {
				mTxtCount.setText(String.valueOf(Integer.parseInt(mTxtCount.getText().toString()) + 1));
			}
		} else if (resultCode == RESULT_OK && COMMENT_REQUEST_CODE == requestCode) {
			// successCount defaults to 0; with a count of 3, text "12" becomes "15" and empty text
			// becomes "3".
			int count = data.getIntExtra("successCount", 0);
			if(TextUtils.isEmpty(mTxtCount.getText())) {
				mTxtCount.setText(String.valueOf(count));
			} else {
				mTxtCount.setText(String.valueOf(Integer.parseInt(mTxtCount.getText().toString()) + count));
			}
		}
	}
	
	@Override
  	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picturesfordetails_layout);
        
        // Order matters here. initDB creates the DAO that the photo task saves with. initData sets
        // mArticle and mModuleId, which the tasks and queryNewFavorite read. initView must precede
        // registerListener and the tasks, since they use its views and mAdapter.
        initDB();
        
        initData();
        
        initView();
        
        registerListener();
        
        new GetNewsPhotoContentTask().execute();
        
        // Stores the initial Boolean in the collect button's tag, which collectionNews casts, so
        // it must run before any favourite touch.
        queryNewFavorite();
        
        new GetCommentCountTask().execute();
	}
	
	private void initDB() {
		try {
			mNewsPhotoDao = new NewsPhotoDao(getHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 页面所有控件的初始化的方法
     */
    private void initView() {
    	mImageViewDelete = (ImageButton)findViewById(R.id.picturesfordetails_delete);
    	mImageViewCollect = (ImageView)findViewById(R.id.picturesfordetails_collect);
    	mImageViewShare = (ImageView)findViewById(R.id.picturesfordetails_share);
    	mImageViewDownload = (ImageView)findViewById(R.id.picturesfordetails_download);
    	
    	mTxtCount = (TextView)findViewById(R.id.pictuersfordetails_count);
    	mImageViewComment = (ImageView)findViewById(R.id.picturesfordetails_comment);
    	
    	mTextTitle = (TextView)findViewById(R.id.picturesfordetails_title);
    	mTextInfo = (TextView)findViewById(R.id.picturesfordetails_info);
    	mTextHowmach = (TextView)findViewById(R.id.picturesfordetails_howmach);
    	
    	mTopBarLayout = (LinearLayout) findViewById(R.id.ly);
    	mBottomBarLayout = (LinearLayout) findViewById(R.id.ly1);
    	mMygalleay = (PhotosGallery) findViewById(R.id.picturesfordetails_gallery);
    	
    	// The adapter has no list of its own; it reads mNewsPhotoList each time, so it sees
    	// whatever list the field holds at that moment.
    	mAdapter = new MyGalleryAdapter(this);
    	mMygalleay.setAdapter(mAdapter);
    	// The gallery area is the display width by the display height minus the status bar; each
    	// PhotoImageView is built from these dimensions via getScreenWidth and getScreenHeight.
    	mMygalleay.setScreenSize(Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT);
    	
    }
    
    /**
     * Created anew on each share click; shareToWX uses it, so it is only reached after the share
     * dialog has set it.
     */
    private IWXAPI api;
    /** 腾讯的操作对象 */
	private QQAuth mQQAuth;
	private Tencent mTencent;
    /**
     * mQQShare and mTencent are also assigned on each share click and are used by shareToQQ for
     * friend and Qzone sharing respectively.
     */
    private QQShare mQQShare = null;
	/**
     * 页面事件的设置
     */
    @SuppressWarnings("deprecation")
	public void registerListener() {
    	// Shows position 1 over the list size at registration time; onItemSelected rewrites it per
    	// selection, for example position 2 of 8 photos shows "3/8".
    	mTextHowmach.setText("1" + "/" + mNewsPhotoList.size());

    	mMygalleay.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mTextHowmach.setText((position + 1) + "/" + mNewsPhotoList.size());
				mTextInfo.setText(mNewsPhotoList.get(position).getDescription());
				// Cache directory plus the file name derived from the photo's image URL; the file
				// may not exist yet, which shareToWX checks with exists() before reading it.
				mPhotoUrl = Settings.CACHE_PATH+ java.io.File.separator+ FileUtils.getFileFullNameByUrl(mNewsPhotoList.get(position).getImageSrc());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
    	
    	/** 图片新闻删除按钮点击事件 */
    	mImageViewDelete.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
    	
    	/** 分享事件 */
    	mImageViewShare.setOnClickListener(new OnSingleClickListener() {
    		@Override
			public void doOnClick(View v) {
    			// The WXAPI, QQAuth, Tencent and QQShare objects are rebuilt on every click before
    			// the dialog opens.
    			api = WXAPIFactory.createWXAPI(PhotoNewsActivity.this, null);
    			api.registerApp("YOUR_WX_APP_ID");
    			//注册网站APPID,初始化分享类QQShare对象
    			mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", PhotoNewsActivity.this);
    			mQQShare = new QQShare(PhotoNewsActivity.this, mQQAuth.getQQToken());

    			String[] mShares = getResources().getStringArray(R.array.shareo_source);
    			new AlertDialog.Builder(PhotoNewsActivity.this).setTitle(R.string.share_news_to).setItems(mShares, new DialogInterface.OnClickListener(){
    	        public void onClick(DialogInterface dialog, int which){
    	       	
    	       	
    	        		// Positions 2 and 3 share through WXAPI to a chat or the timeline after an
    	        		// install or support check. Positions 4 and 5 share to a QQ friend or
    	        		// Qzone. Every other position opens ShareNewsActivity. Each branch first
    	        		// logs action type "03" with its own column index and label.
    	        		if(which == 2) {
    	        			if(!api.isWXAppInstalled()){
    	    	    			Toast.makeText(PhotoNewsActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
    	    	    		} else {
    	    	    			action("03", Long.parseLong("4"), "微信");
    	    	    			shareToWX(0);
    	    	    		}
    	    			} else if (which == 3) {
    	    				if(!api.isWXAppSupportAPI()){
    	    	    			Toast.makeText(PhotoNewsActivity.this, "不支持朋友圈分享", Toast.LENGTH_SHORT).show();
    	    	    		} else {
    	    	    			action("03", Long.parseLong("5"), "朋友圈");
    	    	    			shareToWX(1);
    	    	    		}
    	    			} else if (which == 4) {
    	    				action("03", Long.parseLong("6"), "QQ好友");
    	    				shareToQQ(0);
    	    			} else if (which == 5) {
    	    				action("03", Long.parseLong("7"), "QQ空间");
    	    				shareToQQ(1);
    	    			} else {
    	    				if (which == 0) {
    	    					//行为采集
    	    					action("03", Long.parseLong("1"), "新浪");
    	    				} else if (which==1) {
    	    					action("03",Long.parseLong("3"),"腾讯");
    	    				}
    	    				
    	    				// Passes the article title and URL, type 0, the chosen dialog position
    	    				// and the cached photo path to the share screen.
    	    				Intent intent = new Intent();
        	        		intent.setClass(PhotoNewsActivity.this, ShareNewsActivity.class);
        	        		intent.putExtra("NEWS_TITLE", mArticle.getTitle());
        	        		intent.putExtra("NEWS_ADDRESS", mArticle.getUrl());
        	        		intent.putExtra("NEWS_TYPE", 0);
        	        		intent.putExtra("SHARE_ADDRESS", which);
        	        		intent.putExtra("PHOTO_NEWS_URL", mPhotoUrl);
        	        		startActivity(intent);	
    	    				
    	    			}
                   
             }
    	        		 
    		        }).setNegativeButton(R.string.cancel, null)
    		        .show();
			
    		}
    	});
    	
    	/** 收藏事件 */
    	mImageViewCollect.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are ignored until the photo task has finished; after that each one logs
				// action "02" and toggles the favourite.
				if(mUpSuccessFlag){
				//行为采集
				action("02",mColumnId,mColumnName);
				collectionNews();
				}
				return false;
			}
		});
    	
    	
	
    	/** 输入评论事件 */
    	mImageViewComment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When not logged in, isLogin has already started the login screen and returns
				// false, so no comment screen opens on this touch.
				boolean isLogin = isLogin();
				
				if(isLogin) {
					Intent intent = new Intent(PhotoNewsActivity.this, NewsCommentActivity.class);
					intent.putExtra("INTENT_NEWS_COMMENT_ARTICLEID", mArticle.getId());
					intent.putExtra("INTENT_NEWS_COMMENT_TITLE", mArticle.getTitle());
					intent.putExtra("EXTRA_MODULE_ID", mModuleId);
					// Uses SEND_REQUEST_CODE so a successful post adds one to the displayed count
					// in onActivityResult.
					startActivityForResult(intent,SEND_REQUEST_CODE);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
				
				return false;
			}
		});
    	
    	mTxtCount.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
	    		intent.setClass(PhotoNewsActivity.this, NewsCommentListActivity.class);
	    		intent.putExtra("EXTRA_MODULE_ID", mModuleId);
	    		Bundle bundle = new Bundle();
				// The article goes under "NEWS_DATA_LIST", the same key initData reads, and the
				// list screen's result arrives under COMMENT_REQUEST_CODE.
				bundle.putSerializable("NEWS_DATA_LIST", mArticle);
				intent.putExtras(bundle);
	    		startActivityForResult(intent, COMMENT_REQUEST_CODE);
				
			}
		});
    	
    }
    
    private boolean isLogin() {
    	boolean isLogin = false;
    	
    	// Logged in means a non-null, non-empty session id. Otherwise the login screen is started
    	// with request code 0, which matches neither handled request code, so onActivityResult
    	// ignores its result.
    	if(AppContents.getUserInfo().getSessionId() != null && AppContents.getUserInfo().getSessionId().length() > 0) {
    		isLogin = true;
    	} else {
			Intent it = new Intent(PhotoNewsActivity.this, LoginActivity.class); 
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    	}
    	
    	return isLogin;
    }
    
    /**
	 * 图集新闻收藏/取消收藏事件
	 */
	private void collectionNews() {
		
		// The tag is the Boolean from setCollectionButtonState: false inserts the article as a
		// favourite, true deletes it by article id.
		if(!(Boolean)mImageViewCollect.getTag()){
			try {
				FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
				favoriteNewsDao.create(mArticle, mModuleId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// The toast and button update run whether or not the DAO call threw.
			Toast.makeText(PhotoNewsActivity.this, getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
			
			setCollectionButtonState(true);
			
		} else {
			try {
				FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
				favoriteNewsDao.delete(mArticle.getId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			Toast.makeText(PhotoNewsActivity.this, getString(R.string.cancel_collection), Toast.LENGTH_SHORT).show();
			setCollectionButtonState(false);
		}
	}

	private void queryNewFavorite() {
		try {
			FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
			// isFavorite keeps its previous value, false on first use, if the query throws.
			isFavorite = favoriteNewsDao.isExists(mArticle.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		setCollectionButtonState(isFavorite);
	}
	

	/**
	 * 设置收藏按钮图像和标记
	 * 
	 * @param isCollected 是否收藏
	 */
	private void setCollectionButtonState(boolean isCollected) {
		
		if(isCollected){
			mImageViewCollect.setImageResource(R.drawable.shouc);
		}else{
			mImageViewCollect.setImageResource(R.drawable.pictuersfordetails_s);
		}
		
		// The tag is the only record of favourite state that collectionNews reads.
		mImageViewCollect.setTag(isCollected);
	}
	
	
	/**
	 * Builds one behaviour record from the user id, location, device id, action type, article id,
	 * title and the given column name and index. The article id is used as both the article and
	 * table index, and the image flag is "1". The model index is "02" for the service module and
	 * "01" otherwise, and ActionTask sends the record.
	 */
	private void action(String actionType,long _columnIdx,String _columnName) {
		ActionParam actionParam = new ActionParam();
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setDeviceKey(getTelephonyDeviceId());
		actionParam.setActionType(actionType);
		actionParam.setArticleIdx(String.valueOf(mArticle.getId()));
		actionParam.setIsImage("1");
		actionParam.setTitle(mArticle.getTitle());
		actionParam.setColumnName(_columnName);
		actionParam.setColumnIdx(_columnIdx);
		
		if(mModuleId==R.id.service_module){
			actionParam.setModelIdx("02");
		}else{
			actionParam.setModelIdx("01");
		}
		
		actionParam.setTableIdx(String.valueOf(mArticle.getId()));
		
		new ActionTask(this).execute(actionParam);
	}
	
	private String getTelephonyDeviceId() {
		// Falls back to a fixed default string when TelephonyManager returns no device id.
		String deviceId = "000000000000000";
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm.getDeviceId() != null) {
			deviceId = tm.getDeviceId();
		}

		return deviceId;
	}	
	
	private void initData() {
        mColumnName = getIntent().getStringExtra("INTENT_COLUMN_NAME");
		mColumnId = getIntent().getLongExtra("INTENT_COLUMN_ID",0);
		Object data = getIntent().getSerializableExtra("NEWS_DATA_LIST");
		// A related-news launch passes a List of News plus a 1-based NEWS_POSITION defaulting to
		// 1; for example, position 3 picks index 2. An Article is then built from that News with
		// its string id parsed as long, type 3, and a URL made from a fixed host plus the HTML
		// content path. Otherwise the extra is the Article itself.
		if (data instanceof List) {// 相关新闻：新闻列表和位置(从1起)
			News news = (News) ((List<?>) data).get(getIntent().getIntExtra("NEWS_POSITION", 1) - 1);
			mArticle = new Article();
			mArticle.setId(Long.parseLong(news.getId()));
			mArticle.setType(3);
			mArticle.setTitle(news.getTitle());
			mArticle.setDescription(news.getDescription());
			mArticle.setUrl("http://cmsapi.news.example" + news.getHtmlContentUrl());
		} else {
			mArticle = (Article) data;
		}
		// Defaults to 0 when the extra is absent, which takes the non-service branches.
		mModuleId = getIntent().getIntExtra("EXTRA_MODULE_ID", 0);
	}
    
    public void shareToWX(int type){
    	 WXWebpageObject webpage = new WXWebpageObject();
         String url = mArticle.getUrl();
         // Everything from the first ".xml" onward is replaced by ".html"; for example, "/a/5.xml"
         // becomes "/a/5.html", and URLs without ".xml" are kept unchanged.
         int index = url.indexOf(".xml");
         if(index != -1){
     		char ch[] = new char[index];
     	    url.getChars(0, index, ch, 0);
     	    url = String.valueOf(ch) + ".html";
         }
         webpage.webpageUrl = url;
         WXMediaMessage msg = new WXMediaMessage(webpage);
         msg.title = mArticle.getTitle();

         String mNewsContent = mArticle.getDescription();
         // A description over 116 characters becomes characters 1 through 116 followed by "...".
         if(mNewsContent!=null && mNewsContent.length()>116){
        	 mNewsContent = mNewsContent.substring(1, 117)+"...";
         }	   
         msg.description = mNewsContent;
         
         if(mPhotoUrl != null && mPhotoUrl.length() > 0 && (new File(mPhotoUrl)).exists()) {
        	 // 先只读取尺寸,按长边缩到约100像素作缩略图
        	 BitmapFactory.Options opts = new BitmapFactory.Options();
        	 // This first decode only fills outWidth and outHeight; the second decode below loads
        	 // the pixels.
        	 opts.inJustDecodeBounds = true;
        	 Bitmap bmp = BitmapFactory.decodeFile(mPhotoUrl, opts);

        	 opts.inJustDecodeBounds = false;
             opts.inSampleSize = 1;
 			 // The sample size is ceil(longer side / 100) when that side is at least 100. For
 			 // example, 1024x768 gives ceil(10.24) = 11, while 80x60 keeps 1; equal sides take the
 			 // height branch.
 			 if(opts.outWidth > opts.outHeight) {
 				 if(opts.outWidth >= 100) {
 		        	 opts.inSampleSize = (int) Math.ceil(opts.outWidth / 100.0);
 				 }
 			 } else {
 				 if(opts.outHeight >= 100) {
 		        	 opts.inSampleSize = (int) Math.ceil(opts.outHeight / 100.0);
 				 }
 			 }
         
        	 bmp = BitmapFactory.decodeFile(mPhotoUrl, opts);
	         // The decoded bitmap is recycled once it has been encoded into thumbData.
	         msg.thumbData = bmpToByteArray(bmp, true);
        } else {
	         Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	         msg.thumbData = bmpToByteArray(thumb, true);
        }
          
         SendMessageToWX.Req req = new SendMessageToWX.Req();
         req.transaction = buildTransaction("webpage");
         req.message = msg;
         // Type 0 sends to a chat session; any other value sends to the timeline.
         if(type == 0) {
        	 req.scene = SendMessageToWX.Req.WXSceneSession;
         } else {
        	 req.scene = SendMessageToWX.Req.WXSceneTimeline;
         }
         
         // sendReq returning false only produces a toast; nothing is retried.
         if(!api.sendReq(req)){
        	 Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
         }
    }
    
    /**
     * Encodes the bitmap as PNG into a byte array. With needRecycle true the bitmap is recycled,
     * so the caller must not use it afterwards.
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
    	// For example, "webpage" becomes "webpage" followed by the current millisecond count; a
    	// null type yields only the digits.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
    public void shareToQQ(int type){
    	Bundle params = new Bundle();
        String strTitle = mArticle.getTitle();
        String strUrl = mArticle.getUrl();
        // Same ".xml" to ".html" rewrite as in shareToWX.
        int index = strUrl.indexOf(".xml");
        if(index != -1){
    		char ch[] = new char[index];
    	    strUrl.getChars(0, index, ch, 0);
    	    strUrl = String.valueOf(ch) + ".html";
        }
        
        String strSummary;
        try {
        	strSummary = mArticle.getDescription();
        	// A summary over 40 characters becomes characters 1 through 36 plus "...". A null
        	// description throws a NullPointerException, which is caught so the title is used
        	// instead.
        	if(strSummary.length() > 40) {
        		strSummary = strSummary.substring(1, 37) + "...";
        	}
        } catch (NullPointerException e)
        {
        	strSummary = mArticle.getTitle();
        	e.printStackTrace();
        }
        String strImageUrl = mArticle.getImgSrc();
        if(strImageUrl != null) {
        	strImageUrl.length();
        }
        
        // Relative image paths get the site host prepended; null stays null and is passed on as
        // null.
        if(strImageUrl != null && !strImageUrl.startsWith("http://")) {
        	strImageUrl = "http://cms.newsportal.example" + strImageUrl;
        }
       
    	//分享给QQ好友
        if(type == 0) {
    		// Friend sharing goes through mQQShare with the default share type and an extension
    		// flag of 0.
    		params.putString(QQShare.SHARE_TO_QQ_TITLE, strTitle);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, strUrl);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, strSummary);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, strImageUrl);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0x00);
            mQQShare.shareToQQ(this, params, new IUiListener() {
                @Override
                public void onCancel() {}

                @Override
                public void onComplete(Object arg0) {
                	   Toast.makeText(PhotoNewsActivity.this, "已成功分享至QQ好友", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(UiError arg0) {
                	Toast.makeText(PhotoNewsActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
                }
            });
    	} else {
    		//分享到QQ空间
        	Bundle params2 = new Bundle();
	        // Qzone sharing goes through mTencent with req_type 1; the image list is added only
	        // for a non-empty image URL.
	        params2.putInt("req_type", 1);
	        params2.putString(QQShare.SHARE_TO_QQ_TITLE, strTitle);
	        params2.putString(QQShare.SHARE_TO_QQ_SUMMARY, strSummary);
	        params2.putString(QQShare.SHARE_TO_QQ_TARGET_URL, strUrl);
	        if(strImageUrl != null && strImageUrl.length() > 0) {
	        	ArrayList<String> imageUrls = new ArrayList<String>();
		        imageUrls.add(strImageUrl);
		        params2.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
	        }
	        mTencent.shareToQzone(this, params2, new IUiListener() {
	            @Override
	            public void onCancel() {}
	
	            @Override
	            public void onComplete(Object arg0) {
	            	Toast.makeText(PhotoNewsActivity.this, "已成功分享至QQ空间", Toast.LENGTH_SHORT).show();
	            }
	
				@Override
				public void onError(UiError arg0) {
					Toast.makeText(PhotoNewsActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
				}
	        });
    	}
    }
    
    /**
     * 图片新闻图片适配器
     *
     */
    public class MyGalleryAdapter extends BaseAdapter {		
		private Context context;

		public MyGalleryAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return mNewsPhotoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNewsPhotoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The field is overwritten on every call, so it holds the view most recently returned
			// by getView.
			mPhotoImageView = null;
			
			if(convertView == null){
				// New views take the gallery's screen dimensions; a recycled convertView is cast
				// back and must be a PhotoImageView.
				mPhotoImageView = new PhotoImageView(context, mMygalleay.getScreenWidth(), mMygalleay.getScreenHeight());
				mPhotoImageView.setLayoutParams(new android.widget.Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			}else{
				mPhotoImageView  = (PhotoImageView) convertView;
			}
			
			// The placeholder is decoded on every call and shows until the cache loader delivers
			// the real bitmap.
			mPhotoImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_image));
			
			// onLoad draws into the targetView it is handed and then replaces the download
			// button's touch listener. The button therefore does nothing until at least one image
			// has loaded.
			mCacheImageLoader.loadImage(mNewsPhotoList.get(position).getImageSrc(), mPhotoImageView, false, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					((PhotoImageView) targetView).setImageBitmap(bitmap);
								
					mImageViewDownload.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//行为采集 --下载
							action("04",mColumnId,mColumnName);
								if(mUpSuccessFlag) {
									// Both files use the name derived from mPhotoUrl, the selected
									// photo. The copy happens only when the download file does not
									// exist yet, followed by a media-scanner broadcast so the
									// image becomes visible to other apps; an existing file shows
									// download_failed.
									File mySrcFile = new File(Settings.CACHE_PATH, FileUtils.getFileFullNameByUrl(mPhotoUrl));
									File myDestFile = new File(Settings.DOWNLOAD_PATH, FileUtils.getFileFullNameByUrl(mPhotoUrl));
						
									if(!myDestFile.exists()) {
										FileUtils.copyFile(mySrcFile, myDestFile);
										Uri localUri = Uri.fromFile(myDestFile);
										Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
										sendBroadcast(localIntent);
										
										Toast.makeText(PhotoNewsActivity.this, R.string.download_success, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(PhotoNewsActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
									}
								} 
							return false;
						}
					});
				}
			});
			
			return mPhotoImageView;
		}
	}
    
    /**
	 * 加载評論總人数异步任务
	 */
	private class GetCommentCountTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... param){
			String strCount;
			/** 新闻评论请求的参数对象 */
			NewsCommentListParam mNewsCommentListParam = new NewsCommentListParam();
			JSONAccessor mJsonAccessor = new JSONAccessor(PhotoNewsActivity.this, 2);
			// The comment type value is 7 for the service module and 4 otherwise.
			if(mModuleId==R.id.service_module){
				mNewsCommentListParam.setTypeValue(String.valueOf(7L));
			}else{
				mNewsCommentListParam.setTypeValue(String.valueOf(4L));
			}
			String url = "http://cms.newsportal.example/api/CommentApi/GetCommentsCount/" + mArticle.getId();
			// The count comes back as the raw response string, or null if the request yields
			// nothing.
			strCount = mJsonAccessor.execute(url, mNewsCommentListParam,String.class);

			return strCount;
		}

		@Override
		protected void onPostExecute(String count){
			super.onPostExecute(count);
			// Null, empty or "0" shows blank text, which the handlers in onActivityResult treat as
			// a starting count of zero.
			if(count == null || count.length() <= 0 || "0".equals(count)) {
				mTxtCount.setText("");
			} else {
				mTxtCount.setText(count);
			}
		}
	}
}
