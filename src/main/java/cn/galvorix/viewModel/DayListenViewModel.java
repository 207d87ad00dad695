/*
 * Enqueues a caller-built call and passes an array reply to the callback as is, without CmdPacket
 * conversion. Map replies are split into an empty result and other failures, as in the contacts
 * fetches.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.utils.Cmd;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class DayListenViewModel {
    public static void FetchDayListen(BaseActivity activity,Call cmd,ResultArrayCallBack callBack) {
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                callBack.onSuccess(jsonArray);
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
        // The activity is dereferenced with no null check, so it must not be null.
        activity.addRequrst(cmd);
    }
}
