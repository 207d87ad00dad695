/*
 * Renders ImsNewsWebDatas search hits in a ListView: a name as HTML, a time label built from
 * UpdateTime, and an icon that is hidden when ImagePath is empty. To build the time, getNumbers
 * strips every non-digit from UpdateTime and parses the rest as a long. getView scales that number
 * down when it is longer than 11 digits and passes it to CMTool.getDateTime. The constructor casts
 * the context to BaseActivity, so the adapter must be built with an activity.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeSearchResultListAdapter extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_listContainer;//视图容器
    private int m_itemViewResource;//自订义项视图源
    private MyApplication m_application;
    private List<ImsNewsWebDatas> m_listItems;

    public HomeSearchResultListAdapter(Context mContext, List<ImsNewsWebDatas> data,
                                       int resource) {
        this.m_context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        // Throws ClassCastException if mContext is not a BaseActivity.
        m_application = (MyApplication) ((BaseActivity) m_context)
                .getApplication();
        this.m_listItems = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        TextView m_textName = ViewHolder.get(convertView, R.id.text_title);
        TextView m_textTitle = ViewHolder.get(convertView, R.id.text_content);
        ImageView m_imageIcon = ViewHolder.get(convertView, R.id.image_icon);
        TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
        ImsNewsWebDatas model = m_listItems.get(position);
        // An empty name clears the text explicitly, so a recycled row does not keep an earlier
        // name.
        if (StringUtils.isEmpty(model.Name)) {
            m_textName.setText("");
        } else {
            m_textName.setText(Html.fromHtml(model.Name));
        }
        // A null or empty UpdateTime gives a blank time. "".equals(null) is false, so the order of
        // these two checks cannot throw.
        if ("".equals(model.UpdateTime) || model.UpdateTime == null) {
            m_textTime.setText("");
        } else {
            try {
                // A digit string longer than 11 characters is divided by 1000 first. For example,
                // 1500000000000 (13 digits) becomes 1500000000, while a 10-digit value is passed
                // on unchanged.
                if (String.valueOf(getNumbers(model.UpdateTime)).length() > 11) {
                    m_textTime.setText(CMTool.getDateTime(getNumbers(model.UpdateTime) / 1000));
                } else {
                    m_textTime.setText(CMTool.getDateTime(getNumbers(model.UpdateTime)));
                }
            } catch (NumberFormatException e) {
                m_textTime.setText("");
            }

        }
        String szPic = model.ImagePath;
        // Visibility is set on both branches, so a recycled row whose icon was hidden shows it
        // again when the new item has a path.
        if ("".equals(szPic) || szPic == null) {
            m_imageIcon.setVisibility(View.GONE);
        } else {
            m_imageIcon.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(m_imageIcon, szPic);
        }
        return convertView;
    }

    //提取数字字符串：
    public long getNumbers(String content) {
        // Matches any character that is not an ASCII digit. replaceAll removes them all, so
        // "a1-b2" becomes "12". The pattern is compiled again on every call.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        System.out.println(m.replaceAll("").trim());
        return Long.parseLong(m.replaceAll("").trim());

    }
}
