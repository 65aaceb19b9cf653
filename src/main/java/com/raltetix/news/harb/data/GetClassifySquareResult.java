/*
 * Read-only category entry with an id, a name, a type value and a sort key.
 */
package com.raltetix.news.harb.data;

public class GetClassifySquareResult {
	private long Idx;
	private String Name;
	private String TypeValue;
	private long IndexValue;// 排序

	public long getIdx() {
		return Idx;
	}

	public String getName() {
		return Name;
	}

	public String getTypeValue() {
		return TypeValue;
	}

	public long getIndexValue() {
		return IndexValue;
	}
}
