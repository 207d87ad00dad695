/*
 * Lists next week's plans fetched through PlanMgr and lets the user add, open, submit or delete
 * them. Every onResume clears the list and starts GetPlanListTask, whose result replaces
 * m_listData on the UI thread before the adapter is notified. Rows open MyPlanViewActivity for
 * submitted plans and PlanAddActivity in edit mode otherwise. The submit and delete buttons run
 * PlanMgr calls on plain threads and report back through handler with codes 1 to 4. A success code
 * shows a dialog whose confirm button reloads the list with a new task.
 */
package cn.galvorix.activity.mine.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsSimplePlan;
import cn.galvorix.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

public class NextPlanListActivity extends BaseActivity {

	/**
	 * Backing list for MyPlanAdapter; the task replaces the reference rather than copying into it,
	 * and the adapter reads this field afresh on every call.
	 */
	private List<ImsSimplePlan> m_listData;

	private ListView m_listView;
	/**
	 * Created in initVariables and attached in initViews, so it must exist before initViews runs.
	 */
	private MyPlanAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_plan;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listView = (ListView) findViewById(R.id.list_plan);

		m_listView.setAdapter(m_adapter);

		setTitle("填写下周计划");
		setTvRight1("添加");
		setShowRight1(true);
	}

	@Override
	public void action_Right1(View v) {

		// The toolbar action opens PlanAddActivity with FLAG "AddPlan", the same screen that rows
		// open with "UpdatePlan".
		Intent intent = new Intent(this, PlanAddActivity.class);
		intent.putExtra("FLAG", "AddPlan");
		this.jumpActivity(intent);
	}

	
	@Override
	protected void initVariables() {
		m_listData = new ArrayList<ImsSimplePlan>();
		m_adapter = new MyPlanAdapter();
	}	
	
	@Override
	protected void loadData() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the add, edit or view screen lands here, so changes made there show up
		// without any extra call.
		init();
		GetPlanList();
	}

	/**
	 * 获取计划
	 */
	public void GetPlanList() {
		// Emptying and notifying first leaves an empty list on screen while the task runs, instead
		// of stale rows.
		m_listData.clear();
		m_adapter.notifyDataSetChanged();
		new GetPlanListTask().execute();

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * 数据处理
	 * 
	 */
	private class GetPlanListTask extends AsyncTask<String, String, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
		 * order, so the flag is set before the UI thread reads it.
		 */
		protected boolean bError = false;
		private List<ImsSimplePlan> m_loadedList;

		@Override
		protected String doInBackground(String... params) {

			// The loaded list is kept on the task and swapped into m_listData in onPostExecute,
			// on the UI thread, right before the notifyDataSetChanged call.
			List<ImsSimplePlan> result = PlanMgr.GetNextPlanList(NextPlanListActivity.this);
			if (result == null) {
				bError = true;
			} else {
				bError = false;
				m_loadedList = result;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the add action is disabled and the list keeps what it held: empty after
			// GetPlanList, or the previous rows after a reload started from the handler.
			if (bError) {
				setEnabledRight1(false);
				toast("获取计划失败");
			}
			// The success view is shown in both cases; the adapter is notified after the swap so
			// getCount sees the new size, e.g. three loaded plans give three rows.
			updateSuccessView();
			if (!bError) {
				m_listData = m_loadedList;
			}
			m_adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private class MyPlanAdapter extends BaseAdapter {

		/**
		 * Caches a row's views in its tag so a recycled convertView skips the findViewById
		 * lookups.
		 */
		private class ViewHolder {
			public LinearLayout m_layoutItem;
			public TextView m_textInfo;
			public TextView m_textTime;
			public TextView m_textContent;
			public TextView m_textTitle;
			public TextView m_textStatus;
			public RelativeLayout m_buttonPlan;
			public Button m_buttonSubmit;
			public Button m_buttonDelete;
		}

		@Override
		public int getCount() {
			return m_listData.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NextPlanListActivity.this).inflate(R.layout.list_item_next_plan, null);
				holder.m_layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_item);
				holder.m_textTitle = (TextView) convertView.findViewById(R.id.text_name);
				holder.m_textInfo = (TextView) convertView.findViewById(R.id.text_type);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.m_textContent = (TextView) convertView.findViewById(R.id.text_content);
				holder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
				holder.m_buttonPlan = (RelativeLayout) convertView.findViewById(R.id.button_plan);
				holder.m_buttonSubmit=(Button) convertView.findViewById(R.id.button_submit);
				holder.m_buttonDelete=(Button)convertView.findViewById(R.id.button_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// planItem is final so the listeners below capture this row's plan, not whatever
			// position the view is later reused for.
			final ImsSimplePlan planItem = m_listData.get(position);

			holder.m_textTitle.setText(planItem.m_szTitle);
			holder.m_textInfo.setText(String.format("计划时间：%s至%s", planItem.m_szStartDate, planItem.m_szEndDate));
			holder.m_textTime.setText(String.format("预估%s时  已投入%s时", planItem.m_szPlanLoad, planItem.m_szRealLoad));
			holder.m_textContent.setText(planItem.m_szContent);
			holder.m_textStatus.setText(String.format("计划状态：%s", planItem.m_szStatus));

			// "未提交" shows the submit/delete panel and "已提交" hides it; any other or null status
			// leaves the visibility the view already has, which for a recycled view comes from an
			// earlier row.
			if(planItem.m_szStatus!=null && planItem.m_szStatus.trim().equals("未提交"))
			{
				
				holder.m_buttonPlan.setVisibility(View.VISIBLE);
			}else if(planItem.m_szStatus!=null && planItem.m_szStatus.trim().equals("已提交"))
			{
				
				holder.m_buttonPlan.setVisibility(View.GONE);
			}
			
			holder.m_layoutItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Submitted plans open read-only; the extras use the keys MyPlanViewActivity
					// reads, lowercase "remark" included.
					if(planItem.m_szStatus.equals("已提交"))
					{
						Intent intent = new Intent(NextPlanListActivity.this, MyPlanViewActivity.class);
						intent.putExtra("PWDID", planItem.m_szPWDID);
						intent.putExtra("Title", planItem.m_szTitle);
						intent.putExtra("Status", planItem.m_szStatus);
						intent.putExtra("Content", planItem.m_szContent);
						intent.putExtra("StartDate", planItem.m_szStartDate);
						intent.putExtra("EndDate", planItem.m_szEndDate);
						intent.putExtra("Plan_Load", planItem.m_szPlanLoad);
						intent.putExtra("Real_Load", planItem.m_szRealLoad);
						intent.putExtra("remark", planItem.m_szRemark);
						intent.putExtra("flag", true);
						NextPlanListActivity.this.jumpActivity(intent);
					}else
					{
						
						// Every other status opens the edit form; its keys carry a "Plan_" prefix
						// and the remark key is "Remark", unlike the view screen's keys.
						Intent intent=new Intent(NextPlanListActivity.this,PlanAddActivity.class);
						intent.putExtra("PWDID", planItem.m_szPWDID);
						intent.putExtra("Plan_Title", planItem.m_szTitle);
						intent.putExtra("Plan_Content", planItem.m_szContent);
						intent.putExtra("Plan_Load", planItem.m_szPlanLoad); //预估工作量（已填写)
						intent.putExtra("Plan_Status", planItem.m_szStatus);
						intent.putExtra("Real_Load", planItem.m_szRealLoad); //实际投入工作量
						// Total_Load repeats the estimated load that is also sent as Plan_Load.
						intent.putExtra("Total_Load", planItem.m_szPlanLoad); //预估工作量
						intent.putExtra("Plan_StartDate", planItem.m_szStartDate);
						intent.putExtra("Plan_EndDate", planItem.m_szEndDate);
						intent.putExtra("Remark", planItem.m_szRemark);
						intent.putExtra("Plan_Name", planItem.m_szPlanName);
						intent.putExtra("FLAG", "UpdatePlan");//修改计划标志
						NextPlanListActivity.this.jumpActivity(intent);
					}
					
				}
			});
			
			holder.m_buttonSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The PlanMgr call runs off the UI thread; its outcome goes back to handler as
					// what 1 on success and 2 on failure, because views may only be touched from
					// the UI thread.
					Thread thread=new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message message=Message.obtain();
							if(PlanMgr.SubNextPlan(planItem.m_szPWDID,NextPlanListActivity.this))
							{
								message.what=1;
							}else
							{
								message.what=2;
							}
							handler.sendMessage(message);
						}
					});
					thread.start();
				}
			});
			
			holder.m_buttonDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					   // Deletion needs explicit confirmation; the dialog cannot be dismissed by
					   // Back or an outside touch, and the negative button just closes it.
					   AlertDialog.Builder tipbuilder = new AlertDialog.Builder(NextPlanListActivity.this);
				       tipbuilder.setMessage("确认要删除吗？");
				       tipbuilder.setTitle("提示");
				       tipbuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Thread thread=new Thread(new Runnable() {
								
								@Override
								public void run() {
									Message message=Message.obtain();
									// Same pattern as submit, with what 3 on success and 4 on
									// failure.
									if(PlanMgr.DelSelectPlan(planItem.m_szPWDID,NextPlanListActivity.this))
									{
										message.what=3;
									}else
									{
										message.what=4;
									}
									handler.sendMessage(message);
								}
							});
							thread.start();
						}
					    });
					    tipbuilder.setNegativeButton("取消", null);
					    tipbuilder.setCancelable(false);
					    tipbuilder.create().show();
				}
			});
			return convertView;
		}

	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to the main thread's Looper and handleMessage runs on the UI thread.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//提交计划成功
			case 1:
				AlertDialog.Builder builder=new AlertDialog.Builder(NextPlanListActivity.this);
				builder.setMessage("计划已提交");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reloads without the clear step in GetPlanList; the old rows stay visible
						// until the new list is swapped in.
						new GetPlanListTask().execute();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
				break;
			//提交计划失败
			case 2:
				// Failure only shows a toast; the list is not reloaded.
				toast("计划提交时发生错误");
				break;
			//删除计划成功
			case 3:
				AlertDialog.Builder builderDelete=new AlertDialog.Builder(NextPlanListActivity.this);
				builderDelete.setMessage("计划已删除");
				builderDelete.setTitle("提示");
				builderDelete.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new GetPlanListTask().execute();
					}
				});
				builderDelete.setCancelable(false);
				builderDelete.create().show();
				break;
			//删除计划失败
			case 4:
				toast("计划删除时发生错误");
				break;
			}
		}
		
	};

}
