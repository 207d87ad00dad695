/*
 * Lists one kind of entrepreneurship item, paged with pull-to-refresh and pull-to-load. In
 * favourites mode it shows the user's favourites of one type; in search mode it shows the results
 * for a key. A subclass supplies the two server calls and the accessors on its item type. This
 * class owns the list, picks one of two adapters by mode and tracks the paging offset m_index. In
 * favourites mode rows leave the list when deleted one at a time, by selection or all at once, or
 * when the detail screen they open reports them no longer collected. In search mode a row action
 * adds the item to favourites.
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

/**
 * A list of collected entrepreneurship items (favourites of one type), or with the arguments "issearch"
 * and "key" the items found by the key, the key marked in their names. Built like FinancingFragment;
 * InvestOrgFragment and MoocFragment fill in the item class.
 */
public abstract class CollectListFragment<E> extends BaseFragment
{
    /**
     * Passed as the row type to whichever adapter is created.
     */
    private final String m_szType;
    /**
     * Favourite type sent with the add and delete-all requests.
     */
    private final String m_szFavType;
    private final Class<?> m_openClass;

    /**
     * The same instance is handed to the collect adapter, so changes made through setDelShown
     * reach it on the next notifyDataSetChanged.
     */
    protected ImsShowDel m_showDel;

    /** type: the adapters' row type; favType: the favourites' type; openClass: the screen a row opens. */
    protected CollectListFragment(String type, String favType, Class<?> openClass)
    {
        m_szType = type;
        m_szFavType = favType;
        m_openClass = openClass;
    }

    /**
     * Request for one page of search results, starting at row offset index.
     */
    protected abstract Call<List<E>> search(int index, String key);

    /**
     * Request for one page of the session's favourites, starting at row offset index.
     */
    protected abstract Call<List<E>> favorites(String ssid, int index);

    /**
     * getId goes to the add and delete requests and to search rows' detail screen; getRelId goes
     * to favourite rows' detail screen.
     */
    protected abstract String getId(E item);

    protected abstract String getRelId(E item);

    /**
     * Passed to CMTool.jumpContact when a row sends action 3.
     */
    protected abstract long getUid(E item);

    protected abstract String getName(E item);

    /**
     * getName and setName are used only to mark the search key in newly loaded rows.
     */
    protected abstract void setName(E item, String name);

    /**
     * The selection flags drive the delete-selected button, and the delete-all dialog sets and
     * clears them.
     */
    protected abstract boolean isSelected(E item);

    protected abstract void setSelected(E item, boolean selected);

    /** Shows or hides the rows' delete marks (this type's flag in m_showDel). */
    protected abstract void setDelShown(boolean shown);

    private PullRefreshListViewViewpaper m_listview;
    /**
     * One list backs whichever adapter is active, and both adapters are built on this same
     * instance, so every change must be followed by notifyDataSetChanged on the active adapter.
     */
    private List<E> m_listArea;
    private MyApplication m_application;
    private MyEntrepreneurCollectAdapter m_adapterArea;
    private MyEntrepreneurSerchAdapter m_adapter;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;
    /**
     * Row offset of the next page. It is 0 on first load and refresh, then grows by each page's
     * size; a value of 0 also means the next response replaces the list.
     */
    private int m_index = 0;
    /**
     * Index of the row last opened or acted on, or -1. DeleteFavorite and the detail screen's
     * result both read it to find the row to remove.
     */
    private int m_nPositionTemp = -1;
    private boolean m_isSearch;
    private String m_szKey;

