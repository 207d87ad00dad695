/*
 * Turns a list of strings received from the server into model objects. Most methods parse each
 * string with CmdPacket.SetString and pass the packet to the model's constructor, keeping input
 * order. onFetchImsNewss and onFetchNewsInterpretations instead read each string as JSON through
 * Gson. onFetchMeetingDetail merges its elements into a two-entry map, and onFetchSearchUserInfo
 * drops the local user. Every element must be a String, or the cast throws ClassCastException. An
 * empty input gives an empty result, and no state is kept between calls.
 */
package cn.galvorix.utils.cmdpacket;

import cn.galvorix.MyApplication;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsMyCoin;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsPolicyAlert;
import cn.galvorix.model.ImsTechnologyInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.MeetingAD;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdPacketToModel {

	/**
	 * 科技资讯
	 */
	public static List<ImsNews> onFetchImsNews(ArrayList jsonArray) {
		List<ImsNews> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			// Each element is parsed into its own new CmdPacket, so attributes never carry over
			// between elements.
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Passes false as the second ImsNews argument; the interpretation, recommendation and
			// hot-topic readers pass true.
			ImsNews imsNews = new ImsNews(cmdPacket, false);
			list.add(imsNews);
		}
		return list;
	}

	public static List<ImsNews> onFetchImsNewss(ArrayList jsonArray) {
		List<ImsNews> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			// Reads the element as JSON mapped onto ImsNews fields rather than as <name=value>
			// text; a new Gson is built for each element.
			ImsNews imsNews = new Gson().fromJson(strJson, ImsNews.class);
			list.add(imsNews);
		}
		return list;
	}

	/**
	 * 新闻解读
	 */
	public static List<ImsNews> onFetchNewsInterpretation(ArrayList jsonArray) {
		List<ImsNews> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Same parsing as onFetchImsNews except that true is passed to ImsNews.
			ImsNews imsNews = new ImsNews(cmdPacket, true);
			list.add(imsNews);
		}
		return list;
	}
	
	public static List<ImsNews> onFetchNewsInterpretations(ArrayList jsonArray) {
		List<ImsNews> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			// 获取的是json字符串
			jsonArray.get(i);
			String strJson = (String) jsonArray.get(i);
			// The same JSON mapping as onFetchImsNewss.
			ImsNews imsNews = new Gson().fromJson(strJson, ImsNews.class);
			list.add(imsNews);
		}
		return list;
	}

	/**
	 * 会议广告位
	 */
	public static List<MeetingAD> onFetchMeetingAD(ArrayList jsonArray) {
		List<MeetingAD> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// The MeetingAD constructor reads its fields from the parsed packet.
			MeetingAD meetingAD = new MeetingAD(cmdPacket);
			list.add(meetingAD);
		}
		return list;
	}

	/**
	 * 会议 活动
	 */
	public static List<ImsMeeting> onFetchMeeting(ArrayList jsonArray) {
		List<ImsMeeting> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one ImsMeeting in input order.
			ImsMeeting imsMeeting = new ImsMeeting(cmdPacket);
			list.add(imsMeeting);
		}
		return list;
	}

	/**
	 * 会议详情
	 */
	public static Map<String, Object> onFetchMeetingDetail(ArrayList jsonArray) {
		ImsUserInfo imsUserInfo = null;
		ImsMeeting imsMeeting = null;
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Element 0 is tried as a meeting, and as user info if the ImsMeeting constructor
			// throws; later elements are tried the other way round. Each success overwrites the
			// earlier value of that type, so with three elements, the user info comes from the
			// last one that parsed as user info.
			if (i == 0) {
				try {
					imsMeeting = new ImsMeeting(cmdPacket);
				} catch (Exception e) {
					imsUserInfo = new ImsUserInfo(cmdPacket);
				}
			} else {
				try {
					imsUserInfo = new ImsUserInfo(cmdPacket);
				} catch (Exception e) {
					imsMeeting = new ImsMeeting(cmdPacket);
				}
			}

		}
		// Either entry is null when no element produced that type, including when the list is
		// empty.
		Map<String, Object> map = new HashMap<>();
		map.put("meeting", imsMeeting);
		map.put("userinfo", imsUserInfo);
		return map;
	}

	/**
	 * 科技项目
	 */
	public static List<ImsTechnologyInfo> onFetchTechnology(ArrayList jsonArray) {
		List<ImsTechnologyInfo> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one ImsTechnologyInfo in input order.
			ImsTechnologyInfo imsTechnologyInfo = new ImsTechnologyInfo(
					cmdPacket);
			list.add(imsTechnologyInfo);
		}
		return list;
	}

	/**
	 * 创业园
	 */
	public static List<EntrepreneurAreaListEntity> onFetchEntre(
			ArrayList jsonArray) {
		List<EntrepreneurAreaListEntity> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one EntrepreneurAreaListEntity in input order.
			EntrepreneurAreaListEntity imsEntre = new EntrepreneurAreaListEntity(
					cmdPacket);
			list.add(imsEntre);
		}
		return list;
	}

	/**
	 * 专家
	 */
	public static List<ImsExpertInfo> onFetchExpert(ArrayList jsonArray) {
		List<ImsExpertInfo> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one ImsExpertInfo in input order.
			ImsExpertInfo imsExpertInfo = new ImsExpertInfo(cmdPacket);
			list.add(imsExpertInfo);
		}
		return list;
	}

	/**
	 * 会议 票务
	 */
	public static List<ImsMeetingTicket> onFetchMeetingTicket(
			ArrayList jsonArray) {
		List<ImsMeetingTicket> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one ImsMeetingTicket in input order.
			ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket(cmdPacket);
			list.add(imsMeetingTicket);
		}
		return list;
	}

	// 返回CmdPacket
	public static List<CmdPacket> onFetchCmdPacket(ArrayList jsonArray) {
		List<CmdPacket> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			// Returns the parsed packets themselves, so callers can read any attribute through the
			// CmdPacket getters.
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			list.add(cmdPacket);
		}
		return list;
	}

	/**
	 * 最新资讯
	 */
	public static List<ImsNewsAlert> onFetchNewsAlert(ArrayList jsonArray) {
		List<ImsNewsAlert> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one ImsNewsAlert in input order.
			ImsNewsAlert imsNewsAlert = new ImsNewsAlert(cmdPacket);
			list.add(imsNewsAlert);
		}
		return list;
	}

	/**
	 * 政策
	 */
	public static List<ImsPolicyAlert> onFetchPolicyAlert(ArrayList jsonArray) {
		List<ImsPolicyAlert> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one ImsPolicyAlert in input order.
			ImsPolicyAlert imsPolicyAlert = new ImsPolicyAlert(cmdPacket);
			list.add(imsPolicyAlert);
		}
		return list;
	}

	/**
	 * 新闻推荐
	 */
	public static List<ImsNews> onFetchNewsRecommendList(ArrayList jsonArray) {
		List<ImsNews> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Builds ImsNews with true, the same as onFetchNewsInterpretation.
			ImsNews imsPolicyAlert = new ImsNews(cmdPacket, true);
			list.add(imsPolicyAlert);
		}
		return list;
	}

	/**
	 * 获取的是热点，并将他封装成新闻
	 */
	public static List<ImsNews> onFetchPopCmdPacketToImsNews(ArrayList jsonArray) {
		List<ImsNews> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Hot-topic packets are also wrapped as ImsNews with true, so they can be shown like
			// news items.
			ImsNews imsPolicyAlert = new ImsNews(cmdPacket, true);
			list.add(imsPolicyAlert);
		}
		return list;
	}

	/**
	 * 搜索人
	 */
	public static List<ImsUserInfo> onFetchSearchUserInfo(BaseActivity activity, ArrayList jsonArray) {
		List<ImsUserInfo> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			ImsUserInfo imsUserInfo = new ImsUserInfo(cmdPacket);
			// The application is fetched again on every element. A user whose ID equals the local
			// user's ID is left out, so the result can be shorter than the input.
			MyApplication application = (MyApplication) activity.getApplication();
			if (imsUserInfo.m_ulUserID != application.GetLocalUserID()) {
				list.add(imsUserInfo);
			}
		}
		return list;
	}

	/**
	 * 我的科币
	 */
	public static List<ImsMyCoin> OnfechCoin(ArrayList jsonArray) {
		List<ImsMyCoin> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String strJson = (String) jsonArray.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			// Each element yields one ImsMyCoin in input order.
			ImsMyCoin imsMyCoin = new ImsMyCoin(cmdPacket);
			list.add(imsMyCoin);
		}
		return list;
	}

}
