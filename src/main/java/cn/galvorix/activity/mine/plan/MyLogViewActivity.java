/*
 * Shows one planned-task log from the extras MyLogActivity passes. It is read-only when SubType is
 * "已提交" and an editable form otherwise. The save button checks the inputs, then calls
 * PlanMgr.UpdateNormalLog on a plain thread with the log and plan ids read in initVariables. The
 * result is posted to the main-thread handler, which shows a dialog that closes the screen on
 * success or a toast on failure.
 */
package cn.galvorix.activity.mine.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.impl.PlanMgr;

public class MyLogViewActivity extends BaseActivity{
private TextView m_textPlan;
private TextView m_textContent;
private TextView m_textPlanLoad;
private TextView m_textTotalLoad;
private EditText m_editTodayLoad;
private EditText m_editSummary;
private RadioGroup m_radioGroup;
private Button m_btnSave;
private TextView m_textTodayLoad;
private TextView m_textSummary;
private TextView m_textStatus;
private Button m_btnConfirm;
private String m_szLogID;
private String m_szPWDID;
/**
 * Created along with the activity object on the main thread, so runnables posted from the save
 * thread run there.
 */
private Handler handler=new Handler();

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
}

@Override
public int getMainLayout() {
	return R.layout.activity_my_log_view;
}

@Override
protected void initViews(Bundle savedInstanceState) {
	this.setTitle("查看普通日志");
	m_textPlan=(TextView)findViewById(R.id.text_plan);
	m_textContent=(TextView)findViewById(R.id.text_content);
	m_textPlanLoad=(TextView)findViewById(R.id.text_planload);
	m_textTotalLoad=(TextView)findViewById(R.id.text_totalload);
	m_editTodayLoad=(EditText)findViewById(R.id.edit_todayload);
	m_editSummary=(EditText)findViewById(R.id.edit_summary);
	m_radioGroup=(RadioGroup)findViewById(R.id.radio_status);
	m_btnSave=(Button)findViewById(R.id.btn_save);
	m_textTodayLoad=(TextView)findViewById(R.id.text_todayload);
	m_textSummary=(TextView)findViewById(R.id.text_summary);
	m_textStatus=(TextView)findViewById(R.id.text_status);
	m_btnConfirm=(Button)findViewById(R.id.btn_confirm);
	// The display views and the edit views are filled from the same extras; only one of
	// layout_view and layout_edit is left visible.
	m_textPlan.setText(getIntent().getStringExtra("Plan_Title"));
	m_textContent.setText(getIntent().getStringExtra("Plan_Content"));
	m_textPlanLoad.setText(getIntent().getStringExtra("Plan_Load"));
	m_textTotalLoad.setText(getIntent().getStringExtra("Total_Load"));
	m_editTodayLoad.setText(getIntent().getStringExtra("Real_Load"));
	m_editSummary.setText(getIntent().getStringExtra("LogSummary"));
	m_textTodayLoad.setText(getIntent().getStringExtra("Real_Load"));
	m_textSummary.setText(getIntent().getStringExtra("LogSummary"));
	m_textStatus.setText(getIntent().getStringExtra("Plan_Status"));
	String szSubType=getIntent().getStringExtra("SubType");
	String szStatus=getIntent().getStringExtra("Plan_Status");
	// equals is called on both extras, so SubType must be present, and Plan_Status must be present
	// too when the log is not yet submitted.
	if(szSubType.equals("已提交")){
		this.findViewById(R.id.layout_edit).setVisibility(View.GONE);
		this.findViewById(R.id.layout_view).setVisibility(View.VISIBLE);
	}
	else{
		this.findViewById(R.id.layout_view).setVisibility(View.GONE);
		this.findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
		// "进行中" selects radio_button1, "挂起" selects radio_button2, and any other status selects
		// radio_button3, so one button is always checked in edit mode.
		if(szStatus.equals("进行中")){
			m_radioGroup.check(R.id.radio_button1);
		}
		else if(szStatus.equals("挂起")){
			m_radioGroup.check(R.id.radio_button2);
		}
		else{
			m_radioGroup.check(R.id.radio_button3);
		}
	}
	m_btnConfirm.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MyLogViewActivity.this.finish();
			MyLogViewActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	});
	m_btnSave.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The checks run in order, and the first one that fails shows a toast and sends
			// nothing. A 200-character summary passes; a 201-character one is rejected by the
			// third check.
			if(m_editTodayLoad.getText().length()==0){
				toast("请输入当日投入时间");
			}
			else if(m_editSummary.getText().length()==0){
				toast("请输入工作描述");
			}
			else if(m_editSummary.getText().length()>200){
				toast("工作描述限制200字以内");
			}
			else{
				int nRadioID=m_radioGroup.getCheckedRadioButtonId();
				RadioButton radioButton=(RadioButton)findViewById(nRadioID);
				// The status sent to the server is the checked button's label text, not its id.
				final String szStatus=radioButton.getText().toString();
				// UpdateNormalLog runs on its own thread, as on the other log screens, and the
				// handler shows its result on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean b=PlanMgr.UpdateNormalLog(m_szLogID, m_editSummary.getText().toString(), m_editTodayLoad.getText().toString(), m_szPWDID,szStatus, MyLogViewActivity.this);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(b){
									AlertDialog.Builder builder=new AlertDialog.Builder(MyLogViewActivity.this);
									builder.setMessage("日志已保存");
									builder.setTitle("提示");
									builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Closing returns to MyLogActivity, whose onResume
											// reloads the list.
											MyLogViewActivity.this.finish();
											MyLogViewActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
										}
									});
									builder.setCancelable(false);
									builder.create().show();
								}
								else{
									toast("日志保存时发生错误");
								}
							}
						});
					}
				}).start();
			}
			
		}
	});
}

@Override
protected void initVariables() {
	// These extras are sent only on MyLogActivity's planned-log path; both are passed to
	// UpdateNormalLog on save.
	m_szLogID=getIntent().getStringExtra("LogID");
	m_szPWDID=getIntent().getStringExtra("PWDID");
}

@Override
protected void loadData() {
	// Everything arrives in the intent, so there is nothing to fetch and updateSuccessView is
	// called at once.
	this.updateSuccessView();
}

}