    @Override
    protected void initVariables()
    {
        // Without arguments the fragment stays in favourites mode and the key stays null.
        if (getArguments() != null)
        {
            m_isSearch = getArguments().getBoolean("issearch", false);
            m_szKey = getArguments().getString("key", "");
        }

        m_index = 0;
        m_application = (MyApplication) getActivity().getApplication();
        m_listArea = new ArrayList<E>();
        m_showDel = new ImsShowDel();
        // Only the adapter for the current mode is created; the other field stays null.
        if (m_isSearch)
        {
            m_adapter = new MyEntrepreneurSerchAdapter(getActivity(), m_listArea, R.layout.list_item_server_like, listener,
                    m_szType);
        }
        else
        {
            m_adapterArea = new MyEntrepreneurCollectAdapter(getActivity(), m_listArea, R.layout.list_item_server_like,
                    listener, m_szType, m_showDel);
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
        // Binds the adapter chosen in initVariables, so this must run after it.
        if (m_isSearch)
        {
            m_listview.setAdapter(m_adapter);
        }
        else
        {
            m_listview.setAdapter(m_adapterArea);
        }
        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener()
        {

            @Override
            public void onRefresh()
            {

                // Refresh resets the offset to 0 before fetching, so the response replaces the
                // list.
                setRefresh();
            }

            @Override
            public void onLoad()
            {

                // Load-more fetches from the current offset, so the response is appended.
                FetchList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                m_nPositionTemp = position;
                E result = m_listArea.get(position);
                Intent intent = new Intent(getActivity(), m_openClass);
                // Search rows send the item's own id, favourite rows its rel id.
                intent.putExtra("id", m_isSearch ? getId(result) : getRelId(result));
                // Request code 2 is matched in onActivityResult, which may remove row
                // m_nPositionTemp, the row opened here.
                startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_btnAllDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With an empty list only a toast is shown, and no dialog.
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
                    // While the dialog is open, every row is marked selected so the user sees what
                    // will go. The negative button and a cancel clear the marks again, and on
                    // success the delete-all path empties the list.
                    for (int i = 0; i < m_listArea.size(); i++)
                    {
                        setSelected(m_listArea.get(i), true);
                        m_adapterArea.notifyDataSetChanged();
                    }
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            for (int i = 0; i < m_listArea.size(); i++)
                            {
                                setSelected(m_listArea.get(i), false);
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    });
                    // Dismissing the dialog with back or an outside touch reaches onCancel and not
                    // the negative button, so the marks are cleared here as well.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            for (int i = 0; i < m_listArea.size(); i++)
                            {
                                setSelected(m_listArea.get(i), false);
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.create();
                    builder.show();

                }

            }
        });
        m_btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selected rows are counted only to decide between the toast and the dialog.
                int nNumber = 0;
                for (int i = 0; i < m_listArea.size(); i++)
                {
                    if (isSelected(m_listArea.get(i)))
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
                            // Sends one delete request per selected row. m_nPositionTemp is set
                            // before each call because DeleteFavorite reads the row at that index
                            // right away to know which item to drop on success.
                            for (int i = 0; i < m_listArea.size(); i++)
                            {
                                if (isSelected(m_listArea.get(i)))
                                {
                                    m_nPositionTemp = i;
                                    DeleteFavorite(getId(m_listArea.get(i)));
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
        m_btnCancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves delete mode: hides the bar, clears this type's delete flag and redraws
                // the rows.
                m_layoutDel.setVisibility(View.GONE);
                setDelShown(false);
                m_adapterArea.notifyDataSetChanged();
            }
        });
    }

    /**
     * Row actions from the adapter. Type 3 opens a contact with the item's owner, or the login
     * screen when no one is logged in. Type 4 adds the item to favourites in search mode and
     * removes it in favourites mode. Other types do nothing.
     */
    private ICustomListener listener = new ICustomListener()
    {
        @Override
        public void onCustomListener(int type, Object item, int position)
        {
            switch (type)
            {
                case 3:
                    if (!m_application.IsLogin())
                    {
                        jumpActivity(new Intent(getActivity(), LoginActvity.class));
                    }
                    else
                    {
                        CMTool.jumpContact(getActivity(), getUid((E) item));
                    }
                    break;
                case 4:
                    // Stored before DeleteFavorite, which reads the item at this index.
                    m_nPositionTemp = position;
                    E result = (E) item;
                    if (m_isSearch)
                    {
                        AddFavorite(getId(result));
                    }
                    else
                    {
                        DeleteFavorite(getId(result));
                    }

                    break;
            }
        }
    };

    private void AddFavorite(String id)
    {
        // Without a login, the login screen opens and no request is sent.
        if (!m_application.IsLogin())
        {
            jumpActivity(new Intent(getActivity(), LoginActvity.class));
        }
        else
        {
            IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
            Call<Object> call = iEntrepreneurResource.AddFavorite(id, m_szFavType, m_application.m_szSessionId);
            UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack()
            {
                @Override
                public void onSuccess(Map<String, String> map)
                {
                    if (map != null)
                    {
                        // "ok" means added and "exist" means already collected; any other reply
                        // shows nothing.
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

    private void DeleteAllFavorite()
    {

        // Removes every favourite of m_szFavType for the current session in one request.
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = iEntrepreneurResource.DelAllFavorite(m_szFavType, m_application.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                if (map != null)
                {
                    // Either reply leaves delete mode, but only "ok" empties the list. A null map
                    // changes nothing.
                    String result = map.get("ret");
                    if (result.equals("ok"))
                    {
                        toast("收藏已取消");
                        m_listArea.clear();
                        m_layoutDel.setVisibility(View.GONE);
                        setDelShown(false);
                        m_adapterArea.notifyDataSetChanged();
                    }
                    else
                    {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        setDelShown(false);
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

    private void DeleteFavorite(String id)
    {
        // The item is captured before the request is sent. The success branch then removes that
        // object, even if rows have shifted or m_nPositionTemp has changed meanwhile, as it does
        // during a delete of several selected rows.
        final E item = m_listArea.get(m_nPositionTemp);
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
                        // Removes by identity, not by index.
                        m_listArea.remove(item);
                        m_layoutDel.setVisibility(View.GONE);
                        setDelShown(false);
                        m_adapterArea.notifyDataSetChanged();
                    }
                    else
                    {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        setDelShown(false);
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

    private void setRefresh()
    {
        m_index = 0;
        FetchList();
    }

    private void onRefreshComplete()
    {
        // Clears the refreshing state and ends both the pull-down and the pull-up indicators,
        // whichever one started this fetch.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Decides whether load-more stays on. A page of 10 or more, the page size InvestOrgFragment
     * requests, means more may follow; for example, 7 rows turns loading off. A null result sets
     * the more-data flag and leaves pull-load as it was.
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

    private void FetchList()
    {
        // The mode picks the request, and both requests start from the same offset m_index.
        Call<List<E>> call = m_isSearch ? search(m_index, m_szKey) : favorites(m_application.m_szSessionId, m_index);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList jsonArray)
            {
                List mResult = jsonArray;
                // A fetch from offset 0, first load or refresh, replaces the list; later fetches
                // append.
                if (m_index == 0)
                {
                    m_listArea.clear();
                }

                // The pull indicators are reset before this page sets the more-data state.
                onRefreshComplete();
                setMore(mResult);

                if (!StringUtils.isEmpty(mResult))
                {
                    m_listArea.addAll(mResult);
                    if (!StringUtils.isEmpty(m_szKey))
                    {
                        // Only the rows just appended are marked; for example, with 10 rows before
                        // and 10 new ones, the loop covers indices 10 to 19. Each name has the key
                        // replaced with CMTool.SetRedText's result.
                        for (int i = m_listArea.size() - mResult.size(); i < m_listArea.size(); i++)
                        {
                            setName(m_listArea.get(i), getName(m_listArea.get(i)).replace(m_szKey, CMTool.SetRedText(m_szKey)));
                        }
                    }
                    // The offset advances by the rows received, for example 0, then 10, then 20.
                    m_index = m_index + mResult.size();
                }
                // Only the adapter for the current mode exists, so only that adapter is told to
                // redraw.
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
                // The empty-result code means the end of the list, so loading more is turned off;
                // any other failure leaves it as it was.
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
                    // A missing flag defaults to still collected, so only an explicit false
                    // removes the row, and only in favourites mode.
                    if (!m_isSearch && !data.getBooleanExtra("m_bIsCollection", true))
                    {
                        // Removes by index m_nPositionTemp, the row opened in onItemClick.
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
        // The first load starts at the offset initVariables set, which is 0.
        FetchList();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.fragment_mooc;
    }

    /**
     * Enters delete mode: shows the delete bar, sets this type's delete flag and redraws. Callers
     * use it in favourites mode, where the collect adapter exists.
     */
    public void setVisible()
    {
        m_layoutDel.setVisibility(View.VISIBLE);
        setDelShown(true);
        m_adapterArea.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only the adapter for the current mode was created, so each adapter is null-checked
        // before it is unregistered.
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
