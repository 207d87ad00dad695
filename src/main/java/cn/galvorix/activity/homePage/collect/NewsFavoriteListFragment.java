/*
 * Shows the user's favorited news as a paged list with pull-to-refresh and load-more, and lets the
 * user remove favorites one at a time, by checked selection, or all at once. FetchFavoriteList
 * requests a page starting at m_startrow and wraps each ImsNews in an ImsNewsMark held in m_lists,
 * which the inner MyAdapter reads directly to draw rows. m_isRefresh decides whether the next
 * successful page replaces or extends the list. Each delete calls the server first and changes
 * m_lists only in the success callback. MyAdapter listens on EventBus for HidePopEntity to close
 * the per-row action popup, so it must be unregistered in onDestroy.
 */
package cn.galvorix.activity.homePage.collect;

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

public class NewsFavoriteListFragment extends BaseFragment {


    private MyAdapter m_adapter;
    private PullRefreshListView m_listview;
    private MyApplication m_application;
    /**
     * Shared by the fragment and MyAdapter; position i in the list view is read as m_lists.get(i)
     * everywhere, including the item click and checkbox handlers.
     */
    private List<ImsNewsMark> m_lists = new ArrayList<ImsNewsMark>();
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle, m_btnDelete, m_btnAllDelete;

    /**
     * Offset of the next page to request. It advances by the size of each page received and drops
     * by one for each single delete, so paging stays aligned with the server list: after two full
     * pages it is 18, one delete makes it 17, and the next load starts at row 17.
     */
    private int m_startrow = 0;
    /**
     * Page size sent to the server; setMore treats a page smaller than this as the last one.
     */
    private int m_rowcount = 9;
    /**
     * When true, the next successful fetch clears m_lists before adding. It is reset only on
     * success, so a failed refresh still replaces the list on the next good response.
     */
    private boolean m_isRefresh = true;

    /**
     * Restarts paging from the first row and replaces the list once the response arrives.
     */
    private void setRefresh(){
        m_startrow = 0;
        m_isRefresh = true;
        FetchFavoriteList();
    }


