/*
 * Shows a paged list of financing entries in a pull-to-refresh list, in one of two modes taken
 * from the fragment arguments: a keyword search over all entries, or the session user's favorites.
 * The mode set in initVariables picks the adapter, the request FetchEntrepreneurFinanceList sends,
 * and whether a row's favorite action adds or deletes. m_listArea is the single list shared by the
 * adapters, the click handlers and every network callback, while m_index holds the offset of the
 * next page. In favorites mode, setVisible opens a delete bar and each delete response closes it,
 * with m_showDel carrying that on/off state to the adapter.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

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
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.MyEntrepreneurCollectAdapter;
import cn.galvorix.adapter.MyEntrepreneurSerchAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IEntrepreneurResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class FinancingFragment extends BaseFragment
{
    private PullRefreshListViewViewpaper m_listview;
    /**
     * Rows backing whichever adapter was created; the adapter gets this same instance, so edits
     * here appear after notifyDataSetChanged.
     */
    private List<EntrepreneurFinanceListEntity> m_listArea;
    private MyApplication m_application;
    /**
     * Created only in favorites mode and left null in search mode; m_adapter below is the reverse.
     */
    private MyEntrepreneurCollectAdapter m_adapterArea;
    private MyEntrepreneurSerchAdapter m_adapter;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;
    /**
     * Start offset sent with each page request, equal to the number of rows loaded so far; 0 makes
     * the next response replace the list instead of appending.
     */
    private int m_index = 0;
    /**
     * Index of the last row opened or acted on, -1 until then; onActivityResult removes the row at
     * this index.
     */
    private int m_nPositionTemp = -1;
    private boolean m_isSearch;
    private String m_szKey;
    /**
     * Shared with the favorites adapter, whose m_bIs2Visible flag switches its rows into delete
     * mode.
     */
    private ImsShowDel m_showDel;

    @Override
    protected void initVariables()
    {
        if (getArguments() != null)
        {
            m_isSearch = getArguments().getBoolean("issearch", false);
            m_szKey = getArguments().getString("key", "");
        }

        // Resets to the first page so the first fetch after init replaces rather than appends.
        m_index = 0;
        m_application = (MyApplication) getActivity().getApplication();
        m_listArea = new ArrayList<EntrepreneurFinanceListEntity>();
        m_showDel = new ImsShowDel();
        if (m_isSearch)
        {
            m_adapter = new MyEntrepreneurSerchAdapter(getActivity(), m_listArea, R.layout.list_item_server_like, listener,
                    "2");
        }
        else
        {
            m_adapterArea = new MyEntrepreneurCollectAdapter(getActivity(), m_listArea, R.layout.list_item_server_like,
                    listener, "2", m_showDel);
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);
        m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
        if (m_isSearch)
        {
            m_listview.setAdapter(m_adapter);
        }
        else
        {
            m_listview.setAdapter(m_adapterArea);
        }
        // The same fetch serves both gestures: refresh first resets m_index to 0, while load keeps
        // it and so requests the next page.
        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener()
        {

            @Override
            public void onRefresh()
            {

                setRefresh();
            }

            @Override
            public void onLoad()
            {

                FetchEntrepreneurFinanceList();
            }
        });
        // Opens the detail screen for the tapped row by its rel_Id, under request code 2, which
        // onActivityResult matches; the position is stored so that row can be dropped on return.
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                m_nPositionTemp = position;
                EntrepreneurFinanceListEntity result = m_listArea.get(position);
                Intent intent = new Intent(getActivity(), FinancingActivity.class);
                intent.putExtra("id", m_listArea.get(position).rel_Id);
                startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Delete-all marks every row selected while the dialog is up so all rows appear checked.
        // Confirm sends a single request, and both the cancel button and a back-dismiss clear the
        // marks again.
        m_btnAllDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_listArea.size() == 0)
                {
                    toast("没有要删除的收藏信息");
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            DeleteAllFavorite();
                        }
                    });
                    for (int i = 0; i < m_listArea.size(); i++)
                    {
                        m_listArea.get(i).m_bSelected = true;
                        m_adapterArea.notifyDataSetChanged();
                    }
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            for (int i = 0; i < m_listArea.size(); i++)
                            {
                                m_listArea.get(i).m_bSelected = false;
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            for (int i = 0; i < m_listArea.size(); i++)
                            {
                                m_listArea.get(i).m_bSelected = false;
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.create();
                    builder.show();

                }

            }
        });
        // Delete-selected counts the checked rows and only shows the dialog when at least one is
        // checked. Confirm sends one request per checked row, e.g. rows 1 and 3 checked give two
        // requests.
        m_btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int nNumber = 0;
                for (int i = 0; i < m_listArea.size(); i++)
                {
                    if (m_listArea.get(i).m_bSelected)
                    {
                        nNumber++;
                    }
                }
                if (nNumber == 0)
                {
                    toast("至少选择一条收藏记录进行删除");
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            for (int i = 0; i < m_listArea.size(); i++)
                            {
                                if (m_listArea.get(i).m_bSelected)
                                {
                                    // Each selected row records its index here just before its
                                    // request is sent. The success callback of DeleteFavorite
                                    // removes the row by the deleted id, not by this field.
                                    m_nPositionTemp = i;
                                    DeleteFavorite(m_listArea.get(i).base_Id);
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
        // Leaves delete mode without touching the selection marks on the rows.
        m_btnCancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs2Visible = false;
                m_adapterArea.notifyDataSetChanged();
            }
        });
    }

    /**
     * Receives row actions from the adapters: type 3 is contact, type 4 is the favorite button;
     * any other type is ignored.
     */
    private ICustomListener listener = new ICustomListener()
    {
        @Override
        public void onCustomListener(int type, Object item, int position)
        {
            switch (type)
            {
                case 3:
                    //联系
                    if (!m_application.IsLogin())
                    {
                        jumpActivity(new Intent(getActivity(), LoginActvity.class));
                    }
                    else
                    {
                        EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity) item;
                        CMTool.jumpContact(getActivity(), result.id_Creator);
                    }
                    break;
                case 4:
                    //搜索时添加收藏，否则取消收藏
                    m_nPositionTemp = position;
                    EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity) item;
                    // The same button adds in search mode and removes in favorites mode, since
                    // favorites rows are already saved.
                    if (m_isSearch)
                    {
                        AddFavorite(result.base_Id, result.title);
                    }
                    else
                    {
                        DeleteFavorite(result.base_Id);
                    }

                    break;
            }
        }
    };

    /**
     * Adds an entry to the user's favorites under the category "xmstartup", sending the login
     * screen instead when not logged in. Only the "ret" values "ok" and "exist" produce a toast;
     * other values and failures are silent, and the list is never changed here.
     */
    private void AddFavorite(String id, final String tile)
    {
        if (!m_application.IsLogin())
        {
            jumpActivity(new Intent(getActivity(), LoginActvity.class));
        }
        else
        {
            IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
            Call<Object> call = iEntrepreneurResource.AddFavorite(id, "xmstartup", m_application.m_szSessionId);
            UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack()
            {
                @Override
                public void onSuccess(Map<String, String> map)
                {
                    if (map != null)
                    {
                        String result = map.get("ret");
                        if (result.equals("ok"))
                        {
                            toast("收藏成功");
                        }
                        else if (result.equals("exist"))
                        {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String string)
                {
                }
            });
        }
    }

    /**
     * Asks the server to drop every favorite in the "xmstartup" category for this session. On "ok"
     * the local list is cleared directly rather than refetched; on any other "ret" the list is
     * kept. Either way the delete bar closes.
     */
    private void DeleteAllFavorite()
    {

        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = iEntrepreneurResource.DelAllFavorite("xmstartup", m_application.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                if (map != null)
                {
                    String result = map.get("ret");
                    if (result.equals("ok"))
                    {
                        toast("收藏已取消");
                        m_listArea.clear();
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                    else
                    {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String string)
            {
            }
        });
    }

    /**
     * Deletes one favorite by base_Id; id is final so the success callback can find the matching
     * row. A "ret" other than "ok" leaves the row in place, and a failure changes nothing.
     */
    private void DeleteFavorite(final String id)
    {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = iEntrepreneurResource.DelFavorite(id, m_application.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                if (map != null)
                {
                    String result = map.get("ret");
                    if (result.equals("ok"))
                    {
                        toast("收藏已取消");
                        // This removes the row whose id was deleted, so several deletes fired in
                        // a loop each remove their own row whatever order the responses arrive in.
                        for (int i = 0; i < m_listArea.size(); i++)
                        {
                            if (id.equals(m_listArea.get(i).base_Id))
                            {
                                m_listArea.remove(i);
                                break;
                            }
                        }
                        // The bar closes after every response, so with several deletes in flight
                        // it closes on the first one that answers.
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                    else
                    {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String string)
            {
            }
        });
    }

    /**
     * Refresh only rewinds the offset; the list is cleared in the fetch callback once the first
     * page arrives, so old rows stay visible meanwhile.
     */
    private void setRefresh()
    {
        m_index = 0;
        FetchEntrepreneurFinanceList();
    }

    /**
     * Ends both the header refresh and the footer load states, since the caller does not know
     * which gesture started the fetch.
     */
    private void onRefreshComplete()
    {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Decides from one page whether another may exist, using the page size of 10 the requests ask
     * for. A full page of 10 keeps pull-up loading on; e.g. a page of 7 means the end, so loading
     * is switched off. Null marks more data but leaves the load switch as it was.
     */
    private void setMore(List mResult)
    {
        if (null == mResult)
        {
            m_listview.setHasMoreData(true);
        }
        else if (mResult.size() >= 10)
        {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        }
        else
        {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * Requests 10 rows starting at m_index: in search mode from the general list with every filter
     * empty and only the key set, otherwise the session user's favorites in the "xmstartup"
     * category.
     */
    private void FetchEntrepreneurFinanceList()
    {
        Call<List<EntrepreneurFinanceListEntity>> call;
        if (m_isSearch)
        {
            call = UtilHttpRequest.getIEntrepreneurResource()
                    .FetchEntrepreneurFinanceList(m_index, 10, "", "", "", "", "", "", "", m_szKey);
        }
        else
        {
            IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
            call = iEntrepreneurResource
                    .FetchFavoriteEntreProject(m_application.m_szSessionId, m_index, 10, "xmstartup");
        }
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList jsonArray)
            {
                List mResult = jsonArray;
                // Clearing here, after the response, is what makes a refresh replace the rows
                // while a pull-up load appends to them.
                if (m_index == 0)
                {
                    m_listArea.clear();
                }

                onRefreshComplete();
                setMore(mResult);

                if (!StringUtils.isEmpty(mResult))
                {
                    m_listArea.addAll(mResult);
                    if (!StringUtils.isEmpty(m_szKey))
                    {
                        // The loop starts at the first appended row, e.g. 20 rows after a page of
                        // 10 start at index 10.
                        for (int i = m_listArea.size() - mResult.size(); i < m_listArea.size(); i++)
                        {
                            // Only the rows of the page just appended are marked, so titles
                            // from earlier pages are not wrapped again. The key is only non-empty
                            // when "key" was passed in the arguments.
                            m_listArea.get(i).title = m_listArea.get(i).title.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }
                    // Advances the offset by the rows actually received, e.g. 0, then 10, then 14
                    // after a final page of 4; an empty page leaves it unchanged.
                    m_index = m_index + mResult.size();
                }
                // Notifies whichever adapter exists for the mode, since the other is null.
                if (m_isSearch)
                {
                    m_adapter.notifyDataSetChanged();
                }
                else
                {
                    m_adapterArea.notifyDataSetChanged();
                }
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string)
            {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                // A failure whose text equals Cmd.HttpResultEmpty is treated as no more rows, so
                // pull-up loading stops; any other failure leaves loading enabled for a retry.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty)))
                {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 2:
                    if (!m_isSearch && !data.getBooleanExtra("m_bIsCollection", true))
                    {
                        m_listArea.remove(m_nPositionTemp);
                        m_adapterArea.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;

            }
        }
    }

    @Override
    protected void loadData()
    {
        FetchEntrepreneurFinanceList();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.fragment_mooc;
    }

    /**
     * Enters delete mode: shows the delete bar and sets the shared flag so the favorites adapter
     * redraws its rows for selection.
     */
    public void setVisible()
    {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs2Visible = true;
        m_adapterArea.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (m_adapterArea != null)
        {
            m_adapterArea.unregisterEventBus();
        }
        if (m_adapter != null)
        {
            m_adapter.unregisterEventBus();
        }
    }

}
