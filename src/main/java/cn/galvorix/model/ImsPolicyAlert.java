/*
 * Holds one policy alert subscription read from CmdPacket attributes; parse builds one alert for
 * each string in a list by loading it into a fresh CmdPacket.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsPolicyAlert {
	public long m_ulID;
	public long m_ulUserID;
	public long m_ulPolicyID;
	public long m_ulAddTime;
	public String m_szTitle;
	public long m_ulMatchNum;
	public ImsPolicyAlert() {}
	public ImsPolicyAlert(CmdPacket cmdPacket) {
		m_ulID = cmdPacket.GetAttribUL("id");
		m_ulUserID = cmdPacket.GetAttribUL("userid");
		m_ulPolicyID = cmdPacket.GetAttribUL("policyid");
		m_ulAddTime = cmdPacket.GetAttribUL("addtime");
		m_szTitle = cmdPacket.GetAttrib("title");
		m_ulMatchNum = cmdPacket.GetAttribUL("matchnum");
	}
	/**
	 * Keeps input order. An empty input yields an empty list, and a non-String element throws
	 * ClassCastException.
	 */
	public static List<ImsPolicyAlert> parse(ArrayList jsonArray) {
		List<ImsPolicyAlert> list = new ArrayList<ImsPolicyAlert>();
		for(int i = 0; i < jsonArray.size(); i ++) {
			String strJson = (String)jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ImsPolicyAlert entity = new ImsPolicyAlert(cmdPacket);
			list.add(entity);
		}
		return list;	
	}
}
