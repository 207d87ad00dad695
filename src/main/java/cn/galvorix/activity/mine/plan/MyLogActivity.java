/*
 * Lists the user's work logs, reloading them from PlanMgr.GetLogList on a background task each
 * time the screen resumes, and lets each unsubmitted row be submitted or deleted. Tapping a row
 * opens one of two viewer screens, chosen by the plan title, and passes the log's fields as intent
 * extras. Submit and delete run PlanMgr calls on plain threads and report back through the handler
 * with codes 1 to 4. The success dialogs then reload through GetLogList. The adapter and the click
 * handlers reach the rows only through the m_listData field, so every refresh is a change to that
 * field followed by notifyDataSetChanged.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsSimpleLog;
import cn.galvorix.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

public class MyLogActivity extends BaseActivity{
/**
 * Replaced as a whole by GetLogListTask on success rather than refilled, so any reference to the
 * old list goes stale after a reload.
 */
private List<ImsSimpleLog> m_listData;
private ListView m_listView;
private MyLogAdapter m_adapter;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
}
@Override
public int getMainLayout() {
	return R.layout.activity_my_log;
}

@Override
protected void initViews(Bundle savedInstanceState) {
	
	this.setTitle("日志");
	
	m_listView=(ListView)findViewById(R.id.list_plan);
	
	m_adapter=new MyLogAdapter();
	m_listView.setAdapter(m_adapter);
	
}

@Override
protected void initVariables() {
	
	// Must exist before onResume, because GetLogList clears it before the first load.
	m_listData=new ArrayList<ImsSimpleLog>();
}

@Override
protected void loadData() {
	
}

@Override
public void onResume(){
	super.onResume();
	init();
	// Reloads on every resume, so changes made in the viewer screens show up on return.
	GetLogList();
}
@Override
public void onBackPressed(){
	finish();
	// The slide animation is applied after finish, the same pair the viewer screens use when
	// closing.
	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
}

/**
 * Clearing and notifying first makes the old rows disappear while the task runs; if the task then
 * fails, the list stays empty.
 */
public void GetLogList(){
	m_listData.clear();
	m_adapter.notifyDataSetChanged();
	new GetLogListTask().execute();
}


