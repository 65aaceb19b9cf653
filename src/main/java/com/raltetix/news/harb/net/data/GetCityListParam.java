/*
 * A request with a single JSON flag fixed to "TRUE", which no setter can change.
 */
package com.raltetix.news.harb.net.data;

public class GetCityListParam {
	private String JSON = "TRUE";

	public String getJSON() {
		return this.JSON;
	}
}
