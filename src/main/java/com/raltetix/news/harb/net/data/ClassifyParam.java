/*
 * Three String fields, Nid, TypeId and Pidx, each with a plain getter and setter; all start null
 * and are stored as given.
 */
package com.raltetix.news.harb.net.data;

public class ClassifyParam {
	private String Nid;
	private String TypeId;
	private String Pidx;

	public String getNid() {
		return Nid;
	}

	public void setNid(String nid) {
		Nid = nid;
	}

	public String getTypeId() {
		return TypeId;
	}

	public void setTypeId(String typeId) {
		TypeId = typeId;
	}

	public String getPidx() {
		return Pidx;
	}

	public void setPidx(String pidx) {
		Pidx = pidx;
	}

}
