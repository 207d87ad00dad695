/*
 * Holds one article list entry, with its ID, title and creation time, available through getters
 * only.
 */
package cn.galvorix.model;

/**
 * 基地动态/平台政策列表中的一条（v1/base/article）：标题、发布时间和 ID。
 */
public class Article {
	private String base_Id;
	private String title;
	private String base_CreateTime;

	public String getBase_Id() {
		return base_Id;
	}

	public String getTitle() {
		return title;
	}

	public String getBase_CreateTime() {
		return base_CreateTime;
	}
}
