/*
 * Issues coin requests. Each method enqueues the Call with an HttpCallBack, converts an array
 * reply into ImsMyCoin objects via CmdPacketToModel.OnfechCoin and hands that list to the caller.
 * A map reply is read as a status, and both methods then pass the Call to the activity's
 * addRequrst.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseViewModel;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsMyCoin;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MyCoinModel extends BaseViewModel {

    /***
     * 获取我的易币列表
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchCoinList(final BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // activity must be non-null, since addRequrst is called on it without a guard after
        // enqueuing.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                // The caller receives converted ImsMyCoin objects, never the raw array.
                List<ImsMyCoin> myCoinList = CmdPacketToModel.OnfechCoin(jsonArray);
                callBack.onSuccess(myCoinList);
            }

            @Override
            public void onMapCallBack(Map<String, String> map) {
                // Cmd.HttpResultEmpty is forwarded as its own failure code. Any other status goes
                // to the inherited two-argument onFailure with null arguments.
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

    /***
     * 获取易币展示数据
     *
     * @param mCall
     * @param callBack
     */
    public static void FetchCoinShow(final BaseActivity activity, Call mCall, final ResultArrayCallBack callBack) {
        // Uses the same OnfechCoin conversion and status handling as FetchCoinList; only the
        // request differs, and both lists hold ImsMyCoin.
        mCall.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
                List<ImsMyCoin> myCoinShowList = CmdPacketToModel.OnfechCoin(jsonArray);
                callBack.onSuccess(myCoinShowList);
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

        activity.addRequrst(mCall);

    }

}
