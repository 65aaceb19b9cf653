/*
 * Collects a reader's story submission (name, phone, topic, body text and photos) and uploads it.
 * Photos from the camera or the media picker are kept as file paths in mPhotoList, which backs the
 * grid adapter; the preview screen can send back a position to remove. Pressing submit checks the
 * fields, the phone format and the login session, then starts two background tasks: one loads site
 * information to refresh mFileServiceUrl, and the other copies each photo into the reserve folder,
 * shrinking large ones. That task records each copy in the database under a fresh submission UUID,
 * zips those files and posts the form with the zip. A successful post stores a local record of the
 * title and body and clears the topic, body and photos.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.DisposeNewsContent;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.NewsSite;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.raltetix.news.harb.db.dao.DisposeNewsDao;
import com.raltetix.news.harb.db.dao.NewsPhotoDao;
import com.raltetix.news.harb.net.StaticAccessor;
import com.raltetix.news.harb.net.data.ApplyParam;
import com.raltetix.news.harb.net.data.ApplyResult;
import com.raltetix.news.harb.util.CommonUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.util.BitmapUtils;
import com.obdedex.lib.util.DensityUtils;
import com.obdedex.lib.util.FileUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 图说新闻
 * 
 */
public class InteractiveActivity extends BaseActivity {

	private Button mFinish, mSumbit;
	private EditText mInputName, mInputTopic, mInPutContentHidd,
			mInputPhoneNumbers;
	private GridView mGridview;// 多张照片的GridView的显示
	private int mPictureNumber = 0;// 照片被选择张数的计数标记
	private int mPictureNumbers = 0;// 草稿箱照片张数
	/**
	 * Ordered paths of the chosen photos. The adapter shows one cell per entry, positions sent
	 * back from the preview screen index into it, and the upload task copies every non-null entry.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();// 照片的路径集合

	/**
	 * Suffix added to a UUID or a timestamp to name each copied image, so that many copies can sit
	 * in one folder without clashing.
	 */
	private final static String PHOTO_TEMP_FILE = "Image.jpg";// 程序默认的临时文件
	private ImageView mInteractiveCamera;// 打开相机

	private ArrayList<String> mUploadFilePath = new ArrayList<String>();
	private String mUuuid; // 单张照片UUID
	private int mDeleltFlag = 0;// 多选照片判断标志
	private int mEditFlag = 0;// 多选照片判断标志

	// 拍照图片保存的路径
	private File picFile;
	/**
	 * Uri form of picFile, handed to the camera as EXTRA_OUTPUT. The camera writes the photo
	 * there, and the CAMERA branch of onActivityResult then adds picFile's path.
	 */
	Uri mImageCaptureUri;

	/**
	 * Request codes matched in onActivityResult; the preview screen uses the literal 5 instead.
	 */
	private final int ALBUM = 123; // 图片选取 标识
	private final int CAMERA = 321; // 拍照 标识

	/**
	 * Set fresh in each upload run. It tags that run's NewsPhoto rows, the zip step queries by it,
	 * and it becomes the id of the saved DisposeNewsContent.
	 */
	private String mSubmitUuid;// 草稿箱提交UudI
	private String mName;// 个人信息名字
	private String mTel;// 个人信息电话
	private int mPhotoCount;// 上传照片数量
	/**
	 * The window's content frame; showGuide adds its full-screen overlay here.
	 */
	private FrameLayout mwWindowLayout; // 显示图标的布局

	/**
	 * Default file-server address; getInteractiveInfos replaces it when the site information
	 * loads.
	 */
	private String mFileServiceUrl = "http://files.newsapp.example:9008";//图片服务器地址
	
	private String mJsonDataListPhotoDraft = null;// 发布的照片集合

	/**
	 * Volatile because getHelper is reached both from the UI thread and from doInBackground and
	 * zip on the background thread.
	 */
	private volatile DatabaseHelper mHelper;

