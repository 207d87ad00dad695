/*
 * Shows a pull-to-refresh list of demand orders fetched ten at a time, with the "type" and "level"
 * arguments turned into the request's type and status filters. m_index is the running offset into
 * the server list. m_isRefresh decides whether the next successful fetch replaces or extends
 * m_Lists, which the adapter renders. Row actions from the adapter reach the ICustomListener,
 * which records the row in positionTemp and calls PutStatus. When that succeeds, the order is
 * either dropped from the list locally or the whole list is reloaded from offset 0.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyServerOrderNeedListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerOrderNeedListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerOrderNeedListFragment extends BaseFragment {
    private PullRefreshListView m_listview;
    private Activity m_Context;
    private ArrayList<ServerOrderNeedListEntity> m_Lists;

    private MyServerOrderNeedListAdapter m_adapter;

    /**
     * Count of items already loaded, sent as the request offset; setRefresh resets it to 0 and
     * each non-empty page adds its size.
     */
    private int m_index = 0;
    /**
     * When true, the next successful fetch clears m_Lists before appending; onLoad sets it false
     * so pages accumulate.
     */
    private boolean m_isRefresh = true;
    private String m_type="";
    private String m_level="";
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_type=getArguments().getString("type");
        m_level=getArguments().getString("level");

        m_Context = getActivity();
        m_Lists=new ArrayList<>();
        m_application = (MyApplication) getActivity().getApplication();
    }

    //=======================================================
    //页面操作
    //=======================================================
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // m_Lists is handed to the adapter together with the row-action listener and both
        // arguments, and every later change to m_Lists is followed by notifyDataSetChanged.
        m_adapter = new MyServerOrderNeedListAdapter(m_Context, m_Lists, R.layout.list_item_server_order_server, listener,m_type,m_level);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current offset and clears the refresh flag, so the new page
                // is appended after the rows already shown.
                m_isRefresh = false;
                FetchDemand();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity with "-1" on the default EventBus before leaving; the
                // detail screen gets the tapped row's demand id plus isGone and isCollect set to
                // true.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(m_Context, ServerNeedDetailActivity.class);
                intent.putExtra("isGone", true);
                intent.putExtra("isCollect", true);
                intent.putExtra("id", m_Lists.get(position).m_szDemandid);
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

    //=======================================================
    //接口调用
    //=======================================================
    /**
     * 需求订单列表数据
     */
    public void FetchDemand() {
        // Levels "1", "2" and "3" map to submit, deal and done, type "3" is sent as "0" and type
        // "4" as "1"; any other value sends an empty string for that filter.
        String status="";
        if("1".equals(m_level)){
            status="submit";
        }else if("2".equals(m_level)){
            status="deal";
        }else if("3".equals(m_level)){
            status="done";
        }
        String typeTemp="";
        if("3".equals(m_type)){
            typeTemp="0";
        }else if("4".equals(m_type)){
            typeTemp="1";
        }
        // Requests a page of 10 rows starting at m_index, using the session id held statically on
        // MyApplication.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchDemand(MyApplication.m_szSessionId, m_index, 10,status,typeTemp);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerOrderNeedListEntity> list = ServerOrderNeedListEntity.parse(jsonArray);
                //刷新
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_Lists.clear();
                }
                onRefreshComplete();
                // setMore sees the page before it is appended. Example: a refresh returning 10
                // rows sets m_index to 10 and keeps load-more on; a following load of 4 rows makes
                // it 14 and turns load-more off.
                setMore(list);
                //有数据
                if (!StringUtils.isEmpty(list)) {
                    m_Lists.addAll(list);
                    m_index += list.size();
                }

                m_adapter.notifyDataSetChanged();

                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                onRefreshComplete();

                updateSuccessView();

                // Only the empty-result code is handled. At offset 0 the list is emptied, and at
                // any offset load-more is switched off. m_isRefresh is not cleared here, so the
                // next successful fetch still replaces the list.
                if (message != null) {
                    if (message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if(m_index==0){
                            // 清空列表
                            m_Lists.clear();
                            m_adapter.notifyDataSetChanged();
                        }

                        //没有数据
                        m_listview.setHasMoreData(false);
                        m_listview.setPullLoadEnabled(false);
                    }
                }
            }
        });
    }

    //=======================================================
    //内部方法
    //=======================================================
    public void setRefresh() {
        // Resetting offset and flag before fetching makes the reply replace the list instead of
        // being appended.
        m_index = 0;
        m_isRefresh = true;
        FetchDemand();
    }

    /**
     * Ends pull-down refresh and load-more together, since one completion path serves both.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 设置是否需要更多加载
     */
    private void setMore(List mResult) {
        // A page of 10 or more rows marks more data and enables pull-up loading; fewer, e.g. 7,
        // disables it. A null page marks more data but leaves the pull-load setting as it was.
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * Row of the pending action, set on each listener call and read by PutStatus when a deal or
     * done update succeeds; a later action overwrites it.
     */
    private int positionTemp=-1;
    private ICustomListener listener = new ICustomListener() {// 自定义监听器
        @Override
        public void onCustomListener(int action, Object data, int position) {
            positionTemp=position;
            ServerOrderNeedListEntity result = (ServerOrderNeedListEntity) data;
            switch (action) {
                case 1:
                    if("3".equals(m_type)){
                        CMTool.jumpContact(m_Context, result.m_ulUserid);
                    }else{
                        CMTool.jumpContact(m_Context, result.m_ulAgencyid);
                    }
                    break;
                case 7:
                    PutStatus(result.m_szId, "deal");
                    break;
                case 6:
                    AlertDialog.Builder dialog7 = new AlertDialog.Builder(getActivity());
                    dialog7.setTitle("确定完成？");
                    dialog7.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PutStatus(result.m_szId, "done");
                        }
                    });

                    dialog7.setNegativeButton("取消", null);
                    dialog7.show();
                    break;
                case 8:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("确定拒绝？");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PutStatus(result.m_szId, "close");
                        }
                    });

                    dialog.setNegativeButton("取消", null);
                    dialog.show();
                    break;
                case 10:
                    AlertDialog.Builder dialog6 = new AlertDialog.Builder(getActivity());
                    dialog6.setTitle("确定取消？");
                    dialog6.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PutStatus(result.m_szId, "cancel");
                        }
                    });

                    dialog6.setNegativeButton("取消", null);
                    dialog6.show();
                    break;
            }
        }
    };

    private void PutStatus(String id, String status) {
        // The reply map's "ret" value decides the outcome.
        Call<Object> call = UtilHttpRequest.getIServerResource().UpdateDemandOrder(id, MyApplication.m_szSessionId, status);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> m_result) {
                if (m_result != null) {
                    String result = m_result.get("ret");
                    // On "ok", cancel and close show a toast and reload the whole list from offset
                    // 0, while deal and done remove only the row at positionTemp. Any other ret
                    // value, "exist" included, shows the same failure toast; a null map or a
                    // failed request changes nothing.
                    if (result.equals("ok")) {
                        if("cancel".equals(status) || "close".equals(status)){
                            toast("提交成功");
                            setRefresh();
                        }else{
                            m_Lists.remove(positionTemp);
                            m_adapter.notifyDataSetChanged();
                        }
                    } else if (result.equals("exist")) {
                        toast("提交失败");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity=getActivity();
        // Only request code 1000 with RESULT_OK reloads from offset 0; other results are ignored.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    this.setRefresh();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the adapter's unregisterEventBus when this fragment is destroyed.
        m_adapter.unregisterEventBus();
    }
}
