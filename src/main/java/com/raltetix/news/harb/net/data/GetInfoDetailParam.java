/*
 * Detail request for one item by numeric Id, with the user's Uid and Token.
 */
package com.raltetix.news.harb.net.data;

public class GetInfoDetailParam {
	private int Id;
	private String Uid;
	private String Token;

	public void setId(int id) {
		Id = id;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public void setToken(String token) {
		Token = token;
	}
}
