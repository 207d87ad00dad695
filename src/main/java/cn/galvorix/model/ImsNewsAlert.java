/*
 * Holds one news alert subscription built from named CmdPacket attributes. parse loads each string
 * of a list into a new CmdPacket, builds one alert from it and returns the alerts in input order.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsNewsAlert {
	/**
	 * Every element must be a String, or the cast throws ClassCastException.
	 */
	public static List<ImsNewsAlert> parse(ArrayList jsonArray) {
		List<ImsNewsAlert> list = new ArrayList<ImsNewsAlert>();
		for(int i = 0; i < jsonArray.size(); i ++) {
			String strJson = (String)jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ImsNewsAlert entity = new ImsNewsAlert(cmdPacket);
			list.add(entity);
		}
		return list;	
	}
	
	public long m_ulAlertID;
	/**
	 * String fields start as empty strings, so a no-arg instance holds no null text. The packet
	 * constructor replaces them with whatever GetAttrib returns and never assigns m_strBaseID.
	 */
	public String m_strBaseID = "";
	public String m_strPlace = "";
	public String m_strDepartment = "";
	public String m_strProvince = "";
	public String m_strCity = "";
	public String m_strDistrict = "";
	public long m_ulMatchNum;
	public long m_ulAddTime;
	public long m_ulUserID;
	public String m_strType = "";
	
	public ImsNewsAlert() {}
	public ImsNewsAlert(CmdPacket cmdPacket) {
		m_ulAlertID = cmdPacket.GetAttribUL("alertid");
		m_strPlace = cmdPacket.GetAttrib("place");
		m_strDepartment = cmdPacket.GetAttrib("department");
		m_strProvince = cmdPacket.GetAttrib("province");
		m_strCity = cmdPacket.GetAttrib("city");
		m_strDistrict = cmdPacket.GetAttrib("district");
		m_ulMatchNum = cmdPacket.GetAttribUL("matchnum");
		m_ulAddTime = cmdPacket.GetAttribUL("addtime");
		m_ulUserID = cmdPacket.GetAttribUL("userid");
		m_strType = cmdPacket.GetAttrib("type");
	}
}
