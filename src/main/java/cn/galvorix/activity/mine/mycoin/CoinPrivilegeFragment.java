/*
 * Lists two ways to spend points as a fixed, display-only list: each row has an icon, title, note,
 * point cost and a status label. initVariables builds the CoinModel rows from parallel arrays and
 * creates the adapter, and initViews attaches that adapter to the list. Unlike the earning list,
 * neither row taps nor the labels do anything here.
 */
package cn.galvorix.activity.mine.mycoin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.model.CoinModel;
import cn.galvorix.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CoinPrivilegeFragment extends BaseFragment 
{
	private MyListView m_listviewCoins; 
	private CoinPrivilegeFragmentAdapter m_adapter;
	private List<CoinModel> m_list;
	private CoinModel m_model;
	/**
	 * These arrays are read by index in one loop bounded by m_img.length, so each must hold at
	 * least as many entries as m_img; here that is two rows, with costs "-100" and "-2000".
	 */
	private int[] m_img = { R.mipmap.icon_getcoin_vote, R.mipmap.icon_getcoin_release};
	private String[] m_source = { "现金抽奖积分兑现", "6小时*7天推荐排名"};
	private String[] m_add ={"-100","-2000"};
	private String[] m_notes = { "兑换抽奖机会", "服务机构推荐"};
	private String[] m_goto = {"去兑换","待上线"};
	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		m_listviewCoins = (MyListView) getViewById(R.id.list_news);
		// Depends on initVariables having already created m_adapter and m_list.
		m_listviewCoins.setAdapter(m_adapter);
		m_listviewCoins.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
	}
	@Override
	protected void initVariables() 
	{
		m_adapter = new CoinPrivilegeFragmentAdapter((BaseActivity)getActivity());
		m_list = new ArrayList<CoinModel>();
		// Index i of every array forms row i, giving two CoinModel rows in array order.
		for(int i=0;i<m_img.length;i++)
		{
			String szSource = m_source[i];
			String szNotes = m_notes[i];
			int	nImgId	=	m_img[i];
			String szGoto = m_goto[i];
			String szAdd = m_add[i];
			m_model = new CoinModel(nImgId, szSource, szNotes, szGoto, szAdd);
			m_list.add(m_model);
		}
	}
	@Override
	protected void loadData() 
	{
		updateSuccessView();
	}
	public class CoinPrivilegeFragmentAdapter extends BaseAdapter
	{
		public BaseActivity	context;
		public LayoutInflater	inflater;
		public	ViewHolder holder;
		public	CoinPrivilegeFragmentAdapter(BaseActivity activity)
		{
			this.context = activity;
			inflater	=	(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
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
				// Views are inflated and looked up once per new row and cached in the tag;
				// recycled rows reuse that holder and are only re-bound.
				holder = new ViewHolder();
		final int mposition	=	position;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_coinprivilege_item, null);
			holder.mImg = (ImageView)convertView.findViewById(R.id.img_flag);
			holder.mNote = (TextView)convertView.findViewById(R.id.text_notes);
			holder.mSource =(TextView)convertView.findViewById(R.id.text_source);
			holder.mTextIntegralAdd =(TextView)convertView.findViewById(R.id.text_integral_add);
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
		holder.mTextIntegralAdd.setText(m_list.get(mposition).m_add);
		holder.mGoto.setText(m_list.get(mposition).m_flagGoto);
		// The label color is set on every bind, so recycled rows keep the same color; no click
		// listener is attached, so the label is display-only.
		holder.mGoto.setTextColor(getResources().getColor(R.color.background_color));
		return convertView;
		}
		public class ViewHolder
		{
			public	ImageView	mImg;
			public	TextView	mNote,mSource,mTextIntegralAdd;
			public	TextView		mGoto;
		}
	}
	@Override
	public int getMainLayout()
	{
		return R.layout.fragment_coinprivilege_list;
	}
}
