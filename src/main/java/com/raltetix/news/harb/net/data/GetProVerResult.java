/*
 * XML version reply: the Info status from Result plus a list of Ver elements, each giving a client
 * type id, a version string, notes and a package URL; VerList stays null until populated.
 */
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
		private String Url;// 安装包地址

		public int getTypeId() {
			return TypeId;
		}

		public String getVer() {
			return Ver;
		}

		public String getInfo() {
			return Info;
		}

		public String getUrl() {
			return Url;
		}
	}

	private List<Ver> VerList;

	public List<Ver> getVerList() {
		return VerList;
	}
}
