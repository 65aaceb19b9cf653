/*
 * One page of SquareInfo rows, with the record count, page count and message. Data is created as
 * an empty ArrayList, so a fresh object reads as zero rows; only setData(null) makes it null. The
 * counts start at 0 and Message starts null.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.SquareInfo;

import java.util.ArrayList;
import java.util.List;

public class GetSquareInfoListResult {
	private int RecordsetCount;
	private int AllPage;
	private String Message;
	private List<SquareInfo> Data = new ArrayList<SquareInfo>();

	public int getRecordsetCount() {
		return RecordsetCount;
	}

	public void setRecordsetCount(int recordsetCount) {
		RecordsetCount = recordsetCount;
	}

	public int getAllPage() {
		return AllPage;
	}

	public void setAllPage(int allPage) {
		AllPage = allPage;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public List<SquareInfo> getData() {
		return Data;
	}

	public void setData(List<SquareInfo> data) {
		Data = data;
	}
}
