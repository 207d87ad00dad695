/*
 * Holds one red envelope record read from CmdPacket attributes; parse builds one record per
 * serialized string, in input order.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsRedbag {

	public String m_szTitle;
	public String m_szMoney;
	public long m_ulID;
	public long m_ulAddtime;
	public long m_ulEndtime;
	public long m_ulUserid;
	public long m_ulFriendId;
	public long m_ulGroupId;

	public ImsRedbag() {

	}

	public ImsRedbag(CmdPacket cmdPacket) {
		m_ulID = cmdPacket.GetAttribUL("id");
		m_szTitle = cmdPacket.GetAttrib("title");
		// money arrives as an integer count of hundredths and is shown with two decimals, so 1234
		// becomes 12.34. The default locale sets the decimal separator.
		m_szMoney = String.format("%.2f",cmdPacket.GetAttribUL("money")/100.0);
		m_ulAddtime = cmdPacket.GetAttribUL("time");
		// Add time and end time both come from the single time attribute.
		m_ulEndtime = cmdPacket.GetAttribUL("time");
		m_ulUserid = cmdPacket.GetAttribUL("userid");
		m_ulFriendId = cmdPacket.GetAttribUL("friendid");
		m_ulGroupId = cmdPacket.GetAttribUL("groupid");
	}

	public static List<ImsRedbag> parse(ArrayList jsonArray) {
		List<ImsRedbag> list = new ArrayList<ImsRedbag>();
		for(int i = 0; i < jsonArray.size(); i ++) {
			String strJson = (String)jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ImsRedbag entity = new ImsRedbag(cmdPacket);
			list.add(entity);
		}
		return list;
	}
}
