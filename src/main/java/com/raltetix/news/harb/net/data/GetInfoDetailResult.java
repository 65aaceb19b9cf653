/*
 * Wraps one SquareInfo under the ClassifiedAds field; it stays null until populated.
 */
package com.raltetix.news.harb.net.data;

import com.raltetix.news.harb.data.SquareInfo;

public class GetInfoDetailResult {
	private SquareInfo ClassifiedAds;

	public SquareInfo getClassifiedAds() {
		return ClassifiedAds;
	}
}
