/*
 * Builds list items for patent, technology and service entries from CmdPacket records and passes
 * them between components as a Parcelable. The packet constructor copies attributes, cleans the
 * content text and labels the item from the packet's command name; parse applies it to each record
 * string. The Parcel pair moves fourteen fields in a fixed order of its own, which differs from
 * the constructor's order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的 专利/技术/服务 列表 项目bean
 */

public class TechnologyModel implements Parcelable {

    public String m_szID;   // 信息ID
    public String m_szTitle;  //标题
    public String m_szContent; //内容详情
    public String m_szIndustry; // 所属行业
    public String m_szMaturitytype; // 成熟度类型
    public String m_szInfoType; // 信息类型
    public String m_szCooperationType; //合作类型
    public String m_szPatentnum; //专利情况
    public String m_szTradeType; //交易形式
    /**
     * The deadline comes from GetAttribUL as a long. m_ulDeadlineTime is a separate string that
     * the packet constructor never fills.
     */
    public long m_ulDeadlinedate; //截止日期
    public String m_ulDeadlineTime; //截止时间
    public String m_szInvestment; // 预算
    public String m_szType; // 类型
    public String m_szPublishType; // 类型
    /**
     * m_szIndustryJson, m_szCooperationTypeJson and m_strId are neither read from packets nor
     * parceled, so a copy rebuilt through CREATOR has them null.
     */
    public String m_szIndustryJson; // 行业json
    public String m_szCooperationTypeJson; // 合作类型json
    public String m_strId; // id

    /**
     * Leaves every field at its default, for callers that fill the fields directly.
     */
    public TechnologyModel() {

    }

    public TechnologyModel(CmdPacket cmdPacket) {

        m_szID = cmdPacket.GetAttrib("id");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szIndustry = cmdPacket.GetAttrib("industry");
        // The <br/> tags become newlines before the text reaches CMTool.HtmlText, so HtmlText
        // receives line breaks instead of those tags.
        m_szContent = CMTool.HtmlText(cmdPacket.GetAttrib("content").replace("<br/>", "\n"));
        m_ulDeadlinedate = cmdPacket.GetAttribUL("deadlinedate");
        m_szInvestment = cmdPacket.GetAttrib("investment");
        m_szCooperationType = cmdPacket.GetAttrib("cooperationType");
        m_szInfoType = cmdPacket.GetAttrib("infoType");
        m_szTradeType = cmdPacket.GetAttrib("tradetype");
        m_szMaturitytype = cmdPacket.GetAttrib("maturitytype");
        m_szPatentnum = cmdPacket.GetAttrib("patentnum");

        // The label depends on the packet's command, not on any attribute, and a command outside
        // these six cases leaves m_szType null. For example, a packet whose command is
        // FETCH_XQ_SERVICE_LIST gets the label 我找服务.
        switch (cmdPacket.GetCmd()) {
            case "FETCH_CG_PROJECT_LIST":  // 我有技术
                m_szType = "我有技术";
                break;
            case "FETCH_CG_SERVICE_LIST":  // 我有服务
                m_szType = "我有服务";
                break;
            case "FETCH_CG_PATENT_LIST":  // 我有专利
                m_szType = "我有专利";
                break;
            case "FETCH_XQ_PROJECT_LIST": // 我找专利
                m_szType = "我找专利";
                break;
            case "FETCH_XQ_TECHNOLOGY_LIST":  // 我找技术
                m_szType = "我找技术";
                break;
            case "FETCH_XQ_SERVICE_LIST": // 我找服务
                m_szType = "我找服务";
                break;
        }
    }

    /**
     * Every element must be a String. Each gets its own CmdPacket, so the label is decided per
     * record by what GetCmd reports for that packet.
     */
    public static List<TechnologyModel> parse(ArrayList jsonArray) {

        List<TechnologyModel> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            final String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            TechnologyModel branch = new TechnologyModel(cmdPacket);

            list.add(branch);
        }

        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order differs from the constructor's copy order but matches the Parcel constructor
        // below, so change both together.
        dest.writeString(this.m_szID);
        dest.writeString(this.m_szTitle);
        dest.writeString(this.m_szContent);
        dest.writeString(this.m_szIndustry);
        dest.writeString(this.m_szInfoType);
        dest.writeString(this.m_szCooperationType);
        dest.writeString(this.m_szTradeType);
        dest.writeString(this.m_szPatentnum);
        dest.writeString(this.m_szMaturitytype);
        dest.writeLong(this.m_ulDeadlinedate);
        dest.writeString(this.m_ulDeadlineTime);
        dest.writeString(this.m_szInvestment);
        dest.writeString(this.m_szType);
        dest.writeString(this.m_szPublishType);
    }

    protected TechnologyModel(Parcel in) {
        this.m_szID = in.readString();
        this.m_szTitle = in.readString();
        this.m_szContent = in.readString();
        this.m_szIndustry = in.readString();
        this.m_szInfoType = in.readString();
        this.m_szCooperationType = in.readString();
        this.m_szTradeType = in.readString();
        this.m_szPatentnum = in.readString();
        this.m_szMaturitytype = in.readString();
        this.m_ulDeadlinedate = in.readLong();
        this.m_ulDeadlineTime = in.readString();
        this.m_szInvestment = in.readString();
        this.m_szType = in.readString();
        this.m_szPublishType = in.readString();
    }

    public static final Creator<TechnologyModel> CREATOR = new Creator<TechnologyModel>() {
        @Override
        public TechnologyModel createFromParcel(Parcel source) {
            return new TechnologyModel(source);
        }

        @Override
        public TechnologyModel[] newArray(int size) {
            return new TechnologyModel[size];
        }
    };
}
