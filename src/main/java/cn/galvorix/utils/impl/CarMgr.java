/*
 * Wraps a SOAP 1.2 web service for vehicle booking plans. Each network method builds a request
 * named after one operation constant, posts it to the fixed endpoint and reads the response
 * property "<operation>Result". Query methods parse that property as JSON holding a "rows" array
 * and copy row fields into ImsCar objects. Action methods return true only when the result text is
 * exactly "True". Transport and parse errors are caught and printed, so callers get null or false
 * instead of an exception; two static driver lists are filled as side effects, and
 * ComparePlanStatus is a purely local date check.
 */
package cn.galvorix.utils.impl;

import android.annotation.SuppressLint;
import android.app.Activity;

import cn.galvorix.MyApplication;
import cn.galvorix.model.ImsCar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds only static members, so the two driver lists below are shared by every caller in the
 * process.
 */
public class CarMgr {

	/**
	 * Each operation name is used three ways: as the SoapObject method name, appended to
	 * SERVICE_NS to form the SOAPAction, and with "Result" appended as the response property key,
	 * so for example "AllCarPlan" is read back as "AllCarPlanResult".
	 */
	private static final String ALL_CAR_PLAN = "AllCarPlan";
	private static final String ADD_CAR_FEEDBACK = "AddCarFeedback";
	private static final String COMPLETE_CAR_PLAN = "CompleteCarPlan";
	private static final String DRIVER_LIST = "DriverList";
	private static final String DRIVER_INFO = "DriverInfo";
	private static final String CAR_PLAN_LIST = "CarPlanList";
	private static final String UPDATE_CAR_PLAN = "UpdateCarPlan";
	/**
	 * Prefixed to every operation name to build the SOAPAction string passed to
	 * HttpTransportSE.call.
	 */
	private static final String SERVICE_NS = "http://tempuri.org/";
	private static final String CAR_LIST = "CarList";
	private static final String CHECK_CAR_PLAN = "CheckCarPlan";
	private static final String PLAN_DETAIL = "PlanDetail";
	private static final String ADD_CAR_PLAN = "AddCarPlan";
	private static final String GET_CAR_END_KILO = "GetCarEndKilometer";
	private static final String CANCEL_PLAN = "CancelPlan";
	/**
	 * Filled by GetDriverList, which appends one name per row without clearing; GetCarList clears
	 * it first, while a direct second call to GetDriverList appends a second copy of every name.
	 */
	public static List<String> m_driverList = new ArrayList<String>();
	/**
	 * Each GetCarList row appends "driverName/driverID/carID/carNumber" with every part trimmed;
	 * nothing in this class clears it, so entries from repeated calls accumulate.
	 */
	public static List<String> m_driverInfoList = new ArrayList<String>();

	/**
	 * Every method posts to this single endpoint.
	 */
	private static final String SERVICE_URL = "http://oa.carservice.example:8089/CarService.asmx";
	
	//获取全部车辆列表
	public static List<ImsCar> GetCarList(Activity act) {
		// A new transport is created per call, so calls share no connection state; call() blocks
		// on network I/O, which Android forbids on the main thread.
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, CAR_LIST);
	
