/*
 * Displays friend and group search results in a pinned-section list, one SearchFriendModel per
 * row, all in a single row layout. m_szType picks the row form: 0 is a result row whose m_flag
 * chooses plain text, a user or a group, and 1 is a section header that PinnedSectionListView
 * pins. Row views are recycled, so every bind sets the background and visibility again. refresh
 * replaces the list and redraws it.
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

import cn.galvorix.R;
import cn.galvorix.model.SearchFriendModel;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class SearchMyFriendListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Always an ArrayList, because setList is the only writer and stores either the given
     * ArrayList or a new empty one; this is why the cast in getList succeeds.
     */
    private List<SearchFriendModel> m_listItems;

    public void setList(ArrayList<SearchFriendModel> list)
    {
        if (list != null)
            this.m_listItems = list;
        else
            this.m_listItems = new ArrayList<SearchFriendModel>();
    }

    public ArrayList<SearchFriendModel> getList()
    {
        return (ArrayList<SearchFriendModel>) m_listItems;
    }

    public SearchMyFriendListAdapter(Context mContext, ArrayList<SearchFriendModel> data, int resource)
    {
        super();
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        setList(data);
    }

    @Override
    public int getCount()
    {
        return m_listItems.size();
    }

    @Override
    public SearchFriendModel getItem(int position)
    {
        return m_listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }

        TextView textName = (TextView) ViewHolder.get(convertView, R.id.text_nickname);
        TextView textTheme = (TextView) ViewHolder.get(convertView, R.id.text_theme);
        ImageView imageIcon = (ImageView) ViewHolder.get(convertView, R.id.view_header);
        LinearLayout layoutBg = (LinearLayout) ViewHolder.get(convertView, R.id.layout_background);

        SearchFriendModel searchModel = getItem(position);

        if (searchModel.m_szType == 0)
        {
            layoutBg.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
            // A recycled row may have had these views hidden by a text or header row, so they are
            // made visible again before the flag is checked.
            textTheme.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.VISIBLE);
            if (searchModel.m_flag == 0)
            {
                textName.setText(searchModel.m_szText);
                textTheme.setVisibility(View.GONE);
                imageIcon.setVisibility(View.GONE);
            }
            else if (searchModel.m_flag == 1)
            {
                // Nickname and user name are joined with no separator; for example, "Tom" and
                // "tom01" give "Tomtom01".
                textName.setText(searchModel.m_imsUserInfo.m_szNickName + searchModel.m_imsUserInfo.m_szUserName);
                textTheme.setText(searchModel.m_imsUserInfo.m_szTheme);
                ImageLoaderUtil.setHeader(imageIcon, searchModel.m_imsUserInfo);
            }
            else if (searchModel.m_flag == 2)
            {
                textName.setText(searchModel.m_imsGroupInfo.m_szGroupName);
                textTheme.setText(searchModel.m_imsGroupInfo.m_szTheme);
                ImageLoaderUtil.setGroupHeader(imageIcon, searchModel.m_imsGroupInfo.m_ulGroupHeader);
            }
            else
            {
                // For any other flag, the row is drawn as plain text only when its text contains
                // the fixed marker string.
                if (searchModel.m_szText.contains("查看更多"))
                {
                    layoutBg.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                    textName.setText(searchModel.m_szText);

                    textTheme.setVisibility(View.GONE);
                    imageIcon.setVisibility(View.GONE);
                }
            }

        }
        else if (searchModel.m_szType == 1)
        {
            // Header rows get the background colour and lose the theme and icon; their type 1 is
            // what isItemViewTypePinned pins.
            layoutBg.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
            textName.setText(searchModel.m_szText);

            textTheme.setVisibility(View.GONE);
            imageIcon.setVisibility(View.GONE);
        }
        return convertView;

    }

    @Override
    public boolean isItemViewTypePinned(int viewType)
    {
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount()
    {
        // m_szType must be 0 or 1 to fit these two view types.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).m_szType;
    }

    public void refresh(ArrayList<SearchFriendModel> arr)
    {
        setList(arr);
        notifyDataSetChanged();
    }
}
