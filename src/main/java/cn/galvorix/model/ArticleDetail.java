/*
 * Holds one article's detail for display: title, creation time, view count, source name and
 * contents, all read-only through getters.
 */
package cn.galvorix.model;

/**
 * 基地动态详情（v1/base/article/{baseId}）
 */
public class ArticleDetail {
	private String title;
	private String base_CreateTime;
	private int views;
	private String sourceName;
	private String contents;

	public String getTitle() {
		return title;
	}

	public String getBase_CreateTime() {
		return base_CreateTime;
	}

	public int getViews() {
		return views;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getContents() {
		return contents;
	}
}
