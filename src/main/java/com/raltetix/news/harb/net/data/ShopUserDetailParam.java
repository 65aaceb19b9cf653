/*
 * Request keyed by MerchantsEnshrineId, a String, alongside the user's Token and Uid; setters
 * only.
 */
package com.raltetix.news.harb.net.data;

public class ShopUserDetailParam {
	private String MerchantsEnshrineId;
	private String Token;
	private String Uid;

	public void setMerchantsEnshrineId(String merchantsEnshrineId) {
		MerchantsEnshrineId = merchantsEnshrineId;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setUid(String uid) {
		Uid = uid;
	}
}
