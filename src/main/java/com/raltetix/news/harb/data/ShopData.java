package com.raltetix.news.harb.data;

/**
 * 收藏的商户
 */
public class ShopData extends SquareShop {
}
