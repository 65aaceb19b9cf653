/*
 * Scales and center-crops a bitmap to an exact size.
 */
package com.raltetix.news.harb.common;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class ImageScaling {

	/**
	 * 等比缩放后居中裁剪成width x height
	 */
	public Bitmap getResizedBitmap(Bitmap bitmap, int width, int height, float density) {
		// A null bitmap or non-positive size returns the input unchanged.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The larger ratio makes the image cover the target. For example, a 400x200 image into
		// 100x100 gives scale 0.5, so a 200x200 region at x=100 is cropped and then scaled to
		// 100x100.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int w = Math.min(bitmap.getWidth(), Math.round(width / scale));
		int h = Math.min(bitmap.getHeight(), Math.round(height / scale));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
				(bitmap.getHeight() - h) / 2, w, h);
		Bitmap result = Bitmap.createScaledBitmap(cropped, width, height, true);
		result.setDensity((int) (density * DisplayMetrics.DENSITY_DEFAULT));
		return result;
	}
}
