/*
 * Shows a pull-to-refresh, paged list of talent (expert) records or company records, switched by
 * m_bCompany, with the search key m_szKey highlighted in names. Four header dropdowns set the
 * field, title, type and area filters. Each choice is saved as one dash-joined string under the
 * "expert" key in SetMgr, then refreshList resets m_nStartRow and calls FetchExpertist. The fetch
 * callbacks fill m_data or m_dataCompany, which the inner adapter reads directly, and getLoacal
 * restores saved filters once the views exist. In expert mode, checked rows can be sent as
 * recipients to a notice screen, and a per-row overlay offers a contact action, hidden through
 * EventBus HidePopEntity events.
 */
package cn.galvorix.activity.homePage.technology;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.CompanyActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.server.detail.ExpertDetailActivity;
import cn.galvorix.activity.toDo.SendNoticeActivity;
import cn.galvorix.adapter.MyExpertRegionAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsCompany;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.model.PoliticalMap;
import cn.galvorix.popupwindow.PopupWindowArea;
import cn.galvorix.popupwindow.PopupWindowExpert;
import cn.galvorix.popupwindow.PopupWindowRegionExpert;
import cn.galvorix.popupwindow.PopupWindowType;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.TechnologyViewModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 人才列表
 */
public class ExpertFragment extends BaseFragment
{
    /**
     * 列表控件
     */
    private PullRefreshListView m_listIndex;

    /**
     * 适配器
     */
    private MyExpertAdapter m_adapter;
    /**
     * 应用主类
     */
    private MyApplication m_application;

    /**
     * 加载更多
     */
    private View m_viewMore;


    /**
     * Header filter buttons and their labels; each label shows the current choice, or falls back
     * to its default caption when the "全部" choice clears the filter.
     */
    private LinearLayout m_layoutRegion, m_layoutExpert, m_layoutType, m_layoutArea;

    private TextView m_textRegion, m_textExpert, m_textType, m_textArea;

    /**
     * Dropdown and list built by InitPopupWindow; picking a row there sets m_szOrganizeType the
     * same way the field filter button does.
     */
    private PopupWindow m_popupRegion;

    private ListView m_listRegion;

    /**
     * Send button, shown by setSendVis only while at least one expert row is checked.
     */
    private ImageView m_imageSend;

    /**
     * Rows for the two modes; the adapter reads m_data when m_bCompany is false and m_dataCompany
     * when it is true, so only one list is shown at a time.
     */
    private List<ImsExpertInfo> m_data;
    private List<ImsCompany> m_dataCompany;

    private boolean m_isLoad;

    /**
     * Parallel lists filled by the send button: index i of each belongs to the same checked
     * expert, and the confirm handler relies on that pairing when it builds the JSON array.
     */
    private ArrayList<Long> m_listSelectID;
    private ArrayList<String> m_listSelectName;


    /**
     * 分页位置标志
     */
    private int m_nStartRow = 0;

    /**
     * 分页长度标志
     */
    private int m_nRowCount = 10;

    /**
     * 搜索关键字
     */
    public String m_szKey = "";

    /**
     * Its value at fetch time decides which request is made and which list is filled; the click
     * handler and every adapter method also branch on it.
     */
    public boolean m_bCompany = false;

    /**
     * Current filters, where an empty string means no filter; province and city start with preset
     * names, so a first fetch without saved filters is already narrowed to that area. Their saved
     * order is field, title, province, city, district, type.
     */
    private String m_szOrganizeType = "", m_szProfessionaltitle = "", m_szType = "",
            m_szProvince = "甘肃省", m_szCity = "张掖市", m_szDistrict = "";

    /**
     * Mirrors the last setUserVisibleHint call; an empty result clears the shown first page only
     * while this is true.
     */
    private boolean m_isVisible = false;

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        // A non-empty search key hides the header bar, so the filter dropdowns cannot be opened
        // during a search, though the filters restored by getLoacal still apply.
        if (m_szKey.length() > 0)
        {
            getViewById(R.id.layout_head).setVisibility(View.GONE);
        }

