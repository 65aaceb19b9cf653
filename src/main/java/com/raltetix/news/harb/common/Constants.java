/*
 * Holds weather keywords where order matters: 雷阵雨 precedes 阵雨, which it contains.
 */
package com.raltetix.news.harb.common;

public class Constants {
	/** 天气关键字(res/raw/weather的键)，具体的在前 */
	public static final String[] WEATHER_INFO_LIST = { "台风", "雷阵雨", "雨夹雪", "暴雨", "大雨",
			"中雨", "小雨", "阵雨", "暴雪", "大雪", "中雪", "小雪", "雾", "阴", "多云", "晴" };
}
