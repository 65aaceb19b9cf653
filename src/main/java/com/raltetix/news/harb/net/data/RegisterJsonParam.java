/*
 * Registration request with phone, password, email, verification code and device key; unlike the
 * other params, it also has a getter for NewsPaperGroupIdx.
 */
package com.raltetix.news.harb.net.data;

public class RegisterJsonParam {
	private String Phone;
	private String Password;
	private String Email;
	private String Code;// 验证码
	private String DeviceKey;
	/**
	 * Starts with a fixed default, so a request built without setNewsPaperGroupIdx still carries a
	 * group id.
	 */
	private String NewsPaperGroupIdx = "1267";

	public void setPhone(String phone) {
		Phone = phone;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setDeviceKey(String deviceKey) {
		DeviceKey = deviceKey;
	}

	public String getNewsPaperGroupIdx() {
		return NewsPaperGroupIdx;
	}

	public void setNewsPaperGroupIdx(String newsPaperGroupIdx) {
		NewsPaperGroupIdx = newsPaperGroupIdx;
	}
}
