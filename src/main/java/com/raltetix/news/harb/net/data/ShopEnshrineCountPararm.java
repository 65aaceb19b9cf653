/*
 * Holds both a Uid and a U_id plus a Token, and a Status filter whose values the field comment
 * lists for coupons; all four are Strings with setters only.
 */
package com.raltetix.news.harb.net.data;

/**
 * 收藏/优惠券/评论数等用户查询的参数
 */
public class ShopEnshrineCountPararm {
	private String Uid;
	private String U_id;
	private String Token;
	private String Status;// 优惠券 0: 未使用 1: 已使用 2: 已过期

	public void setUid(String uid) {
		Uid = uid;
	}

	public void setU_id(String u_id) {
		U_id = u_id;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
