/*
 * Loads bitmaps off the main thread and hands them back on it. loadImage records which URL a view
 * last asked for, queues the work on a pool of three threads shared by all instances, and posts
 * the result to the main looper. A remote URL is served from a file in the cache directory,
 * downloaded first through a temp file when allowed; a local path is decoded directly.
 */
package com.raltetix.news.harb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obdedex.lib.util.BitmapUtils;
import com.obdedex.lib.util.FileUtils;
import com.raltetix.news.harb.common.AppContents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步读取图片(URL或本地路径)，URL的图片缓存到mCachePath，在UI线程回调
 */
public class ImageLoader {

	public interface OnLoadListener {
		void onLoad(Bitmap bitmap, View targetView);
	}

	/**
	 * Static, so at most three loads run at once across every loader instance.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private Context mContext;
	private String mCachePath;
	private String mTempPath;
	/** 每个控件最后请求的图片，控件被复用时丢弃旧的结果 */
	private Map<View, String> mTargets = Collections.synchronizedMap(new WeakHashMap<View, String>());

	public ImageLoader(Context context, String cachePath, String tempPath) {
		mContext = context;
		mCachePath = cachePath;
		mTempPath = tempPath;
	}

	/**
	 * @param force true: 设置了仅Wi-Fi下载图片时也下载
	 */
	public void loadImage(String url, View view, boolean force, OnLoadListener listener) {
		loadImage(url, view, 0, 0, force, listener);
	}

	/**
	 * 按约width x height缩小读入
	 */
	public void loadImage(final String url, final View view, final int width, final int height,
			boolean force, final OnLoadListener listener) {
		if (url == null || url.length() == 0) {
			// An empty URL still clears the view's entry, so any load already in flight for that
			// view is dropped when it arrives.
			mTargets.remove(view);
			return;
		}
		mTargets.put(view, url);
		final boolean download = force || !AppContents.getPreferences().isLoadPhotoOnlyWifi() || isWifi();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height, download);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// Comparing against the view's latest request drops stale results for a
						// reused view; removing the entry means a second identical request still
						// pending for the same view is dropped too.
						if (bitmap != null && url.equals(mTargets.get(view))) {
							mTargets.remove(view);
							listener.onLoad(bitmap, view);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, int width, int height, boolean download) {
		File file;
		// Anything containing :// is treated as a remote URL; everything else is treated as a
		// local file path.
		if (url.contains("://")) {
			file = new File(mCachePath, FileUtils.getFileFullNameByUrl(url));
			// A cached file is used as is without downloading; otherwise null comes back when
			// downloading is not allowed or fails.
			if (!file.exists() && (!download || !download(url, file))) {
				return null;
			}
		} else {
			file = new File(url);
			if (!file.exists()) {
				return null;
			}
		}
		try {
			// Both sizes must be positive to scale on read; the shorter loadImage passes 0 and 0,
			// which decodes at full size.
			return width > 0 && height > 0 ? BitmapUtils.getBitmapFromFile(file, width, height)
					: BitmapFactory.decodeFile(file.getPath());
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding yields null, so the listener is simply not
			// called.
			return null;
		}
	}

	// 先下载到临时文件，完成后改名
	private boolean download(String url, File file) {
		File temp = null;
		HttpURLConnection conn = null;
		try {
			new File(mTempPath).mkdirs();
			// Writing to a temp file first means a partial download never appears at the cache
			// path, where load would take it as complete.
			temp = File.createTempFile("img", ".tmp", new File(mTempPath));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			file.getParentFile().mkdirs();
			return temp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (temp != null) {
				// After a successful rename the temp path no longer exists, so this removes only
				// the leftovers of failed downloads.
				temp.delete();
			}
		}
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
