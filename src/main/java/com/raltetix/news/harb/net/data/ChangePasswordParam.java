/*
 * Old and new password pair for a password change, set through setters only.
 */
package com.raltetix.news.harb.net.data;

public class ChangePasswordParam {
	private String OldPwd;
	private String NewPwd;

	public void setOldPwd(String oldPwd) {
		OldPwd = oldPwd;
	}

	public void setNewPwd(String newPwd) {
		NewPwd = newPwd;
	}
}
