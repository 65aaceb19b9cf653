/*
 * Count reply in which both State and Count are Strings rather than numbers.
 */
package com.raltetix.news.harb.net.data;

public class ShopEnshrineCountResult {
	private String State;// "true"/"false"
	private String Count;

	public String getState() {
		return State;
	}

	public String getCount() {
		return Count;
	}
}
