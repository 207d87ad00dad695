/*
 * Shows the user's service favorites in a pull-to-refresh list, fetched 10 rows at a time by
 * offset, and lets them remove one, a marked set, or all of them. loadData and pull-down go
 * through setRefresh, which resets the offset and flags the next successful fetch to replace the
 * list; pull-up appends the next page instead. m_Lists and m_showDel are shared with the adapter,
 * and each change to them is followed by notifyDataSetChanged. The host activity turns edit mode
 * on through setVisible; the cancel button or a successful delete turns it off. Tapping a row
 * opens ServerDetailActivity for result 1000, and onActivityResult drops that row if its favorite
 * was cancelled there.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyServerCollectListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.model.ServerListEntity;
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

/**
 * 描述：我的服务收藏fragment
 *
 */
public class MyServerCollectListFragment extends BaseFragment
{

    private PullRefreshListView m_listview;// 所有收藏服务创建标识listview
    private TextView m_btnCancle;// 删除收藏取消按钮
    private TextView m_btnDelete;// 删除收藏按钮
    private TextView m_btnAllDelete;// 全部删除按钮
    private MyServerCollectListAdapter m_Adapter;
    /**
     * Backing list shared with m_Adapter. Each row's m_bSelected marks it for batch delete.
     */
    private ArrayList<ServerListEntity> m_Lists;
    private Activity m_Context;
    /**
     * Number of rows loaded so far, sent as the start offset of the next request. A value of 0
     * means the first page.
     */
    private int m_index = 0;
    /**
     * When true, the next successful fetch clears m_Lists before adding rows, then resets the flag
     * to false.
     */
    private boolean m_isRefresh = true;
    /**
     * Shared with the adapter. m_bIs2Visible set to true puts the rows into edit mode.
     */
    private ImsShowDel m_showDel;
    private RelativeLayout m_layoutDel;// 底部删除收藏按钮所在的布局

    @Override
    protected void initVariables()
    {
        m_Context = getActivity();
        m_showDel = new ImsShowDel();
        m_Lists = new ArrayList<ServerListEntity>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);// 所有收藏服务创建
        m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
        m_Adapter = new MyServerCollectListAdapter(m_Context, m_Lists, R.layout.list_item_server_like, listener,
                m_showDel);
        m_listview.setAdapter(m_Adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                setRefresh();
            }

