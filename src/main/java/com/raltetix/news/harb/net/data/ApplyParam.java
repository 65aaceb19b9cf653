/*
 * Holds the fields of a news tip submission, filled through setters only with no getters; ZipFile
 * carries the image archive as a File object rather than as its bytes.
 */
package com.raltetix.news.harb.net.data;

import java.io.File;

/**
 * 报料提交(multipart)
 */
public class ApplyParam {
	private String Nid;
	private String UserName;
	private String Tel;
	private String Subject;
	private String Detail;
	private String Uid;
	private File ZipFile;// 图片压缩包

	public void setNid(String nid) {
		Nid = nid;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public void setZipFile(File zipFile) {
		ZipFile = zipFile;
	}
}
