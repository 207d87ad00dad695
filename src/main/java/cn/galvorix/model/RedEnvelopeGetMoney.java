/*
 * A withdrawal record holding its ID, user, amount as text, transfer and cash-out dates, state,
 * and the bank and mobile details. It is built from CmdPacket attributes or rebuilt from a Parcel.
 * The dates and state are kept as longs read with GetAttribUL. writeToParcel and the Parcel
 * constructor share one field order, which CREATOR relies on to restore instances passed between
 * Android components.
 */
package cn.galvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public class RedEnvelopeGetMoney implements Parcelable {

    public long m_ulGetMoneyID;//提现ID
    public long m_ulUserID;//用户ID
    public String m_szGetMoney;//提现金额
    public long m_ulTransferDate;//转账日期
    public long m_ulState;//状态
    public long m_ulEnchashmentDate;//兑现日期

    public String m_szBankAccountHolder;//开户名
    public String m_szBankNumber;//银行卡号
    public String m_szBankName;//银行名称
    public String m_szMobile;//手机号


    /**
     * Maps each lowercase packet key to one field. The amount is read as text with GetAttrib,
     * while IDs, dates and state are read as numbers.
     */
    public RedEnvelopeGetMoney(CmdPacket cmdPacket) {
        m_ulGetMoneyID = cmdPacket.GetAttribUL("getmoneyid");
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_szGetMoney = cmdPacket.GetAttrib("getmoney");
        m_ulTransferDate = cmdPacket.GetAttribUL("transferdate");

        m_ulState = cmdPacket.GetAttribUL("state");
        m_ulEnchashmentDate = cmdPacket.GetAttribUL("enchashmentdate");//兑现日期

        m_szBankAccountHolder = cmdPacket.GetAttrib("bankaccountholder");//开户名
        m_szBankNumber = cmdPacket.GetAttrib("banknumber");//银行卡号
        m_szBankName = cmdPacket.GetAttrib("bankname");//银行名称
        m_szMobile = cmdPacket.GetAttrib("mobile");//手机号

    }

    /**
     * Leaves the string fields null and the numeric fields 0, for callers that fill in the public
     * fields themselves.
     */
    public RedEnvelopeGetMoney() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four longs around the amount string, then the four bank and contact strings. The
        // Parcel constructor reads in exactly this order, so a new field must be written and read
        // at the same position in both places.
        dest.writeLong(this.m_ulGetMoneyID);
        dest.writeLong(this.m_ulUserID);
        dest.writeString(this.m_szGetMoney);
        dest.writeLong(this.m_ulTransferDate);
        dest.writeLong(this.m_ulState);
        dest.writeLong(this.m_ulEnchashmentDate);
        dest.writeString(this.m_szBankAccountHolder);
        dest.writeString(this.m_szBankNumber);
        dest.writeString(this.m_szBankName);
        dest.writeString(this.m_szMobile);
    }

    /**
     * Must mirror writeToParcel. If a read is out of place, the values shift into the wrong fields
     * or the read fails on the mismatched type.
     */
    protected RedEnvelopeGetMoney(Parcel in) {
        this.m_ulGetMoneyID = in.readLong();
        this.m_ulUserID = in.readLong();
        this.m_szGetMoney = in.readString();
        this.m_ulTransferDate = in.readLong();
        this.m_ulState = in.readLong();
        this.m_ulEnchashmentDate = in.readLong();
        this.m_szBankAccountHolder = in.readString();
        this.m_szBankNumber = in.readString();
        this.m_szBankName = in.readString();
        this.m_szMobile = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to unparcel the class. newArray only allocates
     * the array.
     */
    public static final Creator<RedEnvelopeGetMoney> CREATOR = new Creator<RedEnvelopeGetMoney>() {
        @Override
        public RedEnvelopeGetMoney createFromParcel(Parcel source) {
            return new RedEnvelopeGetMoney(source);
        }

        @Override
        public RedEnvelopeGetMoney[] newArray(int size) {
            return new RedEnvelopeGetMoney[size];
        }
    };
}
