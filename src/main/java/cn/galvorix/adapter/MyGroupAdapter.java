/*
 * Lists groups with their name, theme and avatar, using the holder pattern for recycled rows. When
 * the group has an image value, the avatar is loaded from a URL built from Cmd.HttpUrl, the group
 * id, that value and the header number. Otherwise only the header number goes to ImageLoaderUtil.
 */
package cn.galvorix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.ContactsActivity;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
    private ContactsActivity m_context;
    private List<ImsGroupInfo> m_listGroup;
    private MyApplication m_application;

    public MyGroupAdapter(MyApplication application, List<ImsGroupInfo> listGroup,
                          ContactsActivity context) {
        m_listGroup = listGroup;
        m_application = application;
        m_context = context;
    }

    public int getCount() {
        return m_listGroup.size();
    }

    public Object getItem(int position) {
        return m_listGroup.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with no parent, so layout parameters on the root of the XML are
            // ignored.
            convertView = m_context.getLayoutInflater().inflate(R.layout.contact_group_list, null);
            holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImsGroupInfo imsGroupInfo = m_listGroup.get(position);
        holder.m_textName.setText(imsGroupInfo.m_szGroupName);
        // Both texts are set on every bind, so recycled rows show the current group's values.
        holder.m_textTheme.setText(imsGroupInfo.m_szTheme);
        if (!StringUtils.isEmpty(imsGroupInfo.m_szGroupImage)) {
            // Example: id 12, image "abc" and header 3 produce HttpUrl +
            // "v1/image/groupheadericon/12?time=abc&header=3". The values are concatenated without
            // URL encoding.
            String file_url = Cmd.HttpUrl + "v1/image/groupheadericon/" + imsGroupInfo.m_ulGroupID
                    + "?time=" + imsGroupInfo.m_szGroupImage + "&header="
                    + imsGroupInfo.m_ulGroupHeader;
            ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, imsGroupInfo.m_ulGroupHeader,
                    file_url);
        } else {
            // With no image value, the header number alone chooses the avatar.
            ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, imsGroupInfo.m_ulGroupHeader);
        }

        return convertView;
    }

    public final class ViewHolder {
        public ImageView m_imageIcon;
        public TextView m_textName;
        public TextView m_textTheme;
    }
}
