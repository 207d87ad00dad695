/*
 * Holds one red envelope display entry, including the sender's nickname, read from CmdPacket
 * attributes; parse builds one entry per serialized string, in input order.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsRedbagShow {

	public String m_szNickName;
	public String m_szTitle;
	public String m_szMoney;
	public long m_ulTime;
	public long m_ulID;
	public long m_ulUserid;
	public long m_ulRedenvelopeId;


	public ImsRedbagShow() {

	}

	public ImsRedbagShow(CmdPacket cmdPacket) {
		m_ulID = cmdPacket.GetAttribUL("id");
		m_szNickName = cmdPacket.GetAttrib("nickname");
		m_szTitle = cmdPacket.GetAttrib("title");
		// Integer hundredths become a two-decimal string in the default locale, so 50 gives 0.50.
		m_szMoney = String.format("%.2f", cmdPacket.GetAttribUL("money")/100.0);
		m_ulTime = cmdPacket.GetAttribUL("time");
		m_ulUserid = cmdPacket.GetAttribUL("userid");
		// Read under the mixed-case key redenvelopeId, unlike the lowercase keys above.
		m_ulRedenvelopeId = cmdPacket.GetAttribUL("redenvelopeId");
	}

	public static List<ImsRedbagShow> parse(ArrayList jsonArray) {
		List<ImsRedbagShow> list = new ArrayList<ImsRedbagShow>();
		for(int i = 0; i < jsonArray.size(); i ++) {
			String strJson = (String)jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ImsRedbagShow entity = new ImsRedbagShow(cmdPacket);
			list.add(entity);
		}
		return list;
	}
}
