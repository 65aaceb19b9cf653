/*
 * Token and Uid pair identifying the user in a shop request.
 */
package com.raltetix.news.harb.net.data;

public class GetShopParam {
	private String Token;
	private String Uid;

	public void setToken(String token) {
		Token = token;
	}

	public void setUid(String uid) {
		Uid = uid;
	}
}
