/*
 * Profile update holding the user name, real name, address, phone, sex and the newspaper group and
 * paper ids. Every field is a String, so the sex flag is sent as text, and nothing reads the
 * fields back.
 */
package com.raltetix.news.harb.net.data;

public class ProfileParam {
	private String User_Name;
	private String Sex;// 1: 男 0: 女
	private String User_Addr;
	private String User_RealName;
	private String NewsPaperGroupIdx;
	private String NewsPaperIdx;
	private String Phone;

	public void setUser_Name(String user_Name) {
		User_Name = user_Name;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public void setUser_Addr(String user_Addr) {
		User_Addr = user_Addr;
	}

	public void setUser_RealName(String user_RealName) {
		User_RealName = user_RealName;
	}

	public void setNewsPaperGroupIdx(String newsPaperGroupIdx) {
		NewsPaperGroupIdx = newsPaperGroupIdx;
	}

	public void setNewsPaperIdx(String newsPaperIdx) {
		NewsPaperIdx = newsPaperIdx;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}
}
