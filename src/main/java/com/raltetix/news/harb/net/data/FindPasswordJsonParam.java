/*
 * Three String fields. The accessors keep the lowercase spelling of the field names, getuid and
 * getcontactway, so anything that finds properties by accessor name sees that spelling.
 */
package com.raltetix.news.harb.net.data;

public class FindPasswordJsonParam {

	private String Code;//验证码
	private String uid;//手机
	private String contactway;//邮箱
	
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getuid() {
		return uid;
	}
	public void setuid(String uids) {
		uid = uids;
	}
	public String getcontactway() {
		return contactway;
	}
	public void setcontactway(String contactways) {
		contactway = contactways;
	}
}
