/*
 * Wraps a list of TopService drafts bound by XStream under the alias TSTopServiceDraftPublishList,
 * together with an update time and a total.
 */
package com.raltetix.news.harb.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("TSTopServiceDraftPublishList")
public class TopServiceList {
	private String LastUpdateTime;// 上次更新时间
	/**
	 * Stored as read, not computed from ListServiceDraft.size(), so the two may differ.
	 */
	private int TotalCount;// 总数
	private List<TopService> ListServiceDraft;
	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public List<TopService> getListServiceDraft() {
		return ListServiceDraft;
	}

	public void setListServiceDraft(List<TopService> listServiceDraft) {
		ListServiceDraft = listServiceDraft;
	}
}
