/*
 * Shows an organisation's details as an expandable list of three fixed sections: 0 basic info, 1
 * contact and 2 about. Each section has a single child row whose layout and holder depend on the
 * section index. Section titles come from the group list, and each child row reads its texts from
 * the matching inner list of childrenData at fixed indexes. The given list view is asked for
 * expansion state so that getHeaderState and configureHeader can drive its pinned header. Taps on
 * contact rows go to the supplied listener, and a click status per group is stored for the list
 * view to read back.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    private ArrayList<String> m_groupData;			//组表
    private ArrayList<ArrayList<String>> m_childrenData;		//子表
    private Context m_context;						//上下文	（Context）
    private LayoutInflater m_inflater = null;		//视图容器
    private PinnedHeaderExpandableListView m_listView;
    private ICustomListener m_listener;				//回调
    /**
     * Keys are group positions; a group that was never set reads back as status 0 through
     * getGroupClickStatus.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();   // 组列表展开和收起的状态
    
    /**
     * 本类自定义的的构造函数
     */
    public PinnedHeaderExpandableAdapter(ArrayList<ArrayList<String>> childrenData,
    		ArrayList<String> groupData, Context context, PinnedHeaderExpandableListView listView, ICustomListener listener) {
    	m_groupData  = groupData;
        m_childrenData = childrenData;
        m_context = context;
        m_listView = listView;
        m_inflater = LayoutInflater.from(m_context);
        m_listener = listener;
    }
    
    /**
     * 单个子项中的所有数据项，默认只有一个
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	// Returns the group's whole inner list instead of one string, because each group has
    	// exactly one child row and that row shows every value in the list.
    	return m_childrenData.get(groupPosition);
    }
    
    /**
     * 每个子项的 ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
    
    /**
     * 每个子项所需要的视图显示
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	// Any exception thrown while binding, such as an inner list shorter than the indexes read
    	// below, is caught, and the view is returned as far as it was filled.
    	try{
    		ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;
            // Each group inflates its own layout and holder, so a recycled view is only valid for
            // the same group; getChildType keeps recycled child views within their group.
            if(convertView == null){
            	if( groupPosition == 0 ){	//基本信息
            		convertView = m_inflater.inflate(R.layout.list_item_org_detail_child_info, null);
            		holder1 = new ViewHolder1();
            		holder1.m_textIndustry = (TextView)convertView.findViewById(R.id.text_industry);
            		holder1.m_textTechfield = (TextView)convertView.findViewById(R.id.text_techfield);
            		holder1.m_textScope = (TextView)convertView.findViewById(R.id.text_scope);
            		holder1.m_textRegaddress = (TextView)convertView.findViewById(R.id.text_regaddress);
            		convertView.setTag(holder1);
            	}else if( groupPosition == 1 ){	//联系方式
            		convertView = m_inflater.inflate(R.layout.list_item_org_detail_child_contact, null);
            		holder2 = new ViewHolder2();
            		holder2.m_textCorpname = (TextView)convertView.findViewById(R.id.text_corpname);
            		holder2.m_textEmail = (TextView)convertView.findViewById(R.id.text_email);
            		holder2.m_textPhone = (TextView)convertView.findViewById(R.id.text_phone);
            		holder2.m_textTelphone = (TextView)convertView.findViewById(R.id.text_telphone);
            		holder2.m_layoutEmail = (LinearLayout)convertView.findViewById(R.id.layout_email);
            		holder2.m_layoutPhone = (LinearLayout)convertView.findViewById(R.id.layout_phone);
            		holder2.m_layoutTelphone = (LinearLayout)convertView.findViewById(R.id.layout_telphone);
            		holder2.m_textOnline = (TextView)convertView.findViewById(R.id.text_online);
            		holder2.m_layoutOnline = (LinearLayout)convertView.findViewById(R.id.layout_online);
            		convertView.setTag(holder2);
            	}else if( groupPosition == 2 ){	//关于我们
            		convertView = m_inflater.inflate(R.layout.list_item_org_detail_child_about, null);
            		holder3 = new ViewHolder3();
            		holder3.m_textIntro = (TextView)convertView.findViewById(R.id.text_intro);
            		convertView.setTag(holder3);
            	}
            }else {
            	if( groupPosition == 0 ){	//基本信息
            		holder1 = (ViewHolder1) convertView.getTag();
            	}else if( groupPosition == 1 ){//联系方式
            		holder2 = (ViewHolder2)convertView.getTag();
            	}else if( groupPosition == 2 ){//关于我们
            		holder3 = (ViewHolder3)convertView.getTag();
            	}
            }
            // Binding reads fixed slots. Group 0 needs at least four strings, group 1 at least
            // five and group 2 at least one; a shorter list throws inside the try and leaves the
            // rest of the row unset.
            if( groupPosition == 0 ){	//基本信息
            	holder1.m_textIndustry.setText(m_childrenData.get(0).get(0));
            	holder1.m_textTechfield.setText(m_childrenData.get(0).get(1));
            	holder1.m_textScope.setText(m_childrenData.get(0).get(2));
            	holder1.m_textRegaddress.setText(m_childrenData.get(0).get(3));
            }else if( groupPosition == 1 ){	//联系方式
            	holder2.m_textCorpname.setText(m_childrenData.get(1).get(0));
            	holder2.m_textEmail.setText(m_childrenData.get(1).get(1));
            	holder2.m_textPhone.setText(m_childrenData.get(1).get(2));
            	holder2.m_textTelphone.setText(m_childrenData.get(1).get(3));
            	holder2.m_textOnline.setText(m_childrenData.get(1).get(4));
            	
            	// Listeners are attached again on every bind and read the value from childrenData
            	// at click time, so a tap reports the current data. The first argument tells which
            	// field was tapped (0 email, 1 phone, 2 telephone, 3 online), and the last
            	// argument is always 0.
            	holder2.m_layoutEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_listener.onCustomListener(0, m_childrenData.get(1).get(1), 0);
					}
				});
            	holder2.m_layoutPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_listener.onCustomListener(1, m_childrenData.get(1).get(2), 0);
					}
				});
            	holder2.m_layoutTelphone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_listener.onCustomListener(2, m_childrenData.get(1).get(3), 0);
					}
				});
            	holder2.m_layoutOnline.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_listener.onCustomListener(3, m_childrenData.get(1).get(4), 0);
					}
				});
            }else if( groupPosition == 2 ){	//关于我们
            	holder3.m_textIntro.setText(m_childrenData.get(2).get(0));
            }
    	}catch(Exception e){}
        
        return convertView;
    }
    
    /**
     * 一组中子项的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, so the last child is always position 0, which
        // getHeaderState depends on.
        return 1;
    }
    
    @Override
    public int getChildTypeCount() {
        return 3;
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // With three child types declared, the group index doubles as the view type, so group
        // positions must stay within 0 to 2.
        return groupPosition;
    }
    
    /**
     * 每个组名中的数据项(组名)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return m_groupData.get(groupPosition);
    }
    
    /**
     * 返回组总数
     */
    @Override
    public int getGroupCount() {
        // The count comes from the title list, while child views read childrenData at the same
        // index, so both lists must line up by position.
        return m_groupData.size();
    }
    
    /**
     * 组名的 ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }
    
    /**
     * 每个组名需要视图显示
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	// All group rows share one layout, so any recycled group view can be reused and only its
    	// icon and title are bound again.
    	ViewHolderGroup holder = null;
        if (convertView == null) {
        	convertView = m_inflater.inflate(R.layout.list_item_org_detail_group, null);
        	holder = new ViewHolderGroup();
        	holder.m_imageIco = (ImageView)convertView.findViewById(R.id.image_ico);
        	holder.m_textName = (TextView)convertView.findViewById(R.id.text_name);
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolderGroup)convertView.getTag();
        }
        
        if(groupPosition == 0){
        	holder.m_imageIco.setImageResource(R.mipmap.org_baseinfo);
        }else if(groupPosition == 1){
        	holder.m_imageIco.setImageResource(R.mipmap.org_contactmethod);
        }else if(groupPosition == 2){
        	holder.m_imageIco.setImageResource(R.mipmap.org_aboutus);
        }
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

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Worked example: with one child per group, childCount - 1 is 0, so a child row returns 2.
        // A group row (childPosition -1) returns 0 when collapsed and 1 when expanded;
        // PinnedHeaderExpandableListView reads these codes for its header.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !m_listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
    	// Repeats getGroupView's choice of icon and title on the pinned header view, looking both
    	// up by the group row's ids, so the header layout must use those same ids.
    	if(groupPosition == 0){
        	((ImageView) header.findViewById(R.id.image_ico)).setImageResource(R.mipmap.org_baseinfo);
        }else if(groupPosition == 1){
        	((ImageView) header.findViewById(R.id.image_ico)).setImageResource(R.mipmap.org_contactmethod);
        }else if(groupPosition == 2){
        	((ImageView) header.findViewById(R.id.image_ico)).setImageResource(R.mipmap.org_aboutus);
        }
        ((TextView)header.findViewById(R.id.text_name)).setText(m_groupData.get(groupPosition));
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // Replaces any earlier status stored for the same group.
        groupStatusMap.put(groupPosition, status);
    }
    
    @Override
    public int getGroupClickStatus(int groupPosition) {
        // A group with no stored status reports 0, the same as one whose status was explicitly set
        // to 0.
        if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }
    
    
    
    
    
    //组名
    private class ViewHolderGroup{
    	private ImageView m_imageIco;
		private TextView m_textName;
    }
    
    //基本信息
    private class ViewHolder1{
    	private TextView m_textIndustry;
    	private TextView m_textTechfield;
    	private TextView m_textScope;
    	private TextView m_textRegaddress;
    }
    
    //联系方式
    private class ViewHolder2{
    	/**
    	 * Besides the texts, holds the clickable rows around email, phone, telephone and online,
    	 * which receive the click listeners.
    	 */
    	private TextView m_textCorpname;
    	private TextView m_textEmail;
    	private TextView m_textPhone;
    	private TextView m_textTelphone;
    	private LinearLayout m_layoutEmail;
    	private LinearLayout m_layoutPhone;
    	private LinearLayout m_layoutTelphone;
    	private TextView m_textOnline;
    	private LinearLayout m_layoutOnline;
    }
    
    //关于我们
    private class ViewHolder3{
    	private TextView m_textIntro;
    }

}
