/*
 * Screen for entering a work plan, either creating one or editing one depending on the FLAG extra
 * ("AddPlan" or "UpdatePlan"). In add mode loadData runs GetPlanTask to fetch the current plan's
 * name, date range and id from PlanMgr. In update mode those values come from the launching
 * intent. Tapping the start or end field opens a wheel date picker whose choice compareTime checks
 * against m_szPlanStart and m_szPlanEnd. Saving checks the required fields, shows a blocking
 * spinner, calls PlanMgr on a worker thread and reports the result through handler, which closes
 * the screen on success.
 */
package cn.galvorix.activity.mine.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsSimplePlan;
import cn.galvorix.utils.impl.PlanMgr;
import cn.galvorix.vendor.timeutils.ScreenInfo;
import cn.galvorix.vendor.timeutils.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlanAddActivity extends BaseActivity 
{
	/**
	 * Non-null only while a save is running; the save click checks it so a second tap cannot start
	 * another save, and handler clears it.
	 */
	private ProgressDialog 		m_progressDialog;  
	private TextView 	m_planName;
	private TextView 	m_planStart;
	private TextView 	m_planEnd;
	private EditText 	m_planTitle;
	private EditText 	m_planContent;
	private EditText 	m_planRemark;
	private Button 		m_btnSave;
	private TextView	m_planWord;
	private EditText 	m_todayLoad;
	private WheelMain m_wheelMain;
	private String 		m_szPlanName = "";
	/**
	 * Bounds for the date picker and compareTime. In update mode they hold the intent's
	 * "yyyy-MM-dd" dates; in add mode GetPlanTask fills them in a slash form that dealTime
	 * converts.
	 */
	private String 		m_szPlanStart = "";
	private String      m_szPlanEnd = "";
	/**
	 * Plan id sent with each save; read from the "PWDID" extra and replaced by the fetched plan's
	 * id in add mode.
	 */
	private String   	PWID = "";
	/**
	 * Selects the mode. Any value other than "AddPlan" or "UpdatePlan", including null, makes a
	 * save call neither PlanMgr method and report failure.
	 */
	private String 		FLAG = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_add_plan;
	}

	@Override
	protected void initVariables() {
	
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("填写计划");
		
		m_planName=(TextView) findViewById(R.id.text_planname);
		m_planTitle=(EditText)findViewById(R.id.text_plantitle);
		m_planStart=(TextView) findViewById(R.id.text_planstart);
		m_planEnd=(TextView) findViewById(R.id.text_planend);
		m_todayLoad=(EditText) findViewById(R.id.edit_todayload);
		m_planContent=(EditText) findViewById(R.id.edit_content);
		m_planRemark=(EditText) findViewById(R.id.edit_remark);
		m_btnSave=(Button) findViewById(R.id.btn_save);
		m_planWord=(TextView) findViewById(R.id.text_word);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			PWID = bundle.getString("PWDID");
			m_planTitle.setText(bundle.getString("Plan_Title"));
			m_szPlanStart = bundle.getString("Plan_StartDate");
			m_planStart.setText(m_szPlanStart);
			m_szPlanEnd = bundle.getString("Plan_EndDate");
			m_planEnd.setText(m_szPlanEnd);
			m_planContent.setText(bundle.getString("Plan_Content"));
			m_todayLoad.setText(bundle.getString("Total_Load"));
			m_planRemark.setText(bundle.getString("Remark"));
			m_planName.setText(bundle.getString("Plan_Name"));
			// FLAG is read from the same bundle, so an intent without extras leaves it empty and
			// the form blank.
			FLAG = bundle.getString("FLAG");
		}
		
		// The phone input class gives a dial-pad keyboard for the time-invested field.
		m_todayLoad.setInputType(InputType.TYPE_CLASS_PHONE);
		
		//提交计划
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(m_planTitle.getText().length()==0)
				{
					toast("请输入计划标题");
				}
				else if(m_todayLoad.getText().length()==0)
				{
					toast("请输入当日投入时间");
				}
				else if(m_planContent.getText().length()==0)
				{
					toast("请输入计划内容");
				}
				else if(m_progressDialog == null)
				{
					m_progressDialog = new ProgressDialog(PlanAddActivity.this);
					m_progressDialog.setMessage("正在提交计划，请等待...");
					m_progressDialog.setCancelable(false);
					m_progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
					m_progressDialog.show();
					
					// The PlanMgr call runs off the main thread; its boolean comes back to the UI
					// as message 1 with key "b".
					new Thread(new Runnable(){
						@Override
						public void run() 
						{
							// Dashes are removed so the dates go to PlanMgr as "yyyyMMdd". Local
							// copies are used so the shared fields keep their form.
							String szPlanStart = m_planStart.getText().toString().trim().replace("-", "");
							String szPlanEnd = m_planEnd.getText().toString().trim().replace("-", "");
							String szRemark = m_planRemark.getText().toString();
							boolean b = false;
							if(FLAG!=null&&FLAG.equals("AddPlan"))
							{
								b = PlanMgr.AddPlan(PlanAddActivity.this, m_planTitle.getText().toString(),
										m_todayLoad.getText().toString(),m_planContent.getText().toString(),
										szPlanStart, szPlanEnd, PWID, szRemark);
							}
							else if(FLAG!=null&&FLAG.equals("UpdatePlan"))
							{
								b = PlanMgr.updatePlan(m_planTitle.getText().toString(),
										m_todayLoad.getText().toString(),m_planContent.getText().toString(),
										szPlanStart, szPlanEnd,PWID,	szRemark);
							}
							// Reached in both modes; when no branch above ran, b is still false
							// and the save shows as failed.
							Message msg = Message.obtain();
							Bundle data = new Bundle();
							data.putBoolean("b", b);
							msg.setData(data);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
		
		//限制计划内容最大字数为800
		m_planContent.addTextChangedListener(new TextWatcher() 
		{
			private int editStart;

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows 800 minus the length, so 750 characters shows "50个字"; from 800
				// characters on, each change also shows a toast.
				editStart = m_planContent.getSelectionStart();
				// The watcher detaches itself while it updates the counter and cursor and
				// reattaches at the end, so these updates cannot call it again.
				m_planContent.removeTextChangedListener(this);
				if(s.toString().length()>=800)
				{
					toast("计划内容已达到最大字数800");
				}
				m_planWord.setText(String.format("%s%s",(800-s.toString().length()),"个字"));
				m_planContent.setSelection(editStart);
				m_planContent.addTextChangedListener(this);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});
		
		//选择开始时间
		m_planStart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				getTime(m_planStart);
			}
		});
		
		//选择结束时间
		m_planEnd.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				getTime(m_planEnd);
			}
		});
	}

	@Override
	protected void loadData() {
		//获取计划，填充
		if(FLAG != null&&FLAG.equals("AddPlan"))
		{
			new GetPlanTask().execute();
		}
		else
		{
			updateSuccessView();
		}
	}
	
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views and dialogs.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//序号为1
			case 1:{
				//得到数据，更新界面
				boolean b=msg.getData().getBoolean("b");
				// The spinner is cleared before the outcome is shown, so after a failure the save
				// button can start a new attempt.
				if(m_progressDialog!=null)
				{
					m_progressDialog.dismiss();
					m_progressDialog=null;
				}
				if(b)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PlanAddActivity.this);
					builder.setMessage("计划已保存");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
							// The screen closes only after the user confirms the dialog, which
							// cannot be cancelled.
							finish();
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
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
			default:break;
			}
		}
	};
	
	private class GetPlanTask extends AsyncTask<String, String, String>
	{
		/**
		 * True here means a plan was found; onPostExecute shows the failure toast when it is
		 * false.
		 */
		protected boolean bError = false;
		@Override
		protected String doInBackground(String... params) 
		{
			// Runs on a worker thread and only writes fields; the views are updated afterwards in
			// onPostExecute on the main thread.
			ImsSimplePlan plan=PlanMgr.getCheckPlan();
			if(plan!=null)
			{
				bError = true;
				m_szPlanEnd=plan.m_szEndDate;
				m_szPlanStart=plan.m_szStartDate;
				m_szPlanName=plan.m_szPlanName;
				PWID=plan.m_szPWDID;
			}
			else
			{
				bError = false;
			}
			return "0";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!bError)
			{
				toast("获取计划失败");
			}
			else
			{
				m_planName.setText(m_szPlanName);
				m_planStart.setText(dealTime(m_szPlanStart.trim()));
				m_planEnd.setText(dealTime(m_szPlanEnd.trim()));
			}
			// Called on both outcomes, as loadData does directly in update mode.
			updateSuccessView();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Opens a picker dialog seeded from the plan start and writes the chosen time into the tapped
	 * field only if compareTime accepts it.
	 */
	private void getTime(final TextView time)
	{
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(PlanAddActivity.this);  
    	// A new wheel is built per dialog; the OK listener reads this field, so it reads the wheel
    	// of the dialog most recently opened.
    	m_wheelMain = new WheelMain(timepickerview,false);
    	m_wheelMain.screenheight = screenInfo.getHeight();
    	try 
    	{
    		Calendar calendar=Calendar.getInstance();
    		DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
    		Date planStart;
    		// In update mode the current start seeds the wheel, then both bounds are replaced by
    		// next week's Monday and Sunday, so the choice is checked against next week and later
    		// calls parse the new start.
    		if(FLAG!=null&&FLAG.equals("UpdatePlan"))
    		{
    			planStart=format.parse(m_szPlanStart);
    			m_szPlanStart=format.format(getFirstDayOfNextWeek());
    			m_szPlanEnd=format.format(getLastDayOfNextWeek());
    		}
    		else
    		{
    			// In add mode the start still has the "y/M/d h:m" form that GetPlanTask stored, so
    			// it is normalised first. If GetPlanTask has not finished and the field is empty,
    			// dealTime throws, and the catch below leaves the picker at its default.
    			planStart=format.parse(dealTime(m_szPlanStart));
    		}
    		calendar.setTime(planStart);
    		int year = calendar.get(Calendar.YEAR);  
            int month = calendar.get(Calendar.MONTH); 
            int day = calendar.get(Calendar.DAY_OF_MONTH);  
            // Calendar.HOUR is the 12-hour field, ranging 0 to 11.
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            m_wheelMain.initDateTimePicker(year,month,day,hour,minute);
		} 
    	catch (Exception e) {
			e.printStackTrace();
		}
    	new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{	
					// compareTime returns 0 to accept, 1 when the choice is before the start and 2
					// when it is after the end.
					if(compareTime(m_wheelMain.getTime().toString(),m_szPlanStart,m_szPlanEnd)==0)
					{	
						time.setText(m_wheelMain.getTime());
					}
					else
					{
						if(compareTime(m_wheelMain.getTime().toString(),m_szPlanStart,m_szPlanEnd)==1)
						{
							toast("选择时间不能小于开始时间");
						}
						if(compareTime(m_wheelMain.getTime().toString(),m_szPlanStart,m_szPlanEnd)==2)
						{
							toast("选择时间不能大于结束时间");
						}
					}
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
	}
	
	/**
	 * Returns 0 when the selected time lies between or on the bounds, 1 when it is before the
	 * start and 2 when it is after the end. In add mode the bounds are first passed through
	 * dealTime. Any exception, such as a parse failure or an unmatched FLAG leaving start null,
	 * leaves the result 0, which getTime treats as accepted.
	 */
	public int compareTime(String selectTime,String startTime,String endTime)
	{
		int remark=0;
		DateFormat format=new SimpleDateFormat("yyyy-MM-HH");
		Date select;
		Date start = null;
		Date end = null;
		try {
			select = format.parse(selectTime);
			if(FLAG!=null&&FLAG.equals("AddPlan"))
			{
				start=format.parse(dealTime(startTime));
				end=format.parse(dealTime(endTime));
			}
			else if(FLAG!=null&&FLAG.equals("UpdatePlan"))
			{
				 start=format.parse(startTime);
				 end=format.parse(endTime);
			}
						if(select.before(end)&&select.after(start))
						{
							remark=0;
						}
						else if(selectTime.equals(start)||selectTime.equals(end))
						{
							remark=0;
						}
						else if(select.before(start))
						{
							remark=1;
						}
						else if(select.after(end))
						{
							remark=2;
						}
		} catch (Exception e) {
		}
		return remark;
		
	}
	/**
	 * Takes the text before the first space, splits it on "/" and zero-pads month and day below
	 * 10: "2023/3/7 8:00" gives "2023-03-07". A string with no space makes substring throw, which
	 * getTime and compareTime catch.
	 */
	private String dealTime(String time)
	{
		String[] s=time.substring(0, time.indexOf(" ")).split("/");
		System.out.println(time.substring(0, time.indexOf(" ")));
		if(Integer.parseInt(s[1])<10)
		{
			s[1]="0"+s[1];
		}
		if(Integer.parseInt(s[2])<10)
		{
			s[2]="0"+s[2];
		}
		return String.format("%s-%s-%s", s[0],s[1],s[2]);
		
	}
	
	/**
	 * Moves one week ahead, then back to Monday, keeping the time of day. On a Wednesday this is
	 * the Monday five days later; on a Sunday it is the next day.
	 */
	public static Date getFirstDayOfNextWeek()   
	{   
	    Calendar  c = Calendar.getInstance();   
	     c.add(Calendar.WEEK_OF_YEAR,1);   
	     while(c.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY)  
         {  
                 c.add(Calendar.DAY_OF_MONTH, -1);   
         }  
	     return c.getTime();   
	} 
	/**
	 * Moves one week ahead, then forward to Sunday. On a Wednesday this is eleven days later; on a
	 * Sunday it is seven days later, matching getFirstDayOfNextWeek's Monday.
	 */
	public static Date getLastDayOfNextWeek()   
	{   
	    Calendar  c = Calendar.getInstance();   
	     c.add(Calendar.WEEK_OF_YEAR,1);   
	     while(c.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY)  
         {  
                 c.add(Calendar.DAY_OF_MONTH, 1);   
         }  
	     return c.getTime();   
	} 
}
