/*
 * Carries a meeting ID string that the constructor makes non-null, plus a static method that
 * enqueues a caller-built call with an HttpCallBack bound to the activity and passes it to
 * activity.addRequrst.
 */
package cn.galvorix.viewModel;

import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseViewModel;
import cn.galvorix.listener.HttpCallBack;
import cn.galvorix.listener.ResultArrayCallBack;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class HomePageADModel extends BaseViewModel {
    public String m_strMeetingID;
    public HomePageADModel(){
        m_strMeetingID = "";
    }

    public static void FetchMainPageAD(BaseActivity activity,Call cmd,ResultArrayCallBack callBack){
        cmd.enqueue(new HttpCallBack(activity){
            @Override
            public void onArrayCallBack(ArrayList jsonArray) {
            }

            @Override
            public void onMapCallBack(Map<String, String> values) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        // Called with no null check, so the activity must not be null.
        activity.addRequrst(cmd);
    }
}
