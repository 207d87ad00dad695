/*
 * Shows the plans of one car as a list and opens plan screens from it. initVariables reads the
 * car's title, id, place, driver and passenger count from the launching intent and builds the
 * adapter over m_listData. initViews binds that adapter and uses the title, so it depends on
 * initVariables having run first. Each onResume starts a GetCarListTask for the first page, and
 * its result replaces m_listData on the UI thread. Tapping a row passes the plan's status and an
 * action flag to CarPlanViewActivity, and the right-hand button sends the car details to
 * CarPlanAddActivity.
 */
package cn.galvorix.activity.mine.car;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MyCarSingleListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsCar;
import cn.galvorix.utils.impl.CarMgr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarSingleListActivity extends BaseActivity {
	/**
	 * The 1-based first row of the next page request; FetchCarList advances it by m_nPageSize
	 * after each request.
	 */
	private int m_nstartRow;
	
	private int m_nPageSize;
	
	private MyCarSingleListAdapter m_adapter;
	
	private List<ImsCar> 	m_listData;
	
	private ListView m_carListView; // 车辆list
	
	private MyApplication m_app;
	
	private String m_szTitle;
	private String m_szCarId;
	private String m_szCarPlace;
	private String m_szDriver;
	/**
	 * Read from the "carpersons" extra with a default of 0, and forwarded under the "carPersons"
	 * key to both follow-up screens.
	 */
	private long m_ulCarPersons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_car_list;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * 每次回到此界面时从第一页重新加载
		 * */
		m_nstartRow = 1;
		FetchCarList();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setTitle(m_szTitle);
		// The button gets its label here, but onPostExecute makes it visible only for users whose
		// auth value is "1".
		this.setTvRight1("添加");
		
		m_carListView = (ListView)findViewById(R.id.list_car);
		
		m_carListView.setAdapter(m_adapter);
		m_carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stays 0 if the plan start date can't be parsed; otherwise it holds
				// ComparePlanStatus's result, with a null or empty plan day count treated as 0
				// days.
				int status = 0;
		        ImsCar imsCar = m_listData.get(position);
		        try {
		            if (imsCar.m_szPlanDays != null && !imsCar.m_szPlanDays.equals("")) {
		                status = CarMgr.ComparePlanStatus(imsCar.m_szPlanStartDate, Integer.parseInt(imsCar.m_szPlanDays));
		            }else{

		                status = CarMgr.ComparePlanStatus(imsCar.m_szPlanStartDate, 0);
		            }
		        } catch (ParseException e) {
		            e.printStackTrace();
		        }
				
				String creatTime = imsCar.m_szPlanCreateTime;
				/*
		         * 系统时间
		         * */
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		        String nowTime = sdf.format(new Date());
		        
		        Intent intent = new Intent(CarSingleListActivity.this,CarPlanViewActivity.class);
		        // Example: a plan created the day before gives a difference of 1, so FLAG is
		        // update; one created three days earlier gives 2, so cancel; an unparsable
		        // creation time gives 3, so complete. A creation time in the future gives a
		        // negative difference and also 2.
		        if (compareTime(creatTime,nowTime) == 1) {//可更新
		            intent.putExtra("FLAG", "update");
		        }else if(compareTime(creatTime,nowTime) == 2){//可取消
		            intent.putExtra("FLAG", "cancel");
		        }else if(compareTime(creatTime,nowTime) == 3){
		            intent.putExtra("FLAG", "complete");
		        }
		        
		        intent.putExtra("status", status);
		        intent.putExtra("planid", imsCar.m_szPlanID);
		        intent.putExtra("planstatus",imsCar.m_szPlanStatus );
		        intent.putExtra("carId",m_szCarId);
		        intent.putExtra("carPersons",m_ulCarPersons);
		        jumpActivity(intent);
			}
		});
	}
	
	@Override
	public void action_Right1(View v) {		
		// Opens the add screen with FLAG AddPlan and the car details taken from this screen's own
		// intent.
		Intent intent = new Intent(CarSingleListActivity.this,CarPlanAddActivity.class);
        intent.putExtra("carId",m_szCarId);
        intent.putExtra("title",m_szTitle);
        intent.putExtra("driver",m_szDriver);
        intent.putExtra("FLAG", "AddPlan");
        intent.putExtra("carPersons",m_ulCarPersons);
        intent.putExtra("carplace",m_szCarPlace);
        jumpActivity(intent);
	}

	@Override
	protected void initVariables() {
		m_app = (MyApplication)getApplication();
		m_nstartRow = 1;
		m_nPageSize = 10;
		m_listData = new ArrayList<ImsCar>();
		m_adapter = new MyCarSingleListAdapter(this,m_listData,R.layout.car_list_item);
		m_szTitle = this.getIntent().getStringExtra("title");
		m_szCarId = this.getIntent().getStringExtra("carId");
		m_ulCarPersons = this.getIntent().getLongExtra("carpersons",0);
		m_szCarPlace = this.getIntent().getStringExtra("carplace");
		m_szDriver = this.getIntent().getStringExtra("cardriver");
	}

	@Override
	protected void loadData() {
	}
	
	private void FetchCarList()
	{
		// Redraws the rows currently shown before the request starts; the task replaces them when
		// it finishes.
		m_adapter.notifyDataSetChanged();
		new GetCarListTask(m_nstartRow,m_nPageSize).execute();
		// A second call would ask for the following page, for example rows 11 to 20 after a first
		// call with start 1 and size 10. onResume, the only caller, resets the start to 1 before
		// each fetch.
		m_nstartRow += m_nPageSize;
	}

	// 按天比较两个时间：相差0~1天返回1，否则返回2，解析失败返回3
	 private int compareTime(String time1,String time2) {
	        SimpleDateFormat smdf = new SimpleDateFormat("yyyy/MM/dd ");
	        int i=0;
	        try {
	            Date start = smdf.parse(time1);
	            Date end = smdf.parse(time2);
	            // Whole days between the two parsed midnights: a gap of 86400000 ms divided by
	            // 86400000 gives 1. Integer division drops any remainder.
	            long t = (end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24);
	            System.out.println(t);
	            if(t >= 0 && t <=1){
	                i=1;
	            }else{
	                i=2;
	            }
	        } catch (ParseException e) {
	            e.printStackTrace();
	            i=3;
	        }
	        return i;
	    }

	// 获取车辆计划list
	private class GetCarListTask extends AsyncTask<String, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step completes.
		 */
		protected boolean bError = false;
		
		int nStartRow = 0;
		
		int nPageSize = 0;
		
		List<ImsCar> listResult = null;
		
		public GetCarListTask(int nStartRow,int nPageSize) {
			this.nStartRow = nStartRow;
			this.nPageSize = nPageSize;
		}	
		
		@Override
		protected String doInBackground(String... params) {
			// A null result from CarMgr counts as failure; an empty list counts as success and
			// clears the shown rows.
			List<ImsCar> result = CarMgr.GetCarPlanList(CarSingleListActivity.this,m_szCarId,nStartRow,nPageSize);
			if (null == result)
			{
				bError = true;
			}
			else
			{
				listResult = result;
				bError = false;
			}
			// The returned string is ignored; the outcome reaches onPostExecute through bError and
			// listResult.
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if (bError)
			{
				toast("获取计划失败");
			}
			else
			{
				// For any other auth value, or a null one, the add button's visibility is left as
				// it was.
				if ( m_app.m_szUserAuth != null )
				{
					if ( m_app.m_szUserAuth.equals("1"))
					{
						setShowRight1(true);
					}
				}
				// The list is replaced, not appended, so only the latest page is shown. It is
				// changed on the UI thread.
				m_listData.clear();
				for (ImsCar imsCar : listResult)
				{
					m_listData.add(imsCar);
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}
	        super.onPostExecute(result);
		}
	}
	 
}
