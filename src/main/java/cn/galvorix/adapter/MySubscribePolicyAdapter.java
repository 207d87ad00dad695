/*
 * Binds a list of ImsNewsAlert subscriptions to rows inflated from the layout resource the caller
 * passes in. Each row shows the place and department, the region, the type and a count of new
 * matches. A tap on the cancel area goes to the supplied ICustomListener with code 0, the alert
 * and its position. A row view can be handed back for reuse, so every call to getView sets each
 * field again, visibility included, to clear what the previous item left there.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

/**
 * 我的关注
 */
public class MySubscribePolicyAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<ImsNewsAlert> m_listItems;
    private ICustomListener m_listener;

    public MySubscribePolicyAdapter(
            Context mContext,
            List<ImsNewsAlert> data, int resource,
            ICustomListener listener) {
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        // The caller's list is stored as is, not copied, so changes the caller makes to it show up
        // after notifyDataSetChanged.
        this.m_listItems = data;
        this.m_listener = listener;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout-params of the item layout's root
            // element are not applied.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ImsNewsAlert result = m_listItems.get(position);
        TextView m_textPlace = ViewHolder.get(convertView, R.id.text_place);
        TextView m_textRegion = ViewHolder.get(convertView, R.id.text_region);
        TextView m_textClass = ViewHolder.get(convertView, R.id.text_class);
        TextView m_textNum = ViewHolder.get(convertView, R.id.text_num);
        LinearLayout m_layoutNum = ViewHolder.get(convertView, R.id.layout_num);
        TextView m_tvStatus=ViewHolder.get(convertView,R.id.text_status);
        CheckBox mCbDelete=ViewHolder.get(convertView,R.id.cb_delete);
        LinearLayout mLayoutCancle = ViewHolder.get(convertView, R.id.m_layout_cancle);
        // The background is set on every bind so a reused row never keeps the other drawable: a
        // match count of 0 gives the borderless selector, and any other count gives the
        // subscribe_new selector.
        convertView.setBackgroundDrawable(result.m_ulMatchNum == 0 ? m_Context.getResources().getDrawable(R.drawable.selector_shape_round_sharp_no_border) : m_Context.getResources().getDrawable(R.drawable.selector_subscribe_new));
        //单位和区域都为不限，显示不限系统
        if (result.m_strDepartment.equals("") && result.m_strPlace.equals("")) {
            // An empty string means no restriction here, and equals is called on both fields, so
            // they must be non-null.
            m_textPlace.setText("不限系统");
        } else if (result.m_strDepartment.equals("")) {
            // For example, place "X" with an empty department gives "X-不限部门". An empty place with
            // department "D" falls through to the last branch and gives "-D".
            m_textPlace.setText(result.m_strPlace + "-不限部门");
        } else {
            m_textPlace.setText(result.m_strPlace + "-" + result.m_strDepartment);
        }
        // The count row is hidden when there are no matches. Otherwise it reads, for example,
        // "新增3" for 3.
        m_layoutNum.setVisibility(result.m_ulMatchNum == 0 ? View.GONE : View.VISIBLE);
        m_textNum.setText(String.format("新增%d", result.m_ulMatchNum));
        if (result.m_strType == null || result.m_strType.equals("")) {
            m_textClass.setVisibility(View.GONE);
        } else {
            m_textClass.setVisibility(View.VISIBLE);
            m_textClass.setText(result.m_strType);
        }
        if (result.m_strProvince == null || result.m_strProvince.equals("")) {
            m_textRegion.setVisibility(View.GONE);
        } else {
            m_textRegion.setVisibility(View.VISIBLE);
            // Province, city and district are joined with no separator. The region row is shown
            // only when the province is non-empty.
            m_textRegion.setText(result.m_strProvince + result.m_strCity + result.m_strDistrict);
        }
        //停止接收消息
        mLayoutCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is attached on each bind and captures this call's result and
                // position, so a reused view reports the item it shows now.
                m_listener.onCustomListener(0, result, position);
            }
        });
        return convertView;
    }
}
