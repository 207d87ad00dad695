/*
 * Wraps Retrofit calls, mostly built by callers, in HttpCallBack subclasses that turn the server's
 * reply into calls on the caller's ResultArrayCallBack or ResultStringCallBack. Most fetch methods
 * convert an array reply into CmdPacket objects through CmdPacketToModel and pass that list to
 * onSuccess. They report a map reply whose ret equals Cmd.HttpResultEmpty as
 * onFailure(Cmd.HttpResultEmpty) and send any other map to the base class's two-argument
 * onFailure. Each method taking an activity enqueues first and then, only for a non-null activity,
 * passes the call to addRequrst. AddGroup builds its own call and writes the created groups into
 * the application's group manager list.
 */
package cn.galvorix.viewModel;

import cn.galvorix.MyApplication;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseViewModel;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ContactsViewModel extends BaseViewModel {
    /**
     * Enqueues the given call; onSuccess receives a List of CmdPacket built from the raw array,
     * not the array itself. Most methods below repeat this same trio of handlers.
     */
    public static void FetchUserGroup(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        // The activity goes into HttpCallBack even when it is null; only the addRequrst call below
        // checks it.
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                // Every element of the parsed array goes through
                // CmdPacketToModel.onFetchCmdPacket, and the resulting list reaches the caller
                // unchanged.
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                // values.get("ret") is dereferenced directly, so a map reply must contain ret. The
                // test is an exact String.equals, so a ret of "ok" does not match and takes the
                // else branch. In these fetch methods even a success-looking map is therefore
                // never delivered as data.
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    // Passing the constant itself as the message lets the caller tell an empty
                    // result from other failures by comparing msg with Cmd.HttpResultEmpty.
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    // Calls HttpCallBack's two-argument onFailure, not the one-argument override
                    // below; whether this reaches callBack depends on the base class.
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failures that HttpCallBack reports with a single message are forwarded to the
                // caller verbatim.
                callBack.onFailure(msg);
            }
        });
        // Registration follows enqueue and happens only for a non-null activity, so calls made
        // without an activity are handed to no addRequrst.
        if (activity!=null)
            activity.addRequrst(cmd);
    }
    /**
     * Reply handling is identical to FetchUserGroup; what comes back is decided entirely by the
     * Call the caller built, so a change to the shared mapping must be made in every copy.
     */
    public static void FetchUserFriend(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same mapping again: an empty-result map reaches callBack.onFailure as Cmd.HttpResultEmpty
     * rather than as an empty list.
     */
    public static void FetchUserContactList(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same three handlers; the caller's Call alone selects the data.
     */
    public static void FetchUserLeaveword(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same array-to-CmdPacket conversion and the same empty-result split as FetchUserGroup.
     */
    public static void FetchGroup(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Identical handling; onSuccess gets CmdPacket objects.
     */
    public static void FetchGroupContactList(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Identical handling; only the supplied Call differs.
     */
    public static void FetchGroupLeaveword(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same pattern; an array reply is converted, and any map is treated as either an empty result
     * or a failure.
     */
    public static void FetchBulletin(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Identical handling to the other CmdPacket fetches.
     */
    public static void FetchDepart(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Identical handling; onSuccess receives a List of CmdPacket.
     */
    public static void FetchDepartMember(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {

                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);


                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same mapping as the other list fetches.
     */
    public static void FetchUserLeaveWordList(BaseActivity activity,Call cmd,ResultArrayCallBack callBack) {
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Expects a map reply. Success means ret equals exactly "ok" (case-sensitive), after which a
     * success toast is shown and the whole map, not only ret, goes to onSuccess.
     */
    public static void DeleteUserWordByWordId(BaseActivity activity,Call cmd,ResultStringCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                // An array is not a valid answer here, so it is reported as a failure with a null
                // message; callers must accept a null msg.
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals("ok")) {
                    CMTool.toast("删除成功");
                    callBack.onSuccess(values);
                }
                else{
                    // Any other ret value goes to the base two-argument onFailure rather than
                    // straight to callBack.
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Unlike the fetch methods, no ret check is made: every map reply counts as success and is
     * passed whole to onSuccess, so the caller must inspect the map itself.
     */
    public static void FetchChatVoice(BaseActivity activity,Call cmd,ResultStringCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                // An array reply is reported as a failure with a null message.
                callBack.onFailure(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                callBack.onSuccess(values);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same CmdPacket list mapping as FetchUserLeaveWordList.
     */
    public static void FetchGroupLeaveWordList(BaseActivity activity,Call cmd,ResultArrayCallBack callBack) {
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same CmdPacket list mapping and empty-result split.
     */
    public static void FetchGroupMember(BaseActivity activity,Call cmd,ResultArrayCallBack callBack) {
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Converts the array with onFetchSearchUserInfo, which also receives the activity, so
     * onSuccess gets ImsUserInfo objects instead of CmdPackets. That activity may be null, since
     * only addRequrst is guarded.
     */
    public static void SearchFriend(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                List<ImsUserInfo>  list = CmdPacketToModel.onFetchSearchUserInfo(activity,jsonArray);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if (values.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    // This unqualified call resolves to the same inherited two-argument onFailure
                    // that the other methods invoke as this.onFailure.
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Same CmdPacket list mapping as the fetch methods above.
     */
    public static void SearchGroup(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                callBack.onSuccess(list);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                if(values.get("ret").equals(Cmd.HttpResultEmpty)){

                    callBack.onFailure(Cmd.HttpResultEmpty);
                }
                else{
                    this.onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if (activity!=null)
            activity.addRequrst(cmd);
    }

    /**
     * Builds and enqueues its own request from the group fields. Nothing is returned and no
     * activity receives the call, so the result shows only through the toast and the group
     * manager's list.
     */
    public static void AddGroup(MyApplication mApp,long nUserID,
                                String szGroupName,
                                String szGroupType,
                                String szBulletin,
                                String szTheme,
                                String strGroupProvince,
                                String strGroupCity,
                                int nGroupHeader){
        // The type string is mapped to a numeric ID by CMTool.getGroupTypeID before sending, and
        // the same mapping is repeated when filling the local record.
        Call cmd = UtilHttpRequest.getIContactsResource()
                .AddGroup(nUserID,szGroupName, CMTool.getGroupTypeID(szGroupType),szBulletin,szTheme,strGroupProvince,strGroupCity,nGroupHeader);
        // HttpCallBack is given a null activity here.
        cmd.enqueue(new HttpCallBack(null){
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                // An empty list ends silently: no toast and no group added.
                if (list.size() > 0) {
                    CMTool.toast("创建成功");
                    // This loop variable cmd is a CmdPacket and, inside the loop, shadows the
                    // enclosing Call also named cmd.
                    for (CmdPacket cmd : list) {
                        ImsGroupInfo ig = new ImsGroupInfo();
                        // Server fields are copied into the new ImsGroupInfo first. The lines
                        // below then set creator, name, type, header, bulletin, theme and location
                        // from the local request values, so those reflect what was sent.
                        mApp.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmd, ig);
                        ig.m_ulCreatorID = mApp.GetLocalUserID();
                        ig.m_szGroupName = szGroupName;
                        ig.m_ulGroupType = CMTool.getGroupTypeID(szGroupType);
                        ig.m_ulGroupHeader = nGroupHeader;
                        ig.m_szBulletin = szBulletin;
                        ig.m_szTheme = szTheme;
                        ig.m_szGroupProvince = strGroupProvince;
                        ig.m_szGroupCity = strGroupCity;
                        // Each new group gets 100 * 1024 * 1024 = 104,857,600 as file space and
                        // zero usage.
                        ig.m_ulGroupFileSpace = 100 * 1024 * 1024;
                        ig.m_ulGroupFileUsed = 0;
                        // Each packet in the reply appends one record to the list returned by
                        // GetGroupItem, with no check for an existing group.
                        mApp.m_GroupMgrImpl.GetGroupItem().add(ig);
                    }
                }
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                // Only a map whose ret differs from Cmd.HttpResultEmpty goes on as a failure; an
                // empty-result map is ignored.
                if (!values.get("ret").equals(Cmd.HttpResultEmpty)){
                    this.onFailure(null,null);
                }
            }

            // Left empty, so messages reported here produce no feedback.
            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
