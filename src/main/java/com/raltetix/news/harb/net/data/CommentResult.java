/*
 * One page of a listing: a record count, a page count, a message, and the DataColumn rows. Data
 * starts null, unlike the list result classes that pre-create an empty list. A caller must
 * therefore check for null before iterating when nothing has set it.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.DataColumn;

import java.util.List;

public class CommentResult {
	private int RecordsetCount;
	private int AllPage;
	private String Message;
	private List<DataColumn> Data;

	public int getRecordsetCount() {
		return RecordsetCount;
	}

	public void setRecordsetCount(int recordsetCount) {
		this.RecordsetCount = recordsetCount;
	}

	public int getAllPage() {
		return AllPage;
	}

	public void setAllPage(int allPage) {
		this.AllPage = allPage;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public List<DataColumn> getData() {
		return Data;
	}

	public void setData(List<DataColumn> data) {
		this.Data = data;
	}

}
