/*
 * Shows a paged list of policy-interpretation news, either filtered by place, department and
 * region or, when m_szKey is non-empty, found by a keyword search. loadData and pull-down go
 * through setRefresh, which resets the offset and sets the refresh flag before FetchTypeNews.
 * FetchTypeNews picks the request, and its callbacks replace or extend m_interpretationList,
 * advance m_nStartRow, refresh the adapter and set whether more pages exist. The inner adapter
 * builds rows and a per-row "more" popup for adding favourites. It listens on EventBus for
 * HidePopEntity events that close that popup, registering in its constructor and unregistering in
 * onDestroy.
 */
package cn.galvorix.activity.homePage.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 描述：某个类型的新闻列表
 */

public class NewsInterpretationFragment extends BaseFragment {

    /**
     * Assigned in initVariables; supplies image URLs, the login check and the session id used by
     * the adapter.
     */
    private MyApplication m_application;
    /**政策解读列表*/
    private List<ImsNews> m_interpretationList;
    /**参数*/
    private String m_szPlace = "";//规划所在地区
    private String m_szDepartment = "";//主管部门
    private String m_szProvince = "";//省
    private String m_szCity = "";//市
    private String m_szDistrict = "";//区
    private String m_szType = "";//政策解读类型
    /**
     * Offset of the next page: reset to 0 on refresh and advanced by the number of items received,
     * so two full pages of 10 leave it at 20.
     */
    private int m_nStartRow = 0;//开始行
    /**
     * Page size, also the threshold for "more data": a response with at least this many items
     * keeps load-more enabled.
     */
    private int m_nRowCount = 10;//一页总数
    /**
     * True while a pull-down refresh is pending, so a successful response replaces the list
     * instead of appending; onLoad sets it false.
     */
    private boolean m_bIsRefresh = false;//下拉刷新

    /**listview相关*/
    private PullRefreshListView m_listView;
    /**
     * Created in initVariables; initViews hands this field to the list view, so it has to exist by
     * then.
     */
    private MyAdapter m_adapter;

    /**头布局的相关组件*/
    /**头布局*/
    private LinearLayout m_layoutHead;
    private ImageView m_lineHead;

    /**
     * Public search keyword; it has to be set before initViews and loadData run, since both the
     * header visibility and the choice of request depend on it.
     */
    public String m_szKey = "";//关键字
    /**
     * Kept in step with setUserVisibleHint and read only when a request reports an empty result.
     */
    private boolean m_bIsVisible = false;

    /**初始化View*/
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // In search mode the header is hidden through a direct lookup before the field is
        // assigned.
        if (m_szKey.length() > 0) {//为搜索调用
            getViewById(R.id.layout_head).setVisibility(View.GONE);
        }
        /**头布局组件*/
        m_layoutHead = getViewById(R.id.layout_head);
        m_lineHead = getViewById(R.id.line_head);
        // The header and its divider end up hidden in every mode.
        m_layoutHead.setVisibility(View.GONE);
        m_lineHead.setVisibility(View.GONE);
        m_listView = getViewById(R.id.list_news);
        m_listView.setAdapter(m_adapter);

