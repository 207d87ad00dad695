/*
 * Shows one plan read-only from values passed in the launching Intent, and offers a button that
 * replaces this screen with the log-entry screen. initVariables reads the plan id and optional
 * remark from the extras. initViews binds the views, fills them from the same extras and wires the
 * button. The remark row can only be shown if initVariables has run before initViews, since that
 * is where the remark is read.
 */
package cn.galvorix.activity.mine.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class MyPlanViewActivity extends BaseActivity {
	
	private TextView m_textTitle;
	private TextView m_textContent; 
	private TextView m_textStatus; 
	private TextView m_textTime;
	private TextView m_remark;
	private TextView m_textPlanLoad;
	private TextView m_textRealLoad;
	private LinearLayout m_remarkStatus;
	private Button m_btnSave;
	/**
	 * Plan id copied from the "PWDID" extra; it is the only value handed on to AddLogActivity.
	 */
	private String m_szPWDID;
	/**
	 * Stays null when the extras carry no "remark", which leaves the remark row at its layout
	 * default visibility.
	 */
	private String m_szRemark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_plan_view;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		
		setTitle("查看计划");	
		
		m_textTitle = (TextView) findViewById(R.id.text_title);
		m_textContent = (TextView) findViewById(R.id.text_content);
		m_textStatus = (TextView) findViewById(R.id.text_status);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textPlanLoad = (TextView) findViewById(R.id.text_plan_load);
		m_textRealLoad = (TextView) findViewById(R.id.text_real_load);
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_remark = (TextView) findViewById(R.id.remark);
		
		m_remarkStatus = (LinearLayout) findViewById(R.id.remark_status);
		if(m_szRemark!=null)
		{
			m_remarkStatus.setVisibility(View.VISIBLE);
		}

		m_textTitle.setText(this.getIntent().getStringExtra("Title"));
		m_textContent.setText(this.getIntent().getStringExtra("Content"));
		String szStatus = this.getIntent().getStringExtra("Status");
		m_textStatus.setText(szStatus);
		// A plan whose status equals "已完成" gets no save button, so no log can be started from this
		// screen for it.
		if (szStatus.equals("已完成")) {
			m_btnSave.setVisibility(View.GONE);
		}
		// The two dates come from separate extras and are joined as "start - end"; a missing extra
		// prints as the text null, because String.format renders null references that way.
		m_textTime.setText(String.format("%s - %s", this.getIntent().getStringExtra("StartDate"), this.getIntent().getStringExtra("EndDate")));
		m_textPlanLoad.setText(this.getIntent().getStringExtra("Plan_Load"));
		m_textRealLoad.setText(this.getIntent().getStringExtra("Real_Load"));
		m_remark.setText(m_szRemark);
		
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view screen is finished before AddLogActivity starts, so Back from the log
				// screen does not return here; the slide animation replaces the default
				// transition.
				MyPlanViewActivity.this.finish();
				Intent intent = new Intent(MyPlanViewActivity.this,AddLogActivity.class);
				intent.putExtra("PWDID", m_szPWDID);
				MyPlanViewActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void initVariables() {
		Bundle bundle=getIntent().getExtras(); 		
		if(bundle!=null)
		{	
			// The key is lowercase "remark", matching what NextPlanListActivity puts for submitted
			// plans.
			m_szRemark=bundle.getString("remark");							
		}	
		
		m_szPWDID = this.getIntent().getStringExtra("PWDID");
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
}
