/*
 * Creates or edits a "find technology" request, which is a new one or an existing TechnologyModel
 * passed in the intent extra "model". Each field row opens a child editor with
 * startActivityForResult, and onActivityResult copies the returned string into an m_szSet… field
 * and its TextView. The deadline row instead opens a wheel date-picker dialog. The save and post
 * buttons build a model from those fields and hand it to addXQTechnology (new) or
 * updateXQTechnology (existing). Both validate the model, send it through the Retrofit technology
 * service, and on an "ok" reply post it on EventBus and finish. initVariables must run before
 * initViews, because initViews picks the listener set from m_model.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.TechnologyModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.vendor.timeutils.ScreenInfo;
import cn.galvorix.vendor.timeutils.WheelMain;
import cn.galvorix.viewModel.UtilModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FindTechnologyActivity extends BaseActivity {

	private RelativeLayout m_layoutName, m_layoutInvestmentAmounts, m_layoutDetail, m_layoutTime, m_layoutIndustry, m_layoutWay;
	private TextView m_TextName, m_TextInvestmentAmounts, m_TextTime, m_TextIndustry, m_TextWay;
	private LinearLayout m_layoutSave, m_layoutPost;
	
	/**
	 * Request codes for startActivityForResult; each value must stay distinct because
	 * onActivityResult matches on them to decide which field to fill.
	 */
	private static final int FLAG_CHOOSE_NAME = 1;
	private static final int FLAG_CHOOSE_INVESTMENT_AMOUNTS = 2;
	private static final int FLAG_CHOOSE_DETAIL = 3;
	private static final int FLAG_CHOOSE_WAY = 4;
	private static final int FLAG_CHOOSE_INDUSTRY = 8;
	
	/**
	 * Working values of the form, shown in the matching TextViews. They start empty, so an
	 * untouched field fails the length checks in addXQTechnology/updateXQTechnology rather than
	 * reaching the server.
	 */
	private String m_szSetName = "", m_szSetInvestmentAmounts = "", m_szSetDetail = "";
	private String m_szSetWay = "", m_szSetTime = "", m_szSetIndustry = "";
	/**
	 * Id returned by the first successful add; while non-empty, addXQTechnology routes further
	 * saves through updateXQTechnology with this id.
	 */
	private String m_szId = "";
	private TextView m_textDetail;
	/**
	 * Rebuilt every time the deadline dialog opens; the dialog's confirm button reads the time
	 * from the latest instance.
	 */
	private WheelMain m_wheelMain;
	private MyApplication m_application;
	/**
	 * Non-null means edit mode: initViews prefills the form from it, and the edit-mode save/post
	 * handlers write back into this same object.
	 */
	private TechnologyModel m_model;
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_find_technology;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication)getApplication();
	
		// Null when the caller passed no "model" extra, which makes initViews set up create mode.
		m_model = (TechnologyModel)getIntent().getParcelableExtra("model");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我找技术");
		m_layoutName = (RelativeLayout)findViewById(R.id.layout_name);
		m_layoutInvestmentAmounts = (RelativeLayout)findViewById(R.id.layout_investment_amounts);
		m_layoutIndustry = (RelativeLayout)findViewById(R.id.layout_industry);
		m_layoutWay = (RelativeLayout)findViewById(R.id.layout_way);
		m_layoutTime = (RelativeLayout)findViewById(R.id.layout_time);
		m_layoutDetail = (RelativeLayout)findViewById(R.id.layout_detail);
		m_TextName = (TextView)findViewById(R.id.text_name);
		m_TextInvestmentAmounts = (TextView)findViewById(R.id.text_investment_amounts);
		m_TextIndustry = (TextView)findViewById(R.id.text_industry);
		m_TextWay = (TextView)findViewById(R.id.text_way);
		m_TextTime = (TextView)findViewById(R.id.text_time);
		
		m_layoutSave = (LinearLayout)getViewById(R.id.layout_save);
		m_layoutPost = (LinearLayout)getViewById(R.id.layout_post);
		m_textDetail = (TextView)findViewById(R.id.text_detail);
		
		// Edit mode fills the form first and then installs listeners that update m_model; create
		// mode installs listeners that build a fresh model on every click.
		if (m_model != null) {
			UpdatePatentInfo();
		} else {
			InitListeners();
		}
	}
	
	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	/**
	 * Create-mode wiring. Each row passes its current value to the editor (under SET_TEXT,
	 * GET_INDUSTRY or SET_TYPE) and uses a request code that onActivityResult maps back to one
	 * field.
	 */
	private void InitListeners() {
		m_layoutName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_NAME);
				intent.putExtra("SET_TEXT", m_szSetName);
				startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutInvestmentAmounts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_INVESTMENT_AMOUNTS);
				intent.putExtra("SET_TEXT", m_szSetInvestmentAmounts);
				startActivityForResult(intent, FLAG_CHOOSE_INVESTMENT_AMOUNTS);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_DETAIL);
				intent.putExtra("SET_TEXT", m_szSetDetail);
				startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// The deadline is picked in a dialog in this activity, so it never passes through
		// onActivityResult.
		m_layoutTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTime(m_TextTime);
			}
		});
		
		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, SetIndustryTopActivity.class);
				intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
				startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutWay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, SetWayActivity.class);
				intent.putExtra("SET_TYPE", m_szSetWay);
				startActivityForResult(intent, FLAG_CHOOSE_WAY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new model is built on each click from the m_szSet… fields; any id is attached
				// later by addXQTechnology from m_szId.
				TechnologyModel model = new TechnologyModel();
				model.m_szType = "我找技术";
				model.m_szTitle = m_szSetName;
				
				// Turns the comma list into a JSON array of objects. For example, "A,B" becomes
				// [{"industry1":"A"},{"industry1":"B"}]. An empty string splits to one empty
				// element, giving [{"industry1":""}], but validation rejects an empty m_szIndustry
				// before the request is sent.
				String[] strarray = m_szSetIndustry.split(",");
				JSONArray jsonarray = new JSONArray();
				JSONObject object;
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("industry1", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				model.m_szIndustryJson = jsonarray.toString();
				model.m_szIndustry = m_szSetIndustry;
				
				// Same conversion for cooperation types, keyed "type": "X,Y" becomes
				// [{"type":"X"},{"type":"Y"}].
				strarray = m_szSetWay.split(",");
				jsonarray = new JSONArray();
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("type", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				model.m_szCooperationTypeJson = jsonarray.toString();
				model.m_szCooperationType = m_szSetWay;
				
				model.m_szInvestment = m_szSetInvestmentAmounts;
				model.m_ulDeadlineTime = m_szSetTime;
				model.m_szContent = m_szSetDetail;
				// The save button sends publish type "01"; the post button below sends "02".
				// addXQTechnology picks its success toast from this value.
				model.m_szPublishType = "01";
				
				addXQTechnology(model);
			}
		});
		
		m_layoutPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TechnologyModel model = new TechnologyModel();
				model.m_szType = "我找技术";
				model.m_szTitle = m_szSetName;
				
				String[] strarray = m_szSetIndustry.split(",");
				JSONArray jsonarray = new JSONArray();
				JSONObject object;
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("industry1", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				model.m_szIndustryJson = jsonarray.toString();
				model.m_szIndustry = m_szSetIndustry;
				
				strarray = m_szSetWay.split(",");
				jsonarray = new JSONArray();
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("type", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				model.m_szCooperationTypeJson = jsonarray.toString();
				model.m_szCooperationType = m_szSetWay;
				
				model.m_szInvestment = m_szSetInvestmentAmounts;
				model.m_ulDeadlineTime = m_szSetTime;
				model.m_szContent = m_szSetDetail;
				model.m_szPublishType = "02";
				
				addXQTechnology(model);
			}
		});
	}
	
	/**
	 * Copies the incoming model into the working fields and the visible texts, so the editors and
	 * save handlers start from the stored values.
	 */
	private void UpdatePatentInfo() {
		m_szSetName = m_model.m_szTitle;
		m_szSetDetail = m_model.m_szContent;
		m_szSetIndustry = m_model.m_szIndustry;
		m_szSetInvestmentAmounts = m_model.m_szInvestment;
		m_szSetWay = m_model.m_szCooperationType;
		// Multiplies the stored deadline by 1000 before formatting, treating it as seconds (for
		// example, 86400 becomes 86400000 ms). The L suffix makes the product a long, so large
		// values do not overflow int arithmetic.
		m_szSetTime = CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000L);
		m_TextName.setText(m_model.m_szTitle);
		m_textDetail.setText(m_model.m_szContent);
		m_TextInvestmentAmounts.setText(m_model.m_szInvestment);
		m_TextIndustry.setText(m_model.m_szIndustry);
		m_TextWay.setText(m_model.m_szCooperationType);
		m_TextTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate * 1000L));
		
		// Edit mode installs only these listeners; InitListeners is not called on this path.
		InitUpdateListeners();
	}
	
	/**
	 * Row listeners match InitListeners. Only save and post differ: they overwrite fields of
	 * m_model in place and always go through updateXQTechnology, so m_model's existing id is sent.
	 */
	private void InitUpdateListeners() {
		m_layoutName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_NAME);
				intent.putExtra("SET_TEXT", m_szSetName);
				startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutInvestmentAmounts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_INVESTMENT_AMOUNTS);
				intent.putExtra("SET_TEXT", m_szSetInvestmentAmounts);
				startActivityForResult(intent, FLAG_CHOOSE_INVESTMENT_AMOUNTS);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_FIND_TECH_DETAIL);
				intent.putExtra("SET_TEXT", m_szSetDetail);
				startActivityForResult(intent, FLAG_CHOOSE_DETAIL);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTime(m_TextTime);
			}
		});
		
		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, SetIndustryTopActivity.class);
				intent.putExtra("GET_INDUSTRY", m_szSetIndustry);
				startActivityForResult(intent, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutWay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindTechnologyActivity.this, SetWayActivity.class);
				intent.putExtra("SET_TYPE", m_szSetWay);
				startActivityForResult(intent, FLAG_CHOOSE_WAY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		m_layoutSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mutates the shared m_model, so a failed validation or request still leaves the
				// edited values in it.
				m_model.m_szType = "我找技术";
				m_model.m_szTitle = m_szSetName;
				
				String[] strarray = m_szSetIndustry.split(",");
				JSONArray jsonarray = new JSONArray();
				JSONObject object;
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("industry1", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				m_model.m_szIndustryJson = jsonarray.toString();
				m_model.m_szIndustry = m_szSetIndustry;
				
				strarray = m_szSetWay.split(",");
				jsonarray = new JSONArray();
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("type", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				m_model.m_szCooperationTypeJson = jsonarray.toString();
				m_model.m_szCooperationType = m_szSetWay;
				
				m_model.m_szInvestment = m_szSetInvestmentAmounts;
				m_model.m_ulDeadlineTime = m_szSetTime;
				m_model.m_szContent = m_szSetDetail;
				m_model.m_szPublishType = "01";
				
				updateXQTechnology(m_model);
			}
		});
		
		m_layoutPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_model.m_szType = "我找技术";
				m_model.m_szTitle = m_szSetName;
				
				String[] strarray = m_szSetIndustry.split(",");
				JSONArray jsonarray = new JSONArray();
				JSONObject object;
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("industry1", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				m_model.m_szIndustryJson = jsonarray.toString();
				m_model.m_szIndustry = m_szSetIndustry;
				
				strarray = m_szSetWay.split(",");
				jsonarray = new JSONArray();
				for (String str : strarray) {
					object = new JSONObject();
					try {
						object.put("type", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarray.put(object);
				}
				m_model.m_szCooperationTypeJson = jsonarray.toString();
				m_model.m_szCooperationType = m_szSetWay;
				
				m_model.m_szInvestment = m_szSetInvestmentAmounts;
				m_model.m_ulDeadlineTime = m_szSetTime;
				m_model.m_szContent = m_szSetDetail;
				m_model.m_szPublishType = "02";
				
				updateXQTechnology(m_model);
			}
		});
	}
	
	/**
	 * Parses the deadline string as yyyy-MM-dd into epoch milliseconds before broadcasting the
	 * model. DateFormat.parse(String) reads from the start of the text and may ignore trailing
	 * characters, so a value with a time suffix still parses. Text that does not parse falls back
	 * to the current time, so a model is always posted.
	 */
	private void postEvent(TechnologyModel model) {
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sf.parse(model.m_ulDeadlineTime);
			model.m_ulDeadlinedate = date.getTime();
		} catch (ParseException e) {
			model.m_ulDeadlinedate = new Date().getTime();
			e.printStackTrace();
		}
		EventBus.getDefault().post(model);
	}
	
	/**
	 * The checks run in a fixed order and stop at the first failure with a toast. The title must
	 * be 1–25 chars, industry, cooperation type and deadline non-empty, the detail at least 20
	 * chars (19 is rejected), and the investment non-empty and numeric per CMTool.isNumber. Only a
	 * model that passes every check is sent.
	 */
	private void updateXQTechnology(final TechnologyModel model) {
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
		} else if (model.m_szIndustry.length() == 0) {
			toast("请选择行业领域！");
		} else if (model.m_szCooperationType.length() == 0) {
			toast("请选择合作方式！");
		} else if (model.m_ulDeadlineTime.length() == 0) {
			toast("请选择截止时间！");
		} else if (model.m_szContent.length() < 20) {
			toast("详细描述最少输入20字以上！");
		} else if (model.m_szInvestment.length() == 0 || !CMTool.isNumber(model.m_szInvestment)) {
			toast("请正确填写投资额度！");
		} else {
			// Both buttons stay unclickable while the request is in flight, so repeated taps
			// cannot send duplicates; both callbacks turn them back on.
			m_layoutSave.setClickable(false);
			m_layoutPost.setClickable(false);
			ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
			Call<Object> call = iTechnologyResources.updateXQTechnology(MyApplication.m_szSessionId
					, model.m_szID, model.m_szTitle, model.m_szInvestment, model.m_szIndustryJson, model.m_szCooperationType
					, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType);
			UtilModel.FetchMap(this, call, new ResultStringCallBack() {
				
				@Override
				public void onSuccess(Map<String, String> map) {
					m_layoutSave.setClickable(true);
					m_layoutPost.setClickable(true);
					// Only an "ok" reply broadcasts the model and closes the screen; any other ret
					// value re-enables the buttons and keeps the form open without a message.
					if (map.get("ret").equals("ok")) {
						postEvent(model);
						toast("更新成功");
						finish();
					}
				}
				
				@Override
				public void onFailure(String s) {
					m_layoutSave.setClickable(true);
					m_layoutPost.setClickable(true);
					toast("网络请求异常，请稍后重试！");
				}
			});
		}
	}
	
	private void addXQTechnology(final TechnologyModel model) {
		
		// Once an earlier add has returned an id, a second save is treated as an update of that
		// record.
		if (m_szId.length() > 0) {
			model.m_szID = m_szId;
			updateXQTechnology(model);
			return;
		}
		// Same validation sequence and messages as updateXQTechnology.
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
		} else if (model.m_szIndustry.length() == 0) {
			toast("请选择行业领域！");
		} else if (model.m_szCooperationType.length() == 0) {
			toast("请选择合作方式！");
		} else if (model.m_ulDeadlineTime.length() == 0) {
			toast("请选择截止时间！");
		} else if (model.m_szContent.length() < 20) {
			toast("详细描述最少输入20字以上！");
		} else if (model.m_szInvestment.length() == 0 || !CMTool.isNumber(model.m_szInvestment)) {
			toast("请正确填写投资额度！");
		} else {
			m_layoutSave.setClickable(false);
			m_layoutPost.setClickable(false);
			ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
			// The request goes through the same service method and arguments as updates, carrying
			// whatever m_szID the freshly built model holds.
			Call<Object> call = iTechnologyResources.updateXQTechnology(MyApplication.m_szSessionId
					, model.m_szID, model.m_szTitle, model.m_szInvestment, model.m_szIndustryJson, model.m_szCooperationType
					, model.m_ulDeadlineTime, model.m_szContent, model.m_szPublishType);
			UtilModel.FetchMap(this, call, new ResultStringCallBack() {
				
				@Override
				public void onSuccess(Map<String, String> map) {
					m_layoutSave.setClickable(true);
					m_layoutPost.setClickable(true);
					if (map.get("ret").equals("ok")) {
						// Keeps the server-assigned id in both the activity and the model, so
						// subscribers of the EventBus post receive it.
						m_szId = map.get("id");
						model.m_szID = m_szId;
						postEvent(model);
						// "01" (save button) shows the draft toast; any other type, such as "02"
						// from post, shows the publish toast.
						if (model.m_szPublishType.equals("01")) {
							toast("已保存为草稿");
						} else {
							toast("发布成功");
						}
						finish();
					}
				}
				
				@Override
				public void onFailure(String s) {
					m_layoutSave.setClickable(true);
					m_layoutPost.setClickable(true);
					toast("网络请求异常，请稍后重试！");
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 is checked before the request code, so any child returning it opens the
		// login screen and closes this one, whatever field it was editing.
		if (resultCode == 100) {
			startActivity(new Intent(FindTechnologyActivity.this, LoginActvity.class));
			finish();
		} else if (requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetName = data.getStringExtra("SET_TEXT");
				m_TextName.setText(m_szSetName);
			}
		} else if (requestCode == FLAG_CHOOSE_INVESTMENT_AMOUNTS && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetInvestmentAmounts = data.getStringExtra("SET_TEXT");
				m_TextInvestmentAmounts.setText(m_szSetInvestmentAmounts);
			}
		}else if (requestCode == FLAG_CHOOSE_DETAIL && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetDetail = data.getStringExtra("SET_TEXT");
				m_textDetail.setText(m_szSetDetail);
			}
		}else if (requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK) {
			if (data != null) {
				// The industry and way pickers return their values under their own keys, not
				// SET_TEXT.
				m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
				m_TextIndustry.setText(m_szSetIndustry);
			}
		}else if (requestCode == FLAG_CHOOSE_WAY && resultCode == RESULT_OK) {
			if (data != null) {
				m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
				m_TextWay.setText(m_szSetWay);
			}
		}
	}
	
	/**
	 * Builds a wheel picker sized to the screen height, seeds it with the current date and time,
	 * and shows it in a dialog. Confirm stores the picker's string in m_szSetTime and the given
	 * view; cancel changes nothing.
	 */
	private void getTime(final TextView timeView) {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		m_wheelMain = new WheelMain(timepickerview, false);
		m_wheelMain.screenheight = screenInfo.getHeight();
		// Calendar.MONTH is zero-based and passed as is, so the picker's initDateTimePicker
		// receives, for example, 0 for January. Any exception during setup is printed, and the
		// dialog is still shown.
		try {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			m_wheelMain.initDateTimePicker(year,month,day,hour,minute);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("选择时间").setView(timepickerview)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The string stored here is what postEvent later parses with the yyyy-MM-dd
					// pattern.
					m_szSetTime = m_wheelMain.getTime();
					timeView.setText(m_szSetTime);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			})
			.show();
	}
}
