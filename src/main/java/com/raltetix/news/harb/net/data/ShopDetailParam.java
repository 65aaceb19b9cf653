/*
 * Shop detail request with the shop Id as a String, plus the user's Token and Uid.
 */
package com.raltetix.news.harb.net.data;

public class ShopDetailParam {
	private String Id;
	private String Token;
	private String Uid;

	public void setId(String id) {
		Id = id;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setUid(String uid) {
		Uid = uid;
	}
}
