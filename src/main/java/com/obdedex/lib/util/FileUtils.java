/*
 * String helpers for file names and cache names, plus a stream file copy.
 */
package com.obdedex.lib.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {
	private static final String TAG = "FileUtils";

	// 路径中最后的文件名(含扩展名)
	public static String getFileFullNameByPath(String path) {
		// Without a slash the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// URL对应的缓存文件名: URL的MD5 + 扩展名; 已是本地路径(如缓存文件路径)时返回其文件名
	public static String getFileFullNameByUrl(String url) {
		// Paths without a scheme, such as an already cached file path, skip the hashing.
		if (!url.contains("://")) {
			return getFileFullNameByPath(url);
		}
		// Query and fragment are stripped only to find the extension; the hash below still covers
		// the full URL.
		String name = getFileFullNameByPath(url.replaceAll("[?#].*", ""));
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 && name.substring(dot).matches("\\.\\w{1,5}") ? name.substring(dot) : "";
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				// %02x on a byte gives two unsigned hex digits, so the name is always 32 hex
				// characters plus the extension.
				sb.append(String.format("%02x", b));
			}
			return sb.append(ext).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns false and logs on any failure; an existing destination is overwritten.
	 */
	public static boolean copyFile(File src, File dest) {
		dest.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			Log.w(TAG, e);
			return false;
		}
	}
}
