/*
 * Shows a pushed photo news item, received through the intent, as a full-screen gallery with
 * collect and download actions. onCreate reads the serialized NewsContent and calls find, which
 * attaches the adapter and starts GetNewsPhotoContentTask. That task gives the item a random
 * numeric id, saves the article, its photos and their relations, fills mNewsPhotoList, and loads
 * the favorite and read state. onPostExecute refreshes the adapter and sets mUpSuccessFlag, which
 * gates the collect and download handlers. The gallery selection listener keeps the counter,
 * caption, title and mPhotoUrl in step with the photo on screen.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.BaseNewsContent;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.NewsPhotoRelation;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.db.dao.NewsDetailDao;
import com.raltetix.news.harb.db.dao.NewsPhotoDao;
import com.raltetix.news.harb.db.dao.NewsPhotoRelationDao;
import com.raltetix.news.harb.db.dao.NewsReadDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.PhotoImageView;
import com.raltetix.news.harb.view.PhotosGallery;
import com.obdedex.lib.util.FileUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @Description 推送图片新闻activity
 */
public class PushPhotoNewsActivity extends BaseActivity {

  private ImageView mImageViewDelete; // 删除
  private ImageView mImageViewCollect; // 收藏
  private ImageView mImageViewShare; // 分享
  private ImageView mImageViewDownload; // 下载
  private TextView mTextTitle; // 标题
  private TextView mTextInfo; // 图片内容
  private TextView mTextHowmach; // 当前位置
  private PhotosGallery mMygalleay;
  private MyGalleryAdapter mAdapter;

  /**
   * Cache path of the selected photo, set in onItemSelected; the download handler uses only its
   * file name.
   */
  private String mPhotoUrl;
  private String mNewsContentUrl;
  private NewsPhotoRelationDao mNewsPhotoRelationDao;
  private NewsPhotoDao mNewsPhotoDao;
  private NewsDetailDao mNewsDetailDao;
  private NewsContent mNewsContents;
  private Article mNews;
  /**
   * Random non-negative id made in the background task; it serves as the article id, the read
   * marker and the id reported by action.
   */
  private String mNewsId;
  /**
   * Toggled by collectionNews; its starting value comes from selectCollectNews.
   */
  private boolean mNewsIsCollect;
  PhotoImageView mPhotoImageView;
  private String mNewsTitle; // 新闻标题
  private final String NEWS_ID = "NewsId";
  private final String ID = "Id";
  /**
   * Set in onPostExecute to whether mNews was built; until then collect touches do nothing and
   * download touches only report the action.
   */
  private boolean mUpSuccessFlag = false;
  private CacheImageLoader mCacheImageLoader = new CacheImageLoader(this);
  /**
   * 当前图片的集合
   */
  private List<NewsPhoto> mNewsPhotoList = new ArrayList<NewsPhoto>();

  /**
   * (non-Javadoc).
   * 
   * @see com.raltetix.news.harb.app.BaseActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.picturesfordetails_layout);
    mNewsContents = (NewsContent) getIntent().getSerializableExtra("INTENT_PUSH_NEWS");
    mNewsContentUrl = getIntent().getStringExtra("INTENT_PUSH_URL");
    find();
    initView();
    // Height is the display height minus the status bar; getView reads these values back when it
    // builds each PhotoImageView.
    mMygalleay.setScreenSize(Settings.DISPLAY_WIDTH, Settings.DISPLAY_HEIGHT - Settings.STATUS_BAR_HEIGHT);
  }

  /**
   * 找到各个控件
   */
  public void find() {
    mImageViewDelete = (ImageView) findViewById(R.id.picturesfordetails_delete);
    mImageViewCollect = (ImageView) findViewById(R.id.picturesfordetails_collect);
    mImageViewShare = (ImageView) findViewById(R.id.picturesfordetails_share);
    mImageViewDownload = (ImageView) findViewById(R.id.picturesfordetails_download);
    mTextTitle = (TextView) findViewById(R.id.picturesfordetails_title);
    mTextInfo = (TextView) findViewById(R.id.picturesfordetails_info);
    mTextHowmach = (TextView) findViewById(R.id.picturesfordetails_howmach);
    mMygalleay = (PhotosGallery) findViewById(R.id.picturesfordetails_gallery);
    mAdapter = new MyGalleryAdapter(this);
    mMygalleay.setAdapter(mAdapter);
    // Started before initView, so the list may still be empty when initView writes the counter.
    new GetNewsPhotoContentTask().execute();
  }

