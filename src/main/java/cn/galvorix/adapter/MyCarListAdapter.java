/*
 * Lists ImsCar entries as rows showing car type and number, a status label, planned start time,
 * places, driver and passenger counts, and a picture chosen by car id. The status comes from
 * CarMgr.ComparePlanStatus, given the planned start date and number of days, unless the start date
 * is "0", which marks an idle car. The Context must be an Activity, because getView casts it to
 * read the package name used for the picture lookup.
 */
package cn.galvorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.model.ImsCar;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.impl.CarMgr;

import java.text.ParseException;
import java.util.List;

/**
 * 我的用车单
 * @Description:MyCarListAdapter.java
 *
 */
public class MyCarListAdapter extends BaseAdapter
{
	private List<ImsCar> m_listItems;// 数据集合

	private LayoutInflater m_listContainer;// 视图容器
	
	private int m_itemViewResource;// 自定义项视图源 
	
	private Context m_context;

	public MyCarListAdapter(Context mContext, List<ImsCar> data,int resource)
	{
		m_context = mContext;
		m_listContainer = LayoutInflater.from(mContext);
		m_itemViewResource = resource;
		m_listItems = data;
	}

	@Override
	public int getCount() 
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

    /**
     * ListView Item设置
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) 
		{
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		
		ImsCar carItem = m_listItems.get(position);
		TextView m_textCarNumber = ViewHolder.get(convertView, R.id.text_carnumber);		 
		TextView m_textCarStatus = ViewHolder.get(convertView, R.id.text_carstatus);
		TextView m_textCarStartTime = ViewHolder.get(convertView, R.id.text_carstarttime);
		TextView m_textCarPersons = ViewHolder.get(convertView, R.id.text_carpersons);
		TextView m_textCarStartPlace = ViewHolder.get(convertView, R.id.text_carstartplace);
		TextView m_textCarEndPlace = ViewHolder.get(convertView, R.id.text_carendplace);
		TextView m_textCarDriver = ViewHolder.get(convertView, R.id.text_cardriver);
		ImageView m_carImage= ViewHolder.get(convertView, R.id.car_image);
		
		if(carItem.m_szCarID != null && !carItem.m_szCarID.equals(""))
		{
			//这个加图片
			String imageID = carItem.m_szCarID.replace("-", "_").replaceAll("\\d+", "").toLowerCase();
			int id = m_context.getResources().getIdentifier(imageID, "mipmap", ((Activity) m_context).getApplication().getPackageName());
			if(id != 0)
			{
				m_carImage.setImageResource(id);
			}
			else
			{
				m_carImage.setImageDrawable(m_context.getResources().getDrawable(R.mipmap.car_bank));
			}
		}
		


		// bFree is set by the idle branch so that the plan-based fields below are not written for
		// an idle car.
		boolean bFree = false;
		int nCarStatus = 0;
		int ulPlanDays = 0;
		try 
		{
			// A null or empty plan-days value counts as 0. Only ParseException is caught here, so
			// a non-numeric value makes parseInt throw a NumberFormatException that leaves
			// getView.
			if(carItem.m_szPlanDays != null && !carItem.m_szPlanDays.equals(""))
			{
				ulPlanDays = Integer.parseInt(carItem.m_szPlanDays);
			}
			nCarStatus = CarMgr.ComparePlanStatus(carItem.m_szPlanStartDate, ulPlanDays);
		} 
		catch (ParseException e)
		{
			// When parsing fails, nCarStatus stays 0 and the row gets the same label as status 0
			// or 1.
			e.printStackTrace();
		}
		// m_szPlanStartDate must be non-null, because equals is called on it directly. For an idle
		// car, time and places are cleared and the driver comes from m_szCarDriverName rather than
		// the plan driver.
		if(carItem.m_szPlanStartDate.equals("0"))			
		{
			m_textCarStatus.setText("闲置中");
			m_textCarStartPlace.setText("");
			m_textCarEndPlace.setText("");
			m_textCarStartTime.setText("");
			m_textCarPersons.setText(carItem.m_ulPlanPersons+"/"+ carItem.m_ulCarPersons);
			m_textCarDriver.setText(carItem.m_szCarDriverName.trim());
			bFree = true; //闲置中
			m_textCarStatus.setTextColor(m_context.getResources().getColor(R.color.white));
		}
		else if(nCarStatus == 0 || nCarStatus == 1)
		{
			m_textCarStatus.setText("外派中");
			m_textCarStatus.setTextColor(m_context.getResources().getColor(R.color.white));
		}
		else if(nCarStatus == 2)
		{
			m_textCarStatus.setText("待出发");
			m_textCarStatus.setTextColor(m_context.getResources().getColor(R.color.white));
		}
		m_textCarNumber.setText(carItem.m_szCarType + "(" + carItem.m_szCarNumber + ")");
		if(!bFree)
		{
			if(carItem.m_szPlanStartDate != null && carItem.m_szPlanStartDate.contains(":"))
			{
				// Cuts at the last colon, dropping the final time field; for example, "08:30:00"
				// becomes "08:30". A value without a colon is shown unchanged.
				String time = carItem.m_szPlanStartDate.substring(0,carItem.m_szPlanStartDate.lastIndexOf(":"));
				m_textCarStartTime.setText(time);
			}
			else
			{
				m_textCarStartTime.setText(carItem.m_szPlanStartDate);
			}
			
			m_textCarStartPlace.setText(carItem.m_szPlanStartPlace);
			m_textCarEndPlace.setText(carItem.m_szPlanEndPlace);
			// m_szPlanDriver must be non-null here, because trim is called on it.
			m_textCarDriver.setText(carItem.m_szPlanDriver.trim());
			m_textCarPersons.setText(carItem.m_ulPlanPersons+"/"+ carItem.m_ulCarPersons);
			
		}
		return convertView;
	}
}
