/*
 * Wraps a list of GetClassifySquareResult items under Data, which stays null until set.
 */
package com.raltetix.news.harb.data;

import java.util.List;

public class GetClassifySquareListResult {
	
	List<GetClassifySquareResult> Data;

	public List<GetClassifySquareResult> getData() {
		return Data;
	}

	public void setData(List<GetClassifySquareResult> data) {
		Data = data;
	}
}
