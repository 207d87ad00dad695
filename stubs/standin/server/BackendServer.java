// Stand-in for the app's backend server: one in-memory HTTP server on 127.0.0.1 serving the REST
// API the app's Retrofit interfaces call (under both .../ZYRESTful/app/ and .../ZYREST/app/, and
// the web and file-server routes), and the SOAP services (SMS, CarService, LogService). It keeps
// accounts, sessions, relations and everything the app posts, and answers reads from what it holds.
//
// Data file (load/loadResource): one JSON object.
//   {"accounts": [{"username": "u", "password": "plain", "nickname": "...", ...more user keys}],
//    "collections": {"<collection>": [{...record...}, ...], ...}}
// Account keys are the user packet keys (userid, username, nickname, mobile, email, province, city,
// userheader, headerphoto, role, ...) plus: password (plain; login compares its MD5), space (file
// quota in bytes), limit/daylLimit (red packet limits), isAgency ("ok" for a service agency),
// government ("ok" for a government user).
// A collection's name is the endpoint path without version and ids (news, news/read, meeting,
// expert, everyDayListen, everyDayListen/hotkey, live, homead, syscode, policy, policyalert/type,
// fwservice, fwagency, ...; see Routes.TABLE). Records keep their keys as given: use the keys the
// app reads (model field names for typed lists, packet keys for <k=v> lists); an "id" is assigned
// when missing. Relations: collections "friendgroup" {owner, groupid, groupname}, "friend" {owner,
// friendid, groupid}, "group" {groupid, groupname, groupcreator, ...}, "member" {groupid, userid,
// membertype: creator/manager/normal}, "department" {departid, departname, parentid}, "departmember" {departid, userid}.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State lives only in this object, and reset wipes all of it, so nothing outlasts a run the way a
 * real backend's stored data would. Texts handed to addSms are only kept for smsMessages and go to
 * no phone, whereas the SMS service this imitates delivers them.
 */
