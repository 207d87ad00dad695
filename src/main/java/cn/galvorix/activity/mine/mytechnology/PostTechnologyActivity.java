/*
 * Runs a form screen for creating or editing a technology listing: name, maturity, industry,
 * cooperation way, information type, trade state and overview text. Each row opens a picker or
 * editor activity, and onActivityResult copies the returned value into the m_szSet* strings and
 * the matching short indices. The Save and Post buttons build a TechnologyModel from that state
 * and convert industry and cooperation lists into JSON arrays. The model is validated and sent
 * through updateCGProject; on an "ok" reply it is broadcast on EventBus and the screen closes.
 * initViews reads m_model, so it relies on initVariables having run first.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.TechnologyModel;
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

/**
 * The mode is chosen once in initViews: with a "model" extra the form is prefilled and edits that
 * record, and without one it creates a new record.
 */
public class PostTechnologyActivity extends BaseActivity {

	private RelativeLayout m_layoutName, m_layoutMaturityType, m_layoutIndustry, m_layoutWay, m_layoutType, m_layoutState,
			m_layoutTechnicalOverview;
	private TextView m_TextName, m_TextMaturityType, m_TextIndustry, m_TextWay, m_TextType, m_TextState;
	private LinearLayout m_LayoutSave, m_LayoutPost;
	private MyApplication m_application;
	private TextView m_textTechnicalOverview;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the pickers apart
	 * only by these values, so each must stay distinct.
	 */
	private static final int FLAG_CHOOSE_NAME           = 1;
	private static final int FLAG_CHOOSE_TECHNOLOGY_OVERVIEW = 3;//技术概况
	private static final int FLAG_CHOOSE_WAY            = 4;
	private static final int FLAG_CHOOSE_TYPE           = 5;
	private static final int FLAG_CHOOSE_STATE          = 6;
	private static final int FLAG_CHOOSE_MATURITY_TYPE  = 7;
	private static final int FLAG_CHOOSE_INDUSTRY 	   = 8;

	/**
	 * Current form values as they will be sent to the server; they start empty so the validation
	 * in addCGPatent rejects an untouched form.
	 */
	private String m_szSetName        = "";
	private String m_szSetWay         = "";
	private String m_szSetTechOverview = "";//技术概况
	private String m_szSetType        = "";
	private String m_szSetState       = "";
	private String m_szSetMaturityType = "";

	/**
	 * Picker positions that mirror the label strings above; they are passed to the pickers so the
	 * current choice can be preselected, and they must be kept in step with the strings.
	 */
	private short m_sSetType          = 0;
	private short m_sSetState         = 0;
	private short m_sSetMaturityType  = 0;

	private String m_szSetIndustry = "";

	/**
	 * Server id returned by a successful create; while it is empty, addCGPatent treats the request
	 * as a new record.
	 */
	private String m_szId = "";

	/**
	 * Record being edited, or null in create mode; edit-mode Save and Post write straight into
	 * this object.
	 */
	private TechnologyModel m_model;

