/*
 * A Result subclass whose Data is an empty nested type, so the reply adds no fields beyond those
 * of Result.
 */
package com.raltetix.news.harb.net.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class FacilityResult extends Result  {
	@XStreamAlias("Data")
	public static class Data {
	}
	private Data Data;

	public Data getData() {
		return Data;
	}

	public void setData(Data data) {
		this.Data = data;
	}
}
