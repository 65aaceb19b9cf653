package com.raltetix.news.harb.data;

/**
 * TopServiceList 的元素(无调用者读取成员)
 */
public class TopService {
}
