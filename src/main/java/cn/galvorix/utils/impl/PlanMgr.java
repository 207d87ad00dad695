/*
 * Wraps a SOAP 1.2 web service for work logs and work plans. Each network method builds a ksoap2
 * request named after one of the operation constants, fills it with string parameters, makes a
 * blocking HTTP call, and reads the response property named after the operation plus "Result".
 * Many of these requests also carry the logged-in user's name, taken from the MyApplication behind
 * the passed Activity. List readers parse that result as JSON with a "rows" array into
 * ImsSimpleLog or ImsSimplePlan objects, while write calls report success only when the result
 * text is exactly "true". Nothing is shared between calls beyond the constants, since every call
 * creates its own transport and envelope; two date helpers supply the Monday–Sunday range for the
 * log query, and calculateLength measures text with non-ASCII characters counting double.
 */
package cn.galvorix.utils.impl;

import android.app.Activity;

import cn.galvorix.MyApplication;
import cn.galvorix.model.ImsSimpleLog;
import cn.galvorix.model.ImsSimplePlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 日志与计划管理
 */
public class PlanMgr {
	/**
	 * Endpoint for every request; each method builds a new HttpTransportSE on it rather than
	 * keeping one.
	 */
	private static final String SERVICE_URL = "http://logserver.example:8089/LogService.asmx" ;
	/**
	 * Namespace of every request object; joined with an operation name it also forms the
	 * SOAPAction string passed to call().
	 */
	private static final String SERVICE_NS = "http://tempuri.org/" ;
	//================各功能函数============================
	private static final String LOG_LIST = "LogEveryListNew";
	/**
	 * Operation names: each is used as the request element name, in the SOAPAction, and with
	 * "Result" appended as the response property that holds the answer, so all three must match
	 * what the service exposes.
	 */
	private static final String SUB_NEXT_PLAN = "SubmitPlan";
	private static final String ADD_PLAN = "AddPlan";
	private static final String UPDATE_PLAN = "UpdatePlan";
	private static final String PLAN_LIST = "PlanList";
	private static final String PLAN_LIST_ALL = "PlanListAll";
	private static final String NEXT_PLAN_LIST_ALL = "NextPlanListAll";
	private static final String ADD_OUTPLAN_LOG = "AddOutPlanLog";
	private static final String SUB_EVERY_LOG = "SubEveryLog";
	private static final String CHECK_PLAN = "CheckPlan";
	private static final String DELETE_PLAN = "DeletePlan";
	private static final String ADD_NORMAL_LOG = "AddNormalLog";
	private static final String UPDATE_NORMAL_LOG = "UpdateNormalLog";
	private static final String DEL_EVERY_LOG = "DelEveryLog";


