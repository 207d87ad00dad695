/*
 * Splits a list of serialized packet strings into one set of concern settings, sorted by each
 * packet's "groupid": -1 sets the province name, 0 sets the department name and ID, and 1, 2 and 3
 * each append a MyConcernModel to the rank, office or keyword list, in input order. Packets with
 * any other group value are ignored.
 */
package cn.galvorix.model;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;

/**
 * 我关注的关键字
 */
public class MyConcernKeysModel {
    /**
     * Fields start as "" or empty lists, so a model from the empty constructor, or from input with
     * no matching packets, holds these defaults.
     */
    public String m_szProvince = "";//省份
    public String m_szDepartment = "";//部门
    public String m_szDepartmentID = "";//部门ID
    public ArrayList<MyConcernModel> m_listRank = new ArrayList<MyConcernModel>();//我关注的级别
    public ArrayList<MyConcernModel> m_listOffice = new ArrayList<MyConcernModel>();
    public ArrayList<MyConcernModel> m_listKeys = new ArrayList<MyConcernModel>();//我关注的关键字

    public MyConcernKeysModel() {

    }

    /**
     * Every element must be a String or the cast throws ClassCastException. The long groupid is
     * cast to int before the switch. If -1 or 0 packets repeat, later ones overwrite earlier ones,
     * so the last one wins.
     */
    public MyConcernKeysModel(ArrayList jsonArray) {
        for (int i = 0; i < jsonArray.size(); ++i) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            switch ((int) cmdPacket.GetAttribUL("groupid")) {
                case -1:
                    m_szProvince = cmdPacket.GetAttrib("name");
                    break;
                case 0:
                    m_szDepartment = cmdPacket.GetAttrib("name");
                    m_szDepartmentID = cmdPacket.GetAttrib("id");
                    break;
                case 1:
                    m_listRank.add(new MyConcernModel(cmdPacket));
                    break;
                case 2:
                    m_listOffice.add(new MyConcernModel(cmdPacket));
                    break;
                case 3:
                    m_listKeys.add(new MyConcernModel(cmdPacket));
                    break;
            }
        }
    }
}
