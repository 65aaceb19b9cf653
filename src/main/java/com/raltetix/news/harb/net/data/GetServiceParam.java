/*
 * A single Nid that defaults to the package's common fixed code and can be replaced with setNid.
 */
package com.raltetix.news.harb.net.data;

public class GetServiceParam {
	private String Nid = "1267";

	public String getNid() {
		return Nid;
	}

	public void setNid(String nid) {
		Nid = nid;
	}

}
