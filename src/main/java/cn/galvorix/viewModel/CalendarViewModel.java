package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

/**
 * Helper that fetches the project calendar's policy notices.
 */
public class CalendarViewModel {
    /**
     * An array reply is passed on as it is; an empty reply fails with Cmd.HttpResultEmpty, any other
     * map reply with its ret value.
     */
    public static void FetchPolicyNoticeList(BaseActivity activity, Call call, final ResultArrayCallBack callBack) {
        // Every outcome is handed to callBack; the activity only goes to HttpCallBack.
        call.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
                // The ret value is passed on as the failure message; it is null when the reply has
                // no ret key.
                callBack.onFailure(values.get("ret"));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
        activity.addRequrst(call);
    }
}
