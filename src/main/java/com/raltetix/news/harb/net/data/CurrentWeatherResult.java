/*
 * Weather reply with one nested Weatherinfo; getWeatherinfo is null until that object is filled
 * in, so check it before reading the condition text and the two temperature strings.
 */
package com.raltetix.news.harb.net.data;

/**
 * weather.com.cn cityinfo 接口的返回
 */
public class CurrentWeatherResult {
	private Weatherinfo weatherinfo;

	public Weatherinfo getWeatherinfo() {
		return weatherinfo;
	}

	public static class Weatherinfo {
		private String weather;
		private String temp1;// 如 "15℃"
		private String temp2;

		public String getWeather() {
			return weather;
		}

		public String getTemp1() {
			return temp1;
		}

		public String getTemp2() {
			return temp2;
		}
	}
}
