package cn.galvorix.utils.impl;

import cn.galvorix.MyApplication;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingPlace;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsMessage;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsSysMsg;
import cn.galvorix.model.ImsSysNotify;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.model.RedEnvelopeGetMoney;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class IMCImpl {	
	private MyApplication        m_application;
	
	//+ 刷新用户当前地址
	public void UpdateUserLoaction() {
		CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "UPDATE_USER_LOCATION", GetLocalUserID(), GetLocalUserID());
		if (m_application.m_szLocationProvince != null) {
			OutCmdPacket.PutAttrib("province", m_application.m_szLocationProvince);
			OutCmdPacket.PutAttrib("city", m_application.m_szLocationCity);
			OutCmdPacket.PutAttribDB("latitude", m_application.m_ulatitude);
			OutCmdPacket.PutAttribDB("longitude", m_application.m_ulongitude);
			m_application.SendCmdPacket(OutCmdPacket);	
		}		
	}
	
	//用户信息转换：提取用户信息数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsUserItem(CmdPacket InCmdPacket, ImsUserItem imsUserItem) {
		imsUserItem.m_ImsUserInfo = new ImsUserInfo(InCmdPacket); 
		imsUserItem.m_ulGroupID   = InCmdPacket.GetAttribUL("groupid");
		imsUserItem.m_ulInvitatorID = InCmdPacket.GetAttribUL("invitatorid");
		imsUserItem.m_ucAcceptFlag = InCmdPacket.GetAttribUC("acceptflag");
		imsUserItem.m_ulChatTime = InCmdPacket.GetAttribUL("chattime");
	}

	//政策转换
	public void PopCmdPacketToImsNews(CmdPacket InCmdPacket, ImsNews imsNews) {
		imsNews.m_ulNewsID      	= InCmdPacket.GetAttribUL("newsid");
		imsNews.m_ulWebNewsID  	= InCmdPacket.GetAttribUL("web_newsid");
		imsNews.m_szTitle        	= InCmdPacket.GetAttrib("title");
		imsNews.m_ulDate         	= InCmdPacket.GetAttribUL("date");
		imsNews.m_ulViewCount    	= InCmdPacket.GetAttribUL("viewcount");
		imsNews.m_szContent      	= InCmdPacket.GetAttrib("content");
		imsNews.m_szPlace        	= InCmdPacket.GetAttrib("place");
		imsNews.m_szDepartment   	= InCmdPacket.GetAttrib("department");
		imsNews.m_szProvince     	= InCmdPacket.GetAttrib("province");
		imsNews.m_szCity         	= InCmdPacket.GetAttrib("city");
		imsNews.m_szDistrict     	= InCmdPacket.GetAttrib("district");
		imsNews.m_szIndustry     	= InCmdPacket.GetAttrib("industry");
		imsNews.m_szField        	= InCmdPacket.GetAttrib("field");
		imsNews.m_szScale        	= InCmdPacket.GetAttrib("scale");
		imsNews.m_szPic        	  	= InCmdPacket.GetAttrib("pic");
		imsNews.m_szType         	= InCmdPacket.GetAttrib("type");	
		imsNews.m_ulCommentCount 	= InCmdPacket.GetAttribUL("commentcount");	
		imsNews.m_szDetail				 = InCmdPacket.GetAttrib("policydetail");
		imsNews.m_szPolicypic		 = InCmdPacket.GetAttrib("policypic");
	}
	
	//红包转换
	public void PopCmdPacketToRedEnvelopeGetMoney(CmdPacket InCmdPacket, RedEnvelopeGetMoney redEnvelopeGetMoney) {
		redEnvelopeGetMoney.m_ulGetMoneyID  	    			= InCmdPacket.GetAttribUL("getmoneyid");
		redEnvelopeGetMoney.m_ulUserID         	   = InCmdPacket.GetAttribUL("userid");
		redEnvelopeGetMoney.m_szGetMoney          	    = InCmdPacket.GetAttrib("getmoney");
		redEnvelopeGetMoney.m_ulTransferDate    			    	= InCmdPacket.GetAttribUL("transferdate");
		redEnvelopeGetMoney.m_ulState        			      	= InCmdPacket.GetAttribUL("state");
		redEnvelopeGetMoney.m_ulEnchashmentDate     		= InCmdPacket.GetAttribUL("enchashmentdate");
		redEnvelopeGetMoney.m_szBankAccountHolder = InCmdPacket.GetAttrib("bankaccountholder");
		redEnvelopeGetMoney.m_szBankNumber   		    = InCmdPacket.GetAttrib("banknumber");
		redEnvelopeGetMoney.m_szBankName   	       = InCmdPacket.GetAttrib("bankname");
		redEnvelopeGetMoney.m_szMobile   	      		  = InCmdPacket.GetAttrib("mobile");
	}
	
	//政策转换
	public void PopCmdPacketToImsNewsInterpretation(CmdPacket InCmdPacket, ImsNews imsNews) {
		imsNews.m_ulNewsID      	= InCmdPacket.GetAttribUL("newsid");
		imsNews.m_ulWebNewsID  	= InCmdPacket.GetAttribUL("web_newsid");
		imsNews.m_szTitle        	= ((InCmdPacket.GetAttrib("policytitle") != null && InCmdPacket.GetAttrib("policytitle").length() != 0)) ? InCmdPacket.GetAttrib("policytitle") : InCmdPacket.GetAttrib("title");;
		imsNews.m_ulDate         	= InCmdPacket.GetAttribUL("date");
		imsNews.m_ulViewCount    	= InCmdPacket.GetAttribUL("viewcount");
		imsNews.m_szContent      	= InCmdPacket.GetAttrib("policydetail");
		imsNews.m_szPlace        	= InCmdPacket.GetAttrib("place");
		imsNews.m_szDepartment   	= InCmdPacket.GetAttrib("department");
		imsNews.m_szProvince     	= InCmdPacket.GetAttrib("province");
		imsNews.m_szCity         	= InCmdPacket.GetAttrib("city");
		imsNews.m_szDistrict     	= InCmdPacket.GetAttrib("district");
		imsNews.m_szIndustry     	= InCmdPacket.GetAttrib("industry");
		imsNews.m_szField        	= InCmdPacket.GetAttrib("field");
		imsNews.m_szScale        	= InCmdPacket.GetAttrib("scale");
		imsNews.m_szPic        	  	= InCmdPacket.GetAttrib("pic");
		imsNews.m_szType         	= InCmdPacket.GetAttrib("type");
		imsNews.m_ulCommentCount 	= InCmdPacket.GetAttribUL("commentcount");
		imsNews.m_szPolicypic		 = InCmdPacket.GetAttrib("policypic");
	}
	
	public void PopCmdPacketToImsMeeting(CmdPacket InCmdPacket, ImsMeeting imsMeeting) {
		imsMeeting.m_ulMeetingID  = InCmdPacket.GetAttribUL("meetingid");
		imsMeeting.m_szName       = InCmdPacket.GetAttrib("name");
		imsMeeting.m_szProvince   = InCmdPacket.GetAttrib("province");
		imsMeeting.m_szCity       = InCmdPacket.GetAttrib("city");
		imsMeeting.m_szRegion     = InCmdPacket.GetAttrib("region");
		imsMeeting.m_szAddress    = InCmdPacket.GetAttrib("address");
		imsMeeting.m_ulStartTime  = InCmdPacket.GetAttribUL("starttime");
		imsMeeting.m_ulEndTime    = InCmdPacket.GetAttribUL("endtime");
		imsMeeting.m_szSponsor    = InCmdPacket.GetAttrib("sponsor");
		imsMeeting.m_szOrganizer  = InCmdPacket.GetAttrib("organizer");
		imsMeeting.m_szBanner     = InCmdPacket.GetAttrib("banner");
		imsMeeting.m_ulQuota      = InCmdPacket.GetAttribUL("quota");
		imsMeeting.m_szBrief      = InCmdPacket.GetAttrib("brief");
		imsMeeting.m_szTicketType = InCmdPacket.GetAttrib("ticket_type");
		imsMeeting.m_szTicketPrice = InCmdPacket.GetAttrib("ticket_price");
		imsMeeting.m_szTicketPay = InCmdPacket.GetAttrib("ticket_pay");
		imsMeeting.m_ulTicketSellTime = InCmdPacket.GetAttribUL("ticket_selltime");
		imsMeeting.m_ulTicketOverTime = InCmdPacket.GetAttribUL("ticket_overtime");
		imsMeeting.m_ulAddTime    = InCmdPacket.GetAttribUL("addtime");
		imsMeeting.m_ulCreatorID  = InCmdPacket.GetAttribUL("creatorid");
		imsMeeting.m_ulStatus     = InCmdPacket.GetAttribUL("status");
		imsMeeting.m_szTicketSetting = InCmdPacket.GetAttrib("ticket_setting");
		imsMeeting.m_ulPeople     = InCmdPacket.GetAttribUL("people");
		imsMeeting.m_ulGroupID    = InCmdPacket.GetAttribUL("groupid");
		imsMeeting.m_szGroupList  = InCmdPacket.GetAttrib("grouplist");
		imsMeeting.m_ulIsShowJoinBtn = InCmdPacket.GetAttribUL("isShowJoinBtn");
	}
	
	public void PopCmdPacketToImsMeetingPlace(CmdPacket inCmdPacket, ImsMeetingPlace imsMeetingPlace) {
		imsMeetingPlace.m_ulPlaceID = inCmdPacket.GetAttribUL("placeid");
		imsMeetingPlace.m_ulMeetingID = inCmdPacket.GetAttribUL("meetingid");
		imsMeetingPlace.m_szMeetingPlace = inCmdPacket.GetAttrib("meetingplace");
		imsMeetingPlace.m_ulAddTime = inCmdPacket.GetAttribUL("addtime");
	}

	public void PopCmdPacketToImsMeetingTicket(CmdPacket inCmdPacket, ImsMeetingTicket imsMeetingTicket) {
		PopCmdPacketToImsMeeting(inCmdPacket, imsMeetingTicket.m_imsMeeting);
		imsMeetingTicket.m_ulTicketID = inCmdPacket.GetAttribUL("ticket_ticketid");
		imsMeetingTicket.m_ulUserID = inCmdPacket.GetAttribUL("ticket_userid");
		imsMeetingTicket.m_szTicketName = inCmdPacket.GetAttrib("ticket_name");
		imsMeetingTicket.m_szEmail = inCmdPacket.GetAttrib("ticket_email");
		imsMeetingTicket.m_szMobile = inCmdPacket.GetAttrib("ticket_mobile");
		imsMeetingTicket.m_szOther = inCmdPacket.GetAttrib("ticket_other");
		imsMeetingTicket.m_szCode = inCmdPacket.GetAttrib("ticket_code");
		imsMeetingTicket.m_ulTicketStatus = inCmdPacket.GetAttribUL("ticket_status");
		imsMeetingTicket.m_ulSignin = inCmdPacket.GetAttribUL("ticket_signin");
		imsMeetingTicket.m_ulTicketMeetingID = inCmdPacket.GetAttribUL("ticket_meetingid");
		imsMeetingTicket.m_ulTicketAddTime = inCmdPacket.GetAttribUL("ticket_addtime");
		imsMeetingTicket.m_ulSigninTime = inCmdPacket.GetAttribUL("ticket_signintime");
		imsMeetingTicket.m_ulTicketVerifyTime = inCmdPacket.GetAttribUL("ticket_verifytime");
		imsMeetingTicket.m_ulMajorTicketID = inCmdPacket.GetAttribUL("ticket_majorticketid");
		imsMeetingTicket.m_imsMeeting.m_ulActivityCount = inCmdPacket.GetAttribUL("activityCount");
	}
	
	//系统消息转换：提取系统消息数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsSysMsg(CmdPacket InCmdPacket, ImsSysMsg imsSysMsg) {
		imsSysMsg.m_ulMsgID    = InCmdPacket.GetAttribUL("msgid");
		imsSysMsg.m_szMsgTitle = InCmdPacket.GetAttrib("title");
		imsSysMsg.m_szMsgIntro = InCmdPacket.GetAttrib("intro");
		imsSysMsg.m_szMsgURL   = InCmdPacket.GetAttrib("url");
		imsSysMsg.m_szMsgType  = InCmdPacket.GetAttrib("type");
		imsSysMsg.m_ulMsgTime  = InCmdPacket.GetAttribUL("time");
		imsSysMsg.m_szSendUser = InCmdPacket.GetAttrib("senduser");
		imsSysMsg.m_ulSendUserID = InCmdPacket.GetAttribUL("senduserid");
		imsSysMsg.m_bMsgIsRead = false;
	}
	
	//群组转换：提取用户群组数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsGroupItem(CmdPacket InCmdPacket, ImsGroupItem imsGroupItem) {
		imsGroupItem.m_ulGroupID   = InCmdPacket.GetAttribUL("groupid");
		imsGroupItem.m_szGroupName = InCmdPacket.GetAttrib("groupname");
	}
	
	//群组成员数据转换：提取群组成员数据包各属性并存入数据结构变量中
	public void PopCmdPacketToImsGroupMemberItem(CmdPacket InCmdPacket, ImsGroupMemberItem memberItem) {
		memberItem.m_ulGroupID           = InCmdPacket.GetAttribUL("groupid");
		memberItem.m_szMemberType        = InCmdPacket.GetAttrib("membertype");		
		memberItem.m_imsUserInfo         = new ImsUserInfo(InCmdPacket);		
	}
	
	//聊天消息转换
	public void PopCmdPakcetToImsMessage(CmdPacket InCmdPacket, ImsMessage imsMessage) {
		imsMessage.m_ulToUserID   = InCmdPacket.GetToUID();
		imsMessage.m_ulFromUserID = InCmdPacket.GetFromUID();

		imsMessage.m_ulTime = Calendar.getInstance().getTimeInMillis() / 1000;
		imsMessage.m_ulTime = (InCmdPacket.GetAttribUL("time") == 0) ? imsMessage.m_ulTime : InCmdPacket.GetAttribUL("time");

		imsMessage.m_szMessage     = InCmdPacket.GetAttrib("msg");
		imsMessage.m_ulFontSize    = InCmdPacket.GetAttribUL("fontsize");
		imsMessage.m_ulFontColor   = InCmdPacket.GetAttribUL("fontcolor");
		imsMessage.m_ulFontFlag    = InCmdPacket.GetAttribUL("fontflag");
		imsMessage.m_szFontFace    = InCmdPacket.GetAttrib("fontface");
		imsMessage.m_ulAudioCount  = InCmdPacket.GetAttribUL("audiocount");
		imsMessage.m_ulBmpCount    = InCmdPacket.GetAttribUL("bmpcount");
		imsMessage.m_ulRedenvelopeID    = InCmdPacket.GetAttribUL("redenvelopeid");
		imsMessage.m_ulRedenvelopeMoney = InCmdPacket.GetAttribUL("money");
		imsMessage.m_szRemark           = InCmdPacket.GetAttrib("remark");
		imsMessage.m_szRemark          = (imsMessage.m_szRemark == null || imsMessage.m_szRemark.length() == 0) ? "恭喜发财，大吉大利！" : imsMessage.m_szRemark;
		imsMessage.m_szImageWidth  = InCmdPacket.GetAttrib("width") + ",";
		imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("height") + ",";

		// 未给出图片数时，按消息文字中的图片标记计数
		if (imsMessage.m_szMessage != null && imsMessage.m_ulBmpCount == 0) {
			imsMessage.m_ulBmpCount = imsMessage.m_szMessage.split("/:<bo>", -1).length - 1;
			if (imsMessage.m_ulBmpCount == 1) {
				if (imsMessage.m_szImageWidth.equals(",")) {
					imsMessage.m_szImageWidth  = InCmdPacket.GetAttrib("bmpdata0.width") + ",";
					imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("bmpdata0.height") + ",";
				}
			} else if (imsMessage.m_ulBmpCount > 1) {
				imsMessage.m_szImageWidth  = "";
				imsMessage.m_szImageHeight = "";
				for (int i = 0; i < imsMessage.m_ulBmpCount; i++) {
					imsMessage.m_szImageWidth += InCmdPacket.GetAttrib("bmpdata" + i + ".width") + ",";
					imsMessage.m_szImageHeight += InCmdPacket.GetAttrib("bmpdata" + i + ".height") + ",";
				}
			}

		} else if (imsMessage.m_ulBmpCount > 0) {
			if (imsMessage.m_ulBmpCount == 1) {
				if (imsMessage.m_szImageWidth.equals(",")) {
					imsMessage.m_szImageWidth  = InCmdPacket.GetAttrib("bmpdata0.width") + ",";
					imsMessage.m_szImageHeight = InCmdPacket.GetAttrib("bmpdata0.height") + ",";
				}
			} else if (imsMessage.m_ulBmpCount > 1) {
				imsMessage.m_szImageWidth  = "";
				imsMessage.m_szImageHeight = "";
				for (int i = 0; i < imsMessage.m_ulBmpCount; i++) {
					imsMessage.m_szImageWidth += InCmdPacket.GetAttrib("bmpdata" + i + ".width") + ",";
					imsMessage.m_szImageHeight += InCmdPacket.GetAttrib("bmpdata" + i + ".height") + ",";
				}
			}
		}

		// 当仅有标号无宽高参数时
		if (StringUtils.isEmpty(imsMessage.m_szImageWidth.replaceAll(",", ""))) {
			imsMessage.m_szImageWidth  = "";
			imsMessage.m_szImageHeight = "";
		}
		imsMessage.m_data = InCmdPacket.GetAttribDT();
		imsMessage.m_szUID = InCmdPacket.GetAttrib("msgid");

		imsMessage.m_szResources = InCmdPacket.GetAttrib("resources");

		if (imsMessage.m_ulAudioCount > 0 && imsMessage.m_data != null) {
			BufferedOutputStream outputStream = null;
			try {
				imsMessage.m_data.position(0);
				imsMessage.m_data.limit(imsMessage.m_data.capacity());
				outputStream = new BufferedOutputStream(new FileOutputStream(String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, imsMessage.m_ulFromUserID, imsMessage.m_ulToUserID, imsMessage.m_ulTime)));
				byte[] audiodata = new byte[imsMessage.m_data.capacity()];
				imsMessage.m_data.get(audiodata);
				outputStream.write(audiodata, 0, audiodata.length);
				outputStream.flush();
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void PopCmdPacketToImsSysNotify(CmdPacket InCmdPacket, ImsSysNotify imsSysNotify) {
		imsSysNotify.m_usType         = InCmdPacket.GetAttribUS("type") ;
		imsSysNotify.m_ulUID          = InCmdPacket.GetAttribUL("uid");
		imsSysNotify.m_ulFromUID      = InCmdPacket.GetAttribUL("fromuid");
		imsSysNotify.m_szFromNickName = InCmdPacket.GetAttrib("fromusername");
		imsSysNotify.m_ulToUID        = InCmdPacket.GetAttribUL("touid");
		imsSysNotify.m_ulTime         = InCmdPacket.GetAttribUL("time");
		imsSysNotify.m_szMsg          = InCmdPacket.GetAttrib("msg");
		imsSysNotify.m_ulGroupID      = InCmdPacket.GetAttribUL("groupid");
		imsSysNotify.m_ulStatus       = InCmdPacket.GetAttribUL("result");
		imsSysNotify.m_ulUserHeader   = InCmdPacket.GetAttribUL("userheader");
		imsSysNotify.m_ulHeaderPhoto   = InCmdPacket.GetAttribUL("headerphoto");
		if (imsSysNotify.m_usType == 1)
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "请求加您为好友";
		else if (imsSysNotify.m_usType == 2)
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "接受了您的好友请求";
		else if (imsSysNotify.m_usType == 3)
			imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "拒绝了您的好友请求";
		else
			imsSysNotify.m_szNotifyText = "好友通知";
		
	}

	public void PushImsMessageToCmdPakcet(ImsMessage imsMessage, CmdPacket OutCmdPacket) {
		OutCmdPacket.SetToUID(imsMessage.m_ulToUserID);
		OutCmdPacket.SetFromUID(imsMessage.m_ulFromUserID);
		OutCmdPacket.PutAttrib("msg", imsMessage.m_szMessage);
		OutCmdPacket.PutAttribUL("fontsize", imsMessage.m_ulFontSize);
		OutCmdPacket.PutAttribUL("fontcolor", imsMessage.m_ulFontColor);
		OutCmdPacket.PutAttribUL("fontflag", imsMessage.m_ulFontFlag);
		OutCmdPacket.PutAttrib("fontface", imsMessage.m_szFontFace);
		OutCmdPacket.PutAttribUL("audiocount", imsMessage.m_ulAudioCount);
		OutCmdPacket.PutAttribUL("bmpcount", imsMessage.m_ulBmpCount);
		OutCmdPacket.PutAttribDT(imsMessage.m_data);
		if ((imsMessage.m_szHttpData != null) && (imsMessage.m_szResources != null)) {
			OutCmdPacket.PutAttrib("httpdata", imsMessage.m_szHttpData);
			OutCmdPacket.PutAttrib("resources", imsMessage.m_szResources);
		}
	}
	
}
