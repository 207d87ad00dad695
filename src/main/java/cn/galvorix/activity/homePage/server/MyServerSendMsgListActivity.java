/*
 * Shows a pull-to-refresh list of messages, loaded ten at a time from the server using the session
 * id. Both the first load and a pull-down refresh reset the page offset through setRefresh, while
 * scrolling to the end fetches the next page. FetchFwtdemand's callback either replaces or extends
 * m_lists, which the adapter shares by reference. Tapping a row opens its detail screen, and
 * adapter callbacks route contact and dial actions through the listener field.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.toDo.SendNoticeServerOrgDetailActivity;
import cn.galvorix.adapter.MyServerSendMsgListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerSendMsgListActivity extends BaseActivity{
    private MyApplication m_application;
    private PullRefreshListView m_listview;
    private MyServerSendMsgListAdapter m_adapter;
    /**
     * Number of rows loaded so far, used as the start of the next page. Only setRefresh resets it
     * to 0.
     */
    private int m_index=0;
    /**
     * Tells the next successful response to clear the list first. Load-more sets it to false
     * before fetching.
     */
    private boolean m_isRefresh=true;
    /**
     * The same list instance is given to the adapter, so it must be changed in place and followed
     * by notifyDataSetChanged, never reassigned.
     */
    private ArrayList<ToDoModel> m_lists;
    @Override
    protected void initVariables() {
        m_application=(MyApplication)getApplication();
        // Clears the application-wide isServerMsgVis flag each time this screen is created.
        m_application.isServerMsgVis=false;
        m_lists =new ArrayList<ToDoModel>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("用户咨询");
        m_listview=(PullRefreshListView)getViewById(R.id.list_view);
        m_adapter=new MyServerSendMsgListAdapter(this,m_lists,R.layout.list_item_server_need,listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh=false;
                FetchFwtdemand();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity with "-1" to EventBus before leaving. The tapped model is
                // then passed twice: as the "item" extra and as the parcelable "model" in a bundle
                // merged into the same intent.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent=new Intent(MyServerSendMsgListActivity.this, SendNoticeServerOrgDetailActivity.class);
                intent.putExtra("item",m_lists.get(position));
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", m_lists.get(position));
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    /**
     * Resets paging. The old rows stay in the list until the response arrives and onSuccess clears
     * them.
     */
    private void setRefresh(){
        m_index=0;
        m_isRefresh=true;
        FetchFwtdemand();
    }
    /**
     * Stops both the pull-down and the load-more indicators, whichever one started the request.
     */
    private void onRefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
    /**
     * A null page keeps load-more on, a page of 10 or more rows enables it, and a shorter page
     * disables it. For example, 7 rows means no further pages are requested.
     */
    private void setMore(List mResult){
        if(mResult==null){
            m_listview.setHasMoreData(true);
        }else{
            if(mResult.size()>=10){
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            }else{
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }
    /**
     * m_index, the count of loaded items, is sent as the start row of a page of ten, so load-more
     * fetches the next page.
     */
    public void FetchFwtdemand(){
        IServerResource iServerResource= UtilHttpRequest.getIServerResource();
        Call<List<ToDoModel>> call= iServerResource.FetchSendMsg(MyApplication.m_szSessionId,m_index,10);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew<ToDoModel>() {
            @Override
            public void onSuccess(ArrayList<ToDoModel> mResult) {
                // Clearing here instead of in setRefresh keeps the old rows on screen until new
                // data replaces them. Example: a refresh returns 10 rows and the index becomes 10;
                // a load-more then returns 4, which are appended, the index becomes 14, and
                // setMore turns load-more off.
                if(m_isRefresh){
                    m_isRefresh=false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(mResult);
                if(!StringUtils.isEmpty(mResult)){
                    m_lists.addAll(mResult);
                    m_index+=mResult.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String code) {
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code changes the list. On the first page it clears old
                // rows, and in every case it stops load-more. Other codes only end the indicators.
                if(code!=null){
                    if(code.equals(String.valueOf(Cmd.HttpResultEmpty))){
                        if(m_index==0){m_lists.clear();m_adapter.notifyDataSetChanged();}
                        m_listview.setHasMoreData(false);
                        m_listview.setPullLoadEnabled(false);
                    }
                }
            }
        });
    }
    private ICustomListener listener=new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object obj, int position) {
            switch (type){
                // Contact action: logged-out users are sent to login; otherwise the row's fromuid
                // is handed to the contact helper.
                case 3:
                    if (!((MyApplication)getApplication()).IsLogin()){
                        Intent intent=new Intent(MyServerSendMsgListActivity.this, LoginActvity.class);
                        jumpActivity(intent);
                    }else{
                        ToDoModel result = (ToDoModel) obj;
                        CMTool.jumpContact(MyServerSendMsgListActivity.this,result.fromuid);
                    }
                    break;
                case 4:
                    // Dial action: data is read as comma-separated with the phone in the second
                    // field, and ACTION_DIAL only opens the dialer with the number filled in. Data
                    // without a comma does nothing, and "a,,b" yields an empty phone and a toast.
                    // Null data, or "a," (split drops the empty tail, so index 1 is out of range),
                    // throws and is silently caught.
                    try{
                        ToDoModel result = (ToDoModel) obj;
                        String m_szData=result.data;
                        if (m_szData.contains(",")){
                            String phone = m_szData.split(",")[1];
                            if (!StringUtils.isEmpty(phone)){
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phone));
                                jumpActivity(intent);
                            }else{
                                CMTool.toast("该用户未留电话");
                            }
                        }

                    }catch (Exception e){}
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregisterEventBus();
    }
}
