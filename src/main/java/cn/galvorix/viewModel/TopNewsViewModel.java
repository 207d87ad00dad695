/*
 * Fetches news items: each string in an array response is parsed into a CmdPacket and wrapped in
 * an ImsNews, and the whole list goes to callBack.onSuccess. A map response reports the empty
 * marker as a failure text and sends anything else to the base failure handler.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseViewModel;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TopNewsViewModel extends BaseViewModel {

    public static void FetchTopNews(final BaseActivity activity, Call callFetch, final ResultArrayCallBack callBack) {
        callFetch.enqueue(new HttpCallBack(activity) {
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {

                List<ImsNews> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    String strJson = (String) jsonArray.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);

                    ImsNews imsNews = new ImsNews(cmdPacket, false);
                    list.add(imsNews);
                }
                callBack.onSuccess(list);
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

        // Registered with the activity after enqueue and without a null check, so activity must be
        // non-null; the HttpCallBack constructor receives it as well.
        activity.addRequrst(callFetch);
    }


}
