/*
 * Two fixed String values with getters only, so every instance carries the same operation type and
 * code.
 */
package com.raltetix.news.harb.net.data;

public class GetLastUpdateTimeParam {
	private String OperationType = "2";
	private String RentCode = "1267";

	public String getOperationType() {
		return OperationType;
	}

	public String getRentCode() {
		return RentCode;
	}

}
