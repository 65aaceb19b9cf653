/*
 * Request body for one step of a chunked upload; which fields matter depends on OperationType, and
 * all of them are set through setters with no getters.
 */
package com.raltetix.news.harb.net.data;

/**
 * 文件分块上传(XML) OperationType 1: 开始 3: 传块 4: 完成
 */
public class FileUploadParam {
	private int OperationType;
	/**
	 * Held as a long, so sizes above Integer.MAX_VALUE bytes fit.
	 */
	private long FileSize;
	private String FileName;
	private String FileId;
	private int BlockIndex;
	private int BlockSize;
	private String Data;// Base64

	public void setOperationType(int operationType) {
		OperationType = operationType;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public void setFileId(String fileId) {
		FileId = fileId;
	}

	public void setBlockIndex(int blockIndex) {
		BlockIndex = blockIndex;
	}

	public void setBlockSize(int blockSize) {
		BlockSize = blockSize;
	}

	public void setData(String data) {
		Data = data;
	}
}
