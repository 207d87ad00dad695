// Stand-in for the emoji service of the emoji plugin (com.ixdetec.bqmmplugin): answers, under one
// path prefix of BackendServer, the requests the plugin's client (rc/sop/api) sends, from the apps,
// categories, packages and keywords it holds (data file emoji.json beside this class, or load()).
//   GET  <p>//token?appid&secret             -> {"code":0,"data":{"access_token","expires_in"}}
//   GET  <p>//token/platform?platform_id&n_key -> token for a registered platform, else code 404
//   GET  <p>//platform/auth?platform_id&n_key  -> registers the platform
//   GET  <p>//category/code/<c1$c2>           -> data_list of the categories with those codes (data: the first)
//   GET  <p>//banner/code/<code>              -> data: banner of the category with that code
//   GET  <p>//newemoji/tip                    -> data: package count and latest update time
//   GET  <p>//package/<guid>                  -> data: the package with its emoticions
//   GET  <p>//package/batch/<g1$g2>           -> data_list: those packages
//   GET  <p>//keyword/load/<time>             -> data: update "1" when keywords changed after time
//   POST <p>//  {"codes":[...]}                -> data_list: the emoticons with those codes
//   GET  <p>//<code>                          -> data: the emoticon with that code
//   GET  <p>/images/<package>/<kind>/<file>  -> a plain placeholder PNG (one colour per file)
// Data requests need a token this service granted: none gives code 403, an unknown or expired one
// 401 (TOKEN_INVALID, on which the plugin fetches a new token). The plugin reads an emoticon's
// text, code and emoji flag in the single-code and batch-code replies all from the key "" (a
// blanked literal), so those replies carry that key with the emoticon's emoji flag, the one value
// all three reads accept; package replies carry the named keys.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Routes each request through handle, which strips the prefix, collapses repeated slashes,
 * URL-decodes and logs the path, then either draws a placeholder PNG or builds a JSON map in
 * answer. answer runs under the same instance lock as load, the add methods and expireTokens. The
 * token, platform-token and platform-auth paths come first; every later JSON path needs a token
 * whose stored expiry, in milliseconds, is still ahead of the clock. categoryJson, packageJson and
 * emoticonJson build new maps with image URLs under baseUrl, leaving the stored maps unchanged. A
 * RuntimeException becomes a plain-text 500.
 */
