/*
 * Request to bind an external account to a user, keyed by UserId and Sid, with the account name,
 * its access token and a numeric AccountType; setters only, no getters.
 */
package com.raltetix.news.harb.net.data;

/**
 * 绑定第三方账号(XML)
 */
public class GetBindAccountParam {
	private String access_token;
	private String Sid;
	private long UserId;
	private String Account;
	private int AccountType;// 0: 腾讯微博

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setSid(String sid) {
		Sid = sid;
	}

	public void setUserId(long userId) {
		UserId = userId;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public void setAccountType(int accountType) {
		AccountType = accountType;
	}
}
