/*
 * Fetches search results from the server page by page, keeps them in m_list behind a load-more
 * list, marks the keyword in each name, and opens a detail screen picked by each row's Type and
 * Field. loadData fetches the first page, and each load-more gesture fetches the next one, because
 * m_nStartRow advances after every successful page. The "changdi" type is sent to the server as
 * "chuangye", and the reply is narrowed to rows whose Field is "CdSpace". Pull-to-refresh is
 * turned off, so loading more is the only way to page.
 */
package cn.galvorix.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.entrepreneurship.EIProjectDetailActivity;
import cn.galvorix.activity.homePage.entrepreneurship.FinancingActivity;
import cn.galvorix.activity.homePage.entrepreneurship.InnovativeDetailActivity;
import cn.galvorix.activity.homePage.entrepreneurship.SpaceActivity;
import cn.galvorix.activity.homePage.jr.JrProductDetailActivity;
import cn.galvorix.activity.homePage.jr.XMFinancingActivity;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.homePage.server.ServerDetailActivity;
import cn.galvorix.activity.homePage.technology.ExpertViewActivity;
import cn.galvorix.activity.homePage.technology.TechnologyViewActivity;
import cn.galvorix.activity.server.detail.ZBFWDetailActivity;
import cn.galvorix.activity.server.detail.ZCXMDetailActivity;
import cn.galvorix.adapter.HomeSearchResultListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsNewsWeb;
import cn.galvorix.model.ImsNewsWebContent;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class HomeSearchResultActivity extends BaseActivity
{

    private PullRefreshListView m_listView;

    // 适配器
    private HomeSearchResultListAdapter m_adapter;

    // 导读信息
    private List<ImsNewsWebDatas> m_list;

    // 跳转参数
    private String m_strKey = "", m_strType = "";

    /**
     * Passed to the server as the start value and raised by one per successful page, so it counts
     * pages; the value 1 also tells onSuccess to replace the list instead of appending.
     */
    private int m_nStartRow = 1;

    /**
     * Page size asked of the server and also the threshold used to decide whether more data may
     * follow.
     */
    private int m_nRowCount = 10;

    // 分类
    private String[] m_strTypeName = new String[] { "zhengce", "jishu", "fuwu",
            "meeting", "chuangye", "changdi", "xiangmu", "zhuanjia" };

    /**
     * Matches HomeSearchActivity's codes without the leading entry; only entries 1–6 and 9 are
     * reached in jumpDetailsActivity, since "zhengce", "jishu" and "fuwu" also sit in
     * m_strTypeName and are matched there first.
     */
    private String[] m_typePinYin = new String[] { "zhengce", "zhongchou",
            "zhongbao", "shuangchuangxm", "chuangxincp", "rzxuqiu",
            "rzchanpin", "jishu", "fuwu", "ZcRead" };

    // 子分类
    private String[] m_strZcField = new String[] { "ShenBao", "ZiXun", "DongTai",
            "Policy", "ZcRead", "Template" };

    private String[] m_strCdField = new String[] { "CdSpace" };

    private String[] m_strJrField = new String[] { "JrOrganization", "JrLoan" };

    private String[] m_strFwField = new String[] { "FwOrganization", "FwService" };

    private String[] m_strJsField = new String[] { "JsSupply", "JsDemand" };

    private String[] m_strExpertField = new String[] { "Expert" };

    private String[] m_strXmField = new String[] { "XmStartup" };

    private String[] m_strHdField = new String[] { "RoadShow", "Meeting" };

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_home_search_result;
    }

    @Override
    protected void initVariables()
    {
        // Read once here and reused unchanged for every page request.
        m_strKey = getIntent().getStringExtra("key");
        m_strType = getIntent().getStringExtra("type");

        m_list = new ArrayList<ImsNewsWebDatas>();
        m_adapter = new HomeSearchResultListAdapter(this, m_list,
                R.layout.list_home_search_result_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("搜索结果");

        m_listView = (PullRefreshListView) getViewById(R.id.list_search_result);
        // Only load-more is used; the onRefresh callback below is left empty to match.
        m_listView.setPullRefreshEnable(false);

        m_listView.setAdapter(m_adapter);

        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener()
        {

            @Override
            public void onRefresh()
            {
            }

            @Override
            public void onLoad()
            {
                FetchHomeSearchResult();
            }
        });

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                final ImsNewsWebDatas model = m_list.get(position);
                // Rows lacking a type or a field do nothing when tapped, because
                // jumpDetailsActivity calls equals on both.
                if (model.getType() != null && model.getField() != null)
                {
                    jumpDetailsActivity(model);
                }
            }
        });
    }

    @Override
    protected void loadData()
    {
        FetchHomeSearchResult();
    }

    private void FetchHomeSearchResult()
    {
        String type = m_strType;
        // For example, m_strType "changdi" is sent as "chuangye"; every other type is sent
        // unchanged.
        if (m_strType.equals(m_strTypeName[5]))
        {
            type = m_strTypeName[4];
        }
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses(
                type, "", m_strKey, "", m_nStartRow, m_nRowCount);

        PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack()
        {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object entity)
            {
                ImsNewsWeb model = (ImsNewsWeb) entity;

                ImsNewsWebContent content = model.datas;

                List<ImsNewsWebDatas> list = new ArrayList<ImsNewsWebDatas>();

                // The check uses m_strType rather than the sent type, so only a "changdi" search
                // is filtered, keeping "CdSpace" rows and possibly showing fewer than m_nRowCount
                // rows for the page.
                if (m_strType.equals(m_strTypeName[5]))
                {
                    for (int i = 0; i < content.datas.size(); i++)
                    {
                        if (content.datas.get(i).Field.equals(m_strCdField[0]))
                        {
                            list.add(content.datas.get(i));
                        }
                    }
                }
                else
                {
                    // Other types use the server's list directly, so this page's rows are the
                    // server's own objects.
                    list = content.datas;
                }

                // The first page replaces any rows already shown; later pages are appended after
                // them.
                if (m_nStartRow == 1)
                {
                    m_list.clear();
                }

                m_list.addAll(list);

                // Only the rows of this page get the highlight; rows marked on earlier pages are
                // left as they are.
                if (!StringUtils.isEmpty(m_strKey))
                {
                    // Walks only the rows just added, for example with 10 rows before and 4 new
                    // ones, i runs from 10 to 13; each occurrence of the keyword in Name is
                    // replaced by the markup from CMTool.SetRedText.
                    for (int i = m_list.size() - list.size(); i < m_list.size(); i++)
                    {
                        m_list.get(i).Name = m_list.get(i).Name.replace(
                                m_strKey, CMTool.SetRedText(m_strKey));
                    }
                }

                // Raised only on success, so after a failed request the next load-more asks for
                // the same page again.
                m_nStartRow++;

                m_adapter.notifyDataSetChanged();

                // 更新接口
                onRefreshComplete();

                updateSuccessView();

                // A full page is taken to mean more data may follow. For the site type the
                // unfiltered server count is compared, so filtering does not stop paging early.
                if (content.datas.size() >= m_nRowCount)
                {
                    // Example: for "changdi", a page of 10 server rows of which only 3 are
                    // "CdSpace" still counts as full and keeps paging on.
                    m_listView.setHasMoreData(true);
                }
                else
                {
                    m_listView.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String error)
            {
                System.out.println(error);
                // The page counter is left as it is, so the list is not advanced past the failed
                // page.
                updateErrorView();
            }

        });
    }

    /**
     * 更新接口视图
     */
    private void onRefreshComplete()
    {
        // Clears the refresh state and both the refresh and load indicators, so whichever one
        // started the request stops.
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * Chooses a screen by Type first and then, for some types, by Field, passing BaseId under the
     * extra key each screen reads; a combination that matches no branch opens nothing.
     */
    private void jumpDetailsActivity(ImsNewsWebDatas model)
    {
        // Policy rows: every listed Field opens NewsViewActivity except "ZcRead", which opens the
        // interpretation screen; an unlisted Field does nothing.
        if (model.getType().equals(m_strTypeName[0]))
        {// 政策
            if (model.getField().equals(m_strZcField[0]))
            {// 申报
                Intent intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid", model.BaseId);
                jumpActivity(intent);
            }
            else if (model.getField().equals(m_strZcField[1]))
            {// 资讯
                Intent intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid", model.BaseId);
                jumpActivity(intent);
            }
            else if (model.getField().equals(m_strZcField[2]))
            {// 动态
                Intent intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid", model.BaseId);
                jumpActivity(intent);
            }
            else if (model.getField().equals(m_strZcField[3]))
            {// 政策
                Intent intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid", model.BaseId);
                jumpActivity(intent);
            }
            else if (model.getField().equals(m_strZcField[4]))
            {// 解读
                Intent intent = new Intent(this,
                        NewsInterpretationViewActivity.class);
                intent.putExtra("newsid", model.BaseId);
                jumpActivity(intent);
            }
            else if (model.getField().equals(m_strZcField[5]))
            {// 模板
                Intent intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid", model.BaseId);
                jumpActivity(intent);
            }
        }
        else if (model.getType().equals(m_strTypeName[1]))
        {// 技术
            // Technology rows pass "supply" for "JsSupply" and "require" for "JsDemand" so the
            // same screen can show either kind.
            if (model.getField().equals(m_strJsField[0]))
            {
                Intent intent = new Intent(this, TechnologyViewActivity.class);
                intent.putExtra("technologyid", model.BaseId);
                intent.putExtra("technologytype", "supply");
                jumpActivity(intent);
            }
            else if (model.getField().equals(m_strJsField[1]))
            {
                Intent intent = new Intent(this, TechnologyViewActivity.class);
                intent.putExtra("technologyid", model.BaseId);
                intent.putExtra("technologytype", "require");
                jumpActivity(intent);
            }
        }
        else if (model.getType().equals(m_strTypeName[2]))
        {// 服务
            Intent intent = new Intent();
            intent.setClass(this, ServerDetailActivity.class);
            intent.putExtra("serverid", model.BaseId);
            jumpActivity(intent);
        }
        else if (model.getType().equals(m_strTypeName[3]))
        {// 活动交流
            Intent intent = new Intent(this, MeetingDetailActivity.class);
            intent.putExtra("meetingbaseid", model.BaseId);
            jumpActivity(intent);
        }
        else if (model.getType().equals(m_strTypeName[4]))
        {// 创业
            // "chuangye" rows open SpaceActivity only when Field is "CdSpace", the same Field kept
            // by the "changdi" filter, since that search is sent to the server as "chuangye".
            if (model.getField().equals(m_strCdField[0]))
            {
                Intent intent = new Intent(this, SpaceActivity.class);
                intent.putExtra("spaceid", model.BaseId);
                jumpActivity(intent);
            }
        }
        else if (model.getType().equals(m_strTypeName[5]))
        {// 场地
            if (model.getField().equals(m_strCdField[0]))
            {
                Intent intent = new Intent(this, SpaceActivity.class);
                intent.putExtra("spaceid", model.BaseId);
                jumpActivity(intent);
            }
        }
        else if (model.getType().equals(m_strTypeName[6]))
        {// 项目
            Intent intent = new Intent(this, FinancingActivity.class);
            intent.putExtra("id", model.BaseId);
            jumpActivity(intent);
        }
        else if (model.getType().equals(m_strTypeName[7]))
        {// 专家
            Intent intent = new Intent(this, ExpertViewActivity.class);
            intent.putExtra("expertid", model.BaseId);
            jumpActivity(intent);
        }
        else if (model.getType().equals(m_typePinYin[1]))
        {//众筹项目
            Intent intent = new Intent();
            intent.setClass(this, ZCXMDetailActivity.class);
            intent.putExtra("base_Id", model.BaseId);
            jumpActivity(intent);
        }else if(model.getType().equals(m_typePinYin[2])){//众包服务
            Intent intent=new Intent();
            intent.setClass(this,ZBFWDetailActivity.class);
            intent.putExtra("base_Id", model.BaseId);
            jumpActivity(intent);
        }else if(model.getType().equals(m_typePinYin[3])) {//双创项目
            Intent intent = new Intent();
            intent.setClass(this, EIProjectDetailActivity.class);
            intent.putExtra("uid", model.BaseId);
            jumpActivity(intent);
        }else if(model.getType().equals(m_typePinYin[4])) {//创新产品
            Intent intent = new Intent();
            intent.setClass(this, InnovativeDetailActivity.class);
            intent.putExtra("uid", model.BaseId);
            jumpActivity(intent);
        }else if(model.getType().equals(m_typePinYin[5])) {//融资需求
            Intent intent = new Intent();
            intent.setClass(this, XMFinancingActivity.class);
            intent.putExtra("uid", model.BaseId);
            jumpActivity(intent);
        }else if(model.getType().equals(m_typePinYin[6])) {//金融产品
            Intent intent = new Intent();
            intent.setClass(this, JrProductDetailActivity.class);
            intent.putExtra("uid", model.BaseId);
            jumpActivity(intent);
        }else if(model.getType().equals(m_typePinYin[9])) {//政策解读
            Intent intent = new Intent(this, NewsInterpretationViewActivity.class);
            intent.putExtra("newsid", model.BaseId);
            jumpActivity(intent);
        }
    }
}
