package cn.galvorix.model;

/**
 * 基地简介（v1/base/Introduction）：名称、图片和简介正文（HTML）。
 */
public class Introduction {
	private String baseName;
	private String picture;
	/**
	 * HTML text; CMTool.HtmlText turns it into plain text when that is needed.
	 */
	private String contents;

	public String getBaseName() {
		return baseName;
	}

	public String getPicture() {
		return picture;
	}

	public String getContents() {
		return contents;
	}
}
