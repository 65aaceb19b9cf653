/*
 * Shows one video article passed in the launching intent: its title, a cover image that opens the
 * video URL in an external player, a footer with share, favorite and comment buttons, and an
 * inline comment box. onCreate reads the intent extras first, then binds views and listeners,
 * loads the cover through CacheImageLoader, reflects the stored favorite state and fetches the
 * comment count in the background. The comment-count TextView is shared state: GetCommentCountTask
 * sets it, while onActivityResult and SubmitCommentTask add to it, and empty text counts as zero.
 * Share, favorite and channel-share taps are also reported through action(), which posts an
 * ActionParam with ActionTask. The favorite button's tag holds a Boolean that collectionNews
 * reads, so setCollectionButtonState must run before that button is clicked.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.NewsCommentListParam;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.NewsCommentParam;
import com.raltetix.news.harb.net.data.NewsCommentResult;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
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

public class VideoActivity extends BaseActivity {

    private TextView mTitle;
    private ImageButton mBack;
    private ImageView mPhoto;

    private LinearLayout mFootBar;
    private ImageButton mShare;
    private ImageButton mCollect;
    private ImageButton mComment;
    private ImageButton mCancel;
    private ImageButton mMenu;

    private TextView mCommentCnt;
    /**
     * Shows the article title; initView fills it from mArticle.
     */
    private TextView mVideoTxt;
    
	private ImageButton mSendBtn;
	private LinearLayout mInputCommentBtn;
	private RelativeLayout mInputBar;
    private EditText mInputText;

    /**
     * Created anew on every share tap, and read by the share dialog and shareToWX, so WeChat
     * sharing only works after the share button has been pressed.
     */
    private IWXAPI api;

    // 当前新闻栏目
    private String mColumnName;

    /**
     * Defaults to 0 when the extra is absent; sent with mColumnName to action() when the favorite
     * button is tapped.
     */
    private long mColumnId;

    /**
     * Read from the "NEWS_DATA_LIST" extra and dereferenced by nearly every method, so the
     * activity depends on that extra being present.
     */
    private Article mArticle;

    /**
     * When true, initView hides both the menu button and the footer, and the input focus listener
     * leaves the footer untouched.
     */
    private boolean mMenuVisible;

    /**
     * Compared with R.id.video_module and R.id.service_module to pick the action model index and
     * the comment type value; the default 0 falls into the else branches.
     */
    private int mModuleId;

    /**
     * Separates the return from NewsCommentListActivity from the login screen, which isLogin
     * starts with request code 0 and which is not handled here.
     */
    private final int COMMENT_REQUEST_CODE = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMMENT_REQUEST_CODE && resultCode == RESULT_OK) {
            int count = data.getIntExtra("successCount", 0);
            if (TextUtils.isEmpty(mCommentCnt.getText())) {
                mCommentCnt.setText(String.valueOf(count));
            } else {
                mCommentCnt.setText(String.valueOf(Integer.parseInt(mCommentCnt.getText().toString()) + count));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            mInputBar.getGlobalVisibleRect(rect);
            if (ev.getY() < rect.top || ev.getY() > rect.bottom) {
                mInputText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onResume() {
    	mInputText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        // Must come first, because initView reads mArticle's title and mMenuVisible, and every
        // listener reads mArticle.
        initData();

        initView();

        registerListener();

        CacheImageLoader mImageLoader = new CacheImageLoader(VideoActivity.this);
        // The callback puts the loaded bitmap on the view it was loaded for, which here is always
        // mPhoto.
        mImageLoader.loadImage(mArticle.getImgSrc(), mPhoto, false, new ImageLoader.OnLoadListener() {

            @Override
            public void onLoad(Bitmap bitmap, View targetView) {
                ImageView imageView = (ImageView) targetView;
                imageView.setImageBitmap(bitmap);
            }
        });

        // Sets the Boolean tag on mCollect that collectionNews casts, so it must run before the
        // favorite button can be tapped.
        queryNewFavorite();

        // Runs off the UI thread; its result overwrites whatever mCommentCnt shows.
        new GetCommentCountTask().execute();
    }

    private void initData() {
        mColumnName = getIntent().getStringExtra("INTENT_COLUMN_NAME");
        mColumnId = getIntent().getLongExtra("INTENT_COLUMN_ID", 0L);
        mArticle = (Article) getIntent().getSerializableExtra("NEWS_DATA_LIST");
        mModuleId = getIntent().getIntExtra("EXTRA_MODULE_ID", 0);
        mMenuVisible = getIntent().getBooleanExtra("MENU_VISIBLE", false);
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.video_title);
        mBack = (ImageButton) findViewById(R.id.video_return);
        mPhoto = (ImageView) findViewById(R.id.video_photo);

        mFootBar = (LinearLayout) findViewById(R.id.foot_bar);
        mShare = (ImageButton) findViewById(R.id.share_btn);
        mCollect = (ImageButton) findViewById(R.id.collect_btn);
        mComment = (ImageButton) findViewById(R.id.comment_btn);
        mCancel = (ImageButton) findViewById(R.id.cancel_btn);
        mMenu = (ImageButton) findViewById(R.id.menu_btn);
        mCommentCnt = (TextView) findViewById(R.id.comment_count_txt);
        mVideoTxt = (TextView)findViewById(R.id.video_txt);
        
        mVideoTxt.setText(mArticle.getTitle());

        mInputBar = (RelativeLayout) findViewById(R.id.input_bar);
        mInputCommentBtn = (LinearLayout) findViewById(R.id.input_comment_btn);
        mInputText = (EditText) findViewById(R.id.input_text);
        mSendBtn = (ImageButton) findViewById(R.id.send_btn);

        // Hides both controls outright (GONE), so the expand and collapse buttons are never
        // reachable in this mode.
        if (mMenuVisible) {
            mMenu.setVisibility(View.GONE);
            mFootBar.setVisibility(View.GONE);
        }
    }

    private void registerListener() {

        mBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                VideoActivity.this.finish();
            }
        });

        mPhoto.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(mArticle.getUrl()), "video/*");
                startActivity(intent);
            }
        });

        mShare.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The WeChat and QQ handles are rebuilt on each tap; the dialog callbacks,
                // shareToWX and shareToQQ all use these fields.
                api = WXAPIFactory.createWXAPI(VideoActivity.this, null);
                api.registerApp("YOUR_WX_APP_ID");

                mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", VideoActivity.this);
                mQQShare = new QQShare(VideoActivity.this, mQQAuth.getQQToken());
                String[] mShares = getResources().getStringArray(R.array.shareo_source);
                // Item positions decide the channel: 2 is a WeChat chat, 3 the WeChat timeline, 4
                // a QQ friend, 5 Qzone, and 0 or 1 go to ShareNewsActivity. Each choice logs
                // action type "03" with its own index as the column index and the channel name as
                // the column name.
                new AlertDialog.Builder(VideoActivity.this).setTitle(R.string.share_news_to).setItems(mShares, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 2) {
                            // A chat share needs WeChat installed, while the timeline branch
                            // checks isWXAppSupportAPI instead.
                            if (!api.isWXAppInstalled()) {
                                // 提醒用户没有安装微信
                                Toast.makeText(VideoActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
                            } else {
                            	action("03", Long.parseLong("4"), "微信");
                                shareToWX(0);
                            }
                        } else if (which == 3) {
                            if (!api.isWXAppSupportAPI()) {
                                // 提醒用户不支持朋友圈分享
                                Toast.makeText(VideoActivity.this, "不支持朋友圈分享", Toast.LENGTH_SHORT).show();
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
                                action("03", Long.parseLong("1"), "新浪");
                            } else if (which == 1) {
                                action("03", Long.parseLong("3"), "腾讯");
                            }
                        	// 分享到对应的平台
                            Intent intent = new Intent();
                            // ShareNewsActivity gets the URL, title, image source, news type 1 and
                            // the chosen position, which tells it which platform to use.
                            intent.setClass(VideoActivity.this, ShareNewsActivity.class);
                            intent.putExtra("NEWS_ADDRESS", mArticle.getUrl());
                            intent.putExtra("NEWS_TYPE", 1);
                            intent.putExtra("SHARE_ADDRESS", which);
                            intent.putExtra("NEWS_CONTENTS", mArticle.getTitle());
                            intent.putExtra("PHOTO_NEWS_URL", mArticle.getImgSrc());
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
            }
        });

        mCollect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
            	// Logs action type "02" with this activity's column id and name before toggling
            	// the favorite.
            	action("02", mColumnId, mColumnName);
                collectionNews();
            }
        });

        mCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // 收缩功能栏
                mFootBar.setVisibility(View.INVISIBLE);
                // Cancel collapses the footer and shows the menu button, and the menu button below
                // does the reverse, so the two buttons take turns being visible.
                mMenu.setVisibility(View.VISIBLE);
            }
        });

        mMenu.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // 展开功能栏
                mFootBar.setVisibility(View.VISIBLE);
                mMenu.setVisibility(View.INVISIBLE);
            }
        });
        mCommentCnt.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VideoActivity.this, NewsCommentListActivity.class);
                intent.putExtra("EXTRA_MODULE_ID", mModuleId);
                Bundle bundle = new Bundle();
                bundle.putSerializable("NEWS_DATA_LIST", mArticle);
                intent.putExtras(bundle);
                // Started for a result, so onActivityResult can add any comments posted on the
                // list screen to the count shown here.
                startActivityForResult(intent, COMMENT_REQUEST_CODE);
            }
        });

        mInputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with empty text restores the hint and hides the send button, while
                // text already typed keeps it visible. Gaining focus collapses the footer (unless
                // mMenuVisible) and shows the send button.
                if (!hasFocus) {
                    if (mInputText.getText().length() == 0) {
                        mInputText.setHint(R.string.input_text_hint);
                        mSendBtn.setVisibility(View.GONE);
                    }
                } else {
                    if (!mMenuVisible) {
                        mFootBar.setVisibility(View.INVISIBLE);
                        mMenu.setVisibility(View.VISIBLE);
                    }
                    mSendBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        mSendBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // When there is no session, isLogin opens the login screen and returns false, so
                // nothing is sent and the user must tap send again after logging in.
                boolean isLogin = isLogin();
                if (isLogin) {
                    String msg = mInputText.getText().toString().trim();
                    // The limit is in bytes of the default charset, not characters: "hi" is 2
                    // bytes and is rejected, while two Chinese characters in UTF-8 are 6 bytes and
                    // are accepted.
                    int len = msg.getBytes().length;
                    if(len<4 || len>10000){
                        new AlertDialog.Builder(VideoActivity.this).setTitle(R.string.app_name)
                        .setMessage(getResources().getText(R.string.input_size_error))
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    }else{
                        // The task reads mInputText again itself, untrimmed, rather than using
                        // msg.
                        new SubmitCommentTask().execute();
                    }
                }
            }
        });

    }

    /**
     * Set only in the share button's listener; shareToQQ dereferences them.
     */
    private QQAuth mQQAuth;
    private Tencent mTencent;
    private QQShare mQQShare = null;

    /**
     * Type 0 sends to a WeChat chat and any other value to the timeline. A URL containing ".xml"
     * is cut at its first occurrence and ".html" is appended, dropping everything after it:
     * "a/123.xml?x=1" has index 5, keeps "a/123" and becomes "a/123.html".
     */
    public void shareToWX(int type) {
        String mUrl = mArticle.getUrl();
        WXWebpageObject webpage = new WXWebpageObject();
        String endStr = ".xml";
        int index = mUrl.indexOf(endStr);
        if (index != -1) {
            char[] dst = new char[index];
            mUrl.getChars(0, index, dst, 0);
            mUrl = new StringBuilder()
                    .append(String.valueOf(dst))
                    .append(".html")
                    .toString();
        }
        webpage.webpageUrl = mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = mArticle.getTitle();
        String mNewsContent = mArticle.getDescription();
        // Keeps the 116 characters at positions 1 through 116 and adds "...", so a 200-character
        // description becomes 119 characters; shorter or null descriptions pass through unchanged.
        if (mNewsContent != null && mNewsContent.length() > 116) {
            mNewsContent = mNewsContent.substring(1, 117);
            mNewsContent = mNewsContent + "...";
        }
        msg.description = mNewsContent;
        // 缩略图：优先使用缓存的新闻图片，否则使用应用图标
        String mPhotoUrl = mArticle.getImgSrc();
        // A thumbnail is attached only when the article has an image source. It uses the cached
        // copy of that image if the file exists, and otherwise the launcher icon.
        if(mPhotoUrl!=null && mPhotoUrl.length()>0){
            String imageName = FileUtils.getFileFullNameByUrl(mArticle.getImgSrc());
            File f = new File(Settings.CACHE_PATH, imageName);
            if (f.exists()) {
                // The first decode reads only the bounds. The sample size is then ceil(longer side
                // / 100) when that side is at least 100, so 640x480 gives 7 and 80x60 keeps 1.
                // Square images take the height branch, which gives the same value.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                if (options.outWidth > options.outHeight) {
                    if (options.outWidth >= 100) {
                        options.inSampleSize = (int) Math.ceil(options.outWidth / (double) 100);
                    }
                } else {
                    if (options.outHeight >= 100) {
                        options.inSampleSize = (int) Math.ceil(options.outHeight / (double) 100);
                    }
                }
                Bitmap bim = BitmapFactory.decodeFile(f.getPath(), options);
                msg.thumbData = bmpToByteArray(bim, true);
            }else{
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                msg.thumbData = bmpToByteArray(thumb, true);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current milliseconds, so requests get
        // distinct ids unless made in the same millisecond.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (type == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // False means the SDK did not accept the request; true only means it was handed off, and
        // no completion callback is handled here.
        boolean state = api.sendReq(req);
        if (!state) {
            Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A null type yields the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder().append(type).append(System.currentTimeMillis()).toString();
    }

    /**
     * PNG is lossless, so the quality value 60 has no effect. With needRecycle true the source
     * bitmap is freed, so the caller must not use it afterwards; shareToWX passes true for bitmaps
     * it never reuses. The bytes are copied out before the stream is closed.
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

    private void collectionNews() {
        // The tag is true when the article is stored: true deletes it by article id, and false
        // creates it with the module id. The catch blocks only log, so the toast and the button
        // state change follow either way.
        if (!(Boolean) mCollect.getTag()) {
            try {
                FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
                favoriteNewsDao.create(mArticle, mModuleId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Toast.makeText(VideoActivity.this, getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
            setCollectionButtonState(true);
        } else {
            try {
                FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
                favoriteNewsDao.delete(mArticle.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Toast.makeText(VideoActivity.this, getString(R.string.cancel_collection), Toast.LENGTH_SHORT).show();
            setCollectionButtonState(false);
        }

    }

    /**
     * 判断是否已经收藏
     */
    private boolean isFavorite = false;

    /**
     * If the lookup throws, isFavorite keeps its earlier value, false on first use, and the button
     * shows as not collected.
     */
    private void queryNewFavorite() {
        try {
            FavoriteNewsDao favoriteNewsDao = new FavoriteNewsDao(getHelper());
            isFavorite = favoriteNewsDao.isExists(mArticle.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setCollectionButtonState(isFavorite);
    }

    /**
     * Keeps the background image and the Boolean tag in step; the tag is what collectionNews reads
     * to decide between create and delete.
     */
    private void setCollectionButtonState(boolean isCollected) {
        if (isCollected) {
            mCollect.setBackgroundResource(R.drawable.collect_content_h);
        } else {
            mCollect.setBackgroundResource(R.drawable.collect_content);
        }
        mCollect.setTag(isCollected);
    }
    /**
     * 判断是否登录
     * 
     * @return true登录false未登录
     */
    private boolean isLogin() {
        // Logged in means a non-null, non-empty session id. Otherwise it starts LoginActivity with
        // request code 0 and a push-up transition and returns false at once, without waiting for
        // the login result.
        boolean isLogin = false;
        if (AppContents.getUserInfo().getSessionId() != null && AppContents.getUserInfo().getSessionId().length() > 0) {
            isLogin = true;
        } else {
            Intent loginIntent = new Intent(VideoActivity.this, LoginActivity.class);
            startActivityForResult(loginIntent, 0);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
        return isLogin;
    }
    /**
     * 操作记录
     */
    private void action(String actionType, long _columnIdx, String _columnName){
        // Fills an ActionParam from the current user, location, device id and article, using the
        // article id as both article and table index. Only the action type and column index and
        // name vary by caller. The module id picks the model index: "07" for the video module,
        // "02" for the service module, and "01" otherwise. ActionTask sends it in the background,
        // and no result is read here.
        ActionParam actionParam = new ActionParam();
        actionParam.setUidx(AppContents.getUserInfo().getUserId());
        actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
        actionParam.setDeviceKey(getTelephonyDeviceId());
        actionParam.setActionType(actionType);
        actionParam.setArticleIdx(String.valueOf(mArticle.getId()));
        actionParam.setIsImage("5");
        actionParam.setTitle(mArticle.getTitle());
        actionParam.setColumnName(_columnName);
        actionParam.setColumnIdx(_columnIdx);
        if(mModuleId == R.id.video_module){
            actionParam.setModelIdx("07");
        }else if(mModuleId == R.id.service_module){
            actionParam.setModelIdx("02");
        }else{
            actionParam.setModelIdx("01");
        }
        actionParam.setTableIdx(String.valueOf(mArticle.getId()));

        new ActionTask(this).execute(actionParam);
    }
    private String getTelephonyDeviceId(){
        String deviceId = null;
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to a fixed string when the telephony service reports no device id.
        if(tm.getDeviceId() != null){
            deviceId = tm.getDeviceId();
        }else {
            deviceId = "000000000000000";
        }
        
        return deviceId;
    }
    /**
     * Type 0 shares to a QQ friend through mQQShare, and any other value to Qzone through
     * mTencent. The URL gets the same ".xml" to ".html" rewrite as shareToWX.
     */
    public void shareToQQ(int type) {

        Bundle params = new Bundle();
        String strTitle = mArticle.getTitle();
        String strUrl = mArticle.getUrl();
        int index = strUrl.indexOf(".xml");
        if (index != -1) {
            char[] dst = new char[index];
            strUrl.getChars(0, index, dst, 0);
            strUrl = new StringBuilder()
                    .append(String.valueOf(dst))
                    .append(".html")
                    .toString();
        }
        String strSummary = "";
        try {
            strSummary = mArticle.getDescription();
            // Over 40 characters keeps the 36 characters at positions 1 through 36 plus "...", so
            // 50 characters become 39. A null description throws inside the try, and the catch
            // falls back to the title.
            if (strSummary.length() > 40) {
                strSummary = strSummary.substring(1, 37);
                strSummary = strSummary + "...";
            }
        } catch (NullPointerException e) {
            strSummary = mArticle.getTitle();
            e.printStackTrace();
        }
        String strImageUrl = mArticle.getImgSrc();
        if (strImageUrl != null) {
            strImageUrl.length();
        }
        if (strImageUrl != null && !strImageUrl.startsWith("http://")) {
            strImageUrl = "http://portal.example" + strImageUrl;
        }

        // A friend share sends a single imageUrl string with cflag 0. Qzone expects imageUrl as a
        // list and gets one only when the URL is non-empty.
        if (type == 0) {
            params.putString("title", strTitle);
            params.putString("targetUrl", strUrl);
            params.putString("summary", strSummary);
            params.putString("imageUrl", strImageUrl);
            params.putInt("req_type", 1);
            params.putInt("cflag", 0);
            mQQShare.shareToQQ(VideoActivity.this, params, new IUiListener() {

                // Cancelling a share does nothing; completion and error each show a toast.
                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object arg0) {
                    Toast.makeText(VideoActivity.this, "已成功分享至QQ好友", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(UiError arg0) {
                    Toast.makeText(VideoActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            params.putInt("req_type", 1);
            params.putString("title", strTitle);
            params.putString("summary", strSummary);
            params.putString("targetUrl", strUrl);

            if (strImageUrl != null && strImageUrl.length() > 0) {
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(strImageUrl);
                params.putStringArrayList("imageUrl", imageUrls);
            }
            mTencent.shareToQzone(this, params, new IUiListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object arg0) {
                    Toast.makeText(VideoActivity.this, "已成功分享至QQ空间", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(UiError arg0) {
                    Toast.makeText(VideoActivity.this, "出错啦", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fetches the article's comment count as a raw string from the comment API, with the article
     * id in the path. The type value is 7 for the service module and 4 otherwise, matching
     * SubmitCommentTask.
     */
    private class GetCommentCountTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            NewsCommentListParam param = new NewsCommentListParam();
            JSONAccessor mJsonAccessor = new JSONAccessor(VideoActivity.this, 2);
            if(mModuleId == R.id.service_module){
                param.setTypeValue(String.valueOf(7));
            }else{
                param.setTypeValue(String.valueOf(4));
            }
            String strCount = mJsonAccessor.execute("http://portal.example" + "/api/CommentApi" + "/GetCommentsCount/" + String.valueOf(mArticle.getId()), param, String.class);
            return strCount;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null, empty or "0" all clear the text, so zero shows blank, in line with the
            // empty-is-zero rule used when adding to the count.
            if(result!=null && result.length()>0 && !"0".equals(result)){
                mCommentCnt.setText(result);
            }else{
                mCommentCnt.setText("");
            }
        }

    }
    /**
     * Posts the typed comment for the current user and session, and shows a progress dialog from
     * start to finish that outside touches cannot dismiss.
     */
    private class SubmitCommentTask extends AsyncTask<Void, Void, NewsCommentResult>{
            
            private ProgressDialog mProgressDialog;
            @Override
            protected void onPreExecute() {
                mProgressDialog = new ProgressDialog(VideoActivity.this);
                mProgressDialog.setTitle(R.string.app_name);
                mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
            @Override
            protected NewsCommentResult doInBackground(Void... params) {
                JSONAccessor Accessor = new JSONAccessor(VideoActivity.this, 1);
                NewsCommentParam param = new NewsCommentParam();
                param.setTitle(mArticle.getTitle());
                param.setDetail(mInputText.getText().toString());
                param.setU_Id((int)AppContents.getUserInfo().getUserId());
                param.setToken(AppContents.getUserInfo().getSessionId());
                // The nid, flow index and floor index are the same fixed values for every comment
                // sent from this screen.
                param.setNid("1267");
                param.setArticleId(String.valueOf(mArticle.getId()));
                param.setFlowIdx("0");
                param.setFloorIdx("0");
                if(mModuleId == R.id.service_module){
                    param.setTypeValue(String.valueOf(7));
                }else{
                    param.setTypeValue(String.valueOf(4));
                }
                NewsCommentResult results = Accessor.execute("https://portal.example"+"/api/Article/Comment", param, NewsCommentResult.class);
                return results;
            }
            
            @Override
            protected void onPostExecute(NewsCommentResult result) {
                // Dismissed first, so the dialog closes on success, server refusal or no response
                // alike.
                mProgressDialog.dismiss();
                if(result!=null){
                    // Success means the result field equals the string "true". Otherwise the
                    // server's message is shown, and a null result shows the request-failed toast.
                    if ("true".equals(result.getResult())) {
                        Toast.makeText(VideoActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        mInputText.setText("");
                        mInputText.clearFocus();
                        mInputText.setHint(R.string.input_text_hint);
                        // Adds one with the same empty-is-zero rule: empty becomes "1", and "4"
                        // becomes "5".
                        if (TextUtils.isEmpty(mCommentCnt.getText())) {
                            mCommentCnt.setText("1");
                        } else {
                            mCommentCnt.setText(String.valueOf(Integer.parseInt(mCommentCnt.getText().toString()) + 1));
                        }
                        // Resets the box to its idle state: text cleared, hint restored, send
                        // button hidden and keyboard closed.
                        mSendBtn.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
                    }else{
                        Toast.makeText(VideoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(VideoActivity.this, "服务器请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
}
