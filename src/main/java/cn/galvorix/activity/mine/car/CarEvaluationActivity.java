/*
 * Collects a twenty-item yes/no evaluation of a car trip plus three free-text fields, and submits
 * them as XML. setData pairs each item's "yes" and "no" check boxes by list index and keeps their
 * shared answer in m_select. action_Right1 refuses to submit until every entry is 0 or 1, asks for
 * confirmation, then serialises everything with produceXml on the UI thread. A worker thread sends
 * the XML with CarMgr.AddCarFeedback and reports back through the handler, which either shows a
 * final dialog that closes the screen or shows a toast and re-enables submit.
 */
package cn.galvorix.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.impl.CarMgr;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CarEvaluationActivity extends BaseActivity {
	
	/**
	 * Index i of this list, index i of m_dataNo and m_select[i] all describe the same item; the
	 * lists are filled from CheckBox20 down to CheckBox01, so index 0 is item 20.
	 */
	private List<CheckBox> m_data;	//被选中状态
	private List<CheckBox> m_dataNo;	//没有被选中状态
	private EditText m_complaints; //投诉
	private EditText m_praise; //表扬
	private EditText m_opinion; //其他意见
	/**
	 * These three come from the launching intent in initVariables and become attributes of the
	 * Node element; m_szPlanID must also be non-empty for the send to be attempted.
	 */
	private String m_szDriver;
	private String m_szPlanID;
	private String m_szCFFAppraiser;
	/**
	 * Written on the UI thread just before the worker thread starts; Thread.start makes that write
	 * visible to the worker.
	 */
	private String m_szFeedBack;
	//0-没有选中 1-选中 -1-未操作
	private int[] m_select = new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
			-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	
	/**
	 * This handler is created on the main thread, so dialogs and toasts for the background submit
	 * are shown from here, unless the screen is finishing or destroyed by then.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				{
					// isDestroyed exists only from API 17, so older devices rely on isFinishing
					// alone; showing a dialog on a dead window would fail.
					if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
						break;
					}
					// "b" is the key the worker thread puts the send result under, and msg.obj
					// carries the text to show.
					boolean isSuccess = msg.getData().getBoolean("b");
					
					// The dialog cannot be cancelled, so confirming it, which also closes the
					// screen, is the only way out after a successful save.
					if(isSuccess){
						AlertDialog.Builder builder = new AlertDialog.Builder(CarEvaluationActivity.this);
						builder.setMessage(msg.obj.toString());
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
								overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
							}
						});
						builder.setCancelable(false);
						builder.create().show();
					}else{
						toast(msg.obj.toString());
						// Re-enables the submit button disabled when the user confirmed, so a
						// failed save can be retried.
						m_textRight1.setEnabled(true);
					}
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
		return R.layout.activity_car_evaluation;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setData();
		
		setTitle("用车评价");
		setShowRight1(true);
		setTvRight1("提交");
	}

	@Override
	public void action_Right1(View v) {
		//检查整个集合是否为0和1
		for (int i = 0; i < m_select.length; i++) {
			if (m_select[i] == -1) {
				toast("请填写完整");
				return;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认提交？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Disabling submit stops a second send while the first is running; only the
				// failure branch of the handler turns it back on.
				m_textRight1.setEnabled(false);
				
				// Built here on the UI thread because it reads the EditText contents.
				m_szFeedBack = produceXml().toString();
				System.out.println(m_szFeedBack);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String tipMessage = "";
						boolean b = false;
						// If the XML came back empty, for example because the serializer threw
						// before writing anything, nothing is sent and b stays false, so the user
						// sees the error text.
						if (m_szPlanID.length() > 0 && m_szFeedBack.length() > 0) {
							//发送
							b = CarMgr.AddCarFeedback(m_szPlanID, m_szFeedBack);
							if (b) {
								tipMessage = "评价已保存";
							} else {
								tipMessage = "评价保存时发生错误";
							}
						} else {
							tipMessage = "评价保存时发生错误";
						}
						
						// what = 1 selects the handler's only real case; the bundle carries the
						// result flag and obj carries the message text.
						Message message = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putBoolean("b", b);
						message.setData(bundle);
						message.what = 1;
						message.obj = tipMessage;
						handler.sendMessage(message);
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	protected void initVariables() {
		m_szDriver = "";
		m_szPlanID = "";
		m_szCFFAppraiser = "";
		try{
			// Reads the values passed by the screen that started this one, under these extra keys.
			m_szDriver = getIntent().getStringExtra("Driver");
			m_szPlanID = getIntent().getStringExtra("ulPlanID");
			m_szCFFAppraiser = getIntent().getStringExtra("CFFAppraiser");
		}catch(Exception e){
			
		}
	}

	@Override
	protected void loadData() {
		// Nothing is fetched up front; the form is ready once the views exist.
		updateSuccessView();
	}
	
	//初始化数据
	private void setData(){
		m_data = new ArrayList<CheckBox>();
		
		m_data.add(((CheckBox)findViewById(R.id.CheckBox20)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox19)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox18)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox17)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox16)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox15)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox14)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox13)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox12)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox11)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox10)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox09)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox08)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox07)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox06)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox05)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox04)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox03)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox02)));
		m_data.add(((CheckBox)findViewById(R.id.CheckBox01)));
		
		m_dataNo = new ArrayList<CheckBox>();
		
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox20_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox19_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox18_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox17_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox16_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox15_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox14_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox13_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox12_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox11_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox10_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox09_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox08_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox07_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox06_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox05_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox04_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox03_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox02_1)));
		m_dataNo.add(((CheckBox)findViewById(R.id.CheckBox01_1)));
		
		// Example: with item i at -1, checking its yes box sets 1, and unchecking it again returns
		// it to -1.
		for (int i = 0; i < m_data.size(); i++) {
			final int index = i;
			CheckBox checkBox = m_data.get(i);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Switching from "no" to "yes": state is 0, so the no box is unchecked. Its
					// listener still sees 0 and writes -1, and then this line overwrites that with
					// 1. The assignment must stay after setChecked or the pair would end at -1.
					if (m_select[index] == 0) {
						CheckBox checkBoxs = m_dataNo.get(index);
						checkBoxs.setChecked(!isChecked);
						m_select[index] = 1;
					} else if (m_select[index] == -1) {
						m_select[index] = 1;
					} else if (m_select[index] == 1) {
						m_select[index] = -1;
					}
				}
			});
		}
		
		for (int i = 0; i < m_dataNo.size(); i++) {
			final int index = i;
			CheckBox checkBox = m_dataNo.get(i);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Mirror of the yes-box listener: from state 1, unchecking the yes box makes
					// its listener write -1, which is then overwritten with 0 here.
					if (m_select[index] == 1) {
						CheckBox checkBoxs = m_data.get(index);
						checkBoxs.setChecked(!isChecked);
						m_select[index] = 0;
					} else if (m_select[index] == -1) {
						m_select[index] = 0;
					} else if (m_select[index] == 0) {
						m_select[index] = -1;
					}
				}
			});
		}
		
		m_complaints = (EditText) findViewById(R.id.editText1);
		m_praise = (EditText) findViewById(R.id.editText2);
		m_opinion = (EditText) findViewById(R.id.editText3);
	}
	
	/**
	 * 把所有的点击结果生成Xml
	 */
	private String produceXml(){
		
		// On an exception the writer keeps only what was written so far, so the returned string
		// may be partial or empty.
		StringWriter writer = new StringWriter();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer xmlSerializer = factory.newSerializer();
			xmlSerializer.setOutput(writer);
			// The encoding name only goes into the XML declaration; the StringWriter holds
			// characters, so no bytes are encoded here.
			xmlSerializer.startDocument("gb2312", null);
			
			xmlSerializer.startTag(null, "CarFeedback");
			{
				xmlSerializer.startTag(null, "Node");
				{
					xmlSerializer.attribute(null, "Driver", m_szDriver);
					xmlSerializer.attribute(null, "ulPlanID", m_szPlanID);
					xmlSerializer.attribute(null, "CFFAppraiser", m_szCFFAppraiser);
					
					xmlSerializer.startTag(null, "m_qqResult");
					{
						// By the time submit reaches here every entry is 0 or 1, written as the
						// text "0" or "1"; element order follows the m_select index.
						xmlSerializer.text(m_select[0]+"");
					}
					xmlSerializer.endTag(null, "m_qqResult");
					
					xmlSerializer.startTag(null, "m_zjResult");
					{
						xmlSerializer.text(m_select[1]+"");
					}
					xmlSerializer.endTag(null, "m_zjResult");
					
					xmlSerializer.startTag(null, "m_wasResult");
					{
						xmlSerializer.text(m_select[2]+"");
					}
					xmlSerializer.endTag(null, "m_wasResult");
					
					xmlSerializer.startTag(null, "m_jyResult");
					{
						xmlSerializer.text(m_select[3]+"");
					}
					xmlSerializer.endTag(null, "m_jyResult");
					
					xmlSerializer.startTag(null, "m_dhResult");
					{
						xmlSerializer.text(m_select[4]+"");
					}
					xmlSerializer.endTag(null, "m_dhResult");
					
					xmlSerializer.startTag(null, "m_jasResult");
					{
						xmlSerializer.text(m_select[5]+"");
					}
					xmlSerializer.endTag(null, "m_jasResult");
					
					xmlSerializer.startTag(null, "m_helpResult");
					{
						xmlSerializer.text(m_select[6]+"");
					}
					xmlSerializer.endTag(null, "m_helpResult");
					
					xmlSerializer.startTag(null, "m_ascfResult");
					{
						xmlSerializer.text(m_select[7]+"");
					}
					xmlSerializer.endTag(null, "m_ascfResult");
					
					xmlSerializer.startTag(null, "m_wxjcResult");
					{
						xmlSerializer.text(m_select[8]+"");
					}
					xmlSerializer.endTag(null, "m_wxjcResult");
					
					xmlSerializer.startTag(null, "m_tqljResult");
					{
						xmlSerializer.text(m_select[9]+"");
					}
					xmlSerializer.endTag(null, "m_tqljResult");
					
					xmlSerializer.startTag(null, "m_dwsjResult");
					{
						xmlSerializer.text(m_select[10]+"");
					}
					xmlSerializer.endTag(null, "m_dwsjResult");
					
					xmlSerializer.startTag(null, "m_trjsResult");
					{
						xmlSerializer.text(m_select[11]+"");
					}
					xmlSerializer.endTag(null, "m_trjsResult");
					
					xmlSerializer.startTag(null, "m_slzsResult");
					{
						xmlSerializer.text(m_select[12]+"");
					}
					xmlSerializer.endTag(null, "m_slzsResult");
					
					xmlSerializer.startTag(null, "m_cnxyResult");
					{
						xmlSerializer.text(m_select[13]+"");
					}
					xmlSerializer.endTag(null, "m_cnxyResult");
					
					xmlSerializer.startTag(null, "m_cndsResult");
					{
						xmlSerializer.text(m_select[14]+"");
					}
					xmlSerializer.endTag(null, "m_cndsResult");
					
					xmlSerializer.startTag(null, "m_ysclResult");
					{
						xmlSerializer.text(m_select[15]+"");
					}
					xmlSerializer.endTag(null, "m_ysclResult");
					
					xmlSerializer.startTag(null, "m_tcdwResult");
					{
						xmlSerializer.text(m_select[16]+"");
					}
					xmlSerializer.endTag(null, "m_tcdwResult");
					
					xmlSerializer.startTag(null, "m_zzzsResult");
					{
						xmlSerializer.text(m_select[17]+"");
					}
					xmlSerializer.endTag(null, "m_zzzsResult");
					
					xmlSerializer.startTag(null, "m_wjdhResult");
					{
						xmlSerializer.text(m_select[18]+"");
					}
					xmlSerializer.endTag(null, "m_wjdhResult");
					
					xmlSerializer.startTag(null, "m_wmlmResult");
					{
						xmlSerializer.text(m_select[19]+"");
					}
					xmlSerializer.endTag(null, "m_wmlmResult");
					
					xmlSerializer.startTag(null, "m_tousu");
					{
						// Free text is written as element text, so the serializer escapes
						// characters such as < and &.
						xmlSerializer.text(m_complaints.getText().toString());//投诉
					}
					xmlSerializer.endTag(null, "m_tousu");
					
					xmlSerializer.startTag(null, "m_biaoyang");
					{
						xmlSerializer.text(m_praise.getText().toString());//表扬
					}
					xmlSerializer.endTag(null, "m_biaoyang");
					
					xmlSerializer.startTag(null, "m_qita");
					{
						xmlSerializer.text(m_opinion.getText().toString());//其他
					}
					xmlSerializer.endTag(null, "m_qita");
				}
				xmlSerializer.endTag(null, "Node");
			}
			xmlSerializer.endTag(null, "CarFeedback");
			xmlSerializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return writer.toString();
	}

}
