/*
 * Keeps one application-wide instance that, at process start, records screen metrics, picks a
 * storage root, creates its working folders, sets up shared content, clears temp files and begins
 * location tracking. Location fixes set mLocation at once and fill mCity from a geocoder lookup on
 * a background thread. Activities held in mActivityList let the app find the top one or close them
 * all on exit. UpdateTask downloads an update package behind a progress notification and offers it
 * for install only if its package name and signatures match the running app; it clears mUpdateTask
 * when done, so updateApk can start another.
 */
package com.raltetix.news.harb;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.raltetix.news.harb.app.MainActivity;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.net.ApkAccessor;
import com.raltetix.news.harb.util.CommonUtils;
import com.obdedex.lib.communication.data.DownloadParameter;
import com.obdedex.lib.communication.http.DownloadAccessor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AheadNews2Application extends Application {

	/**
	 * MainApplication instance
	 */
	private static AheadNews2Application instance;
	private TelephonyManager tm; // 读取手机状态
	/**
	 * Ordered oldest first: getCurrentActivity treats the last entry as the current screen, and
	 * clearActivityList finishes every entry and then empties the list.
	 */
	public List<Activity> mActivityList = new ArrayList<Activity>();

	// user info
	public String mLocation = "";
	/**
	 * Written from a background geocoding thread; stays empty until a lookup returns a locality.
	 */
	public String mCity = "";
	public String mIP = "";
	public Geocoder mGeocoder; // 由定位得到所在城市

	public boolean ifUploadDeviceToken = true;
	public boolean stepMain = false;

	/**
	 * Returns null until the framework has created the application and onCreate has run.
	 */
	public static AheadNews2Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Assigned before start runs, so getInstance already returns this object during start.
		instance = this;
		start();
	}

	public void start() {
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// get display height
		Settings.DISPLAY_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Settings.DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// Falls back to 0 when the platform dimension cannot be read.
		Settings.STATUS_BAR_HEIGHT = getStatusBarHeight();
		// setup temp path
		String path = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory().getPath() + File.separator
				+ getPackageName() : Environment.getDataDirectory().getPath()
				+ "/data/" + getPackageName();
		// The root is <external storage>/<package name> when external storage is mounted, else
		// <data dir>/data/<package name>; for example, with mounted storage the temp folder ends
		// in /com.raltetix.news.harb/tmp.
		Settings.TEMP_PATH = path + "/tmp";
		Settings.CACHE_PATH = path + "/cache";
		Settings.RESERVE_PATH = path + "/pic";
		Settings.APK_SAVE = path + "/upd";
		Settings.DOWNLOAD_PATH = path + "/download";
		// ensure the path exists
		new File(Settings.TEMP_PATH).mkdirs();
		// mkdirs creates missing parents and just returns false when the folder already exists, so
		// running this on every start is harmless.
		new File(Settings.CACHE_PATH).mkdirs();
		// Creates a .nomedia entry, made as a directory, inside the cache folder; this mkdir
		// succeeds only because the parent was created on the line above.
		new File(Settings.CACHE_PATH, ".nomedia").mkdir();
		new File(Settings.RESERVE_PATH).mkdirs();
		new File(Settings.RESERVE_PATH, ".nomedia").mkdir();
		new File(Settings.APK_SAVE).mkdirs();
		// Uses mkdir, not mkdirs, so it relies on the root folder having been created by the calls
		// above.
		new File(Settings.DOWNLOAD_PATH).mkdir();

		// Runs only after every storage path is set and its folder exists.
		AppContents.init(this);
		CommonUtils.deleteTempFile();
		startLocation();
	}

	/**
	 * 定位：最后已知位置及之后的位置更新
	 */
	private void startLocation() {
		// Created before any fix is delivered, because the listener's background thread uses it.
		mGeocoder = new Geocoder(this);
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A missing location permission throws SecurityException, which ends the loop silently and
		// leaves mLocation and mCity empty.
		try {
			// getProviders(true) lists only enabled providers; with none enabled, nothing is
			// registered and no fix arrives.
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					// Replays each provider's cached fix through the listener so mLocation and
					// mCity can fill before any new update; with several providers, the last one
					// processed wins.
					mLocationListener.onLocationChanged(last);
				}
				// Asks for updates at most every 60000 ms (one minute) and only after at least 100
				// m of movement.
				lm.requestLocationUpdates(provider, 60000, 100, mLocationListener);
			}
		} catch (SecurityException e) {
			// 没有定位权限：不定位
		}
	}

	// 位置存为"纬度,经度"，城市存为不带"市"的城市名
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			// Example: latitude 31.23 and longitude 121.47 become "31.23,121.47"; set at once on
			// the calling thread.
			mLocation = location.getLatitude() + "," + location.getLongitude();
			// Geocoding can do network I/O, so each fix starts its own thread instead of blocking
			// the caller.
			new Thread() {
				@Override
				public void run() {
					try {
						List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
							// Takes the first result's locality and strips one trailing 市, e.g.
							// 上海市 becomes 上海; on failure or with no locality, mCity keeps its
							// earlier value.
							mCity = list.get(0).getLocality().replaceAll("市$", "");
						}
					} catch (IOException e) {
					}
				}
			}.start();
		}
	};

	// 结束并清空list里的所有activity
	public void clearActivityList() {
		// finish only schedules each activity's destruction; the list is emptied afterwards in one
		// step.
		for (int i = 0; i < mActivityList.size(); i++) {
			Activity active = mActivityList.get(i);
			active.finish();
		}
		mActivityList.clear();
	}

	/**
	 * 退出应用程序
	 */
	public void finish() {
		
		ifUploadDeviceToken = true;
		clearActivityList();
		CommonUtils.deleteTempFile();
		// Ends the process right after cleanup, so nothing after this call runs.
		System.exit(0);
	}

	/**
	 * 功能描述：获取状态栏高度.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the framework's internal dimension id by reflection; any failure, such as a
			// missing class or field, is swallowed and the height stays 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field holds a resource id, which getDimensionPixelSize turns into pixels for the
			// current display.
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
		}
		return statusBarHeight;
	}

	public Activity getCurrentActivity() {
		return (mActivityList.size() > 0)? mActivityList.get(mActivityList.size() - 1):null;
	}

	/**
	 * 检查安装包的包名和签名是否与当前应用一致
	 */
	private boolean isSignedAsInstalled(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, has no signatures or carries a different
			// package name before comparing anything.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares signature by signature in order, so both arrays must match in
			// count and order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * UpdateTask
	 */
	public class UpdateTask extends AsyncTask<String, Integer, File> {

		/**
		 * This initialiser runs when the task is constructed inside updateApk.
		 */
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		private Notification mNotification;
		private ApkAccessor mApkAccessor;

		public Notification getNotification() {
			return mNotification;
		}

		@Override
		protected void onPreExecute() {
			// Shows notification id 1 at 0% with FLAG_NO_CLEAR, so the user cannot swipe it away
			// during the download.
			mNotification = new Notification(R.drawable.ic_launcher,
					getString(R.string.update_title, 0),
					System.currentTimeMillis());
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotification.contentView = new RemoteViews(getPackageName(),
					R.layout.notification_layout);
			mNotification.contentView.setTextViewText(R.id.notify_text,
					getString(R.string.update_content, 0));
			mNotification.contentView.setProgressBar(R.id.notify_pb,
					100, 0, false);

			Intent notificationIntent = new Intent(
					AheadNews2Application.this, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tapping the notification opens MainActivity in a new task.
			mNotification.contentIntent = PendingIntent.getActivity(
					AheadNews2Application.this, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// progress[0] is a percentage from 0 to 100, shown in the text and as the bar value
			// against a maximum of 100.
			mNotification.contentView.setTextViewText(R.id.notify_text,
					getString(R.string.update_content, progress[0]));
			mNotification.contentView.setProgressBar(R.id.notify_pb,
					100, progress[0], false);
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onPostExecute(File result) {
			mNotificationManager.cancel(1);
			// Clearing the field lets updateApk start a new task.
			mUpdateTask = null;

			// A null result means the download failed or the signature check rejected the file;
			// then only the notification is removed.
			if (result != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				// Hands the verified package to the system installer, then exits the app.
				finish();
				System.exit(0);
			}
		}

		@Override
		protected File doInBackground(String... args) {

			DownloadParameter downloadPressParam = new DownloadParameter();
			// Downloads to update.apk.tmp and saves as update.apk in APK_SAVE; the signature check
			// below reads that saved path.
			downloadPressParam.setTempFilePath(Settings.APK_SAVE
					+ File.separator + "update.apk" + ".tmp");
			downloadPressParam.setSaveFilePath(Settings.APK_SAVE
					+ File.separator + "update.apk");

			mApkAccessor = new ApkAccessor(AheadNews2Application.this);
			mApkAccessor.setOnProgressListener(
					new DownloadAccessor.OnProgressListener() {
						@Override
						public void onProgress(long loaded, long total) {
							// Example: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50;
							// multiplying in long keeps large byte counts from overflowing.
							publishProgress((int) ((loaded * 100) / total));
						}
					}, 2000);
			Boolean ret = mApkAccessor
					.execute(args[0], downloadPressParam);

			// Any non-null result, true or false, pushes the bar to 100 before the outcome is
			// checked.
			if (ret != null) {
				publishProgress(100);
			}

			if (ret == null || ret == false) {
				return null;
			}
			File apk = new File(Settings.APK_SAVE, "update.apk");
			// A file whose package name or signatures differ from the installed app is deleted and
			// never offered for install.
			if (!isSignedAsInstalled(apk)) {
				apk.delete();
				return null;
			}
			return apk;
		}

		/**
		 * Stops the download through the accessor if doInBackground has already created it, and
		 * removes the notification; the AsyncTask itself is not cancelled here.
		 */
		public void stop() {
			if (mApkAccessor != null) {
				mApkAccessor.stop();
			}
			mNotificationManager.cancel(1);
		}
	}

	/**
	 * Non-null while an update runs; updateApk and stopUpdate use it to allow one task at a time.
	 */
	public UpdateTask mUpdateTask;

	public void updateApk(String url) {
		// A call made while a task is active is ignored, even one with a different url.
		if (mUpdateTask == null) {
			mUpdateTask = new UpdateTask();
			mUpdateTask.execute(url);
		}
	}

	public void stopUpdate() {
		if (mUpdateTask != null) {
			mUpdateTask.stop();
			mUpdateTask = null;
		}
	}

	public NotificationManager mNotificationManager;

	public NotificationManager getNotificationManager() {
		// Fetched on the first call and reused afterwards.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}
}
