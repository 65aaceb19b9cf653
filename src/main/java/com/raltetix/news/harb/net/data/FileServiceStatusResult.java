/*
 * XML status of a chunked file upload: inherits the Info status block from Result and adds a Data
 * element with the file id, block count, block size, next index and finished URL.
 */
package com.raltetix.news.harb.net.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 文件分块上传的状态(XML)
 */
@XStreamAlias("Result")
public class FileServiceStatusResult extends Result {
	@XStreamAlias("Data")
	public static class Data {
		private String FileId;
		private int BlockCount;
		private int BlockIndex;// 下一个要传的块
		private int BlockSize;
		private String FileUrl;// 完成后的地址

		public String getFileId() {
			return FileId;
		}

		public int getBlockCount() {
			return BlockCount;
		}

		public int getBlockIndex() {
			return BlockIndex;
		}

		public int getBlockSize() {
			return BlockSize;
		}

		public String getFileUrl() {
			return FileUrl;
		}
	}

	/**
	 * Null until a Data element is read into it.
	 */
	private Data Data;

	public Data getData() {
		return Data;
	}
}
