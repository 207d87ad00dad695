/*
 * Runs a form screen for adding a trip plan for one car, or editing an existing plan, chosen by
 * the FLAG intent extra ("AddPlan" or "update"). initVariables reads the intent extras that
 * initViews then uses to fill the form and wire listeners, and loadData fills the driver spinner
 * from CarMgr.m_driverList into the adapter that initViews created. In update mode
 * GetCarDetailTask loads the plan in the background and fills the form, and m_bError acts as a
 * data-ready flag that gates saving. Saving validates the form, calls CarMgr.AddPlan or
 * CarMgr.updatePlan on a worker thread and posts the outcome to handler on the main thread. The
 * car user is chosen in CarDepartActivity and comes back through onActivityResult.
 */
package cn.galvorix.activity.mine.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsCar;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.impl.CarMgr;
import cn.galvorix.vendor.timeutils.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CarPlanAddActivity extends BaseActivity {
	private EditText m_editPlanName, m_editPlanDays, m_editPlanPersons,
			m_editPlanStartPlace, m_editPlanEndPlace, m_editPlanRemark;
	private ImageView m_addImage, m_minusImage;
	private WheelMain m_wheelMain;
	private EditText m_editPlanStartDate;
	private Button m_btnUseCar, m_btnSave;
	private Spinner m_spinnerPlan;
	private ArrayAdapter<String> m_adapter;

	/**
	 * m_szStartPlan first holds the picker's lower-bound start time and later the digits-only
	 * start time sent on save. m_szCreateTime is set once, when the views are built.
	 */
	private String m_szTitle, m_szCarId, FLAG, m_szStartPlan = "",
			m_szCreateTime;
	private String m_szDriver, m_szNickName, m_szUserName, m_szCarPlace, m_szPlanID;
	/**
	 * m_ulCarPersons is the car's seat limit from the intent. m_ulPersons is the passenger count
	 * of the loaded plan and is used as the fallback value when the typed count goes over the
	 * limit.
	 */
	private long m_ulPersons, m_ulCarPersons;
	private ImsCar m_imsCar;
	/**
	 * True means the form may be saved. Add mode sets it at once, while update mode sets it only
	 * after the plan detail has loaded.
	 */
	private boolean m_bError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_add_carplan;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result code other than RESULT_OK clears the chosen user. When data is null the
		// getStringExtra call throws, and the catch leaves both names empty, so the button falls
		// back to its prompt text.
		switch (resultCode) {
		case RESULT_OK:
			m_szNickName = "";
			m_szUserName = "";
			try {
				m_szNickName = data.getStringExtra("nickName");
				m_szUserName = data.getStringExtra("userName");
			} catch (Exception ex) {
			}
			break;
		default:
			m_szNickName = "";
			m_szUserName = "";
			break;
		}
		if (m_szNickName.equals(""))
			m_btnUseCar.setText("请选择");
		else
			m_btnUseCar.setText(m_szNickName);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setTitle("填写行程");
		m_editPlanName = (EditText) findViewById(R.id.text_planname);
		m_editPlanDays = (EditText) findViewById(R.id.text_plandays);
		m_editPlanPersons = (EditText) findViewById(R.id.text_planpsersons);
		m_editPlanStartPlace = (EditText) findViewById(R.id.text_planstartplace);
		m_editPlanEndPlace = (EditText) findViewById(R.id.text_planendplace);
		m_editPlanRemark = (EditText) findViewById(R.id.edit_remark);
		m_editPlanStartDate = (EditText) findViewById(R.id.text_planstart);
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_addImage = (ImageView) findViewById(R.id.add);
		m_minusImage = (ImageView) findViewById(R.id.minus);
		m_spinnerPlan = (Spinner) findViewById(R.id.spinner_plan);
		m_btnUseCar = (Button) findViewById(R.id.useCar);

		// Starts the passenger count at the car's capacity, which is 0 when the carPersons extra
		// is absent.
		m_editPlanPersons.setText(m_ulCarPersons + "");
		m_editPlanName.setText(m_szTitle);
		if (m_szCarPlace != null && !m_szCarPlace.equals(""))
			m_editPlanStartPlace.setText(m_szCarPlace);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The creation time is fixed when the screen opens. On add it is reduced to a 14-digit
		// yyyyMMddHHmmss string.
		m_szCreateTime = sdf.format(new Date());
		// Add mode pre-fills the start date with the current time and is ready at once. Update
		// mode waits for GetCarDetailTask before saving is allowed.
		if (FLAG.equals("AddPlan")) {
			m_editPlanStartDate.setText(sdf.format(new Date()));
			m_bError = true;
		} else if (FLAG.equals("update")) {
			new GetCarDetailTask().execute();
		}
		m_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		// Position 0 is a placeholder, so spinner position p maps to driver index p - 1.
		// AddAndUpdatePlan treats position 0 as no driver chosen.
		m_adapter.add("请选择司机");
		m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerPlan.setAdapter(m_adapter);
		m_spinnerPlan
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Choosing the placeholder leaves m_szDriver unchanged, so it keeps the
						// intent's driver value.
						if (arg2 != 0)
							m_szDriver = CarMgr.m_driverList.get(arg2 - 1);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		m_btnUseCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarPlanAddActivity.this,
						CarDepartActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		m_editPlanPersons.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && !s.toString().equals("")) {
					// With a capacity of 5 and a loaded count of 3, typing 7 shows a toast and
					// puts the text back to "3". With no loaded count the field is cleared
					// instead.
					if (Long.parseLong(s.toString()) > m_ulCarPersons) {
						toast("车的最大载客数");
						if (m_ulPersons == 0)
							m_editPlanPersons.setText("");
						else
							m_editPlanPersons.setText(m_ulPersons + "");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// TYPE_NULL keeps the keyboard from opening, so the start date can change only through the
		// picker dialog.
		m_editPlanStartDate.setInputType(InputType.TYPE_NULL);
		m_editPlanStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_editPlanStartDate);

			}
		});
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_bError) {
					toast("正在加载数据，请等待...");
				} else {
					m_btnSave.setEnabled(false);
					AddAndUpdatePlan();
				}
			}

		});
		this.m_addImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field becomes "1"; otherwise the value goes up by one, so "4" becomes
				// "5".
				if (m_editPlanDays.getText().toString().equals("")) {
					m_editPlanDays.setText("1");
				} else {
					int days = Integer.parseInt(m_editPlanDays.getText()
							.toString()) + 1;
					m_editPlanDays.setText("" + days);
				}
			}
		});
		this.m_minusImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The day count never goes below 0, and an empty field becomes "0".
				if (m_editPlanDays.getText().toString().equals("")) {
					m_editPlanDays.setText("0");
				} else {
					int days = Integer.parseInt(m_editPlanDays.getText()
							.toString()) - 1;
					if (days < 0) {
						m_editPlanDays.setText("0");
					} else {
						m_editPlanDays.setText("" + days);
					}
				}
			}
		});
	}

	@Override
	protected void initVariables() {
		// Names start empty, so AddAndUpdatePlan rejects the save until a user is picked in
		// CarDepartActivity.
		m_szNickName = "";
		m_szUserName = "";
		m_szTitle = getIntent().getStringExtra("title");
		m_szCarId = getIntent().getStringExtra("carId");
		m_szDriver = getIntent().getStringExtra("driver");
		FLAG = getIntent().getStringExtra("FLAG");
		m_szPlanID = getIntent().getStringExtra("planid");
		m_ulCarPersons = getIntent().getLongExtra("carPersons", 0);
		m_szCarPlace = getIntent().getStringExtra("carplace");
	}

	@Override
	protected void loadData() {
		// Drivers are appended after the placeholder, and the intent's driver is preselected at
		// index i + 1. trim() on m_szDriver needs the driver extra to be present.
		updateSuccessView();
		for (String driver : CarMgr.m_driverList)
			m_adapter.add(driver);
		for (int i = 0; i < CarMgr.m_driverList.size(); i++) {
			if (CarMgr.m_driverList.get(i).trim().equals(m_szDriver.trim())) {
				m_spinnerPlan.setSelection(i + 1);
				break;
			}
		}
	}

	/**
	 * Builds a date-time picker seeded with the plan's saved time in update mode, or the current
	 * time in add mode. That seed becomes the earliest time allowed. In update mode it returns
	 * before any dialog if the plan detail has not loaded yet.
	 */
	private void getTime(final TextView timeView) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		m_wheelMain = new WheelMain(timepickerview, true);
		m_wheelMain.screenheight = CMTool.getWindowWidth();
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat smdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date dateStart;
			if (FLAG != null && FLAG.equals("update")) {
				if (m_imsCar == null) {
					toast("正在加载数据，请等待...");
					return;
				}
				// The stored time uses slashes, which are turned into dashes to match the
				// yyyy-MM-dd HH:mm pattern. parse reads only the leading part, so any trailing
				// seconds are ignored.
				m_szStartPlan = m_imsCar.m_szPlanCreateTime.replace("/", "-");
				dateStart = smdf.parse(m_szStartPlan);
			} else {
				// Formatting and parsing the current time again drops seconds, so the lower bound
				// is aligned to the minute.
				m_szStartPlan = smdf.format(new Date());
				dateStart = smdf.parse(m_szStartPlan);
			}

			calendar.setTime(dateStart);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			m_wheelMain.initDateTimePicker(year, month, day, hour, min);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (compareTime(m_szStartPlan, m_wheelMain.getTime()
								.toString())) {
							// The picked time gets ":00" for seconds, and its dashes, spaces and
							// colons are removed, giving a digits-only key. In add mode the field
							// is set only when CheckCarPlan returns true for that key.
							String timeValue = (m_wheelMain.getTime() + ":00")
									.trim().replace("-", "").replace(" ", "")
									.replace(":", "");
							if (FLAG != null && FLAG.equals("AddPlan")) {
								if (CarMgr
										.CheckCarPlan(m_szCarId, timeValue)) {
									timeView.setText(m_wheelMain.getTime()
											+ ":00");
								} else {
									toast("当前时间内已添加计划，不能重复添加计划");
									m_btnSave.setEnabled(true);
								}
							} else {
								timeView.setText(m_wheelMain.getTime() + ":00");
							}
						} else {
							m_btnSave.setEnabled(true);
							toast("选择时间不能小于开始时间");
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * Pads a slash-separated date and colon-separated time to two digits per part and joins them.
	 * Month 3, day 5 and time 8:7:9 become "0305" after the year, then "080709". The input needs a
	 * space and three time parts.
	 */
	private String dealTime(String szTime) {
		String[] szArrTime = szTime.split(" ");
		if (szArrTime[0].contains("/")) {
			String[] szArrTime2 = szArrTime[0].split("/");
			if (szArrTime2[1].length() == 1)
				szArrTime2[1] = "0" + szArrTime2[1];
			if (szArrTime2[2].length() == 1)
				szArrTime2[2] = "0" + szArrTime2[2];

			szArrTime[0] = szArrTime2[0] + szArrTime2[1] + szArrTime2[2];
		}
		if (szArrTime[1].contains(":")) {
			String[] szArrTime2 = szArrTime[1].split(":");
			if (szArrTime2[0].length() == 1)
				szArrTime2[0] = "0" + szArrTime2[0];
			if (szArrTime2[1].length() == 1)
				szArrTime2[1] = "0" + szArrTime2[1];
			if (szArrTime2[2].length() == 1)
				szArrTime2[2] = "0" + szArrTime2[2];
			szArrTime[1] = szArrTime2[0] + szArrTime2[1] + szArrTime2[2];
		}
		return szArrTime[0] + szArrTime[1];
	}

	// 比较时间
	private boolean compareTime(String time1, String time2) {
		boolean isOk = false;
		SimpleDateFormat smdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateStart, dateEnd;
		try {
			dateStart = smdf.parse(time1);
			dateEnd = smdf.parse(time2);
			// Integer division truncates toward zero. A start of 12:00 and an end of 10:00 on the
			// same day give -2 hours / 86,400,000 ms = 0, which passes. A parse failure returns
			// false.
			long days = (dateEnd.getTime() - dateStart.getTime())
					/ (24 * 60 * 60 * 1000);
			System.out.println(days);
			if (days >= 0)
				isOk = true;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * 添加或者更新计划
	 */
	private void AddAndUpdatePlan() {
		// The save click disabled the button, so every failed check re-enables it. Days and
		// persons must parse as non-zero integers.
		if (m_spinnerPlan.getSelectedItemPosition() == 0) {
			toast("请输入司机");
			m_btnSave.setEnabled(true);
		} else if (m_szNickName.length() == 0 || m_szUserName.length() == 0) {
			toast("请选择用车人");
			m_btnSave.setEnabled(true);
		} else if (m_editPlanDays.getText().length() == 0
				|| Integer.parseInt(m_editPlanDays.getText().toString()) == 0) {
			toast("计划天数必须大于0");
			m_btnSave.setEnabled(true);
		} else if (m_editPlanPersons.getText().length() == 0
				|| Integer.parseInt(m_editPlanPersons.getText().toString()) == 0) {
			toast("计划人数必须大于0");
			m_btnSave.setEnabled(true);
		} else if (m_editPlanEndPlace.getText().length() == 0) {
			toast("请输入目的地");
			m_btnSave.setEnabled(true);
		} else if (m_editPlanStartDate.getText().length() == 0) {
			toast("请输入开始时间");
			m_btnSave.setEnabled(true);
		} else {
			if (m_editPlanStartPlace.getText().length() == 0)
				m_editPlanStartPlace.setText("济南");
			// CarMgr calls run off the main thread. The result goes to handler with what = 1, the
			// success flag under "b" in the bundle and the message text in obj.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String message = "";
					boolean b = false;
					m_szStartPlan = m_editPlanStartDate.getText().toString();
					String szRemark = m_editPlanRemark.getText().toString();
					if (FLAG != null && FLAG.equals("AddPlan")) {
						// The picker text is reduced to digits, and the slot is checked again with
						// CheckCarPlan just before AddPlan, since the field may not have changed
						// since the dialog.
						m_szStartPlan = m_szStartPlan.trim().replace("-", "")
								.replace(" ", "").replace(":", "");
						if (CarMgr.CheckCarPlan(m_szCarId, m_szStartPlan)) {
							b = CarMgr.AddPlan(m_szCarId, m_szNickName,
									m_szUserName, m_szStartPlan,
									m_editPlanDays.getText().toString(),
									m_szDriver, m_editPlanPersons.getText()
											.toString(),
									m_editPlanStartPlace.getText().toString(),
									m_editPlanEndPlace.getText().toString(),
									m_szCreateTime.trim().replace("-", "")
											.replace(" ", "").replace(":", ""),
									szRemark);
							if (b)
								message = "计划已保存";
							else
								message = "计划保存时发生错误";
						} else {
							message = "今日已制定用车计划，请参考已有计划填写行程";
						}
					} else if (FLAG != null && FLAG.equals("update")) {
						// A date that came from the picker has dashes and only needs stripping.
						// The loaded slash form goes through dealTime to get zero-padded digits.
						if (m_szStartPlan.contains("-"))
							m_szStartPlan = m_szStartPlan.trim()
									.replace("-", "").replace(" ", "")
									.replace(":", "");
						else
							m_szStartPlan = dealTime(m_szStartPlan);

						b = CarMgr.updatePlan(m_szCarId, m_szStartPlan,
								m_editPlanDays.getText().toString(), m_szDriver,
								m_editPlanPersons.getText().toString(),
								m_editPlanStartPlace.getText().toString(),
								m_editPlanEndPlace.getText().toString(),
								m_szPlanID, szRemark);
						if (b)
							message = "计划已保存";
						else
							message = "计划保存时发生错误";

					}
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putBoolean("b", b);
					msg.setData(bundle);
					msg.what = 1;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread. On success it shows a non-cancelable dialog whose button sets
	 * result 100 in update mode before finishing. On failure it toasts and re-enables save.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				boolean b = msg.getData().getBoolean("b");
				if (b) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CarPlanAddActivity.this);
					builder.setMessage(msg.obj.toString());
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (FLAG.equals("update"))
										setResult(100);
									finish();
									overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				} else {
					toast(msg.obj.toString());
					m_btnSave.setEnabled(true);
				}

				break;
			}
		}
	};

	/**
	 * Fetches the plan by m_szPlanID in the background and records success in m_bError and
	 * m_imsCar. onPostExecute then copies the fields into the form on the main thread.
	 */
	private class GetCarDetailTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			ImsCar carPlanDetail = CarMgr.GetCarPlanDetail(m_szPlanID);
			if (carPlanDetail == null)
				m_bError = false;
			else {
				m_bError = true;
				m_imsCar = carPlanDetail;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if (m_bError) {
				// Keeps the loaded passenger count as the value the passenger field reverts to
				// when input goes over capacity.
				m_ulPersons = m_imsCar.m_ulPlanPersons;
				m_editPlanName.setText(m_imsCar.m_szCarType + "("
						+ m_imsCar.m_szCarNumber + ")");
				m_editPlanDays.setText(m_imsCar.m_szPlanDays);
				m_editPlanPersons.setText(m_imsCar.m_ulPlanPersons + "");
				m_editPlanStartPlace.setText(m_imsCar.m_szPlanStartPlace);
				m_editPlanEndPlace.setText(m_imsCar.m_szPlanEndPlace);
				m_editPlanStartDate.setText(m_imsCar.m_szPlanStartDate);
				m_editPlanRemark.setText(m_imsCar.m_szPlanRemark);

				// Selects the plan's driver with the same +1 offset for the placeholder used in
				// loadData.
				for (int i = 0; i < CarMgr.m_driverList.size(); i++) {
					if (CarMgr.m_driverList.get(i).trim()
							.equals(m_imsCar.m_szPlanDriver.trim())) {
						m_spinnerPlan.setSelection(i + 1);
						break;
					}
				}
			} else {
					// On failure m_bError stays false, so later save taps only show the waiting
					// toast.
					m_btnSave.setEnabled(true);
					toast("获取计划失败");
			}
			super.onPostExecute(result);
		}
	}
}
