/*
 * Three int request fields, each set through its own setter with no range check. Any field that is
 * never set reads as 0.
 */
package com.raltetix.news.harb.net.data;

public class ClassifySquareParam {

	private int MenuTypeInClassify;
	/**
	 * 报纸代码
	 */
	private int NewsPaperCodeIdx;
	/**
	 * Unlike the other two fields, this one is spelled in lowercase; its accessors are getCityID
	 * and setCityID.
	 */
	private int cityID;


	public int getMenuTypeInClassify() {
		return MenuTypeInClassify;
	}

	public void setMenuTypeInClassify(int menuTypeInClassify) {
		MenuTypeInClassify = menuTypeInClassify;
	}

	public int getNewsPaperCodeIdx() {
		return NewsPaperCodeIdx;
	}

	public void setNewsPaperCodeIdx(int newsPaperCodeIdx) {
		NewsPaperCodeIdx = newsPaperCodeIdx;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	
}
