/*
 * Lists requirements returned for rework, fetched page by page from the technology service with
 * the session id and a fixed type argument. FetchData appends each page to m_list and advances
 * m_ulStartRow. A pull-to-refresh resets that offset, so the next success replaces the list.
 * Tapping a row opens the patent, technology or service view screen in return status. Models
 * posted on EventBus are merged back into the list, and any whose publish type is 01 or 02 is
 * dropped.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.TechMyRequireReturnAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 名称:我的需求，退回管理列表
 */
public class MyRequireReturnListFragment extends BaseFragment
{
    /*---------------------------------------------缓存定义-------------------------------------------------------*/
    private MyApplication m_application;    //! 缓存对象
    /*---------------------------------------------变量定义-------------------------------------------------------*/
    private long                      m_ulStartRow = 0;                                 //! 列表开始行
    /**
     * Page size; a page shorter than this turns off further loading in the list view.
     */
    private long                      m_ulRowCount = 10;                                //! 列表一次获取行数
    /*--------------------------------------------视图定义-------------------------------------------------------*/
    private PullRefreshListView       m_listview;                        //! 列表视图
    private TechMyRequireReturnAdapter      m_adapter;                         //! listview适配器
    /**
     * Passed to the adapter at construction. The code here changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<TechnologyModel>       m_list = new ArrayList<>();        //! 集合
    private Activity                  m_Context;                         //! 上下文
    @Override
    protected void initVariables()
    {
        m_application = (MyApplication)getActivity().getApplication();
        m_Context = getActivity();
    }
    /**
     * 更新列表
     * @param model
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model)
    {
        //发布类型为02或01时删除该项
        TechnologyModel tmodel = null;
        // Swaps the entry that has the posted model's id for the posted instance, so its fields
        // are current. If no id matches, tmodel stays null and nothing is replaced.
        for (int i = 0;i< m_list.size();i++)
        {
            TechnologyModel m= m_list.get(i);
            if (m.m_szID.equals(model.m_szID))
            {
                tmodel = model;
                m_list.set(i, model);
                break;
            }
        }
        // The view screens set type 01 or 02 before posting, and such an item leaves the list. The
        // removal targets the instance just stored in its slot.
        if(model.m_szPublishType.equals("02") || model.m_szPublishType.equals("01"))
        {
            m_list.remove(tmodel);
        }
        m_adapter.notifyDataSetChanged();
    }


    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_listview = (PullRefreshListView)getViewById(R.id.list_view);
        m_adapter = new TechMyRequireReturnAdapter(m_Context,m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);
        //设置刷新与加载
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                // Resetting the offset makes the next successful fetch clear the list before
                // adding; onLoad keeps the offset and appends.
                m_ulStartRow = 0;
                FetchData();
            }

            @Override
            public void onLoad()
            {
                FetchData();
            }
        });
        //项目点击
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // A HidePopEntity is posted on every tap, before the type is checked and whether
                // or not any screen below is opened.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                TechnologyModel model =  m_list.get(position);
                String szName = model.m_szType;
                // Routes on the model's m_szType text. Each branch opens its view screen with
                // status return, a requireid of 0 and the model. Any other type opens nothing.
                if(szName.equals("我找专利"))
                {
                    Intent intent = new Intent(getActivity(),MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid",0);
                    intent.putExtra("status","return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我找技术"))
                {
                    Intent intent = new Intent(getActivity(),MyRequireTechViewActivity.class);
                    intent.putExtra("requireid",0);
                    intent.putExtra("status","return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我找服务"))
                {
                    Intent intent = new Intent(getActivity(),MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid",0);
                    intent.putExtra("status","return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void loadData()
    {
        FetchData();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_listview;
    }
    /*-------------------------------------------------网络方法--------------------------------------------------*/
    /**
     * 获取列表数据
     */
    private void FetchData()
    {
        Call<List<TechnologyModel>> call = UtilHttpRequest.getITechnologyResources().FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, MyApplication.m_szSessionId,"04");
        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList jsonArray)
            {
                updateSuccessView();
                // An offset of 0 means the first load or a refresh, so old rows are dropped before
                // the new page is added.
                if (m_ulStartRow == 0)
                {
                    m_list.clear();
                }
                m_list.addAll(jsonArray);
                m_adapter.notifyDataSetChanged();
                // Example: a first page of 10 rows moves the offset to 10 and keeps loading on. A
                // next page of 4 moves it to 14, and because 4 is under 10, loading is switched
                // off.
                m_ulStartRow += jsonArray.size();
                m_listview.onComplete();
                if (jsonArray.size() < m_ulRowCount)
                    m_listview.setHasMoreData(false);
                else
                    m_listview.setHasMoreData(true);
            }

            @Override
            public void onFailure(String string)
            {
                // A failure string equal to Cmd.HttpResultEmpty at offset 0 empties the list. On
                // later pages, and for any other failure, the rows already shown stay.
                if(string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty)))
                {
                    if(m_ulStartRow == 0)
                    {
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
                // These run on every failure, as on success, so each fetch ends with the list
                // view's onComplete.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's unregisterEventBus is called after the fragment's own teardown.
        m_adapter.unregisterEventBus();
    }
}
