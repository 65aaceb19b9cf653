/*
 * Image view that fits the picture inside itself and, when both screen sizes are positive, caps
 * its bounds at them while keeping the aspect ratio.
 */
package com.raltetix.news.harb.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片浏览用的ImageView，图片等比缩放到屏幕内
 */
public class PhotoImageView extends ImageView {

	public PhotoImageView(Context context, int screenWidth, int screenHeight) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		if (screenWidth > 0 && screenHeight > 0) {
			setAdjustViewBounds(true);
			setMaxWidth(screenWidth);
			setMaxHeight(screenHeight);
		}
	}
}
