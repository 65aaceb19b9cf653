/*
 * Shows one news article fetched in the background, lets the user move through a list of articles
 * by swiping, and offers sharing, favorites and a text-size choice. The launching Intent supplies
 * a 1-based NEWS_POSITION and a NEWS_DATA_LIST; GetNewsContentTask uses position-1 to pick the
 * entry whose HTML path is fetched into a ServiceNewsContent. The fetched fields are copied into
 * member fields, which setNewsContent, shareToWX and the share dialog all read later. action()
 * reports each load, favorite toggle and share through ActionTask. Touches on the scroll view hide
 * or show the title and foot bars, and horizontal swipes either open the next article or close the
 * screen.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.ServiceNewsContent;
import com.raltetix.news.harb.db.dao.FavoriteServiceDao;
import com.raltetix.news.harb.net.StaticAccessor;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.TitleBar;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.obdedex.lib.util.FileUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance shows a single article; going to the next one starts a new instance and finishes
 * this one instead of reloading in place.
 */
public class ServiceNewsContentActivity extends SlipRightActivity{
	private String mNewsId;
	private ScrollView mContentScrollView;
	private TitleBar mTitleBar;
	private ImageView mPhotoImage;
	private TextView mNewsTitleText;
	private TextView mNewsContentText;
	private TextView mNewsTimeText;
	private TextView mNewsSourceText;
	private ImageButton mShareButton;
	private ImageButton mCollectionButton;
	private ImageButton mFontSizeZoomButton;
	private ServiceNewsContent mServiceNewsContent;
	private LinearLayout mLogoLayout; 
	private RelativeLayout mPhotoLayout;
	private CacheImageLoader mCacheImageLoader;
    private LinearLayout mRelativeNewsLayout;
    private LinearLayout mFootBar;
	private View mDivider;
    private float mStartY;
    private float mEndY;
    private float mStartX;
    private float mEndX;
    /**
     * True while the title bar and foot bar are visible; the scroll touch handler reads it so that
     * each bar change happens only once per direction.
     */
    private boolean showFlag=true;
    private boolean mNewsIsCollect;
    private String mNewsSource;
    private String mNewsContent;
    private String mNewsTime;
    private String mNewsTitle;
    /**
     * 1-based index into mNewsDataList, so the current entry is always
     * mNewsDataList.get(mNewsPosition - 1).
     */
    private int mNewsPosition;
    private String mPhotoUrl;
    private String mNewsContentUrl;
    /**
     * Filled by GetNewsContentTask from the fetched content; the first photo becomes the header
     * image and the whole list goes to RelatedPicturesActivity.
     */
    private List<NewsPhoto> mNewsPhotoList =new ArrayList<NewsPhoto>();
    private List<ServiceNewsContent> mServiceNewsContentList =new ArrayList<ServiceNewsContent>();
    private List<News> mRelativeNewsList=new ArrayList<News>();
    /**
     * Related items of type 1 and type 2 are split into these two lists so that a related item's
     * position is counted within its own type only.
     */
    private List<News> mTextNewsList=new ArrayList<News>();
    private List<News> mPhotoNewsList=new ArrayList<News>();
    private List<News> mNewsDataList =new ArrayList<News>();
    private List<String> mPhotoUrlList=new ArrayList<String>();
    private String mColumnName;
    private long mColumnId;
    
