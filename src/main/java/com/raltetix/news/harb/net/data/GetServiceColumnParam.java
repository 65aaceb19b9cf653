/*
 * A fixed RentCode and an OperationType of 1, neither with accessors, plus a settable ServiceID
 * that defaults to 0.
 */
package com.raltetix.news.harb.net.data;

public class GetServiceColumnParam {

	private String RentCode = "1267";
	private int OperationType =1;
	private int ServiceID;

	public int getServiceID() {
		return ServiceID;
	}

	public void setServiceID(int serviceID) {
		ServiceID = serviceID;
	}


	
}
