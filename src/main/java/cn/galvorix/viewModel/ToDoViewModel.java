package cn.galvorix.viewModel;

import cn.galvorix.MyApplication;
import cn.galvorix.common.base.BaseTabActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsMessageItem;
import cn.galvorix.model.ImsSysNotify;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ToDoViewModel {
    /**
     * Set on every FetchTodo call from the activity's application and dereferenced by the packet
     * helpers, so it must be assigned before OnC2SReceivedPacket runs.
     */
    private static MyApplication m_application;
    /**
     * Shared by all callers: cleared at the start of each FetchTodo and filled by the helpers; the
     * same list object goes to callBack.onSuccess, so a later FetchTodo empties what an earlier
     * caller received.
     */
    private static List<ToDoModel> m_list = new ArrayList<>();

    public static void FetchTodo(final BaseTabActivity activity, Call callFetch, final ResultArrayCallBack callBack) {
        m_list.clear();

        m_application = (MyApplication) activity.getApplication();

        callFetch.enqueue(new HttpCallBack(activity) {

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // Each element must be a String holding one serialized packet, or the cast throws
                // ClassCastException. The returned model is ignored because the helpers already
                // append to m_list.
                for (int i = 0; i < jsonArray.size(); i++) {
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);

                    OnC2SReceivedPacket(cmdPacket);
                }
                // An empty array yields onSuccess with an empty list; packets with an unhandled
                // namespace or command add nothing.
                callBack.onSuccess(m_list);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The empty marker is passed on as the failure text so the caller can tell
                // "nothing to show" from an error; any other "ret" goes to the base class's
                // two-argument failure handler.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });

    }

    /**
     * Only XNS_IM/FETCH_BULLETIN and XNS_GROUP/BULLETIN_ITEM are handled; any other pair returns
     * null and adds nothing to m_list.
     */
    public static ToDoModel OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_BULLETIN")) {
                return FetchBulletin(InCmdPacket);
            }
        } else if (szXNS.equals("XNS_GROUP")) {
            if (szCmd.equals("BULLETIN_ITEM")) {
                return FetchAddFriend(InCmdPacket);
            }
        }
        return null;
    }

    private static ToDoModel FetchBulletin(CmdPacket cmdPacket) {
        ToDoModel model;
        // Types other than the seven friend and group request types are wrapped directly by the
        // packet constructor; those seven go through FetchAddFriend, which appends to m_list
        // itself, so each handled packet adds one entry either way.
        if ((cmdPacket.GetAttribUS("type") != Cmd.BULLETIN_ADD_FRIEND) && (cmdPacket.GetAttribUS("type") != Cmd.BULLETIN_ACCEPT_FRIEND) && (cmdPacket.GetAttribUS("type") != Cmd.BULLETIN_REJECT_FRIEND) && (cmdPacket.GetAttribUS("type") != Cmd.BULLETIN_ACCEPT_APPLY_GROUP)
				&& (cmdPacket.GetAttribUS("type") != Cmd.BULLETIN_REJECT_APPLY_GROUP) && (cmdPacket.GetAttribUS("type") != Cmd.BULLETIN_APPLY_JOIN_GROUP) && (cmdPacket.GetAttribUS("type") != Cmd.BULLETIN_INVITE_GROUP)) {
            model = new ToDoModel(cmdPacket);
            m_list.add(model);
            // For a meeting-through bulletin the "data" attribute is compared with each local
            // ticket ID written as a decimal string, e.g. ID 42 matches "42"; every match is
            // marked passed, and if its meeting's group is unknown locally the group list is
            // requested again.
            if (cmdPacket.GetAttribUS("type") == Cmd.BULLETIN_MEETING_THROUGH) {
                for (int i = 0; i < m_application.m_IMCImpl.GetMeetingTicket().size(); i++) {
                    ImsMeetingTicket imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicket().get(i);
                    if (("" + imsMeetingTicket.m_ulTicketID).equals(cmdPacket.GetAttrib("data"))) {
                        imsMeetingTicket.m_ulTicketStatus = Cmd.MEETING_STATUS_PASS;
                        ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl.GetGroupInfo(imsMeetingTicket.m_imsMeeting.m_ulGroupID);
                        if (imsGroupInfo == null) {
                            m_application.m_IMCImpl.GetGroupList();
                        }
                    }
                }
            }
        } else {
            model = FetchAddFriend(cmdPacket);
        }
        return model;
    }

    private static ToDoModel FetchAddFriend(CmdPacket cmdPacket) {
        // The namespace picks which manager fills the notify, and the two
        // PopCmdPacketToImsSysNotify methods take their arguments in opposite order; any other
        // namespace leaves the notify at its defaults.
        String szXns = cmdPacket.GetXns();
        ImsSysNotify imsSysNotify = new ImsSysNotify();
        if (szXns.equals("XNS_IM")) {
            m_application.m_IMCImpl.PopCmdPacketToImsSysNotify(cmdPacket, imsSysNotify);
        } else if (szXns.equals("XNS_GROUP")) {
            m_application.m_GroupMgrImpl.PopCmdPacketToImsSysNotify(imsSysNotify, cmdPacket);
        }
        short usType = imsSysNotify.m_usType;
        ToDoModel todoModel = new ToDoModel();
        todoModel.m_ulUID = cmdPacket.GetAttribUL("uid");
        todoModel.m_ulUserId = m_application.GetLocalUserID();
        todoModel.fromuid = imsSysNotify.m_ulFromUID;
        todoModel.m_ulToId = imsSysNotify.m_ulToUID;
        todoModel.m_ulGroupId = imsSysNotify.m_ulGroupID;
        todoModel.m_ulUserHeader = imsSysNotify.m_ulUserHeader;
        todoModel.m_ulHeaderPhoto = imsSysNotify.m_ulHeaderPhoto;
        // Friend types build the title from the sender's nickname plus a fixed phrase for request,
        // acceptance or rejection; group types use the notify text. Every message prefixes the
        // attached text with a fixed "additional message" label, and other types leave title and
        // message unset.
        switch (usType) {
            case Cmd.BULLETIN_ADD_FRIEND:
                todoModel.title = imsSysNotify.m_szFromNickName + " 请求加您为好友";
                todoModel.message = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case Cmd.BULLETIN_ACCEPT_FRIEND:
                todoModel.title = imsSysNotify.m_szFromNickName + " 接受了您的好友申请";
                todoModel.message = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case Cmd.BULLETIN_REJECT_FRIEND:
                todoModel.title = imsSysNotify.m_szFromNickName + " 拒绝了您的好友申请";
                todoModel.message = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case Cmd.BULLETIN_APPLY_JOIN_GROUP:
                todoModel.title = imsSysNotify.m_szNotifyText;
                todoModel.message = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case Cmd.BULLETIN_INVITE_GROUP:
                todoModel.title = imsSysNotify.m_szNotifyText;
                todoModel.message = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case Cmd.BULLETIN_ACCEPT_APPLY_GROUP:
                todoModel.title = imsSysNotify.m_szNotifyText;
                todoModel.message = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            case Cmd.BULLETIN_REJECT_APPLY_GROUP:
                todoModel.title = imsSysNotify.m_szNotifyText;
                todoModel.message = "附加消息：" + imsSysNotify.m_szMsg;
                break;
            default:
                break;
        }
        todoModel.time = imsSysNotify.m_ulTime;
        todoModel.type = usType;
        todoModel.m_nStatus = imsSysNotify.m_ulStatus;
        m_list.add(todoModel);
        return todoModel;
    }

    public static void FetchSysMsg(MyApplication application, List<ImsMessageItem> list, List<ToDoModel> model) {
        for (ImsMessageItem imsMessageItem : list) {
            ToDoModel todo = new ToDoModel();
            ImsSysNotify imsSysNotify = imsMessageItem.m_imsSysNotify;
            todo.m_ulUserId = application.GetLocalUserID();
            todo.fromuid = imsSysNotify.m_ulFromUID;
            todo.m_ulToId = imsSysNotify.m_ulToUID;
            todo.m_ulGroupId = imsSysNotify.m_ulGroupID;
            if (imsMessageItem.m_imsSysNotify.m_usType == Cmd.BULLETIN_ADD_FRIEND) {
                todo.title = imsSysNotify.m_szFromNickName + " 请求加您为好友";
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = Cmd.BULLETIN_ADD_FRIEND;
            } else if (imsSysNotify.m_usType == Cmd.BULLETIN_ACCEPT_FRIEND) {
                todo.title = imsSysNotify.m_szFromNickName + " 接受了您的好友申请";
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = Cmd.BULLETIN_ACCEPT_FRIEND;
            } else if (imsSysNotify.m_usType == Cmd.BULLETIN_REJECT_FRIEND) {
                todo.title = imsSysNotify.m_szFromNickName + " 拒绝了您的好友申请";
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;

                todo.time = imsSysNotify.m_ulTime;
                todo.type = Cmd.BULLETIN_REJECT_FRIEND;
            } else if (imsSysNotify.m_usType == Cmd.BULLETIN_ACCEPT_APPLY_GROUP) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;
                todo.time = imsSysNotify.m_ulTime;
                todo.type = Cmd.BULLETIN_ACCEPT_APPLY_GROUP;
            } else if (imsSysNotify.m_usType == Cmd.BULLETIN_REJECT_APPLY_GROUP) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;

                todo.time = imsSysNotify.m_ulTime;
                todo.type = Cmd.BULLETIN_REJECT_APPLY_GROUP;
            } else if (imsSysNotify.m_usType == Cmd.BULLETIN_APPLY_JOIN_GROUP) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;

                todo.time = imsSysNotify.m_ulTime;
                todo.type = Cmd.BULLETIN_APPLY_JOIN_GROUP;
            } else if (imsSysNotify.m_usType == Cmd.BULLETIN_INVITE_GROUP) {
                todo.title = imsSysNotify.m_szNotifyText;
                todo.message = "附加消息：" + imsSysNotify.m_szMsg;

                todo.time = imsSysNotify.m_ulTime;
                todo.type = Cmd.BULLETIN_INVITE_GROUP;
            }

            DBMgr.InsertSyspMsg(todo);
        }
        // Runs only after every item has been inserted; if an insert throws, the pending items
        // stay in IMCImpl.
        application.m_IMCImpl.ClearImsSysMessageItem();
    }


    /**
     * Appends the local user's stored messages without clearing the list first, so two calls on
     * one list duplicate entries.
     */
    public static void FetchSysMsg(MyApplication application, List<ToDoModel> model) {
        List<ToDoModel> list = DBMgr.GetSysMsg(application.GetLocalUserID());
        model.addAll(list);
    }

    public static void DeleteUserBulletin(final BaseTabActivity activity, Call callF, final ResultStringCallBack callBack) {
        callF.enqueue(new HttpCallBack(activity) {

            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (callBack != null) {
                    String szError = map.get("ret");
                    // HttpResultExecution goes to the base failure handler, "exist" and "ok" both
                    // count as success with a null value, and any other value triggers neither
                    // callback.
                    if (szError.equals(Cmd.HttpResultExecution)) {
                        onFailure(null, null);
                    } else if (szError.equals("exist")) {
                        callBack.onSuccess(null);
                    } else if (szError.equals("ok")) {
                        callBack.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                if (callBack != null) {
                    callBack.onFailure(string);
                }
            }
        });
    }
}
