// Stand-in for the app's backend server (data side): an in-memory store of collections of records
// (maps of JSON values), with ids, owners and create times, query filtering and paging, and the
// encoders for the reply kinds the app reads: <k=v> packet strings and typed JSON shaped after the
// model class the app parses into (looked up by reflection; field names are Gson's names).
package standin.server;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
    /** Query parameters that never filter a list. */
    private static final String[] NO_FILTER = {"ssid", "startrow", "rowcount", "order", "field", "highlightTag"};
    /** Query parameters matched as a substring of any text value of a record. */
    private static final String[] TEXT_KEYS = {"key", "keyword", "search", "title", "name", "username", "corpname",
            "expertname", "productName"};
    /** Model fields that carry a record's own id when the record does not give them. */
    private static final String[] ID_FIELDS = {"base_Id", "baseId", "m_szNewsID", "m_ulNewsID", "m_ulMeetingID", "m_szBaseId",
            "m_szTechnologyID", "m_ulAlertID", "m_ulTicketID", "m_ulExpertID", "m_strExpertID", "m_szID", "m_ulID",
            "m_szId", "m_ulCorpid", "m_ulFileID", "m_ulGetMoneyID", "m_szDemandid", "m_ulPlaceID", "m_szSpaceId",
            "m_ulNoticeID", "m_szOrgId", "oriID"};
    /** Model fields that carry the owner's user id. */
    private static final String[] OWNER_FIELDS = {"m_ulUserID", "m_ulCreatorID", "id_Creator", "createUser", "idCreator",
            "m_ulUserid", "m_ulUserId", "creator", "nUserid"};

    private final Map<String, List<Map<String, Object>>> colls = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Map<String, List<String>>> aliases = new HashMap<String, Map<String, List<String>>>();
    private long nextId = 1000;

    Store() {
        for (String[] a : Routes.ALIASES) {
            Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
            for (String p : a[1].split(" ")) {
                int i = p.indexOf('>');
                List<String> keys = m.get(p.substring(i + 1));
                if (keys == null) {
                    keys = new ArrayList<String>();
                    m.put(p.substring(i + 1), keys);
                }
                keys.add(p.substring(0, i));
            }
            aliases.put(a[0], m);
        }
        // the nested user of a meeting detail reads the user packet keys too
        aliases.put("ImsUserInfos", aliases.get("ImsUserInfo"));
    }

    synchronized void clear() {
        colls.clear();
    }

    synchronized long newId() {
        return nextId++;
    }

    synchronized List<Map<String, Object>> coll(String name) {
        List<Map<String, Object>> l = colls.get(name);
        if (l == null) {
            l = new ArrayList<Map<String, Object>>();
            colls.put(name, l);
        }
        return l;
    }

    /** Adds a record: id (unless given), owner and create time are filled in. */
    synchronized Map<String, Object> add(String coll, Map<String, Object> rec, long owner) {
        Object id = rec.get("id");
        if (id == null || str(id).length() == 0) {
            rec.put("id", String.valueOf(newId()));
        } else {
            try {
                long n = Long.parseLong(str(id));
                if (n >= nextId) {
                    nextId = n + 1;
                }
            } catch (NumberFormatException e) {
                // a text id is kept as given
            }
        }
        if (owner != 0 && !rec.containsKey("owner")) {
            rec.put("owner", String.valueOf(owner));
        }
        if (!rec.containsKey("createtime")) {
            rec.put("createtime", String.valueOf(System.currentTimeMillis()));
        }
        coll(coll).add(rec);
        return rec;
    }

    /** The record of coll whose id (or an id-like field) is the given value. */
    synchronized Map<String, Object> find(String coll, String id) {
        if (id == null || id.length() == 0) {
            return null;
        }
        for (Map<String, Object> r : coll(coll)) {
            if (id.equals(str(r.get("id")))) {
                return r;
            }
        }
        for (Map<String, Object> r : coll(coll)) {
            for (String f : ID_FIELDS) {
                if (id.equals(str(r.get(f)))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The record with this id in any collection (ids are unique across the store). */
    synchronized Map<String, Object> findAny(String id) {
        for (String c : new ArrayList<String>(colls.keySet())) {
            Map<String, Object> r = find(c, id);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    synchronized boolean remove(String coll, Map<String, Object> rec) {
        return coll(coll).remove(rec);
    }

    /** Records of coll with key=value for every given pair. */
    synchronized List<Map<String, Object>> where(String coll, String... kv) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : coll(coll)) {
            boolean ok = true;
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (!kv[i + 1].equals(str(r.get(kv[i])))) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    synchronized Map<String, Object> first(String coll, String... kv) {
        List<Map<String, Object>> l = where(coll, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * The records of coll that match the query: a record without a parameter's key does not match it;
     * text parameters match a substring of any text value; paging by startrow/rowcount.
     */
    synchronized List<Map<String, Object>> query(String coll, Map<String, String> q, long owner) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : coll(coll)) {
            if (owner != 0 && !String.valueOf(owner).equals(str(r.get("owner")))) {
                continue;
            }
            if (matches(r, q)) {
                out.add(r);
            }
        }
        return page(out, q);
    }

    static boolean matches(Map<String, Object> r, Map<String, String> q) {
        for (Map.Entry<String, String> e : q.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (v == null || v.length() == 0 || contains(NO_FILTER, k)) {
                continue;
            }
            for (String rk : r.keySet()) {
                if (rk.equalsIgnoreCase(k)) {
                    k = rk; // a query key matches a record key without regard to case
                }
            }
            if (contains(TEXT_KEYS, k) && !r.containsKey(k)) {
                boolean hit = false;
                for (Object o : r.values()) {
                    if (o instanceof String && ((String) o).contains(v)) {
                        hit = true;
                        break;
                    }
                }
                if (!hit) {
                    return false;
                }
            } else if (!r.containsKey(k)) {
                return false;
            } else {
                // a record with no value for the key is not specific to any value
                String have = str(r.get(k));
                if (have.length() > 0 && !have.equals(v) && !(contains(TEXT_KEYS, k) && have.contains(v))) {
                    return false;
                }
            }
        }
        return true;
    }

    static <T> List<T> page(List<T> l, Map<String, String> q) {
        int start = toInt(q.get("startrow"), 0);
        int count = toInt(q.get("rowcount"), 0);
        if (start < 0) {
            start = 0;
        }
        if (start >= l.size()) {
            return start == 0 ? l : new ArrayList<T>();
        }
        int end = count > 0 ? Math.min(l.size(), start + count) : l.size();
        return new ArrayList<T>(l.subList(start, end));
    }

    // ---- encoders ----

    /** One record as a <k=v> packet string: text values only, empty values left out. */
    static String packet(Map<String, Object> r, String xns, String cmd) {
        StringBuilder sb = new StringBuilder();
        if (xns != null) {
            sb.append("<xns=").append(xns).append("><cmd=").append(cmd).append('>');
        }
        for (Map.Entry<String, Object> e : r.entrySet()) {
            Object v = e.getValue();
            if (v == null || v instanceof Map || v instanceof Collection || "xns".equals(e.getKey())
                    || "cmd".equals(e.getKey()) && xns != null) {
                continue;
            }
            String s = str(v);
            if (s.length() == 0) {
                continue;
            }
            sb.append('<').append(e.getKey()).append('=').append(s.replace(">", "/:}")).append('>');
        }
        return sb.toString();
    }

    static List<Object> packets(List<Map<String, Object>> l, String xns, String cmd) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> r : l) {
            out.add(packet(r, xns, cmd));
        }
        return out;
    }

    static Class<?> modelClass(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            return Class.forName("cn.galvorix.model." + name);
        } catch (Throwable e) {
            return null;
        }
    }

    List<Object> typedList(List<Map<String, Object>> l, String model) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> r : l) {
            out.add(typed(r, model));
        }
        return out;
    }

    /**
     * A record shaped for the model, or for each of several models ("A|B": an endpoint that
     * callers parse into different classes); where two shapes differ, a number wins, as Gson
     * reads a number into a text field but not text into a number field.
     */
    Map<String, Object> typed(Map<String, Object> rec, String model) {
        if (model == null || !model.contains("|")) {
            return typed(rec, modelClass(model));
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        boolean any = false;
        for (String m : model.split("\\|")) {
            Class<?> c = modelClass(m);
            if (c == null) {
                continue;
            }
            any = true;
            for (Map.Entry<String, Object> e : typed(rec, c).entrySet()) {
                Object have = out.get(e.getKey());
                if (have == null || !(have instanceof Number) && e.getValue() instanceof Number) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return any ? out : rec;
    }

    /**
     * A record shaped for the model class: the keys the model reads under another name are copied
     * to its field names, ids/owner/time fill the model's id fields, and each value is converted to
     * the field's type (values that can't be are left out, so Gson never meets text in a number).
     */
    Map<String, Object> typed(Map<String, Object> rec, Class<?> c) {
        if (c == null) {
            return rec;
        }
        Map<String, Field> fields = fields(c);
        Map<String, Object> src = new LinkedHashMap<String, Object>(rec);
        Map<String, List<String>> al = aliases.get(c.getSimpleName());
        if (al != null) {
            for (Map.Entry<String, List<String>> e : al.entrySet()) {
                for (String key : e.getValue()) {
                    if (!src.containsKey(e.getKey()) && rec.containsKey(key)) {
                        src.put(e.getKey(), rec.get(key));
                    }
                }
            }
        }
        for (String f : fields.keySet()) {
            if (src.containsKey(f)) {
                continue;
            }
            for (Map.Entry<String, Object> e : rec.entrySet()) {
                String k = e.getKey();
                if ("createtime".equals(k) || "id".equals(k) || "owner".equals(k)) {
                    continue;
                }
                if (k.equalsIgnoreCase(f) || f.startsWith("base_") && k.equalsIgnoreCase(f.substring(5))) {
                    src.put(f, e.getValue());
                    break;
                }
            }
        }
        for (String f : ID_FIELDS) {
            if (fields.containsKey(f) && !src.containsKey(f)) {
                src.put(f, rec.get("id"));
            }
        }
        for (String f : OWNER_FIELDS) {
            if (fields.containsKey(f) && !src.containsKey(f) && rec.containsKey("owner")) {
                src.put(f, rec.get("owner"));
            }
        }
        Object t = rec.get("createtime");
        if (t != null) {
            for (String f : new String[]{"m_ulAddTime", "m_ulCreateTime", "m_ulCreatetime", "time", "m_ulDate"}) {
                if (fields.containsKey(f) && !src.containsKey(f)) {
                    src.put(f, String.valueOf(toLong(t, 0) / 1000));
                }
            }
            for (String f : new String[]{"base_CreateTime", "createtime", "create_Date"}) {
                if (fields.containsKey(f) && !src.containsKey(f)) {
                    src.put(f, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(toLong(t, 0))));
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : src.entrySet()) {
            Field f = fields.get(e.getKey());
            if (f == null || e.getValue() == null) {
                continue;
            }
            Object v = convert(e.getValue(), f.getType(), f.getGenericType());
            if (v != null) {
                out.put(e.getKey(), v);
            }
        }
        return out;
    }

    private Object convert(Object v, Class<?> t, Type g) {
        String s = v instanceof Map || v instanceof Collection ? null : str(v);
        if (t == String.class) {
            return s;
        }
        if (t == CharSequence.class || t == Object.class) {
            return v;
        }
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class) {
            if (s == null) {
                return null;
            }
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(s.trim());
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            try {
                return s == null ? null : Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (t == boolean.class || t == Boolean.class) {
            return s == null ? null : Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
        }
        if (t == char.class || t == Character.class) {
            return s != null && s.length() == 1 ? s : null;
        }
        if (List.class.isAssignableFrom(t) || Collection.class.isAssignableFrom(t)) {
            if (!(v instanceof Collection)) {
                return null;
            }
            Class<?> el = null;
            if (g instanceof ParameterizedType) {
                Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
                if (a instanceof Class) {
                    el = (Class<?>) a;
                }
            }
            List<Object> out = new ArrayList<Object>();
            for (Object o : (Collection<?>) v) {
                Object c = el == null ? o : convert(o, el, el);
                if (c != null) {
                    out.add(c);
                }
            }
            return out;
        }
        if (t.isPrimitive() || t.isEnum() || t.getName().startsWith("java.") || t.getName().startsWith("android.")) {
            return null;
        }
        if (v instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) v;
            return typed(m, t);
        }
        return null;
    }

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<Class<?>, Map<String, Field>>();

    private static synchronized Map<String, Field> fields(Class<?> c) {
        Map<String, Field> m = FIELDS.get(c);
        if (m == null) {
            m = new LinkedHashMap<String, Field>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                try {
                    for (Field f : k.getDeclaredFields()) {
                        int mod = f.getModifiers();
                        if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !m.containsKey(f.getName())) {
                            m.put(f.getName(), f);
                        }
                    }
                } catch (Throwable e) {
                    break;
                }
            }
            FIELDS.put(c, m);
        }
        return m;
    }

    /** Every value as a JSON string (the map replies' rule). */
    static Map<String, Object> strings(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof Collection)) {
                out.put(e.getKey(), str(e.getValue()));
            }
        }
        return out;
    }

    // ---- helpers ----

    static String str(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(o);
    }

    static int toInt(Object o, int dflt) {
        return (int) toLong(o, dflt);
    }

    static long toLong(Object o, long dflt) {
        String s = str(o).trim();
        if (s.length() == 0) {
            return dflt;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return dflt;
            }
        }
    }

    static boolean contains(String[] a, String s) {
        for (String x : a) {
            if (x.equals(s)) {
                return true;
            }
        }
        return false;
    }

    static void removeIf(List<Map<String, Object>> l, String k, String v) {
        for (Iterator<Map<String, Object>> it = l.iterator(); it.hasNext(); ) {
            if (v.equals(str(it.next().get(k)))) {
                it.remove();
            }
        }
    }
}
