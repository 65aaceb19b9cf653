/*
 * Holds one row of loosely typed record data: numeric ids and type codes, a float expense, user
 * and post text, and optional links to an Article and to nested rows. It is a plain mutable holder
 * with no logic. Each getter returns its field as last set, and fields never set keep Java
 * defaults of 0, 0.0f or null. Rows nest through FloorData, so one DataColumn can carry a tree of
 * child rows.
 */
package com.raltetix.news.harb.data;

import java.util.ArrayList;
import java.util.List;

public class DataColumn {

	private int Idx;
	private int UserIdx;
	private int TypeValue;

    private int FlowIdx;
    private float Expense;
	private int Value;
	
	private String Uid;
	private String Token;
	
    private String PostDate;
    private String UserName;
    private String Detail;

	private String Ip;
	private int ArticleType;
	private String ArticleTitle;
	
	/**
	 * Starts as an empty list, so callers can add child rows without a null check. setFloorData
	 * can replace it with another list or with null. The getter returns this same list object, so
	 * changes through it change this row.
	 */
	private List<DataColumn> FloorData = new ArrayList<DataColumn>();
	/**
	 * The field has the same name as the Article type; inside this class a bare Article in an
	 * expression means this field, not the type.
	 */
	private Article Article;	
	private int FloorIdx;
	private int index;
	private int diplayInx;
	private int TypeIndex;

	public Article getArticle() {
		return Article;
	}

	public void setArticle(Article article) {
		Article = article;
	}

	public int getArticleType() {
		return ArticleType;
	}

	public void setArticleType(int articleType) {
		ArticleType = articleType;
	}

	public String getArticleTitle() {
		return ArticleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		ArticleTitle = articleTitle;
	}

	public List<DataColumn> getFloorData() {
		return FloorData;
	}

	public void setFloorData(List<DataColumn> floorData) {
		FloorData = floorData;
	}

	public int getFloorIdx() {
		return FloorIdx;
	}

	public void setFloorIdx(int floorIdx) {
		FloorIdx = floorIdx;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDiplayInx() {
		return diplayInx;
	}

	public void setDiplayInx(int diplayInx) {
		this.diplayInx = diplayInx;
	}

	
	public int getIdx() {
		return Idx;
	}

	public void setIdx(int idx) {
		Idx = idx;
	}

	public int getUserIdx() {
		return UserIdx;
	}

	public void setUserIdx(int userIdx) {
		UserIdx = userIdx;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public int getTypeValue() {
		return TypeValue;
	}

	public void setTypeValue(int typeValue) {
		TypeValue = typeValue;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getIp() {
		return Ip;
	}

	public void setIp(String ip) {
		Ip = ip;
	}

	public int getFlowIdx() {
		return FlowIdx;
	}

	public void setFlowIdx(int flowIdx) {
		FlowIdx = flowIdx;
	}

	public int getValue() {
		return Value;
	}

	public void setValue(int value) {
		Value = value;
	}

	public float getExpense() {
		return Expense;
	}

	public void setExpense(float expense) {
		Expense = expense;
	}

	public String getPostDate() {
		return PostDate;
	}

	public void setPostDate(String postDate) {
		PostDate = postDate;
	}

	public int getTypeIndex() {
		return TypeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		TypeIndex = typeIndex;
	}
}
