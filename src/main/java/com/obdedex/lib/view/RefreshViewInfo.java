/*
 * Public fields with no defaults: ids are 0 and strings null until set.
 */
package com.obdedex.lib.view;

// 下拉刷新头部的布局、控件id和提示文字
public class RefreshViewInfo {
	public int layoutResId;
	public int drawableResId;
	public int messageResId;
	public int progressResId;
	public int lastRefreshResId;
	public String tabMessage;
	public String pullMessage;
	public String releaseMessage;
	public String loadingMessage;
}
