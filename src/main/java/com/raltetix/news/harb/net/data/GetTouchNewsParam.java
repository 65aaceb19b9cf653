/*
 * Request carrying a single Nid string; setter only, nothing reads it back.
 */
package com.raltetix.news.harb.net.data;

public class GetTouchNewsParam {
	private String Nid;

	public void setNid(String nid) {
		Nid = nid;
	}
}
