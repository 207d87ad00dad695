/*
 * Shows a paged, pull-to-refresh list of the user's favorited news interpretations and lets the
 * user open one, delete selected items or delete them all. FetchFavoriteList asks the server for
 * m_rowcount items starting at m_startrow. Its callback wraps each ImsNews in an ImsNewsMark,
 * clears m_lists first when m_bIsRefresh is set, then appends the page and advances m_startrow.
 * The inner MyAdapter renders m_lists, uses m_layoutDel's visibility to decide whether delete
 * checkboxes show, and writes each row's m_bSelected flag, which the delete buttons read. The
 * adapter registers itself on EventBus when constructed, and onDestroy unregisters it.
 */
package cn.galvorix.activity.homePage.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsMark;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class NewsFavoriteInterpretListFragment extends BaseFragment {
    /**
     * Shared backing list for the adapter; fetch callbacks, delete callbacks and checkbox
     * listeners all change it, and list positions index it directly.
     */
    private List<ImsNewsMark> m_lists = new ArrayList<ImsNewsMark>();
    private PullRefreshListView m_listview;
    private MyAdapter m_adapter;
    private MyApplication m_application;
    /**
     * Server offset of the next page; it grows by each page's size and drops by one per single
     * deletion, so the next request still lines up with the shortened server list.
     */
    private int m_startrow = 0;
    /**
     * Page size sent with every request; setMore compares against a literal 10, so the two values
     * go together.
     */
    private int m_rowcount = 10;
    /**
     * While true, the next successful fetch replaces m_lists instead of appending; the success
     * callback sets it back to false.
     */
    private boolean m_bIsRefresh = true;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;

    /**
     * Restarts paging from offset 0 and fetches; used by pull-down, loadData, a RESULT_OK return
     * and successful clear-all deletes.
     */
    private void setRefresh() {
        m_startrow = 0;
        m_bIsRefresh = true;
        FetchFavoriteList();
    }

    @Override
    protected void initVariables() {
        // m_application is only used by OnFetchNewsList to reach m_IMCImpl.
        m_application = (MyApplication) getActivity().getApplication();
        // Created before initViews runs; the constructor registers the adapter on EventBus, which
        // onDestroy must undo.
        m_adapter = new MyAdapter(getActivity(), m_lists);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_news);
        m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);

        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_startrow as it is, so the response is appended after the rows
                // already shown.
                m_bIsRefresh = false;
                FetchFavoriteList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The "-1" id makes the adapter close any open "more" popup with hideToolsFast
                // before navigating away.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The click position arg2 is used directly as an index into m_lists.
                ImsNewsMark imsNewsMark = m_lists.get(arg2);
                Intent intent = new Intent(getActivity(), NewsInterpretationViewActivity.class);
                intent.putExtra("newsid", imsNewsMark.m_imsNews.m_szNewsID);
                intent.putExtra("type", "政策解读");
                intent.putExtra("typemark", "favorite");
                intent.putExtra("isCollection", 1L);
                intent.putExtra("isFromMy", true);
                // Request code 33 is matched in onActivityResult, where RESULT_OK reloads the list
                // from the first page.
                startActivityForResult(intent, 33);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing loaded, only a toast is shown and no dialog opens.
                if (m_lists.size() == 0) {
                    toast("没有要删除的收藏信息");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface arg0,
                                        int arg1) {
                                    DeleteAll();
                                }
                            });
                    // Every row is marked selected before the dialog appears, so the checkboxes
                    // (visible only in delete mode) show what will be removed.
                    for (int i = 0; i < m_lists.size(); i++) {
                        m_lists.get(i).m_bSelected = true;
                        m_adapter.notifyDataSetChanged();
                    }
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both the negative button and onCancel clear the selection;
                                    // onCancel covers a back press or an outside tap, which do not
                                    // trigger the negative button.
                                    for (int i = 0; i < m_lists.size(); i++) {
                                        m_lists.get(i).m_bSelected = false;
                                        m_adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });
        m_btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts the selected rows; with zero selected the user gets a toast instead of a
                // dialog.
                int nNumber = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected == true) {
                        nNumber += 1;
                    }
                }
                if (nNumber == 0) {
                    toast("至少选择一条收藏记录进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface arg0,
                                        int arg1) {
                                    // Sends one DeleteFavourite request per selected row; removals
                                    // happen later in each request's callback, so this loop walks
                                    // the list unchanged.
                                    for (int i = 0; i < m_lists.size(); i++) {
                                        if (m_lists.get(i).m_bSelected == true) {
                                            DeleteFavourite(m_lists.get(i).m_imsNews.m_szNewsID + "");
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
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this, each rebound row calls setChecked(false); for a recycled row whose
                // box was checked, that runs the row's listener and clears its m_bSelected.
                m_layoutDel.setVisibility(View.GONE);
                m_adapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * Public entry into delete mode: shows the delete bar and redraws so each row shows its
     * checkbox.
     */
    public void setVisible() {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public void onDestroy() {
        // Without this, EventBus would keep a reference to the adapter, and through it the
        // fragment, after destruction.
        if (m_adapter != null && EventBus.getDefault().isRegistered(m_adapter)) {
            EventBus.getDefault().unregister(m_adapter);
        }
        super.onDestroy();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_favorite;
    }
    /**
     * Only packets with namespace XNS_IM and command FETCH_FAVORITE are handled; all others are
     * ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM") && szCmd.equals("FETCH_FAVORITE")) {
            OnFetchNewsList(InCmdPacket);
        }
    }

    /**
     * Appends one item per packet, without changing m_startrow and without checking for
     * duplicates.
     */
    private void OnFetchNewsList(CmdPacket InCmdPacket) {
        ImsNewsMark imsNewsMark = new ImsNewsMark();
        m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, imsNewsMark.m_imsNews);
        m_lists.add(imsNewsMark);
        m_adapter.notifyDataSetChanged();
    }

    private void FetchFavoriteList() {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // The offset and count go out as strings, together with the static session id.
        Call<List<ImsNews>> call = iNewsResources.GetFavoriteInterpretationNewsList(MyApplication.m_szSessionId, m_startrow + "", m_rowcount + "");
        PolicyViewModel.FetchNewsInterpretations((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List listTemp) {
                // Each ImsNews is wrapped in a new ImsNewsMark, so selection flags start from the
                // mark's default state.
                List<ImsNewsMark> list = new ArrayList<ImsNewsMark>();
                for (int i = 0; i < listTemp.size(); i++) {
                    ImsNewsMark imsNewsMark = new ImsNewsMark();
                    imsNewsMark.m_imsNews = (ImsNews) listTemp.get(i);
                    list.add(imsNewsMark);
                }
                // The old rows are cleared only once the response arrives, so they stay visible
                // while a refresh is running.
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_lists.clear();
                }

                // Ends both the pull-down and the load-more indicators, because the same callback
                // serves both gestures.
                onRefreshComplete();
                updateSuccessView();
                // Receives the converted list, which is never null here. A page of 10 keeps
                // load-more enabled; a page of 7 disables it.
                setMore(list);

                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // Example: with m_startrow 0 and 10 items returned, m_startrow becomes 10, and
                    // the next onLoad asks from offset 10.
                    m_startrow += list.size();
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                onRefreshComplete();
                updateSuccessView();
                // An empty-result failure on the first page clears the list, so stale rows are not
                // shown; on later pages the rows already loaded stay.
                if (string != null && string.equals(Cmd.HttpResultEmpty)) {
                    if (m_startrow == 0) {
                        m_lists.clear();
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    //收藏相关
    private void DeleteFavourite(String ulNewsID) {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        Call<Object> call = iNewsResources.DeleteMyFavouriteInterpretation(ulNewsID, MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(), call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // An empty id string takes the clear-and-reload branch; a non-empty id removes the
                // matching rows locally.
                if (ulNewsID.length() > 0) {
                    for (int i = 0; i < m_lists.size(); i++) {
                        if (ulNewsID.equals(m_lists.get(i).m_imsNews.m_szNewsID + "")) {
                            m_lists.remove(i);
                            // Example: with 10 rows loaded and one deleted, m_startrow becomes 9,
                            // so the next page starts at 9 and no server row is skipped.
                            if (m_startrow > 0) {
                                m_startrow--;
                            }
                            m_layoutDel.setVisibility(View.GONE);
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Empties the list right away, then setRefresh fetches from offset 0.
                    m_lists.clear();
                    setRefresh();
                    m_layoutDel.setVisibility(View.GONE);
                    m_adapter.notifyDataSetChanged();
                }
                toast("删除成功");
            }

            @Override
            public void onFailure(String string) {
                toast("删除失败");
            }
        });
    }

    private void DeleteAll() {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // This request carries only the session id and no news ids.
        Call<Object> call = iNewsResources.DeleteMyFavouriteRead(MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(), call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Clearing before setRefresh empties the screen at once, while the fresh first
                // page is loading.
                m_lists.clear();
                setRefresh();
                m_layoutDel.setVisibility(View.GONE);
                m_adapter.notifyDataSetChanged();
                toast("删除成功");
            }

            @Override
            public void onFailure(String string) {
                toast("删除失败");
            }
        });
    }

    /**
     * Resets all three list states, since one completion path ends either a refresh or a
     * load-more.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    // 判断是否还有更多数据
    private void setMore(List mResult) {
        // A null result marks more data as available but leaves pull-load enabled as it was. A
        // size of 10 or more counts as a full page.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 33 with RESULT_OK triggers a reload; any other code does nothing.
        switch (requestCode) {
            case 33:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setRefresh();
                        break;
                }
                break;
        }
    }
    //适配器
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater listContainer;
        /**
         * The most recently shown "more" popup; only this one is tracked, and it is the one
         * HidePopEntity events hide.
         */
        private View content;

        public MyAdapter(Context context, List<ImsNewsMark> data) {
            mContext = context;
            listContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
            // The adapter registers itself on the default EventBus so it can hear popup-hide
            // events. The fragment unregisters it in onDestroy.
            EventBus.getDefault().register(this);
        }

        /**
         * Without a threadMode, EventBus uses its default posting-thread delivery; the method name
         * does not change the delivery mode.
         */
        @Subscribe
        public void onEventMainThread(HidePopEntity model) {
            // Acts only while the popup is still attached. The id "-1" uses hideToolsFast; any
            // other id, including one from the no-argument constructor, uses hideTools.
            if (content != null && content.getParent() != null) {
                if ("-1".equals(model.getId())) {
                    CMTool.hideToolsFast(mContext, content);
                } else {
                    CMTool.hideTools(mContext, content);
                }
            }
        }

        @Override
        public int getCount() {
            return m_lists.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null and id 0; callers read m_lists directly instead of using these.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.index_news_list, null);
            }
            final ImsNewsMark result = m_lists.get(position);
            TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
            TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
            TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
            CheckBox m_cbDelete = ViewHolder.get(convertView, R.id.cb_delete);
            ImageView m_imageMore = ViewHolder.get(convertView, R.id.img_more);
            // The listener is set before setChecked runs, so the programmatic check writes back to
            // this position's flag. Rebinding replaces the listener, so a recycled view never
            // updates its old position.
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked == true) {
                        m_lists.get(position).m_bSelected = true;
                    } else {
                        m_lists.get(position).m_bSelected = false;
                    }
                }
            });
            if (m_layoutDel.getVisibility() == View.VISIBLE) {
                m_cbDelete.setVisibility(View.VISIBLE);
                m_cbDelete.setChecked(m_lists.get(position).m_bSelected);
            } else {
                m_cbDelete.setChecked(false);
                m_cbDelete.setVisibility(View.GONE);
            }
            m_textName.setText(m_lists.get(position).m_imsNews.m_szTitle);
            // Rows of type "中央" show the department only. Other rows show department, province and
            // city separated by spaces, e.g. "A B C"; String.format prints a null field as "null".
            if (m_lists.get(position).m_imsNews.m_szType != null
                    && m_lists.get(position).m_imsNews.m_szType.equals("中央")) {
                m_textType.setText(m_lists.get(position).m_imsNews.m_szDepartment);
            } else {
                String szType = String.format("%s %s %s",
                        m_lists.get(position).m_imsNews.m_szDepartment,
                        m_lists.get(position).m_imsNews.m_szProvince,
                        m_lists.get(position).m_imsNews.m_szCity);
                m_textType.setText(szType);
            }
            m_textTime.setText(CMTool.getFormatedTimeContact(m_lists.get(position).m_imsNews.m_ulAddTime));
            // Every bind posts a hide event, so scrolling or redrawing closes any open popup.
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView, result, position);
                }
            });
            return convertView;

        }

        /**
         * Closes any earlier popup, then inflates a new one, adds it as a child of the row view
         * and stores it in content. Its width is the screen width minus 90dp.
         */
        private void showMore(View convertView, ImsNewsMark result, int position) {
            EventBus.getDefault().post(new HidePopEntity());
            content = listContainer.inflate(R.layout.list_item_server_need_more, null);
            content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext) - CMTool.Dp2Px(mContext, 90), ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) convertView).addView(content);
            CMTool.showTools(mContext, content);
            LinearLayout layoutNone = ViewHolder.get(content, R.id.layout_none);
            TextView textContact = ViewHolder.get(content, R.id.text_contact);
            final TextView textAddfavorite = ViewHolder.get(content, R.id.text_collect);
            textContact.setVisibility(View.GONE);
            // The collect label is reused as the remove action; a tap hides the popup and deletes
            // this row's favorite.
            textAddfavorite.setText("取消");
            // Tapping the empty area only hides the popup.
            layoutNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                }
            });
            textAddfavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    DeleteFavourite(result.m_imsNews.m_szNewsID + "");
                }
            });
        }
    }
}
