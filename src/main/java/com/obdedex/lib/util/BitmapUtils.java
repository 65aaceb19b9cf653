/*
 * Decodes an image file scaled down toward a requested size.
 */
package com.obdedex.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {
	// 按大约width x height的大小缩小读入
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the dimensions into outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inJustDecodeBounds = false;
		// Using the smaller ratio keeps both sides at or above the request: 4000x3000 asked for
		// 800x800 gives min(5, 3) = 3, which BitmapFactory rounds down to 2, giving 2000x1500.
		// Max(width, 1) avoids division by zero.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1)));
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
