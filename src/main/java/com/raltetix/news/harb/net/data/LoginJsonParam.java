/*
 * Login request pairing a user id with the password hash in Pwd.
 */
package com.raltetix.news.harb.net.data;

public class LoginJsonParam {
	private String Uid;
	private String Pwd;// MD5

	public void setUid(String uid) {
		Uid = uid;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}
}
