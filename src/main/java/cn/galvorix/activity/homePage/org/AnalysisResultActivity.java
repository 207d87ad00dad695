/*
 * Shows a benchmarking table: one row per selected keyword, with columns for the main area
 * followed by each comparison area, where every later column adds the percent change against the
 * first. Category, time, main area, areas and keys come from intent extras. loadData joins the IDs
 * into comma-terminated lists, requests the values, and regroups the reply into one map per
 * keyword, keyed by area name. The header and each row hold a CHScrollView, all kept in
 * mHScrollViews, and onScrollChanged scrolls every one except mTouchView so the columns move
 * together.
 */
package cn.galvorix.activity.homePage.org;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.BenchmarkingTypeModel;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class AnalysisResultActivity extends BaseActivity {
    /**
     * Horizontal scrollers that move together, header first; addHViews adds a row scroller on
     * every getView call.
     */
    protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
    /**
     * Scroller the finger last touched, set by CHScrollView; it drives the others and is skipped
     * when they are synced.
     */
    public HorizontalScrollView mTouchView;

    private ListView mListView;
    private MyAdapter m_adapter;

    /**
     * One map per keyword: "title" holds the keyword name, and each area name holds that area's
     * value string.
     */
    private List<Map<String, String>> m_list = new ArrayList<>();
    /**
     * Column headings in display order, main area first; getView looks up each cell's value by the
     * heading at the same index.
     */
    private List<String> m_listTitle = new ArrayList<>();

    /**
     * Defaults to 0 when the "time" extra is absent.
     */
    private int m_nTime = 0;//对标时间
    private String m_szCategory;//对标类型
    private BenchmarkingTypeModel m_area;
    private ArrayList<BenchmarkingTypeModel> m_areaList = new ArrayList<>();
    private ArrayList<BenchmarkingTypeModel> m_keyList = new ArrayList<>();

    public LinearLayout m_layoutTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_analysis_result;
    }

    @Override
    protected void initVariables() {
        m_nTime = getIntent().getIntExtra("time", 0);
        m_szCategory = getIntent().getStringExtra("category");
        m_area = getIntent().getParcelableExtra("area");
        m_areaList = getIntent().getParcelableArrayListExtra("areas");
        m_keyList = getIntent().getParcelableArrayListExtra("keys");

        // A missing category, main area, area list or key list shows a toast and finishes the
        // screen.
        if (StringUtils.isEmpty(m_szCategory) || m_area == null || StringUtils.isEmpty(m_areaList) || StringUtils.isEmpty(m_keyList)) {
            toast("系统异常，请重试！");
            finish();
        }
        m_adapter = new MyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("对标结果");

        //获取头部的scrollview
        CHScrollView headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);
        m_layoutTitle = (LinearLayout) findViewById(R.id.layout_title);

        //添加头部和内容的scrollview到list中，当list滚动的时，同时滚动
        mHScrollViews.add(headerScroll);
        //设置标题栏的文字及样式
        m_listTitle.add(m_area.getM_szName());

        for (int i = 0; i < m_areaList.size(); i++) {
            m_listTitle.add(m_areaList.get(i).getM_szName());
        }

        for (int i = 0; i < m_listTitle.size(); i++) {
            String title = m_listTitle.get(i);

            // Header cells use the same text item layout that getView uses for data cells.
            View view = LayoutInflater.from(this).inflate(R.layout.analysis_result_text_item, null);
            TextView textView = (TextView) view.findViewById(R.id.text_conten);
            textView.setText(title);
            textView.setTextColor(getResources().getColor(R.color.black));
            m_layoutTitle.addView(view);
        }

        mListView = (ListView) findViewById(R.id.scroll_list);
        mListView.setAdapter(m_adapter);
    }

    public void addHViews(final CHScrollView hScrollView) {
        // A new row scroller takes the offset of the last registered one; the scroll is posted to
        // the list view so it runs on a later pass of the UI thread, not inside getView.
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            CHScrollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }

        // Recycled rows pass through here again on each getView, so the same scroller can appear
        // in the list more than once.
        mHScrollViews.add(hScrollView);
    }

    @Override
    protected void loadData() {
        // Example: main area "11" and areas "12" and "13" give "11,12,13,"; keys are joined the
        // same way, each followed by a comma.
        String szAreaID = "";
        szAreaID += m_area.getM_szID() + ",";
        for (int i = 0; i < m_areaList.size(); i++) {
            szAreaID += m_areaList.get(i).getM_szID() + ",";
        }

        String szKeys = "";
        for (int i = 0; i < m_keyList.size(); i++) {
            szKeys += m_keyList.get(i).getM_szID() + ",";
        }

        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchMarkValue(m_szCategory, szAreaID, szKeys, m_nTime, "", "");

        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<CmdPacket> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each reply element is a string parsed by CmdPacket; its keywordname,
                    // areaname and value attributes are read below.
                    String strJson = (String) jsonArray.get(i);

                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(strJson);
                    list.add(cmdPacket);
                }

                // For each key, values whose keywordname matches the key name are stored under
                // their areaname; a later packet for the same area overwrites an earlier one, and
                // areas with no packet stay absent and show "暂无".
                for (int i = 0; i < m_keyList.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("title", m_keyList.get(i).getM_szName());

                    for (CmdPacket cmd : list) {
                        if (cmd.GetAttrib("keywordname").equals(m_keyList.get(i).getM_szName())) {
                            map.put(cmd.GetAttrib("areaname"), cmd.GetAttrib("value"));
                        }
                    }

                    m_list.add(map);
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String str) {
                // A failed request still shows the success view, with an empty table.
                updateSuccessView();
            }
        });
    }

    /**
     * Called by the touched CHScrollView with its new offsets, which are passed on unchanged to
     * every other scroller.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (CHScrollView scrollView : mHScrollViews) {
            //防止重复滑动
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    private class MyAdapter extends BaseAdapter {
        private ViewHolder holder = null;
        /**
         * Base for cell view ids, in seconds since the epoch at adapter creation; cell i gets id
         * m_nID + i, which lets recycled rows find their existing cells with findViewById.
         */
        private int m_nID = (int)(new Date().getTime() / 1000);

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(AnalysisResultActivity.this).inflate(R.layout.analysis_result_item, null);

                holder.m_textTitle = (TextView) convertView.findViewById(R.id.item_title);
                holder.m_scrollview = (CHScrollView) convertView.findViewById(R.id.item_scroll);
                holder.m_layout = (LinearLayout) convertView.findViewById(R.id.layout_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            addHViews(holder.m_scrollview);

            Map<String, String> map = m_list.get(position);

            holder.m_textTitle.setText(map.get("title"));

            double dFirst = 0;
            // i runs from 1 to the number of headings; cell i shows the value for heading i - 1.
            for (int i = 1; i < m_listTitle.size() + 1; i++) {
                View view;
                // A recycled row that already has at least i cells reuses cell i; otherwise a new
                // cell is inflated and added.
                if (holder.m_layout.getChildCount() > i - 1) {
                    view = convertView.findViewById(m_nID + i);
                } else {
                    view = LayoutInflater.from(AnalysisResultActivity.this).inflate(R.layout.analysis_result_text_item, null);
                    view.setId(m_nID + i);
                    holder.m_layout.addView(view);
                }

                TextView textView = (TextView) view.findViewById(R.id.text_conten);

                String szTitle = m_listTitle.get(i - 1);
                String szValue = map.get(szTitle);

                if (szValue == null || szValue.length() == 0) {
                    textView.setText("暂无");
                } else {
                    if (i == 1) {
                        // The first column is the baseline for the percentages of the later
                        // columns.
                        dFirst = Double.parseDouble(szValue);
                        textView.setText(szValue);
                    } else {
                        double dSecond = Double.parseDouble(szValue);

                        if (dFirst == 0) {
                            textView.setText(szValue);
                        } else {
                            // Example: a baseline of 200 and a value of 250 give 0.25, shown as
                            // "250(+25%)"; 150 gives "150(-25%)". The int cast truncates toward
                            // zero, so 0.129 shows 12. If the baseline is 0 or missing, dFirst
                            // stays 0 and later values show without a percentage.
                            double dResult = (dSecond - dFirst) / dFirst;
                            textView.setText(szValue + "(" + (dResult > 0 ? "+" : "") + (int)(dResult * 100) + "%)");
                        }
                    }
                }
            }

            return convertView;
        }
    }

    private class ViewHolder {
        public TextView m_textTitle;
        public CHScrollView m_scrollview;
        public LinearLayout m_layout;
    }
}
