// Stand-in for the app's SOAP services (SOAP 1.2, namespace http://tempuri.org/), served by the
// backend stand-in: the SMS service (Send keeps each message's Content and answers success), the
// car service (CarService.asmx: cars, drivers, car plans) and the work-log service (LogService.asmx:
// plans and logs), over the same in-memory store. Results are <Method>Result strings: JSON
// {"rows":[...],"total":n} for reads, "True" (car) / "true" (log) for writes that succeeded.
// Store collections: "car" {m_ulCarID, m_szCarNumber, m_szCarType, m_ulDriverID, m_szDriverName,
// m_szCarStartPlace, ...}, "car/driver" {m_ulDriverID, m_szDriverName, m_ulDriverPhoneNum, ...},
// "car/admin" {empCode}, "car/plan", "log/week" {PWID, Plan_Name, Week_StartDate, Week_EndDate},
// "log/plan", "log/log".
package standin.server;

import com.google.gson.Gson;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class Soap {
    private static final String[] PLAN_KEYS = {"PWDID", "Plan_Title", "Plan_Load", "Plan_Content", "Real_Load",
            "Plan_StartDate", "Plan_EndDate", "Plan_Status", "Plan_Name", "Remark"};
    private static final String[] LOG_KEYS = {"LogID", "LogSummary", "PWDID", "Plan_Title", "Plan_Content", "Plan_Load",
            "Plan_Status", "Real_Load", "TotalLoad", "SubType", "CreateTime"};
    private static final String[] CAR_KEYS = {"m_ulCarID", "m_szCarNumber", "m_szCarType", "m_ulCarPersons", "m_ulDriverID",
            "m_szDriverName", "m_szCarStartPlace", "m_szPlanDriver", "m_szPlanStartDate", "m_szPlanStartPlace",
            "m_szPlanEndPlace", "m_ulPlanDays"};
    private static final String[] PLANC_KEYS = {"m_ulPlanID", "m_ulCarID", "m_szCarNumber", "m_szCarType", "m_ulDriverID",
            "m_szPlanDriver", "m_szPlanStartDate", "m_szPlanStartPlace", "m_szPlanEndPlace", "m_ulPlanDays",
            "m_ulPlanPersons", "m_szPlanCreateTime", "m_szPlanStatus", "m_szPlanRemark", "m_szStartKilometer",
            "m_szEndKilometer", "m_szPlanEnder", "m_szPlanEndTime", "CarUser", "CarUserEMP", "IsFeedBack"};
    private static final String[] DRIVER_KEYS = {"m_ulDriverID", "m_szDriverName", "m_ulDriverPhoneNum", "m_ulDriverReqTimes"};

    private final BackendServer s;
    private final Store st;
    private final Gson gson = new Gson();

    Soap(BackendServer s) {
        this.s = s;
        this.st = s.store;
    }

    String handle(String path, String xml) {
        String method = "";
        Map<String, String> p = new LinkedHashMap<String, String>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(BackendServer.UTF8)));
            NodeList bodies = d.getElementsByTagNameNS("*", "Body");
            Element body = bodies.getLength() > 0 ? (Element) bodies.item(0) : d.getDocumentElement();
            Element call = firstElement(body);
            if (call != null) {
                method = local(call);
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        p.put(local(n), n.getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            return fault("bad request: " + e.getMessage());
        }
        String result;
        if (path.endsWith("SendMsgWebService.asmx")) {
            result = sms(p.get("jsonString"));
        } else if (path.endsWith("CarService.asmx")) {
            result = car(method, p);
        } else if (path.endsWith("LogService.asmx")) {
            result = log(method, p);
        } else {
            return fault("no service " + path);
        }
        if (result == null) {
            return fault("no method " + method);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static Element firstElement(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static String local(Node n) {
        String l = n.getLocalName();
        if (l == null) {
            l = n.getNodeName();
            int i = l.indexOf(':');
            if (i >= 0) {
                l = l.substring(i + 1);
            }
        }
        return l;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Every fault from this stub, including one for an unparsable body or an unknown service path,
     * carries the code soap:Receiver. SOAP 1.2 itself assigns faults caused by a malformed or
     * unacceptable request to soap:Sender.
     */
    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                + "<soap:Text xml:lang=\"en\">" + esc(text) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
    }

    private String sms(String json) {
        if (json == null) {
            return "error";
        }
        Map<?, ?> m = gson.fromJson(json, Map.class);
        Object content = m == null ? null : m.get("Content");
        if (content == null) {
            return "error";
        }
        s.addSms(String.valueOf(content));
        return "success";
    }

    private String rows(List<Map<String, Object>> l, String[] keys, Map<String, Object> extra) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : l) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (String k : keys) {
                m.put(k, Store.str(r.get(k)));
                // car plan times come in as yyyyMMddHHmm[ss] and are read as yyyy/MM/dd HH:mm:ss
                if ((keys == PLANC_KEYS || keys == CAR_KEYS) && Store.str(r.get(k)).matches("\\d{12}(\\d\\d)?")) {
                    m.put(k, (Store.str(r.get(k)) + "00").substring(0, 14).replaceFirst(
                            "(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)", "$1/$2/$3 $4:$5:$6"));
                }
            }
            for (Map.Entry<String, Object> e : r.entrySet()) {
                if (!m.containsKey(e.getKey()) && !"owner".equals(e.getKey())) {
                    m.put(e.getKey(), Store.str(e.getValue()));
                }
            }
            out.add(m);
        }
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        if (extra != null) {
            root.putAll(extra);
        }
        root.put("rows", out);
        root.put("total", out.size());
        return gson.toJson(root);
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> l, Map<String, String> p) {
        // startRow counts from 1
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("startrow", String.valueOf(Math.max(0, Store.toInt(p.get("startRow"), 1) - 1)));
        q.put("rowcount", Store.str(p.get("PageSize")));
        return Store.page(l, q);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private Map<String, Object> record(Map<String, String> p) {
        return new LinkedHashMap<String, Object>(p);
    }

    private String car(String method, Map<String, String> p) {
        String ok = "True";
        if (method.equals("CarList")) {
            // each car with its open plan (not cancelled, no end kilometres); an idle car's start date and persons are "0"
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : st.coll("car")) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(c);
                m.put("m_szPlanStartDate", "0");
                m.put("m_ulPlanPersons", "0");
                for (Map<String, Object> r : st.where("car/plan", "m_ulCarID", Store.str(c.get("m_ulCarID")))) {
                    if ("False".equals(Store.str(r.get("m_szPlanStatus"))) && Store.str(r.get("m_szEndKilometer")).length() == 0) {
                        for (String k : new String[]{"m_szPlanDriver", "m_szPlanStartDate", "m_szPlanStartPlace",
                                "m_szPlanEndPlace", "m_ulPlanDays", "m_ulPlanPersons"}) {
                            m.put(k, r.get(k));
                        }
                    }
                }
                l.add(m);
            }
            return rows(l, CAR_KEYS, null);
        }
        if (method.equals("DriverList")) {
            return rows(st.coll("car/driver"), DRIVER_KEYS, null);
        }
        if (method.equals("DriverInfo")) {
            return rows(st.where("car/driver", "m_ulDriverID", Store.str(p.get("m_ulDriverID"))), DRIVER_KEYS, null);
        }
        if (method.equals("CarPlanList")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            String car = Store.str(p.get("m_ulCarID"));
            for (Map<String, Object> r : st.coll("car/plan")) {
                if (car.length() == 0 || car.equals(Store.str(r.get("m_ulCarID")))) {
                    l.add(r);
                }
            }
            Map<String, Object> extra = new LinkedHashMap<String, Object>();
            extra.put("admin", st.first("car/admin", "empCode", Store.str(p.get("empCode"))) != null ? "1" : "0");
            return rows(page(l, p), PLANC_KEYS, extra);
        }
        if (method.equals("AllCarPlan")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            // PlanState is the tab: 待出发 (not yet started), 外派中 (started, not completed), 已完成 (end kilometres
            // given); a cancelled plan (m_szPlanStatus "True") is in none
            String state = Store.str(p.get("PlanState"));
            String now = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
            for (Map<String, Object> r : st.coll("car/plan")) {
                String tab = Store.str(r.get("m_szEndKilometer")).length() > 0 ? "已完成"
                        : Store.str(r.get("m_szPlanStartDate")).compareTo(now) > 0 ? "待出发" : "外派中";
                if (!"True".equals(Store.str(r.get("m_szPlanStatus"))) && (state.length() == 0 || state.equals(tab))) {
                    l.add(r);
                }
            }
            return rows(page(l, p), PLANC_KEYS, null);
        }
        if (method.equals("PlanDetail")) {
            return rows(st.where("car/plan", "m_ulPlanID", Store.str(p.get("m_ulPlanID"))), PLANC_KEYS, null);
        }
        if (method.equals("GetCarEndKilometer")) {
            long max = 0;
            for (Map<String, Object> r : st.where("car/plan", "m_ulCarID", Store.str(p.get("m_ulCarID")))) {
                max = Math.max(max, Store.toLong(r.get("m_szEndKilometer"), 0));
            }
            return String.valueOf(max);
        }
        if (method.equals("CheckCarPlan")) {
            // free when no open plan of the car starts on that date
            for (Map<String, Object> r : st.where("car/plan", "m_ulCarID", Store.str(p.get("m_ulCarID")))) {
                if (Store.str(r.get("m_szPlanStartDate")).startsWith(Store.str(p.get("m_szPlanStartDate")))
                        && "False".equals(Store.str(r.get("m_szPlanStatus"))) && Store.str(r.get("m_szEndKilometer")).length() == 0) {
                    return "False";
                }
            }
            return ok;
        }
        if (method.equals("AddCarPlan")) {
            Map<String, Object> plan = record(p);
            Map<String, Object> car = st.first("car", "m_ulCarID", Store.str(p.get("m_ulCarID")));
            if (car != null) {
                plan.put("m_szCarNumber", car.get("m_szCarNumber"));
                plan.put("m_szCarType", car.get("m_szCarType"));
                plan.put("m_ulDriverID", car.get("m_ulDriverID"));
                plan.put("m_ulCarPersons", car.get("m_ulCarPersons"));
            }
            plan.put("m_szPlanStatus", "False"); // the cancel flag
            plan.put("IsFeedBack", "false");
            plan = st.add("car/plan", plan, 0);
            plan.put("m_ulPlanID", plan.get("id"));
            return ok;
        }
        Map<String, Object> plan = st.first("car/plan", "m_ulPlanID", Store.str(p.get("m_ulPlanID")));
        if (plan == null) {
            return method.equals("UpdateCarPlan") || method.equals("CancelPlan") || method.equals("CompleteCarPlan")
                    || method.equals("AddCarFeedback") ? "False" : null;
        }
        if (method.equals("UpdateCarPlan")) {
            plan.putAll(record(p));
            return ok;
        }
        if (method.equals("CancelPlan")) {
            plan.put("m_szPlanStatus", "True");
            plan.put("m_szPlanCancelTime", Store.str(p.get("m_szPlanCancelTime")));
            return ok;
        }
        if (method.equals("CompleteCarPlan")) {
            plan.putAll(record(p));
            plan.put("m_szPlanEnder", Store.str(p.get("empCode")));
            return ok;
        }
        if (method.equals("AddCarFeedback")) {
            plan.put("IsFeedBack", "true");
            plan.put("xmlFeedBack", Store.str(p.get("xmlFeedBack")));
            return ok;
        }
        return null;
    }

    private String log(String method, Map<String, String> p) {
        String ok = "true";
        String emp = Store.str(p.get("empCode"));
        if (method.equals("LogEveryListNew")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : st.where("log/log", "empCode", emp)) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(r);
                Map<String, Object> plan = st.first("log/plan", "PWDID", Store.str(r.get("PWDID")));
                if (plan != null) {
                    for (String k : new String[]{"Plan_Title", "Plan_Content", "Plan_Load"}) {
                        m.put(k, plan.get(k));
                    }
                    m.put("TotalLoad", plan.get("Real_Load"));
                }
                l.add(m);
            }
            return rows(page(l, p), LOG_KEYS, null);
        }
        if (method.equals("PlanList") || method.equals("PlanListAll") || method.equals("NextPlanListAll")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : st.where("log/plan", "empCode", emp)) {
                boolean submitted = "1".equals(Store.str(r.get("Submitted")));
                if (method.equals("NextPlanListAll") && submitted) {
                    continue;
                }
                l.add(r);
            }
            return rows(l, PLAN_KEYS, null);
        }
        if (method.equals("CheckPlan")) {
            List<Map<String, Object>> weeks = st.coll("log/week");
            List<Map<String, Object>> last = new ArrayList<Map<String, Object>>();
            if (!weeks.isEmpty()) {
                last.add(weeks.get(weeks.size() - 1));
            }
            return rows(last, new String[]{"PWID", "Plan_Name", "Week_StartDate", "Week_EndDate"}, null);
        }
        if (method.equals("AddPlan")) {
            Map<String, Object> r = record(p);
            r.put("Plan_Status", "0");
            r.put("Real_Load", "0");
            Map<String, Object> week = st.first("log/week", "PWID", Store.str(p.get("PWID")));
            r.put("Plan_Name", week == null ? "" : week.get("Plan_Name"));
            r = st.add("log/plan", r, 0);
            r.put("PWDID", r.get("id"));
            r.put("Plan_Code", r.get("id"));
            return ok;
        }
        if (method.equals("UpdatePlan")) {
            Map<String, Object> r = st.first("log/plan", "PWDID", Store.str(p.get("PWDID")));
            if (r == null) {
                return "false";
            }
            r.putAll(record(p));
            return ok;
        }
        if (method.equals("DeletePlan") || method.equals("SubmitPlan")) {
            for (String id : Store.str(p.get("PWDIDs")).split(",")) {
                Map<String, Object> r = st.first("log/plan", "PWDID", id.trim());
                if (r != null) {
                    if (method.equals("DeletePlan")) {
                        st.remove("log/plan", r);
                    } else {
                        r.put("Submitted", "1");
                    }
                }
            }
            return ok;
        }
        if (method.equals("AddNormalLog") || method.equals("AddOutPlanLog")) {
            Map<String, Object> r = record(p);
            r.put("SubType", method.equals("AddNormalLog") ? "0" : "1");
            r.put("CreateTime", today());
            r = st.add("log/log", r, 0);
            r.put("LogID", r.get("id"));
            planProgress(p);
            return ok;
        }
        if (method.equals("UpdateNormalLog")) {
            Map<String, Object> r = st.first("log/log", "LogID", Store.str(p.get("LogID")));
            if (r == null) {
                return "false";
            }
            r.putAll(record(p));
            planProgress(p);
            return ok;
        }
        if (method.equals("DelEveryLog") || method.equals("SubEveryLog")) {
            for (String id : Store.str(p.get("LogIDs")).split(",")) {
                Map<String, Object> r = st.first("log/log", "LogID", id.trim());
                if (r != null) {
                    if (method.equals("DelEveryLog")) {
                        st.remove("log/log", r);
                    } else {
                        r.put("Submitted", "1");
                    }
                }
            }
            return ok;
        }
        return null;
    }

    /** A log against a plan carries the plan's progress and status. */
    private void planProgress(Map<String, String> p) {
        Map<String, Object> plan = st.first("log/plan", "PWDID", Store.str(p.get("PWDID")));
        if (plan != null) {
            if (p.get("Real_Load") != null) {
                plan.put("Real_Load", p.get("Real_Load"));
            }
            if (p.get("Plan_Status") != null) {
                plan.put("Plan_Status", p.get("Plan_Status"));
            }
        }
    }
}
