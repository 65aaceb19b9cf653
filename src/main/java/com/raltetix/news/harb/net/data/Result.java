/*
 * Base class for the XML replies here; its Info element carries an int status code and a
 * description, and subclasses add their own payload elements.
 */
package com.raltetix.news.harb.net.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML接口返回的基类, Info.State 非0时为错误
 */
public class Result {
	@XStreamAlias("Info")
	public static class Info {
		private int State;
		private String Description;

		public int getState() {
			return State;
		}

		public String getDescription() {
			return Description;
		}
	}

	private Info Info;

	public Info getInfo() {
		return Info;
	}
}
