/*
 * Shows statistics for spaces of one type chosen from a grid, with a list of those spaces and a
 * pie chart of settled organization types. initVariables builds the grid items from a JSON list
 * stored under "CB" and puts a "全部" entry with id "0" in front, marked selected. A grid tap stores
 * the chosen id under "orgSpaceTypeId" and calls setRefresh, which calls FetchOrgDetail.
 * FetchOrgDetail reads that id back, sends it with the logged-in user's province, city and region,
 * and hands the first parsed record to updateUI. updateUI fills the text views, rebuilds
 * m_JoinList and m_listOrgType from JSON strings in that record and redraws the chart through
 * setData; onDestroy clears the stored id.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.org.OrgActivity;
import cn.galvorix.adapter.EntrepreneurOrgManageAdapter;
import cn.galvorix.adapter.EntrepreneurOrgManageHeaderAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EntrepreneurEnterTypeEntity;
import cn.galvorix.model.EntrepreneurOrgJoinListEntity;
import cn.galvorix.model.EntrepreneurOrgManageEntity;
import cn.galvorix.model.EntrepreneurTypeListEntity;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.MyListView;
import cn.galvorix.viewModel.UtilModel;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 功能描述:政务管理
 *
 */
public class EntrepreneurOrgManageActivity extends BaseActivity implements OnChartValueSelectedListener {
	//类型
	protected static String m_Type;
	//列表数据模型
	private EntrepreneurOrgManageEntity m_Model;
	//空间列表数据适配
	private EntrepreneurOrgManageAdapter m_adapterArea;
    //网格
    private GridView m_gridview;
    /**
     * m_textOrg opens OrgActivity when tapped; m_textSpaceNum shows how many entries updateUI put
     * into m_JoinList.
     */
    private TextView m_textOrg,m_textSpaceNum;
    //列表
    private MyListView m_listview;
    //滚动视图
    private ScrollView m_scrollview;
    //所有企业类型
    private List<EntrepreneurTypeListEntity> m_listAll;
    /**
     * Grid items: the synthetic "全部" entry at index 0, followed by every entry of m_listAll in
     * order. FetchOrgDetail uses index 0's id when no type id is stored.
     */
    private List<EntrepreneurTypeListEntity> m_lists;
    //组织数据列表
    private List<EntrepreneurOrgJoinListEntity> m_JoinList;
    /**
     * Organization type counts parsed in updateUI; each becomes one pie slice in setData, and an
     * empty list hides both chart layouts.
     */
    private List<EntrepreneurEnterTypeEntity> m_listOrgType;

