/*
 * Password-reset reply carrying only a textual State, with no message field.
 */
package com.raltetix.news.harb.net.data;

public class FindPasswordChangepdResult {
	private String State;// "true"/"false"

	public String getState() {
		return State;
	}
}
