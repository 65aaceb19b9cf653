/*
 * Status reply whose State holds text rather than a boolean, with an accompanying Message;
 * read-only.
 */
package com.raltetix.news.harb.net.data;

public class CommonResults {
	private String State;// "true"/"false"
	private String Message;

	public String getState() {
		return State;
	}

	public String getMessage() {
		return Message;
	}
}
