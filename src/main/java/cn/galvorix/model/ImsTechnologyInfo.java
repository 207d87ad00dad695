/*
 * Describes one technology entry and fills it from a CmdPacket by reading named attributes. String
 * attributes go through GetAttrib and numeric ones through GetAttribUL. The selection flag and the
 * linked user record are never set from the packet, so callers must fill them afterwards.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public class ImsTechnologyInfo {
    public String m_szTechnologyID = "";;
    public String m_szTitle = "";
    public String m_szIndustry = "";;
    public String m_szField = "";;
    public String m_szKeyword = "";;
    public String m_szType = "";
    public String m_szSubtype = "";;
    public String m_szBrief = "";;
    public long   m_ulCreateTime = 0;
    public long   m_ulRecommend = 0;
    public long   m_ulViewCount = 0;
    public long   m_ulUserID = 0;
    public String m_szPic = "";
    public String m_szOther = "";
    public boolean m_bSelected = false;  //是否选中
    /**
     * Neither constructor assigns this, so it stays null until a caller sets it.
     */
    public ImsUserInfo  imsUserInfo;    //对应的用户信息
    public long m_ulIsCollection;       //是否已收藏

    /**
     * Leaves the strings as empty strings and the numbers as zero, not null.
     */
    public ImsTechnologyInfo(){};

    /**
     * Each field is read by its lowercase attribute key; m_bSelected stays false and imsUserInfo
     * stays null because no attribute is read for them.
     */
    public ImsTechnologyInfo(CmdPacket cmdPacket){
        m_szTechnologyID = cmdPacket.GetAttrib("technologyid");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szIndustry = cmdPacket.GetAttrib("industry");
        m_szField = cmdPacket.GetAttrib("field");
        m_szKeyword = cmdPacket.GetAttrib("keyword");
        m_szType = cmdPacket.GetAttrib("type");
        m_szSubtype = cmdPacket.GetAttrib("subtype");
        m_szBrief = cmdPacket.GetAttrib("brief");
        m_ulCreateTime = cmdPacket.GetAttribUL("createtime");
        m_ulRecommend = cmdPacket.GetAttribUL("recommend");
        m_ulViewCount = cmdPacket.GetAttribUL("viewcount");
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_szOther = cmdPacket.GetAttrib("other");
        m_szPic = cmdPacket.GetAttrib("pic");
        m_ulIsCollection = cmdPacket.GetAttribUL("iscollection");
        m_ulViewCount = cmdPacket.GetAttribUL("viewcount");
    }
}
