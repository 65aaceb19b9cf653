/*
 * Registration reply with a textual State, a Message and a Token.
 */
package com.raltetix.news.harb.net.data;

public class RegisterJsonResult {
	private String State;// "true"/"false"
	private String Message;
	private String Token;

	public String getState() {
		return State;
	}

	public String getMessage() {
		return Message;
	}

	public String getToken() {
		return Token;
	}
}