		// Setting bodyOut before call() is required, since the envelope serializes this object as
		// the request body.
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			// The SOAPAction here is the namespace followed by "CarList".
			ht.call(SERVICE_NS + CAR_LIST, envelope);
			// A null response skips parsing and falls through to return null.
			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				SoapObject result = (SoapObject) envelope.bodyIn;
				// The result property holds JSON text, expected as an object with a "rows" array.
				String szRes = result.getProperty(CAR_LIST + "Result")
						.toString();
				// 解析json数据
				JSONObject rootObj = new JSONObject(szRes);
				JSONArray ObjArray = rootObj.getJSONArray("rows");
				// 存放车牌号列表
				List<ImsCar> list = new ArrayList<ImsCar>();
				// Clearing first and then calling GetDriverList means m_driverList holds just the
				// names from this second request; GetDriverList's return value is not used, only
				// its side effect, and if that call fails the list stays empty while the car list
				// is still built.
				m_driverList.clear();
				GetDriverList();
				for (int i = 0; i < ObjArray.length(); i++) {
					// 获取子串
					JSONObject objItem = ObjArray.getJSONObject(i);
					ImsCar carItem = new ImsCar();
					// Only the car number is trimmed here; the other text fields keep any padding
					// sent by the server.
					carItem.m_szCarNumber = objItem.getString("m_szCarNumber").trim();
					carItem.m_szCarType = objItem.getString("m_szCarType");
					carItem.m_ulCarPersons = objItem.getLong("m_ulCarPersons");
					carItem.m_ulPlanPersons = objItem
							.getLong("m_ulPlanPersons");
					carItem.m_szPlanDriver = objItem.getString("m_szPlanDriver");
					carItem.m_szPlanStartDate = objItem
							.getString("m_szPlanStartDate");
					carItem.m_szPlanStartPlace = objItem
							.getString("m_szPlanStartPlace");
					carItem.m_szPlanEndPlace = objItem
							.getString("m_szPlanEndPlace");
					// Keys starting with m_ul are read with getString, so numeric JSON values
					// arrive as their decimal text, e.g. 12 becomes "12".
					carItem.m_szCarID = objItem.getString("m_ulCarID");
					carItem.m_szDriverID=objItem.getString("m_ulDriverID");
					carItem.m_szPlanDays = objItem.getString("m_ulPlanDays");
					carItem.m_szCarDriverName = objItem.getString("m_szDriverName");
					carItem.m_szCarStartPlace=objItem.getString("m_szCarStartPlace");
					// With driver name "Wu ", driver ID 7, car ID 12 and car number "A1 " this
					// appends "Wu/7/12/A1".
					m_driverInfoList.add(objItem.getString("m_szDriverName").trim()+"/"+objItem.getString("m_ulDriverID").trim()+"/"+objItem.getString("m_ulCarID").trim()+"/"+objItem.getString("m_szCarNumber").trim());
					
					list.add(carItem);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means no response or any exception, including one missing key in any single row,
		// which discards the whole list.
		return null;
	}
	//获取司机列表
		public static  List<String> GetDriverList() {
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			SoapObject soapObject = new SoapObject(SERVICE_NS, DRIVER_LIST);

		
			envelope.bodyOut = soapObject;
			// 设置与.NET提供的WebService保持较好的兼容性
			envelope.dotNet = true;
			try {
				ht.call(SERVICE_NS + DRIVER_LIST, envelope);
				if (envelope.getResponse() != null) {
					// 获取服务器响应返回的SoapObject
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The JSON is read from the "DriverListResult" property.
					String szRes = result.getProperty(DRIVER_LIST + "Result")
							.toString();
					// 解析json数据
					JSONObject rootObj = new JSONObject(szRes);
					JSONArray ObjArray = rootObj.getJSONArray("rows");
					
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < ObjArray.length(); i++) {
						// 获取子串
						JSONObject objItem = ObjArray.getJSONObject(i);

						// Appends to the shared static list rather than a local one.
						m_driverList.add(objItem.getString("m_szDriverName"));
						
					}

					// Returns the shared static list itself, so a caller holding it sees later
					// clears and appends made by GetCarList.
					return m_driverList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
		//取消申请
		public static  boolean CancelCarPlan(String ulPlanID,String szPlanCancelTime) {
				// ok is returned only on the exact text "True"; String.equals is case-sensitive,
				// so "true" or any other text yields false.
				boolean ok=true;
				HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
				// With debug on, ksoap2 keeps the raw request and response dumps on the transport
				// object.
				ht.debug=true;
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);
				SoapObject soapObject = new SoapObject(SERVICE_NS, CANCEL_PLAN);

				soapObject.addProperty("m_ulPlanID", ulPlanID);
				// The cancel time is passed as the caller formatted it; no parsing happens here.
				soapObject.addProperty("m_szPlanCancelTime", szPlanCancelTime);
				envelope.bodyOut = soapObject;
				// 设置与.NET提供的WebService保持较好的兼容性
				envelope.dotNet = true;
				try {
					ht.call(SERVICE_NS + CANCEL_PLAN, envelope);
					if (envelope.getResponse() != null) {
						// 获取服务器响应返回的SoapObject
						SoapObject result = (SoapObject) envelope.bodyIn;
						String szRes = result.getProperty(CANCEL_PLAN + "Result")
								.toString();
						if(szRes.equals("True")){
							
							return ok;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

	
	//获取车辆申请列表
	public static List<ImsCar> GetCarPlanList(Activity act,String szCarID,int startRow,int PageSize) {
		// The cast requires act to belong to this application, whose MyApplication supplies the
		// logged-in user.
		MyApplication application = (MyApplication) act.getApplication();

		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, CAR_PLAN_LIST);

		soapObject.addProperty("m_ulCarID", szCarID);
		// The local user's name is sent as empCode, so the server can scope the list to that user.
		soapObject.addProperty("empCode", application.GetLocalUserInfo().m_szUserName);
		soapObject.addProperty("obj", true);
		// startRow and PageSize are passed through unchanged for server-side paging.
		soapObject.addProperty("startRow", startRow);
		soapObject.addProperty("PageSize", PageSize);
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + CAR_PLAN_LIST, envelope);
			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				SoapObject result = (SoapObject) envelope.bodyIn;
				String szRes = result.getProperty(CAR_PLAN_LIST + "Result")
						.toString();
				// 解析json数据
				JSONObject rootObj = new JSONObject(szRes);
				// total and admin are read before rows, so a reply lacking either key fails the
				// whole call even when rows exist.
				int total=rootObj.getInt("total");
				String admin=rootObj.getString("admin");
				// Stored in a static field on MyApplication, so every successful call updates the
				// app-wide authority value, including calls that return no rows.
				MyApplication.m_szUserAuth=admin;
				JSONArray ObjArray = rootObj.getJSONArray("rows");
				// 存放车牌号列表
				List<ImsCar> list = new ArrayList<ImsCar>();
				// A zero total returns an empty list without reading rows, which lets callers tell
				// "no records" apart from the null returned on failure.
				if(total==0)//记录为0条
					return list;
				for (int i = 0; i < ObjArray.length(); i++) {
					// 获取子串
					JSONObject objItem = ObjArray.getJSONObject(i);
					ImsCar carItem = new ImsCar();
					carItem.m_szCarNumber = objItem.getString("m_szCarNumber").trim();
					carItem.m_szCarType = objItem.getString("m_szCarType");
					carItem.m_ulCarPersons = objItem.getLong("m_ulCarPersons");
					carItem.m_ulPlanPersons = objItem.getLong("m_ulPlanPersons");
					carItem.m_szPlanDriver = objItem.getString("m_szPlanDriver");
					carItem.m_szPlanStartDate = objItem.getString("m_szPlanStartDate");
					carItem.m_szPlanStartPlace = objItem.getString("m_szPlanStartPlace");
					carItem.m_szPlanEndPlace = objItem.getString("m_szPlanEndPlace");
					carItem.m_szPlanID=objItem.getString("m_ulPlanID");
					carItem.m_szPlanCreateTime=objItem.getString("m_szPlanCreateTime");					
					carItem.m_szPlanStatus = objItem.getString("m_szPlanStatus");					
					carItem.m_szEndKilometer=objItem.getString("m_szEndKilometer");
					carItem.m_szPlanDays = objItem.getString("m_ulPlanDays");
					// The server key CarUserEMP is stored in m_szUserName.
					carItem.m_szUserName=objItem.getString("CarUserEMP");
					// IsFeedBack is kept as text, with no conversion to a boolean.
					carItem.m_szIsFeedBack=objItem.getString("IsFeedBack");
					
					list.add(carItem);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	//申请单详情
	public static ImsCar GetCarPlanDetail(String szPlanID) {
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, PLAN_DETAIL);

		soapObject.addProperty("m_ulPlanID", szPlanID);
		
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + PLAN_DETAIL, envelope);
			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				SoapObject result = (SoapObject) envelope.bodyIn;
				String szRes = result.getProperty(PLAN_DETAIL + "Result")
						.toString();
				// 解析json数据
				JSONObject rootObj = new JSONObject(szRes);
				// Only the first row is read; an empty rows array makes getJSONObject(0) throw,
				// which is caught and turns into null.
				JSONArray ObjArray = rootObj.getJSONArray("rows");
				
					// 获取子串
					JSONObject objItem = ObjArray.getJSONObject(0);
					ImsCar carItem = new ImsCar();
					carItem.m_szCarNumber = objItem.getString("m_szCarNumber").trim();
					carItem.m_szCarType = objItem.getString("m_szCarType");
					carItem.m_szPlanRemark=objItem.getString("m_szPlanRemark");
					carItem.m_ulPlanPersons = objItem.getLong("m_ulPlanPersons");
					carItem.m_szPlanDriver = objItem.getString("m_szPlanDriver");
					carItem.m_szPlanStartDate = objItem.getString("m_szPlanStartDate");
					carItem.m_szPlanStartPlace = objItem.getString("m_szPlanStartPlace");
					carItem.m_szPlanEndPlace = objItem.getString("m_szPlanEndPlace");
					carItem.m_szPlanDays = objItem.getString("m_ulPlanDays");
					carItem.m_szPlanCreateTime = objItem.getString("m_szPlanCreateTime");					
					carItem.m_szDriverID=objItem.getString("m_ulDriverID");//司机编号
					// Kilometer readings stay as strings, matching how CompletePlan sends them
					// back.
					carItem.m_szStartKilometer=objItem.getString("m_szStartKilometer");
					carItem.m_szEndKilometer=objItem.getString("m_szEndKilometer");
					carItem.m_szPlanEnder=objItem.getString("m_szPlanEnder");
					
					return carItem;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//司机信息
	public static ImsCar GetCarDriverID(String szDriverID) {
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, DRIVER_INFO);

		soapObject.addProperty("m_ulDriverID", szDriverID);
	
		
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + DRIVER_INFO, envelope);
			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				SoapObject result = (SoapObject) envelope.bodyIn;
				String szRes = result.getProperty(DRIVER_INFO + "Result")
						.toString();
				// 解析json数据
				JSONObject rootObj = new JSONObject(szRes);
				JSONArray ObjArray = rootObj.getJSONArray("rows");
				
					// 获取子串
					JSONObject objItem = ObjArray.getJSONObject(0);
					ImsCar carItem = new ImsCar();
					carItem.m_ulDriverPhoneNum=objItem.getString("m_ulDriverPhoneNum");
					carItem.m_szDriverID=objItem.getString("m_ulDriverID");
					// The server key m_ulDriverReqTimes is stored in m_szCarDriverReqTimes.
					carItem.m_szCarDriverReqTimes=objItem.getString("m_ulDriverReqTimes");
					return carItem;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//获取最后一条车辆结束公里数
	public static String  GetCarEndKilometer(String szCarID) {
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, GET_CAR_END_KILO);

		// The car ID is the only request parameter.
		soapObject.addProperty("m_ulCarID", szCarID);
		
		
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + GET_CAR_END_KILO, envelope);
			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				SoapObject result = (SoapObject) envelope.bodyIn;
				String szRes = result.getProperty(GET_CAR_END_KILO + "Result")
						.toString();
				
				return szRes;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike GetCarPlanList, sends no user code and does not read or store the "admin" value;
	 * szPlanState is sent as the PlanState filter.
	 */
	public static List<ImsCar>  GetAllCarPlanList(int startRow,int PageSize,String szPlanState) {
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, ALL_CAR_PLAN);
	
		soapObject.addProperty("startRow", startRow);
		soapObject.addProperty("PageSize",PageSize);
		// The state filter is passed through unchanged.
		soapObject.addProperty("PlanState", szPlanState);

		
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + ALL_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				SoapObject result = (SoapObject) envelope.bodyIn;
				String szRes = result.getProperty(ALL_CAR_PLAN + "Result")
						.toString();
				
				// 解析json数据
				JSONObject rootObj = new JSONObject(szRes);
				// As in GetCarPlanList, a zero total returns an empty list, while null signals
				// failure.
				int total=rootObj.getInt("total");
				JSONArray ObjArray = rootObj.getJSONArray("rows");
				// 存放车牌号列表
				List<ImsCar> list = new ArrayList<ImsCar>();
				if(total==0)//记录为0条
					return list;
				for (int i = 0; i < ObjArray.length(); i++) {
					// 获取子串
					JSONObject objItem = ObjArray.getJSONObject(i);
					ImsCar carItem = new ImsCar();
					carItem.m_szCarNumber = objItem.getString("m_szCarNumber").trim();
					carItem.m_szCarType = objItem.getString("m_szCarType");
					carItem.m_ulCarPersons = objItem.getLong("m_ulCarPersons");
					carItem.m_ulPlanPersons = objItem
							.getLong("m_ulPlanPersons");
					carItem.m_szPlanDriver = objItem.getString("m_szPlanDriver");
					carItem.m_szPlanStartDate = objItem
							.getString("m_szPlanStartDate");
					carItem.m_szPlanStartPlace = objItem
							.getString("m_szPlanStartPlace");
					carItem.m_szPlanEndPlace = objItem
							.getString("m_szPlanEndPlace");
					// Plan ID and status are kept so the caller can act on a chosen plan, e.g.
					// with CancelCarPlan.
					carItem.m_szPlanID=objItem.getString("m_ulPlanID");
					carItem.m_szPlanDays = objItem.getString("m_ulPlanDays");
					carItem.m_szPlanStatus = objItem.getString("m_szPlanStatus");
					carItem.m_szEndKilometer=objItem.getString("m_szEndKilometer");
					
					list.add(carItem);
				}
				return list;
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/*
	 * 	m_ulCarID
		m_szPlanStartDate
		m_ulPlanDays
		m_szPlanDriver
		m_ulPlanPersons
		m_szPlanStartPlace
		m_szPlanEndPlace
		m_szPlanCreateTime
	 */
	public static boolean AddPlan(String szCarID,String szNickName,String szUserName,String szPlanStartDate,String ulPlanDays,String szPlanDriver,String szPlanPersons,
			String szPlanStartPlace,String szPlanEndPlace,String szPlanCreateTime,String szRemark) {
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, ADD_CAR_PLAN);
		
		soapObject.addProperty("m_ulCarID", szCarID);
		soapObject.addProperty("m_szPlanStartDate", szPlanStartDate);
		soapObject.addProperty("m_ulPlanDays", ulPlanDays);
		soapObject.addProperty("m_szPlanDriver", szPlanDriver);
		soapObject.addProperty("m_ulPlanPersons", szPlanPersons);
		soapObject.addProperty("m_szPlanStartPlace", szPlanStartPlace);
		soapObject.addProperty("m_szPlanEndPlace", szPlanEndPlace);
		soapObject.addProperty("m_szPlanCreateTime", szPlanCreateTime);
		soapObject.addProperty("m_szPlanRemark",szRemark);
		// szNickName is sent as CarUser and szUserName as CarUserEMP, the key later read back by
		// GetCarPlanList.
		soapObject.addProperty("CarUser", szNickName);
		soapObject.addProperty("CarUserEMP", szUserName);

		
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + ADD_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {
				
				if(envelope.getResponse()!=null)
				{
					// 获取服务器响应返回的SoapObject
					SoapObject result = (SoapObject) envelope.bodyIn;
					String szRes = result.getProperty(ADD_CAR_PLAN + "Result")
							.toString();
					// Any result other than the exact text "True" counts as failure.
					return szRes.equals("True");
				}
				
				
			}
		} catch (Exception e) {
			// Errors are printed with System.out rather than as a stack trace, so only the
			// exception's toString appears.
			System.out.println(e);
		}
		return false;
	}
	
