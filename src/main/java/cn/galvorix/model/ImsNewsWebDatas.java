package cn.galvorix.model;

import java.io.Serializable;

/**
 * One search result row inside ImsNewsWeb.datas.datas. Type names the kind of record (policy,
 * technology, server, meeting, space, expert...) and Field the sub-kind within it; BaseId is the id
 * the detail screens open. m_ulIsCollection is 1 when the user has favourited the record.
 */
public class ImsNewsWebDatas implements Serializable {

	/**
	 * Serializable, so a row can go into an Intent or Bundle as it is.
	 */
	public String   BaseId;
	public String   Name;
	public String   ImagePath;
	public String   UpdateTime;
	public String   Type;
	public String   Field;
	/**
	 * A long, not a boolean; compare it with 1.
	 */
	public long     m_ulIsCollection;

	public String getType() {
		return Type;
	}

	public String getField() {
		return Field;
	}
}