    //本地组织数据实体
    private EntrepreneurOrgJoinListEntity m_entity;
    //本地入驻企业类型实体
    private EntrepreneurEnterTypeEntity m_typeEntity;
    private EntrepreneurOrgManageHeaderAdapter m_adapter;
    private MyApplication m_application;
    private TextView m_textSpaceSumArea,m_textEnterArea,m_textCurrentRate,m_textFloatRate,m_textSpaceCehatchNum,m_textSpaceOrgNum;
    /**
     * Lets the first refresh, the one from loadData, run without the progress dialog; every later
     * refresh shows it.
     */
    private boolean m_isFirst = true;
    private PieChart m_pieChat;


    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneur_org;
    }

    @Override
    protected void initVariables() {
        m_listAll = new ArrayList<>();
        m_lists = new ArrayList<>();
        m_JoinList = new ArrayList<>();
        m_listOrgType = new ArrayList<>() ;
        m_application = (MyApplication) getApplication();
        String json  = SetMgr.GetString("CB","");
        // Replaces the empty list assigned above with the types cached under "CB". The loop below
        // calls size() on the result, so this conversion has to return a list and not null.
        m_listAll = JsonUtil.convertJsonToList(json,new TypeToken<List<EntrepreneurTypeListEntity>>(){}.getType());
        // This local variable hides the field of the same name. Its id "0" is what Long.parseLong
        // receives in FetchOrgDetail when no type has been stored yet.
        EntrepreneurTypeListEntity m_entity = new EntrepreneurTypeListEntity();
        m_entity.base_Id = "0";
        m_entity.base_Name = "全部";
        m_lists.add(m_entity);
        for(int i=0;i<m_listAll.size();i++){
                m_lists.add(m_listAll.get(i));
        }
        // The grid opens with "全部" selected, which matches the fallback id "0" used by the first
        // request.
        m_lists.get(0).m_szIsSelect = true;
    }
	
	@Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("政务管理");
        m_gridview = (GridView) getViewById(R.id.gridview);
        m_textOrg = (TextView)getViewById(R.id.text_org);
        m_listview =(MyListView) getViewById(R.id.mylistview);
        m_scrollview = (ScrollView)getViewById(R.id.scrollview);
        m_scrollview.fullScroll(ScrollView.FOCUS_UP);
        m_textSpaceNum = (TextView)getViewById(R.id.text_num_count);
        m_textSpaceSumArea = (TextView)getViewById(R.id.text_area_count);
        m_textEnterArea = (TextView)getViewById(R.id.text_join_area);
        m_textCurrentRate = (TextView)getViewById(R.id.text_join_rate);
        m_textFloatRate = (TextView)getViewById(R.id.text_notjoin_rate);
        m_textSpaceCehatchNum = (TextView)getViewById(R.id.text_fh_count);
        m_textSpaceOrgNum =(TextView) getViewById(R.id.text_org_enter_count);
        getViewById(R.id.layout_goto_org).setFocusable(true);
        getViewById(R.id.layout_goto_org).setFocusableInTouchMode(true);
        getViewById(R.id.layout_goto_org).requestFocus();
        // setData runs during this setup while m_listOrgType is still empty, so the chart first
        // draws without slices until updateUI fills the list and calls setData again.
        m_pieChat = (PieChart) findViewById(R.id.piechat);


        // configure pie chart
        m_pieChat.setUsePercentValues(true);
        m_pieChat.getDescription().setEnabled(false);
        m_pieChat.setExtraOffsets(5, 10, 5, 5);

        m_pieChat.setDragDecelerationFrictionCoef(0.95f);

        m_pieChat.setDrawHoleEnabled(true);
        m_pieChat.setHoleColor(Color.WHITE);

        m_pieChat.setTransparentCircleColor(Color.WHITE);
        m_pieChat.setTransparentCircleAlpha(110);

        // The hole takes 58% of the radius and the translucent circle 61%, which leaves a thin
        // pale ring 3% wide around the hole.
        m_pieChat.setHoleRadius(58f);
        m_pieChat.setTransparentCircleRadius(61f);

        m_pieChat.setDrawCenterText(true);
        m_pieChat.setRotationAngle(0);
        m_pieChat.setRotationEnabled(true);
        m_pieChat.setHighlightPerTapEnabled(true);
        m_pieChat.setOnChartValueSelectedListener(this);

        setData();
        m_pieChat.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = m_pieChat.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // entry label styling
        m_pieChat.setEntryLabelColor(Color.RED);
        m_pieChat.setEntryLabelTextSize(12f);
        // Slice labels are turned off, so organization type names appear only in the legend set up
        // above.
        m_pieChat.setDrawEntryLabels(false);

        //网格数据适配
        m_adapter = new EntrepreneurOrgManageHeaderAdapter(EntrepreneurOrgManageActivity.this,m_lists,R.layout.list_item_entre_grid);
        m_gridview.setAdapter(m_adapter);
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any other item clears the "全部" flag before changeState. Tapping "全部"
                // calls changeState only when it is not already selected. The refresh below runs
                // in every case, including a repeat tap on the same item.
                if(position!=0) {
                    m_lists.get(0).m_szIsSelect = false;
                    m_adapter.changeState(m_lists.get(position));
                }else if(!m_lists.get(0).m_szIsSelect){
                    //点击全部，且全部未被选中
                    m_adapter.changeState(m_lists.get(position));
                }
                //点击的文本内容;
                m_Type = StringUtils.isEmpty(m_lists.get(position).base_Name)?"":(m_lists.get(position).base_Name.equals("全部")?"":m_lists.get(position).base_Name);
                // m_Type, set just above, holds the tapped name, or "" for "全部" or an empty name.
                // The id is handed to FetchOrgDetail through SetMgr instead of a field, so it
                // stays stored until onDestroy clears it.
                SetMgr.PutString("orgSpaceTypeId",m_lists.get(position).base_Id);
                setRefresh();
            }
        });
        m_textOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(EntrepreneurOrgManageActivity.this,OrgActivity.class));
            }
        });
        m_adapterArea = new EntrepreneurOrgManageAdapter(this,m_JoinList,R.layout.list_item_org_joinarea);
        m_listview.setAdapter(m_adapterArea);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EntrepreneurOrgManageActivity.this, SpaceActivity.class);
                //跳转到空间详情
                intent.putExtra("spaceid",m_JoinList.get(position).getM_szUid());
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * Reached from loadData and from grid taps. The dialog opened here is closed in updateUI or in
     * either callback branch of FetchOrgDetail.
     */
    private void setRefresh() {//数据刷新
        if(!m_isFirst) {
            CMTool.progressDialogShow(this, true);
        }else{
            m_isFirst = false;
        }
        FetchOrgDetail();
    }

    private void FetchOrgDetail() {
        // The stored id is empty on the first load and after onDestroy has cleared it; in both
        // cases the request uses the "全部" id "0".
        String spaceTypeId = SetMgr.GetString("orgSpaceTypeId","");
        if(StringUtils.isEmpty(spaceTypeId)){
            spaceTypeId = m_lists.get(0).base_Id;
        }
        // The id must be a decimal number, otherwise parseLong throws a NumberFormatException
        // before any request is sent.
        long spaceType = Long.parseLong(spaceTypeId);
        String m_szProvince = "",m_szCity = "",m_szDistrict = "";
        // If the user is not logged in or has no local user info, province, city and region are
        // sent as empty strings.
        if (m_application.IsLogin()){
            ImsUserInfo imsUserInfo = m_application.GetLocalUserInfo();
            if(imsUserInfo!=null){
                m_szProvince =StringUtils.isEmpty(imsUserInfo.m_szProvince)?"":imsUserInfo.m_szProvince;
                m_szCity =StringUtils.isEmpty(imsUserInfo.m_szCity)?"":imsUserInfo.m_szCity;
                m_szDistrict =StringUtils.isEmpty(imsUserInfo.m_szRegion)?"":imsUserInfo.m_szRegion;
            }
        }
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().FetchOrgDetail(m_szProvince,m_szCity,m_szDistrict, spaceType);
        UtilModel.FetchList( this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<EntrepreneurOrgManageEntity> list= EntrepreneurOrgManageEntity.parse(jsonArray);
                // An empty or missing result leaves the old list and chart as they are; only the
                // progress dialog is dismissed on this path.
                if(!StringUtils.isEmpty(list)) {
                    m_Model = list.get(0);
                    // Both lists are cleared before updateUI appends to them, so repeated
                    // refreshes replace the rows and slices rather than adding to them.
                    m_JoinList.clear();
                    m_listOrgType.clear();
                    updateUI();
                } else {
                    CMTool.progressDialogDismiss();
                }
            }

            @Override
            public void onFailure(String string) {
                // On failure the previous figures, list and chart stay on screen; only the view
                // state is switched and the dialog is closed.
                updateSuccessView();
                CMTool.progressDialogDismiss();

            }
        });
    }

    /**
     * Each missing statistic is shown as "0". The total area gets "㎡", the two rates get "%" and
     * the organization count gets "家", while the settled area and incubation count get no unit.
     */
    private void updateUI() {
        //数据刷新
        m_textSpaceSumArea.setText((StringUtils.isEmpty(m_Model.m_szSpaceSumArea) ? "0" : m_Model.m_szSpaceSumArea) + "㎡");
        m_textEnterArea.setText(StringUtils.isEmpty(m_Model.m_szEnterArea)?"0":m_Model.m_szEnterArea);
        m_textCurrentRate.setText((StringUtils.isEmpty(m_Model.m_szCurrentEnterRate)?"0":m_Model.m_szCurrentEnterRate) +"%");
        m_textFloatRate.setText((StringUtils.isEmpty(m_Model.m_szFloatRate)?"0":m_Model.m_szFloatRate) + "%");
        m_textSpaceCehatchNum.setText(StringUtils.isEmpty(m_Model.m_szSpaceCehatchNum)?"0":m_Model.m_szSpaceCehatchNum);
        m_textSpaceOrgNum.setText((StringUtils.isEmpty(m_Model.m_szSpaceOrgNum)?"0":m_Model.m_szSpaceOrgNum)+"家");
        //空间列表信息解析
        String spacelist = m_Model.m_szSpaces;
        try {
            // m_szSpaces must be a JSON array of objects with spaceId, spacePicture, spaceName,
            // spaceCehatchNum and spaceOrgNum. A missing key throws JSONException and ends the
            // loop. Rows added before it stay in m_JoinList, but notifyDataSetChanged is not
            // reached.
            JSONArray jsonArray = new JSONArray(spacelist);
            for(int i =0;i<jsonArray.length();i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                m_entity = new EntrepreneurOrgJoinListEntity();
                m_entity.m_szUid = obj.getString("spaceId");
                m_entity.m_img = obj.getString("spacePicture");
                m_entity.m_szSpaceName = obj.getString("spaceName");
                m_entity.m_ulFhNum = StringUtils.isEmpty(obj.getString("spaceCehatchNum")) ? "0" : obj.getString("spaceCehatchNum");
                m_entity.m_ulJoinNum = StringUtils.isEmpty(obj.getString("spaceOrgNum")) ? "0" : obj.getString("spaceOrgNum");
                m_JoinList.add(m_entity);
            }
            m_adapterArea.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //更新空间列表
        m_textSpaceNum.setText(m_JoinList.size()==0?"0":""+m_JoinList.size());
        //更新企业类型列表
        String orgType = m_Model.m_szOrgType;
        try {
            // m_szOrgType must be a JSON array of objects with a string "orgType" and a numeric
            // "orgNum". Parsing stops at the first bad object, keeping the types read before it.
            JSONArray jsonArray = new JSONArray(orgType);
            for(int i =0;i<jsonArray.length();i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                m_typeEntity = new EntrepreneurEnterTypeEntity();
                m_typeEntity.m_szOrgType = obj.getString("orgType");
                m_typeEntity.m_ulOrgNum = obj.getLong("orgNum");
                m_listOrgType.add(m_typeEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no organization types, the chart and its caption are hidden and setData is not
        // called, so the hidden chart keeps its previous data.
        if(m_listOrgType.size()==0){
            getViewById(R.id.layout_chat_text).setVisibility(View.GONE);
            getViewById(R.id.layout_chat).setVisibility(View.GONE);
        }else{
            getViewById(R.id.layout_chat_text).setVisibility(View.VISIBLE);
            getViewById(R.id.layout_chat).setVisibility(View.VISIBLE);
            setData();
        }
        // Dismissing here ends the dialog opened by setRefresh on the success path.
        updateSuccessView();
        CMTool.progressDialogDismiss();
    }

    /**
     * Every count is multiplied by 100 before charting. Because the chart uses percent values,
     * each slice shows its share of the total, so this scale does not change the labels. For
     * example, counts 3 and 1 become 300 and 100 and show as 75% and 25%.
     */
    private void setData() {
        ArrayList<PieEntry> entries = new ArrayList<>();


        for (int i = 0; i < m_listOrgType.size(); i++) {
            entries.add(new PieEntry((m_listOrgType.get(i).getM_ulOrgNum()*100L), m_listOrgType.get(i).getM_szOrgType()));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<>();

        // Colors from five templates are joined in a fixed order and holo blue is added last.
        // Slice i takes the color at index i, and MPAndroidChart starts over from the first color
        // when there are more slices than colors.
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // PercentFormatter prints the percent values set up by setUsePercentValues with a "%"
        // sign.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        m_pieChat.setData( data);

        // undo all highlights
        m_pieChat.highlightValues(null);
        // Clearing highlights and invalidating after setData drops any slice selection left from
        // the previous data and redraws the chart.
        m_pieChat.invalidate();
    }

    /**
     * Both selection callbacks are empty, so tapping a slice only highlights it and triggers
     * nothing else.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void onDestroy() {
        // Clearing the stored id makes the next instance of this screen request the "全部" id "0"
        // again. The adapter's event bus registration ends here, before the superclass teardown.
        SetMgr.PutString("orgSpaceTypeId","");
        m_adapterArea.unregisterEventBus();
        super.onDestroy();
    }


}
