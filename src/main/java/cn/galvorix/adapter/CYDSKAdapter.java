/*
 * Fills each mentor row from an ImsExpertInfo held in an untyped list: a header image, the name
 * rendered as HTML, a type line built from m_strField1, and the address on one line. getView
 * inflates the given layout only when no recycled view is passed in, and finds child views through
 * ViewHolder.get. The check image is always hidden, though its selected state still follows
 * isCheck.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 创业导师库适配器
 */
public class CYDSKAdapter extends BaseAdapter
{
	private View m_content;
	/**
	 * 上下文对象
	 */
	private Context m_Context;
	
	/**
	 * 适配器布局填充器
	 */
	private LayoutInflater m_listContainer;
	
	/***
	 * 每个Item的布局
	 */
	private int m_itemViewResource;
	
	/**
	 * 创业导师库获取的数据
	 */
	private List<Object> m_listItems;
	
	/**
	 * 构造函数 初始化对象信息
	 * @param mContext		上下文对象
	 * @param orgData		存放创业导师库获取的数据集合
	 * @param resource		每个Item布局
	 */
	public CYDSKAdapter(Context mContext,List<Object> orgData,int resource)
	{
		m_Context			=	mContext;
		m_listContainer		=	LayoutInflater.from(mContext);
		m_itemViewResource	=	resource;
		
		m_listItems			=	orgData;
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
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		if (convertView == null)
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		
		ImageView m_imageCheck			=	(ImageView)ViewHolder.get(convertView, R.id.image_check);
		TextView m_textName				=	(TextView)ViewHolder.get(convertView, R.id.text_name);
		TextView m_textType				=	(TextView)ViewHolder.get(convertView, R.id.text_type);
		TextView m_textProduct			=	(TextView)ViewHolder.get(convertView, R.id.text_product);
		ImageView m_headerview      	= 	(ImageView)ViewHolder.get(convertView, R.id.img_expert_header);

		m_imageCheck.setVisibility(View.GONE);
		
		final LinearLayout layout = (LinearLayout)ViewHolder.get(convertView, R.id.layout_more);
		
		// Every element must be an ImsExpertInfo; any other type throws ClassCastException here.
		ImsExpertInfo result = (ImsExpertInfo)m_listItems.get(position);
		if(result.isCheck)
		{
			m_imageCheck.setSelected(result.isCheck);
		}
		else
		{
			m_imageCheck.setSelected(result.isCheck);
		}
		// With no logo, the user's header from m_ulUserHeader is shown; otherwise the logo is
		// loaded through ImageLoaderUtil.defaultImage.
		if (TextUtils.isEmpty(result.m_strLogo))
			ImageLoaderUtil.setHeader(m_headerview, result.m_ulUserHeader);
		else
			ImageLoaderUtil.defaultImage(m_headerview, result.m_strLogo);
		
		// A null name becomes an empty string before Html.fromHtml, so any markup in a name is
		// rendered rather than shown as tags.
		m_textName.setText(Html.fromHtml(result.m_strExpertName == null ? "":result.m_strExpertName));
		m_textType.setText("导师类型："+StringUtils.checkEmpty(result.m_strField1));
		
		// Truncation and single-line mode are applied again on every bind, so a long address ends
		// in an ellipsis on one line.
		m_textProduct.setEllipsize(TextUtils.TruncateAt.END);
		m_textProduct.setSingleLine();
		
		m_textProduct.setText(result.m_strAddress);
		
		return convertView;
	}
}
