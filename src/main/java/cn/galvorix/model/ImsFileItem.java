/*
 * Describes one file or folder entry decoded from CmdPacket attributes. parse turns a list of
 * packet strings into a list of items, one per element and in the same order. The packet
 * constructor does not fill m_szPath.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsFileItem {
	public long m_ulUserID;
	public String m_szUserName;
	public long m_ulFileType;
	public long m_ulMotifyTime;
	public long m_ulGroupID;
	public long m_ulDelete;
	public long m_ulParentID;
	public String m_szFileName;
	public long m_ulFileLength;
	public String m_szPath;
	public long m_ulFileID;
	public long m_ulMemberID;
	public ImsFileItem(CmdPacket cmdPacket) {
		m_ulUserID = cmdPacket.GetAttribUL("userid");
		m_szUserName = cmdPacket.GetAttrib("username");
		m_ulFileType = cmdPacket.GetAttribUL("filetype");
		m_ulMotifyTime = cmdPacket.GetAttribUL("modifytime");
		m_ulGroupID = cmdPacket.GetAttribUL("groupid");
		m_ulDelete = cmdPacket.GetAttribUL("delete");
		m_ulParentID = cmdPacket.GetAttribUL("parentid");
		m_szFileName = cmdPacket.GetAttrib("filename");
		m_ulFileLength = cmdPacket.GetAttribUL("filelength");
		m_ulFileID = cmdPacket.GetAttribUL("fileid");
		m_ulMemberID = cmdPacket.GetAttribUL("memberid");
	}

	public ImsFileItem()
	{

	}


	/**
	 * Each element is cast to String and loaded through SetString into a fresh CmdPacket. A
	 * non-String element throws ClassCastException, and an empty input gives an empty list.
	 */
	public static List<ImsFileItem> parse(ArrayList jsonArray) {
		List<ImsFileItem> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ImsFileItem entity = new ImsFileItem(cmdPacket);
			list.add(entity);
		}

		return list;
	}
}