public class EmojiService implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    static final int SUCCESS = 0;
    static final int TOKEN_INVALID = 401;
    static final int NO_TOKEN = 403;
    static final int NOT_FOUND = 404;
    static final int BAD_APP = 1001;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls()
            .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final String prefix;
    private String baseUrl = "";
    /** Token lifetime in seconds, and how long category and keyword replies may be cached (ms). */
    private int tokenSeconds = 7200;
    private long cacheMillis = 3600000L;

    private final Map<String, String> apps = new LinkedHashMap<String, String>();
    private final Map<String, String> platforms = new LinkedHashMap<String, String>();
    private final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
    private final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, Object>> packages = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<String>> keywords = new LinkedHashMap<String, List<String>>();
    private long keywordsChanged = System.currentTimeMillis();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private EmojiService(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Serves the emoji service under prefix (e.g. "/bqmm") of the server, with the data of
     * emoji.json when it is on the class path. The plugin's base URL is then {@link #baseUrl()}.
     */
    public static EmojiService install(BackendServer server, String prefix) {
        String p = prefix.startsWith("/") ? prefix : "/" + prefix;
        EmojiService service = new EmojiService(p);
        service.baseUrl = server.baseUrl() + p;
        InputStream in = EmojiService.class.getClassLoader().getResourceAsStream("standin/server/emoji.json");
        if (in != null) {
            try {
                service.load(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        server.route(p, service);
        return service;
    }

    /** The URL to give the plugin as its service address. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Method and path of every request served, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Ends every granted token, as when tokens expire on the service. */
    public synchronized void expireTokens() {
        for (Map.Entry<String, Long> e : tokens.entrySet()) {
            e.setValue(0L);
        }
    }

    /**
     * Loads {"apps":[{"appid","secret"}], "categories":[{"guid","category_name","code",
     * "packages":[guids]}], "packages":[{package keys..., "emoticions":[{"guid","emo_text",
     * "emo_code","is_emoji"}]}], "keywords":{"word":["emoticon guid",...]}}. Image urls of
     * packages and emoticons are made by the service.
     */
    @SuppressWarnings("unchecked")
    public synchronized void load(InputStream json) {
        Map<String, Object> root = gson.fromJson(new InputStreamReader(json, UTF8),
                new TypeToken<LinkedHashMap<String, Object>>() {
                }.getType());
        if (root == null) {
            return;
        }
        for (Object o : list(root.get("apps"))) {
            Map<String, Object> a = (Map<String, Object>) o;
            addApp(str(a.get("appid")), str(a.get("secret")));
        }
        for (Object o : list(root.get("packages"))) {
            addPackage((Map<String, Object>) o);
        }
        for (Object o : list(root.get("categories"))) {
            Map<String, Object> c = (Map<String, Object>) o;
            List<String> guids = new ArrayList<String>();
            for (Object g : list(c.get("packages"))) {
                guids.add(str(g));
            }
            addCategory(str(c.get("guid")), str(c.get("category_name")), str(c.get("code")), guids);
        }
        Object kw = root.get("keywords");
        if (kw instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) kw).entrySet()) {
                List<String> ids = new ArrayList<String>();
                for (Object g : list(e.getValue())) {
                    ids.add(str(g));
                }
                keywords.put(e.getKey(), ids);
            }
            keywordsChanged = System.currentTimeMillis();
        }
    }

    public synchronized void addApp(String appId, String secret) {
        apps.put(appId, secret);
    }

    /** Adds or replaces a package (keys as the plugin reads them; emoticions with guid, emo_text, emo_code, is_emoji). */
    @SuppressWarnings("unchecked")
    public synchronized void addPackage(Map<String, Object> pkg) {
        Map<String, Object> p = new LinkedHashMap<String, Object>(pkg);
        String guid = str(p.get("guid"));
        if (guid == null) {
            guid = UUID.randomUUID().toString().replace("-", "");
            p.put("guid", guid);
        }
        List<Object> emos = new ArrayList<Object>();
        for (Object o : list(p.get("emoticions"))) {
            Map<String, Object> e = new LinkedHashMap<String, Object>((Map<String, Object>) o);
            if (e.get("guid") == null) {
                e.put("guid", UUID.randomUUID().toString().replace("-", ""));
            }
            e.put("package_id", guid);
            emos.add(e);
        }
        p.put("emoticions", emos);
        packages.put(guid, p);
    }

    public synchronized void addCategory(String guid, String name, String code, List<String> packageGuids) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("guid", guid);
        c.put("category_name", name);
        c.put("code", code);
        c.put("packages", new ArrayList<String>(packageGuids));
        categories.add(c);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String verb = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath().substring(prefix.length());
            String rel = URLDecoder.decode(raw.replaceAll("/+", "/"), "UTF-8");
            requests.add(verb + " " + rel);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            if (rel.startsWith("/images/")) {
                byte[] png = image(rel.substring("/images/".length()));
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            Map<String, Object> reply;
            synchronized (this) {
                reply = answer(verb, rel, q, body);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private Map<String, Object> answer(String verb, String rel, Map<String, String> q, byte[] body) {
        if (rel.equals("/token")) {
            String secret = apps.get(q.get("appid"));
            if (secret == null || !secret.equals(q.get("secret"))) {
                return reply(BAD_APP, "unknown app or wrong secret");
            }
            return grant(null, null);
        }
        if (rel.equals("/token/platform")) {
            String key = platforms.get(q.get("platform_id"));
            if (key == null) {
                return reply(NOT_FOUND, "platform not registered");
            }
            return grant(q.get("platform_id"), key);
        }
        if (rel.equals("/platform/auth")) {
            platforms.put(q.get("platform_id"), q.get("n_key"));
            return reply(SUCCESS, "ok");
        }
        String token = q.get("access_token");
        if (token == null || token.length() == 0) {
            return reply(NO_TOKEN, "access token required");
        }
        Long until = tokens.get(token);
        if (until == null || until < System.currentTimeMillis()) {
            return reply(TOKEN_INVALID, "access token invalid");
        }
        if (rel.startsWith("/category/code/")) {
            List<String> codes = split(rel.substring("/category/code/".length()));
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> c : categories) {
                if (codes.contains(str(c.get("code")))) {
                    out.add(categoryJson(c));
                }
            }
            Map<String, Object> r = reply(SUCCESS, "ok");
            r.put("data", out.isEmpty() ? null : out.get(0));
            r.put("data_list", out);
            r.put("expires_in", cacheMillis);
            return r;
        }
        if (rel.startsWith("/banner/code/")) {
            return bannerReply(rel.substring("/banner/code/".length()));
        }
        if (rel.equals("/newemoji/tip")) {
            long latest = 0;
            for (Map<String, Object> p : packages.values()) {
                Object t = p.get("updatetime");
                latest = Math.max(latest, t instanceof Number ? ((Number) t).longValue() : 0);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("new_emoji_count", packages.size());
            data.put("new_emoji_count_timestamp", String.valueOf(latest));
            Map<String, Object> r = reply(SUCCESS, "ok");
            r.put("data", data);
            return r;
        }
        if (rel.startsWith("/package/batch/")) {
            List<Object> out = new ArrayList<Object>();
            for (String guid : split(rel.substring("/package/batch/".length()))) {
                if (packages.containsKey(guid)) {
                    out.add(packageJson(packages.get(guid), true));
                }
            }
            Map<String, Object> r = reply(SUCCESS, "ok");
            r.put("data_list", out);
            return r;
        }
        if (rel.startsWith("/package/")) {
            Map<String, Object> p = packages.get(rel.substring("/package/".length()));
            if (p == null) {
                return reply(NOT_FOUND, "no such package");
            }
            Map<String, Object> r = reply(SUCCESS, "ok");
            r.put("data", packageJson(p, true));
            return r;
        }
        if (rel.startsWith("/keyword/load/")) {
            return keywordReply(rel.substring("/keyword/load/".length()));
        }
        if ("POST".equals(verb) && rel.equals("/")) {
            Map<String, Object> form = gson.fromJson(new String(body, UTF8),
                    new TypeToken<LinkedHashMap<String, Object>>() {
                    }.getType());
            List<Object> out = new ArrayList<Object>();
            for (Object code : list(form == null ? null : form.get("codes"))) {
                Map<String, Object> e = emoticonByCode(str(code));
                if (e != null) {
                    out.add(e);
                }
            }
            Map<String, Object> r = reply(SUCCESS, "ok");
            r.put("data_list", out);
            return r;
        }
        if ("GET".equals(verb) && rel.lastIndexOf('/') == 0 && rel.length() > 1) {
            Map<String, Object> e = emoticonByCode(rel.substring(1));
            if (e == null) {
                return reply(NOT_FOUND, "no such emoticon");
            }
            Map<String, Object> r = reply(SUCCESS, "ok");
            r.put("data", e);
            return r;
        }
        return reply(NOT_FOUND, "no such request " + verb + " " + rel);
    }

    /** The banner is the category with the same code, its packages shown as banner pictures. */
    private Map<String, Object> bannerReply(String code) {
        for (Map<String, Object> c : categories) {
            if (code.equals(str(c.get("code")))) {
                Map<String, Object> cat = categoryJson(c);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("guid", cat.get("guid"));
                data.put("banner_name", cat.get("category_name"));
                data.put("code", code);
                data.put("isActive", Boolean.TRUE);
                data.put("emoticion_packages", cat.get("emoticion_packages"));
                Map<String, Object> r = reply(SUCCESS, "ok");
                r.put("data", data);
                return r;
            }
        }
        return reply(NOT_FOUND, "no such banner");
    }

    private Map<String, Object> grant(String platformId, String key) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + tokenSeconds * 1000L);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("access_token", token);
        data.put("expires_in", tokenSeconds);
        if (platformId != null) {
            data.put("app_id", platformId);
            data.put("app_secret", key);
        }
        Map<String, Object> r = reply(SUCCESS, "ok");
        r.put("data", data);
        return r;
    }

    private Map<String, Object> keywordReply(String since) {
        long t;
        try {
            t = Long.parseLong(since);
        } catch (NumberFormatException e) {
            t = 0;
        }
        Map<String, Object> table = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, List<String>> e : keywords.entrySet()) {
            List<Object> rows = new ArrayList<Object>();
            for (String guid : e.getValue()) {
                Map<String, Object> emo = emoticonByGuid(guid);
                if (emo != null) {
                    List<Object> row = new ArrayList<Object>();
                    row.add(guid);
                    row.add(emo.get("package_id"));
                    row.add(emo.get("emo_code"));
                    row.add(fileName(guid, "mainicon"));
                    rows.add(row);
                }
            }
            table.put(e.getKey(), rows);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("update", keywordsChanged > t ? "1" : "0");
        data.put("base_url", baseUrl + "/images/");
        data.put("data_list", table);
        Map<String, Object> r = reply(SUCCESS, "ok");
        r.put("data", data);
        r.put("expires_in", cacheMillis);
        return r;
    }

    // ---- JSON as the plugin reads it ----

    private Map<String, Object> categoryJson(Map<String, Object> c) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("guid", c.get("guid"));
        j.put("category_name", c.get("category_name"));
        j.put("code", c.get("code"));
        List<Object> pkgs = new ArrayList<Object>();
        for (Object g : list(c.get("packages"))) {
            Map<String, Object> p = packages.get(str(g));
            if (p != null) {
                pkgs.add(packageJson(p, false));
            }
        }
        j.put("emoticion_packages", pkgs);
        return j;
    }

    private Map<String, Object> packageJson(Map<String, Object> p, boolean withEmoticons) {
        String guid = str(p.get("guid"));
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (!e.getKey().equals("emoticions")) {
                j.put(e.getKey(), e.getValue());
            }
        }
        String root = baseUrl + "/images/" + guid + "/";
        j.put("chat_icon", root + "chaticon/icon.png");
        j.put("cover", root + "cover/cover.png");
        j.put("banner", root + "banner/banner.png");
        j.put("recommend_pic", root + "recommendPic/recommend.png");
        if (withEmoticons) {
            List<Object> emos = new ArrayList<Object>();
            for (Object o : list(p.get("emoticions"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> e = (Map<String, Object>) o;
                emos.add(emoticonJson(e, false));
            }
            j.put("emoticions", emos);
        }
        return j;
    }

    private Map<String, Object> emoticonJson(Map<String, Object> e, boolean blankKey) {
        String guid = str(e.get("guid"));
        String pkg = str(e.get("package_id"));
        Map<String, Object> j = new LinkedHashMap<String, Object>(e);
        j.put("thumbail", baseUrl + "/images/" + pkg + "/thumicon/" + fileName(guid, "thumicon"));
        j.put("main_image", baseUrl + "/images/" + pkg + "/mainicon/" + fileName(guid, "mainicon"));
        if (!j.containsKey("is_emoji")) {
            j.put("is_emoji", Boolean.FALSE);
        }
        if (blankKey) {
            j.put("", j.get("is_emoji"));
        }
        return j;
    }

    private Map<String, Object> emoticonByCode(String code) {
        for (Map<String, Object> p : packages.values()) {
            for (Object o : list(p.get("emoticions"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> e = (Map<String, Object>) o;
                if (code != null && code.equals(str(e.get("emo_code")))) {
                    return emoticonJson(e, true);
                }
            }
        }
        return null;
    }

    private Map<String, Object> emoticonByGuid(String guid) {
        for (Map<String, Object> p : packages.values()) {
            for (Object o : list(p.get("emoticions"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> e = (Map<String, Object>) o;
                if (guid.equals(str(e.get("guid")))) {
                    return e;
                }
            }
        }
        return null;
    }

    private static String fileName(String emoticonGuid, String kind) {
        return emoticonGuid + ("mainicon".equals(kind) ? ".gif" : ".png");
    }

    // ---- placeholder images ----

    /** A 64x64 PNG in one colour taken from the path, so each file looks different; null for a bad path. */
    private byte[] image(String path) {
        String[] parts = path.split("/");
        if (parts.length != 3) {
            return null;
        }
        synchronized (this) {
            if (!packages.containsKey(parts[0])) {
                return null;
            }
        }
        int h = path.hashCode();
        int r = 64 + ((h >> 16) & 0x7f);
        int g = 64 + ((h >> 8) & 0x7f);
        int b = 64 + (h & 0x7f);
        return png(64, 64, r, g, b);
    }

    static byte[] png(int w, int h, int r, int g, int b) {
        try {
            byte[] rows = new byte[h * (1 + w * 3)];
            for (int y = 0; y < h; y++) {
                int o = y * (1 + w * 3);
                rows[o] = 0;
                for (int x = 0; x < w; x++) {
                    rows[o + 1 + x * 3] = (byte) r;
                    rows[o + 2 + x * 3] = (byte) g;
                    rows[o + 3 + x * 3] = (byte) b;
                }
            }
            Deflater d = new Deflater();
            d.setInput(rows);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }

    // ---- helpers ----

    private static Map<String, Object> reply(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static List<String> split(String dollarList) {
        List<String> out = new ArrayList<String>();
        for (String s : dollarList.split("\\$")) {
            if (s.length() > 0) {
                out.add(s);
            }
        }
        return out;
    }

    private static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : Collections.emptyList();
    }

    private static String str(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Double && ((Double) o) == Math.floor((Double) o) && !Double.isInfinite((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        try {
            os.write(body);
        } finally {
            os.close();
        }
    }
}
