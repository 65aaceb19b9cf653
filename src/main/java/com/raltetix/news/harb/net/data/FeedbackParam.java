/*
 * Holds one feedback submission: a user id, a token, a mobile phone number, the detail text and a
 * group index. Only NewspaperGroupIdx has a default; the rest stay null until set, and no setter
 * checks its input.
 */
package com.raltetix.news.harb.net.data;

public class FeedbackParam {
	private String Uid;
	private String Token;
	private String MobilePhone;
	private String Detail;
	/**
	 * Shares the fixed default used by the other parameter classes here, and can be replaced with
	 * setNewspaperGroupIdx.
	 */
	private String NewspaperGroupIdx = "1267";
	public String getUid() {
		return Uid;
	}
	public void setUid(String uid) {
		this.Uid = uid;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		this.Token = token;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.MobilePhone = mobilePhone;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		this.Detail = detail;
	}
	public String getNewspaperGroupIdx() {
		return NewspaperGroupIdx;
	}
	public void setNewspaperGroupIdx(String newspaperGroupIdx) {
		NewspaperGroupIdx = newspaperGroupIdx;
	}
	
}
