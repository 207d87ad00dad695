/*
 * Finishes a car trip. initVariables reads the plan id, start mileage, car id and driver name from
 * the intent. loadData fills the driver spinner from CarMgr.m_driverList behind a placeholder at
 * position 0, selects the intent's driver, and starts GetCarEndKilometer to load the car's last
 * mileage into the start field. The OK button works only after that task sets m_bError to true. It
 * then checks the inputs and asks for confirmation before calling CarMgr.CompletePlan. The result
 * goes through handler, which on success shows a dialog and finishes with result code 100.
 */
package cn.galvorix.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.impl.CarMgr;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CarCompleteActivity extends BaseActivity
{
	private Button m_btnOK;
	private Spinner m_spinnerPlan;
	private String m_szPlanid;
	private String m_szCarID;
	private String m_szDriverName;
	private String m_szStartKilo;
	private EditText m_editStart;
	private EditText m_editEnd;
	private ArrayAdapter<String> m_adapter;
	/**
	 * Despite its name, GetCarEndKilometer sets this to true when it gets a mileage back, and the
	 * OK button refuses to proceed while it is false.
	 */
	private boolean m_bError = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
   
    @Override
    public int getMainLayout() 
    {
        return R.layout.activity_car_complete;
    }
	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		setTitle("完成行程");
		m_btnOK = (Button) findViewById(R.id.set_btn_ok);
		m_editStart = (EditText)findViewById(R.id.start);
		m_editEnd = (EditText)findViewById(R.id.end);
		m_spinnerPlan = (Spinner)findViewById(R.id.spinner_plan);
		m_btnOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(m_bError)
				{
					if(m_editStart.getText().toString().equals(""))
					{
						toast("请输入开始里程");
						return;
					}
					// Position 0 is the placeholder added in initViews, so a real driver has to be
					// chosen.
					if(m_spinnerPlan.getSelectedItemPosition() == 0)
					{
						toast("请输入填写人");
						return;
					}
					if(m_editEnd.getText().toString().equals(""))
					{
						toast("请输入结束里程");
						return;
					}
					// The start mileage is compared from m_szStartKilo, not from the start field,
					// so edits to the start field are not checked here. Either value failing to
					// parse as a float asks for the end mileage again.
					float fStart, fEnd;
					try
					{
						fStart = Float.parseFloat(m_szStartKilo);
						fEnd = Float.parseFloat(m_editEnd.getText().toString());
					}
					catch(NumberFormatException e)
					{
						toast("请输入结束里程");
						return;
					}
					if(fStart > fEnd)
					{
						toast("开始里程不能大于结束里程");
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(CarCompleteActivity.this);
					builder.setMessage("是否结束该行程?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							// Produces 14 digits: a four-digit year, then month, day, 24-hour
							// hour, minute and second, two digits each.
							SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
							// The boolean result travels in the bundle under "b". what=1 selects
							// the handler's only case, and obj is the text shown in its success
							// dialog.
							boolean b = CarMgr.CompletePlan(CarCompleteActivity.this, m_szDriverName, m_szPlanid, dateFormat.format(new Date()), m_editStart.getText().toString(), m_editEnd.getText().toString());
							Message m = Message.obtain();
							Bundle bl=new Bundle();
							bl.putBoolean("b", b);
							m.setData(bl);
							m.what=1;
							m.obj="行程已结束";
							handler.sendMessage(m);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
					});
					builder.setCancelable(false);
					builder.create().show();
				}
				else
				{
					toast("正在加载数据，请等待...");
				}
			}
		});
		m_spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(position != 0)
				{
					// Subtracting 1 undoes the placeholder offset; for example, spinner position 3
					// maps to m_driverList index 2. Picking the placeholder keeps the previous
					// m_szDriverName, which starts as the intent's value.
					m_szDriverName = CarMgr.m_driverList.get(position -1);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
		});
		m_adapter = 
                new ArrayAdapter<String>(
                        this,
                        android.R.layout.simple_spinner_item
                );
		m_adapter.add("请选择填写人");
		m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerPlan.setAdapter(m_adapter);
	}
	@Override
	protected void initVariables() 
	{
		m_szPlanid = getIntent().getStringExtra("planid");
		m_szStartKilo = getIntent().getStringExtra("startKilo");
		m_szCarID = getIntent().getStringExtra("carId");
		m_szDriverName = getIntent().getStringExtra("drivername");
	}
	@Override
	protected void loadData() 
	{
		updateSuccessView();
		new GetCarEndKilometer().execute();
		for(String str:CarMgr.m_driverList)
		{
			m_adapter.add(str.trim());
		}
		// The comparison trims both sides. The matching driver is selected at i + 1 to skip the
		// placeholder. With no match, the placeholder stays selected and OK will ask for a driver.
		for(int i=0;i<CarMgr.m_driverList.size();i++)
		{
			if(CarMgr.m_driverList.get(i).trim().equals(m_szDriverName.trim()))
			{
				m_spinnerPlan.setSelection(i + 1);
				break;
			}
		}
	}
	private class GetCarEndKilometer extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... arg0) 
		{
			// Runs off the main thread. A null reply counts as failure. Any other reply replaces
			// the start mileage taken from the intent, so the OK check compares against it.
			String str = CarMgr.GetCarEndKilometer(m_szCarID);
			if(str == null)
			{
				m_bError = false;
			}
			else
			{
				m_bError = true;
				m_szStartKilo = str;
			}
			// The return value carries no information; onPostExecute only passes it to super.
			return "0";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if(!m_bError)
			{
				toast("获取计划失败");
			}
			// On failure this still shows the intent's start mileage in the field.
			m_editStart.setText(m_szStartKilo);
			super.onPostExecute(result);
		}
	}
	Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 1:
				{
					boolean bl=msg.getData().getBoolean("b");
					if(bl)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(CarCompleteActivity.this);
						builder.setMessage(msg.obj.toString());
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
										// Result code 100 tells the caller that the trip was
										// completed.
										setResult(100);
										finish();
										overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
									}
								});
						builder.setCancelable(false);
						builder.create().show();
					}
					else
					{
						toast("计划保存时发生错误");
					}
					break;
				}
				default:
					break;
			}

		}
		
    };
}
