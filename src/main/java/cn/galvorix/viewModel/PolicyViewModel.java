/*
 * Static helpers that each take a ready-built Retrofit Call, enqueue it with an HttpCallBack or
 * HttpObjectCallBack adapter, and turn the adapter's replies into calls on the caller's result
 * callback. Most methods share one shape. An array reply becomes success, either passed through
 * raw or first converted by CmdPacketToModel or HotSearchEntity. A map reply whose "ret" equals
 * Cmd.HttpResultEmpty becomes a failure carrying that value, and other maps go to the adapter's
 * two-argument onFailure. After enqueueing, every method except AddFavorite and DeleteMyFavourite
 * registers the call with the activity through addRequrst. Two methods also store their list on
 * the application's m_IMCImpl before reporting success.
 */
package cn.galvorix.viewModel;

import cn.galvorix.MyApplication;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseViewModel;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.HttpObjectCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HotSearchEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsAlertMark;
import cn.galvorix.model.ImsPolicyAlert;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Declares no fields and only static methods, so callers use these helpers without creating an
 * instance, even though the class extends BaseViewModel.
 */
public class PolicyViewModel extends BaseViewModel {

    /**
     * Converts an array reply into ImsNews objects with CmdPacketToModel.onFetchImsNews before
     * reporting success. Callers get model objects, whereas FetchTypeNewses hands over the raw
     * array.
     */
    public static void FetchTypeNews(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        // Assigning the raw Call to Call<Object> is an unchecked conversion, and nothing here
        // checks the response type.
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsNews> imsNews = CmdPacketToModel.onFetchImsNews(array);
                callBack.onSuccess(imsNews);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // An empty result is reported with Cmd.HttpResultEmpty as the failure value, so
                // the caller can tell "no data" apart from other failures, which go through
                // onFailure(null, null). The map must contain "ret", because equals is called
                // directly on the lookup result.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    // Anything the caller receives from here is decided by HttpCallBack's
                    // two-argument onFailure, which this class does not override.
                    onFailure(null, null);
                }
            }

            // Forwards the single-argument failure unchanged, so the caller sees exactly the
            // string the adapter passes, including Cmd.HttpResultEmpty from the map branch.
            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        // The call is enqueued first and registered afterwards. With a null activity the request
        // still runs but is never passed to addRequrst.
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Same flow as FetchTypeNews, except the array reaches onSuccess unconverted, so callers must
     * read the raw list elements themselves.
     */
    public static void FetchTypeNewses(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Array replies are parsed with HotSearchEntity.parse instead of CmdPacketToModel. Map and
     * failure handling match the other list fetches.
     */
    public static void FetchSearchUser(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<HotSearchEntity> data = HotSearchEntity.parse(array);
                callBack.onSuccess(data);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Like FetchTypeNews, but the array is converted with onFetchNewsInterpretation. The result is
     * still delivered as a List<ImsNews>.
     */
    public static void FetchNewsInterpretation(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsNews> data = CmdPacketToModel.onFetchNewsInterpretation(array);
                callBack.onSuccess(data);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Raw-array counterpart of FetchNewsInterpretation: the array goes to onSuccess without any
     * conversion.
     */
    public static void FetchNewsInterpretations(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Uses HttpObjectCallBack, which can deliver either a single object or an array. Both shapes
     * go to the same onSuccess, so the caller must check which one arrived.
     */
    public static void FetchNewsDateils(BaseActivity activity, Call call, final ResultObjectCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object object) {
                callBack.onSuccess(object);
            }

            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            // Map values are typed Object here, unlike the String-valued maps of HttpCallBack. The
            // "ret" lookup must still be present, because equals is called on it directly.
            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Same handling as FetchNewsDateils: object and array replies both count as success, and only
     * maps take the failure paths.
     */
    public static void FetchNewsInterpretationDateils(BaseActivity activity, Call call, final ResultObjectCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpObjectCallBack(activity) {
            @Override
            public void onObjectCallBack(Object object) {
                callBack.onSuccess(object);
            }

            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, Object> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }




    /**
     * Before reporting success, stores the raw array on the application's m_IMCImpl through
     * SetRecommendNewsList. The stored list and the one passed to onSuccess are the same
     * reference.
     */
    public static void FetchNewsAlertRecommend(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                // This path calls activity.getApplication() without a null check, so a caller that
                // can receive an array reply must pass a non-null activity. The null guard at the
                // end covers only registration.
                MyApplication appMgr = (MyApplication)activity.getApplication();
                appMgr.m_IMCImpl.SetRecommendNewsList(array);
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }


    /**
     * Converts the array into ImsNewsAlert objects with CmdPacketToModel.onFetchNewsAlert. Nothing
     * is cached, unlike FetchNewsAlertRecommend.
     */
    public static void FetchNewsAlert(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsNewsAlert> policyAlertData = CmdPacketToModel.onFetchNewsAlert(array);
                callBack.onSuccess(policyAlertData);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }


    /**
     * Converts the array into ImsPolicyAlert objects, saves the converted list with
     * SetRecommendPolicyList, then reports that same list. The saved copy is therefore in place
     * before the caller's onSuccess runs.
     */
    public static void FetchProjectAlertRecommend(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsPolicyAlert> data = CmdPacketToModel.onFetchPolicyAlert(array);
                // Like FetchNewsAlertRecommend, this dereferences activity without checking it, so
                // an array reply needs a non-null activity.
                MyApplication appMgr = (MyApplication) activity.getApplication();
                appMgr.m_IMCImpl.SetRecommendPolicyList(data);
                callBack.onSuccess(data);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Same conversion as FetchProjectAlertRecommend but without storing the list on m_IMCImpl.
     */
    public static void FetchProjectAlert(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsPolicyAlert> data = CmdPacketToModel.onFetchPolicyAlert(array);
                callBack.onSuccess(data);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Unlike most methods here, the call is not passed to addRequrst. Only the map statuses
     * checked below can succeed, and success always carries null.
     */
    public static void AddFavorite(BaseActivity activity, Call call, final ResultStringCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                // An array reply is treated as a failure, not as success, because success here is
                // signalled only by a status map.
                onFailure(null, null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                String ret = map.get("ret");
                // "exist" and "ok" both count as success, so adding an item that is already a
                // favorite is not an error. Cmd.HttpResultExecution goes to the generic failure
                // path. Any other "ret" value also goes to the generic failure path.
                if (ret.equals(Cmd.HttpResultExecution)) {
                    onFailure(null, null);
                } else if (ret.equals("exist")) {
                    callBack.onSuccess(null);
                } else if (ret.equals("ok")) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
    }

    /**
     * Success can carry two different values. An array reply yields a new empty list no matter
     * what the array held, while a map with "ret" equal to "ok" yields null, so callers must
     * accept both.
     */
    public static void DeleteNewsAlert(BaseActivity activity, Call call, final ResultArrayCallBack callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsNewsAlertMark> imsNewsAlertMarks = new ArrayList<>();
                callBack.onSuccess(imsNewsAlertMarks);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Checks the empty result first, so "ok" is tested only when ret differs from
                // Cmd.HttpResultEmpty. Any other value goes to the generic failure path.
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else if (map.get("ret").equals("ok")) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Reports to a ResultArrayCallBackNew instead of ResultArrayCallBack, and passes the array
     * through raw. The flow otherwise matches the raw list fetches.
     */
    public static void AddNewsAlertHome(BaseActivity activity, Call call, final ResultArrayCallBackNew callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Same pass-through as AddNewsAlertHome. Only the request the caller builds differs, and none
     * of it is decided in this method.
     */
    public static void AddNewsAlert(BaseActivity activity, Call call, final ResultArrayCallBackNew callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Same pass-through and failure mapping as AddNewsAlert, with a ResultArrayCallBackNew
     * receiving the raw array.
     */
    public static void AddPolicyAlert(BaseActivity activity, Call call, final ResultArrayCallBackNew callBack){
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Passes the array through raw. Unlike FetchNewsAlertRecommend, it stores nothing on
     * m_IMCImpl.
     */
    public static void GetNewsRecommendList(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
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
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }


    /**
     * Raw pass-through of the array with the standard empty-result mapping.
     */
    public static void GetMyNewsAlertList(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }


    /**
     * Converts the array with onFetchPopCmdPacketToImsNews, a different converter from the one
     * FetchTypeNews uses, although both deliver List<ImsNews>.
     */
    public static void GetPolicyNewsList(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                List<ImsNews> imsNews = CmdPacketToModel.onFetchPopCmdPacketToImsNews(array);
                callBack.onSuccess(imsNews);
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
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Raw pass-through of the array with the standard empty-result mapping.
     */
    public static void GetFavoriteNewsList(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(array);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                if (map.get("ret").equals(Cmd.HttpResultEmpty)) {
                    callBack.onFailure(Cmd.HttpResultEmpty);
                }else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
        if (activity != null)
            activity.addRequrst(reqw);
    }

    /**
     * Like AddFavorite, the call is not registered with the activity. An array reply counts as
     * success and passes null, whatever the array holds.
     */
    public static void DeleteMyFavourite(final BaseActivity activity, Call call, final ResultMapCallBack callBack) {
        Call<Object> reqw = call;
        reqw.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList array) {
                callBack.onSuccess(null);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // The null check before comparing means a map without "ret" falls through to
                // onFailure(null, null) instead of throwing, unlike the direct equals calls
                // elsewhere in this class.
                String result = map.get("ret");
                if ( result != null && result.equals("Already Join")) {
                    // A "ret" of "Already Join" is replaced by a fixed Chinese message meaning
                    // delete failed, so the caller never sees the server's own text for this case.
                    callBack.onFailure("删除失败");
                } else if ("ok".equals(result)) {
                    callBack.onSuccess(null);
                } else {
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(String ret) {
                callBack.onFailure(ret);
            }
        });
    }
}
