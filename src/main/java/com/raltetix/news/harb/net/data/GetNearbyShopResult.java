/*
 * One page of SquareShop rows, with the record count, page count and message. Data starts as an
 * empty ArrayList, so a result that was never filled reads as zero rows; the counts start at 0 and
 * Message starts null.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.SquareShop;

import java.util.ArrayList;
import java.util.List;

public class GetNearbyShopResult {
	private int RecordsetCount;
	private int AllPage;
	private String Message;
	private List<SquareShop> Data = new ArrayList<SquareShop>();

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

	public List<SquareShop> getData() {
		return Data;
	}

	public void setData(List<SquareShop> data) {
		Data = data;
	}
}
