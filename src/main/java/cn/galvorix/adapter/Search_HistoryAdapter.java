/*
 * Lists saved search strings, each row showing the text and a delete icon. Clicking the icon
 * reports that row through the ICustomListener given to the constructor. The adapter itself never
 * changes the list, so any change is left to that listener.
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
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.utils.ViewHolder;

import java.util.List;

public class Search_HistoryAdapter extends BaseAdapter
{
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<String> m_listItems;
    private ICustomListener m_listener;

    public Search_HistoryAdapter( Context context, List<String> data, int resource, ICustomListener listener)
    {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = resource;
        this.m_listItems = data;
        m_listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            // Inflating against the parent without attaching to it lets the row keep the layout
            // parameters from its root element.
            convertView = m_listContainer.inflate(m_itemViewResource, parent, false);
        }

        TextView m_name = (TextView)ViewHolder.get(convertView, R.id.m_name);
        ImageView m_del = (ImageView)ViewHolder.get(convertView, R.id.m_del);

        final String result = m_listItems.get(position);

        m_name.setText(result);

        // A new click listener is set on every bind, so a recycled row reports the string and
        // position of the row it currently shows.
        m_del.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Event code 0 is passed on together with the history string and its position.
                m_listener.onCustomListener(0, result, position);
            }
        });
        return convertView;
    }
}
