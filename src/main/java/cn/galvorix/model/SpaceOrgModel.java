/*
 * Builds exhibition-organization entries from CmdPacket records. When the exhibition id is absent
 * it falls back to a case-record key set, so one list can hold both kinds.
 */
package cn.galvorix.model;

import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 展馆机构的是实体类
 */

public class SpaceOrgModel {

    public String m_szOrgName;  //机构名称
    public String m_szOrgId;  /// 机构展会ID
    public String m_szOrgType;   /// 类型
    public String m_szOrgImg;   /// 头像
    public String m_szOrgMobile;   /// 手机号

    /**
     * Reads the organization keys first. If StringUtils.isEmpty reports spaceOrgId empty, type,
     * image, name and id are overwritten from the case keys, while the orgMobile value is kept.
     * For example, a record with id "7" and no spaceOrgId ends with m_szOrgId "7".
     */
    public SpaceOrgModel(CmdPacket cmdPacket) {

        m_szOrgType = cmdPacket.GetAttrib("orgType");   /// 类型
        m_szOrgImg = cmdPacket.GetAttrib("img");   /// 头像
        m_szOrgName = cmdPacket.GetAttrib("orgName");  //机构名称
        m_szOrgId = cmdPacket.GetAttrib("spaceOrgId");  /// 机构展会ID
        m_szOrgMobile = cmdPacket.GetAttrib("orgMobile");  // 手机号
        // 没有 spaceOrgId 时按案例数据读取
        if (StringUtils.isEmpty(m_szOrgId)) {

            m_szOrgType = cmdPacket.GetAttrib("round");   //类型
            m_szOrgImg = cmdPacket.GetAttrib("caseImg");   // 图片
            m_szOrgName = cmdPacket.GetAttrib("name");  /// 案例名称
            m_szOrgId = cmdPacket.GetAttrib("id");  //案例ID
        }
    }

    /**
     * Wraps each record string, which must be a String, in its own packet and keeps the input
     * order.
     */
    public static List<SpaceOrgModel> parse(ArrayList jsonArray) {

        List<SpaceOrgModel> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            final String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            SpaceOrgModel branch = new SpaceOrgModel(cmdPacket);

            list.add(branch);
        }

        return list;
    }
}