        m_listIndex = getViewById(R.id.list_expert);
        // Pull-down restarts from row 0; pull-up asks for the next page from the current
        // m_nStartRow.
        m_listIndex.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                refreshList();
            }

            @Override
            public void onLoad()
            {
                FetchExpertist();
            }
        });

        m_viewMore = getActivity().getLayoutInflater().inflate(R.layout.get_more, null);

        m_layoutRegion = getViewById(R.id.layout_region);
        m_textRegion = getViewById(R.id.text_region);

        m_layoutExpert = getViewById(R.id.layout_expert);
        m_textExpert = getViewById(R.id.text_expert);

        m_layoutType = getViewById(R.id.layout_type);
        m_textType = getViewById(R.id.text_type);

        m_layoutArea = getViewById(R.id.layout_area);
        m_textArea = getViewById(R.id.text_area);

        m_imageSend = getViewById(R.id.image_send);

        // m_adapter is created in initVariables, which must already have run for the list to get
        // an adapter.
        m_listIndex.setAdapter(m_adapter);
        m_listIndex.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // The tapped position indexes the same list the adapter shows, chosen by the same
                // flag.
                if(m_bCompany)
                {
                    ImsCompany company = m_dataCompany.get(arg2);
                    Intent intent = new Intent(getActivity(), CompanyActivity.class);
                    intent.putExtra("userid", company.m_ulUserID);
                    jumpActivity(intent);
                }
                else
                {
                    // Posts id "-1" so any open row overlay is removed with the fast hide before
                    // the detail screen opens.
                    EventBus.getDefault().post(new HidePopEntity("-1"));
                    ImsExpertInfo servInfo = m_data.get(arg2);
                    Intent intent = new Intent(getActivity(), ExpertDetailActivity.class);
                    intent.putExtra("userid", servInfo.m_ulUserID);
                    intent.putExtra("expertid", servInfo.m_strExpertID);
                    intent.putExtra("title", "人才详情");
                    jumpActivity(intent);
                }

            }
        });

        m_layoutRegion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is given the current field so it can show it as selected; SelectType
                // reports the picked value in place.
                PopupWindowRegionExpert popupWindow = new PopupWindowRegionExpert(getActivity(), v, v.getWidth(), null, m_szOrganizeType)
                {
                    @Override
                    public void SelectType(String type, String departType, String place, String province, String city, String district)
                    {
                        m_szOrganizeType = place;
                        m_textRegion.setText(m_szOrganizeType);

                        // The "全部" choice clears the filter and restores the default caption.
                        if ("全部".equals(m_szOrganizeType))
                        {
                            m_szOrganizeType = "";
                            m_textRegion.setText("领域");
                        }
                        // Saves all six filters as one string, each followed by " -" except the
                        // last, which gets a trailing space; field A, type T and the rest empty
                        // give "A - - - - -T ". The trailing space keeps the last part non-empty
                        // when type is empty, so getLoacal's split still yields six parts.
                        SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle + " -" + m_szProvince+ " -" + m_szCity+ " -" +m_szDistrict +" -"+m_szType + " ");
                        // Restarts paging at row 0, so the new filter replaces the list instead of
                        // appending to it.
                        refreshList();

                        super.SelectType(type, departType, place, province, city, district);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutRegion);
            }
        });

        m_layoutExpert.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupWindowExpert popupWindow = new PopupWindowExpert(getActivity(), v, v.getWidth(), null, m_szProfessionaltitle)
                {
                    @Override
                    public void SelectType(String type, String departType, String place, String province, String city, String district)
                    {
                        // Same flow as the field filter, applied to the professional title value.
                        m_szProfessionaltitle = place;
                        m_textExpert.setText(m_szProfessionaltitle);

                        if ("全部".equals(m_szProfessionaltitle))
                        {
                            m_szProfessionaltitle = "";
                            m_textExpert.setText("职称");
                        }
                        SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle + " -" + m_szProvince+ " -" + m_szCity+ " -" +m_szDistrict +" -"+m_szType + " ");
                        refreshList();

                        super.SelectType(type, departType, place, province, city, district);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutExpert);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupWindowType popupWindow = new PopupWindowType(getActivity(), v, v.getWidth(), null, m_szType)
                {
                    @Override
                    public void SelectType(String type, String departType, String place, String province, String city, String district)
                    {
                        // Same flow again, applied to the type value.
                        m_szType = place;
                        m_textType.setText(m_szType);

                        if ("全部".equals(m_szType))
                        {
                            m_szType = "";
                            m_textType.setText("类型");
                        }
                        SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle + " -" + m_szProvince+ " -" + m_szCity+ " -" +m_szDistrict +" -"+m_szType + " ");
                        refreshList();

                        super.SelectType(type, departType, place, province, city, district);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutType);
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The area popup is given "expert" as its key and reports province, city and
                // district together.
                PopupWindowArea popupWindow = new PopupWindowArea(getActivity(), v, v.getWidth(), null, "expert",false)
                {
                    @Override
                    public void SelectType(String type, String departType, String place, String province, String city, String district)
                    {
                        m_szProvince = province;
                        m_szCity = city;
                        m_szDistrict = district;

                        // Clearing cascades downward: "全部" at province clears all three levels, at
                        // city clears city and district, and at district clears only the district.
                        if ("全部".equals(m_szProvince))
                        {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }
                        if ("全部".equals(m_szCity))
                        {
                            m_szCity = "";
                            m_szDistrict = "";
                        }
                        if ("全部".equals(m_szDistrict))
                        {
                            m_szDistrict = "";
                        }

                        // The label ends on the most specific non-empty level, since each later
                        // check overwrites the earlier text; province P, city C and district "全部"
                        // leave the label at C.
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince))
                        {
                            m_textArea.setText(m_szProvince);
                        }
                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity))
                        {
                            m_textArea.setText(m_szCity);
                        }

                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict))
                        {
                            m_textArea.setText(m_szDistrict);
                        }
                        SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle + " -" + m_szProvince+ " -" + m_szCity+ " -" +m_szDistrict +" -"+m_szType + " ");
                        refreshList();

                        super.SelectType(type, departType, place, province, city, district);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutArea);
            }
        });

        m_imageSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sending needs a login; without one, the login screen opens and nothing is
                // collected.
                if (!((MyApplication) getActivity().getApplication()).IsLogin())
                {
                    jumpActivity(new Intent(getActivity(), LoginActvity.class));
                }
                else
                {
                    // Fresh lists are made on every tap, so recipients from an earlier tap are not
                    // carried over.
                    m_listSelectID = new ArrayList<Long>();
                    m_listSelectName = new ArrayList<String>();
                    for (int i = 0; i < m_data.size(); i++)
                    {
                        if (m_data.get(i).isCheck)
                        {
                            m_listSelectID.add(m_data.get(i).m_ulUserID);
                            m_listSelectName.add(m_data.get(i).m_strExpertName);
                        }
                    }

                    // An empty selection only shows a prompt; the confirm dialog appears only with
                    // at least one recipient and shows their count.
                    if (StringUtils.isEmpty(m_listSelectID))
                    {
                        toast( "请选择要发送的收件人");
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("选择收件人");
                        builder.setMessage("共发送给" + m_listSelectID.size() + "位收件人？");
                        builder.setPositiveButton("确认", new AlertDialog.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // Each recipient becomes an object with "userid" and "username",
                                // in the order they appear in m_data; the array's string form goes
                                // to the notice screen as "member", with empty title, intro and
                                // url.
                                JSONArray jsonArray = new JSONArray();
                                if(m_listSelectID != null)
                                {
                                    for (int i = 0; i < m_listSelectID.size(); i++) {
                                        try {
                                            JSONObject person = new JSONObject();
                                            person.put("userid", m_listSelectID.get(i));
                                            person.put("username", m_listSelectName.get(i));
                                            jsonArray.put(person);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Intent intent = new Intent(getActivity(), SendNoticeActivity.class);
                                intent.putExtra("member", jsonArray.toString());
                                intent.putExtra("msgtitle", "");
                                intent.putExtra("msgintro", "");
                                intent.putExtra("url", "");
                                jumpActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消",null);

                        //参数都设置完成了，创建并显示出来
                        builder.create();
                        builder.show();
                    }

                }
            }
        });
        // Both run after every view field is assigned, since getLoacal writes into the filter
        // labels.
        InitPopupWindow();
        getLoacal();
    }

    @Override
    protected void initVariables()
    {
        // The adapter registers itself with EventBus in its constructor, so the one made here is
        // paired with the unregister call in onDestroy.
        m_application = (MyApplication) getActivity().getApplication();
        m_data = new ArrayList<ImsExpertInfo>();
        m_dataCompany = new ArrayList<ImsCompany>();
        m_adapter = new MyExpertAdapter(getActivity());
        m_isLoad = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the adapter's EventBus subscription so the bus stops delivering events to it after
        // the fragment is destroyed.
        m_adapter.unregistEventbus();
    }

    @Override
    protected void loadData()
    {
        // The first load starts at row 0 with whatever filters getLoacal restored.
        refreshList();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_expert_list;
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators, whichever one started the fetch.
     */
    private void RefreshComplete()
    {
        m_listIndex.setRefreshing(false);
        m_listIndex.onRefreshComplete();
        m_listIndex.onLoadComplete();
    }

    private void FetchExpertist()
    {
        // Company mode passes paging, the key, an empty string, province and city; the field,
        // title, type and district filters are not sent.
        if(m_bCompany)
        {
            Call<Object> call = UtilHttpRequest.getITechnologyResource().FetchCompany(m_nStartRow, m_nRowCount, m_szKey,"", m_szProvince, m_szCity);
            UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew()
            {
                @Override
                public void onSuccess(ArrayList jsonArray)
                {
                    List<ImsCompany>resultArrayNew = ImsCompany.parse(jsonArray);
                    // A fetch at row 0 is a fresh start, so the old rows are dropped before the
                    // new page is added.
                    if(m_nStartRow == 0)
                    {
                        m_dataCompany.clear();
                    }

                    // Wraps each match of the key in a company name with CMTool.SetRedText markup;
                    // the adapter renders names through Html.fromHtml, so the markup shows as
                    // highlighting. Only the new page is changed, before it is appended.
                    if(!StringUtils.isEmpty(m_szKey))
                    {
                        for(int i = 0 ; i < resultArrayNew.size() ; i++)
                        {
                            resultArrayNew.get(i).m_strCorpname = resultArrayNew.get(i).m_strCorpname.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }
                    m_dataCompany.addAll(resultArrayNew);
                    RefreshComplete();
                    // A full page means more may follow; with m_nRowCount 10, a page of 10 rows
                    // enables load-more and a page of 7 turns it off.
                    if (jsonArray.size() >= m_nRowCount)
                    {
                        m_listIndex.setHasMoreData(true);
                    }
                    else
                    {
                        m_listIndex.setHasMoreData(false);
                    }
                    // The offset grows by the rows received, so after two pages of 10 the next
                    // request starts at row 20.
                    m_nStartRow += jsonArray.size();
                    m_adapter.notifyDataSetChanged();
                    updateSuccessView();
                }

                @Override
                public void onFailure(String result)
                {
                    updateSuccessView();
                    RefreshComplete();
                    // Only the empty-result code clears anything, and only for a first-page
                    // request while the fragment is visible; other failures leave the shown rows
                    // as they are.
                    if (result != null && result.equals(String.valueOf(Cmd.HttpResultEmpty)))
                    {
                        if(m_isVisible)
                        {
                            if (m_nStartRow == 0)
                            {
                                m_dataCompany.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                        RefreshComplete();
                    }
                }
            });
        }
        else
        {
            // Expert mode sends every filter along with the paging offset and the key.
            Call<List<ImsExpertInfo>> call = UtilHttpRequest.getITechnologyResources().FetchExpert(m_nStartRow, m_nRowCount, m_szOrganizeType, m_szKey, m_szProfessionaltitle, m_szType, m_szProvince, m_szCity, m_szDistrict);
            TechnologyViewModel.FetchExpert((BaseActivity) getActivity(), call, new ResultArrayCallBack()
            {
                @Override
                public void onSuccess(List result)
                {
                    // Same paging rules as the company branch: the first page clears, and a full
                    // page means more.
                    RefreshComplete();
                    if (m_nStartRow == 0)
                    {
                        m_data.clear();
                    }
                    if (result.size() >= m_nRowCount)
                    {
                        m_listIndex.setHasMoreData(true);
                    }
                    else
                    {
                        m_listIndex.setHasMoreData(false);
                    }

                    m_data.addAll(result);

                    // This loop runs over the rows of the new page only, so rows from earlier
                    // pages are not wrapped again on load more.
                    if(!StringUtils.isEmpty(m_szKey))
                    {
                        for(int i = m_data.size() - result.size() ; i < m_data.size() ; i++)
                        {
                            m_data.get(i).m_strExpertName = m_data.get(i).m_strExpertName.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }

                    m_nStartRow += result.size();
                    m_adapter.notifyDataSetChanged();
                    updateSuccessView();

                    // Rechecked after each page, because clearing on a first page also drops any
                    // checked rows.
                    setSendVis();
                }

                @Override
                public void onFailure(String result)
                {
                    updateSuccessView();
                    RefreshComplete();
                    if (result != null && result.equals(String.valueOf(Cmd.HttpResultEmpty)))
                    {
                        if(m_isVisible)
                        {
                            if (m_nStartRow == 0)
                            {
                                m_data.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                        RefreshComplete();
                    }

                    // Also rechecked on failure, because the list may have been cleared above.
                    setSendVis();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            m_isVisible = true;
        }
        else
        {
            m_isVisible = false;
        }
    }

    private void refreshList()
    {
        // Resetting the offset is what makes the next fetch replace the rows rather than append to
        // them.
        m_nStartRow = 0;
        FetchExpertist();
    }

    /**
     * Adapter for both modes; it reads the fragment's lists and flag directly rather than keeping
     * its own copy, and it tracks the open "more" overlay in content, hiding it on HidePopEntity
     * events.
     */
    public class MyExpertAdapter extends BaseAdapter
    {
        private Context mContext;
        private LayoutInflater listContainer;

        MyExpertAdapter(Context context)
        {
            mContext = context;
            listContainer = LayoutInflater.from(mContext);

            // This registration is undone only by unregistEventbus, which onDestroy calls.
            EventBus.getDefault().register(this);
        }

        /**
         * Hides the current overlay only while it is still attached to a row; id "-1" uses the
         * fast hide, and any other id uses the normal one.
         */
        @Subscribe
        public void onEventMainThread(HidePopEntity model) {
            if (content != null) {
                if (content.getParent() != null) {
                    if ("-1".equals(model.getId())) {
                        CMTool.hideToolsFast(mContext, content);
                    } else {
                        CMTool.hideTools(mContext, content);
                    }
                }
            }
        }

        public void unregistEventbus() {
            EventBus.getDefault().unregister(this);
        }

        @Override
        public int getCount()
        {
            return m_bCompany ? m_dataCompany.size() : m_data.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return m_bCompany ? m_dataCompany.get(arg0) : m_data.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            // The item id is the position itself.
            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2)
        {
            // Rows are recycled; ViewHolder.get below finds child views inside whichever row view
            // is reused.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.list_item_experts_select, null);
            }

            ImageView imageCheck = ViewHolder.get(convertView, R.id.image_check);
            TextView textName = ViewHolder.get(convertView, R.id.text_name);
            TextView textType = ViewHolder.get(convertView, R.id.text_type);
            TextView textProduct = ViewHolder.get(convertView, R.id.text_product);
            final ImageView headerview = ViewHolder.get(convertView, R.id.img_expert_header);
            final LinearLayout imgMore = ViewHolder.get(convertView, R.id.layout_more);

            // Company rows hide the avatar, overlay button and check mark, so only the three text
            // lines show.
            if(m_bCompany)
            {
                ImsCompany company = m_dataCompany.get(arg0);

                textName.setText(Html.fromHtml(company.m_strCorpname));
                textType.setText("所属行业：" + company.m_strIndustry);
                textProduct.setEllipsize(TextUtils.TruncateAt.END);
                textProduct.setSingleLine();
                textProduct.setText("技术领域：" + company.m_strTechfield);

                headerview.setVisibility(View.GONE);
                imgMore.setVisibility(View.GONE);
                imageCheck.setVisibility(View.GONE);
            }
            else
            {
                imageCheck.setVisibility(View.GONE);
                final int position = arg0;
                final ImsExpertInfo expertInfo = m_data.get(position);

                // Tapping the check mark toggles the row's isCheck through changeState, then
                // rechecks whether the send button should show.
                imageCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        changeState(expertInfo);
                        setSendVis();
                    }
                });
                if (expertInfo.isCheck)
                {
                    imageCheck.setSelected(expertInfo.isCheck);
                }
                else
                {
                    imageCheck.setSelected(expertInfo.isCheck);
                }

                // Binding any expert row posts a hide event, so an open overlay is hidden whenever
                // rows are rebound, for example after a data change.
                EventBus.getDefault().post(new HidePopEntity());
                // Captured so the click handler attaches the overlay to this exact row view.
                final View finalConvertView = convertView;
                imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMore(finalConvertView, expertInfo, position);
                    }
                });

                // With no logo, the avatar comes from the user's header value; otherwise the logo
                // is loaded with the default head image as fallback.
                if (TextUtils.isEmpty(expertInfo.m_strLogo)) {
                    // 设置头像
                    ImageLoaderUtil.setHeader(headerview, expertInfo.m_ulUserHeader);
                } else {
                    // 设置头像
                    ImageLoaderUtil.defaultImage(headerview, expertInfo.m_strLogo, R.mipmap.mine_head);
                }


                // Names can carry highlight markup from the fetch, so they go through
                // Html.fromHtml; a null name becomes an empty string.
                textName.setText(Html.fromHtml(expertInfo.m_strExpertName == null ? "" : expertInfo.m_strExpertName));
                textType.setText("类\t\t   型：" + expertInfo.m_strExpertType);
                textProduct.setEllipsize(TextUtils.TruncateAt.END);
                textProduct.setSingleLine();

                // The second field is appended after "、" only when it is present.
                if (expertInfo.m_strField2 == null || expertInfo.m_strField2.equals(""))
                {
                    textProduct.setText("擅长领域：" + expertInfo.m_strField1);
                }
                else
                {
                    textProduct.setText("擅长领域：" + expertInfo.m_strField1 + "、" + expertInfo.m_strField2);
                }
            }

            return convertView;
        }

        /**
         * The most recently built overlay; the EventBus handler acts on this view only, so older
         * overlays are no longer tracked once a new one is made.
         */
        private View content;
        private void showMore(View convertView, ImsExpertInfo result, final int position) {
            // Hides any overlay that is already open before building a new one.
            EventBus.getDefault().post(new HidePopEntity());

            content = listContainer.inflate(R.layout.list_item_server_need_more, null);
            // The width is the screen width less 90 dp as converted by CMTool.Dp2Px, and the
            // height matches the row.
            content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext) - CMTool.Dp2Px(mContext, 90), ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) convertView).addView(content);
            CMTool.showTools(mContext, content);

            LinearLayout layoutNone = ViewHolder.get(content, R.id.layout_none);
            TextView textContact = ViewHolder.get(content, R.id.text_contact);
            TextView textCommit = ViewHolder.get(content, R.id.text_collect);

            textContact.setText("联系我");
            textCommit.setVisibility(View.GONE);

            // Tapping the empty part of the overlay only hides it.
            layoutNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                }
            });

            // Contact proceeds only when logged in and never for the user's own record; a
            // logged-out tap opens the login screen instead.
            textContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    if (m_application.IsLogin()) {
                        long ulUserID = result.m_ulUserID;
                        if (ulUserID != m_application.GetLocalUserID())
                        {
                            CMTool.jumpContact(getActivity(), ulUserID);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActvity.class);
                        jumpActivity(intent);
                    }
                }
            });
        }

        private ImsExpertInfo lastItemInfo = null;
        /**
         * Flips the flag in place on the shared m_data entry and redraws the list, so getView
         * picks up the new selected state.
         */
        public void changeState(ImsExpertInfo itemInfo)
        {
            itemInfo.isCheck = !itemInfo.isCheck;
            lastItemInfo = itemInfo;
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the full-screen field dropdown, whose list is filled by MyExpertRegionAdapter; the
     * layout's second list is hidden because only one level is used.
     */
    private void InitPopupWindow()
    {
        View viewExpert = getActivity().getLayoutInflater().inflate(R.layout.index_news_place, null);
        m_popupRegion = new PopupWindow(viewExpert, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置允许在外点击消失
        m_popupRegion.setBackgroundDrawable(new BitmapDrawable());
        // 设置允许在外点击消失
        m_popupRegion.setOutsideTouchable(true);

        m_listRegion = viewExpert.findViewById(R.id.list_place);
        ListView listDepartment = viewExpert.findViewById(R.id.list_department);
        listDepartment.setVisibility(View.GONE);

        final MyExpertRegionAdapter adapterExpert = new MyExpertRegionAdapter(getActivity());
        m_listRegion.setAdapter(adapterExpert);
        m_listRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Marks the tapped row as selected and invalidates the list so the highlight
                // moves.
                adapterExpert.setSelectedPos(arg2);
                adapterExpert.notifyDataSetInvalidated();
                // Row 0 acts as the clear choice, with an empty filter and the default caption;
                // any other row uses that row's item text as the field.
                if(arg2 == 0){
                    m_szOrganizeType = "";
                    m_textRegion.setText("领域");
                    m_popupRegion.dismiss();
                    adapterExpert.setSelectedPos(0);
                    SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle + " -" + m_szProvince+ " -" + m_szCity+ " -" +m_szDistrict +" -"+m_szType + " ");
                    refreshList();
                }else{
                    m_szOrganizeType = adapterExpert.getItem(arg2).toString();
                    SetMgr.PutString("expert", m_szOrganizeType + " -" + m_szProfessionaltitle + " -" + m_szProvince+ " -" + m_szCity+ " -" +m_szDistrict +" -"+m_szType + " ");
                    m_textRegion.setText(m_szOrganizeType);
                    m_popupRegion.dismiss();
                    adapterExpert.setSelectedPos(arg2);
                    refreshList();
                }
            }
        });
    }

    /**
     * Restores the filters saved by the dropdown handlers and needs the label views already
     * assigned; without a saved string, the area label shows only the preset province and city.
     */
    private void getLoacal()
    {
        String szDeclare = SetMgr.GetString("expert", "");
        if (szDeclare != null && !szDeclare.equals(""))
        {
            // Splitting on "-" and trimming undoes the " -" joins; the trailing space keeps six
            // parts, indexed 0 to 5 as field, title, province, city, district and type.
            String[] values = szDeclare.split("-");
            m_szOrganizeType = values[0].trim();
            m_szProfessionaltitle = values[1].trim();
            m_szProvince = values[2].trim();
            // The stored province and city names go through PoliticalMap lookups before use, and
            // the city lookup takes the province just found.
            m_szProvince = PoliticalMap.getProvinceName(getResources(),m_szProvince);
            m_szCity = values[3].trim();
            m_szCity = PoliticalMap.getCityName(getResources(),m_szProvince,m_szCity);
            m_szDistrict = values[4].trim();
            m_szType = values[5].trim();

            if(!StringUtils.isEmpty(m_szOrganizeType))
            {
                m_textRegion.setText(m_szOrganizeType);
            }
            if(!StringUtils.isEmpty(m_szProfessionaltitle))
            {
                m_textExpert.setText(m_szProfessionaltitle);
            }
            if(!StringUtils.isEmpty(m_szType))
            {
                m_textType.setText(m_szType);
            }

            // As in the area popup, the most specific saved level ends up on the area label.
            if (!StringUtils.isEmpty(m_szProvince))
            {
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_szCity))
            {
                m_textArea.setText(m_szCity);
            }

            if (!StringUtils.isEmpty(m_szDistrict))
            {
                m_textArea.setText(m_szDistrict);
            }
        }
        else
        {
            if (!StringUtils.isEmpty(m_szProvince))
            {
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_szCity))
            {
                m_textArea.setText(m_szCity);
            }
        }

    }

    /**
     * Shows the send button while any expert row is checked and hides it otherwise; the loop stops
     * at the first checked row.
     */
    private void setSendVis()
    {
        boolean isVisible = false;
        for (int i = 0; i < m_data.size(); i++)
        {
            if (m_data.get(i).isCheck)
            {
                isVisible = true;
                break;
            }
        }

        if (isVisible)
        {
            m_imageSend.setVisibility(View.VISIBLE);
        }
        else
        {
            m_imageSend.setVisibility(View.GONE);
        }
    }
}
