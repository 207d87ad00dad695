/*
 * Shows a two-level expandable list for PinnedHeaderExpandableListView, with group names as
 * headers and MyConcernModel entries as children. Tapping a child toggles it in a selection list
 * matched by ID, and the row then shows an accept icon or an arrow. The selection list is the
 * caller's own list, stored by reference, so the caller sees each toggle without any callback.
 * Through HeaderAdapter, the list view asks how to draw the pinned header and stores a per-group
 * click status, which is kept in a SparseIntArray.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.model.MyConcernModel;
import cn.galvorix.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

/**
 * 订阅关键词二级列表
 */
public class OrgKeywordAdapter extends BaseExpandableListAdapter implements
        PinnedHeaderExpandableListView.HeaderAdapter {
    private Context m_context;
    private ICustomListener m_listener;
    private ArrayList<String> m_groupData;
    private ArrayList<ArrayList<MyConcernModel>> m_childrenData;
    private LayoutInflater m_inflater;
    /**
     * This empty list is replaced by the constructor argument. It only matters if the caller
     * passes null.
     */
    private ArrayList<MyConcernModel> m_selectList = new ArrayList<>();
    private SparseIntArray groupStatusMap = new SparseIntArray();
    /**
     * This is needed so getHeaderState can ask whether a group is expanded.
     */
    private PinnedHeaderExpandableListView m_listView;

    public OrgKeywordAdapter(ArrayList<ArrayList<MyConcernModel>> childrenData,
                             ArrayList<String> groupData, Context context,PinnedHeaderExpandableListView listView,ICustomListener listener,ArrayList<MyConcernModel> selectList) {
        m_groupData = groupData;
        m_childrenData = childrenData;
        m_context = context;
        m_listView = listView;
        m_inflater = LayoutInflater.from(m_context);
        m_listener = listener;
        m_selectList=selectList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return m_childrenData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Membership is by getM_szID equality, not object identity, so a separate instance with the
     * same ID counts as selected. getM_szID must return non-null for the list entries.
     */
    private boolean isHas(ArrayList<MyConcernModel> list,MyConcernModel concernModel){
        for (MyConcernModel model:list){
            if (model.getM_szID().equals(concernModel.getM_szID()))
                return true;
        }
        return false;
    }

    /**
     * This toggles a model. With list [A, B], tapping B leaves [A] and tapping C gives [A, B, C].
     * The return right after remove stops the for-each loop, so the iterator is never advanced
     * over a list that was just modified.
     */
    private void select(ArrayList<MyConcernModel> list,MyConcernModel concernModel){
        for (MyConcernModel model:list){
            if (model.getM_szID().equals(concernModel.getM_szID())){
                list.remove(model);
                return;
            }
        }
        list.add(concernModel);
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Any exception while binding makes the method return convertView as it stands, which is
        // null if the failure came before inflation.
        try {
            final MyConcernModel model = m_childrenData.get(groupPosition).get(
                    childPosition);
            // A new row stores its looked-up views in a ViewHolder tag, so reused rows skip
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = (LayoutInflater.from(m_context).inflate(
                        R.layout.set_org_list_item, null));
                holder.m_setName = (TextView) convertView
                        .findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView) convertView
                        .findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout) convertView
                        .findViewById(R.id.layout_org);
                holder.m_setTitle = (TextView) convertView
                        .findViewById(R.id.text_org_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is set on every bind from the current selection state, so a reused row
            // never keeps a stale check.
            if (isHas(m_selectList,model)) {
                holder.m_setImage.setImageResource(R.mipmap.accept);
            } else {
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            }
            holder.m_setLayout.setVisibility(View.VISIBLE);
            holder.m_setName.setText(model.getM_szName());
            // The title line in set_org_list_item is never used by this list.
            holder.m_setTitle.setVisibility(View.GONE);
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(m_selectList,model);
                    // This rebinds all visible rows so the icons reflect the new selection.
                    notifyDataSetChanged();
                }
            });

        } catch (Exception ex) {
            return convertView;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return m_childrenData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return m_groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {
            convertView = m_inflater.inflate(
                    R.layout.list_item_org_detail_group, null);
            holder = new ViewHolderGroup();
            holder.m_imageIco = (ImageView) convertView
                    .findViewById(R.id.image_ico);
            holder.m_textName = (TextView) convertView
                    .findViewById(R.id.text_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        // Every group uses the same icon; only the name changes.
        holder.m_imageIco.setImageResource(R.mipmap.org_baseinfo);
        holder.m_textName.setText(m_groupData.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 分类菜单缓存类
     *
     */
    private class ViewHolderGroup {
        private ImageView m_imageIco;// 小图标
        private TextView m_textName;// 名字
    }

    /**
     * PinnedHeaderExpandableListView 绘制分组固定栏时使用
     *
     * @param groupPosition
     * @param childPosition
     * @return 最后一个子项时返回2，分组未展开且childPosition为-1时返回0，其余返回1
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // An empty group has childCount 0, so childPosition -1 matches the first test and returns
        // 2 even when the group is collapsed. With 3 children, position 2 gives 2, position 0
        // gives 1, and -1 on a collapsed group gives 0.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !m_listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The alpha and childPosition arguments are ignored. The header view must contain image_ico
     * and text_name, the same ids used by the group layout.
     */
    @Override
    public void configureHeader(View header, int groupPosition,
                                int childPosition, int alpha) {
        ((ImageView) header.findViewById(R.id.image_ico))
                .setImageResource(R.mipmap.org_baseinfo);
        ((TextView) header.findViewById(R.id.text_name))
                .setText(m_groupData.get(groupPosition));

    }

    /**
     * 记录用户点击后相应groupPosition的分组状态
     *
     * @param groupPosition 当前组编号
     * @param status
     */
    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // A later call for the same group overwrites the earlier status.
        groupStatusMap.put(groupPosition, status);
    }

    /**
     * 获取当前组的状态
     *
     * @param groupPosition
     * @return 存在返回状态，否则返回默认的0
     */
    @Override
    public int getGroupClickStatus(int groupPosition) {
        // A group that was never clicked reports 0.
        return (groupStatusMap.indexOfKey(groupPosition) >= 0) ? groupStatusMap
                .get(groupPosition) : 0;
    }

    /**
     * This holder keeps one child row's views, and it is stored as that row's tag.
     */
    private class ViewHolder {
        public TextView m_setName;
        public ImageView m_setImage;
        public RelativeLayout m_setLayout;
        public TextView m_setTitle;
    }

}
