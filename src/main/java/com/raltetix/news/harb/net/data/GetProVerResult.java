package com.raltetix.news.harb.net.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * 客户端版本信息(XML)
 */
@XStreamAlias("Result")
public class GetProVerResult extends Result {
	@XStreamAlias("Ver")
	public static class Ver {
		private int TypeId;// 2: Android
		private String Ver;
		private String Info;// 更新说明

		public int getTypeId() {
			return TypeId;
		}

		public String getVer() {
			return Ver;
		}

		public String getInfo() {
			return Info;
		}
	}

	private List<Ver> VerList;

	public List<Ver> getVerList() {
		return VerList;
	}
}
