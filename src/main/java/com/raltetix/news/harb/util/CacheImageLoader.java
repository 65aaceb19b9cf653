/*
 * Configures the base ImageLoader with the settings' cache path and the shared temp path.
 */
package com.raltetix.news.harb.util;

import android.content.Context;

import com.raltetix.news.harb.common.Settings;

public class CacheImageLoader extends ImageLoader {

    public CacheImageLoader(Context context) {
        super(context, Settings.CACHE_PATH, Settings.TEMP_PATH);
    }

}
