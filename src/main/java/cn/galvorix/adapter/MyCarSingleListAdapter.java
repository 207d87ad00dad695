/*
 * Lists a user's car orders with a status worked out from a cancellation flag, the end kilometre
 * reading and CarMgr.ComparePlanStatus, followed by start time, places, driver and passenger
 * counts. On orders whose user name matches the logged-in user, an evaluation text either shows
 * that feedback was given or opens CarEvaluationActivity. The Context must be a BaseActivity,
 * because getView casts it both to reach MyApplication and to call jumpActivity.
 */
package cn.galvorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.mine.car.CarEvaluationActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsCar;
import cn.galvorix.utils.ViewHolder;
import cn.galvorix.utils.impl.CarMgr;

import java.text.ParseException;
import java.util.List;

/**
 * @Description:我的用车单列表
 * @ClassName: MyCarSingleListAdapter.java
 *
 */
public class MyCarSingleListAdapter extends BaseAdapter
{
	private List<ImsCar> m_listItems;// 数据集合

	private LayoutInflater m_listContainer;// 视图容器
	
	private int m_itemViewResource;// 自定义项视图源 
	
	private Context m_context;

	public MyCarSingleListAdapter(Context mContext, List<ImsCar> data,int resource)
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
		
		// carItem is final so the click listener below can capture the order for this row.
		final ImsCar carItem = m_listItems.get(position);
		TextView m_textCarNumber = ViewHolder.get(convertView, R.id.text_carnumber);		 
		TextView m_textCarStatus = ViewHolder.get(convertView, R.id.text_carstatus);
		TextView m_textCarStartTime = ViewHolder.get(convertView, R.id.text_carstarttime);
		TextView m_textCarPersons = ViewHolder.get(convertView, R.id.text_carpersons);
		TextView m_textCarStartPlace = ViewHolder.get(convertView, R.id.text_carstartplace);
		TextView m_textCarEndPlace = ViewHolder.get(convertView, R.id.text_carendplace);
		TextView m_textCarDriver = ViewHolder.get(convertView, R.id.text_cardriver);
		TextView m_textEval = ViewHolder.get(convertView, R.id.text_eval);
		LinearLayout m_linearCar = ViewHolder.get(convertView, R.id.linear_car);
		
		// carItem.m_szUserName must be non-null, because equals is called on it against the
		// logged-in user's name.
		final MyApplication application = (MyApplication)((BaseActivity)m_context).getApplication();
		m_textEval.setText("用车评价");
		if(carItem.m_szUserName.equals(application.GetLocalUserInfo().m_szUserName))
		{
			// The feedback flag is compared case-sensitively with lower-case "true", so any other
			// spelling counts as not yet evaluated.
			if(carItem.m_szIsFeedBack.equals("true"))
			{
				m_textEval.setVisibility(View.VISIBLE);
				m_textEval.setText("已评价");
				m_textEval.setOnClickListener(null);
			}
			else
			{
				m_textEval.setVisibility(View.VISIBLE);
				// The listener is cleared on "已评价" rows, so a recycled view does not keep a
				// listener from an earlier unevaluated order.
				m_textEval.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) 
					{
						// The evaluation screen receives the plan driver, the plan id and the
						// current user's nickname as extras.
						Intent intent = new Intent(m_context, CarEvaluationActivity.class);
						intent.putExtra("Driver", carItem.m_szPlanDriver);
						intent.putExtra("ulPlanID", carItem.m_szPlanID);
						intent.putExtra("CFFAppraiser",  application.GetLocalUserInfo().m_szNickName);
						((BaseActivity)m_context).jumpActivity(intent);						
					}
				});
				
			}
		}
		else
		{
			// The evaluation text is hidden on orders placed by other users, so it never shows a
			// listener or label left from a reused row.
			m_textEval.setVisibility(View.GONE);
		}
		
		// The car block and the car number are hidden on every row of this list.
		m_linearCar.setVisibility(View.GONE);
		m_textCarNumber.setVisibility(View.GONE);
	
		int nCarStatus = 0;
		int ulPlanDays = 0;
		try 
		{
			// A null or empty plan-days value counts as 0. A non-numeric value throws
			// NumberFormatException, which the ParseException catch does not handle.
			if(carItem.m_szPlanDays != null && !carItem.m_szPlanDays.equals(""))
			{
				ulPlanDays = Integer.parseInt(carItem.m_szPlanDays);
			}
			nCarStatus = CarMgr.ComparePlanStatus(carItem.m_szPlanStartDate, ulPlanDays);
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		// Status is chosen in order: cancelled when the plan status is exactly "True", then
		// completed when an end kilometre reading exists, then the time-based status, where 0 or 1
		// and 2 each have a label.
		if(carItem.m_szPlanStatus.equals("True"))
		{
			m_textCarStatus.setText("已取消");
		}
		else
		{
			if(carItem.m_szEndKilometer != null && carItem.m_szEndKilometer.length() > 0)
			{
				m_textCarStatus.setText("已完成");	
			}
			else
			{
				if(nCarStatus == 0 || nCarStatus == 1)
				{
					m_textCarStatus.setText("外派中");
				}
				else if(nCarStatus == 2)
				{
					m_textCarStatus.setText("待出发");
				}
			}
		}
		
		if(carItem.m_szPlanStartDate != null && carItem.m_szPlanStartDate.contains(":"))
		{
			// Cuts at the last colon, so "08:30:00" is shown as "08:30".
			String time = carItem.m_szPlanStartDate.substring(0,carItem.m_szPlanStartDate.lastIndexOf(":"));
			m_textCarStartTime.setText(time);
		}
		else
		{
			m_textCarStartTime.setText(carItem.m_szPlanStartDate);
		}
			
		m_textCarStartPlace.setText(carItem.m_szPlanStartPlace);
		m_textCarEndPlace.setText(carItem.m_szPlanEndPlace);
		m_textCarDriver.setText(carItem.m_szPlanDriver);
		m_textCarPersons.setText(carItem.m_ulPlanPersons+"/"+ carItem.m_ulCarPersons);
		return convertView;
	}
}
