/*
 * Static helpers: two clear the temp and image cache directories, one sums the cache size, one
 * checks connectivity, and one hashes text with MD5. The directory work reads its paths from
 * Settings and touches only plain files at the top level, so subdirectories and their contents are
 * neither deleted nor counted.
 */
package com.raltetix.news.harb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltetix.news.harb.common.Settings;

import java.io.File;
import java.net.SocketException;
import java.security.MessageDigest;

public class CommonUtils {

	/** 删除临时文件 */
	public static void deleteTempFile() {
		deleteFiles(Settings.TEMP_PATH);
	}

	/** 清除图片缓存 */
	public static void cleanCache() {
		deleteFiles(Settings.CACHE_PATH);
	}

	/** 图片缓存的大小(字节) */
	public static long getCacheSize() {
		long size = 0;
		// A null path, or a directory that is missing or unreadable, yields a null listing, so the
		// size comes out as 0.
		File[] files = Settings.CACHE_PATH == null ? null : new File(Settings.CACHE_PATH).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				}
			}
		}
		return size;
	}

	/** 网络是否可用 */
	public static boolean checkNetworkState(Context context) throws SocketException {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 32位小写MD5 */
	public static String MD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Formatting a Byte with %02x prints it unsigned, so -1 becomes ff and every byte
				// gives exactly two digits, 32 in all.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void deleteFiles(String path) {
		File[] files = path == null ? null : new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