    private final String ID="Id";
    private final String PARENT_NEWS_ID="ParentNewsId";
	/**
	 * Created only when the share button is clicked; shareToWX relies on it, so it must not be
	 * called before that dialog has set it up.
	 */
	private IWXAPI api;
	private AlertDialog mAlertDialog;
	/**
	 * Text-size choice: 1, 2 and 3 map to 21, 18 and 15 sp in initDialog; the value is kept only
	 * for this screen.
	 */
	private int mFontSize = 2;
    public ServiceNewsContentActivity(){
    	super();
    }
	/**
	 * Reads the extras before findView, because findView starts the fetch task and that task
	 * indexes mNewsDataList with mNewsPosition. A missing NEWS_POSITION defaults to 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.news_content_layout);
        mNewsId=getIntent().getStringExtra("NEWS_ID");
        mNewsPosition = getIntent().getIntExtra("NEWS_POSITION", 0);
        mNewsDataList= getIntent().getParcelableArrayListExtra("NEWS_DATA_LIST");	
        mColumnName = getIntent().getStringExtra("INTENT_COLUMN_NAME");
        mColumnId=getIntent().getLongExtra("INTENT_COLUMN_ID", 0);
        mCacheImageLoader = new CacheImageLoader(this);
		findView();
        initView();
	}	
    /**
     * Binds all views, then starts the content fetch last, because the task's onPreExecute runs
     * right away on this thread and already uses mLogoLayout and mDivider.
     */
    private void findView(){
    	mTitleBar=(TitleBar)findViewById(R.id.title_bar);
    	mTitleBar.setTitle("");
    	mTitleBar.setOnBackClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View arg0) {
		     finish();
			}
    	});
    	mFootBar=(LinearLayout)findViewById(R.id.foot_bar);
    	mNewsTitleText=(TextView)findViewById(R.id.news_title);
    	mNewsTimeText=(TextView)findViewById(R.id.news_time);
    	mNewsSourceText=(TextView)findViewById(R.id.news_source_text);
    	mNewsContentText=(TextView)findViewById(R.id.news_content);
    	mPhotoImage=(ImageView)findViewById(R.id.photo);
    	mPhotoLayout=(RelativeLayout)findViewById(R.id.photo_layout);
    	mLogoLayout=(LinearLayout)findViewById(R.id.logo_layout);
    	mDivider=findViewById(R.id.divider);
    	mRelativeNewsLayout=(LinearLayout) findViewById(R.id.relative_news_layout);
        mShareButton=(ImageButton)findViewById(R.id.share_btn);
        mCollectionButton=(ImageButton)findViewById(R.id.collect_btn);
        mFontSizeZoomButton=(ImageButton)findViewById(R.id.font_btn);
        mContentScrollView=(ScrollView)findViewById(R.id.content_scroll);
    	new GetNewsContentTask().execute();
    }
    /**
     * Attaches the share, favorite and font handlers, plus the gesture handler on the scroll view.
     */
    private void initView(){
    	mShareButton.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
                api = WXAPIFactory.createWXAPI(ServiceNewsContentActivity.this, null);
				api.registerApp("WX_APP_ID_PLACEHOLDER");
				// Dialog indices 2 and 3 go through the WX SDK (chat and timeline); indices below
				// 2 go to ShareNewsActivity with the index passed as the platform.
				final String[] mShares=getResources().getStringArray(R.array.shareo_source);
                AlertDialog.Builder builder=new AlertDialog.Builder(ServiceNewsContentActivity.this).setTitle(R.string.share_news_to).setItems(mShares, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						if(which==2){
							if(!api.isWXAppInstalled()){
								Toast.makeText(ServiceNewsContentActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
							}else{
								shareToWX(0);
							}
						}else if(which==3){
							if(!api.isWXAppSupportAPI()){
						     	Toast.makeText(ServiceNewsContentActivity.this,"不支持朋友圈分享", Toast.LENGTH_SHORT).show();
			    			}else{	
			    				shareToWX(1);
			    			}							
						}else if(which<2){
					      if(which==0){
					    	  mColumnId=Integer.parseInt("1");
					    	  mColumnName="新浪";
					    	  action("03");
					      }else if(which==1){
					    	  mColumnId=Integer.parseInt("3");
					    	  mColumnName="腾讯";
					    	  action("03");
					      }else if(which==2){
					    	  mColumnId=Integer.parseInt("2");
					    	  mColumnName="人人";
					    	  action("03");
					      }
					      Intent intent = new Intent();
						  intent.setClass(ServiceNewsContentActivity.this, ShareNewsActivity.class);  
						  intent.putExtra("NEWS_ADDRESS", mNewsContentUrl);
						  intent.putExtra("NEWS_TYPE", 1); //NewsType是新闻类型
						  intent.putExtra("SHARE_ADDRESS",which ); //which是分享平台
						  intent.putExtra("NEWS_CONTENTS", mNewsContent); 
						  intent.putExtra("PHOTO_NEWS_URL", mPhotoUrl);
					      startActivity(intent);	 
						}	
					}
    		    }).setNegativeButton(R.string.cancel, null);
                builder.show();	

			}
    	});
    	
    	
    	mCollectionButton.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				action("02");
				collectionNews();
			}     		
    	});
    	
    	mFontSizeZoomButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
 			   // The dialog is stored in mAlertDialog so the radio button listeners set up in
 			   // initDialog can dismiss it after a choice.
 			   View mAlertDialogView = getLayoutInflater().inflate(R.layout.settings_texttype_window_layout, null);
 			   mAlertDialog = new AlertDialog.Builder(ServiceNewsContentActivity.this)
 			                                 .setTitle(R.string.text_type).setView(mAlertDialogView).show();				
 			   initDialog(mAlertDialogView);								
			}
		});
    	
    	// Vertical moves of more than 10 px hide the bars when scrolling up and show them when
    	// scrolling down. On release, a horizontal travel of more than 200 px goes to the next
    	// article when swiping left and closes the screen when swiping right. For example,
    	// starting at x=500 and lifting at x=250 travels 250 px left and calls goNextNews.
    	mContentScrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = event.getY();
                    mStartX =event.getX();
                    // Setting mEndX to the start point means a tap without any move reads as zero
                    // horizontal travel on ACTION_UP.
                    mEndX = mStartX;
                    break;    
                case MotionEvent.ACTION_MOVE:
                    mEndY = event.getY();
                    mEndX = event.getX(); 
                  if(Math.abs(mEndY-mStartY)>10&&mEndY<mStartY&&showFlag ){
                	  setTitleAndFootVisibility(false);
                	  showFlag=showFlag?false:true; 	  
                  }else if(Math.abs(mEndY-mStartY)>10 && mEndY>mStartY &&!showFlag){
                	  setTitleAndFootVisibility(true);
                	  showFlag=showFlag?false:true; 
                  }
                  break;  
                case MotionEvent.ACTION_UP:
                	if(Math.abs(mEndX-mStartX)>200&&mEndX<mStartX){//左滑：下一条
                		goNextNews();
                	}else if(Math.abs(mEndX-mStartX)>200&&mEndX>mStartX){//右滑：返回
                		finish();
                	}
                default:  
                    break;              
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
			}  		
    	});
    }

    /**
     * Checks the radio button that matches mFontSize, so the dialog shows the current choice; each
     * button then applies its size and closes the dialog.
     */
    private void initDialog(View convertView) {
     	RadioButton mTextSize1 = (RadioButton)convertView.findViewById(R.id.text_type1);
     	RadioButton mTextSize2 = (RadioButton)convertView.findViewById(R.id.text_type2);
     	RadioButton mTextSize3 = (RadioButton)convertView.findViewById(R.id.text_type3);
 
     	if(mFontSize == 1){
     		mTextSize1.setChecked(true);
     	}else if(mFontSize == 2){
     		mTextSize2.setChecked(true);
     	}else if(mFontSize == 3){
     		mTextSize3.setChecked(true);
     	}
     	
     	//点击事件    	
     	mTextSize1.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				mFontSize = 1;
    		   mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
 				mAlertDialog.dismiss();
 			}
 		});
     	mTextSize2.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				mFontSize = 2;
 			   mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
 				mAlertDialog.dismiss();
 			}
 		});
     	mTextSize3.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				mFontSize = 3;
    		   mNewsContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
 				mAlertDialog.dismiss();
 			}
 		});		
    }
    
    /**
     * Because mNewsPosition is 1-based, it equals size() on the last entry. For example, at
     * position 3 of 5 it becomes 4, the id is read from index 3, and a fresh instance is started
     * with the same list and column.
     */
    private void goNextNews(){
      	if(mNewsPosition!=mNewsDataList.size()){
       		mNewsPosition +=1;	
          	mNewsId=mNewsDataList.get(mNewsPosition-1).getId();
    		Intent intent = new Intent();
    		intent.setClass(ServiceNewsContentActivity.this, ServiceNewsContentActivity.class);
    		intent.putExtra("NEWS_ID", mNewsId);
    		intent.putExtra("NEWS_POSITION", mNewsPosition);
    		intent.putExtra("INTENT_COLUMN_NAME", mColumnName);
    		intent.putExtra("INTENT_COLUMN_ID", mColumnId);
    		intent.putParcelableArrayListExtra("NEWS_DATA_LIST", (ArrayList<? extends Parcelable>) mNewsDataList);
    		startActivity(intent);	
          	// Finishing right after startActivity replaces this screen, so Back does not step back
          	// through every article already read.
          	finish();
          	Toast.makeText(ServiceNewsContentActivity.this,getString(R.string.now_page,mNewsPosition), Toast.LENGTH_SHORT).show();           		
        }else if(mNewsPosition==mNewsDataList.size()){
          	Toast.makeText(ServiceNewsContentActivity.this,getString(R.string.end_page), Toast.LENGTH_SHORT).show(); 
        } 
    }
    /**
     * Shows the logo while loading, fetches and parses the article off the UI thread, then fills
     * the views on the UI thread.
     */
    private class GetNewsContentTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			setLogoLayoutVisiblity(true);
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {		
			 Boolean succeeded = false;
				// The lists are cleared first, so a repeated run does not add items twice.
				mNewsPhotoList.clear();
				mServiceNewsContentList.clear();
				mRelativeNewsList.clear();
			 // The request URL is a fixed base plus the HTML content path of the current list
			 // entry.
			 mNewsContentUrl = "http://cmsapi.news.example"+mNewsDataList.get(mNewsPosition-1).getHtmlContentUrl();
				StaticAccessor apiAccessor = new StaticAccessor(ServiceNewsContentActivity.this);
				// A null result means the fetch or parse failed, so the task reports false and no
				// content is shown.
				mServiceNewsContent=apiAccessor.execute(mNewsContentUrl, new Object(), ServiceNewsContent.class);
				if(mServiceNewsContent!=null){ 
				        // The fetched object is given the list's news id, because collectionNews
				        // later deletes the favorite by this id.
				        mServiceNewsContent.setId(String.valueOf(mNewsId));
					if(mServiceNewsContent.getListMobilePhoto()!=null){
						mNewsPhotoList.addAll(mServiceNewsContent.getListMobilePhoto());
					}
					if(mServiceNewsContent.getRelativeNews()!=null){
						mRelativeNewsList.addAll(mServiceNewsContent.getRelativeNews());
					}
					mNewsContent=mServiceNewsContent.getContent();
					mNewsTitle=mServiceNewsContent.getTitle();
					mNewsTime=mServiceNewsContent.getPublishDateTime();
					mNewsSource=mServiceNewsContent.getNewsSource();
					// This DB lookup runs on the background thread; its result in mNewsIsCollect
					// is applied to the button in onPostExecute.
					checkCollectNews(mNewsId);
					succeeded = true;
				}
				return succeeded;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setLogoLayoutVisiblity(false);
			if(result){
                setNewsContent();
                action("01");  
			}
            // The favorite button state is refreshed even after a failed load, so it still shows
            // the value from the last check.
            setCollectionButtonState(mNewsIsCollect);
		}	
		
	}

	/**
	 * The logo and divider are shown one at a time: the logo while loading, the divider once
	 * loading is done.
	 */
	private void setLogoLayoutVisiblity(boolean isVisibility){
	    mLogoLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
	    mDivider.setVisibility(isVisibility?View.GONE : View.VISIBLE);	
	}

    /**
     * Copies the fetched fields into the views. Text that is empty or missing keeps whatever the
     * layout shows, and a missing source falls back to the app name.
     */
    private void setNewsContent(){
    	  mNewsTitleText.setText(mNewsTitle);	
		if (mNewsTime!=null && mNewsTime.length()!=0){		
			// Keeps the first 19 characters, so the time string must be at least that long.
			mNewsTimeText.setText(mNewsTime.substring(0, 19));	
		}else if(mServiceNewsContent.getLastUpdateTime()!=null){
			mNewsTimeText.setText(mServiceNewsContent.getLastUpdateTime().substring(0, 19));	
		}
		if (mNewsSource !=null && mNewsSource.length()!=0 ){	
			mNewsSourceText.setText(getString(R.string.news_source,mNewsSource));
		}else{		    		       
		    mNewsSourceText.setText(getString(R.string.news_source,getString(R.string.app_name)));   			      	
		}
		if (mNewsContent!=null && mNewsContent.length()!=0){
		   mNewsContentText.setText(mNewsContent);	
		}
		// Only the first photo is shown. The loader draws it as the view background, and mPhotoUrl
		// is set to its cache file path so that sharing can attach a thumbnail.
		if(mNewsPhotoList.size()>0&&mNewsPhotoList.get(0).getImageSrc()!=null){
			mPhotoLayout.setVisibility(View.VISIBLE);	    
			mCacheImageLoader.loadImage(mNewsPhotoList.get(0).getImageSrc(), mPhotoImage, false, new ImageLoader.OnLoadListener() {			
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			});
             mPhotoUrl=Settings.CACHE_PATH+File.separator+FileUtils.getFileFullNameByUrl(mNewsPhotoList.get(0).getImageSrc()); 		
			 mPhotoLayout.setOnClickListener(new OnSingleClickListener(){
				@Override
				public void doOnClick(View v) {
					Intent it=new Intent();
					it.setClass(ServiceNewsContentActivity.this, RelatedPicturesActivity.class);
					it.putParcelableArrayListExtra("INTENT_LIST_TUPIAN", (ArrayList<? extends Parcelable>) mNewsPhotoList);
	    			startActivity(it);
				}
			 });				                    
		}
        setRelativedNews();	
        
    }
    
    /**
     * Adds one underlined TextView per related item, tagged with its index in mRelativeNewsList.
     * It also sorts the items into the text and photo lists that the touch listener later uses.
     */
    private void setRelativedNews(){
    	if(mRelativeNewsList.size()>0){
    		mRelativeNewsLayout.setVisibility(View.VISIBLE);	  
    		
    		for (int i = 0; i < mRelativeNewsList.size(); i++) {
 		 		TextView textView = new TextView(this);
 		 		textView.setTextColor(Color.BLUE);
 				textView.setText(mRelativeNewsList.get(i).getTitle());
 				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
 				textView.setTag(i);
 				textView.setOnTouchListener(relativewNewsListener);
 				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
 				textView.setPadding(2, 3, 5, 3);
 				mRelativeNewsLayout.addView(textView);
 				if(mRelativeNewsList.get(i).getNewsType()==1){
 					mTextNewsList.add(mRelativeNewsList.get(i));
 				}else if(mRelativeNewsList.get(i).getNewsType()==2){
 					mPhotoNewsList.add(mRelativeNewsList.get(i));
 				}
 			}
    		
    	}else{
    		mRelativeNewsLayout.setVisibility(View.GONE);	
    	}
    }
    /**
     * Uses the tag to find the touched related item, then opens either NewsContentActivity for
     * type 1 or PhotoNewsActivity for type 2, with a position counted within that type's list. It
     * reacts to every touch event it receives.
     */
    private View.OnTouchListener relativewNewsListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {  	
			if(mRelativeNewsList!=null &&mRelativeNewsList.size()!=0 ){
				String newsId=mRelativeNewsList.get((Integer) v.getTag()).getId();
				if ( mRelativeNewsList.get((Integer) v.getTag()).getNewsType() == 1) {// 图文新闻
					int position=findNewsPosition(newsId,mTextNewsList);
					goTextNewsContent(position,newsId,mTextNewsList);

				}else if( mRelativeNewsList.get((Integer) v.getTag()).getNewsType() == 2) {// 图片新闻
					int position=findNewsPosition(newsId,mPhotoNewsList);
					goPhotoNewsContent(position,newsId,mPhotoNewsList);
				}	
			}
			return false;	     
		}
	};
	
	/**
	 * Returns the 1-based index of the last entry whose getId() is == to newsId, or 0 when none
	 * is. This follows the NEWS_POSITION convention, where the receiver reads position-1.
	 */
	private int findNewsPosition(String newsId,List<News> newsDataList){
		int position=0;
		for(int i=0;i< newsDataList.size();i++){
		    if(newsDataList.get(i).getId()==newsId){
			      position=i+1;
		   }
	    }
		return position;
	}
    /**
     * Passes the type-filtered list as NEWS_DATA_LIST, so swiping inside the opened screen moves
     * only through related items of that type.
     */
    private void goTextNewsContent(int position,String mNewsId,List<News> mColumnNewsDataList) {
  		Intent intent = new Intent();
  		intent.setClass(ServiceNewsContentActivity.this, NewsContentActivity.class);
  		intent.putExtra("NEWS_ID", mNewsId);
  		intent.putExtra("NEWS_POSITION",position);
  		intent.putParcelableArrayListExtra("NEWS_DATA_LIST", (ArrayList<? extends Parcelable>) mColumnNewsDataList);
  		startActivityForResult(intent, 0);	
    }
    private void goPhotoNewsContent(int position,String mNewsId,List<News> mColumnNewsDataList) {
		Intent intent = new Intent();
		intent.setClass(ServiceNewsContentActivity.this, PhotoNewsActivity.class);
		intent.putExtra("NEWS_ID", mNewsId);
		intent.putExtra("NEWS_POSITION",position);
  		intent.putParcelableArrayListExtra("NEWS_DATA_LIST", (ArrayList<? extends Parcelable>) mColumnNewsDataList);  
		startActivityForResult(intent, 0);	
  }
    
	/**
	 * A SQLException is only printed, and mNewsIsCollect keeps its previous value.
	 */
	private void checkCollectNews(String newsId) {
    	try {
			FavoriteServiceDao favoriteServiceDao = new FavoriteServiceDao(getHelper());
			mNewsIsCollect = favoriteServiceDao.idExists(newsId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
 
    /**
     * The title bar and foot bar always change together.
     */
    private void setTitleAndFootVisibility(boolean isShowed){
    	if(isShowed){
    		mTitleBar.setVisibility(View.VISIBLE);
    		mFootBar.setVisibility(View.VISIBLE);  		
    	}else{
    		mTitleBar.setVisibility(View.GONE);
    		mFootBar.setVisibility(View.GONE);  		
    	}	
    }
    /**
     * Toggles the favorite state when content has loaded; without loaded content it only refreshes
     * the button. Adding saves the current list entry, and removing deletes by the id that was set
     * on the fetched content.
     */
    private void collectionNews(){
      	if(mServiceNewsContent!=null){
     	  if(!mNewsIsCollect){
    		  mNewsIsCollect = true;
    		try {
   				FavoriteServiceDao favoriteServiceDao = new FavoriteServiceDao(getHelper());
   				favoriteServiceDao.create(mNewsDataList.get(mNewsPosition-1));
   			} catch (SQLException e) {
   				e.printStackTrace();
   			}
     		  Toast.makeText(ServiceNewsContentActivity.this,getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
     	  }else{
     		   mNewsIsCollect =false; 
				try {
					FavoriteServiceDao favoriteServiceDao = new FavoriteServiceDao(getHelper());
					favoriteServiceDao.deleteById(mServiceNewsContent.getId());
				} catch (SQLException e) {
					e.printStackTrace();
				}
     		  Toast.makeText(ServiceNewsContentActivity.this,getString(R.string.cancel_collection), Toast.LENGTH_SHORT).show();
     	  }
     	}
     	setCollectionButtonState(mNewsIsCollect);
    }
	
    private void setCollectionButtonState(boolean isCollected) {
   	    if(isCollected)
   			mCollectionButton.setBackgroundResource(R.drawable.collect_content_h);
   		else
   			mCollectionButton.setBackgroundResource(R.drawable.collect_content);
    }
   
    /**
     * Builds one ActionParam from the user, the device, the current article and the column fields,
     * then sends it with ActionTask. The callers pass "01" after a load, "02" on a favorite toggle
     * and "03" on a share.
     */
    private void action(String actionType){     
   	  ActionParam actionParam=new ActionParam();
   	  actionParam.setUidx(AppContents.getUserInfo().getUserId());
   	  actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
   	  actionParam.setTokenId(getTelephonyDeviceId());
   	  actionParam.setActionType(actionType);
   	  actionParam.setArticleIdx(mNewsId);
   	  actionParam.setTableIdx(mNewsId);
        	actionParam.setIsImage("0");
   	  actionParam.setTitle(mNewsTitle); 
   	  actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
   	  actionParam.setColumnName(mColumnName);
   	  actionParam.setColumnIdx(mColumnId);
   	  actionParam.setModelIdx("02");
   	  actionParam.setTableIdx(mNewsId);
   	  actionParam.setNewsPaperGroupIdx("1267");
   	  new ActionTask(ServiceNewsContentActivity.this).execute(actionParam);
   }
   
	/**
	 * Falls back to a fixed 15-character string when the telephony service returns no device id.
	 */
	private String getTelephonyDeviceId(){
		String deviceId;
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getDeviceId() != null)	deviceId=tm.getDeviceId();
		else	deviceId="000000000000000";
		return deviceId;
	}
	/**
	 * Sends the article as a web page to the WX SDK; type 0 picks the chat scene and any other
	 * value picks the timeline. It writes back to mNewsContentUrl and mNewsContent, so later
	 * shares from this screen use the changed values.
	 */
	public void shareToWX(int type){
		WXWebpageObject webpage = new WXWebpageObject();	
		// 将 .xml 地址换成对应的 .html 页面地址
		int pos = mNewsContentUrl.indexOf(".xml");
		 if (pos!=-1){	
			char[] buf = new char[pos]; 
			mNewsContentUrl.getChars(0, pos, buf, 0); 
			mNewsContentUrl=String.valueOf(buf) +".html";	
		} 		 
        webpage.webpageUrl = mNewsContentUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);	
		msg.title="";				
		// Text longer than 116 characters is replaced by characters 1 to 116 plus "...".
		if (mNewsContent!=null && mNewsContent.length()>116){
	        mNewsContent=mNewsContent.substring(1, 117)+"...";
		}		
		msg.description = mNewsContent;
        // The first decode reads only the size. The sample size then brings the longer side to
        // about 100 px; for example, an 800x600 photo gets ceil(800/100) = 8 and decodes at about
        // 100x75. Sides under 100 keep a sample size of 1. Without a cached photo, the launcher
        // icon is used instead.
        if (mPhotoUrl!=null&&mPhotoUrl.length()>0&&new File(mPhotoUrl).exists()){
           BitmapFactory.Options options = new BitmapFactory.Options();
    	   options.inJustDecodeBounds = true;
      	   Bitmap photoBmp = BitmapFactory.decodeFile(mPhotoUrl, options);
           options.inJustDecodeBounds = false;             
    	   int sampleSize = 1;          
           int sampleSmallSize=100;
    	   if (options.outWidth > options.outHeight) {             
        	  if(options.outWidth>=sampleSmallSize){
            	   sampleSize = (int) Math.ceil(options.outWidth/(sampleSmallSize*1.0));             
        	   }                 
    	   } else {               
        	  if(options.outHeight>=sampleSmallSize){
            	   sampleSize = (int) Math.ceil(options.outHeight/(sampleSmallSize*1.0));    
        	   }                  
           }           
           options.inSampleSize = sampleSize;  
           photoBmp = BitmapFactory.decodeFile(mPhotoUrl, options); 
           msg.thumbData = bmpToByteArray(photoBmp, true);
        }else{ 
		   Bitmap thumb= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
           msg.thumbData = bmpToByteArray(thumb, true);
        }
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;				
		if(type==0){
			req.scene=SendMessageToWX.Req.WXSceneSession;
		}else{
			req.scene=SendMessageToWX.Req.WXSceneTimeline;
		}
    	// sendReq returns false when the request could not be handed off, and a short error toast
    	// is shown.
    	if(!api.sendReq(req)){
    		Toast.makeText(ServiceNewsContentActivity.this, "出错啦", Toast.LENGTH_SHORT).show();  
    	}	
	}
	
	/**
	 * Encodes the bitmap as PNG, which ignores the quality value. When needRecycle is true, the
	 * bitmap is recycled and must not be used by the caller afterward.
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
	/**
	 * Adds the current time in milliseconds to the type, giving each request its own transaction
	 * tag; a null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}   
}
