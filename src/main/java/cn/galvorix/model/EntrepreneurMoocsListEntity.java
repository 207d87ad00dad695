/*
 * Holds one course entry from a list reply and carries it between Android components. parse wraps
 * each JSON string of a list in a CmdPacket and passes it to the CmdPacket constructor. That
 * constructor fills only the fields the reply supplies; the rest stay null, 0 or false until
 * callers set them. writeToParcel and the Parcel constructor copy all 23 fields in one fixed
 * order, and CREATOR relies on that order.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurMoocsListEntity implements Parcelable {
    public String moocUrl;
    public String base_Id;
    public String baseName;//专项名字
    public String base_Name;//课名
    public long m_ulUid;
    public String m_szToUid;
    public String m_szFromUid;
    public String title;//课名
    public String pics;
    public String typeCost;
    public long user_Count;//学习人数
    public long studentNum;//学习人数
    public long m_ulHappienutsNum;//评价数
    public long isCollection;//是否收藏0没收藏1收藏
    public String tuition;
    public long chapterCount;
    public String brief;
    public String collectionNum;
    public String image;
    public String rel_Id;

    public boolean m_bSelected;//免费mooc列表选中状态
    public String favorited_Count;//收藏度
    public String m_szSource;//平台

    /**
     * 接口返回用
     */
    public EntrepreneurMoocsListEntity(CmdPacket cmdPacket) {
        // Fourteen fields come from the packet; moocUrl, baseName, base_Name, studentNum,
        // isCollection, collectionNum, image, rel_Id and m_bSelected keep their defaults here.
        this.base_Id = cmdPacket.GetAttrib("id");
        this.m_ulUid = cmdPacket.GetAttribUL("userId");
        this.m_szToUid = cmdPacket.GetAttrib("touid");
        this.m_szFromUid = cmdPacket.GetAttrib("fromuid");
        this.title = cmdPacket.GetAttrib("name");
        this.typeCost = cmdPacket.GetAttrib("costType");
        this.pics = cmdPacket.GetAttrib("images");
        // The reply's studentNum key lands in user_Count, not in the field named studentNum, which
        // stays 0 after this constructor.
        this.user_Count = cmdPacket.GetAttribUL("studentNum");
        this.m_ulHappienutsNum = cmdPacket.GetAttribUL("happienutsNum");
        this.tuition = cmdPacket.GetAttrib("tuition");
        this.chapterCount = cmdPacket.GetAttribUL("chapterNum");
        this.brief = cmdPacket.GetAttrib("brief");
        // Likewise the collectionNum key fills favorited_Count, leaving the collectionNum field
        // null.
        this.favorited_Count = cmdPacket.GetAttrib("collectionNum");
        this.m_szSource = cmdPacket.GetAttrib("source");
    }

    /**
     * Each element is cast to String, so any other element type throws ClassCastException, and
     * each element gets its own CmdPacket. An empty input yields an empty list, and output order
     * matches input order.
     */
    public static List<EntrepreneurMoocsListEntity> parse(ArrayList jsonArray) {
        List<EntrepreneurMoocsListEntity> list = new ArrayList<EntrepreneurMoocsListEntity>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            EntrepreneurMoocsListEntity entity = new EntrepreneurMoocsListEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 23 values. The Parcel constructor below must read them in exactly this order and
        // with the same types, so a new field goes in at the same position on both sides.
        dest.writeString(this.moocUrl);
        dest.writeString(this.base_Id);
        dest.writeString(this.baseName);
        dest.writeString(this.base_Name);
        dest.writeLong(this.m_ulUid);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.title);
        dest.writeString(this.pics);
        dest.writeString(this.typeCost);
        dest.writeLong(this.user_Count);
        dest.writeLong(this.studentNum);
        dest.writeLong(this.m_ulHappienutsNum);
        dest.writeLong(this.isCollection);
        dest.writeString(this.tuition);
        dest.writeLong(this.chapterCount);
        dest.writeString(this.brief);
        dest.writeString(this.favorited_Count);
        dest.writeString(this.collectionNum);
        dest.writeString(this.m_szSource);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.m_bSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.rel_Id);
        dest.writeString(this.image);
    }

    /**
     * Mirrors writeToParcel step by step; a mismatch in order would shift every later value into
     * the wrong field.
     */
    protected EntrepreneurMoocsListEntity(Parcel in) {
        this.moocUrl = in.readString();
        this.base_Id = in.readString();
        this.baseName = in.readString();
        this.base_Name = in.readString();
        this.m_ulUid = in.readLong();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.title = in.readString();
        this.pics = in.readString();
        this.typeCost = in.readString();
        this.user_Count = in.readLong();
        this.studentNum = in.readLong();
        this.m_ulHappienutsNum = in.readLong();
        this.isCollection = in.readLong();
        this.tuition = in.readString();
        this.chapterCount = in.readLong();
        this.brief = in.readString();
        this.favorited_Count = in.readString();
        this.collectionNum = in.readString();
        this.m_szSource = in.readString();
        // Any nonzero byte reads back as true.
        this.m_bSelected = in.readByte() != 0;
        this.rel_Id = in.readString();
        this.image = in.readString();
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<EntrepreneurMoocsListEntity> CREATOR = new Parcelable.Creator<EntrepreneurMoocsListEntity>() {
        @Override
        public EntrepreneurMoocsListEntity createFromParcel(Parcel source) {
            return new EntrepreneurMoocsListEntity(source);
        }

        @Override
        public EntrepreneurMoocsListEntity[] newArray(int size) {
            return new EntrepreneurMoocsListEntity[size];
        }
    };
}
