/*
 * Holds one user account record as plain fields: the ID as an int and every other value, including
 * enroll and login times, the login token and the password, as a String. Each of the fourteen
 * fields has a getter and a setter that read or store it as given, with no checks or conversion,
 * so Strings stay null and ID stays 0 until set.
 */
package com.raltetix.news.harb.app;

public class GetUserInfoResult{
	
	/**
	 * Dates and times are kept as text; any parsing is left to the reader.
	 */
	private String EnrollDate;
	private int ID;
	private String Sex;
	private String User_RealName;
	private String User_Name;
	private String User_Addr;
	private String User_Email;
	private String LoginTime;
	private String LoginToken;
	private String User_State;
	private String MobilePhone;
	private String User_Password;
	private String EnrollIP;
	private String NewsPaperGroupIdx;

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getUser_Name() {
		return User_Name;
	}
	public void setUser_Name(String user_Name) {
		User_Name = user_Name;
	}
	public String getUser_Password() {
		return User_Password;
	}
	public void setUser_Password(String user_Password) {
		User_Password = user_Password;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getUser_Email() {
		return User_Email;
	}
	public void setUser_Email(String user_Email) {
		User_Email = user_Email;
	}
	public String getEnrollDate() {
		return EnrollDate;
	}
	public void setEnrollDate(String enrollDate) {
		EnrollDate = enrollDate;
	}
	public String getEnrollIP() {
		return EnrollIP;
	}
	public void setEnrollIP(String enrollIP) {
		EnrollIP = enrollIP;
	}
	public String getLoginToken() {
		return LoginToken;
	}
	public void setLoginToken(String loginToken) {
		LoginToken = loginToken;
	}
	public String getLoginTime() {
		return LoginTime;
	}
	public void setLoginTime(String loginTime) {
		LoginTime = loginTime;
	}
	public String getUser_State() {
		return User_State;
	}
	public void setUser_State(String user_State) {
		User_State = user_State;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
	public String getUser_Addr() {
		return User_Addr;
	}
	public void setUser_Addr(String user_Addr) {
		User_Addr = user_Addr;
	}
	public String getUser_RealName() {
		return User_RealName;
	}
	public void setUser_RealName(String user_RealName) {
		User_RealName = user_RealName;
	}
	public String getNewsPaperGroupIdx() {
		return NewsPaperGroupIdx;
	}
	public void setNewsPaperGroupIdx(String newsPaperGroupIdx) {
		NewsPaperGroupIdx = newsPaperGroupIdx;
	}
	
	
	
}
