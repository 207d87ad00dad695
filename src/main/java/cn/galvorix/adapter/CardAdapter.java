/*
 * Binds ImsUserInfo users to card rows showing header, name, company, position, industry, address,
 * registration time, friend count and distance from the current user. The constructor casts the
 * context to BaseActivity to reach MyApplication, whose stored latitude and longitude act as the
 * current position. getView inflates R.layout.item only for a new view and keeps its child views
 * in the inner ViewHolder tag, so rebinding skips findViewById. getItem returns the user and
 * getItemId returns the position.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class CardAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImsUserInfo> mCardList;
    private MyApplication m_application;

    public CardAdapter(Context context, List<ImsUserInfo> cardList) {
        this.mContext = context;
        this.mCardList = cardList;
        // The context must be a BaseActivity whose application is a MyApplication; any other
        // context throws ClassCastException.
        m_application = (MyApplication) ((BaseActivity) mContext).getApplication();
    }


    /*--------覆写3个重要方法---------*/
    @Override
    public int getCount() {
        return mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);

    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /*---------显示内容的方法------------*/
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent with attachToRoot false keeps the item XML's layout params
            // without adding the view to the parent.
            convertView = inflater.inflate(R.layout.item, parent, false);
            holder = new ViewHolder();
            holder.m_header = (ImageView)convertView.findViewById(R.id.image_head);
            holder.m_name = (TextView)convertView.findViewById(R.id.text_name);
            holder.m_company = (TextView)convertView.findViewById(R.id.text_company);
            holder.m_position = (TextView)convertView.findViewById(R.id.text_position);
            holder.m_industry = (TextView)convertView.findViewById(R.id.text_industry);
            holder.m_address = (TextView)convertView.findViewById(R.id.text_address);
            holder.m_length = (TextView)convertView.findViewById(R.id.text_time);
            holder.m_friend = (TextView)convertView.findViewById(R.id.text_friend);
            holder.m_place = (TextView)convertView.findViewById(R.id.text_place);
            holder.m_other = (LinearLayout) convertView.findViewById(R.id.layout_other);
            holder.m_layoutPlace = (LinearLayout) convertView.findViewById(R.id.layout_place);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        ImsUserInfo imsUserInfo = mCardList.get(position);
        ImageLoaderUtil.setHeader(holder.m_header, imsUserInfo);
        // The real name is preferred and an empty one falls back to the nickname; the other empty
        // fields show the placeholder text instead.
        holder.m_name.setText(StringUtils.isEmpty(imsUserInfo.m_szRealName)?imsUserInfo.m_szNickName :imsUserInfo.m_szRealName);
        holder.m_company.setText(StringUtils.isEmpty(imsUserInfo.m_szCompany)?"未设置" :imsUserInfo.m_szCompany);
        holder.m_position.setText(StringUtils.isEmpty(imsUserInfo.m_szPosition)?"未设置" :imsUserInfo.m_szPosition);
        holder.m_industry.setText(StringUtils.isEmpty(imsUserInfo.m_szIndustry)?"未设置" :imsUserInfo.m_szIndustry);
        holder.m_address.setText(StringUtils.isEmpty(imsUserInfo.m_szAddress)?"未设置" :imsUserInfo.m_szAddress);
        holder.m_length.setText(CMTool.getFormatedTimeCard(imsUserInfo.m_ulRegTime));
        // Distance is shown only when all four coordinates are above zero; zero or negative values
        // hide the place layout.
        if (imsUserInfo.m_lslatitude > 0 && imsUserInfo.m_lslongitude > 0 &&
                m_application.m_ulatitude > 0 && m_application.m_ulongitude > 0) {
            LatLng pt1 = new LatLng(imsUserInfo.m_lslatitude, imsUserInfo.m_lslongitude);
            LatLng pt2 = new LatLng(m_application.m_ulatitude,m_application.m_ulongitude);
            // The result is in metres, matching the 米 suffix. Above 10 it is rounded to a whole
            // number, so 1234.56 shows as 1235; otherwise two decimals are kept, so 7.346 shows as
            // 7.35.
            double distance = DistanceUtil.getDistance(pt1, pt2);
            String dis = "";
            if (distance > 10) {
                dis = String.format("%.0f", distance);
            } else {
                dis = String.format("%.2f", distance);
            }
            holder.m_place.setText(dis + "米");
            holder.m_layoutPlace.setVisibility(View.VISIBLE);
        }
        else {
            holder.m_layoutPlace.setVisibility(View.GONE);
        }
        holder.m_friend.setText(imsUserInfo.m_ulFriendCount + "个");
        // Only the first card shows the other layout. The rest use INVISIBLE, which keeps its
        // space so the card layout does not shift.
        if (position == 0) {
            holder.m_other.setVisibility(View.VISIBLE);
        } else {
            holder.m_other.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    /**
     * Holds the child views of one inflated card; it is stored as the view's tag and read back
     * when the view is recycled.
     */
    class ViewHolder {
        ImageView m_header;
        TextView m_name;
        TextView m_company;
        TextView m_position;
        TextView m_industry;
        TextView m_address;
        TextView m_length;
        TextView m_friend;
        TextView m_place;
        LinearLayout m_other;
        LinearLayout m_layoutPlace;

    }
}
