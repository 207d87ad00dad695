/*
 * Lists plans: by default those from PlanMgr.GetPlanList, reloaded on every resume, or those from
 * PlanMgr.GetAllPlanList after the right title button is tapped. Both tasks refill the same
 * m_listData in place and then notify the adapter. m_bFlag records which load was last started and
 * is sent to MyPlanViewActivity as the "flag" extra, along with the tapped plan's fields.
 * m_listData is created in initVariables and handed to the adapter in initViews, so it must exist
 * before initViews runs.
 */
package cn.galvorix.activity.mine.plan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvorix.R;
import cn.galvorix.adapter.MyPlanAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsSimplePlan;
import cn.galvorix.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

public class MyPlanActivity extends BaseActivity {

	private List<ImsSimplePlan> m_listData;
	private MyPlanAdapter  m_adapter;
	private ListView m_listView;
	/**
	 * Set to true only by action_Right1. GetPlanList resets it on every resume, so coming back
	 * from a plan screen returns to the default list with false.
	 */
	private boolean m_bFlag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void action_Right1(View v){
		// Set before the task starts, so later taps send true.
		m_bFlag=true;
		new GetAllPlanListTask().execute();
	}
	@Override
	public int getMainLayout() {
		return R.layout.activity_my_plan;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setTitle("我的计划");
		this.setTvRight1("全部");
		this.setShowRight1(true);
		m_listView=(ListView)findViewById(R.id.list_plan);
		// The same list instance that both tasks clear and refill; it is never reassigned, so the
		// click handler reads the same rows the adapter was given.
		m_adapter=new MyPlanAdapter(MyPlanActivity.this,m_listData,R.layout.list_item_plan);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes m_listData directly.
				ImsSimplePlan plan=m_listData.get(position);
				Intent intent=new Intent(MyPlanActivity.this,MyPlanViewActivity.class);
				intent.putExtra("PWDID", plan.m_szPWDID);
				intent.putExtra("Title", plan.m_szTitle);
				intent.putExtra("Status", plan.m_szStatus);
				intent.putExtra("Content", plan.m_szContent);
				intent.putExtra("StartDate", plan.m_szStartDate);
				intent.putExtra("EndDate", plan.m_szEndDate);
				intent.putExtra("Plan_Load", plan.m_szPlanLoad);
				intent.putExtra("Real_Load", plan.m_szRealLoad);
				intent.putExtra("flag", m_bFlag);
				jumpActivity(intent);
			}
			
		});
	
	}

	@Override
	protected void initVariables() {
		m_listData=new ArrayList<ImsSimplePlan>();
	}

	@Override
	protected void loadData() {
	
	}
	@Override
	protected void onResume(){
		super.onResume();
		GetPlanList();
	}
	
	public void GetPlanList(){
		// Reset because this loads the default list rather than all plans.
		m_bFlag=false;
		new GetPlanListTask().execute();
	}
	private class GetPlanListTask extends AsyncTask<String, String, String> {
		protected boolean bError=false;
		private List<ImsSimplePlan> m_result;
		@Override
		protected String doInBackground(String... params) {
			List<ImsSimplePlan> result=PlanMgr.GetPlanList(MyPlanActivity.this);
			if(result==null){
				bError=true;
			}
			else{
				// The shared list is cleared and refilled on the UI thread; on failure the
				// previous rows are kept.
				m_result=result;
				bError=false;
				
			}
			return "0";
		}
		protected void onPostExecute(String result) {
			 if(bError){
			    	toast("获取计划失败");
			    }
			    else{
			    	m_listData.clear();
			    	m_listData.addAll(m_result);
			    }
			    MyPlanActivity.this.updateSuccessView();
				m_adapter.notifyDataSetChanged();  
			super.onPostExecute(result);
		}
	}
	/**
	 * Same flow as GetPlanListTask, but it loads all plans and also shows a toast on success.
	 */
	private class GetAllPlanListTask extends AsyncTask<String, String, String> {
		protected boolean bError=false;
		private List<ImsSimplePlan> m_result;
		@Override
		protected String doInBackground(String... params) {
			List<ImsSimplePlan> result=PlanMgr.GetAllPlanList(MyPlanActivity.this);
			if(result==null){
				bError=true;
			}
			else{
				m_result=result;
				bError=false;
				
			}
			return "0";
		}
		protected void onPostExecute(String result) {
			 if(bError){
			    	toast("获取计划失败");
			    }
			    else{
			    	m_listData.clear();
			    	m_listData.addAll(m_result);
			    	toast("获取全部计划成功");
			    }
			    // Called on both outcomes; on failure the previous rows stay in the list.
			    MyPlanActivity.this.updateSuccessView();
				m_adapter.notifyDataSetChanged();  
			super.onPostExecute(result);
		}
	}
}
