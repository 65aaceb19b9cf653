/*
 * Uid and Token pair for a user profile request; setters only.
 */
package com.raltetix.news.harb.net.data;

public class GetUserInfoParam {
	private String Uid;
	private String Token;

	public void setUid(String uid) {
		Uid = uid;
	}

	public void setToken(String token) {
		Token = token;
	}
}
