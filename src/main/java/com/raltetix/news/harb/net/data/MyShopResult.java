/*
 * Reply listing ShopData entries; Data stays null until populated, unlike in
 * GetSquareShopListResult.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.ShopData;

import java.util.List;

public class MyShopResult {
	private List<ShopData> Data;// 收藏的商户

	public List<ShopData> getData() {
		return Data;
	}
}