    @Override
    protected void initVariables() {
        // The application object is needed for m_IMCImpl when packets are converted in
        // OnFetchNewsList.
        m_application = (MyApplication) getActivity().getApplication();
        m_adapter = new MyAdapter(getActivity(), m_lists);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_news);
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);

        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_startrow, so the new page is appended after the rows already
                // shown.
                m_isRefresh = false;
                FetchFavoriteList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Closes any open row popup at once, without animation, before leaving the list.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNewsMark imsNewsMark = m_lists.get(arg2);
                Intent i = new Intent(getActivity(),
                        NewsHistoryViewActivity.class);
                // Request code 33 is matched in onActivityResult, where RESULT_OK reloads the list
                // from the first row.
                i.putExtra("newsid", imsNewsMark.m_imsNews.m_szNewsID);
                i.putExtra("typemark", "favorite");

                startActivityForResult(i, 33);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to delete, so no dialog is built.
                if (m_lists.size() == 0) {
                    toast("没有要删除的收藏信息");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // One server call removes all favorites; it does not read the
                            // m_bSelected flags set below.
                            DeleteAll();
                        }
                    });
                    // mark every item as selected while the dialog is shown
                    for (int i = 0; i < m_lists.size(); i++) {
                        m_lists.get(i).m_bSelected = true;
                        m_adapter.notifyDataSetChanged();
                    }
                    // Both the negative button and the cancel path clear the flags again, so
                    // aborting the dialog leaves no rows checked.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
                // Counts the checked rows so an empty selection gets a toast instead of a dialog.
                int nNumber = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected) {
                        nNumber++;
                    }
                }
                if (nNumber == 0) {
                    toast("至少选择一条收藏记录进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Sends one delete request per checked entry. Each success callback
                            // removes only the entry whose id matches its own request.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected) {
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

        // Hiding the bar and rebinding makes getView uncheck and hide each visible checkbox. That
        // uncheck also clears m_bSelected for those rows through the checkbox listener.
        m_btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_layoutDel.setVisibility(View.GONE);
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Showing the bar switches getView into selection mode, in which each row shows a checkbox
     * bound to its m_bSelected.
     */
    public void setVisible() {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        // The first load uses the same path as pull-to-refresh.
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_favorite;
    }

    /**
     * Only packets with XNS "XNS_IM" and command "FETCH_FAVORITE" are handled; all other packets
     * are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_FAVORITE")) {
                OnFetchNewsList(InCmdPacket);
            }
        }
    }

    private void OnFetchNewsList(CmdPacket InCmdPacket) {

        ImsNewsMark imsNewsMark = new ImsNewsMark();
        // Copies the packet fields into the new entry's news object. Each packet appends one row
        // and does not change m_startrow.
        m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, imsNewsMark.m_imsNews);

        m_lists.add(imsNewsMark);
        m_adapter.notifyDataSetChanged();
    }

    private void FetchFavoriteList() {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // Offset and count are sent as decimal strings together with the session id.
        Call<List<ImsNews>> call = iNewsResources.GetFavoriteNewsList(
                MyApplication.m_szSessionId, m_startrow + "",
                m_rowcount + "");
        PolicyViewModel.GetFavoriteNewsList((BaseActivity) getActivity(),call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List listTemp) {
                List<ImsNewsMark> newsLists = new ArrayList<ImsNewsMark>();

                for (int i = 0; i < listTemp.size(); i++) {
                    ImsNewsMark imsNewsMark = new ImsNewsMark();
                    imsNewsMark.m_imsNews = (ImsNews) listTemp.get(i);
                    newsLists.add(imsNewsMark);
                }

                // The old list is cleared only here, once new data has arrived, so rows stay
                // visible while the refresh is running.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                updateSuccessView();
                onRefreshComplete();
                // setMore uses the size of the raw page, so a short page turns off load-more
                // before the rows are appended.
                setMore(newsLists);
                if (!StringUtils.isEmpty(newsLists)) {
                    m_lists.addAll(newsLists);
                    // Example: with m_startrow at 9 and a page of 9 items, the next load starts at
                    // 18.
                    m_startrow = m_startrow + newsLists.size();
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                updateSuccessView();
                onRefreshComplete();
                // An empty result at offset 0 means no favorites remain, so the list is emptied.
                // Any other failure, or an empty result during load-more, keeps the rows already
                // shown.
                if (string != null && string.equals(Cmd.HttpResultEmpty)) {
                    if(m_startrow==0) {
                        m_lists.clear();
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Removes one favorite on the server by news id. On success, every local entry with that id is
     * removed and m_startrow shrinks to match. An empty id takes the else branch, which clears the
     * list and reloads from the first row.
     */
    private void DeleteFavourite(final String newsID) {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        Call<Object> call = iNewsResources.DeleteMyFavouriteInterpretation(newsID,
                MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(),call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                if (newsID.length() > 0) {
                    for (int i = 0; i < m_lists.size(); i++) {
                        if (newsID.equals(m_lists.get(i).m_imsNews.m_szNewsID + "")) {
                            m_lists.remove(i);
                            // The guard keeps the offset from going below zero, for example after
                            // an entry that arrived by packet and never advanced m_startrow.
                            if (m_startrow > 0) {
                                m_startrow--;
                            }
                            m_layoutDel.setVisibility(View.GONE);
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                } else {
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

    /**
     * Removes every favorite with one request; on failure only a toast is shown and the list is
     * left as it was.
     */
    private void DeleteAll(){
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        Call<Object> call = iNewsResources.DeleteMyFavouriteNews(
                MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(),call,
                new ResultMapCallBack() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // Clearing before setRefresh empties the screen at once instead of waiting
                        // for the reload to replace it.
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
     * Draws rows from the outer m_lists and owns the single action popup for the list.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater listContainer;

        public MyAdapter(Context context, List<ImsNewsMark> data) {
            mContext = context;
            listContainer = LayoutInflater.from(context);
            // Registration lets HidePopEntity posts reach onEventMainThread; the fragment's
            // onDestroy unregisters it.
            EventBus.getDefault().register(this);
        }
        /**
         * The most recently shown popup; only this one is closed by HidePopEntity events.
         */
        private View content;
        /**
         * Does nothing unless a popup exists and is still attached to a row. Any id other than
         * "-1" uses the animated CMTool.hideTools.
         */
        @Subscribe
        public void onEventMainThread(HidePopEntity model){
            if(content != null && content.getParent()!=null){
                String hideTag = model.getId();
                // "-1" hides the popup without animation
                if("-1".equals(hideTag)){
                    CMTool.hideToolsFast(mContext,content);
                }else{
                    CMTool.hideTools(mContext,content);
                }
            }

        }
        public int getCount() {
            return m_lists.size();
        }

        public Object getItem(int arg0) {
            return null;
        }
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Recycled views are reused as they are; a new row is inflated only when convertView is
         * null.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if (convertView == null) {
                convertView = listContainer.inflate(
                        R.layout.index_news_list, null);
            }

            ImsNewsMark result = m_lists.get(position);
            TextView m_textName = ViewHolder.get(convertView,
                    R.id.text_name);
            TextView m_textType = ViewHolder.get(convertView,
                    R.id.text_type);
            TextView m_textTime = ViewHolder.get(convertView,
                    R.id.text_time);
            CheckBox m_cbDelete = ViewHolder.get(convertView,
                    R.id.cb_delete);
            ImageView m_imageMore = ViewHolder.get(convertView,
                    R.id.img_more);

            // A new listener is attached before setChecked, so a recycled checkbox writes to this
            // row's position and not to the row it showed before.
            m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        m_lists.get(position).m_bSelected = true;
                    } else {
                        m_lists.get(position).m_bSelected = false;
                    }
                }
            });

            // Checkboxes appear only while the delete bar is visible. Outside selection mode each
            // bound row is unchecked, which also clears its m_bSelected.
            if (m_layoutDel.getVisibility() == View.VISIBLE) {
                m_cbDelete.setVisibility(View.VISIBLE);
                m_cbDelete.setChecked(m_lists.get(position).m_bSelected);
            } else {
                m_cbDelete.setChecked(false);
                m_cbDelete.setVisibility(View.GONE);
            }

            m_textName.setText(m_lists.get(position).m_imsNews.m_szTitle);
            // For type "中央" only the department is shown; any other type shows department,
            // province and city joined by single spaces, e.g. "D P C".
            if (m_lists.get(position).m_imsNews.m_szType.equals("中央")) {
                m_textType.setText(m_lists.get(position).m_imsNews.m_szDepartment);
            } else {
                String szType = String.format(
                        "%s %s %s",
                        m_lists.get(position).m_imsNews.m_szDepartment,
                        m_lists.get(position).m_imsNews.m_szProvince,
                        m_lists.get(position).m_imsNews.m_szCity);
                m_textType.setText(szType);
            }
            m_textTime.setText(CMTool.getFormatedTimeContact(m_lists
                    .get(position).m_imsNews.m_ulAddTime));
            // Each row bind posts a hide event, so an open popup closes whenever the list rebinds
            // rows, such as while scrolling.
            EventBus.getDefault().post(new HidePopEntity());
            // A final copy is needed because the anonymous click listener captures it.
            final View finalConvertView = convertView;
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView,result, position);
                }
            });
            return convertView;
        }

        /**
         * The hide event is posted before content is replaced, so the earlier popup is closed
         * first. EventBus's default posting mode delivers it on the calling thread before post
         * returns.
         */
        private void showMore(View convertView, final ImsNewsMark result, final int position) {
            EventBus.getDefault().post(new HidePopEntity());
            content = listContainer.inflate(R.layout.list_item_server_need_more, null);
            // Width is the screen width minus 90dp, e.g. 1080px minus 270px gives 810px; the
            // height fills the row it is added to.
            content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext) - CMTool.Dp2Px(mContext, 90),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) convertView).addView(content);
            CMTool.showTools(mContext,content);
            LinearLayout layoutNone = ViewHolder.get(content, R.id.layout_none);
            TextView textContact = ViewHolder.get(content,R.id.text_contact);
            TextView textAddfavorite = ViewHolder.get(content, R.id.text_collect);
            // In this list the popup hides the contact action and relabels the collect action as
            // "取消", which removes the favorite.
            textContact.setVisibility(View.GONE);
            textAddfavorite.setText("取消");
            // Tapping the empty area of the popup only closes it.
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
                    // The popup closes first, and the delete then runs through the same path as a
                    // checked-row delete.
                    DeleteFavourite(result.m_imsNews.m_szNewsID+"");
                }
            });

        }
    }


    /**
     * Ends both the refresh and load-more indicators, since either one may have started the fetch.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
    /**
     * A null page leaves load-more state as "has more". A full page (9 or more) keeps pull-to-load
     * on; a shorter one, e.g. 5 items, marks the end and turns it off.
     */
    private void setMore(List mResult) {
        if(mResult==null){
            m_listview.setHasMoreData(true);
        }else{
            int pageTotal = mResult.size();
            if(pageTotal >= m_rowcount){
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            }else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }
    /**
     * Unregisters the adapter so events posted after the fragment is destroyed no longer reach it.
     */
    @Override
    public void onDestroy() {
        if (m_adapter != null && EventBus.getDefault().isRegistered(m_adapter)) {
            EventBus.getDefault().unregister(m_adapter);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 33:
                // RESULT_OK is the static Activity constant, read here through the instance.
                if (getActivity().RESULT_OK == resultCode) {
                    setRefresh();
                }
                break;
            default:
                break;
        }
    }
}
