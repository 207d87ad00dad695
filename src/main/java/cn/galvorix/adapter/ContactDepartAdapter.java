/*
 * Shows a mixed department directory in one list. ImsDepartItem entries become group rows with the
 * department name and a fixed icon. Every other entry is cast to ImsDepartMember and becomes a
 * member row with header, real name and theme. getView inflates a fresh layout on every call and
 * ignores convertView, so the two row types never share a view. Because getItem returns null,
 * GetDepartItem is how callers reach an entry.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsDepartMember;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ContactDepartAdapter extends BaseAdapter {

	private Activity					m_context;
	private MyApplication				m_application;
	private List<Object>				m_listObject;

	public ContactDepartAdapter(MyApplication application, Activity context, List<Object> list) {
		m_application					=	application;
		m_context						=	context;
		m_listObject					=	list;
	}
	
	/**
	 * Returns the raw entry at nPos, either a department or a member; callers must test its type
	 * themselves.
	 */
	public Object GetDepartItem(int nPos) {
		return m_listObject.get(nPos);
	}

	@Override
	public int getCount() {
		return m_listObject.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View 		view 	= 	null;
		Object      obj     =   m_listObject.get(position);
		if(obj instanceof ImsDepartItem){
			//构建组的TextView控件和布局
			ImsDepartItem 				departErnterprise 	=	(ImsDepartItem) obj;
			view = m_context.getLayoutInflater().inflate(R.layout.contact_depart_group_list, null);
			TextView  textName		= 	(TextView) view.findViewById(R.id.text_name);
			textName.setText(departErnterprise.m_szDepartName);

			ImageView iamgeIcon		= 	(ImageView) view.findViewById(R.id.iamge_icon);
			iamgeIcon.setImageResource(R.mipmap.depart);
		}
		else{
			//构建成员的控件和布局
			ImsDepartMember 		    departErnterprise 	=	(ImsDepartMember) obj;
			view = m_context.getLayoutInflater().inflate(R.layout.contact_depart_user_list, null);
			ImageView  viewHeader 	     = (ImageView)view.findViewById(R.id.view_header);
			TextView   textNickName 	 = (TextView)view.findViewById(R.id.text_nickname);
			TextView   textTheme 	 = (TextView)view.findViewById(R.id.text_theme);
			ImageLoaderUtil.setHeader(viewHeader, departErnterprise.m_ImsUserInfo);
			textNickName.setText(departErnterprise.m_ImsUserInfo.m_szRealName);
			textTheme.setText(String.format("%s", departErnterprise.m_ImsUserInfo.m_szTheme));
		}

		return view;
	}
}
