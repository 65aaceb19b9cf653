/*
 * A Result subclass that XStream maps to a "ResultDto" element, with one String Data that starts
 * empty rather than null.
 */
package com.raltetix.news.harb.net.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("ResultDto")
public class GetLastUpdateTimeResult extends Result {
	private String Data = "";

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		this.Data = data;
	}
}
