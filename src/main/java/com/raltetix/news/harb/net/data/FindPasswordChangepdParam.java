/*
 * Two String fields for one step of a password reset. Each starts null and is stored exactly as
 * given, with no length or format checks.
 */
package com.raltetix.news.harb.net.data;

public class FindPasswordChangepdParam {
    
    private String CheckCode;//验证码
    private String NewPwd;//新密码
	public String getCheckCode() {
		return CheckCode;
	}
	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}
	public String getNewPwd() {
		return NewPwd;
	}
	public void setNewPwd(String newPwd) {
		NewPwd = newPwd;
	}
}
