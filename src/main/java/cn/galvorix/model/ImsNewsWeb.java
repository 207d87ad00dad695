/*
 * Serializable holder for a paged response: status, message, paging counts, a token and the nested
 * content.
 */
package cn.galvorix.model;

import java.io.Serializable;

public class ImsNewsWeb implements Serializable{

	public boolean status;
	public String   message;
	public int      pageIndex;
	public int      pageSize;
	public int      dataCount;
	public int      dataStart;
	public int      dataSize;
	public int      pageCount;
	public String   token;
	public ImsNewsWebContent   datas;
}
