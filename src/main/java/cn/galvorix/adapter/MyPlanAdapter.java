/*
 * Shows ImsSimplePlan entries as rows with title, planned date range, estimated and invested
 * hours, content and status. Rows come from the layout resource given to the constructor and are
 * reused when the list recycles them, and child views are found through ViewHolder.get.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ImsSimplePlan;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class MyPlanAdapter extends BaseAdapter{

    private Context m_context;
    private LayoutInflater m_listContainer;

    private int m_itemViewResource;// 自定义项视图源
    private List<ImsSimplePlan> m_listItems;

    /**
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged
     * for the rows to update.
     */
    public MyPlanAdapter(Context mContext,List<ImsSimplePlan> data, int resource) {
        this.m_context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = data;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; every text field is set below on each call, so reused rows
        // show no stale values.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        ImsSimplePlan planItem = m_listItems.get(position);

        TextView m_textTitle = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textInfo = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
        TextView m_textContent = ViewHolder.get(convertView, R.id.text_content);
        TextView m_textStatus = ViewHolder.get(convertView, R.id.text_status);

        // 设置文字
        m_textTitle.setText(planItem.m_szTitle);

        // Values are inserted as stored; for example, a start of "A" and an end of "B" give
        // "计划时间：A至B", and a null field prints as "null".
        m_textInfo.setText(String.format("计划时间：%s至%s", planItem.m_szStartDate, planItem.m_szEndDate));

        // With m_szPlanLoad "8" and m_szRealLoad "3", this reads "预估8时  已投入3时".
        m_textTime.setText(String.format("预估%s时  已投入%s时", planItem.m_szPlanLoad, planItem.m_szRealLoad));
        m_textContent.setText(planItem.m_szContent);

        m_textStatus.setText(String.format("计划状态：%s", planItem.m_szStatus));

       return convertView;
    }

}