	@Override
	public int getMainLayout() {
		return R.layout.activity_post_technology;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// getParcelableExtra returns null when the extra is absent, which is what selects create
		// mode in initViews.
		m_model = getIntent().getParcelableExtra("model");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我有技术");

		m_layoutName = (RelativeLayout) findViewById(R.id.layout_name);
		m_layoutMaturityType = (RelativeLayout) findViewById(R.id.layout_maturity_type);
		m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
		m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
		m_layoutType = (RelativeLayout) findViewById(R.id.layout_type);
		m_layoutState = (RelativeLayout) findViewById(R.id.layout_state);
		m_layoutTechnicalOverview = (RelativeLayout) findViewById(R.id.layout_technical_overview);

		m_TextName = (TextView) findViewById(R.id.text_name);
		m_TextMaturityType = (TextView) findViewById(R.id.text_maturity_type);
		m_TextIndustry = (TextView) findViewById(R.id.text_industry);
		m_TextWay = (TextView) findViewById(R.id.text_way);
		m_TextType = (TextView) findViewById(R.id.text_type);
		m_TextState = (TextView) findViewById(R.id.text_state);

		m_LayoutSave = getViewById(R.id.layout_save);

		m_LayoutPost = getViewById(R.id.layout_post);

		m_textTechnicalOverview=(TextView)findViewById(R.id.text_technical_overview);

		// Only one of the two listener sets is installed, so the Save and Post behaviour differs
		// between modes even though the row handlers are the same.
		if(m_model != null){
			UpdatePatentInfo();
		}

		else {
			InitListeners();
		}
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	/**
	 * Wires every row to its picker and wires Save and Post to build a new model that goes through
	 * addCGPatent.
	 */
	private void InitListeners(){

		m_layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text editor is reused for the name and the overview; SET_TYPE selects which
				// field it edits, and SET_TEXT carries the current value so editing continues from
				// it.
				Intent intent = new Intent(PostTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_TECHNOLOGY_NAME);
				intent.putExtra("SET_TEXT", m_szSetName);
				startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutMaturityType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetMaturityTypeActivity.class);
				// The maturity, type and state pickers receive the short index rather than the
				// label, so the index fields must match what the user last chose.
				intent.putExtra("SET_TYPE", m_sSetMaturityType);
				startActivityForResult(intent, FLAG_CHOOSE_MATURITY_TYPE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_TECH_OVERVIEW);
				intent.putExtra("SET_TEXT", m_szSetTechOverview);
				startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetInformationTypeActivity.class);
				intent.putExtra("SET_TYPE", m_sSetType);
				startActivityForResult(intent, FLAG_CHOOSE_TYPE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetTransactionStatusActivity.class);
				intent.putExtra("SET_TYPE", m_sSetState);
				startActivityForResult(intent, FLAG_CHOOSE_STATE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PostTechnologyActivity.this, SetIndustryTopActivity.class);
				// The industry picker gets the current comma-separated selection under its own key
				// and returns the new one as SET_INDUSTRY_TOP.
				it.putExtra("GET_INDUSTRY", m_szSetIndustry);
				startActivityForResult(it, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutWay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetWayActivity.class);
				// The way picker receives its current comma-separated string under SET_TYPE,
				// unlike the other pickers, which take an index.
				intent.putExtra("SET_TYPE", m_szSetWay);
				startActivityForResult(intent, FLAG_CHOOSE_WAY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_LayoutSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh model is built on every click, so nothing from an earlier failed attempt
				// carries over except the form fields themselves.
				final TechnologyModel model = new TechnologyModel();
				model.m_szType = "我有技术";
				model.m_szTitle = m_szSetName;

				// Example: "Energy-Solar,Chemicals" becomes
				// [{"industry1":"Energy","industry2":"Solar"},{"industry1":"Chemicals"}]; a third
				// dash part such as "A-B-C" is dropped after "B".
				String[] szIndustry = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szItem : szIndustry) {
					// An empty selection splits into a single empty string, which this check
					// skips, so no selection gives an empty JSON array.
					if (szItem.length() > 0) {
						String[] szType = szItem.split("-");
						JSONObject object = new JSONObject();
						try {
							if (szType.length == 1) {
								object.put("industry1", szType[0]);
							} else {
								object.put("industry1", szType[0]);
								object.put("industry2", szType[1]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(object);
					}
				}
				model.m_szIndustryJson = array.toString();
				model.m_szIndustry = m_szSetIndustry;

				// Example: "License,Joint" becomes [{"type":"License"},{"type":"Joint"}]; empty
				// items are not skipped here, but an empty m_szSetWay is rejected during
				// validation before any request is sent.
				String[] szCooperationType = m_szSetWay.split(",");
				JSONArray array1 = new JSONArray();
				for (String szItem : szCooperationType) {
					JSONObject object = new JSONObject();
					try {
						object.put("type", szItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array1.put(object);
				}
				model.m_szCooperationTypeJson = array1.toString();
				model.m_szCooperationType = m_szSetWay;

				model.m_szMaturitytype = m_szSetMaturityType;
				model.m_szTradeType = m_szSetState;
				model.m_szInfoType = m_szSetType;
				model.m_szContent = m_szSetTechOverview;
				// "01" marks a draft and "02" a publication; the success handler uses this value
				// to pick the toast text.
				model.m_szPublishType = "01";
				addCGPatent(model);
			}
		});

		// Builds the same model as Save and differs only in publish type "02".
		m_LayoutPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TechnologyModel model = new TechnologyModel();
				model.m_szType = "我有技术";
				model.m_szTitle = m_szSetName;

				String[] szIndustry = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szItem : szIndustry) {
					if (szItem.length() > 0) {
						String[] szType = szItem.split("-");
						JSONObject object = new JSONObject();
						try {
							if (szType.length == 1) {
								object.put("industry1", szType[0]);
							} else {
								object.put("industry1", szType[0]);
								object.put("industry2", szType[1]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(object);
					}
				}
				model.m_szIndustryJson = array.toString();
				model.m_szIndustry = m_szSetIndustry;

				String[] szCooperationType = m_szSetWay.split(",");
				JSONArray array1 = new JSONArray();
				for (String szItem : szCooperationType) {
					JSONObject object = new JSONObject();
					try {
						object.put("type", szItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array1.put(object);
				}
				model.m_szCooperationTypeJson = array1.toString();
				model.m_szCooperationType = m_szSetWay;

				model.m_szMaturitytype = m_szSetMaturityType;
				model.m_szTradeType = m_szSetState;
				model.m_szInfoType = m_szSetType;
				model.m_szContent = m_szSetTechOverview;
				model.m_szPublishType = "02";
				addCGPatent(model);
			}
		});
	}

	/**
	 * Validates a newly built model and sends it. Once a create has returned an id, later calls
	 * are routed to updateCGPatent with that id.
	 */
	private void addCGPatent(final TechnologyModel model) {
		if (this.m_szId.length() > 0) {
			model.m_szID = this.m_szId;
			updateCGPatent(model);
		} else if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
		} else if (model.m_szIndustry.length() == 0) {
			toast("请选择行业领域！");
		} else if (model.m_szCooperationType.length() == 0) {
			toast("请选择合作方式！");
		} else if (model.m_szMaturitytype.length() == 0) {
			toast("请选择成熟度！");
		} else if (model.m_szTradeType.length() == 0) {
			toast("请选择交易状态！");
		} else if (model.m_szContent.length() < 20) {
			toast("技术概况最少输入20字以上！");
		} else if (model.m_szInfoType.length() == 0) {
			toast("请选择信息分类！");
		} else {
			// Both buttons are disabled while the request is pending so a second tap cannot send a
			// duplicate; both callbacks enable them again.
			this.m_LayoutSave.setClickable(false);
			this.m_LayoutPost.setClickable(false);

			Call<Object> call = UtilHttpRequest.getITechnologyResources().updateCGProject(
					MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szMaturitytype, model.m_szIndustryJson, model.m_szCooperationType, model.m_szTradeType,
					model.m_szInfoType, model.m_szContent, model.m_szPublishType);

			UtilModel.FetchMap(this, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					// A reply whose "ret" is not "ok" leaves the screen open with no message, so
					// the user can retry.
					if (map.get("ret").equals("ok")) {
						// The returned id is stored both on the model and in m_szId, so listeners
						// receive the record's id in the event.
						m_szId = map.get("id");
						model.m_szID = m_szId;
						postEvent(model);
						if (model.m_szPublishType.equals("01")) {
							toast("已保存为草稿");
						} else {
							toast("发布成功");
						}
						finish();
					}
				}

				@Override
				public void onFailure(String error) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					toast("网络请求异常，请稍后重试！");
				}
			});
		}
	}

	/**
	 * Sets the listing's deadline to one year from today and broadcasts the model on the default
	 * EventBus.
	 */
	private void postEvent(TechnologyModel model) {
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, 1);
			// Formatting to "yyyy-MM-dd" and parsing back drops the time of day in the default
			// time zone. For example, a call at 15:30 gives midnight at the start of the same
			// calendar day one year later.
			Date date = sf.parse(sf.format(c.getTime()));
			model.m_ulDeadlinedate = date.getTime();
		} catch (ParseException e) {
			// If parsing fails, the deadline falls back to the current moment so the event is
			// still posted.
			model.m_ulDeadlinedate = new Date().getTime();
			e.printStackTrace();
		}
		EventBus.getDefault().post(model);
	}

	/**
	 * Copies the record into the form state and derives the picker indices from the stored labels,
	 * then installs the edit-mode listeners.
	 */
	private void UpdatePatentInfo(){
		m_szSetName = m_model.m_szTitle;
		m_szSetMaturityType = m_model.m_szMaturitytype;
		m_szSetTechOverview = m_model.m_szContent;
		m_szSetIndustry = m_model.m_szIndustry;
		m_szSetWay = m_model.m_szCooperationType;
		m_szSetState = m_model.m_szTradeType;
		m_szSetType = m_model.m_szInfoType;
		// Labels that match none of the known values leave the index at its default of 0, so the
		// picker then preselects the first entry.
		if(m_szSetType != null && m_szSetType.equals("成果")){
			m_sSetType = 0;
		}else if(m_szSetType != null && m_szSetType.equals("项目")){
			m_sSetType = 1;
		}

		// Null labels are turned into empty strings so the equals chain below can run and so
		// validation later reports the field as missing.
		m_szSetMaturityType = (m_szSetMaturityType == null ? "" : m_szSetMaturityType);
		if(m_szSetMaturityType.equals("正在研发")){
			m_sSetMaturityType = 0;
		}
		else if(m_szSetMaturityType.equals("已有样品")){
			m_sSetMaturityType = 1;
		}
		else if(m_szSetMaturityType.equals("通过小试")){
			m_sSetMaturityType = 2;
		}
		else if(m_szSetMaturityType.equals("通过中试")){
			m_sSetMaturityType = 3;
		}
		else if(m_szSetMaturityType.equals("可以量产")){
			m_sSetMaturityType = 4;
		}

		m_szSetState = (m_szSetState == null ? "" : m_szSetState);
		if(m_szSetState.equals("技术正在推广")){
			m_sSetState = 0;
		}
		else if(m_szSetState.equals("转让技术成果")){
			m_sSetState = 1;
		}
		else if(m_szSetState.equals("技术过期")){
			m_sSetState = 2;
		}
		else if(m_szSetState.equals("技术终止转让")){
			m_sSetState = 3;
		}

		// The visible labels are taken from the model directly, so they show exactly what was
		// stored even when no index matched.
		m_TextName.setText(m_model.m_szTitle);
		m_TextMaturityType.setText(m_model.m_szMaturitytype);
		m_textTechnicalOverview.setText(m_model.m_szContent);
		m_TextIndustry.setText(m_model.m_szIndustry);
		m_TextWay.setText(m_model.m_szCooperationType);
		m_TextState.setText(m_model.m_szTradeType);
		m_TextType.setText(m_model.m_szInfoType);
		InitUpdateListeners();
	}

	/**
	 * Same row handlers as InitListeners, but Save and Post update the existing record instead of
	 * creating one.
	 */
	private void InitUpdateListeners(){
		m_layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_TECHNOLOGY_NAME);
				intent.putExtra("SET_TEXT", m_szSetName);
				startActivityForResult(intent, FLAG_CHOOSE_NAME);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutMaturityType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetMaturityTypeActivity.class);
				intent.putExtra("SET_TYPE", m_sSetMaturityType);
				startActivityForResult(intent, FLAG_CHOOSE_MATURITY_TYPE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutTechnicalOverview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, TechSetTextActivity.class);
				intent.putExtra("SET_TYPE", TechSetTextActivity.SET_TECH_OVERVIEW);
				intent.putExtra("SET_TEXT", m_szSetTechOverview);
				startActivityForResult(intent, FLAG_CHOOSE_TECHNOLOGY_OVERVIEW);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetInformationTypeActivity.class);
				intent.putExtra("SET_TYPE", m_sSetType);
				startActivityForResult(intent, FLAG_CHOOSE_TYPE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetTransactionStatusActivity.class);
				intent.putExtra("SET_TYPE", m_sSetState);
				startActivityForResult(intent, FLAG_CHOOSE_STATE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PostTechnologyActivity.this, SetIndustryTopActivity.class);
				it.putExtra("GET_INDUSTRY", m_szSetIndustry);
				startActivityForResult(it, FLAG_CHOOSE_INDUSTRY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutWay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTechnologyActivity.this, SetWayActivity.class);
				intent.putExtra("SET_TYPE", m_szSetWay);
				startActivityForResult(intent, FLAG_CHOOSE_WAY);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_LayoutSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form values are written into m_model itself, which keeps its id and any
				// fields this screen does not edit.
				m_model.m_szType = "我有技术";
				m_model.m_szTitle = m_szSetName;

				String[] szIndustry = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szItem : szIndustry) {
					if (szItem.length() > 0) {
						String[] szType = szItem.split("-");
						JSONObject object = new JSONObject();
						try {
							if (szType.length == 1) {
								object.put("industry1", szType[0]);
							} else {
								object.put("industry1", szType[0]);
								object.put("industry2", szType[1]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(object);
					}
				}
				m_model.m_szIndustryJson = array.toString();
				m_model.m_szIndustry = m_szSetIndustry;

				String[] szCooperationType = m_szSetWay.split(",");
				JSONArray array1 = new JSONArray();
				for (String szItem : szCooperationType) {
					JSONObject object = new JSONObject();
					try {
						object.put("type", szItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array1.put(object);
				}
				m_model.m_szCooperationTypeJson = array1.toString();
				m_model.m_szCooperationType = m_szSetWay;

				m_model.m_szMaturitytype = m_szSetMaturityType;
				m_model.m_szTradeType = m_szSetState;
				m_model.m_szInfoType = m_szSetType;
				m_model.m_szContent = m_szSetTechOverview;
				m_model.m_szPublishType = "01";
				// Goes straight to updateCGPatent because the record already has an id from the
				// server.
				updateCGPatent(m_model);
			}
		});

		m_LayoutPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_model.m_szType = "我有技术";
				m_model.m_szTitle = m_szSetName;

				String[] szIndustry = m_szSetIndustry.split(",");
				JSONArray array = new JSONArray();
				for (String szItem : szIndustry) {
					if (szItem.length() > 0) {
						String[] szType = szItem.split("-");
						JSONObject object = new JSONObject();
						try {
							if (szType.length == 1) {
								object.put("industry1", szType[0]);
							} else {
								object.put("industry1", szType[0]);
								object.put("industry2", szType[1]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(object);
					}
				}
				m_model.m_szIndustryJson = array.toString();
				m_model.m_szIndustry = m_szSetIndustry;

				String[] szCooperationType = m_szSetWay.split(",");
				JSONArray array1 = new JSONArray();
				for (String szItem : szCooperationType) {
					JSONObject object = new JSONObject();
					try {
						object.put("type", szItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array1.put(object);
				}
				m_model.m_szCooperationTypeJson = array1.toString();
				m_model.m_szCooperationType = m_szSetWay;

				m_model.m_szMaturitytype = m_szSetMaturityType;
				m_model.m_szTradeType = m_szSetState;
				m_model.m_szInfoType = m_szSetType;
				m_model.m_szContent = m_szSetTechOverview;
				m_model.m_szPublishType = "02";
				updateCGPatent(m_model);
			}
		});
	}

	/**
	 * Applies the same validation as addCGPatent and sends the update with the model's existing
	 * id. On an "ok" reply it posts the event and closes the screen.
	 */
	private void updateCGPatent(final TechnologyModel model) {
		if (model.m_szTitle.length() == 0 || model.m_szTitle.length() > 25) {
			toast("请正确填写名称！");
		} else if (model.m_szIndustry.length() == 0) {
			toast("请选择行业领域！");
		} else if (model.m_szCooperationType.length() == 0) {
			toast("请选择合作方式！");
		} else if (model.m_szMaturitytype.length() == 0) {
			toast("请选择成熟度！");
		} else if (model.m_szTradeType.length() == 0) {
			toast("请选择交易状态！");
		} else if (model.m_szContent.length() < 20) {
			toast("技术概况最少输入20字以上！");
		} else if (model.m_szInfoType.length() == 0) {
			toast("请选择信息分类！");
		} else {
			this.m_LayoutSave.setClickable(false);
			this.m_LayoutPost.setClickable(false);

			Call<Object> call = UtilHttpRequest.getITechnologyResources().updateCGProject(
					MyApplication.m_szSessionId, model.m_szID, model.m_szTitle, model.m_szMaturitytype, model.m_szIndustryJson, model.m_szCooperationType, model.m_szTradeType,
					model.m_szInfoType, model.m_szContent, model.m_szPublishType);

			UtilModel.FetchMap(this, call, new ResultStringCallBack() {
				@Override
				public void onSuccess(Map<String, String> map) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					// The id is not read back here; the model keeps the id it already had.
					if (map.get("ret").equals("ok")) {
						postEvent(model);
						toast("更新成功");
						finish();
					}
				}

				@Override
				public void onFailure(String error) {
					m_LayoutSave.setClickable(true);
					m_LayoutPost.setClickable(true);
					toast("网络请求异常，请稍后重试！");
				}
			});
		}
	}

	/**
	 * Applies a picker's result to the form state and its label. The index-based pickers are
	 * translated back to the label strings that are sent to the server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 is checked before the request code, so any picker can send the user to
		// the login screen and close this form.
		if(resultCode == 100){
			startActivity(new Intent(this, LoginActvity.class));
			finish();
		}
		else if(requestCode == FLAG_CHOOSE_NAME && resultCode == RESULT_OK){
			if(data != null){
				// getStringExtra returns null if the editor omitted the key, which would leave a
				// null name in the form state.
				m_szSetName = data.getStringExtra("SET_TEXT");
				m_TextName.setText(m_szSetName);
			}
		}
		else if(requestCode == FLAG_CHOOSE_TECHNOLOGY_OVERVIEW && resultCode == RESULT_OK){
			if(data != null){
				m_szSetTechOverview = data.getStringExtra("SET_TEXT");
				m_textTechnicalOverview.setText(m_szSetTechOverview);
			}
		}

		else if(requestCode == FLAG_CHOOSE_INDUSTRY && resultCode == RESULT_OK){
			if(data != null){
				// The industry picker returns its selection as a comma-separated list of "top-sub"
				// items, which the Save and Post handlers split.
				m_szSetIndustry = data.getStringExtra("SET_INDUSTRY_TOP");
				m_TextIndustry.setText(m_szSetIndustry);
			}
		}
		else if(requestCode == FLAG_CHOOSE_WAY && resultCode == RESULT_OK){
			if(data != null){
				m_szSetWay = data.getStringExtra("SET_WAY_TYPE");
				m_TextWay.setText(m_szSetWay);
			}
		}
		else if(requestCode == FLAG_CHOOSE_TYPE && resultCode == RESULT_OK){
			if(data != null){
				// A missing extra yields -1. The index is overwritten, but the label stays as
				// before because -1 matches no branch.
				m_sSetType = data.getShortExtra("SET_INFORMATION_TYPE", (short)-1);
				if(m_sSetType == 0){
					m_szSetType = "成果";
					m_TextType.setText("成果");
				}
				else if(m_sSetType == 1){
					m_szSetType = "项目";
					m_TextType.setText("项目");
				}
			}
		}
		else if(requestCode == FLAG_CHOOSE_STATE && resultCode == RESULT_OK){
			if(data != null){
				// Indices 0 to 3 map to the four trade states; the same labels are matched in
				// UpdatePatentInfo, so the two mappings must stay aligned.
				m_sSetState = data.getShortExtra("SET_STATUS_TYPE", (short)-1);
				if(m_sSetState == 0){
					m_szSetState = "技术正在推广";
					m_TextState.setText("技术正在推广");
				}
				else if(m_sSetState == 1){
					m_szSetState = "转让技术成果";
					m_TextState.setText("转让技术成果");
				}
				else if(m_sSetState == 2){
					m_szSetState = "技术过期";
					m_TextState.setText("技术过期");
				}
				else if(m_sSetState == 3){
					m_szSetState = "技术终止转让";
					m_TextState.setText("技术终止转让");
				}
			}
		}
		else if(requestCode == FLAG_CHOOSE_MATURITY_TYPE && resultCode == RESULT_OK){
			if(data != null){
				// Indices 0 to 4 map to the five maturity labels, in the same order used by
				// UpdatePatentInfo.
				m_sSetMaturityType = data.getShortExtra("SET_MATURITY_TYPE", (short)-1);
				if(m_sSetMaturityType == 0){
					m_TextMaturityType.setText("正在研发");
					m_szSetMaturityType = "正在研发";
				}
				else if(m_sSetMaturityType == 1){
					m_TextMaturityType.setText("已有样品");
					m_szSetMaturityType = "已有样品";
				}
				else if(m_sSetMaturityType == 2){
					m_TextMaturityType.setText("通过小试");
					m_szSetMaturityType = "通过小试";
				}
				else if(m_sSetMaturityType == 3){
					m_TextMaturityType.setText("通过中试");
					m_szSetMaturityType = "通过中试";
				}
				else if(m_sSetMaturityType == 4){
					m_TextMaturityType.setText("可以量产");
					m_szSetMaturityType = "可以量产";
				}
			}
		}
  	}

}