	//车辆反馈
		public static boolean AddCarFeedback(String m_ulPlanID,String xmlFeedBack) {
			boolean ok =true;
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug=true;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			SoapObject soapObject = new SoapObject(SERVICE_NS, ADD_CAR_FEEDBACK);
			
			soapObject.addProperty("m_ulPlanID", m_ulPlanID);
			// xmlFeedBack is sent as a single string property.
			soapObject.addProperty("xmlFeedBack", xmlFeedBack);
			envelope.bodyOut = soapObject;
			// 设置与.NET提供的WebService保持较好的兼容性
			envelope.dotNet = true;
			try {
				ht.call(SERVICE_NS + ADD_CAR_PLAN, envelope);
				if (envelope.getResponse() != null) {
					
					if(envelope.getResponse()!=null)
					{
						// 获取服务器响应返回的SoapObject
						SoapObject result = (SoapObject) envelope.bodyIn;
						// The result is read from the "AddCarFeedbackResult" property.
						String szRes = result.getProperty(ADD_CAR_FEEDBACK + "Result")
								.toString();
						if(szRes.equals("True")){
							
							return ok;
						}
						
					}
					
					
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			return false;
	}
	
	/**
	 * Reads the local user's name from the application, so act must belong to this app.
	 */
	public static boolean CompletePlan(Activity act,String szPlanDriver,String szPlanID,String szPlanEndTime,String szStartKilometer,String szEndKilometer) {
		MyApplication m_app=(MyApplication) act.getApplication();
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, COMPLETE_CAR_PLAN);
		
		// empCode identifies the user completing the plan.
		soapObject.addProperty("empCode",m_app.GetLocalUserInfo().m_szUserName);
		soapObject.addProperty("m_szPlanDriver", szPlanDriver);
		soapObject.addProperty("m_ulPlanID", szPlanID);
		soapObject.addProperty("m_szPlanEndTime", szPlanEndTime);
		// Start and end kilometers are sent as strings, as read from GetCarPlanDetail.
		soapObject.addProperty("m_szStartKilometer", szStartKilometer);
		soapObject.addProperty("m_szEndKilometer",szEndKilometer);
		
	
		
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + COMPLETE_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {
				
				if(envelope.getResponse()!=null)
				{
					// 获取服务器响应返回的SoapObject
					SoapObject result = (SoapObject) envelope.bodyIn;
					String szRes = result.getProperty(COMPLETE_CAR_PLAN + "Result")
							.toString();
					// Returns true only on the exact text "True".
					return szRes.equals("True");
				}
				
				
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return false;
	}
	/**
	 * szPlanID selects which plan is changed; the other fields replace the stored values.
	 */
	public static boolean updatePlan(String szCarID,String szPlanStartDate,String ulPlanDays,String szPlanDriver,String szPlanPersons,
			String szPlanStartPlace,String szPlanEndPlace,String szPlanID,String szRemark)
	{
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug=true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		SoapObject soapObject = new SoapObject(SERVICE_NS, UPDATE_CAR_PLAN);
		soapObject.addProperty("m_ulCarID", szCarID);
		soapObject.addProperty("m_szPlanStartDate", szPlanStartDate);
		soapObject.addProperty("m_ulPlanDays", ulPlanDays);
		// Only the driver name is trimmed, and a null szPlanDriver throws here, before the try
		// block, so the exception reaches the caller.
		soapObject.addProperty("m_szPlanDriver",szPlanDriver.trim());
		soapObject.addProperty("m_ulPlanPersons", szPlanPersons);
		soapObject.addProperty("m_szPlanStartPlace", szPlanStartPlace);
		soapObject.addProperty("m_szPlanEndPlace", szPlanEndPlace);
		soapObject.addProperty("m_szPlanRemark", szRemark);
		soapObject.addProperty("m_ulPlanID", szPlanID);
		
	
		
		envelope.bodyOut = soapObject;
		// 设置与.NET提供的WebService保持较好的兼容性
		envelope.dotNet = true;
		try {
			ht.call(SERVICE_NS + UPDATE_CAR_PLAN, envelope);
			if (envelope.getResponse() != null) {
				
				if(envelope.getResponse()!=null)
				{
					// 获取服务器响应返回的SoapObject
					SoapObject result = (SoapObject) envelope.bodyIn;
					String szRes = result.getProperty(UPDATE_CAR_PLAN + "Result")
							.toString();
					// Returns true only on the exact text "True".
					return szRes.equals("True");
				}
				
				
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return false;
	
	}
	
	 /**
	  * Sends a car ID and planned start date; returns true only when the server answers "True",
	  * and false on any other text, no response or an error.
	  */
	 public static boolean  CheckCarPlan(String carID,String szPlanStartDate)
	 {
		boolean ok=true;
		 HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug=true;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			SoapObject soapObject = new SoapObject(SERVICE_NS, CHECK_CAR_PLAN);
			soapObject.addProperty("m_ulCarID", carID);
			// The start date is sent in whatever format the caller supplies.
			soapObject.addProperty("m_szPlanStartDate", szPlanStartDate);
			
		
			
			envelope.bodyOut = soapObject;
			// 设置与.NET提供的WebService保持较好的兼容性
			envelope.dotNet = true;
			try {
				ht.call(SERVICE_NS + CHECK_CAR_PLAN, envelope);
				if (envelope.getResponse() != null) {
					
					if(envelope.getResponse()!=null)
					{
						// 获取服务器响应返回的SoapObject
						SoapObject result = (SoapObject) envelope.bodyIn;
						String szRes = result.getProperty(CHECK_CAR_PLAN + "Result")
								.toString();
						if(szRes.equals("True"))
						return ok;
						else
						{
							return false;
						}
					}
					
					
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			
		return false;
	 }
	 
	 /**
	  * The end is the start plus days whole days, and the current time is compared with both ends.
	  * With start at 08:00 and days 2, a check one day later at 08:00 gives 1, a check three days
	  * later gives 0, and a check an hour before the start gives 2. A startDate not in the pattern
	  * below throws ParseException, which is not caught here and reaches the caller.
	  */
	 @SuppressLint("SimpleDateFormat") 
	public static int ComparePlanStatus(String startDate,int days) throws ParseException
	 {
		 /*
			 int 0  该单已经结束
			 
			 int 1 正在使用中 未结束
			 
			 int 2 未开始
			 
			 */
		 int i=0;
		// The pattern is used both to parse startDate and to round-trip the current time.
		SimpleDateFormat sdf =   new  SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" ); 
		// Formatting now and parsing it back drops milliseconds, so the current time compares at
		// whole-second precision and can exactly equal the start or the end.
		String nowDate=sdf.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sdf.parse(startDate));
        // Adding to DAY_OF_MONTH rolls over month and year ends; a negative days value puts the
        // end before the start.
        calendar.add(Calendar.DAY_OF_MONTH,days);
		String endDate = sdf.format(calendar.getTime());
       
        Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		Calendar c3 = Calendar.getInstance();
		
		c1.setTime(sdf.parse(startDate));
		c2.setTime(sdf.parse(nowDate));
		c3.setTime(sdf.parse(endDate));
		// After the end gives 0. Otherwise, strictly between start and end, or equal to either
		// one, gives 1; all three Calendars come from getInstance with the same settings, so
		// equals reduces to the same instant.
		if(c2.after(c3))
			return i;
		else if((c2.before(c3)&&c2.after(c1))||c2.equals(c3)||c2.equals(c1))
		{
			return i=1;
		}
		else if(c2.before(c1))
		{
			// Strictly before the start gives 2.
			return i=2;
		}
	
		return i;
		 
	 }
}
