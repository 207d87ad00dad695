/*
 * Enqueues a caller-built call and hands an array reply to the callback as a list of
 * EntrepreneurAreaListEntity. Empty-result and other map replies are reported as failures, and the
 * call goes to addRequrst when an activity is given.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.utils.Cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class EntreViewModel {
    public static void FetchFavoriteEntre(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            public void onArrayCallBack(ArrayList jsonArray) {
                // The cast is unchecked: generics are erased, so no element is verified here, and
                // each stays whatever HttpCallBack parsed.
                List<EntrepreneurAreaListEntity> list = (List<EntrepreneurAreaListEntity>)jsonArray;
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
}
