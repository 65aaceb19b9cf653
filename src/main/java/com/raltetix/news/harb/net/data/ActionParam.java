/*
 * Fields describing one user action, each filled through its own setter. TokenId and IP are read
 * from AppContents when the object is built, so the shared preferences and device info must
 * already be available before any instance is made. Every other String starts null, and the two
 * click points start at 0. setUidx is the only setter that converts its input.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.common.AppContents;

public class ActionParam {
	private String Uidx;
	private String ActionType;
	private String GPS;
	/**
	 * Captured once, when the object is constructed. A later change to the stored preference does
	 * not reach an existing instance unless setTokenId is called.
	 */
	private String TokenId = AppContents.getPreferences().getmBaiduUid();
	/**
	 * The IP address is likewise read only at construction time; setIP replaces it afterwards.
	 */
	private String IP = AppContents.getDeviceInfo().getIPAddress();
	private String ArticleIdx;
	private String ViewUrl;
	private String IsImage;

	private String ModelIdx;
	private String TableIdx;
	private float ClickPointX;
	private float ClickPointY;
	private String DeviceKey;
	private String Title;

	/**
	 * Starts at a fixed default that is kept unless setNewsPaperGroupIdx replaces it.
	 */
	private String NewspaperGroupIdx = "1267";
	/**
	 * 栏目名
	 */
	private String ColumnName;
	/**
	 * 栏目id
	 */
	private long ColumnIdx;

	public String getUidx() {
		return Uidx;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public float getClickPointX() {
		return ClickPointX;
	}

	public void setClickPointX(float clickPointX) {
		ClickPointX = clickPointX;
	}

	public float getClickPointY() {
		return ClickPointY;
	}

	public void setClickPointY(float clickPointY) {
		ClickPointY = clickPointY;
	}


	public String getTokenId() {
		return TokenId;
	}

	public void setTokenId(String tokenId) {
		TokenId = tokenId;
	}
	public String getArticleIdx() {
		return ArticleIdx;
	}

	public void setArticleIdx(String articleIdx) {
		ArticleIdx = articleIdx;
	}

	public String getGPS() {
		return GPS;
	}

	public void setGPS(String gPS) {
		GPS = gPS;
	}

	public long getColumnIdx() {
		return ColumnIdx;
	}

	public void setColumnIdx(long columnIdx) {
		ColumnIdx = columnIdx;
	}

	public String getColumnName() {
		return ColumnName;
	}

	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}

	public String getActionType() {
		return ActionType;
	}

	public void setActionType(String actionType) {
		ActionType = actionType;
	}

	public String getIsImage() {
		return IsImage;
	}

	public void setIsImage(String isImage) {
		IsImage = isImage;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setNewsPaperGroupIdx(String newsPaperGroupIdx) {
		NewspaperGroupIdx = newsPaperGroupIdx;
	}

	public String getNewsPaperGroupIdx() {
		return NewspaperGroupIdx;
	}

	/**
	 * Takes a long but stores text. For example, -1 becomes the empty string, 42 becomes "42" and
	 * -5 becomes "-5". Because no String setter exists, Uidx stays null until this is called.
	 */
	public void setUidx(long uidx) {
		if(uidx==-1)
		{
			Uidx="";
		}else {
			Uidx=uidx+"";
		}
	}

	public String getModelIdx() {
		return ModelIdx;
	}

	public void setModelIdx(String modelIdx) {
		ModelIdx = modelIdx;
	}

	public String getTableIdx() {
		return TableIdx;
	}

	public void setTableIdx(String tableIdx) {
		TableIdx = tableIdx;
	}

	public String getDeviceKey() {
		return DeviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		DeviceKey = deviceKey;
	}
	public String getViewUrl() {
		return ViewUrl;
	}

	public void setViewUrl(String viewUrl) {
		ViewUrl = viewUrl;
	}
}
