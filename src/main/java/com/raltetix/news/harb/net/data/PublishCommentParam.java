/*
 * Review submission whose fields mirror ShopDetailResult.Comment: the user's Uid and Token, the
 * review text, a per-person spend as text, an integer score, and TableIndex, FlowIdx and TypeValue
 * locating the target; the int fields default to 0.
 */
package com.raltetix.news.harb.net.data;

public class PublishCommentParam {
	private String Uid;
	private String Token;
	private String Detail;
	private String Expense;// 人均消费
	private int Value;// 评分
	private int TableIndex;
	private int FlowIdx;
	private int TypeValue;

	public void setUid(String uid) {
		Uid = uid;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public void setExpense(String expense) {
		Expense = expense;
	}

	public void setValue(int value) {
		Value = value;
	}

	public void setTableIndex(int tableIndex) {
		TableIndex = tableIndex;
	}

	public void setFlowIdx(int flowIdx) {
		FlowIdx = flowIdx;
	}

	public void setTypeValue(int typeValue) {
		TypeValue = typeValue;
	}
}
