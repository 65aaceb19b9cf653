/*
 * Configures the base ImageLoader with the settings' reserve path instead of the cache path,
 * sharing the temp path.
 */
package com.raltetix.news.harb.util;

import android.content.Context;

import com.raltetix.news.harb.common.Settings;

public class PicImageLoader extends ImageLoader {

    public PicImageLoader(Context context) {
        super(context, Settings.RESERVE_PATH, Settings.TEMP_PATH);
    }

}
