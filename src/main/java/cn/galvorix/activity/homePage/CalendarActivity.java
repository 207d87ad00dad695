/*
 * Shows policy notices on a collapsible month calendar, with a list under it for one chosen day.
 * The current month's bounds from initVariables are sent in a request, and the returned notices
 * fill m_data, which feeds both the calendar and UpdateListView. UpdateListView copies the notices
 * touching a day into m_dataSelect and labels each one as starting, ongoing or ended relative to
 * today. UpdateUI re-filters the list for a day or, for a month, moves the bounds and fetches
 * again, while m_nRequestSeq lets only the newest request's response take effect. Tapping a row
 * opens CalendarDetailActivity with that row's fields as extras.
 */
package cn.galvorix.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsPolicyNotify;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.calendar.CalendarManager;
import cn.galvorix.view.calendar.CollapseCalendarView;
import cn.galvorix.viewModel.CalendarViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import retrofit2.Call;

/**
 * 日历
 */

public class CalendarActivity extends BaseActivity {
    private ListView m_listCalendar;
    private MyAdapter m_adapter;
    /**
     * All notices fetched for the current month bounds; cleared at the start of each fetch.
     */
    private List<ImsPolicyNotify> m_data;
    /**
     * Subset of m_data shown for the selected day, ordered ended, starting, ongoing; both the
     * adapter and the click handler index into it.
     */
    private List<ImsPolicyNotify> m_dataSelect;
    private CollapseCalendarView m_CalendarView;
    /**
     * Bounds of the month being fetched, computed by CMTool; UpdateUI replaces them when a month
     * is chosen.
     */
    private long m_ulStartTime;
    private long m_ulEndTime;
    /**
     * Incremented for each fetch; each callback compares its captured value with it, so responses
     * to superseded requests are dropped.
     */
    private int m_nRequestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_calendar;
    }

    /**
     * 初始化activity的变量
     */
    protected void initVariables(){
        m_data = new ArrayList<>();
        m_dataSelect = new ArrayList<>();
        m_adapter = new MyAdapter();
        LocalDate date = LocalDate.now();
        int nYear = date.getYear();
        int nMonth = date.getMonthOfYear();
        m_ulStartTime = CMTool.getMonthStartDay(nYear, nMonth);
        m_ulEndTime = CMTool.getMonthEndDay(nYear, nMonth);
    }

    /**
     * 初始化activity的控件
     */
    @Override
    protected void initViews(Bundle savedInstanceState){
        setTitle("项目日历");
        setHiddenTitleView();
        findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });
        m_listCalendar = (ListView) findViewById(R.id.list_calendar);
        m_listCalendar.setAdapter(m_adapter);
        CalendarManager manager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().minusYears(5), LocalDate.now().plusYears(5));
        m_CalendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        m_CalendarView.init(manager);
        m_listCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes m_dataSelect, the filtered list the adapter shows, not
                // m_data.
                ImsPolicyNotify item = m_dataSelect.get(position);
                // String.format never returns null and prints a null field as "null", so the
                // fallback runs only when province and city are both empty strings; it strips "|"
                // from the department and stores the result back into the item.
                String strArea = String.format("%s%s", item.m_szProvince, item.m_szCity);
                if(strArea == null || strArea.equals(""))
                {
                    item.m_szDepartment = item.m_szDepartment.replace("|", "");
                    strArea = item.m_szDepartment;
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                // Times are in seconds; multiplying by 1000L yields milliseconds in long
                // arithmetic, and the range is shown as start-end in yyyy.MM.dd form.
                Date dateStart = new Date(item.m_ulStartTime * 1000L);
                Date dateEnd = new Date(item.m_ulEndTime * 1000L);
                String strStartTime = format.format(dateStart);
                String strEndTime = format.format(dateEnd);
                String strTimeString = String.format("%s-%s", strStartTime, strEndTime);
                Intent intent = new Intent(CalendarActivity.this, CalendarDetailActivity.class);
                // These are the keys CalendarDetailActivity reads; "type" carries the status label
                // that UpdateListView last wrote into the item.
                intent.putExtra("policyid", item.m_szPolicyID);
                intent.putExtra("area", strArea);
                intent.putExtra("time", strTimeString);
                intent.putExtra("url", item.m_szUrl);
                intent.putExtra("type", item.m_szType);
                intent.putExtra("title", item.m_szNotice);
                intent.putExtra("remark", item.m_szRemark);
                CalendarActivity.this.startActivity(intent);
                CalendarActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * 加载成功后更新UI
     */
    @Override
    protected void loadData(){
        // updateSuccessView is called as soon as GetPolicyNotifyList returns, whatever the outcome
        // of the request it issued.
        GetPolicyNotifyList();
        updateSuccessView();
    }


    private void GetPolicyNotifyList(){
        // Clearing here makes the callback's addAll replace the previous bounds' data rather than
        // extend it.
        m_data.clear();
        // Pre-increment gives this request its own number; any later call bumps the field, so this
        // callback's check then fails.
        final int nSeq = ++m_nRequestSeq;
        Call call = UtilHttpRequest.getICalendar().FetchPolicyNotifyList(m_ulStartTime, m_ulEndTime);
        CalendarViewModel.FetchPolicyNoticeList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                // A response to an older request than the latest one is ignored.
                if(nSeq != m_nRequestSeq) return;
                // Both branches rebuild today's list and redraw the calendar; only the non-empty
                // branch adds the results first.
                if(!StringUtils.isEmpty(result)){
                    m_data.addAll(result);
                    LocalDate date = LocalDate.now();
                    UpdateListView(date.toString());
                    m_CalendarView.populateLayout(m_data);
                }else {
                    LocalDate date = LocalDate.now();
                    UpdateListView(date.toString());
                    m_CalendarView.populateLayout(m_data);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if(nSeq != m_nRequestSeq) return;
                // Only the Cmd.HttpResultEmpty failure refreshes the views, which then show an
                // empty month; any other error leaves them as they were, with m_data already
                // cleared.
                if(errorMessage!=null&&errorMessage.equals(Cmd.HttpResultEmpty)){
                    LocalDate date = LocalDate.now();
                    UpdateListView(date.toString());
                    m_CalendarView.populateLayout(m_data);
                }
            }
        });
    }

    /**
     * When bDay is true, strDate is a day as yyyy-MM-dd; otherwise only its first two
     * "-"-separated fields are read as year and month, and the month's bounds are replaced before
     * fetching again. A null or empty string is ignored.
     */
    public void UpdateUI(String strDate, boolean bDay)
    {
        if(strDate == null || strDate.equals("")) return;
        if(bDay)
        {
            UpdateListView(strDate);
        }else{
            String spDate[] = strDate.split("-");
            int nYear = Integer.parseInt(spDate[0]);
            int nMonth = Integer.parseInt(spDate[1]);
            m_ulStartTime = CMTool.getMonthStartDay(nYear, nMonth);
            m_ulEndTime = CMTool.getMonthEndDay(nYear, nMonth);
            GetPolicyNotifyList();
        }
        // In the month branch GetPolicyNotifyList has just cleared m_data, so unless its callback
        // already ran, the calendar is redrawn without notices until the response fills it again.
        m_CalendarView.populateLayout(m_data);
    }

    /**
     * strSelectTime must be yyyy-MM-dd because both SimpleDateFormat and LocalDate.parse read it.
     * All four bounds are local midnights: today, tomorrow, the selected day and the day after it.
     */
    private void UpdateListView(String strSelectTime){
        m_dataSelect.clear();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try{
            Date dataFace = sf.parse(LocalDate.now().toString());
            long ulTimeFace = dataFace.getTime();
            Date dataCurrent = sf.parse(strSelectTime);
            long ulTimeCurrent = dataCurrent.getTime();
            long ulTimeFaceNext = LocalDate.now().plusDays(1).toDate().getTime();
            long ulTimeNext = LocalDate.parse(strSelectTime).plusDays(1).toDate().getTime();
            List<ImsPolicyNotify> dataStart = new ArrayList<>();
            List<ImsPolicyNotify> dataGoing = new ArrayList<>();
            List<ImsPolicyNotify> dataEnd = new ArrayList<>();
            for(ImsPolicyNotify item : m_data){
                Date dateStart = new Date(item.m_ulStartTime * 1000L);
                Date dateEnd = new Date(item.m_ulEndTime * 1000L);
                long ulTimeStart = dateStart.getTime();
                long ulTimeEnd = dateEnd.getTime();
                // Only items whose interval touches the selected day are shown. Each is labelled by
                // where today falls: it starts today, it is ongoing, or it has ended. Items that
                // start after today get no label and are dropped.
                if(ulTimeStart < ulTimeNext && ulTimeEnd >= ulTimeCurrent){
                    // Example: the selected day is today and an item runs from yesterday's
                    // midnight to today's midnight. It touches today because its end equals the
                    // selected day's start, and it did not start today. Today's midnight is not
                    // after its end, so it is labelled 申报中.
                    if(ulTimeStart >= ulTimeFace && ulTimeStart < ulTimeFaceNext) {
                        // The label is written into the shared item, so the adapter and the detail
                        // screen read whatever the latest filtering assigned; dropped items keep
                        // their earlier label.
                        item.m_szType = "开始";
                        dataStart.add(item);
                    } else if(ulTimeFace >= ulTimeStart && ulTimeFace <= ulTimeEnd){
                        item.m_szType = "申报中";
                        dataGoing.add(item);
                    } else if(ulTimeFace > ulTimeEnd){
                        item.m_szType = "截止";
                        dataEnd.add(item);
                    }
                }
            }
            // Display order is ended, then starting today, then ongoing, and each group keeps
            // m_data's order.
            for(ImsPolicyNotify item : dataEnd){
                m_dataSelect.add(item);
            }
            for(ImsPolicyNotify item : dataStart){
                m_dataSelect.add(item);
            }
            for(ImsPolicyNotify item : dataGoing){
                m_dataSelect.add(item);
            }
            m_adapter.notifyDataSetChanged();
        }catch (ParseException e)
        {
            // A selected date that SimpleDateFormat cannot parse is only printed, and m_dataSelect
            // stays cleared.
            e.printStackTrace();
        }
    }

    private class MyAdapter extends BaseAdapter{

        /**
         * Shared holder field, reset on every getView so it never carries the previous row's
         * views.
         */
        private ViewHolder holder = null;

        @Override
        public int getCount() {
            return m_dataSelect.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImsPolicyNotify item = m_dataSelect.get(position);
            holder = null;
            // A recycled row reuses the views cached in its tag, while a new row is inflated and
            // its views are cached once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CalendarActivity.this).inflate(R.layout.calendar_item, null);
                holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.m_textArea = (TextView) convertView.findViewById(R.id.text_area);
                holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
                holder.m_imageStatus = (ImageView) convertView.findViewById(R.id.image_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_textName.setText(item.m_szNotice);
            // Same area fallback as the click handler, which also writes the stripped department
            // back into the item.
            String strArea = String.format("%s%s", item.m_szProvince, item.m_szCity);
            if(strArea != null && !strArea.equals("")) {
                holder.m_textArea.setText(strArea);
            } else {
                item.m_szDepartment = item.m_szDepartment.replace("|", "");
                holder.m_textArea.setText(item.m_szDepartment);
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            Date dateStart = new Date(item.m_ulStartTime * 1000L);
            Date dateEnd = new Date(item.m_ulEndTime * 1000L);
            String strStart = format.format(dateStart);
            String strEnd = format.format(dateEnd);
            String strTimeString = String.format("%s-%s", strStart, strEnd);
            holder.m_textTime.setText(strTimeString);
            holder.m_textStatus.setText(item.m_szType);
            // The icon follows the label UpdateListView assigned, and the text view shows the
            // label itself.
            if(item.m_szType != null)
            {
                if(item.m_szType.equals("开始")) {
                    holder.m_imageStatus.setImageResource(R.mipmap.calendar_start);
                } else if(item.m_szType.equals("申报中")) {
                    holder.m_imageStatus.setImageResource(R.mipmap.calendar_going);
                } else if(item.m_szType.equals("截止")) {
                    holder.m_imageStatus.setImageResource(R.mipmap.calendar_end);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView m_textName;
            public TextView m_textArea;
            public TextView m_textTime;
            public TextView m_textStatus;
            public ImageView m_imageStatus;
        }
    }

}
