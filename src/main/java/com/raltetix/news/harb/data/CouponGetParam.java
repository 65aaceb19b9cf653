/*
 * Carries a single string value under the field name JsonKeyForValueString, with a getter and
 * setter.
 */
package com.raltetix.news.harb.data;

public class CouponGetParam {
	private String JsonKeyForValueString;

	public String getJsonKeyForValueString() {
		return JsonKeyForValueString;
	}

	public void setJsonKeyForValueString(String jsonKeyForValueString) {
		JsonKeyForValueString = jsonKeyForValueString;
	}
}
