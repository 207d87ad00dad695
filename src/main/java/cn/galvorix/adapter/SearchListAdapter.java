/*
 * Shows search entries as list rows, one SearchModel per row, each row holding a type label, a
 * content text and an icon. getView reuses the incoming row view when there is one and otherwise
 * inflates the layout from the constructor. It then fills the three child views from the model at
 * that position.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.SearchModel;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class SearchListAdapter extends BaseAdapter
{
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * The caller's list is stored by reference, so getCount reads its current size each time it is
     * called.
     */
    private List<SearchModel> m_listItems;

    public SearchListAdapter(Context mContext, List<SearchModel> data, int resource)
    {
        super();
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
    }

    @Override
    public int getCount()
    {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The inflated layout must contain text_search_type, text_search_content and
            // image_icon, because the lines below look them up by those ids.
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }
        SearchModel searchModel = (SearchModel) m_listItems.get(position);

        TextView textType = (TextView) ViewHolder.get(convertView, R.id.text_search_type);
        TextView textContent = (TextView) ViewHolder.get(convertView, R.id.text_search_content);
        ImageView imageIcon = (ImageView) ViewHolder.get(convertView, R.id.image_icon);
        textContent.setText(searchModel.m_szContent);
        textType.setText(searchModel.m_szType);
        // m_nImage is passed as a drawable resource id, not as a URL or bitmap.
        imageIcon.setImageResource(searchModel.m_nImage);

        return convertView;

    }
}
