/*
 * Wraps Retrofit calls: each static method enqueues the supplied Call with an HttpCallBack or
 * HttpObjectCallBack subclass and translates that subclass's array, map, object and failure hooks
 * into the caller's result callback. Array results reach onSuccess either unchanged or after
 * conversion through ImsCompany or CmdPacketToModel. Map results are read by their "ret" entry to
 * choose success or failure. The fetch methods then hand the Call to the activity's addRequrst,
 * while AddFavorite and DeleteFavorite do not.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.HttpObjectCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TechnologyViewModel {
    /**
     * Passes the array result through unchanged. Registration with the activity is skipped when
     * baseActivity is null.
     */
    public static void FetchTechnol(final BaseActivity baseActivity ,
                                    Call call,
                                    final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                callBack.onSuccess(arrayList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The map is expected to carry a "ret" entry, since equals is invoked on the
                // looked-up value. Cmd.HttpResultEmpty is forwarded as the failure message, so
                // callers can tell an empty result apart from other failures. Any other value goes
                // through the base class's two-argument onFailure.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failures reported by the base callback are forwarded with their message
                // unchanged.
                callBack.onFailure(msg);
            }
        });
        if(baseActivity != null && call != null){
            baseActivity.addRequrst(call);
        }

    }

    /**
     * Same handling as FetchTechnol. Here addRequrst is called on baseActivity without a null
     * check, so baseActivity must be non-null.
     */
    public static void FetchExpert(final BaseActivity baseActivity ,
                                   Call call,
                                   final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                callBack.onSuccess(arrayList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        baseActivity.addRequrst(call);
    }

    /**
     * Array results are converted with ImsCompany.parse before delivery, so onSuccess receives a
     * List<ImsCompany> rather than the raw list. baseActivity must be non-null for the closing
     * addRequrst.
     */
    public static void FetchCompanyInfo(final BaseActivity baseActivity ,
                                 Call call,
                                 final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                List<ImsCompany> imsCompanyList = ImsCompany.parse((arrayList));
                callBack.onSuccess(imsCompanyList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        baseActivity.addRequrst(call);
    }


    /**
     * Uses HttpObjectCallBack, whose map values are Object. An object result and an array result
     * are both delivered through the same onSuccess, so the caller must check which one it
     * received.
     */
    public static void FetchExpertInfo(final BaseActivity baseActivity ,
                                          Call call,
                                          final ResultObjectCallBack callBack){
        call.enqueue(new HttpObjectCallBack(baseActivity) {
            @Override
            public void onObjectCallBack(Object object) {
                callBack.onSuccess(object);
            }

            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                callBack.onSuccess(arrayList);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                // Object equals gives the same rule as the string maps: Cmd.HttpResultEmpty
                // becomes a failure carrying that value as its message.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        baseActivity.addRequrst(call);
    }

    /**
     * Like FetchExpertInfo, except that array results are converted to a List<CmdPacket> by
     * CmdPacketToModel.onFetchCmdPacket before delivery.
     */
    public static void FetchTechnologyInfo(
            final BaseActivity baseActivity ,
            Call call,
            final ResultObjectCallBack callBack){
        call.enqueue(new HttpObjectCallBack(baseActivity) {
            @Override
            public void onObjectCallBack(Object object) {
                callBack.onSuccess(object);
            }

            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(arrayList);
                callBack.onSuccess(cmdPackets);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        baseActivity.addRequrst(call);
    }

    /**
     * The string-result callback may be null, and every hook checks it before use. The Call is not
     * registered with the activity.
     */
    public static void AddFavorite(
            final BaseActivity baseActivity ,
            Call call,
            final ResultStringCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {

            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                // An array response does not count as a result for this request and is routed to
                // failure.
                onFailure(null,null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // With a null callBack the map is not read at all.
                if (callBack != null){
                    String ret = map.get("ret");
                    // Cmd.HttpResultExecution is reported as failure. "exist" and "ok" both report
                    // success with a null value. Any other ret value is reported as failure too.
                    if (ret.equals(Cmd.HttpResultExecution)){
                        onFailure(null,null);
                    }else if (ret.equals("exist")){
                        callBack.onSuccess(null);
                    }else if (ret.equals("ok")){
                        callBack.onSuccess(null);
                    }else {
                        onFailure(null,null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callBack != null){
                    callBack.onFailure(msg);
                }
            }
        });
    }

    /**
     * Same response handling as AddFavorite: "exist" or "ok" means success,
     * Cmd.HttpResultExecution and any other value mean failure.
     */
    public static void DeleteFavorite(
            final BaseActivity baseActivity ,
            Call call,
            final ResultStringCallBack callBack){
        // As with AddFavorite, the Call is not passed to addRequrst, and a null callBack silences
        // every outcome.
        call.enqueue(new HttpCallBack(baseActivity) {

            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                onFailure(null,null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (callBack != null){
                    String ret = map.get("ret");
                    if (ret.equals(Cmd.HttpResultExecution)){
                        onFailure(null,null);
                    }else if (ret.equals("exist")){
                        callBack.onSuccess(null);
                    }else if (ret.equals("ok")){
                        callBack.onSuccess(null);
                    }else {
                        onFailure(null,null);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callBack != null){
                    callBack.onFailure(msg);
                }
            }
        });
    }

    /**
     * Converts the array through CmdPacketToModel.onFetchExpert, so onSuccess gets a
     * List<ImsExpertInfo>. Registration is skipped when baseActivity is null.
     */
    public static void FetchFavoriteExpert(final BaseActivity baseActivity ,
                                           Call call,
                                           final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                List<ImsExpertInfo> imsExpertInfoList = CmdPacketToModel.onFetchExpert((arrayList));
                callBack.onSuccess(imsExpertInfoList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }

    }

    /**
     * Delivers the raw array as FetchTechnol does. Registration is skipped when baseActivity is
     * null.
     */
    public static void FetchFavoriteTechnology(final BaseActivity baseActivity ,
                                               Call call,
                                               final ResultArrayCallBack callBack){
        call.enqueue(new HttpCallBack(baseActivity) {
            @Override
            public void onArrayCallBack(ArrayList arrayList) {
                callBack.onSuccess(arrayList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Same empty-result rule as the other fetch methods: only Cmd.HttpResultEmpty
                // reaches the caller as its own failure message.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)){
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        if(baseActivity != null){
            baseActivity.addRequrst(call);
        }

    }
}
