/*
 * Fetches balance and withdrawal data. Each method enqueues the Call with an HttpCallBack, parses
 * every string in an array reply into a CmdPacket, wraps it in a MyWealthEntity or
 * RedEnvelopeGetMoney, and hands the list to the caller. A map reply is read as a status:
 * Cmd.HttpResultEmpty is forwarded as its own failure, and other statuses go to the inherited
 * two-argument onFailure. Three of the four methods also pass the Call to activity.addRequrst
 * without a null check.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseViewModel;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.MyWealthEntity;
import cn.galvorix.model.RedEnvelopeGetMoney;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MyWealthViewModel extends BaseViewModel {
    /***
     *  获取我的余额
     *
     * @param mCall
     * @param callBack
     */

    public static void FetchMyMoney(final BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // activity must be non-null, because addRequrst is called on it after enqueuing.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {

                List<MyWealthEntity> moneyDetailEntityList = new ArrayList<>();

                // Every element must be a String holding packet text; a non-string element makes
                // the cast throw. Element order is preserved, and an empty array yields an empty
                // list passed to onSuccess.
                for (int i = 0; i < jsonArray.size(); i++) {
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    // A fresh CmdPacket is filled by SetString for each element before the entity
                    // constructor reads it, so each entity is built from its own packet.
                    cmdPacket.SetString(strJson);
                    MyWealthEntity ImsPolicyNotify = new MyWealthEntity(cmdPacket);
                    moneyDetailEntityList.add(ImsPolicyNotify);
                }
                callBack.onSuccess(moneyDetailEntityList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                } else {
                    // Statuses other than Cmd.HttpResultEmpty are left to HttpCallBack's generic
                    // failure path.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String string) {
                callBack.onFailure(string);
            }
        });
        activity.addRequrst(mCall);
    }

    /***
     *  获取新增加的提现信息
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchAddEncashmentInfo(final BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // Parses into MyWealthEntity in the same way as FetchMyMoney. This method does not pass
        // the Call to addRequrst, so activity is only handed to HttpCallBack.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {

                List<MyWealthEntity> EncashmentInfoList = new ArrayList<>();

                for (int i = 0; i < jsonArray.size(); i++) {
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);
                    MyWealthEntity ImsPolicyNotify = new MyWealthEntity(cmdPacket);
                    EncashmentInfoList.add(ImsPolicyNotify);
                }
                callBack.onSuccess(EncashmentInfoList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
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

    /***
     *  获取提现信息列表
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchEncashmentInfoList(final BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {

                // Withdrawal entries are wrapped in RedEnvelopeGetMoney instead of MyWealthEntity.
                // Otherwise it is the same element-by-element parse into a new list.
                List<RedEnvelopeGetMoney> EncashmentInfoList = new ArrayList<>();

                for (int i = 0; i < jsonArray.size(); i++) {
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);
                    RedEnvelopeGetMoney ImsPolicyNotify = new RedEnvelopeGetMoney(cmdPacket);
                    EncashmentInfoList.add(ImsPolicyNotify);
                }
                callBack.onSuccess(EncashmentInfoList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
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

        // Here, as in FetchMyMoney, addRequrst is called on activity unguarded.
        activity.addRequrst(mCall);

    }

    /***
     *  获取提现信息
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchEncashmentInfoView(final BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // Uses the same RedEnvelopeGetMoney parsing as FetchEncashmentInfoList. The result is
        // delivered as a list whatever the number of records returned.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {

                List<RedEnvelopeGetMoney> EncashmentInfoList = new ArrayList<>();

                for (int i = 0; i < jsonArray.size(); i++) {
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);
                    RedEnvelopeGetMoney ImsPolicyNotify = new RedEnvelopeGetMoney(cmdPacket);
                    EncashmentInfoList.add(ImsPolicyNotify);
                }
                callBack.onSuccess(EncashmentInfoList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // An empty result is reported as Cmd.HttpResultEmpty, not as an empty list.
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
        activity.addRequrst(mCall);
    }
}
