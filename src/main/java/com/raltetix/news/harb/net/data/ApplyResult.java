package com.raltetix.news.harb.net.data;

/**
 * 报料提交的返回, 非null即成功
 */
public class ApplyResult {
}