	/** 获得本周工作日志列表
	 * @param act Activity
	 * @return ImsSimpleLog 工作日志列表
	 */
	public static List<ImsSimpleLog> GetLogList(Activity act) {
		// Returns this week's logs for the current user; the result is null when the response is
		// empty, when the call throws, or when any row lacks one of the keys read below, while an
		// empty rows array gives an empty list.
		MyApplication app = (MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, LOG_LIST);// 方法名
		// 添加参数
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		// The range is sent as two yyyyMMdd strings covering Monday through Sunday of the week
		// that contains today on the device clock.
		request.addProperty("startDT1", getMondayOfThisWeek());
		request.addProperty("endDT1", getSundayOfThisWeek());
		// Only the first page is requested: rows start at 1 and at most 20 come back, and no
		// further pages are fetched here.
		request.addProperty("startRow", Integer.valueOf(1));
		request.addProperty("PageSize", Integer.valueOf(20));
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			// call() blocks until the reply arrives and fills envelope.bodyIn; on Android a
			// network call on the main thread throws, which the catch below turns into null.
			ht.call(SERVICE_NS + LOG_LIST, envelope);
			// getResponse() serves only as a presence check; the value itself is read by name from
			// bodyIn.
			if (envelope.getResponse() != null) {
				String szRes = ((SoapObject) envelope.bodyIn).getProperty(LOG_LIST
						+ "Result").toString();
				// The result is JSON text whose "rows" array holds one object per log;
				// getJSONArray and getString throw on a missing key, so one incomplete row makes
				// the whole method return null instead of skipping that row.
				JSONObject jsObj = new JSONObject(szRes);
				JSONArray ObjArray = jsObj.getJSONArray("rows");
				List<ImsSimpleLog> ret = new ArrayList<ImsSimpleLog>();
				for (int i = 0; i < ObjArray.length(); i++) {
					JSONObject tmp = ObjArray.getJSONObject(i);
					ImsSimpleLog log = new ImsSimpleLog();
					log.m_szID = tmp.getString("LogID");
					log.m_szLogSummary = tmp.getString("LogSummary");
					log.m_szPWDID = tmp.getString("PWDID");
					log.m_szPlanTitle = tmp.getString("Plan_Title");
					log.m_szPlanContent = tmp.getString("Plan_Content");
					log.m_szPlanLoad = tmp.getString("Plan_Load");
					log.m_szPlanStatus = tmp.getString("Plan_Status");
					log.m_szRealLoad = tmp.getString("Real_Load");
					log.m_szTotalLoad = tmp.getString("TotalLoad");
					log.m_szSubType = tmp.getString("SubType");
					// Every field, including times and loads, is kept as the raw string from the
					// JSON with no conversion.
					log.m_szCreatTime = tmp.getString("CreateTime");
					
					ret.add(log);
				}
				return ret;
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		// 返回
		return null;
	}
	/**
	* 获得基于当前时间的 周一
	* @return
	*/
	public static String getMondayOfThisWeek() {
	// A fresh formatter is made on each call, and Locale.ENGLISH keeps the output in ASCII digits
	// whatever the device locale.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
	Locale.ENGLISH);
	Calendar c = Calendar.getInstance();
	// Calendar numbers Sunday as 1 through Saturday as 7; subtracting 1 and mapping Sunday to 7
	// gives a Monday-based index 1..7, so moving back index-1 days lands on Monday. Example:
	// Wednesday is 4, index 3, add -2 days; Sunday is 1, index 7, add -6 days, so a Sunday belongs
	// to the week that began six days earlier.
	int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
	if (day_of_week == 0)
	{
		day_of_week = 7;
	}
	c.add(Calendar.DATE, -day_of_week + 1);
	return formatter.format(c.getTime());
	}
	
