/*
 * Lists the local user's friend groups so one can be picked, with the group id passed in as
 * "groupid" ticked. Groups with id -1 or 1 are left out of the list. Tapping a row posts
 * EventBaseModel("USERGROUPID", id) on the default EventBus and closes the page;
 * AddFriendInfoActivity listens for that event to update its chosen group.
 */
package cn.galvorix.activity.contacts.add;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseFriendGroupActivity extends BaseActivity {
	private ListView m_listUserGroup;
	private List<ImsGroupItem> m_data;
	private MyAdapter m_adapter;
	private MyApplication m_application; // 全局Application

	/**
	 * Currently ticked group; 0 when the intent has no "groupid" extra, which matches no listed
	 * row unless a group has id 0.
	 */
	private long m_ulGroupID;

	@Override
	public int getMainLayout() {
		return R.layout.activity_update_friend_group;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication(); // application实例
		m_data = new ArrayList<ImsGroupItem>();
		m_ulGroupID = getIntent().getLongExtra("groupid", 0);
		m_adapter = new MyAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("选择分组");
		
		m_listUserGroup = (ListView) findViewById(R.id.list_user_group);
		
		m_listUserGroup.setAdapter(m_adapter);
		m_listUserGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 ImsGroupItem imsGroupItem = m_data.get(position);
				 if(imsGroupItem!=null){
					 m_ulGroupID=imsGroupItem.m_ulGroupID;
					 finishPage();
				 }else{
					 toast("您要移动的分组不存在");
				 }
			}
		});
	}

	private void finishPage(){
		// The long id is cast to int for the event, so an id outside the int range does not arrive
		// unchanged.
		EventBus.getDefault().post(
				new EventBaseModel("USERGROUPID", (int) m_ulGroupID));
		finish();
	}
	@Override
	protected void loadData() {
		updateSuccessView();
		// Application order is kept; only ids -1 and 1 are filtered out.
		List<ImsGroupItem>list=m_application.GetUserGroupItem();
		for(ImsGroupItem imsGroupItem:list){
			if(imsGroupItem.m_ulGroupID!=-1&&imsGroupItem.m_ulGroupID!=1){
				m_data.add(imsGroupItem);
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * A single holder field shared by all rows; getView resets it on each call.
		 */
		private ViewHolder holder = null;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_data.size();
		}

		/**
		 * getItem always returns null and getItemId always returns 0, so the click handler reads
		 * m_data by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_update_friend_group, null);
				holder.m_textUserGroupName = (TextView) convertView
						.findViewById(R.id.text_user_group_name);
				holder.m_imageStatus = (ImageView) convertView
						.findViewById(R.id.image_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 根据position获取设置信息
			ImsGroupItem imsGroupItem = m_data.get(position);
			// 设置名称
			holder.m_textUserGroupName.setText(imsGroupItem.m_szGroupName);
			// The arrow is set first on every bind so a recycled row does not keep an earlier
			// tick; only the row matching m_ulGroupID gets chx_click.
			holder.m_imageStatus.setImageResource(R.mipmap.mine_arrow);
			if (m_ulGroupID == imsGroupItem.m_ulGroupID) {
				holder.m_imageStatus.setImageResource(R.mipmap.chx_click);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView m_textUserGroupName;
			public ImageView m_imageStatus;
		}
	}

}
