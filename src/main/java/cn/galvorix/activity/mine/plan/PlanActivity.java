/*
 * Acts as the menu of the log system. initViews binds five rows from activity_plan and gives each
 * a click listener that opens one screen through jumpActivity with no extras. The targets are the
 * plan list, the log list, the log-entry form, the out-of-plan log form and the next-week plan
 * list.
 */
package cn.galvorix.activity.mine.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

//日志系統
public class PlanActivity extends BaseActivity {
	
	/**
	 * Each row field is assigned once in initViews and used only to attach its listener.
	 */
	private RelativeLayout m_layoutMyPlan;
	private RelativeLayout m_layoutMyLog;
	private RelativeLayout m_layoutAddLog;
	private RelativeLayout m_layoutAddOutPlanLog;
	private RelativeLayout m_layoutNextPlanList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_plan;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("日志系统");
		m_layoutMyPlan = (RelativeLayout) findViewById(R.id.layout_plan);
		m_layoutMyLog = (RelativeLayout) findViewById(R.id.layout_log);
		m_layoutAddLog = (RelativeLayout) findViewById(R.id.layout_addlog);
		m_layoutAddOutPlanLog = ((RelativeLayout) findViewById(R.id.layout_addoutlog));
		m_layoutNextPlanList = ((RelativeLayout)findViewById(R.id.layout_nextplanlist));
		
		m_layoutMyPlan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlanActivity.this.jumpActivity(new Intent(PlanActivity.this, MyPlanActivity.class));
			}
		});
		m_layoutMyLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlanActivity.this.jumpActivity(new Intent(PlanActivity.this, MyLogActivity.class));
			}
		});
		m_layoutAddLog.setOnClickListener(new  View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened without a "PWDID" extra, unlike the path from MyPlanViewActivity, which
				// passes the plan id.
				PlanActivity.this.jumpActivity(new Intent(PlanActivity.this, AddLogActivity.class));
			}
		});
		m_layoutAddOutPlanLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlanActivity.this.jumpActivity(new Intent(PlanActivity.this, AddOutPlanLogActivity.class));
			}
		});
		
		m_layoutNextPlanList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// NextPlanListActivity reloads its list on every resume, so entering it always
				// fetches the plans again.
				PlanActivity.this.jumpActivity(new Intent(PlanActivity.this,NextPlanListActivity.class));
			}
		});
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void loadData() {
		// Nothing is fetched for this menu, so the success view is shown at once.
		updateSuccessView();
	}
}