        /**设置刷新监听*/
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-down always restarts from row 0 and replaces the list.
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current offset and appends the next page.
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });
        /**设置点击监听*/
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id "-1" makes the adapter close any open popup with the fast hide instead of
                // the animated one.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The click position is used directly as an index into the backing list.
                ImsNews imsNews = m_interpretationList.get(position);
                Intent intent = new Intent(getActivity(), NewsInterpretationViewActivity.class);
                intent.putExtra("newsid", imsNews.m_szNewsID);
                intent.putExtra("type", "政策解读");
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                // The favourite flag is passed on so the detail screen can show the current state.
                intent.putExtra("isCollection",imsNews.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
    }

    /**初始化数据*/
    @Override
    protected void initVariables() {
        m_application= (MyApplication) getActivity().getApplication();
        // An existing list is kept, so its items survive a repeated initVariables.
        if(m_interpretationList == null){
            m_interpretationList = new ArrayList<>();
        }
        m_adapter = new MyAdapter(getActivity());
    }



    /**加载数据*/
    @Override
    protected void loadData() {
        setRefresh();
    }
    /**开始刷新*/
    private void setRefresh() {
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    /**网络请求接口--政策解读列表或搜索*/
    private void FetchTypeNews() {
        if(StringUtils.isEmpty(m_szKey)){
            // Non-search request: fixed category "政策解读" plus the type, place, department and
            // region filters, paged by start row and count.
            Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().FetchTypeNewsRead("政策解读", m_szType, m_szPlace, m_szDepartment,
                    m_szProvince, m_szCity, m_szDistrict, m_nStartRow, m_nRowCount, MyApplication.m_szSessionId,"");
            PolicyViewModel.FetchNewsInterpretations((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
                @Override
                public void onSuccess(List list) {
                    // On refresh the old items are dropped only once new data has arrived, so a
                    // failed refresh leaves the list intact.
                    if (m_bIsRefresh == true) {
                        m_interpretationList.clear();
                    }
                    if (!StringUtils.isEmpty(m_szKey)) {
                        for (int i = 0; i < list.size(); i++) {
                            ((ImsNews) list.get(i)).m_strTitle = ((ImsNews) list.get(i)).m_strTitle.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }
                    m_interpretationList.addAll(list);
                    // Offset grows by the items received: at 10 with a 7-item reply it becomes 17.
                    m_nStartRow = m_nStartRow + list.size();
                    m_adapter.notifyDataSetChanged();
                    /**刷新完成*/
                    onRefreshComplete();
                    /**更新成功视图*/
                    updateSuccessView();

                    // A full page (10 of 10) suggests more rows and enables load-more; a short
                    // page such as 7 disables it.
                    if (list.size() >= m_nRowCount) {
                        m_listView.setHasMoreData(true);
                    } else {
                        m_listView.setHasMoreData(false);
                    }
                }

                @Override
                public void onFailure(String string) {
                    /**更新成功视图*/
                    updateSuccessView();
                    /**刷新完成*/
                    onRefreshComplete();
                    // Only the empty-result code gets special handling: the list is cleared if the
                    // fragment is visible and this was a refresh. An empty load-more leaves the
                    // items and the has-more state as they were.
                    if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_bIsVisible && m_bIsRefresh) {
                            m_interpretationList.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        }else{//搜索
            // Search request by keyword, category and paging. The reply is typed as Object and
            // handed to the view model's FetchNewsInterpretation to turn into a list.
            Call<Object> call = UtilHttpRequest.getINewsResource().SearchInterpretation(m_nStartRow, m_nRowCount, m_szKey, "政策解读");
            PolicyViewModel.FetchNewsInterpretation((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
                @Override
                public void onSuccess(List list) {
                    if (m_bIsRefresh == true) {
                        m_interpretationList.clear();
                    }
                    // Every occurrence of the keyword in a title is replaced with the marked text
                    // from CMTool.SetRedText; getView renders titles through Html.fromHtml.
                    if (!StringUtils.isEmpty(m_szKey)) {
                        for (int i = 0; i < list.size(); i++) {
                            ((ImsNews) list.get(i)).m_szTitle = ((ImsNews) list.get(i)).m_szTitle.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }
                    m_interpretationList.addAll(list);
                    m_nStartRow = m_nStartRow + list.size();
                    m_adapter.notifyDataSetChanged();
                    /**刷新完成*/
                    onRefreshComplete();
                    /**更新成功视图*/
                    updateSuccessView();

                    if (list.size() >= m_nRowCount) {
                        m_listView.setHasMoreData(true);
                    } else {
                        m_listView.setHasMoreData(false);
                    }
                }

                @Override
                public void onFailure(String string) {
                    /**更新成功视图*/
                    updateSuccessView();
                    /**刷新完成*/
                    onRefreshComplete();
                    if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_bIsVisible && m_bIsRefresh) {
                            m_interpretationList.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }
            });



        }

    }

    /**刷新完成*/
    private void onRefreshComplete() {
        // Stops the refresh and the load indicators together, so one helper serves both pull
        // directions.
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }
    /**记录当前是否对用户可见*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for the empty-result branch of the request callbacks.
        if (isVisibleToUser) {
            m_bIsVisible = true;
        } else {
            m_bIsVisible = false;
        }
    }
    /**获的主要的视图*/
    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter registered itself with EventBus in its constructor; unregistering here
        // releases the bus's reference to it.
        m_adapter.unregistEventbus();
    }

    /**内部类，listview适配器*/
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater m_listContainer;           //视图容器
        /**
         * The currently open "more" popup, replaced by each showMore and hidden by
         * onEventMainThread.
         */
        private View content;
        private Context context;
        public MyAdapter(Context context) {
            m_listContainer = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context=context;
            // Registration makes onEventMainThread receive every HidePopEntity posted anywhere in
            // the app.
            EventBus.getDefault().register(this);
        }
        public void unregistEventbus() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe
        public void onEventMainThread(HidePopEntity model) {
            // Hides only a popup still attached to a row. The id "-1" uses the fast hide; any
            // other id uses the animated hide.
            if (content != null) {
                if (content.getParent() != null) {
                    if ("-1".equals(model.getId())) {
                        CMTool.hideToolsFast(context, content);
                    } else {
                        CMTool.hideTools(context, content);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return m_interpretationList.size();
        }

        /**
         * Callers read m_interpretationList directly rather than going through getItem or
         * getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImsNews imsNews = m_interpretationList.get(position);
            // A new row is inflated on every call and convertView is not reused, so a popup added
            // to a row by showMore never stays on a later row.
            View finalConvertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_interpretation_news_item, null);
            CheckBox m_delete = ViewHolder.get(finalConvertView, R.id.cb_delete);
            TextView m_textName = ViewHolder.get(finalConvertView, R.id.text_name);

            RelativeLayout m_relativeNews= ViewHolder.get(finalConvertView, R.id.relative_news);
            TextView m_textReleastTime=ViewHolder.get(finalConvertView, R.id.text_release_time);
            ImageView m_imageDetail = ViewHolder.get(finalConvertView, R.id.image_detail);
            ImageView m_imgMore=ViewHolder.get(finalConvertView,R.id.image_more);
            m_delete.setVisibility(View.GONE);
            m_delete.setFocusable(false);
            m_relativeNews.setVisibility(View.GONE);
            m_textName.setText(Html.fromHtml(imsNews.m_szTitle));
            // Each bind posts a hide event, so rebuilding rows, for example after
            // notifyDataSetChanged, closes any open popup.
            EventBus.getDefault().post(new HidePopEntity());

            m_imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView, imsNews, position);
                }
            });
            String m_szPolicypic = imsNews.m_szPolicypic;
            m_imageDetail.setImageResource(R.mipmap.ic_policy_default);
            if (m_szPolicypic != null) {
                // A null picture id keeps the default image. Otherwise the application builds a
                // URL for a 100 by 75 dp image in pixels and loads it only when that URL is
                // non-empty.
                String szSrcPic = m_application.GetUrlImage(m_szPolicypic, CMTool.dip2px(100), CMTool.dip2px(75));

                if (!TextUtils.isEmpty(szSrcPic)) {
                    ImageLoaderUtil.defaultImageRead(m_imageDetail, szSrcPic, R.mipmap.ic_policy_default);
                }

            } else {
                m_imageDetail.setImageResource(R.mipmap.ic_policy_default);
            }

            // Date formatting is left to CMTool.getNewsFormatedTime.
            String sz = String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate));
            m_textReleastTime.setText(sz);

            return finalConvertView;
        }


        /**
         * Closes any popup already open, then inflates a new one and adds it to the row's root,
         * which therefore has to be a ViewGroup. Its width is the screen width minus 90 dp, stored
         * in content so later hide events can find it.
         */
        private void showMore(View convertView, final ImsNews result, final int position) {

            EventBus.getDefault().post(new HidePopEntity());
            content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
            int mScreenWidth = CMTool.getScreenWidth(context);

            content.setLayoutParams(new ViewGroup.LayoutParams(mScreenWidth - CMTool.Dp2Px(context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) convertView).addView(content);

            CMTool.showTools(context, content);

            // Tapping the empty area of the popup just closes it.
            LinearLayout layoutNone = ViewHolder.get(content, R.id.layout_none);
            TextView textContact = ViewHolder.get(content, R.id.text_contact);
            TextView textAddfavorite = ViewHolder.get(content, R.id.text_collect);
            textContact.setVisibility(View.GONE);
            textAddfavorite.setText("收藏");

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
                    if (m_application.IsLogin()) {
                        // A flag of 0 means not yet a favourite and triggers the request; any
                        // other value only shows "已收藏".
                        if (result.m_ulIsCollection == 0) {
                            AddFavorite((BaseActivity) getActivity(), m_application.m_szSessionId, result.m_szNewsID, position);
                        } else {
                            toast("已收藏");
                        }
                        // Rebinding the rows also posts hide events that close the popup.
                        MyAdapter.this.notifyDataSetChanged();
                    } else {
                        // When not logged in, the favourite tap opens the login screen instead.
                        Intent intent = new Intent(getActivity(), LoginActvity.class);
                        ((BaseActivity) getActivity()).jumpActivity(intent);

                    }
                }
            });
        }



        /**
         * Checks the login state again. On success it sets the favourite flag of the item at the
         * given position to 1, so a later tap shows "已收藏". A failed request leaves the flag and
         * the list unchanged.
         */
        private void AddFavorite(BaseActivity context, String m_szSessionId, String m_ulNewsID, final int m_ItemId) {
            if (m_application.IsLogin()) {
                Call<Object> call = UtilHttpRequest.getINewsResources().AddReadFavorites(m_szSessionId, m_ulNewsID);
                PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        toast("收藏成功");
                        m_interpretationList.get(m_ItemId).m_ulIsCollection = 1;
                        m_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String string) {

                    }
                });
            } else {
                // Login is opened with the extra "mark" set to "login" and a right-to-left slide
                // animation.
                Intent intent = new Intent(context, LoginActvity.class);
                intent.putExtra("mark", "login");
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

        }
    }

}
