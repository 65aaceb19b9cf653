/*
 * Callback for hosts switching displayed column; receives new, previous, options.
 */
package com.raltetix.news.harb.app;

import com.raltetix.news.harb.data.ClassifyInfo;

public interface ColumnSwitch {
	public void switchColumn(ClassifyInfo current,ClassifyInfo previous,int... nid);
}
