/*
 * Paged shop list reply with the total page count in AllPage.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.SquareShop;

import java.util.ArrayList;
import java.util.List;

public class GetSquareShopListResult {
	private int AllPage;
	/**
	 * Starts as an empty list rather than null.
	 */
	private List<SquareShop> Data = new ArrayList<SquareShop>();

	public int getAllPage() {
		return AllPage;
	}

	public List<SquareShop> getData() {
		return Data;
	}
}
