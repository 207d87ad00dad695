/*
 * Displays an out-of-plan log's invested time and summary as read-only text, both taken from the
 * Real_Load and LogSummary extras sent by MyLogActivity. The confirm button closes the screen with
 * the same slide animation the other log screens use. Nothing is fetched, so loadData reports
 * success at once.
 */
package cn.galvorix.activity.mine.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class MyOutPlanLogViewActivity extends BaseActivity{
private TextView m_textTodayLoad;
private TextView m_textSummary;
private Button m_btnConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_out_plan_log_view;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setTitle("查看计划外日志");
		m_textTodayLoad=(TextView)findViewById(R.id.text_todayload);
		m_textSummary=(TextView)findViewById(R.id.text_summary);
		m_btnConfirm=(Button)findViewById(R.id.btn_confirm);
		m_textTodayLoad.setText(getIntent().getStringExtra("Real_Load"));
		m_textSummary.setText(getIntent().getStringExtra("LogSummary"));
		m_btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyOutPlanLogViewActivity.this.finish();
				MyOutPlanLogViewActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	/**
	 * Needs no ids: the log is not editable here, so only the two extras read in initViews are
	 * used.
	 */
	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void loadData() {
		this.updateSuccessView();
	}
	
	

}