            @Override
            public void onLoad()
            {
                // Load-more keeps m_index, so the request asks for rows after those already shown.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // Stored so onActivityResult can remove this row if the detail screen cancels the
                // favorite.
                positionTemp = position;
                Intent intent = new Intent(m_Context, ServerDetailActivity.class);
                intent.putExtra("isCollect", true);// 收藏界面询问是否收藏
                intent.putExtra("id", m_Lists.get(position).rel_Id);
                // Request code 1000 is the only one onActivityResult handles.
                startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_btnAllDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_Lists.size() == 0)
                {
                    toast("没有要删除的收藏信息");
                } else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // On success the list is emptied outright, so no per-row unmarking is
                            // needed here.
                            DeleteAllFavorite();
                        }
                    });
                    // 选择全部服务
                    for (int i = 0; i < m_Lists.size(); i++)
                    {
                        m_Lists.get(i).m_bSelected = true;
                        m_Adapter.notifyDataSetChanged();
                    }
                    // Both this button and dismissing the dialog (onCancel below) unmark every
                    // row, so marks from the all-delete prompt do not linger.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            for (int i = 0; i < m_Lists.size(); i++)
                            {
                                // 不选择任何服务
                                m_Lists.get(i).m_bSelected = false;
                                m_Adapter.notifyDataSetChanged();
                            }

                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            for (int i = 0; i < m_Lists.size(); i++)
                            {
                                m_Lists.get(i).m_bSelected = false;
                                m_Adapter.notifyDataSetChanged();
                            }

                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });

        // 删除收藏 删除选中服务
        m_btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Counts the marked rows. With none marked, a hint is shown and no dialog opens.
                int nNumber = 0;
                for (int i = 0; i < m_Lists.size(); i++)
                {
                    if (m_Lists.get(i).m_bSelected)
                    {
                        nNumber += 1;
                    }

                }
                if (nNumber == 0)
                {
                    toast("至少选择一条收藏记录进行删除");
                } else
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Sends one DeleteFavorite request per marked row. Each success
                            // removes its own row by id, and positionTemp ends at the last marked
                            // index.
                            for (int i = 0; i < m_Lists.size(); i++)
                            {
                                if (m_Lists.get(i).m_bSelected)
                                {
                                    positionTemp = i;
                                    DeleteFavorite(m_Lists.get(i).rel_Id);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });
        // 取消删除收藏
        m_btnCancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves edit mode without touching m_bSelected, so marks made earlier survive
                // until the list reloads.
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs2Visible = false;
                m_Adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void loadData()
    {
        setRefresh();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_listview;
    }

    /**
     * 获取所有服务收藏列表
     */
    public void FetchFwtservice()
    {
        IServerResource api = UtilHttpRequest.getIServerResource();
        MyApplication m_MyApplication = (MyApplication) getActivity().getApplication();
        // Asks for 10 rows of type "service" starting at m_index. The size 10 matches the
        // threshold in setMore.
        Call<List<ServerListEntity>> call = api.FetchFwtfavorite(MyApplication.m_szSessionId, m_index, 10, "service");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(ArrayList jsonArray)
            {
                List<ServerListEntity> mResult = (List<ServerListEntity>) jsonArray;
                // Example: setRefresh gives m_index 0 and m_isRefresh true. A 10-row reply clears
                // the list, adds the rows and sets m_index to 10, and a later pull-up then
                // requests from offset 10.
                if (m_isRefresh)
                {
                    m_isRefresh = false;
                    m_Lists.clear();
                }
                onRefreshComplete();// progressBar隐藏
                // Runs before the rows are added and looks only at the size of this reply.
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult))
                {
                    m_Lists.addAll(mResult);
                    m_index = m_index + mResult.size();
                }
                m_Adapter.notifyDataSetChanged();
                updateSuccessView();

            }

            @Override
            public void onFailure(String errorNo)
            {
                onRefreshComplete();
                updateSuccessView();
                // The empty-result code means no more rows. Only on the first page (m_index 0) is
                // the list cleared. Otherwise, for example with 20 rows already shown, the rows
                // stay and pull-up is simply disabled.
                if (errorNo != null && errorNo.equals(String.valueOf(Cmd.HttpResultEmpty)))
                {
                    if (m_index == 0)
                    {
                        m_Lists.clear();
                        m_Adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });

    }

    /**
     * Order matters: the offset and the replace flag must be set before the fetch is sent.
     */
    private void setRefresh()
    {
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    // 隐藏PullRefresh组件
    private void onRefreshComplete()
    {
        // Ends both the pull-down refresh state and the pull-up load state, since either may have
        // started the request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    // 标记
    private ICustomListener listener = new ICustomListener()
    {
        @Override
        public void onCustomListener(int type, Object obj, int position)
        {
            switch (type)
            {
                case 3://点击头像进入用户详情页面
                    ServerListEntity entity1 = (ServerListEntity) obj;
                    CMTool.jumpContact(m_Context, entity1.id_Creator);
                    break;
                case 4://删除收藏
                    positionTemp = position;
                    ServerListEntity entity = m_Lists.get(positionTemp);
                    DeleteFavorite(entity.rel_Id);
                    break;
            }
        }
    };
    /**
     * Row last opened or deleted, and -1 until one is set. onActivityResult removes the row at
     * this index.
     */
    private int positionTemp = -1;

    // 按钮
    public void setVisible()
    {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs2Visible = true;
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * A null reply sets has-more without changing pull-load. Ten or more rows enable pull-up.
     * Fewer mark the last page, so a reply of 7 rows disables loading.
     */
    private void setMore(List mResult)
    {
        if (mResult == null)// 结果为null 支持上拉下拉
        {
            m_listview.setHasMoreData(true);
        } else
        {// 结果不为null
            // 结果不少于10的情况下 才支持上拉
            // 少于也屏蔽上拉
            if (mResult.size() >= 10)
            {
                // 上拉加载更多
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else
            {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    // 调用取消 收藏接口
    private void DeleteFavorite(final String id)
    {
        IServerResource api = UtilHttpRequest.getIServerResource();
        MyApplication m_MyApplication = (MyApplication) getActivity().getApplication();
        Call<Object> call2 = api.DeleteFavorite(id, MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call2, new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                if (map != null)
                {
                    String ret = map.get("ret");
                    if (ret.equals("ok"))
                    {// 取消，成功
                        if (id.equals("0"))// 全部删除
                        {
                            m_Lists.clear();
                        } else
                        {// 单个删除，按id查找，多个请求并发时位置会变
                            // The row is found by id rather than by positionTemp, because earlier
                            // removals from concurrent requests shift the positions.
                            for (int i = 0; i < m_Lists.size(); i++)
                            {
                                if (id.equals(m_Lists.get(i).rel_Id))
                                {
                                    m_Lists.remove(i);
                                    break;
                                }
                            }
                        }
                        m_layoutDel.setVisibility(View.GONE);// 编辑栏隐藏
                        m_showDel.m_bIs2Visible = false;
                        m_Adapter.notifyDataSetChanged();
                        toast("取消成功");
                    } else if (ret.equals("exist"))
                    {
                        toast("取消失败");
                    } else
                    {
                        toast("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(String errorNo)
            {
            }
        });

    }

    // 调用取消 全部收藏接口
    private void DeleteAllFavorite()
    {
        IServerResource api = UtilHttpRequest.getIServerResource();
        MyApplication m_MyApplication = (MyApplication) getActivity().getApplication();
        Call<Object> call2 = api.DeleteAllFavorite("service", MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call2, new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                if (map != null)
                {
                    String ret = map.get("ret");
                    if (ret.equals("ok"))
                    {// 取消，成功
                        m_Lists.clear();
                        m_layoutDel.setVisibility(View.GONE);// 编辑栏隐藏
                        m_showDel.m_bIs2Visible = false;
                        m_Adapter.notifyDataSetChanged();
                        toast("取消成功");
                    } else if (ret.equals("exist"))
                    {
                        toast("取消失败");
                    } else
                    {
                        toast("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(String errorNo)
            {
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled. A missing m_bIsCollection extra defaults to true,
        // meaning the row stays.
        if (resultCode == m_Context.RESULT_OK)
        {
            switch (requestCode)
            {
                case 1000:
                    boolean m_bIsCollection = data.getBooleanExtra("m_bIsCollection", true);
                    if (!m_bIsCollection)// 表示取消收藏,刷新界面
                    {
                        // Removes the row by the index stored at tap time, so the list must not
                        // have changed order since then.
                        m_Lists.remove(positionTemp);
                        m_Adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }

    }
}
