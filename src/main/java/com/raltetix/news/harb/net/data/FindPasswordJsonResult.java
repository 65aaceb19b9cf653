package com.raltetix.news.harb.net.data;

public class FindPasswordJsonResult {
	private String State;// "true"/"false"
	private String Message;

	public String getState() {
		return State;
	}

	public String getMessage() {
		return Message;
	}
}