  /**
   * 初始化
   */
  public void initView() {
    // May show "1/0" here; the selection listener rewrites the counter once photos arrive.
    mTextHowmach.setText("1/" + mNewsPhotoList.size());
    // 注册监听器
    mMygalleay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position is zero-based, so the third of five photos shows "3/5".
        mTextHowmach.setText(position + 1 + "/" + mNewsPhotoList.size());
        mTextInfo.setText(mNewsPhotoList.get(position).getDescription());
        // The list only gets items when the task built mNews, so mNews is set by the time a
        // selection fires.
        mTextTitle.setText(mNews.getTitle());
        mPhotoUrl = Settings.CACHE_PATH + File.separator
            + FileUtils.getFileFullNameByUrl(mNewsPhotoList.get(position).getImageSrc());
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        return;
      }
    });

    // 删除事件
    mImageViewDelete.setOnClickListener(new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        finish();
      }
    });

    // 收藏
    mImageViewCollect.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Does nothing before the task finishes; returning false leaves the touch unconsumed.
        if (mUpSuccessFlag) {
          action("02", event.getX(), event.getY());
          collectionNews();
        }
        return false;
      }
    });
  }

  /**
   * 收藏功能方法
   */
  private void collectionNews() {
    // Acts as a toggle: the first call saves mNews as a favorite with type 3, the next deletes it
    // by id, and so on.
    if (!mNewsIsCollect) {
      mNewsIsCollect = true;
      FavoriteNewsDao favoriteNewsDao;
      try {
        favoriteNewsDao = new FavoriteNewsDao(getHelper());
        favoriteNewsDao.create(mNews, 3);
      } catch (SQLException e) {
        e.printStackTrace();
      }
      Toast.makeText(PushPhotoNewsActivity.this, getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
    } else {// 取消收藏
      mNewsIsCollect = false;
      FavoriteNewsDao favoriteNewsDao;
      try {
        favoriteNewsDao = new FavoriteNewsDao(getHelper());
        favoriteNewsDao.delete(mNews.getId());
      } catch (SQLException e) {
        e.printStackTrace();
      }
      Toast.makeText(PushPhotoNewsActivity.this, getString(R.string.cancel_collection), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 查询是否收藏
   */
  private void selectCollectNews(String newsId) {
    try {
      FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
      favoriteNewsDao.queryForId(newsId);
      if (favoriteNewsDao.queryForId(newsId) != null) {
        mNewsIsCollect = true;
      } else {
        mNewsIsCollect = false;
      }
      // 是否看过
      NewsReadDao newsReadDao = new NewsReadDao(getHelper());
      if (!newsReadDao.idExists(mNewsId)) {
        newsReadDao.create(mNewsId);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds an ActionParam from the user, location, device id, action code, article id, title and
   * touch point, and sends it through ActionTask; isImage "1" marks it as photo news.
   */
  private void action(String actionType, float x, float y) {
    ActionParam actionParam = new ActionParam();
    actionParam.setUidx(AppContents.getUserInfo().getUserId());
    actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
    actionParam.setTokenId(getTelephonyDeviceId());
    actionParam.setActionType(actionType); // 01阅读02收藏03分享04下载05评论
    actionParam.setArticleIdx(mNewsId);
    actionParam.setIsImage("1");
    actionParam.setTitle(mNewsTitle);
    actionParam.setClickPointX(x);
    actionParam.setClickPointY(y);
    actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
    new ActionTask(this).execute(actionParam);
  }

  /**
   * Uses the telephony device id, or a fixed fallback string when the manager returns null.
   */
  private String getTelephonyDeviceId() {
    String deviceId;
    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm.getDeviceId() != null) {
      deviceId = tm.getDeviceId();
    } else {
      deviceId = "000000000000000";
    }
    return deviceId;
  }

  /***
   * 自定义适配器类
   */
  public class MyGalleryAdapter extends BaseAdapter {

    /**
     * Context used to construct each PhotoImageView.
     */
    private Context context;

    public MyGalleryAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      // Backed directly by the outer mNewsPhotoList, so the count changes only when the task
      // refills that list.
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

    /**
     * 返回的view对象将作为一个组件展现在相册中.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Reuses convertView when it is given, shows a placeholder, then loads the photo through the
      // cache loader; the shared mPhotoImageView field ends up holding the view from the latest
      // call.
      mPhotoImageView = null;
      if (convertView == null) {
        mPhotoImageView = new PhotoImageView(context, mMygalleay.getScreenWidth(), mMygalleay.getScreenHeight());
        mPhotoImageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
      } else {
        mPhotoImageView = (PhotoImageView) convertView;
      }
      // The placeholder goes in first, so a recycled view does not keep showing its old photo
      // while the new one loads.
      mPhotoImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_image));
      mCacheImageLoader.loadImage(mNewsPhotoList.get(position).getImageSrc(), mPhotoImageView, false,
          new ImageLoader.OnLoadListener() {

            @Override
            public void onLoad(Bitmap bitmap, View targetView) {
              ImageView imageView = (ImageView) targetView;
              imageView.setImageBitmap(bitmap);
              // Each finished image load sets a fresh download listener, so the download button
              // responds only after at least one photo has loaded.
              mImageViewDownload.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                  // Reported on every touch, before the flag check.
                  action("04", event.getX(), event.getY());
                  if (mUpSuccessFlag) {
                    // Source and destination share the file name taken from mPhotoUrl; the photo
                    // is copied from the cache directory to the download directory.
                    File mySrcFile = new File(Settings.CACHE_PATH, FileUtils.getFileFullNameByUrl(mPhotoUrl));
                    File myDestFile = new File(Settings.DOWNLOAD_PATH, FileUtils.getFileFullNameByUrl(mPhotoUrl));
                    // An existing destination file is not copied again; the download_failed toast
                    // is shown instead.
                    if (!myDestFile.exists()) {
                      FileUtils.copyFile(mySrcFile, myDestFile);
                      Uri localUri = Uri.fromFile(myDestFile);
                      // Asks the media scanner to index the copied file so it shows up in gallery
                      // apps.
                      Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                      sendBroadcast(localIntent);
                      Toast.makeText(PushPhotoNewsActivity.this, R.string.download_success, Toast.LENGTH_SHORT).show();
                    } else {
                      Toast.makeText(PushPhotoNewsActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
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
   * @Description 获取新闻详细内容
   */
  class GetNewsPhotoContentTask extends AsyncTask<Void, Void, BaseNewsContent> {

    @Override
    protected BaseNewsContent doInBackground(Void... params) {
      try {
        mNewsDetailDao = new NewsDetailDao(getHelper());
        mNewsPhotoRelationDao = new NewsPhotoRelationDao(getHelper());
        mNewsPhotoDao = new NewsPhotoDao(getHelper());
        // Masking with Long.MAX_VALUE clears the sign bit of the UUID's high bits, giving a
        // non-negative long that is parsed back just below as the Article id.
        mNewsId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        if (null != mNewsContents) {
          mNews = new Article();
          mNews.setId(Long.parseLong(mNewsId));
          mNews.setType(2);
          mNews.setTitle(mNewsContents.getTitle());
          // The same id goes on the content, so the detail row, the photo relations and the
          // favorite all share one key.
          mNewsContents.setId(mNewsId);
          mNewsDetailDao.createOrUpdate(mNewsContents);
          // Each photo is saved or updated, then linked to this news id.
          for (NewsPhoto newPhoto : mNewsContents.getListMobilePhoto()) {
            mNewsPhotoDao.createOrUpdate(newPhoto);
            mNewsPhotoRelationDao.create(new NewsPhotoRelation(newPhoto, String.valueOf(mNewsId)));
          }
          // The list is replaced on the background thread; the adapter sees the new items after
          // notifyDataSetChanged in onPostExecute.
          mNewsPhotoList.clear();
          mNewsPhotoList.addAll(mNewsContents.getListMobilePhoto());
        }
        selectCollectNews(mNewsId);
      } catch (SQLException e) {
        e.printStackTrace();
      }
      // mNews stays null when the intent carried no content, and the title then stays null.
      if (mNews != null) {
        mNewsTitle = mNews.getTitle();
      }
      // The result is always null; onPostExecute works from the fields the task set.
      return null;
    }

    @Override
    protected void onPostExecute(BaseNewsContent result) {
      super.onPostExecute(result);
      mAdapter.notifyDataSetChanged();
      // True only when the task built an article, which turns on the collect and download
      // handlers.
      mUpSuccessFlag = mNews != null;
    }
  }
}