	/**
	 * Screen width in pixels, set in initViews and used to size the grid cells.
	 */
	private int screenWidth = 0;

	/**
	 * Creates the OrmLite helper through OpenHelperManager on first use and returns the cached one
	 * afterwards.
	 */
	@Override
	public DatabaseHelper getHelper() {
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mHelper;
	}

	/**
	 * Back uses the same slide-down exit animation as the finish button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	private View.OnClickListener finish = new OnSingleClickListener() {

		@Override
		public void doOnClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
	};

	/**
	 * The first branch requires all four fields to be non-empty and the phone to pass isCellphone.
	 * When any check fails, the else branch reports only the first problem, in this order: name,
	 * missing phone, phone format, topic, body.
	 */
	private View.OnClickListener submitListener = new OnSingleClickListener() {

		@Override
		public void doOnClick(View v) {
			try {
				// checkNetworkState is declared to throw SocketException; the catch below only
				// logs it, so nothing is submitted.
				if (CommonUtils.checkNetworkState(InteractiveActivity.this)) {
					if (mInPutContentHidd.getText().length() != 0
							&& mInputPhoneNumbers.getText().length() != 0
							&& mInputTopic.getText().length() != 0
							&& mInputName.getText().length() != 0
							&& mInPutContentHidd.getText() != null
							&& mInputPhoneNumbers.getText() != null
							&& mInputTopic != null
							&& mInputName.getText() != null
							&& mInputPhoneNumbers.getText() != null
							&& isCellphone(mInputPhoneNumbers.getText().toString())) {
						// 登录并且输入完提交验证内容无误方可提交
						if (AppContents.getUserInfo().getSessionId() != null
								&& AppContents.getUserInfo().getSessionId()
										.length() > 0) {
							// Both tasks are started back to back. The upload task never reads
							// mFileServiceUrl, so it does not wait for the site-info result.
							new getInteractiveInfos().execute();
							new GetInteractiveContentTask().execute();
						} else {
							// Without a session the login screen opens. The form keeps its text,
							// so submit can be pressed again after returning.
							Intent intent = new Intent();
							intent.setClass(InteractiveActivity.this,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_up_in,
									R.anim.push_up_out);
						}
					} else {
						// 分别验证输入栏目内容
						if (mInputName.getText().length() != 0
								&& mInputName.getText() != null) {
							if (mInputPhoneNumbers.getText().length() != 0
									&& mInputPhoneNumbers.getText() != null) {
								if (!isCellphone(mInputPhoneNumbers.getText()
										.toString())) {
									// Example: a phone of "12345" is non-empty but fails
									// isCellphone, so this toast shows and the topic and body are
									// not checked.
									checkmsg(R.string.error_phone_number);
								} else {
									if (mInputTopic.getText().length() != 0
											&& mInputTopic.getText() != null) {
										// A non-empty body here would mean every field passed,
										// which the outer test already accepted; so only the
										// empty-body case does anything.
										if (mInPutContentHidd.getText()
												.length() != 0
												&& mInPutContentHidd.getText() != null) {
										} else {
											Toast.makeText(
													InteractiveActivity.this,
													R.string.input_complete,
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(
												InteractiveActivity.this,
												R.string.input_story_topic,
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								checkmsg(R.string.input_phone_number);
							}
						} else {
							Toast.makeText(InteractiveActivity.this,
									R.string.input_name, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else {
					Toast.makeText(InteractiveActivity.this,
							R.string.err_network, Toast.LENGTH_SHORT).show();
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}

		}
	};

	private View.OnClickListener addPhotographListener = new OnSingleClickListener() {

		@Override
		public void doOnClick(View v) {
			showImageDialog();
		}
	};
	private ImageAdapter adapter;

	/**
	 * clearPhoto removes any zip left by an earlier submission. The guide is considered only when
	 * the add-photo guide preference is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_layout);
		findViews();
		initViews();
		setTitle(R.string.news_story);
		clearPhoto();
		if (AppContents.getPreferences().ismGuideInteraAddFlg()) {
			showGuide();
		}

	}

	/**
	 * Name and phone are refilled from the user info only when those fields are empty, so the
	 * user's own edits survive a trip to login, the camera or the gallery. When offline, only the
	 * error toast is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (CommonUtils.checkNetworkState(InteractiveActivity.this)) {
				mName = AppContents.getUserInfo().getRealName();
				mTel = AppContents.getUserInfo().getTel();
				if (mInputName.getText() == null
						|| mInputName.getText().length() == 0) {
					mInputName.setText(mName);
				}
				if (mInputPhoneNumbers.getText() == null
						|| mInputPhoneNumbers.getText().length() == 0) {
					mInputPhoneNumbers.setText(mTel);
				}
			} else {
				Toast.makeText(InteractiveActivity.this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void findViews() {
		mFinish = (Button) findViewById(R.id.interactive_delete);
		mSumbit = (Button) findViewById(R.id.interactive_submit);
		mInPutContentHidd = (EditText) findViewById(R.id.input_story_content_hid);
		mInputName = (EditText) findViewById(R.id.input_name);

		mInputTopic = (EditText) findViewById(R.id.input_topic);
		mInputPhoneNumbers = (EditText) findViewById(R.id.phone_number);
		// Lets the body text scroll inside its own box.
		mInPutContentHidd.setMovementMethod(ScrollingMovementMethod.getInstance());
		mGridview = (GridView) findViewById(R.id.gridView);
		mInteractiveCamera = (ImageView) findViewById(R.id.interactive_camera);

	}

	private void checkmsg(int i) {
		Toast.makeText(InteractiveActivity.this, i, Toast.LENGTH_SHORT).show();
	}

	private void initViews() {
		mFinish.setOnClickListener(finish);
		mInteractiveCamera.setOnClickListener(addPhotographListener);
		mSumbit.setOnClickListener(submitListener);
		// The cast assumes the grid's parent is a LinearLayout; any other parent would throw
		// ClassCastException here.
		ViewGroup.LayoutParams linearParams = (LinearLayout.LayoutParams) mGridview
				.getLayoutParams(); // 取控件mGridview当前的布局参数
		DisplayMetrics dm = new DisplayMetrics(); // 创建了一张白纸
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives a grid 1620 px wide.
		linearParams.width = (int) (1.5 * screenWidth);// 当控件的宽强制设成屏幕宽度的1.5倍
		adapter = new ImageAdapter(InteractiveActivity.this);
		mGridview.setAdapter(adapter);
		// 创建浮动布局

		
		mwWindowLayout = (FrameLayout) getWindow().findViewById(
				android.R.id.content);
	}

	/**
	 * Runs only when the home-left guide flag is also set. A full-screen layout holding the guide
	 * image is laid over the content, and a tap on it removes the layout.
	 */
	private void showGuide() {
		if (AppContents.getPreferences().ismGuideHomeLeftFlg()) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

			// 添加引导布局
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
			params.gravity = Gravity.CENTER;
			final RelativeLayout relativeLayout = new RelativeLayout(this);
			mwWindowLayout.addView(relativeLayout, params);

			// 添加图片背景
			android.widget.RelativeLayout.LayoutParams paramsimage = new android.widget.RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT);

			ImageView imageView = new ImageView(this);
			imageView.setTag(9999);
			imageView.setBackgroundResource(R.drawable.guide_intera_add);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(paramsimage);
			relativeLayout.addView(imageView);

			// Clearing the preference on dismissal stops onCreate from showing the guide again.
			relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mwWindowLayout.removeView(relativeLayout);
					AppContents.getPreferences().setmGuideInteraAddFlg(false);

				}
			});
		}
	}

	/**
	 * Shows one square thumbnail per path in mPhotoList; tapping a thumbnail opens the preview
	 * screen.
	 */
	private class ImageAdapter extends BaseAdapter {

		private LayoutInflater lif;

		public ImageAdapter(Context c) {
			lif = LayoutInflater.from(c);
		}

		public int getCount() {
			return mPhotoList.size();
		}

		/**
		 * Returns null for a position equal to the list size; any other position returns its path.
		 */
		public Object getItem(int position) {
			return position == mPhotoList.size() ? null : mPhotoList
					.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cell views are inflated once and reused through the ViewHolder tag. Example: on a 1080
		 * px screen where 10 dp is 30 px, each side is (1080 - 120) / 4 = 240 px.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int mPosition = position;
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = lif.inflate(R.layout.publish_photo_item, null);
				holder = new ViewHolder();
				holder.publishPic = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.publishPic
						.getLayoutParams().width = (screenWidth - DensityUtils
						.dp2px(InteractiveActivity.this, 10) * 4) / 4;
				holder.publishPic
						.getLayoutParams().height = (screenWidth - DensityUtils
						.dp2px(InteractiveActivity.this, 10) * 4) / 4;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The thumbnail is decoded again, at 48 dp bounds, on every bind. A path whose file is
			// gone gets the arrow_a background instead.
			File pic = new File(mPhotoList.get(position));
			if (pic.exists()) {
				Bitmap bm = BitmapUtils
						.getBitmapFromFile(new File(mPhotoList.get(position)),
								DensityUtils.dp2px(InteractiveActivity.this,
										48), DensityUtils.dp2px(
										InteractiveActivity.this, 48));
				holder.publishPic.setImageBitmap(bm);
			} else {
				holder.publishPic.setBackgroundResource(R.drawable.arrow_a);
			}

			// The listener is rebuilt on each bind so that a reused cell opens its current photo.
			// Request code 5 pairs with the delete branch of onActivityResult.
			holder.publishPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InteractiveActivity.this,
							ImageViewPagerActivity.class);
					intent.putExtra("imgPath", mPhotoList.get(position));
					intent.putExtra("mPosition", mPosition);
					startActivityForResult(intent, 5);
				}
			});

			return convertView;
		}
	}

	private class ViewHolder {
		ImageView publishPic;
	}

	// 上传线程
	private class GetInteractiveContentTask extends
			AsyncTask<Integer, Void, Boolean> {
		/**
		 * Shown from onPreExecute until onPostExecute; it blocks the form while the upload runs.
		 */
		ProgressDialog progressDialog;

		/**
		 * Deletes the previous zip first, so that a zip step that does not run cannot leave old
		 * files to be sent.
		 */
		@Override
		protected void onPreExecute() {
			clearPhoto();//清空上次提交时压缩的zip文件
			progressDialog = new ProgressDialog(InteractiveActivity.this);
			progressDialog.cancel();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.being_submitted)); // 设置ProgressDialog
																	// 提示信息
			progressDialog.show(); // 显示ProgressDialog
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// A new UUID for each run, so the zip query picks only the photos copied in this run.
			mSubmitUuid = UUID.randomUUID().toString();
			if (mPhotoList != null) {
				NewsPhotoDao newsPhotoDao = null;
				try {
					newsPhotoDao = new NewsPhotoDao(getHelper());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Each non-null path is copied into RESERVE_PATH under a new UUID name by
				// copy2File, which shrinks files over 200 KB. A NewsPhoto row then links the copy
				// to mSubmitUuid.
				for (int i = 0; i < mPhotoList.size(); i++) {
					if (mPhotoList.get(i) != null) {
						NewsPhoto newsPhoto = new NewsPhoto();
						String photoUuid = UUID.randomUUID().toString();
						File mTempFile = new File(Settings.RESERVE_PATH,
								photoUuid + PHOTO_TEMP_FILE);
						copy2File(new File(mPhotoList.get(i)), mTempFile);
						newsPhoto.setPhotoUid(mSubmitUuid);
						newsPhoto.setImageSrc(mTempFile.getPath());
						try {
							newsPhotoDao.createOrUpdate(newsPhoto);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}

			String description = String.valueOf(mInPutContentHidd.getText());
			String title = String.valueOf(mInputTopic.getText());
			String PhoneNumbers = String.valueOf(mInputPhoneNumbers.getText());
			String inputName = String.valueOf(mInputName.getText());
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			ApplyParam submitParam = new ApplyParam();
			submitParam.setNid("1267");
			submitParam.setUserName(inputName);
			submitParam.setTel(PhoneNumbers);
			submitParam.setSubject(title);
			submitParam.setDetail(description);
			submitParam.setUid(String.valueOf(AppContents.getUserInfo()
					.getUserId()));

			// The zip is built only when the reserve folder exists and holds files and at least
			// one photo was chosen. It is written beside the folder as RESERVE_PATH + ".zip".
			if (new File(Settings.RESERVE_PATH).exists()
					&& new File(Settings.RESERVE_PATH).listFiles().length > 0
					&& mPhotoList != null && mPhotoList.size() > 0) {
				try {
					zip(Settings.RESERVE_PATH, Settings.RESERVE_PATH + ".zip",
							mSubmitUuid);

				} catch (Exception e) {
					e.printStackTrace();
				}
				submitParam.setZipFile(new File(Settings.RESERVE_PATH + ".zip"));
			}

			// The form is posted and the reply is mapped to ApplyResult; a null result counts as
			// failure.
			JSONAccessor jsonAccessor = new JSONAccessor(
					InteractiveActivity.this, 3);
			ApplyResult result = jsonAccessor
					.execute(
							"https://cms.newsapp.example/api/Article/ApplyArticle",
							submitParam, ApplyResult.class);

			// Success depends only on getting a non-null reply; the fields of ApplyResult are not
			// inspected. The local copy is keyed by the submission UUID and stamped with a date in
			// yyyy-MM-dd HH:mm:ss form.
			Boolean b = false;
			if (result != null) {
				b = true;
				try {
					DisposeNewsDao disposeNewsDao = new DisposeNewsDao(
							getHelper());
					DisposeNewsContent disposeNewsContent = new DisposeNewsContent();
					disposeNewsContent.setContent(description);
					disposeNewsContent.setTitle(title);
					disposeNewsContent.setId(mSubmitUuid);
					disposeNewsContent.setPublishDateTime(date);
					disposeNewsDao.createOrUpdate(disposeNewsContent);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return b;
		}

		/**
		 * On success the topic, body, counters and photo list are reset, but the name and phone
		 * are kept for the next story. On failure the form stays as it was so the user can retry;
		 * files copied and rows written during this attempt remain.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result) {
				Toast.makeText(InteractiveActivity.this, R.string.submit_success, Toast.LENGTH_SHORT)
						.show();
				mInputTopic.setText("");
				mInPutContentHidd.setText("");
				mDeleltFlag = 0;
				mPictureNumber = 0;
				mEditFlag = 0;
				mPictureNumbers = 0;
				mJsonDataListPhotoDraft = null;
				mPhotoCount = 0;
				mUploadFilePath.clear();
				mPhotoList.clear();
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(InteractiveActivity.this, R.string.submit_failed, Toast.LENGTH_SHORT)
						.show();
				mJsonDataListPhotoDraft = null;
			}
		}
	}

	/**
	 * Handles three results: a camera photo already written to picFile, a gallery pick, and a
	 * delete request from the preview screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CAMERA == requestCode && Activity.RESULT_OK == resultCode) {// 接受拍照返回结果
			mPhotoList.add(picFile.getPath());
			adapter.notifyDataSetChanged();
		}
		if (ALBUM == requestCode && Activity.RESULT_OK == resultCode) {// 接受相册选图的返回结果
			Uri uri = data.getData();
			String uuid = UUID.randomUUID().toString();
			String thePath = null;
			// A file Uri gives its path directly. A content Uri is looked up in the MediaStore
			// DATA column, and thePath stays null when the cursor has no row.
			if ("file".equals(uri.getScheme())) {
				thePath = uri.getPath();
			} else if ("content".equals(uri.getScheme())) {
				Cursor cursor = this.getContentResolver().query(uri, null,
						null, null, null);
				if (cursor.moveToFirst()) {
					thePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
			}
			if (thePath != null) {
				// The picked image is copied into TEMP_PATH under a UUID name, and the list stores
				// that copy's path rather than the gallery path.
				File tempFile = new File(Settings.TEMP_PATH, uuid
						+ PHOTO_TEMP_FILE);
				FileUtils.copyFile(new File(thePath), tempFile);
				mPhotoList.add(tempFile.getPath());
				adapter.notifyDataSetChanged();
			}
		}
		//图片预览返回信息中的删除条目信息
		if (requestCode == 5 && resultCode == 5) {
			// When the extra is missing, the default of 0 removes the first photo.
			int mPosition = data.getIntExtra("mPosition", 0);
			mPhotoList.remove(mPosition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 验证字符串是否是手机号码
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isCellphone(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// matches() requires the whole string to fit one alternative: either 1 followed by ten
		// digits, or 0, two or three digits, an optional dash and seven or eight digits. For
		// example, 012-1234567 passes and 12345 fails.
		p = Pattern.compile("(^[1]\\d{10})|(0\\d{2,3}-?\\d{7,8})");
		m = p.matcher(str);
		b = m.matches();
		return b;
	}

	
	/**
	 * 点击屏幕时关闭输入法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 强制隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only ACTION_DOWN touches that no child view consumed reach this method; they hide the
		// soft keyboard from whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 清除zip文件
	 */
	private void clearPhoto() {
		// The local picFile hides the camera field of the same name. The result of delete is
		// ignored, so a missing zip is not an error.
		File picFile = new File(Settings.RESERVE_PATH + ".zip");
		picFile.delete();
	}

	/*
	 * 图片压缩成zip
	 */
	public void zip(String inputFileName, String zipFileName, String _uuid)
			throws Exception {
		// The folder name is passed on, but the overload called here takes its files from the
		// database rows instead of the folder.
		zip(zipFileName, new File(inputFileName), _uuid);
	}

	/**
	 * Adds one top-level entry for each NewsPhoto row whose PhotoUid equals _uuid, named by the
	 * file name alone. Copies left in the folder from other runs are therefore not included.
	 */
	private void zip(String zipFileName, File inputFile, String _uuid)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		NewsPhotoDao p;
		List<NewsPhoto> list = new ArrayList<NewsPhoto>();
		p = new NewsPhotoDao(getHelper());
		list = p.queryForEq("PhotoUid", _uuid);
		for (NewsPhoto files : list) {
			File localFile = new File(files.getImageSrc());
			zip(out, localFile, localFile.getName());
		}
		out.close();
	}

	/**
	 * A directory adds a "name/" entry and then recurses into its children; a file adds one entry
	 * holding its bytes. Example: a folder d containing x.jpg yields the entries "d/" and
	 * "d/x.jpg".
	 */
	private void zip(ZipOutputStream out, File f, String base) throws Exception {
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			out.putNextEntry(new ZipEntry(base + "/"));
			// With an empty base, child names get no prefix and land at the top level.
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < fl.length; i++) {
				zip(out, fl[i], base + fl[i].getName());
			}
		} else {
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			int b;
			// Copies one byte per read call until read returns -1.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
		}
	}

	/**
	 * 复制大图到临时文件夹
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public boolean copy2File(File srcFile, File destFile) {
		// Returns true only after the bytes are written and flushed. A missing source returns
		// false without creating the destination. The written bytes are the shrunk JPEG from
		// imageZoom, or the original file unchanged when imageZoom returns null.
		boolean Flag = false;
		if (srcFile.exists()) {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				destFile.getParentFile().mkdirs();
				destFile.createNewFile();
				bos = new BufferedOutputStream(new FileOutputStream(destFile));
				byte[] b = imageZoom(srcFile);
				// 200KB以下的照片原样复制
				bos.write(null != b ? b : java.nio.file.Files.readAllBytes(srcFile.toPath()));
				bos.flush();
				Flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != bos) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (null != bis) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return Flag;
	}

	/**
	 * The size in KB uses whole-number division before the comparison, so a file of 205000 bytes
	 * counts as 200 and is left as it is. Example: a file of 600 KB gives i = 4 and sqrt(i) = 2,
	 * so each side is halved, the pixel count falls to a quarter, and the result is saved as JPEG
	 * at quality 80.
	 */
	private byte[] imageZoom(File _file) {
		Bitmap bitmap = BitmapFactory.decodeFile(_file.getPath());

		double maxSize = _file.length() / 1024;
		if (maxSize > 200) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			double i = maxSize / 150;
			Bitmap refBitmap = zoomImage(bitmap,
					bitmap.getWidth() / Math.sqrt(i),
					bitmap.getHeight() / Math.sqrt(i));
			if (bitmap != null) {
				bitmap.recycle();
			}
			refBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			if (refBitmap != null) {
				refBitmap.recycle();
			}
			return baos.toByteArray();
		}
		return null;
	}

	/**
	 * Scales each axis separately with a Matrix, with filtering on. Example: 4000x3000 asked for
	 * 2000x1500 gives 0.5 on both axes.
	 */
	public Bitmap zoomImage(Bitmap bm, double newWidth, double newHeight) {

		// 获得图片的宽高
		float width = bm.getWidth();
		float height = bm.getHeight();
		// 计算缩放比例
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height,
				matrix, true);
		return bitmap;
	}

	/*
	 * 获取站点信息中的文件服务器地址
	 */
	private class getInteractiveInfos extends AsyncTask<String, Void, String> {

		/**
		 * Loads the site description into a NewsSite and copies its file-service URL into
		 * mFileServiceUrl when the load succeeds. The task returns null, and onPostExecute adds no
		 * behaviour.
		 */
		@Override
		protected String doInBackground(String... params) {
			StaticAccessor accessor = new StaticAccessor(
					InteractiveActivity.this);
			NewsSite InteractiveInfo = accessor.execute(
					"http://files.newsapp.example:9008/UserData/1267/Site.xml",
					null, NewsSite.class);
			if (InteractiveInfo != null) {
				mFileServiceUrl = InteractiveInfo.getFileServiceUrl();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/***************************** 底部弹出Dialog *******************************************/

	private void showImageDialog() {
		// Builds a full-width dialog at the bottom of the screen with three buttons: camera,
		// gallery and cancel. A touch outside the dialog closes it.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);// 创建Dialog并设置样式主题
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_upimage, null);
		((TextView) view.findViewById(R.id.upimg_title))
				.setText("照片选择");
		dialog.setContentView(view);// 设置Dialog显示的View对象
		// 获取Window对象，这样才能设置Dialog的大小、显示位置等属性
		Window window = dialog.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT); // 设置dialog在底部且宽度填满屏幕
		window.setGravity(Gravity.BOTTOM);
		dialog.findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The camera opens only while fewer than six photos are listed. picFile is
						// named with the current time in milliseconds and must stay set until
						// onActivityResult reads it.
						if (mPhotoList.size() < 6) {
							mUuuid = UUID.randomUUID().toString();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							picFile = new File(Settings.TEMP_PATH,
									System.currentTimeMillis() + PHOTO_TEMP_FILE);
							mImageCaptureUri = Uri.fromFile(picFile);
							intent.putExtra(
									android.provider.MediaStore.EXTRA_OUTPUT,
									mImageCaptureUri);
							startActivityForResult(intent, CAMERA);
						} else {
							Toast.makeText(InteractiveActivity.this, R.string.max_photo_numbers,
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.button2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Picks from external image storage; the ALBUM branch of onActivityResult
						// handles the reply.
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, ALBUM);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.button3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

}