private class MyLogAdapter extends BaseAdapter{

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and listener setup happen once per new row view. The listeners find their log
		// through the view tag, not a captured position, so they stay correct when the view is
		// recycled for another row.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(MyLogActivity.this).inflate(R.layout.list_item_log, null);
			holder.m_layoutItem=(RelativeLayout)convertView.findViewById(R.id.layout_item);
			holder.m_textTitle=(TextView)convertView.findViewById(R.id.text_name);
			holder.m_textTime=(TextView)convertView.findViewById(R.id.text_time);
			holder.m_textRealload=(TextView)convertView.findViewById(R.id.text_realload);
			holder.m_textCotent=(TextView)convertView.findViewById(R.id.text_content);
			holder.m_btnSubmit=(Button)convertView.findViewById(R.id.button_submit);
			holder.m_btnDelete=(Button)convertView.findViewById(R.id.button_delete);
			holder.m_layoutItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the adapter position stored during this view's most recent
					// bind.
					int nIndex=(Integer) v.getTag();
					ImsSimpleLog log=m_listData.get(nIndex);
					// Logs titled "计划外任务" or with an empty title open the out-of-plan viewer,
					// which only needs the load and summary.
					if(log.m_szPlanTitle.equals("")||log.m_szPlanTitle.equals("计划外任务")){
					Intent intent=new Intent(MyLogActivity.this,MyOutPlanLogViewActivity.class);
					intent.putExtra("Real_Load", log.m_szRealLoad);
					intent.putExtra("LogSummary", log.m_szLogSummary);
					jumpActivity(intent);
					}
					else{
					Intent intent=new Intent(MyLogActivity.this,MyLogViewActivity.class);
					intent.putExtra("LogID", log.m_szID);
					intent.putExtra("PWDID", log.m_szPWDID);
					intent.putExtra("Plan_Title", log.m_szPlanTitle);
					intent.putExtra("Plan_Content", log.m_szPlanContent);
					intent.putExtra("Plan_Load", log.m_szPlanLoad);
					intent.putExtra("Plan_Status",log.m_szPlanStatus);
					intent.putExtra("Real_Load", log.m_szRealLoad);
					intent.putExtra("Total_Load", log.m_szTotalLoad);
					intent.putExtra("SubType", log.m_szSubType);
					intent.putExtra("LogSummary",log.m_szLogSummary);
					jumpActivity(intent);
					}
				}
			});
			holder.m_btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nIndex=(Integer) v.getTag();
					final ImsSimpleLog log=m_listData.get(nIndex);
					// PlanMgr.SubEveryLog runs off the main thread; the handler receives 1 on
					// success and 2 on failure.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message message=Message.obtain();
							if(PlanMgr.SubEveryLog(log.m_szID,MyLogActivity.this)){
								message.what=1;
							}
							else{
								message.what=2;
							}
							handler.sendMessage(message);
						}
					}).start();
				}
			});
			holder.m_btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nIndex=(Integer) v.getTag();
					final ImsSimpleLog log=m_listData.get(nIndex);
					// Deletion starts only from the positive button. The negative button has no
					// listener and just closes the dialog, and setCancelable(false) keeps back or
					// outside taps from closing it.
					AlertDialog.Builder tipbuilder=new AlertDialog.Builder(MyLogActivity.this);
					tipbuilder.setMessage("确认要删除吗？");
					tipbuilder.setTitle("提示");
					tipbuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									Message message=Message.obtain();
									// Reports 3 on success and 4 on failure to the handler.
									if(PlanMgr.DelEveryLog(log.m_szID, MyLogActivity.this)){
										message.what=3;
									}
									else{
										message.what=4;
									}
									handler.sendMessage(message);
								}
							}).start();
						}
					});
					tipbuilder.setNegativeButton("取消", null);
					tipbuilder.setCancelable(false);
					tipbuilder.create().show();
				}
			});
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Tags are refreshed on every bind. For example, a view first bound at position 0 and
		// reused at position 7 gets tag 7, so its taps read m_listData.get(7).
		holder.m_layoutItem.setTag(position);
		holder.m_btnSubmit.setTag(position);
		holder.m_btnDelete.setTag(position);
		ImsSimpleLog logItem=m_listData.get(position);
		// An empty title is displayed as "计划外任务", which matches the out-of-plan routing in the row
		// click handler.
		holder.m_textTitle.setText(logItem.m_szPlanTitle.equals("")?"计划外任务":logItem.m_szPlanTitle);
		holder.m_textTime.setText(String.format("创建时间:%s    %s", logItem.m_szCreatTime,logItem.m_szSubType));
		// A real load of "2.5" is shown as "投入时间:2.5小时".
		holder.m_textRealload.setText(String.format("投入时间:%s小时", logItem.m_szRealLoad));
		holder.m_textCotent.setText(String.format("工作描述:%s", logItem.m_szLogSummary));
		// Both branches set visibility because a recycled view may still carry GONE from a
		// submitted row it showed before.
		if(logItem.m_szSubType.equals("已提交")){
			holder.m_btnSubmit.setVisibility(View.GONE);
			holder.m_btnDelete.setVisibility(View.GONE);
		}
		else{
			holder.m_btnSubmit.setVisibility(View.VISIBLE);
			holder.m_btnDelete.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Stored in the row view's tag so that reused views skip the findViewById lookups.
	 */
	private class ViewHolder{
		public RelativeLayout m_layoutItem;
		public TextView m_textTitle;
		public TextView m_textTime;
		public TextView m_textRealload;
		public TextView m_textCotent;
		public Button m_btnSubmit;
		public Button m_btnDelete;
	}
}
/**
 * doInBackground always returns "0"; the outcome travels to onPostExecute through the bError and
 * m_newData fields.
 */
private class GetLogListTask extends AsyncTask<String, String, String>{
	protected boolean bError=false;
	private List<ImsSimpleLog> m_newData;
	@Override
	protected String doInBackground(String... params) {
		List<ImsSimpleLog> result=PlanMgr.GetLogList(MyLogActivity.this);
		if(result==null){
			bError=true;
		}
		else{
			bError=false;
			// The new list is swapped in on the main thread in onPostExecute; the adapter reads the
			// field, so notifyDataSetChanged there picks it up.
			m_newData=result;
		}
		return "0";
	}
	protected void onPostExecute(String result) {
		if(bError){
			// On failure m_listData is still the empty list left by GetLogList, so no rows are
			// shown.
			toast("获取日志失败");
		}
		else{
			m_listData=m_newData;
		}
		m_adapter.notifyDataSetChanged();
		 // Called on both outcomes, after the adapter has been notified.
		 MyLogActivity.this.updateSuccessView();
		super.onPostExecute(result);
	}
}

// 刷新UI回调函数
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: 1 submit succeeded, 2 submit failed, 3 delete succeeded, 4 delete failed.
			// Only the success codes reload the list, and only once the dialog is confirmed.
			switch (msg.what) {
			case 1:
				AlertDialog.Builder builderSubmit=new AlertDialog.Builder(MyLogActivity.this);
				builderSubmit.setMessage("日志已提交");
				builderSubmit.setTitle("提示");
				builderSubmit.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reloading clears the list and fetches it again so the change made on the
						// server is shown.
						GetLogList();
					}
				});
				builderSubmit.setCancelable(false);
				builderSubmit.create().show();
				break;
			case 2:
				toast("日志提交时发生错误");
				break;
			case 3:
				AlertDialog.Builder builderDelete=new AlertDialog.Builder(MyLogActivity.this);
				builderDelete.setMessage("日志已删除");
				builderDelete.setTitle("提示");
				builderDelete.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GetLogList();
					}
				});
				builderDelete.setCancelable(false);
				builderDelete.create().show();
				break;
			case 4:
				toast("日志删除时发生错误");
				break;
			}

		}
	};

}
