/*
 * Has the same paging shape as the other list results, but the record count and page count are
 * kept as Strings, so a caller must parse them before doing arithmetic. The rows are DateColumn
 * entries.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.DateColumn;

import java.util.ArrayList;
import java.util.List;

public class CouponCountResult {
	private String RecordsetCount;
	private String AllPage;
	private String Message;
	private List<DateColumn> Data;
	/**
	 * The list is created here, so a fresh object reports zero rows instead of null. Only
	 * setData(null) makes getData return null.
	 */
	public CouponCountResult() {
		Data=new ArrayList<DateColumn>();
	}
	public String getRecordsetCount() {
		return RecordsetCount;
	}
	public void setRecordsetCount(String recordsetCount) {
		RecordsetCount = recordsetCount;
	}
	public String getAllPage() {
		return AllPage;
	}
	public void setAllPage(String allPage) {
		AllPage = allPage;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public List<DateColumn> getData() {
		return Data;
	}
	public void setData(List<DateColumn> data) {
		Data = data;
	}
	
	

}
