/*
 * Comment reply whose status field is named Result, not State, alongside a Message.
 */
package com.raltetix.news.harb.net.data;

public class NewsCommentResult {
	private String Result;// "true"/"false"
	private String Message;

	public String getResult() {
		return Result;
	}

	public String getMessage() {
		return Message;
	}
}
