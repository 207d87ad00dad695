/*
 * Shows the user's withdrawal records as a list that refreshes on pull-down and loads further
 * pages on pull-up, ten records per request, and opens a detail screen when a row is tapped. Both
 * the first load and pull-to-refresh reset the offset and set the refresh flag, while pull-up
 * keeps the offset so the next page follows the rows already shown. Each successful response
 * clears the shared list only if a refresh is pending, then appends the page, moves the offset on
 * by the page size, and uses that size to decide whether more pages can be loaded. The adapter
 * reads the same list directly to draw each row.
 */
package cn.galvorix.activity.mine.wealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IMyWealth;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.RedEnvelopeGetMoney;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.MyWealthViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 提现记录列表
 */

public class EncashmentRecordListActivity extends BaseActivity {
    private PullRefreshListView m_listview;
    private MyAdapter m_adapter;
    /**
     * Shared by the request callback, which fills it, and by the adapter and click handler, which
     * read it; rows build up page after page and are removed only when a refresh response arrives.
     */
    private List<RedEnvelopeGetMoney> m_lists = new ArrayList<RedEnvelopeGetMoney>();
    /**
     * Start index sent with each request; it grows by the number of rows received, so with full
     * pages it goes 0, 10, 20.
     */
    private int m_nIndex = 0;
    /**
     * When true, the next successful response replaces the list instead of appending to it; the
     * callback sets it back to false once it has been used.
     */
    private boolean m_bIsRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_newsalert_list;
    }

    @Override
    protected void initVariables() {
        m_adapter = new MyAdapter(this);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("提现记录");
        m_listview = (PullRefreshListView) findViewById(R.id.list_news);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the record id is passed on, and the detail screen fetches the full record
                // itself.
                RedEnvelopeGetMoney redEnvelopeGetMoney = m_lists.get(position);
                Intent intent = new Intent(EncashmentRecordListActivity.this,EncashmentRecordViewActivity.class);
                intent.putExtra("getmoneyid", redEnvelopeGetMoney.m_ulGetMoneyID);
                jumpActivity(intent);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }
            @Override
            public void onLoad() {
                // The offset is left as it is, so this request continues after the rows already
                // loaded.
                m_bIsRefresh = false;
                FetchEncashmentRecordList();
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    //重新加载Data
    private void setRefresh() {
        // Restarts paging from the first record; the old rows are cleared only when the response
        // arrives.
        m_nIndex = 0;
        m_bIsRefresh = true;
        FetchEncashmentRecordList();
    }

    /**
     * 提现记录列表
     */
    private void FetchEncashmentRecordList(){
        IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
        String sIndex = m_nIndex +"";
        // The page size here must stay equal to the threshold in setMore, which treats fewer than
        // 10 rows as the last page.
        String sCount = "10";
        String sSessionId = ((MyApplication)getApplication()).m_szSessionId;
        Call<Object> call = iMyWealth.FetchEncashmentInfoList(sIndex,sCount,sSessionId);
        MyWealthViewModel.FetchEncashmentInfoList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                updateSuccessView();
                System.out.println("list:::"+list.size());
                // Because clearing waits for the response, the old rows stay visible during a
                // refresh, and a failed refresh leaves them in place.
                if (m_bIsRefresh){
                    m_bIsRefresh = false;
                    m_lists.clear();
                }
                // Ends both the refresh and the load-more indicators, whichever one started the
                // request.
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)){
                    m_lists.addAll(list);
                    // For example, an offset of 10 and a page of 7 rows gives 17 for the next
                    // load.
                    m_nIndex += list.size();
                }
                m_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(String message) {
                // On failure the list and offset are unchanged, so a later pull-up asks for the
                // same page again.
                updateSuccessView();
                onRefreshComplete();
                if (message != null && message.equals(Cmd.HttpResultEmpty)){
                }
            }
        });
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A page of 10 or more rows may mean more exist, so pull-up stays enabled; a page of 7 turns
     * it off. A null result keeps has-more set but does not change whether pull-up is enabled.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * getItem and getItemId return placeholders, so the click handler reads the record from
     * m_lists by position instead.
     */
    private class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_lists.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated once, and its views are kept in a holder
            // stored as the tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_encashment_record_list, null);
                holder.m_textEncashmentMoney = (TextView) convertView.findViewById(R.id.text_encashment_money);
                holder.m_textState = (TextView) convertView.findViewById(R.id.text_state);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            DecimalFormat df = new DecimalFormat("######0.00");
            // The amount arrives as text and is shown with two decimals, so "12.5" becomes
            // "12.50"; text that is not a number throws NumberFormatException.
            double dMoney = Double.parseDouble(m_lists.get(position).m_szGetMoney.toString());
            holder.m_textEncashmentMoney.setText("提现金额："+df.format(dMoney));
            holder.m_textTime.setText(CMTool.getNewsFormatedTime(m_lists.get(position).m_ulEnchashmentDate));
            // State 0 means in progress and 1 means success; any other value is shown as failed.
            long ulState = m_lists.get(position).m_ulState;
            if (ulState == 0) {//正在提现中
                holder.m_textState.setText("正在提现中");
                holder.m_textState.setTextColor(getResources().getColor(R.color.selector_gray_text_color));
            } else if (ulState == 1) {
                holder.m_textState.setText("提现成功");
                holder.m_textState.setTextColor(getResources().getColor(R.color.green));
            } else { //提现失败
                holder.m_textState.setText("提现失败");
                holder.m_textState.setTextColor(getResources().getColor(R.color.red));
            }
            return convertView;
        }

        private final class ViewHolder{
            public TextView m_textEncashmentMoney;
            public TextView m_textState;
            public TextView m_textTime;
        }
    }
}
