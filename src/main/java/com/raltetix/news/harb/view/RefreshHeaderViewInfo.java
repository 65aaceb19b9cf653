/*
 * Fills the inherited RefreshViewInfo fields with this app's refresh-header layout, the ids of its
 * image, text, progress and last-refresh views, and the localized tab, pull, release and loading
 * messages read from the given context.
 */
package com.raltetix.news.harb.view;

import android.content.Context;

import com.raltetix.news.harb.R;
import com.obdedex.lib.view.RefreshViewInfo;

public class RefreshHeaderViewInfo extends RefreshViewInfo {

    public RefreshHeaderViewInfo(Context context) {
        layoutResId = R.layout.refresh_header;
        drawableResId = R.id.refresh_header_image;
        messageResId = R.id.refresh_header_text;
        progressResId = R.id.refresh_header_progress;
        lastRefreshResId = R.id.refresh_header_last_refresh;
        tabMessage = context.getString(R.string.tab_for_refresh);
        pullMessage = context.getString(R.string.pull_down_for_refresh);
        releaseMessage = context.getString(R.string.release_for_refresh);
        loadingMessage = context.getString(R.string.loading);
    }

}
