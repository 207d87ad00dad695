/*
 * Shows a fixed list of three ways to earn points, each row with an icon, title, note, point
 * amount and an action label, plus a daily-login line above the list. initVariables builds the
 * CoinModel rows from parallel arrays, initViews attaches the adapter to the list, and the adapter
 * binds each row and routes a tap on its action label. That label first checks login, then picks
 * the target screen by comparing the label text. The invite action requests contacts permission
 * before opening the contact recommendation screen.
 */
package cn.galvorix.activity.mine.mycoin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.ContactRecommendActivity;
import cn.galvorix.activity.homePage.meeting.MeetingActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.VoteActivity;
import cn.galvorix.activity.mine.mytechnology.MyTechnologyActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.model.CoinModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.view.MyListView;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class CoinGetFragment extends BaseFragment
{
	private MyListView m_listviewCoins; 
	private CoinGetFragmentAdapter m_adapter;
	private List<CoinModel> m_list;
	private CoinModel m_model;
	private MyApplication m_application;
	private TextView m_loginAdd,m_textIntegralAdd;
	/**
	 * The five arrays are parallel: index i of each describes one row, and the building loop runs
	 * to m_img.length, so every other array must have at least as many entries or that loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] m_img = { R.mipmap.icon_getcoin_release, R.mipmap.icon_getcoin_signup, R.mipmap.icon_getcoin_invite };
	private String[] m_source = { "发布科技成果获得积分", "报名参会获得积分", "邀请好友获得积分" };
	private String[] m_add ={"+30","+30","+30"};
	private String[] m_notes = { "每发布一项可获得30分", "报名参会即可获得积分", "邀请手机通讯录中的好友" };
	private String[] m_goto = { "去发布", "去报名", "去邀请" };
	private ScrollView m_scroll;
	@Override
	protected void initViews(Bundle savedInstanceState)
	{		
		m_listviewCoins = (MyListView) getViewById(R.id.list_coin_get);
		// m_adapter is created in initVariables, so initVariables has to run before this method or
		// the list gets a null adapter and shows nothing.
		m_listviewCoins.setAdapter(m_adapter);
		m_loginAdd =(TextView) getViewById(R.id.text_loginadd);
		m_textIntegralAdd =(TextView) getViewById(R.id.text_integral_add);
		m_loginAdd.setText("每天登陆获得积分");
		m_textIntegralAdd.setText("+3");
		m_listviewCoins.setFocusable(false);
		m_scroll = (ScrollView) getViewById(R.id.my_scrollview);
		 m_scroll.smoothScrollTo(0, 0);
		// Row taps do nothing; navigation happens only through the action label bound in getView.
		m_listviewCoins.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
	}
	@Override
	protected void initVariables()
	{
		m_application = (MyApplication)getActivity().getApplication();
		m_adapter = new CoinGetFragmentAdapter((BaseActivity)getActivity());
		m_list = new ArrayList<CoinModel>();
		// Each pass joins the entries at one index, so row 0 gets the first icon, title, note,
		// label and "+30"; with three icons the list ends up holding three CoinModel rows.
		for(int i=0;i<m_img.length;i++)
		{
			int	nImgId	=	m_img[i];
			String szSouce = m_source[i];
			String szNotes = m_notes[i];
			String szGoto = m_goto[i];
			String szAdd = m_add[i];
			m_model = new CoinModel(nImgId, szSouce, szNotes, szGoto, szAdd);
			m_list.add(m_model);
		}
	}
	@Override
	protected void loadData()
	{
		updateSuccessView();
	}
	
	public class CoinGetFragmentAdapter extends BaseAdapter
	{
		public BaseActivity	context;
		public LayoutInflater	inflater;
		public	ViewHolder holder;
		public	CoinGetFragmentAdapter(BaseActivity activity)
		{
			this.context = activity;
			inflater	=	(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
			// The row count follows m_list, which initVariables fills, so the list shows exactly
			// the rows built there.
			return m_list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh holder is made on every call, but when a recycled view comes in it is
			// replaced by the one stored in that view's tag.
			holder = new ViewHolder();
			final int mposition	=	position;
			// Child views are looked up only when a row is first inflated; the holder is kept in
			// the view's tag so recycled rows skip the findViewById calls.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.list_coinget_item, null);
				holder.mImg = (ImageView)convertView.findViewById(R.id.img_flag);
				holder.mSource = (TextView)convertView.findViewById(R.id.text_source);
				holder.mtextIntegralAdd = (TextView)convertView.findViewById(R.id.text_integral_add);
				holder.mNote = (TextView)convertView.findViewById(R.id.text_notes);
				holder.mGoto =	(TextView)convertView.findViewById(R.id.text_goto);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mImg.setImageResource(m_list.get(mposition).m_imge);
			holder.mNote.setText(m_list.get(mposition).m_notes);
			holder.mSource.setText(m_list.get(mposition).m_flagSource);
			holder.mtextIntegralAdd.setText(m_list.get(mposition).m_add);
			holder.mGoto.setText(m_list.get(mposition).m_flagGoto);
			// The listener is set again on every bind and captures the final mposition, so a
			// recycled row always acts for the position it currently shows.
			holder.mGoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A logged-out user is sent to login whatever the label says; the label checks
					// below run only when logged in.
					if(!m_application.IsLogin())
					{
						jumpActivity(new Intent(context,LoginActvity.class));
					}
					else if(m_list.get(mposition).m_flagGoto.equals("去发布"))
					{
						jumpActivity(new Intent(getActivity(),MyTechnologyActivity.class));
					}
					else if(m_list.get(mposition).m_flagGoto.equals("去报名"))
					{
						jumpActivity(new Intent(getActivity(),MeetingActivity.class));
					}
					else if(m_list.get(mposition).m_flagGoto.equals("去填写"))
					{
						jumpActivity(new Intent(getActivity(),VoteActivity.class));
					}
					else if(m_list.get(mposition).m_flagGoto.equals("去邀请"))
					{
						// Opening contact recommendations needs READ_CONTACTS, so the request
						// callback decides between opening that screen, a settings dialog, or a
						// toast.
						PermissionRequest.getPermissionUtil().requestContact(getActivity(), new PermissionRequest.PermissionCallback(){
							@Override
							public void onSuccessful(List grantedPermissions) {
								// Success is confirmed by checking the permission again rather
								// than trusting the callback; if it is still missing, the result
								// is handled the same way as a refusal.
								if(AndPermission.hasPermission(getActivity(), "android.permission.READ_CONTACTS"))
								{
									jumpActivity(new Intent(getActivity(),ContactRecommendActivity.class));
								}else {
									// A permission marked as always denied can no longer be
									// requested, so the user is pointed to the system settings; a
									// plain refusal only gets a toast.
									if (null != grantedPermissions && AndPermission.hasAlwaysDeniedPermission(CoinGetFragment.this,grantedPermissions)) {
										AndPermission.defaultSettingDialog(getActivity())
												.setTitle("权限申请失败")
												.setMessage("您拒绝了读取联系人的权限,无法邀请好友,请开启读取联系人权限!")
												.setPositiveButton("去设置")
												.show();
									} else {
										CMTool.toast("您拒绝了读取联系人的权限");
									}
								}

							}
							@Override
							public void onFailure(List deniedPermissions) {
								// The failure path repeats the same check, so a permission that is
								// in fact granted still opens the contact screen.
								if(AndPermission.hasPermission(getActivity(), "android.permission.READ_CONTACTS"))
								{
									jumpActivity(new Intent(getActivity(),ContactRecommendActivity.class));
								}else {
									if (null != deniedPermissions && AndPermission.hasAlwaysDeniedPermission(getActivity(),deniedPermissions)) {
										AndPermission.defaultSettingDialog(getActivity())
												.setTitle("权限申请失败")
												.setMessage("您拒绝了读取联系人的权限,无法邀请好友,请开启读取联系人权限!")
												.setPositiveButton("去设置")
												.show();
									} else {
										CMTool.toast("您拒绝了读取联系人的权限");
									}
								}
							}
						});
					}
				}
			});
			return convertView;
		}
		public class ViewHolder
		{
			public	ImageView	mImg;
			public	TextView	mSource;
			public	TextView		mtextIntegralAdd;
			public	TextView		mNote;
			public	TextView		mGoto;
		}
	}
	@Override
	public int getMainLayout()
	{
		return R.layout.fragment_coinget_list;
	}
}
