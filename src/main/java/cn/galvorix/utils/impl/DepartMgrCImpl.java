/*
 * Keeps a client-side cache of departments and department members, which the server fills in one
 * packet at a time. Fetch calls send XNS_DEPART request packets through the application. Each
 * reply arrives later through OnC2SReceivedPacket, which routes it by command name to a handler
 * that parses it and appends one entry to a flat list. InitAppData must run before any reply is
 * handled, because both lists start out null.
 */
package cn.galvorix.utils.impl;

import cn.galvorix.MyApplication;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartMgrCImpl {
	/**
	 * Source of the local user ID, and the channel every request is sent through.
	 */
	private MyApplication m_application = null;
	
	//部门列表
	private List<ImsDepartItem> m_listDepartItem;
	
	//部门成员列表
	private List<ImsDepartMember> m_listDepartMemberItem;
		
	public DepartMgrCImpl(MyApplication InApplication)
	{
		m_application = InApplication;
	}
	
	/**
	 * Replaces both lists with empty ones, so calling it again discards every cached entry.
	 */
	public void InitAppData()
	{
		this.m_listDepartItem = new ArrayList<ImsDepartItem>();
		this.m_listDepartMemberItem = new ArrayList<ImsDepartMember>();
			
	}
	
	//获取公司所有的部门结构
	public List<ImsDepartItem> GetImsDepartItem()
	{
		// Returns the live list, not a copy, and it is null until InitAppData has run.
		return this.m_listDepartItem;
	}
	
	//获取公司所有的部门成员
	public List<ImsDepartMember> GetImsDepartMemberItem()
	{
		return this.m_listDepartMemberItem;
	}

	
	//获取公司的部门列表
	public void FetchDepartItem(long ulDepartID)
	{
		// The local user ID fills both user fields of the packet. The answer is not a return
		// value: it comes back later as DEPART_ITEM packets.
		CmdPacket pkt = new CmdPacket("XNS_DEPART", "FETCH_DEPART_ITEM",
				m_application.m_IMCImpl.GetLocalUserID(), m_application.m_IMCImpl.GetLocalUserID());
		pkt.PutAttribUL("departid", ulDepartID);
		m_application.SendCmdPacket(pkt);
	}
	//获取部门成员列表
	public void FetchDepartMemberItem(long ulDepartID)
	{
		CmdPacket pkt = new CmdPacket("XNS_DEPART", "FETCH_DEPART_MEMBER_ITEM",
				m_application.m_IMCImpl.GetLocalUserID(), m_application.m_IMCImpl.GetLocalUserID());
		pkt.PutAttribUL("departid", ulDepartID);
		m_application.SendCmdPacket(pkt);
	}
	//接收通信组件收到的信息
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
	{
		String szXNS=InCmdPacket.GetXns();
		String szCmd=InCmdPacket.GetCmd();
		// Packets from other namespaces, and unrecognized commands within this one, are ignored.
		if(szXNS.equals("XNS_DEPART"))
		{
			if(szCmd.equals("DEPART_ITEM"))
			{
				OnDepartItem(InCmdPacket);
			}
			else if(szCmd.equals("DEPART_MEMBER_ITEM"))
			{
				OnDepartMemberItem(InCmdPacket);
			}
		}
	}
	private void OnDepartItem(CmdPacket InCmdPacket)
	{
		ImsDepartItem imsDepartItem=new ImsDepartItem();
		PopCmdPakcetToImsDepartItem(InCmdPacket,imsDepartItem);
		
		//服务器传回来的都是同一层级的
		imsDepartItem.m_ulLevel =1;
		
		//根目录
		this.m_listDepartItem.add(imsDepartItem);	
	}
	private void OnDepartMemberItem(CmdPacket InCmdPacket)
	{
		ImsDepartMember imsDepartMember=new ImsDepartMember();
		PopCmdPakcetToImsDepartMember(InCmdPacket,imsDepartMember);
		
		//服务器传回来的都是同一层级的
		imsDepartMember.m_ulLevel =1;
		
		this.m_listDepartMemberItem.add(imsDepartMember);
	}
	private ImsDepartItem GetDepartItem(List<ImsDepartItem>listDepartItem,long ulDepartID)
	{
		Iterator<ImsDepartItem> iterator = listDepartItem.iterator();
		ImsDepartItem departItem;
		while (iterator.hasNext()) {
			departItem=iterator.next();
			// Depth-first: a node's children are searched before its later siblings, and the first
			// match is returned. Null means no node in the tree has that ID.
			if(departItem.m_ulDepartID==ulDepartID)
			{
				return departItem;
			}
			else if(departItem.m_listChildDepart.size()>0)
			{
				departItem=GetDepartItem(departItem.m_listChildDepart,ulDepartID);
				if(departItem!=null)
				{
					return departItem;
				}
				
			}
		}
		return null;
	}
	
	//解析数据
	public void PopCmdPakcetToImsDepartItem(CmdPacket InCmdPacket, ImsDepartItem imsDepartItem)
	{
		imsDepartItem.m_ulDepartID=InCmdPacket.GetAttribUL("departid");
		imsDepartItem.m_szDepartName=InCmdPacket.GetAttrib("departname");
		imsDepartItem.m_ulParentID=InCmdPacket.GetAttribUL("parentid");
	}
	public void PopCmdPakcetToImsDepartMember(CmdPacket InCmdPacket, ImsDepartMember imsDepartMember)
	{
		imsDepartMember.m_ulDepartID=InCmdPacket.GetAttribUL("departid");
		
		// The user details are parsed from the same packet by the ImsUserInfo constructor.
		imsDepartMember.m_ImsUserInfo=new ImsUserInfo(InCmdPacket);
		
	}
	
}
