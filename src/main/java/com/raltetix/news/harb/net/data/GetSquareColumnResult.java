/*
 * One page of SquareColumn rows, plus the record count, page count and message. The list starts
 * empty, so getData on a fresh object returns an empty list rather than null; only setData(null)
 * makes it null. The counts start at 0 and the message starts null.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.SquareColumn;

import java.util.ArrayList;
import java.util.List;

public class GetSquareColumnResult {
	private int RecordsetCount;
	private int AllPage;
	private String Message;
	private List<SquareColumn> Data = new ArrayList<SquareColumn>();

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

	public List<SquareColumn> getData() {
		return Data;
	}

	public void setData(List<SquareColumn> data) {
		Data = data;
	}
}
