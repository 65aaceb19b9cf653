/*
 * Reuses GetSquareShopListResult as is: AllPage plus a Data list that starts empty.
 */
package com.raltetix.news.harb.net.data;

public class SearchShopResult extends GetSquareShopListResult {
}
