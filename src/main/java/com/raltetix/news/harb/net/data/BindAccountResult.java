/*
 * Holds the reply to an account-binding call: a nested Data with a token id, plus a numeric user
 * id, on top of what Result holds. The XStreamAlias annotations tie the class and the nested type
 * to elements named "Result" and "Data".
 */
package com.raltetix.news.harb.net.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Result")
public class BindAccountResult extends Result {
	@XStreamAlias("Data")
	public static class Data {
		private String tokenid;

		public String getTokenid() {
			return tokenid;
		}

		public void setTokenid(String tokenid) {
			this.tokenid = tokenid;
		}
	}

	/**
	 * Null until setData is called. Read getData() for null before using getTokenid().
	 */
	private Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		this.Data = data;
	}

	private long userid;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

}