	/**
	* 获得基于当前时间的 周末
	* @return
	*/
	public static String getSundayOfThisWeek() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
		Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		// Same Monday-based index as getMondayOfThisWeek, but here the date moves forward 7-index
		// days.
		int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week == 0)
		{
			day_of_week = 7;
		}
		// Example: Wednesday, index 3, adds 4 days to reach Sunday; Sunday, index 7, adds 0 and
		// returns today.
		c.add(Calendar.DATE, -day_of_week + 7);
		return formatter.format(c.getTime());
	}
	
	
	/** 提交工作日志
	 * @param szLogID 要提交的日志ID比如：1,2,3,
	 * @param act Activity
	 * @return boolean 是否成功
	 */
	public static boolean SubEveryLog(String szLogID,
			Activity act) {
		// Sends the comma-separated log IDs, passed through unchanged as one LogIDs string; no
		// user name is added to this request.
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		// With debug on, HttpTransportSE keeps the raw request and response text in requestDump
		// and responseDump for inspection.
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, SUB_EVERY_LOG);// 方法名
		// 添加参数
		request.addProperty("LogIDs", szLogID);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + SUB_EVERY_LOG, envelope);
			if (envelope.getResponse() != null) {
				String ss = ((SoapObject) envelope.bodyIn).getProperty(SUB_EVERY_LOG
						+ "Result").toString(); 
				// Only the exact text "true" counts as success; "True", any other text, a null
				// response or any exception all give false.
				if(ss.equals("true"))
					{return true;}
				else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// 返回
		return false;
	}
	
	
	/** 添加工作日志
	 * @param szLogSummary 日志记录内容
	 * @param szRealLoad 工作量
	 * @param szPWDID 计划ID
	 * @param szPlanStatus 完成状态
	 * @param act
	 * @return boolean 是否成功
	 */
	public static boolean AddNormalLog(String szLogSummary,
			String szRealLoad, String szPWDID, String szPlanStatus, Activity act) {
		// Records a log entry against the plan given by szPWDID, with summary, actual load and
		// status for the current user; every value goes out as a string with no local checks.
		MyApplication app = (MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, ADD_NORMAL_LOG);// 方法名
		// 添加参数
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		request.addProperty("LogSummary", szLogSummary);
		request.addProperty("Real_Load", szRealLoad);
		request.addProperty("PWDID", szPWDID);
		request.addProperty("Plan_Status", szPlanStatus);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + ADD_NORMAL_LOG, envelope);
			if (envelope.getResponse() != null) {
				String ss = ((SoapObject) envelope.bodyIn).getProperty(ADD_NORMAL_LOG
						+ "Result").toString(); 
				if(ss.equals("true"))
					{return true;}
				else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// 返回
		return false;
	}
	
	/** 获得工作计划列表
	 * @param act Activity
	 * @return ImsSimplePlan 工作计划列表
	 */
	public static List<ImsSimplePlan> GetPlanList(Activity act) {
		// Fetches the current user's plans with the same parsing steps as GetLogList, but each row
		// also needs a numeric Plan_Code, read with getLong, so a non-numeric code makes the whole
		// result null.
		MyApplication app = (MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, PLAN_LIST);// 方法名
		// 添加参数
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + PLAN_LIST, envelope);
			if (envelope.getResponse() != null) {
				String szRes = ((SoapObject) envelope.bodyIn).getProperty(PLAN_LIST
						+ "Result").toString();
				JSONObject jsObj = new JSONObject(szRes);
				JSONArray ObjArray = jsObj.getJSONArray("rows");
				List<ImsSimplePlan> ret = new ArrayList<ImsSimplePlan>();
				for (int i = 0; i < ObjArray.length(); i++) {
					JSONObject tmp = ObjArray.getJSONObject(i);
					ImsSimplePlan proj = new ImsSimplePlan();
					proj.m_szPWDID = tmp.getString("PWDID");
					// org.json's getLong also accepts a numeric string such as "42", turning it
					// into 42.
					proj.m_ulPlanID = tmp.getLong("Plan_Code");
					proj.m_szTitle = tmp.getString("Plan_Title");
					proj.m_szPlanLoad = tmp.getString("Plan_Load");
					proj.m_szContent = tmp.getString("Plan_Content");
					proj.m_szRealLoad = tmp.getString("Real_Load");
					proj.m_szStartDate = tmp.getString("Plan_StartDate");
					proj.m_szEndDate = tmp.getString("Plan_EndDate");
					proj.m_szStatus = tmp.getString("Plan_Status");
					
					ret.add(proj);
				}
				return ret;
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		// 返回
		return null;
	}
	
	/** 获得全部工作计划列表
	 * @param act Activity
	 * @return ImsSimplePlan 工作计划列表
	 */
	public static List<ImsSimplePlan> GetAllPlanList(Activity act) {
		// Same request and row mapping as GetPlanList, differing only in the operation called; a
		// change to the row keys must be made here, in GetPlanList and in GetNextPlanList.
		MyApplication app = (MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, PLAN_LIST_ALL);// 方法名
		// 添加参数
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + PLAN_LIST_ALL, envelope);
			if (envelope.getResponse() != null) {
				String szRes = ((SoapObject) envelope.bodyIn).getProperty(PLAN_LIST_ALL
						+ "Result").toString();
				JSONObject jsObj = new JSONObject(szRes);
				JSONArray ObjArray = jsObj.getJSONArray("rows");
				List<ImsSimplePlan> ret = new ArrayList<ImsSimplePlan>();
				for (int i = 0; i < ObjArray.length(); i++) {
					JSONObject tmp = ObjArray.getJSONObject(i);
					ImsSimplePlan proj = new ImsSimplePlan();
					proj.m_szPWDID = tmp.getString("PWDID");
					proj.m_ulPlanID = tmp.getLong("Plan_Code");
					proj.m_szTitle = tmp.getString("Plan_Title");
					proj.m_szPlanLoad = tmp.getString("Plan_Load");
					proj.m_szContent = tmp.getString("Plan_Content");
					proj.m_szRealLoad = tmp.getString("Real_Load");
					proj.m_szStartDate = tmp.getString("Plan_StartDate");
					proj.m_szEndDate = tmp.getString("Plan_EndDate");
					proj.m_szStatus = tmp.getString("Plan_Status");
					
					ret.add(proj);
				}
				return ret;
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		// 返回
		return null;
	}
	
	/** 添加计划外工作日志
	 * @param szLogSummary 日志记录内容
	 * @param szRealLoad 工作量
	 * @param act
	 * @return boolean 是否成功
	 */
	public static boolean AddOutPlanLog(String szLogSummary,
			String szRealLoad, Activity act) {
		// Like AddNormalLog, but the request carries no PWDID or Plan_Status.
		MyApplication app = (MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, ADD_OUTPLAN_LOG);// 方法名
		// 添加参数
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		request.addProperty("LogSummary", szLogSummary);
		request.addProperty("Real_Load", szRealLoad);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + ADD_OUTPLAN_LOG, envelope);
			if (envelope.getResponse() != null) {
				String ss = ((SoapObject) envelope.bodyIn).getProperty(ADD_OUTPLAN_LOG
						+ "Result").toString(); 
				if(ss.equals("true"))
					{return true;}
				else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// 返回
		return false;
	}
	
	/** 更新日志
	 * @param szLogID 日志ID
	 * @param szLogSummary 描述
	 * @param szRealLoad 当前工作量
	 * @param szPWDID 计划ID
	 * @param szPlanStatus 完成状态
	 * @param act
	 * @return
	 */
	public static boolean UpdateNormalLog(String szLogID, 
			String szLogSummary, String szRealLoad,  
			String szPWDID, String szPlanStatus, Activity act) {
		// Sends the same five fields as AddNormalLog plus LogID to name the entry being changed.
		MyApplication app = (MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, UPDATE_NORMAL_LOG);// 方法名
		// 添加参数
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		request.addProperty("LogID", szLogID);
		request.addProperty("LogSummary", szLogSummary);
		request.addProperty("Real_Load", szRealLoad);
		request.addProperty("PWDID", szPWDID);
		request.addProperty("Plan_Status", szPlanStatus);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + UPDATE_NORMAL_LOG, envelope);
			if (envelope.getResponse() != null) {
				String ss = ((SoapObject) envelope.bodyIn).getProperty(UPDATE_NORMAL_LOG
						+ "Result").toString(); 
				if(ss.equals("true"))
					{return true;}
				else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// 返回
		return false;
	}
	
	/** 删除工作日志
	 * @param szLogID 要删除的日志ID比如：1,2,3,
	 * @param act Activity
	 * @return boolean 是否成功
	 */
	public static boolean DelEveryLog(String szLogID,
			Activity act) {
		// Request and result handling match SubEveryLog, except that an exception's stack trace is
		// printed before false is returned.
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, DEL_EVERY_LOG);// 方法名
		// 添加参数
		request.addProperty("LogIDs", szLogID);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + DEL_EVERY_LOG, envelope);
			if (envelope.getResponse() != null) {
				String ss = ((SoapObject) envelope.bodyIn).getProperty(DEL_EVERY_LOG
						+ "Result").toString(); 
				if(ss.equals("true"))
					{return true;}
				else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 返回
		return false;
	}
	
	/** 获得新的工作计划列表
	 * @param act Activity
	 * @return ImsSimplePlan 工作计划列表
	 */
	public static List<ImsSimplePlan> GetNextPlanList(Activity act) {
		// Maps the same nine keys as GetPlanList plus Plan_Name and Remark; a row missing either
		// extra key makes the whole result null.
		MyApplication app = (MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, NEXT_PLAN_LIST_ALL);// 方法名
		// 添加参数
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + NEXT_PLAN_LIST_ALL, envelope);
			if (envelope.getResponse() != null) {
				String szRes = ((SoapObject) envelope.bodyIn).getProperty(NEXT_PLAN_LIST_ALL
						+ "Result").toString();
				JSONObject jsObj = new JSONObject(szRes);
				JSONArray ObjArray = jsObj.getJSONArray("rows");
				List<ImsSimplePlan> ret = new ArrayList<ImsSimplePlan>();
				for (int i = 0; i < ObjArray.length(); i++) {
					JSONObject tmp = ObjArray.getJSONObject(i);
					ImsSimplePlan proj = new ImsSimplePlan();
					proj.m_szPWDID = tmp.getString("PWDID");
					proj.m_ulPlanID = tmp.getLong("Plan_Code");
					proj.m_szTitle = tmp.getString("Plan_Title");
					proj.m_szPlanLoad = tmp.getString("Plan_Load");
					proj.m_szContent = tmp.getString("Plan_Content");
					proj.m_szRealLoad = tmp.getString("Real_Load");
					proj.m_szStartDate = tmp.getString("Plan_StartDate");
					proj.m_szEndDate = tmp.getString("Plan_EndDate");
					proj.m_szStatus = tmp.getString("Plan_Status");
					proj.m_szPlanName = tmp.getString("Plan_Name");
					proj.m_szRemark = tmp.getString("Remark");
					
					ret.add(proj);
				}
				return ret;
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		// 返回
		return null;
	}

	/** 删除选中的工作计划
	 * @param PWDIDs 比如：1,2,3
	 * @param act
	 * @return
	 */
	public static boolean DelSelectPlan(String PWDIDs,
			Activity act) {
		// Deletes the plans named in the comma-separated PWDIDs string; success follows the same
		// exact "true" rule as the other write calls.
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, DELETE_PLAN);// 方法名
		// 添加参数
		request.addProperty("PWDIDs", PWDIDs);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + DELETE_PLAN, envelope);
			if (envelope.getResponse() != null) {
				String ss = ((SoapObject) envelope.bodyIn).getProperty(DELETE_PLAN
						+ "Result").toString(); 
				if(ss.equals("true"))
					{return true;}
				else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// 返回
		return false;
	}
	/** 提交选中的计划
	 * @param PWDIDs 比如：1,2,3
	 * @param act
	 * @return
	 */
	public static boolean SubNextPlan(String PWDIDs,
			Activity act) {
		// Same request shape as DelSelectPlan, sent to the operation named by SUB_NEXT_PLAN.
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, SUB_NEXT_PLAN);// 方法名
		// 添加参数
		request.addProperty("PWDIDs", PWDIDs);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + SUB_NEXT_PLAN, envelope);
			if (envelope.getResponse() != null) {
				String ss = ((SoapObject) envelope.bodyIn).getProperty(SUB_NEXT_PLAN
						+ "Result").toString(); 
				if(ss.equals("true"))
					{return true;}
				else
					return false;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// 返回
		return false;
	}
	
	/** 获得一周的计划
	 * @return
	 */
	public static ImsSimplePlan getCheckPlan(
			) {
		// Takes no arguments and sends a request with no parameters, so no Activity or user name
		// is needed.
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, CHECK_PLAN);// 方法名

		envelope.bodyOut = request;
		envelope.dotNet = true;// 是.net开发的WebService
		try {
			ht.call(SERVICE_NS + CHECK_PLAN, envelope);
			if (envelope.getResponse() != null) {
				String szRes = ((SoapObject) envelope.bodyIn).getProperty(CHECK_PLAN
						+ "Result").toString();
				ImsSimplePlan plan = new ImsSimplePlan();
				JSONObject jsObj = new JSONObject(szRes);
				JSONArray ObjArray = jsObj.getJSONArray("rows");
				// Every row writes into the same plan object, so with several rows the last row's
				// values remain, and with no rows a freshly constructed plan is returned. The ID
				// is read from the key PWID and stored in m_szPWDID.
				for (int i = 0; i < ObjArray.length(); i++) {
					JSONObject tmp = ObjArray.getJSONObject(i);
					plan.m_szPWDID = tmp.getString("PWID");
					plan.m_szPlanName = tmp.getString("Plan_Name");
					plan.m_szStartDate = tmp.getString("Week_StartDate");
					plan.m_szEndDate = tmp.getString("Week_EndDate");
				}
				return plan;
			} else {
				return null;
			}
		} catch (Exception e) {
			// Here the catch itself returns null, so no path falls past the try block.
			return null;
		}
	}
	/**
	 * 工作计划添加
	 * @param act
	 * @param szTitle 任务
	 * @param szToadyload 今日工作量
	 * @param szContent 内容
	 * @param szPlan_start 日期
	 * @param szPlan_end 日期
	 * @param PWID 流水号
	 * @return
	 */
	public static boolean AddPlan(Activity act, String szTitle,
			String szToadyload, String szContent, String szPlan_start, String szPlan_end, String PWID, String szRemark) {
		// Parameter order differs from the Javadoc tags: the Activity comes first and szRemark
		// last. PWID is sent under the key PWID, whereas updatePlan sends the same argument under
		// PWDID.
		MyApplication app = (MyApplication) act.getApplication();
		
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);

		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, ADD_PLAN);// 方法名
		// 添加参数
		request.addProperty("PWID", PWID);
		request.addProperty("Plan_Title", szTitle);
		request.addProperty("Plan_Content", szContent);
		request.addProperty("Plan_StartDate", szPlan_start);
		request.addProperty("Plan_EndDate", szPlan_end);
		request.addProperty("Plan_Load", szToadyload);
		request.addProperty("empCode", app.GetLocalUserInfo().m_szUserName);
		request.addProperty("Remark", szRemark);
		
		envelope.bodyOut = request;
		envelope.dotNet = true;

		try {
			ht.call(SERVICE_NS + ADD_PLAN, envelope);
			// When getResponse() is null the outer if is skipped and the method ends at the final
			// return false.
			if (envelope.getResponse() != null) {
				// 获取返回数据
				if (envelope.getResponse() != null) {
					String ss = ((SoapObject) envelope.bodyIn).getProperty(ADD_PLAN
							+ "Result").toString();
					if(ss.equals("true"))
					{return true;}
					else
					return false;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			// Exceptions are printed to standard output and then reported as false.
			System.out.println(e);
			return false;
		}
		return false;
	}
	
	/**
	 * Updates the plan identified by PWID, sent under the key PWDID, with a new title, content,
	 * dates and load; no user name is sent, so no Activity is taken.
	 */
	public static boolean updatePlan(
			String szTitle,
			String szToadyload, String szContent, String szPlan_start, String szPlan_end, String PWID, String szRemark) {
		
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		SoapObject request = new SoapObject(SERVICE_NS, UPDATE_PLAN);// 方法名
		// 添加参数
		request.addProperty("PWDID", PWID);
		request.addProperty("Plan_Title", szTitle);
		request.addProperty("Plan_Content", szContent);
		request.addProperty("Plan_StartDate", szPlan_start);
		request.addProperty("Plan_EndDate", szPlan_end);
		request.addProperty("Plan_Load", szToadyload);
		// Remark is added only when non-null, so a null szRemark leaves that element out of the
		// request.
		if(szRemark != null)
			{request.addProperty("Remark", szRemark);}
		
		envelope.bodyOut = request;
		envelope.dotNet = true;

		try {
			ht.call(SERVICE_NS + UPDATE_PLAN, envelope);
			if (envelope.getResponse() != null) {
				// 获取返回数据
				if (envelope.getResponse() != null) {
					String ss = ((SoapObject) envelope.bodyIn).getProperty(UPDATE_PLAN
							+ "Result").toString();
					if(ss.equals("true"))
					{return true;}
					else
					return false;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		return false;
	}
	
	/** 计算字符串长度,中文字符等同于两个英文字符长度
	 * @param c
	 * @return
	 */
	public static long calculateLength(CharSequence c) { 
           // A double accumulator lets ASCII characters add halves that are rounded only once at
           // the end.
           double len = 0; 
           for (int i = 0; i < c.length(); i++) { 
                   int tmp = (int) c.charAt(i); 
                   // Code units from 1 to 126 count half; 0, 127 and everything above, including
                   // each half of a surrogate pair, count one. Example: "ab中" gives 0.5+0.5+1 = 2,
                   // and an empty sequence gives 0.
                   if (tmp > 0 && tmp < 127) { 
                           len += 0.5; 
                   } else { 
                           len++; 
                   } 
           } 
           // Math.round rounds halves up, so "abc" at 1.5 becomes 2 and a single ASCII character
           // still measures 1.
           return Math.round(len); 
	}
}
