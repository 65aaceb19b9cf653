/*
 * Carries MenuTypeInClassify, which defaults to 5 and can be set, and a JSON flag fixed to "TRUE"
 * with no setter.
 */
package com.raltetix.news.harb.net.data;

public class GetSquareColumnParam {

	private int MenuTypeInClassify = 5;

	private String JSON = "TRUE";

	public int getMenuTypeInClassify() {
		return MenuTypeInClassify;
	}

	public void setMenuTypeInClassify(int menuTypeInClassify) {
		MenuTypeInClassify = menuTypeInClassify;
	}

	public String getJSON() {
		return this.JSON;
	}

}
