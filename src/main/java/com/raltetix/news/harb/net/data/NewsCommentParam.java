/*
 * Comment submission for an article: Title and Detail are the text, U_Id and Token identify the
 * user, and Nid, ArticleId and TypeValue locate the target; FlowIdx with FloorIdx marks the
 * comment being replied to. U_Id defaults to 0.
 */
package com.raltetix.news.harb.net.data;

public class NewsCommentParam {
	private String Title;
	private String Detail;
	private int U_Id;
	private String Token;
	private String Nid;
	private String ArticleId;
	private String FlowIdx;// 回复的评论
	private String FloorIdx;
	private String TypeValue;// 4: 新闻 7: 服务

	public void setTitle(String title) {
		Title = title;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public void setU_Id(int u_Id) {
		U_Id = u_Id;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setNid(String nid) {
		Nid = nid;
	}

	public void setArticleId(String articleId) {
		ArticleId = articleId;
	}

	public void setFlowIdx(String flowIdx) {
		FlowIdx = flowIdx;
	}

	public void setFloorIdx(String floorIdx) {
		FloorIdx = floorIdx;
	}

	public void setTypeValue(String typeValue) {
		TypeValue = typeValue;
	}
}
