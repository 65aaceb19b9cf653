/*
 * Streams a URL into the temp file and renames it to the save path only after the whole body has
 * been read. A failed or stopped download never reaches the rename. execute wraps download, turns
 * any exception into a null result through the overridable onException, and clears the stop flag
 * afterwards. Progress callbacks run on the thread that called execute.
 */
package com.obdedex.lib.communication.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.obdedex.lib.communication.data.DownloadParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: 先写到临时文件, 完成后移到保存路径.
 * execute返回 true: 完成, false: 被stop()中止, null: 出错(调用onException).
 */
public class DownloadAccessor {
	private static final String TAG = "DownloadAccessor";

	public interface OnProgressListener {
		void onProgress(long progress, long total);
	}

	protected Context mContext;
	protected Handler mHandler;
	private OnProgressListener mListener;
	/**
	 * Minimum milliseconds between progress callbacks; 0 reports after every chunk.
	 */
	private long mInterval;
	/**
	 * volatile so that stop() called from another thread is seen by the copy loop on its next
	 * chunk.
	 */
	private volatile boolean mStopped;

	public DownloadAccessor(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	// 进度最多每intervalMillis通知一次(知道总大小时)
	public void setOnProgressListener(OnProgressListener listener, long intervalMillis) {
		mListener = listener;
		mInterval = intervalMillis;
	}

	public void stop() {
		mStopped = true;
	}

	public Boolean execute(String url, DownloadParameter param) {
		try {
			return download(url, param);
		} catch (Exception e) {
			onException(e);
			return null;
		} finally {
			// Cleared even on exception, so a stop() made during one download cannot cancel the
			// next call.
			mStopped = false; // stop()只中止这一次下载
		}
	}

	private boolean download(String url, DownloadParameter param) throws IOException {
		File temp = new File(param.getTempFilePath());
		File save = new File(param.getSaveFilePath());
		// The temp directory must exist before FileOutputStream opens the file.
		temp.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HttpHelper.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpHelper.READ_TIMEOUT);
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			// This is -1 when the server sends no length, which turns progress callbacks off for
			// the whole download.
			long total = conn.getContentLengthLong();
			long loaded = 0;
			// Starts at response time, so the first callback waits a full interval: with 500 ms,
			// the earliest report comes 500 ms after the response.
			long last = SystemClock.elapsedRealtime();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					// Checked after each read, so the chunk just read is dropped; the streams and
					// connection still close normally.
					if (mStopped) {
						break;
					}
					out.write(buf, 0, n);
					loaded += n;
					long now = SystemClock.elapsedRealtime();
					if (mListener != null && total > 0 && now - last >= mInterval) {
						last = now;
						mListener.onProgress(loaded, total);
					}
				}
			}
		} finally {
			conn.disconnect();
		}
		if (mStopped) {
			// A stopped download leaves no partial temp file behind.
			temp.delete();
			return false;
		}
		save.getParentFile().mkdirs();
		// Removes any older file at the save path before the rename. If an exception is thrown
		// earlier, the partial temp file is left in place.
		save.delete();
		if (!temp.renameTo(save)) {
			throw new IOException("cannot move " + temp + " to " + save);
		}
		return true;
	}

	protected void onException(Exception e) {
		Log.w(TAG, e);
	}
}
