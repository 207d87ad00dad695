/*
 * Feeds image entries to a grid, either as one page cut from a larger list or as a whole list
 * without paging. The paged constructor copies items from the start of the page onward, and
 * getCount limits how many of them the grid shows. getView sizes each cell's image and loads the
 * item's m_szImage into it.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.galvorix.R;
import cn.galvorix.model.ServerOrgZizhiEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：公益组织管理下的View页面GridView的Item适配器
 */
public class ViewPagerGridviewItemAdapter extends BaseAdapter {
    private Context m_context;
    private List<ServerOrgZizhiEntity> m_listInfo;

    /**
     * @param context        上下文
     * @param info           数据源
     * @param index          当前组的ID
     * @param pageItemCount  每页Item个数
     */
    public ViewPagerGridviewItemAdapter(Context context, List<?> info, int index, int pageItemCount) {
        m_context = context;
        this.index = index;
        this.pageItemCount = pageItemCount;
        m_listInfo = new ArrayList<ServerOrgZizhiEntity>();
        //总列表大小
        this.totalSize = info.size();
        int list_index = index * pageItemCount;
        // 遍历数据源
        for (int i = list_index; i < info.size(); i++) {
            m_listInfo.add((ServerOrgZizhiEntity) info.get(i));
        }
    }

    /**
     * Unpaged form: the given list is used as it is, through an unchecked cast. pageItemCount
     * stays 0, so getCount reports the full list size.
     */
    public ViewPagerGridviewItemAdapter(Context context, List<?> info){
        m_context = context;
        this.m_listInfo = (List<ServerOrgZizhiEntity>) info;
    }


    private int index;          // 当前组的ID
    private int pageItemCount;  // 每页Item个数
    private int totalSize;      // 总列表大小


    @Override
    public int getCount() {
        // 未分页时显示全部数据
        if (pageItemCount == 0) {
            return m_listInfo.size();
        }
        // Integer division gives the index of the last, possibly partial, page. Example: with 10
        // items and 4 per page, size is 2, so pages 0 and 1 show 4 items and page 2 shows 10 - 8 =
        // 2. With 8 items, page 2 would show 0.
        int size = totalSize / pageItemCount;
        return index == size ? totalSize - (pageItemCount * index) : pageItemCount; //当前页显示的Item个数
    }

    @Override
    public Object getItem(int position) {
        return m_listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.listitem_server_org_gridview_item, null);
        }
        ServerOrgZizhiEntity result = m_listInfo.get(position);
        ImageView m_image = (ImageView) ViewHolder.get(convertView, R.id.image);
        // Sizes the image through CMTool with fixed arguments before the picture is loaded, so
        // every cell, reused or new, gets the same size.
        CMTool.setHeightRelativeLayout(m_context, m_image, 100, 75, 3, 40);
        ImageLoaderUtil.defaultImage(m_image, result.m_szImage);
        return convertView;
    }
}
