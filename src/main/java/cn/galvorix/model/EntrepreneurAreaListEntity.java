/*
 * Describes one entrepreneurship space as a flat set of public fields that can be built two ways:
 * from a CmdPacket of server attributes, or back from an Android Parcel. parse turns a list of
 * strings into entities by loading each one into its own CmdPacket and running the attribute
 * constructor. writeToParcel and the Parcel constructor then carry every field across component or
 * process boundaries. Only part of the fields come from the packet; the rest keep Java defaults
 * until code elsewhere assigns them, and all of them survive a Parcel round trip.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurAreaListEntity    implements Parcelable {
    /**
     * 项目数目
     */
    public String m_ulProjectCount;
    /**
     * 入驻率：已入驻数目 /空间数目
     */
    public String m_ulOccupancyRate;
    /**
     * 用户id
     */
    public String m_szUid;
    /**
     * 接收方id
     */
    public String m_szToUid;
    /**
     * 发送方id
     */
    public String m_szFromUid;
    /**
     * 空间大小
     */
    public String m_szSpaceSize;
    /**
     * 空间类型
     */
    public String m_szSpaceType;
    /**
     * 空间名称
     */
    public String m_szSpaceName;
    /**
     * 空间id
     */
    public String m_szSpaceId;
    /**
     * 省
     */
    public String m_szProvince;
    /**
     * 市
     */
    public String m_szCity;
    /**
     * 县
     */
    public String m_szArea;
    /**
     * 联系人名字
     */
    public String m_szLinkmanName;
    /**
     * 手机号
     */
    public String m_szLinkmanMobile;
    /**
     * 联系人电话
     */
    public String m_szLinkmanPhone;
    /**
     * 图片
     */
    public String m_szSpacePicture;
    /**
     * 正在孵化数量
     */
    public long m_ulSpaceCehatchNum;
    /**
     * 已入驻数量
     */
    public long m_ulCurrentEnter;
    /**
     * 空间简介
     */
    public String spaceBrief;

    public String m_szBasisServiceType;
    /**
     * 定制服务
     */
    public String serviceName;
    /**
     * 创建者的用户id
     */
    public long m_ulUserId;
    /**
     * 收藏行为  0 :已收藏   其他:未收藏
     */
    public long isCollection;
    /**
     * 公司简介
     */
    public String companyBrief;


    /**
     * Not read from the packet, so it starts false; parceled as one byte where true writes 1 and
     * any non-zero byte reads back as true.
     */
    public boolean m_bSelected;

    /**
     * 加入条件
     */
    public String joinCondition;
    /**
     * 空间名称
     */
    public String baseName;
    /**
     * 空间类型
     */
    public String spaceType;
    /**
     * 空间面积
     */
    public String spaceSize;
    /**
     * 地址
     */
    public String province;
    /**
     * 市
     */
    public String city;
    /**
     * 县
     */
    public String district;
    /**
     * logo
     */
    public String image;
    /**
     * 空间id
     */
    public String base_Id;
    /**
     * cdspace
     */
    public EntrepreneurEntity cdSpace;
    /**
     * px_course
     */
    public EntrepreneurEntity pxCourse;
    /**
     * xm_startup
     */
    public EntrepreneurEntity xmStartup;
    /**
     * sys_Authentication
     */
    public EntrepreneurEntity sys_Authentication;
    /**
     * 创建者
     */
    public String rel_Id;
    /**
     * 定制服务
     */
    public List<String> m_logoList;



    /**
     * Copies attributes from an already loaded packet by fixed key names. Fields not assigned here
     * keep null, 0 or false: project count, occupancy rate, isCollection, m_bSelected, the join,
     * base and space fields, the nested EntrepreneurEntity objects, rel_Id and m_logoList.
     */
    public EntrepreneurAreaListEntity(CmdPacket cmdPacket) {

        // The same "userid" attribute is read twice: here as text into m_szUid, and further down
        // as a number into m_ulUserId.
        m_szUid=cmdPacket.GetAttrib("userid");
        m_ulSpaceCehatchNum=cmdPacket.GetAttribUL("spaceCehatchNum");
        m_ulCurrentEnter=cmdPacket.GetAttribUL("currentEnter");
        m_szToUid=cmdPacket.GetAttrib("touid");
        m_szFromUid=cmdPacket.GetAttrib("fromuid");
        m_szSpaceSize=cmdPacket.GetAttrib("spaceSize");
        m_szSpaceType=cmdPacket.GetAttrib("spaceType");
        m_szSpaceName=cmdPacket.GetAttrib("spaceName");
        m_szSpaceId=cmdPacket.GetAttrib("spaceId");
        m_szProvince=cmdPacket.GetAttrib("province");
        m_szCity=cmdPacket.GetAttrib("city");
        m_szArea=cmdPacket.GetAttrib("area");
        m_szLinkmanName=cmdPacket.GetAttrib("linkmanName");
        // These two keys are the field names themselves, "m_szLinkmanMobile" and
        // "m_szLinkmanPhone", unlike the camel-case keys around them.
        m_szLinkmanMobile =cmdPacket.GetAttrib("m_szLinkmanMobile");
        m_szLinkmanPhone=cmdPacket.GetAttrib("m_szLinkmanPhone");
        m_szSpacePicture=cmdPacket.GetAttrib("spacePicture");
        spaceBrief=cmdPacket.GetAttrib("spaceBrief");
        m_szBasisServiceType=cmdPacket.GetAttrib("basisServiceType");
        // The custom-service text comes from the "addedServiceType" key, not from a key named
        // after serviceName.
        serviceName=cmdPacket.GetAttrib("addedServiceType");
        m_ulUserId=cmdPacket.GetAttribUL("userid");
        companyBrief=cmdPacket.GetAttrib("companyBrief");
    }

    /**
     * Builds one entity per element and keeps the input order; an empty list yields an empty
     * result. The raw ArrayList must hold only Strings: any other element fails the cast with
     * ClassCastException, and a null list throws before the loop starts.
     */
    public static List<EntrepreneurAreaListEntity> parse(ArrayList jsonArray) {
        List<EntrepreneurAreaListEntity> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String)jsonArray.get(i);
            // Each element gets a fresh CmdPacket, so no packet state is shared between entries.
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            EntrepreneurAreaListEntity mEntity = new EntrepreneurAreaListEntity(cmdPacket);
            list.add(mEntity);
        }
        return list;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * Writes fields in a fixed sequence that the Parcel constructor reads back in exactly the same
     * sequence and types. Adding, removing or reordering a field here without the same change
     * there shifts every later read. For example, swapping the writeLong calls for
     * m_ulSpaceCehatchNum and m_ulCurrentEnter would silently exchange their values after a round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_ulProjectCount);
        dest.writeString(this.m_ulOccupancyRate);
        dest.writeString(this.m_szUid);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.m_szSpaceSize);
        dest.writeString(this.m_szSpaceType);
        dest.writeString(this.m_szSpaceName);
        dest.writeString(this.m_szSpaceId);
        dest.writeString(this.m_szProvince);
        dest.writeString(this.m_szCity);
        dest.writeString(this.m_szArea);
        dest.writeString(this.m_szLinkmanName);
        dest.writeString(this.m_szLinkmanMobile);
        dest.writeString(this.m_szLinkmanPhone);
        dest.writeString(this.m_szSpacePicture);
        dest.writeLong(this.m_ulSpaceCehatchNum);
        dest.writeLong(this.m_ulCurrentEnter);
        dest.writeString(this.spaceBrief);
        dest.writeString(this.m_szBasisServiceType);
        dest.writeString(this.serviceName);
        dest.writeLong(this.m_ulUserId);
        dest.writeLong(this.isCollection);
        dest.writeString(this.companyBrief);
        dest.writeByte(this.m_bSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.joinCondition);
        dest.writeString(this.baseName);
        dest.writeString(this.spaceType);
        dest.writeString(this.spaceSize);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.image);
        dest.writeString(this.base_Id);
        // Null nested entities are allowed: writeParcelable records a null marker, and
        // readParcelable returns null for it.
        dest.writeParcelable(this.cdSpace, flags);
        dest.writeParcelable(this.pxCourse, flags);
        dest.writeParcelable(this.xmStartup, flags);
        dest.writeParcelable(this.sys_Authentication, flags);
        dest.writeString(this.rel_Id);
        // A null list is written as length -1 and comes back as null from createStringArrayList,
        // so null and empty lists stay distinct.
        dest.writeStringList(this.m_logoList);
    }

    /**
     * Rebuilds an instance only from data laid out by writeToParcel; code outside the package
     * obtains instances through CREATOR.
     */
    protected EntrepreneurAreaListEntity(Parcel in) {
        this.m_ulProjectCount = in.readString();
        this.m_ulOccupancyRate = in.readString();
        this.m_szUid = in.readString();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.m_szSpaceSize = in.readString();
        this.m_szSpaceType = in.readString();
        this.m_szSpaceName = in.readString();
        this.m_szSpaceId = in.readString();
        this.m_szProvince = in.readString();
        this.m_szCity = in.readString();
        this.m_szArea = in.readString();
        this.m_szLinkmanName = in.readString();
        this.m_szLinkmanMobile = in.readString();
        this.m_szLinkmanPhone = in.readString();
        this.m_szSpacePicture = in.readString();
        this.m_ulSpaceCehatchNum = in.readLong();
        this.m_ulCurrentEnter = in.readLong();
        this.spaceBrief = in.readString();
        this.m_szBasisServiceType = in.readString();
        this.serviceName = in.readString();
        this.m_ulUserId = in.readLong();
        this.isCollection = in.readLong();
        this.companyBrief = in.readString();
        this.m_bSelected = in.readByte() != 0;
        this.joinCondition = in.readString();
        this.baseName = in.readString();
        this.spaceType = in.readString();
        this.spaceSize = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.image = in.readString();
        this.base_Id = in.readString();
        // Passing the EntrepreneurEntity class loader lets Parcel find that class when it
        // instantiates the nested objects.
        this.cdSpace = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.pxCourse = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.xmStartup = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.sys_Authentication = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.rel_Id = in.readString();
        this.m_logoList = in.createStringArrayList();
    }

    /**
     * Factory that Parcel uses: createFromParcel delegates to the Parcel constructor, and newArray
     * allocates an array of the requested size filled with nulls.
     */
    public static final Creator<EntrepreneurAreaListEntity> CREATOR = new Creator<EntrepreneurAreaListEntity>() {
        @Override
        public EntrepreneurAreaListEntity createFromParcel(Parcel source) {
            return new EntrepreneurAreaListEntity(source);
        }

        @Override
        public EntrepreneurAreaListEntity[] newArray(int size) {
            return new EntrepreneurAreaListEntity[size];
        }
    };
}