public class BackendServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[] PREFIXES = {"/ZYRESTful/app/", "/ZYREST/app/"};

    final Store store = new Store();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, HttpHandler> extra = Collections.synchronizedMap(new LinkedHashMap<String, HttpHandler>());
    private final List<String> sms = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> sessions = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, byte[]> blobs = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final List<Route> routes = new ArrayList<Route>();
    private final Api api;
    private final Soap soap;

    private BackendServer(int port) throws IOException {
        for (String row : Routes.TABLE) {
            routes.add(new Route(row));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-standin");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        api = new Api(this);
        soap = new Soap(this);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Forgets everything loaded or posted (accounts, sessions, records, files, SMS) and the extra handlers. */
    public void reset() {
        extra.clear();
        store.clear();
        sessions.clear();
        sms.clear();
        blobs.clear();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Extra handler for every path starting with pathPrefix (checked before the API routes). */
    public void route(String pathPrefix, HttpHandler handler) {
        extra.put(pathPrefix.startsWith("/") ? pathPrefix : "/" + pathPrefix, handler);
    }

    /** The Content of each SMS sent through the SOAP SMS service, oldest first. */
    public List<String> smsMessages() {
        synchronized (sms) {
            return new ArrayList<String>(sms);
        }
    }

    void addSms(String content) {
        sms.add(content);
    }

    /** Points the app's URL settings (cn.galvorix.utils.Cmd), the SOAP setting and the emoji plugin's service at this
     *  server (a plugin already set up included); returns that emoji service. */
    public EmojiService pointApp() {
        String base = baseUrl();
        try {
            Class<?> cmd = Class.forName("cn.galvorix.utils.Cmd");
            for (String name : new String[]{"HttpUrl", "HttpUrls", "HttpBaseUrl", "HttpWebUrl", "HttpMeetingUrl",
                    "HttpPostFileUrl", "HttpCYSJUrl", "businessHttpUrls", "approvalHttpUrls", "HttpMeetingActivity",
                    "HttpMeetingVote"}) {
                Field f = cmd.getField(name);
                String v = (String) f.get(null);
                f.set(null, v == null ? base + "/" : v.replaceFirst("^[a-zA-Z]+://[^/]*", base));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot set the app's URLs", e);
        }
        System.setProperty("ksoap2.endpoint", base);
        System.setProperty("rong.server", base);
        EmojiService emoji = EmojiService.install(this, "/bqmm");
        com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig.setServiceUrl(emoji.baseUrl());
        return emoji;
    }

    // ---- data ----

    /** Loads accounts and collections (format in the class comment). */
    public void load(InputStream json) {
        Map<String, Object> root = gson.fromJson(new InputStreamReader(json, UTF8),
                new TypeToken<LinkedHashMap<String, Object>>() {
                }.getType());
        if (root == null) {
            return;
        }
        Object accounts = root.get("accounts");
        if (accounts instanceof List) {
            for (Object o : (List<?>) accounts) {
                @SuppressWarnings("unchecked")
                Map<String, Object> a = new LinkedHashMap<String, Object>((Map<String, Object>) o);
                Object pw = a.remove("password");
                Map<String, String> fields = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> e : a.entrySet()) {
                    fields.put(e.getKey(), Store.str(e.getValue()));
                }
                addAccount(Store.str(a.get("username")), Store.str(pw), fields);
            }
        }
        Object colls = root.get("collections");
        if (colls instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) colls).entrySet()) {
                for (Object o : (List<?>) e.getValue()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> r = new LinkedHashMap<String, Object>((Map<String, Object>) o);
                    store.add(String.valueOf(e.getKey()), r, Store.toLong(r.get("owner"), 0));
                }
            }
        }
    }

    public void loadResource(String classpathName) {
        String n = classpathName.startsWith("/") ? classpathName.substring(1) : classpathName;
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(n);
        if (in == null) {
            throw new IllegalArgumentException("no resource " + classpathName);
        }
        try {
            load(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /** Adds an account (user packet keys in userFields); returns its user id. */
    public long addAccount(String name, String password, Map<String, String> userFields) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        if (userFields != null) {
            u.putAll(userFields);
        }
        long id = Store.toLong(u.get("userid"), 0);
        if (id == 0) {
            id = store.newId();
        }
        u.put("userid", String.valueOf(id));
        u.put("id", String.valueOf(id));
        u.put("username", name);
        if (!u.containsKey("nickname")) {
            u.put("nickname", name);
        }
        u.put("pwdmd5", md5(password == null ? "" : password));
        if (!u.containsKey("limit")) {
            u.put("limit", "5000");
            u.put("daylLimit", "20000");
        }
        if (!u.containsKey("regtime")) {
            u.put("regtime", String.valueOf(System.currentTimeMillis() / 1000));
        }
        store.add("users", u, 0);
        if (store.where("friendgroup", "owner", String.valueOf(id)).isEmpty()) {
            Map<String, Object> g = new LinkedHashMap<String, Object>();
            g.put("groupid", String.valueOf(store.newId()));
            g.put("groupname", u.containsKey("friendgroupname") ? u.get("friendgroupname") : "我的好友");
            store.add("friendgroup", g, id);
        }
        return id;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String newSession(String userid) {
        String s = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        sessions.put(s, userid);
        return s;
    }

    String sessionUser(String ssid) {
        return ssid == null ? null : sessions.get(ssid);
    }

    void putBlob(String id, byte[] data) {
        blobs.put(id, data);
    }

    byte[] blob(String id) {
        return blobs.get(id);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            synchronized (extra) {
                for (Map.Entry<String, HttpHandler> e : extra.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        e.getValue().handle(ex);
                        return;
                    }
                }
            }
            Req req = new Req(ex);
            if (path.endsWith(".asmx")) {
                String xml;
                synchronized (store) {
                    xml = soap.handle(path, new String(req.body, UTF8));
                }
                send(ex, 200, "application/soap+xml; charset=utf-8", xml.getBytes(UTF8));
                return;
            }
            String rel = path.substring(1);
            for (String p : PREFIXES) {
                if (path.startsWith(p)) {
                    rel = path.substring(p.length());
                    break;
                }
            }
            rel = URLDecoder.decode(rel, "UTF-8");
            if (rel.startsWith("files/") && "GET".equals(req.verb)) {
                api.serveFile(ex, req, rel.substring(6));
                return;
            }
            Route r = match(req.verb, rel, req);
            if (r == null) {
                send(ex, 404, "text/plain", ("no route " + req.verb + " " + rel).getBytes(UTF8));
                return;
            }
            Object reply;
            synchronized (store) {
                reply = api.handle(r, req, ex);
            }
            if (reply == Api.SENT) {
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(UTF8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Route match(String verb, String rel, Req req) {
        String[] segs = split(rel);
        Route best = null;
        int bestLit = -1;
        for (Route r : routes) {
            if (!r.verb.equals(verb) || r.segs.length != segs.length) {
                continue;
            }
            int lit = 0;
            boolean ok = true;
            for (int i = 0; i < segs.length; i++) {
                if (r.segs[i].startsWith("{")) {
                    continue;
                }
                if (!r.segs[i].equals(segs[i])) {
                    ok = false;
                    break;
                }
                lit++;
            }
            if (ok && lit > bestLit) {
                best = r;
                bestLit = lit;
            }
        }
        if (best != null) {
            for (int i = 0; i < segs.length; i++) {
                if (best.segs[i].startsWith("{")) {
                    req.path.put(best.segs[i].substring(1, best.segs[i].length() - 1), segs[i]);
                    req.pathValue = segs[i];
                }
            }
        }
        return best;
    }

    static String[] split(String p) {
        List<String> l = new ArrayList<String>();
        for (String s : p.split("/")) {
            if (s.length() > 0) {
                l.add(s);
            }
        }
        return l.toArray(new String[0]);
    }

    /** One row of Routes.TABLE. */
    static final class Route {
        final String verb;
        final String path;
        final String[] segs;
        final String kind;
        final String model;
        final String coll;
        final String literal;

        Route(String row) {
            String[] f = row.split(" ");
            verb = f[0];
            path = f[1];
            segs = split(f[1]);
            kind = f[2];
            model = "-".equals(f[3]) ? "" : f[3];
            coll = f[4];
            literal = "-".equals(f[5]) ? "ok" : f[5].replace('_', ' ');
        }

        String key() {
            return verb + " " + path;
        }
    }

    /** A parsed request: query, form (urlencoded or multipart) and uploaded files. */
    static final class Req {
        final String verb;
        final Map<String, String> query = new LinkedHashMap<String, String>();
        final Map<String, String> form = new LinkedHashMap<String, String>();
        final Map<String, String> path = new LinkedHashMap<String, String>();
        final List<Upload> files = new ArrayList<Upload>();
        final byte[] body;
        final String range;
        String pathValue = "";

        Req(HttpExchange ex) throws IOException {
            verb = ex.getRequestMethod().toUpperCase();
            URI u = ex.getRequestURI();
            parseUrlEncoded(u.getRawQuery(), query);
            body = readAll(ex.getRequestBody());
            range = ex.getRequestHeaders().getFirst("Range");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, UTF8), form);
            } else if (type != null && type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find()) {
                    parseMultipart(m.group(1));
                }
            }
        }

        /** A value from the query, then the form. */
        String get(String k) {
            String v = query.get(k);
            if (v == null) {
                v = form.get(k);
            }
            return v == null ? "" : v;
        }

        /** Query and form together. */
        Map<String, String> all() {
            Map<String, String> m = new LinkedHashMap<String, String>(form);
            m.putAll(query);
            return m;
        }

        private void parseMultipart(String boundary) {
            byte[] sep = ("--" + boundary).getBytes(UTF8);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length;
                if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, sep, start);
                if (next < 0) {
                    break;
                }
                int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
                if (hdrEnd < 0 || hdrEnd > next) {
                    break;
                }
                String headers = new String(body, start, hdrEnd - start, UTF8);
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - (hdrEnd + 4))];
                System.arraycopy(body, hdrEnd + 4, data, 0, data.length);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String name = n.find() ? n.group(1) : "";
                if (fn.find()) {
                    files.add(new Upload(name, fn.group(1), data));
                } else {
                    form.put(name, new String(data, UTF8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        static void parseUrlEncoded(String s, Map<String, String> out) {
            if (s == null || s.length() == 0) {
                return;
            }
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                try {
                    String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8");
                    String v = i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8");
                    out.put(k, v);
                } catch (Exception e) {
                    // a malformed pair is skipped
                }
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bo.write(buf, 0, n);
            }
            return bo.toByteArray();
        }
    }

    static final class Upload {
        final String name;
        final String filename;
        final byte[] data;

        Upload(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }
}
