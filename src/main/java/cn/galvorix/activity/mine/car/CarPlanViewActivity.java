/*
 * Shows one vehicle plan, loaded in the background from its plan id, and offers update, cancel and
 * complete actions depending on user authority, the launch flag and the loaded state.
 * initVariables reads the launch extras and initViews uses them to set which action rows show and
 * to wire the buttons. Each onResume starts GetCarDetailTask, which fills the views, may hide or
 * show action rows again, and then chains GetCarDriverInfoTask for the driver's phone, trip count
 * and start kilometer. Cancel runs on a worker thread and reports back through the handler; update
 * and complete open other screens whose result code 100 closes this one.
 */
package cn.galvorix.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsCar;
import cn.galvorix.utils.impl.CarMgr;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CarPlanViewActivity extends BaseActivity {

	private String m_szPlanID, m_szPlanStatus;
	private ImageView m_btnUpdate, m_btnCancel, m_btnComplete;
	private MyApplication m_app;
	private String m_szFLAG, m_szDriverID, m_szDriverPhone, m_szDriverTimes, m_szPlanDriver, m_szStartKilo;
	private TextView m_textCarType, m_textDriver, m_textPlanDays, m_textPlanpersons, m_textStartPlace, m_textEndPlace, 
	m_textStartTime, m_remark, m_textTimes, m_textPhone, m_textStatus, m_textStartKilo, m_textEndKilo, m_textPlanEnder;
	private ImsCar m_imsCar;
	private String m_szCarId;
	private long m_ulCarPersons;
	private LinearLayout m_linearCancel, m_linearUpdate, m_linearComplete, m_linearLine, m_linearKilo;
	private int m_intStatus;
	// true once the plan detail has been loaded
	private boolean m_bError = false;
	
	/**
	 * Runs on the main thread. What 1 carries the cancel result: the boolean under "b" and the
	 * success text in obj. On success a dialog that cannot be dismissed shows that text, and its
	 * confirm button closes this screen. On failure only a toast shows.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 1:
				boolean b = msg.getData().getBoolean("b");
				if (b)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(CarPlanViewActivity.this);
					builder.setMessage(msg.obj.toString());
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CarPlanViewActivity.this.finish();
							CarPlanViewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				}
				else
				{
					CarPlanViewActivity.this.toast("计划保存时发生错误");
				}
				break;
			default:
				break;
			}
		}		
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_car_plan_view;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the update or complete screen reloads the plan
		// and redraws its status.
		new GetCarDetailTask().execute();
	}

	@Override
	public void onBackPressed() {
		finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Reads m_app, m_szPlanStatus and m_szFLAG, so initVariables must have filled them before this
	 * runs.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("查看计划");
		m_textCarType = (TextView)findViewById(R.id.text_cartype);
		m_textDriver = (TextView)findViewById(R.id.text_driver);
		m_textPlanDays = (TextView)findViewById(R.id.text_plandays);
		m_textPlanpersons = (TextView)findViewById(R.id.text_planpsersons);
		m_textStartPlace = (TextView)findViewById(R.id.text_startplace);
		m_textEndPlace = (TextView)findViewById(R.id.text_end_place);
		m_textStartTime = (TextView)findViewById(R.id.text_start_time);
		m_remark = (TextView)findViewById(R.id.remark);
		m_textTimes = (TextView)findViewById(R.id.text_times);
		m_textPhone = (TextView)findViewById(R.id.text_phone);
		m_textStatus = (TextView)findViewById(R.id.text_status);
		m_textStartKilo = (TextView)findViewById(R.id.start_kilo);
		m_textEndKilo = (TextView)findViewById(R.id.end_kilo);
		m_textPlanEnder = (TextView)findViewById(R.id.text_plan_ender);
		m_btnCancel = (ImageView)findViewById(R.id.btn_cancel);
		m_btnComplete = (ImageView)findViewById(R.id.btn_complete);
		m_btnUpdate = (ImageView)findViewById(R.id.btn_update);
		m_linearCancel = (LinearLayout)findViewById(R.id.linear_cancel);
		m_linearUpdate = (LinearLayout)findViewById(R.id.linear_update);
		m_linearComplete = (LinearLayout)findViewById(R.id.linear_complete);
		m_linearLine = (LinearLayout)findViewById(R.id.kilo_line);
		m_linearKilo = (LinearLayout)findViewById(R.id.kilo_status);
		// Authority "0" hides every action row whatever the flag. Any other or missing authority
		// falls through to the flag checks.
		if (m_app.m_szUserAuth != null && m_app.m_szUserAuth.equals("0"))
		{
			m_linearCancel.setVisibility(View.GONE);
			m_linearUpdate.setVisibility(View.GONE);
			m_linearComplete.setVisibility(View.GONE);
		}
		else
		{
			// A canceled plan ("True") or the read-only "planview" flag hides all three rows. The
			// other flags only show rows, so any row not named keeps its layout default.
			if (m_szPlanStatus.equals("True") || m_szFLAG.equals("planview"))
			{
				m_linearCancel.setVisibility(View.GONE);
				m_linearUpdate.setVisibility(View.GONE);
				m_linearComplete.setVisibility(View.GONE);
			}
			else if ( m_szFLAG.equals("update"))
			{
				m_linearCancel.setVisibility(View.VISIBLE);
				m_linearUpdate.setVisibility(View.VISIBLE);
				
				// Status 2 comes from the "status" extra, which defaults to 0 when absent.
				if (m_intStatus == 2)
				{
					m_linearComplete.setVisibility(View.GONE);
				}
				
			}
			else if (m_szFLAG.equals("cancel"))
			{
				m_linearCancel.setVisibility(View.VISIBLE);
				if (m_intStatus == 2)
				{
					m_linearComplete.setVisibility(View.GONE);
				}
			}
			else if (m_szFLAG.equals("complete"))
			{
				m_linearComplete.setVisibility(View.VISIBLE);
			}
		}	
		
		m_btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// m_bError stays false until the detail task succeeds, so each button only toasts
				// a wait message before then.
				if(!m_bError)
				{
					toast("正在加载数据，请等待...");
				}
				else
				{
					// Request code 10. m_szPlanDriver is set only after the detail loads, which
					// the m_bError check guarantees here.
					Intent intent = new Intent(CarPlanViewActivity.this, CarPlanAddActivity.class);
					intent.putExtra("FLAG", "update");
					intent.putExtra("planid", m_szPlanID);
					intent.putExtra("planstatus", m_imsCar.m_szPlanStatus);
					intent.putExtra("carId", m_szCarId);
					intent.putExtra("carPersons", m_ulCarPersons);
					intent.putExtra("driver", m_szPlanDriver);
					startActivityForResult(intent, 10);
					CarPlanViewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
								
			}
		});
		
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_bError)
				{
					toast("正在加载数据，请等待...");
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(CarPlanViewActivity.this);
					builder.setMessage("是否取消该行程?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel request runs off the main thread, and its result is posted
							// to the handler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
									boolean b = CarMgr.CancelCarPlan(m_szPlanID, myFmt.format(new Date()));
									Message toMainMessage = Message.obtain(); 
									Bundle toMainBundle = new Bundle(); 
									toMainBundle.putBoolean("b", b);
									toMainMessage.setData(toMainBundle); 
									toMainMessage.what = 1;
									toMainMessage.obj = "行程取消成功";
									handler.sendMessage(toMainMessage); 
								}
							}).start();
						}
					}).setNegativeButton("取消",  new android.content.DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				}
			}
		});
		
		m_btnComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_bError)
				{
					toast("正在加载数据，请等待...");
				}
				else
				{
					// m_szStartKilo comes from the driver task, not the plan detail. It stays null
					// if that task has not finished or has failed.
					Intent intent = new Intent(CarPlanViewActivity.this, CarCompleteActivity.class);
					intent.putExtra("startKilo", m_szStartKilo);
					intent.putExtra("planid", m_szPlanID);
					intent.putExtra("carId", m_szCarId);
					intent.putExtra("drivername", m_szPlanDriver);
					startActivityForResult(intent, 20);
					CarPlanViewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
	
	@Override
	protected void initVariables() {
		m_app = (MyApplication)CarPlanViewActivity.this.getApplication();
		m_szPlanID = getIntent().getStringExtra("planid");
		m_szPlanStatus = getIntent().getStringExtra("planstatus");
		m_szFLAG = getIntent().getStringExtra("FLAG");
		m_szCarId = getIntent().getStringExtra("carId");
		m_ulCarPersons = getIntent().getLongExtra("carPersons", 0);
		m_intStatus = getIntent().getIntExtra("status", 0);
	}

	@Override
	protected void loadData() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 closes this screen whatever the request code, so the 10 and 20 requests
		// are not told apart.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100)
		{
			CarPlanViewActivity.this.finish();
		}
	}
	
	/**
	 * Works with its own copy of the plan: m_imsCar is written in the background, and the views
	 * are filled in onPostExecute only when the load succeeded.
	 */
	private class GetCarDetailTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			ImsCar imsCar = CarMgr.GetCarPlanDetail(m_szPlanID);
			if(imsCar == null)
				m_bError = false;
			else
			{
				m_bError = true;
				m_imsCar = imsCar;
			}
			// The returned string is unused. Success is signalled through m_bError.
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if(m_bError)
			{
				m_textCarType.setText(m_imsCar.m_szCarType + "(" + m_imsCar.m_szCarNumber +")");
				m_textDriver.setText(m_imsCar.m_szPlanDriver);
				m_szPlanDriver = m_imsCar.m_szPlanDriver;
				m_textPlanDays.setText(m_imsCar.m_szPlanDays);
				m_textPlanpersons.setText(""+m_imsCar.m_ulPlanPersons);
				m_textStartPlace.setText(m_imsCar.m_szPlanStartPlace);
				m_textEndPlace.setText(m_imsCar.m_szPlanEndPlace);
				m_textStartTime.setText(m_imsCar.m_szPlanStartDate);
				m_remark.setText(m_imsCar.m_szPlanRemark);
				
				// Each entry is split on "/" into a driver name and an id. For example, "A/17"
				// matches a plan driver " A " after trimming and gives id "17". Without a match
				// m_szDriverID keeps its old value, which is null on the first load.
				for (String str : CarMgr.m_driverInfoList)
				{
					String[] driverinfo = str.trim().split("/");
					if (driverinfo[0].equals(m_imsCar.m_szPlanDriver.trim()))
					{
						m_szDriverID = driverinfo[1];
						break;
					}
				}
				// Runs in parallel with the status logic below. Its results land in the phone and
				// trip-count views later.
				new GetCarDriverInfoTask().execute();				
				
				// Uses the "planstatus" launch extra, not m_imsCar.m_szPlanStatus, so a cancel
				// made since launch is not shown on reload.
				if (m_szPlanStatus.equals("True"))
				{
					m_textStatus.setText("已取消");
				}
				else
				{
					// i stays 0 if the day count or the date comparison throws. An empty day count
					// is passed as 0 days. Codes 0 and 1 both read "on assignment", but only 0
					// also hides cancel and update. Code 2 reads "awaiting departure". Any other
					// code leaves the status text unchanged.
					int i = 0;
		    		int planDays = 0;
		    		try
		    		{
		    			if (!m_imsCar.m_szPlanDays.equals(""))
		    			{
		    				planDays = Integer.parseInt(m_imsCar.m_szPlanDays);
		    			}
		    			i = CarMgr.ComparePlanStatus(m_imsCar.m_szPlanStartDate, planDays);
		    		}
		    		catch(Exception e)
		    		{
		    			e.printStackTrace();
		    		}
		    		if (i == 0)
		    		{
		    			m_textStatus.setText("外派中");
		    			m_linearCancel.setVisibility(View.GONE);
		    			m_linearUpdate.setVisibility(View.GONE);
		    		}
		    		else if (i == 1)
		    		{
		    			m_textStatus.setText("外派中");
		    		}
		    		else if (i == 2)
		    		{
		    			m_textStatus.setText("待出发");
		    		}
				}
				
				// An end reading above 0, such as "125.5", marks the plan ended. That hides all
				// actions and shows the start and end kilometers and who ended it. A reading of
				// "0" changes nothing.
				if (m_imsCar.m_szEndKilometer != null && !m_imsCar.m_szEndKilometer.equals(""))
				{
					if (Float.parseFloat(m_imsCar.m_szEndKilometer) > 0)
					{
						m_textStatus.setText("已结束");
						m_linearCancel.setVisibility(View.GONE);
		    			m_linearUpdate.setVisibility(View.GONE);
		    			m_linearComplete.setVisibility(View.GONE);
		    			m_linearLine.setVisibility(View.VISIBLE);
		    			m_linearKilo.setVisibility(View.VISIBLE);
						m_textStartKilo.setText(m_imsCar.m_szStartKilometer);
						m_textEndKilo.setText(m_imsCar.m_szEndKilometer);
						m_textPlanEnder.setText(m_imsCar.m_szPlanEnder);
					}
				}
				else if (m_imsCar.m_szEndKilometer == null)
				{
					if (m_app.m_szUserAuth != null && m_app.m_szUserAuth.equals("1"))
					{
						m_linearComplete.setVisibility(View.VISIBLE);
					}
				}
				
			}
			else
			{
				CarPlanViewActivity.this.toast("获取计划失败");
			}
			// Called on both success and failure, so the page leaves its loading state either way.
			updateSuccessView();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Fetches the driver record for m_szDriverID and stores the phone, trip count and start
	 * kilometer in the activity's fields.
	 */
	private class GetCarDriverInfoTask extends AsyncTask<String, String, String> {
		
		/**
		 * Unlike the activity's m_bError, true here means the lookup failed.
		 */
		protected boolean bError = false;
		@Override
		protected String doInBackground(String... params) {
			ImsCar imsCar = CarMgr.GetCarDriverID(m_szDriverID);
			if(imsCar == null)
				bError = true;
			else 
			{
				bError = false;
				m_szDriverPhone = imsCar.m_ulDriverPhoneNum;
				m_szDriverTimes = imsCar.m_szCarDriverReqTimes;
				m_szStartKilo = imsCar.m_szStartKilometer;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if(bError)
			{
				CarPlanViewActivity.this.toast("获取司机信息失败");
			}
			else
			{
				m_textPhone.setText(m_szDriverPhone);
				m_textTimes.setText(m_szDriverTimes);
			}
			super.onPostExecute(result);
		}
		
	}
}
