// Stand-in for the app's backend server (REST rules): accounts and sessions, friends, friend
// groups, groups and members, departments, bulletins (the to-do list), favourites, files,
// meetings, orders and the generic collection rules for every other endpoint of Routes.TABLE.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {
    static final Object SENT = new Object();
    /** User record keys that never go out in a user packet. */
    private static final String[] PRIVATE = {"pwdmd5", "id", "owner", "createtime", "friendgroupname", "space", "limit",
            "daylLimit", "isAgency", "government", "clientid", "token", "oaadmin", "headerurl"};
    /** Form keys that name the item a favourite points at. */
    private static final String[] REL_KEYS = {"relId", "newsid", "meetingid", "expertid", "technologyid"};
    /** The type a technology supply or demand gets from the form it is posted from (the app's labels). */
    private static final String[] TECH_TYPES = {"Supply/patent", "我有专利", "Supply/technology", "我有技术", "Supply/service", "我有服务",
            "Demand/patent", "我找专利", "Demand/technology", "我找技术", "Demand/service", "我找服务"};
    /** Query keys that name the record a DELETE removes. */
    private static final String[] DEL_KEYS = {"id", "uid", "demandid", "ids", "msgId", "relId", "meetingid", "groupid"};

    private final BackendServer s;
    private final Store st;

    Api(BackendServer s) {
        this.s = s;
        this.st = s.store;
    }

    Object handle(BackendServer.Route r, BackendServer.Req q, HttpExchange ex) throws IOException {
        Object o = special(r, q, ex);
        if (o != null) {
            return o;
        }
        if (r.coll.startsWith("fav:")) {
            return favourite(r, q);
        }
        return generic(r, q);
    }

    // ---- helpers ----

    private static Map<String, Object> ret(String v) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ret", v);
        return m;
    }

    private static Map<String, Object> error(String text) {
        Map<String, Object> m = ret("Error");
        m.put("error", text);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** The caller's user id: from the session (ssid), else the userid parameter; "" when unknown. */
    private String me(BackendServer.Req q) {
        String u = s.sessionUser(q.get("ssid"));
        if (u == null && q.pathValue.length() > 0) {
            u = s.sessionUser(q.pathValue);
        }
        return u == null ? q.get("userid") : u;
    }

    /** The user a path id names: a session id or a user id; else the caller. */
    private String pathUser(BackendServer.Req q) {
        String u = s.sessionUser(q.pathValue);
        if (u != null) {
            return u;
        }
        return user(q.pathValue) != null ? q.pathValue : me(q);
    }

    private long meId(BackendServer.Req q) {
        return Store.toLong(me(q), 0);
    }

    private Map<String, Object> user(String id) {
        return st.first("users", "userid", id);
    }

    private Map<String, Object> userByName(String name) {
        for (Map<String, Object> u : st.coll("users")) {
            if (name.equals(Store.str(u.get("username"))) || name.equals(Store.str(u.get("mobile")))) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> userKeys(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(u);
        for (String k : PRIVATE) {
            m.remove(k);
        }
        return m;
    }

    private static Object packets(List<Map<String, Object>> l, String xns, String cmd) {
        if (l.isEmpty()) {
            return ret("Empty");
        }
        return Store.packets(l, xns, cmd);
    }

    private static Object packet(Map<String, Object> r, String xns, String cmd) {
        return Collections.singletonList(Store.packet(r, xns, cmd));
    }

    private static Map<String, Object> formRecord(BackendServer.Req q) {
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> e : q.all().entrySet()) {
            if (!"ssid".equals(e.getKey())) {
                rec.put(e.getKey(), e.getValue());
            }
        }
        return rec;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Map<String, Object> bulletin(String touid, int type, String fromuid, String groupid, String title, String msg,
                                         String data) {
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        String id = String.valueOf(st.newId());
        Map<String, Object> from = user(fromuid);
        b.put("id", id);
        b.put("uid", id);
        b.put("type", String.valueOf(type));
        b.put("fromuid", fromuid);
        b.put("fromusername", from == null ? "" : Store.str(from.get("nickname")));
        if (from != null) {
            b.put("userheader", from.get("userheader"));
            b.put("headerphoto", from.get("headerphoto"));
        }
        b.put("touid", touid);
        b.put("groupid", groupid);
        b.put("title", title);
        b.put("msg", msg);
        b.put("data", data);
        b.put("time", String.valueOf(now()));
        b.put("result", "0");
        return st.add("bulletin", b, Store.toLong(touid, 0));
    }

    private boolean friends(String a, String b) {
        return st.first("friend", "owner", a, "friendid", b) != null;
    }

    private void befriend(String a, String b, String groupid) {
        if (a.equals(b) || friends(a, b)) {
            return;
        }
        String g = groupid;
        if (g == null || g.length() == 0 || st.first("friendgroup", "owner", a, "groupid", g) == null) {
            Map<String, Object> fg = st.first("friendgroup", "owner", a);
            g = fg == null ? "0" : Store.str(fg.get("groupid"));
        }
        Map<String, Object> f = map("friendid", b, "groupid", g, "chattime", "0");
        st.add("friend", f, Store.toLong(a, 0));
    }

    private Map<String, Object> friendItem(Map<String, Object> f) {
        Map<String, Object> u = user(Store.str(f.get("friendid")));
        if (u == null) {
            return null;
        }
        Map<String, Object> m = userKeys(u);
        m.put("groupid", f.get("groupid"));
        m.put("chattime", f.get("chattime"));
        return m;
    }

    private Map<String, Object> group(String gid) {
        return st.first("group", "groupid", gid);
    }

    private Map<String, Object> groupItem(Map<String, Object> g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(g);
        m.remove("id");
        m.remove("owner");
        m.remove("createtime");
        return m;
    }

    private Map<String, Object> addGroup(String creator, Map<String, Object> fields) {
        Map<String, Object> g = new LinkedHashMap<String, Object>(fields);
        String gid = String.valueOf(st.newId());
        g.remove("userid");
        g.remove("userids");
        g.put("groupid", gid);
        g.put("groupcreator", creator);
        Map<String, Object> u = user(creator);
        g.put("groupusername", u == null ? "" : u.get("nickname"));
        g.put("grouptime", String.valueOf(now()));
        if (!g.containsKey("groupfilespace")) {
            // a group's file space is its creator's
            g.put("groupfilespace", u == null ? "0" : Store.str(u.get("space")));
        }
        st.add("group", g, Store.toLong(creator, 0));
        addMember(gid, creator, "creator");
        return g;
    }

    private void addMember(String gid, String uid, String type) {
        if (uid.length() == 0 || st.first("member", "groupid", gid, "userid", uid) != null) {
            return;
        }
        st.add("member", map("groupid", gid, "userid", uid, "membertype", type, "chattime", "0"), 0);
    }

    private List<Map<String, Object>> memberItems(String gid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : st.where("member", "groupid", gid)) {
            Map<String, Object> u = user(Store.str(m.get("userid")));
            if (u != null) {
                Map<String, Object> item = userKeys(u);
                item.putAll(m);
                item.remove("id");
                item.remove("owner");
                item.remove("createtime");
                out.add(item);
            }
        }
        return out;
    }

    private List<Map<String, Object>> groupsOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : st.where("member", "userid", uid)) {
            Map<String, Object> g = group(Store.str(m.get("groupid")));
            if (g != null) {
                out.add(groupItem(g));
            }
        }
        return out;
    }

    /** Each department member as its user packet keys plus departid. */
    private List<Map<String, Object>> departMembers() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> dm : st.coll("departmember")) {
            Map<String, Object> u = user(Store.str(dm.get("userid")));
            if (u != null) {
                Map<String, Object> item = userKeys(u);
                item.put("departid", dm.get("departid"));
                out.add(item);
            }
        }
        return out;
    }

    private List<Map<String, Object>> searchUsers(String text, String except) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : st.coll("users")) {
            if (Store.str(u.get("userid")).equals(except)) {
                continue;
            }
            for (String k : new String[]{"username", "nickname", "mobile", "realname", "email"}) {
                String v = Store.str(u.get(k));
                if (text.length() == 0 || v.length() > 0 && v.contains(text)) {
                    out.add(userKeys(u));
                    break;
                }
            }
        }
        return out;
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<String>();
        for (String p : list.split("[,;|]")) {
            if (p.trim().length() > 0) {
                out.add(p.trim());
            }
        }
        return out;
    }

    private String url(String fileId, String name) {
        return s.baseUrl() + "/files/" + fileId + "/" + name;
    }

    private long used(String coll, String k, String v) {
        long n = 0;
        for (Map<String, Object> f : st.where(coll, k, v)) {
            n += Store.toLong(f.get("filelength"), 0);
        }
        return n;
    }

    // ---- special endpoints ----

    private Object special(BackendServer.Route r, BackendServer.Req q, HttpExchange ex) throws IOException {
        String me = me(q);
        String k = r.key();
        // login and the account
        if (k.equals("POST v1/login/rylogin")) {
            Map<String, Object> u = userByName(q.get("name"));
            if (u == null) {
                return error("用户不存在");
            }
            if (!Store.str(u.get("pwdmd5")).equalsIgnoreCase(q.get("pwd"))) {
                return error("密码错误");
            }
            String uid = Store.str(u.get("userid"));
            Map<String, Object> p = userKeys(u);
            p.put("ret", "0");
            p.put("session", s.newSession(uid));
            p.put("token", "token-" + uid + "-" + Long.toHexString(s.random.nextLong() & Long.MAX_VALUE));
            u.put("token", p.get("token"));
            p.put("isAgency", "ok".equals(u.get("isAgency")) || st.first("fwagency", "owner", uid) != null ? "ok" : "no");
            return packet(p, null, null);
        }
        if (k.equals("POST v3/user/register") || k.equals("PUT v3/user/password")) {
            // the name is the mobile number; pwd is kept as the app sends it (the MD5 the login sends too)
            Map<String, Object> u = userByName(q.get("name"));
            if (r.verb.equals("POST") == (u != null)) {
                return error(u != null ? "用户已存在" : "用户不存在");
            }
            if (u == null) {
                u = user(String.valueOf(s.addAccount(q.get("name"), "", map2("mobile", q.get("name")))));
            }
            u.put("pwdmd5", q.get("pwd"));
            return ret("ok");
        }
        if (k.equals("GET v2/user/{id}")) {
            Map<String, Object> u = user(q.pathValue);
            return u == null ? ret("Empty") : packet(userKeys(u), "XNS_IM", "FETCH_USER_BASEINFO");
        }
        if (k.equals("PUT v3/user") || k.equals("PUT v3/user/updateUserPicture") || k.equals("PUT v3/user/updatePhoto")
                || k.equals("PUT v2/user/getuiinfo/")) {
            Map<String, Object> u = user(me);
            if (u == null) {
                return error("not logged in");
            }
            if (k.equals("PUT v3/user")) {
                u.put(q.get("key"), q.get("value"));
            } else if (k.endsWith("updateUserPicture")) {
                u.put("userheader", q.get("userheader"));
            } else if (k.endsWith("updatePhoto")) {
                u.put("headerphoto", String.valueOf(Store.toLong(u.get("headerphoto"), 0) + 1));
            } else {
                u.put("clientid", q.get("clientid"));
            }
            return ret("ok");
        }
        if (k.equals("GET v2/userSearch")) {
            return packets(searchUsers(q.get("type"), me), null, null);
        }
        if (k.equals("GET v3/user/friendToken")) {
            Map<String, Object> u = user(q.get("userid"));
            return u == null ? ret("Empty") : map("ret", "ok", "token", Store.str(u.get("token")));
        }
        if (k.equals("GET v2/user/govinfo")) {
            Map<String, Object> u = user(me);
            return u == null || !"ok".equals(u.get("government")) ? ret("Empty") : map("ret", "ok", "province", Store.str(u.get("province")),
                    "city", Store.str(u.get("city")), "area", Store.str(u.get("region")));
        }
        if (k.equals("GET v1/money")) {
            // every account has a wallet: its "money" record, else a balance of 0
            Map<String, Object> w = st.first("money", "owner", me);
            return user(me) == null ? ret("Empty") : packet(map("sum", w == null ? "0" : Store.str(w.get("sum"))), null, null);
        }
        if (k.equals("GET v1/pingpay/limit")) {
            Map<String, Object> u = user(me);
            return u == null ? ret("Empty") : map("ret", "ok", "limit", Store.str(u.get("limit")),
                    "daylLimit", Store.str(u.get("daylLimit")));
        }
        // friends and friend groups
        if (k.equals("GET v1/userGroup")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : st.where("friendgroup", "owner", q.get("userid"))) {
                l.add(map("groupid", g.get("groupid"), "groupname", g.get("groupname")));
            }
            return packets(l, "XNS_IM", "GROUP_ITEM");
        }
        if (k.equals("GET v1/userFriend/{id}") || k.equals("GET v1/userFriend/recentuser")) {
            String uid = k.endsWith("{id}") ? q.pathValue : q.get("userid");
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : st.where("friend", "owner", uid)) {
                Map<String, Object> item = friendItem(f);
                if (item != null && (k.endsWith("{id}") || Store.toLong(f.get("chattime"), 0) > 0)) {
                    l.add(item);
                }
            }
            return packets(l, k.endsWith("{id}") ? "XNS_IM" : null, k.endsWith("{id}") ? "USER_ITEM" : null);
        }
        if (k.equals("GET v1/userFriend/recentgroup")) {
            // the groups the user has chatted in (member chattime set), with that time and last message
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : st.where("member", "userid", q.get("userid"))) {
                Map<String, Object> g = group(Store.str(m.get("groupid")));
                if (g != null && Store.toLong(m.get("chattime"), 0) > 0) {
                    Map<String, Object> item = groupItem(g);
                    item.put("chattime", m.get("chattime"));
                    item.put("msg", m.get("msg"));
                    l.add(item);
                }
            }
            return packets(l, null, null);
        }
        if (k.equals("GET v1/userFriend/search")) {
            return packets(Store.page(searchUsers(q.get("username"), q.get("userid")), q.query), null, null);
        }
        if (k.equals("POST v3/user/invitation")) {
            Map<String, Object> to = q.get("userid").length() > 0 ? user(q.get("userid")) : userByName(q.get("name"));
            if (to == null || me.length() == 0) {
                return error("用户不存在");
            }
            bulletin(Store.str(to.get("userid")), 1, me, "0", "", q.get("message"), q.get("group"));
            return ret("ok");
        }
        if (k.equals("POST v3/user/invitationResult")) {
            String from = q.get("userid");
            Map<String, Object> asked = null;
            for (Map<String, Object> b : st.where("bulletin", "owner", me, "fromuid", from, "type", "1")) {
                asked = b;
            }
            boolean accept = "1".equals(q.get("type"));
            if (asked != null) {
                asked.put("result", accept ? "1" : "2");
            }
            if (accept) {
                befriend(me, from, "");
                befriend(from, me, asked == null ? "" : Store.str(asked.get("data")));
            }
            bulletin(from, accept ? 2 : 3, me, "0", "", "", "");
            if (!accept) {
                return new ArrayList<Object>(); // a refusal answers no packet
            }
            Map<String, Object> f = st.first("friend", "owner", me, "friendid", from);
            Map<String, Object> item = f == null ? null : friendItem(f);
            if (item == null) {
                Map<String, Object> u = user(from);
                item = u == null ? map("userid", from) : userKeys(u);
            }
            return packet(item, "XNS_IM", "USER_ITEM");
        }
        if (k.equals("POST v3/user/addTemp")) {
            Map<String, Object> u = user(q.get("userid"));
            if (u == null) {
                return ret("Empty");
            }
            befriend(me, q.get("userid"), "");
            Map<String, Object> f = st.first("friend", "owner", me, "friendid", q.get("userid"));
            return packet(f == null ? userKeys(u) : friendItem(f), "XNS_IM", "USER_ITEM");
        }
        if (k.equals("DELETE v3/user/friend")) {
            Map<String, Object> f = st.first("friend", "owner", me, "friendid", q.get("userid"));
            if (f == null) {
                return ret("not exist");
            }
            st.remove("friend", f);
            Map<String, Object> back = st.first("friend", "owner", q.get("userid"), "friendid", me);
            if (back != null) {
                st.remove("friend", back);
            }
            return ret("ok");
        }
        if (k.equals("POST v3/user/addGroup")) {
            // a groupid other than 0 names the caller's group to rename; the new id goes back as a number
            Map<String, Object> g = st.first("friendgroup", "owner", me, "groupid", q.get("groupid"));
            if (g != null) {
                g.put("groupname", q.get("groupname"));
                return map("ret", "ok", "groupid", Store.toLong(g.get("groupid"), 0));
            }
            String gid = String.valueOf(st.newId());
            st.add("friendgroup", map("groupid", gid, "groupname", q.get("groupname")), meId(q));
            return map("ret", "ok", "groupid", Long.valueOf(gid));
        }
        if (k.equals("DELETE v3/user/deleteGroup")) {
            Map<String, Object> g = st.first("friendgroup", "owner", me, "groupid", q.get("groupid"));
            if (g == null) {
                return ret("not exist");
            }
            st.remove("friendgroup", g);
            Map<String, Object> d = st.first("friendgroup", "owner", me);
            for (Map<String, Object> f : st.where("friend", "owner", me, "groupid", q.get("groupid"))) {
                f.put("groupid", d == null ? "0" : d.get("groupid"));
            }
            return ret("ok");
        }
        if (k.equals("PUT v3/user/updateFriendGroup")) {
            Map<String, Object> f = st.first("friend", "owner", me, "friendid", q.get("friendid"));
            if (f == null) {
                return ret("not exist");
            }
            f.put("groupid", q.get("groupid"));
            return ret("ok");
        }
        // groups
        if (k.equals("POST v1/group")) {
            Map<String, Object> g = addGroup(q.get("userid"), formRecord(q));
            return packet(groupItem(g), "XNS_GROUP", "GROUP_ITEM");
        }
        if (k.equals("POST v3/group/creat")) {
            Map<String, Object> g = addGroup(me, map("groupname", q.get("groupname")));
            for (String uid : ids(q.get("userids"))) {
                addMember(Store.str(g.get("groupid")), uid, "normal");
            }
            return packet(groupItem(g), "XNS_GROUP", "GROUP_ITEM");
        }
        if (k.equals("GET v1/group")) {
            return packets(groupsOf(q.get("userid")), "XNS_GROUP", "GROUP_ITEM");
        }
        if (k.equals("GET v1/group/{id}")) {
            Map<String, Object> g = group(q.pathValue);
            return g == null ? ret("Empty") : packet(groupItem(g), "XNS_GROUP", "FETCH_GROUP_BASEINFO");
        }
        if (k.equals("GET v1/group/search") || k.equals("GET v1/group/groupRank")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : st.coll("group")) {
                if (Store.str(g.get("groupname")).contains(q.get("username"))) {
                    Map<String, Object> item = groupItem(g);
                    item.put("membercount", String.valueOf(st.where("member", "groupid", Store.str(g.get("groupid"))).size()));
                    l.add(item);
                }
            }
            if (k.endsWith("groupRank")) {
                Collections.sort(l, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Long.compare(Store.toLong(b.get("membercount"), 0), Store.toLong(a.get("membercount"), 0));
                    }
                });
            }
            // the add-group screen takes each row as XNS_GROUP SEARCH_GROUP / FETCH_GROUP_RANK
            return packets(Store.page(l, q.query), "XNS_GROUP", k.endsWith("groupRank") ? "FETCH_GROUP_RANK" : "SEARCH_GROUP");
        }
        if (k.equals("GET v1/group/members") || k.equals("GET v1/group/members/{id}")) {
            List<Map<String, Object>> l = memberItems(q.get("groupid"));
            if (k.endsWith("{id}")) {
                List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : l) {
                    if (q.pathValue.equals(Store.str(m.get("userid")))) {
                        one.add(m);
                    }
                }
                l = one;
            }
            return packets(l, "XNS_GROUP", "GROUP_MEMBER_ITEM");
        }
        if (k.equals("POST v3/group/join")) {
            Map<String, Object> g = group(q.get("groupid"));
            if (g == null) {
                return ret("not exist");
            }
            bulletin(Store.str(g.get("groupcreator")), 4, me, q.get("groupid"), Store.str(g.get("groupname")),
                    q.get("remark"), "");
            return ret("ok");
        }
        if (k.equals("POST v3/group/invitationMember")) {
            Map<String, Object> g = group(q.get("groupid"));
            if (g == null) {
                return ret("not exist");
            }
            for (String uid : ids(q.get("userids"))) {
                bulletin(uid, 5, me, q.get("groupid"), Store.str(g.get("groupname")), "", "");
            }
            return ret("ok");
        }
        if (k.equals("POST v3/group/addGroupMember")) {
            if (group(q.get("groupid")) == null) {
                return ret("not exist");
            }
            for (String uid : ids(q.get("userids"))) {
                addMember(q.get("groupid"), uid, "normal");
            }
            return ret("ok");
        }
        if (k.equals("POST v3/group/invitationResult") || k.equals("POST v3/group/joinResult")) {
            String gid = q.get("groupid");
            if (group(gid) == null) {
                return ret("not exist");
            }
            boolean invite = k.endsWith("invitationResult");
            // an invitation is answered by the invited user (me); a join request by the group's
            // creator for the asking user (userid)
            String joiner = invite ? me : q.get("userid");
            String other = q.get("userid");
            for (Map<String, Object> b : st.where("bulletin", "owner", me, "groupid", gid, "type", invite ? "5" : "4")) {
                if (invite || other.equals(Store.str(b.get("fromuid")))) {
                    b.put("result", "1".equals(q.get("type")) ? "1" : "2");
                }
            }
            if ("1".equals(q.get("type"))) {
                addMember(gid, joiner, "normal");
            }
            if (!invite) {
                bulletin(other, "1".equals(q.get("type")) ? 66 : 77, me, gid, Store.str(group(gid).get("groupname")), "", "");
            }
            return ret("ok");
        }
        if (k.equals("GET v3/group/exitGroup") || k.equals("GET v3/group/exitRYGroup")) {
            String gid = q.get("groupid");
            Map<String, Object> g = group(gid);
            if (g == null) {
                return ret("not exist");
            }
            if ("1".equals(q.get("isCreate")) || q.get("userid").equals(Store.str(g.get("groupcreator")))
                    && "true".equals(q.get("isCreate"))) {
                st.remove("group", g);
                Store.removeIf(st.coll("member"), "groupid", gid);
            } else {
                Map<String, Object> m = st.first("member", "groupid", gid, "userid", q.get("userid"));
                if (m != null) {
                    st.remove("member", m);
                }
            }
            return ret("ok");
        }
        if (k.equals("GET v3/group/setManager")) {
            Map<String, Object> m = st.first("member", "groupid", q.get("groupid"), "userid", q.get("userid"));
            if (m == null) {
                return ret("not exist");
            }
            // the app reads a member type as creator / manager / normal
            m.put("membertype", "1".equals(q.get("isManager")) || "true".equals(q.get("isManager")) ? "manager" : "normal");
            return ret("ok");
        }
        if (k.equals("PUT v3/group/updateGroupInfo")) {
            Map<String, Object> g = group(q.get("groupid"));
            if (g == null) {
                return ret("not exist");
            }
            // the key "isshow" is read back from the group as "isShow"
            g.put(q.get("key").equals("isshow") ? "isShow" : q.get("key"), q.get("value"));
            return ret("ok");
        }
        if (k.equals("PUT v3/group/updateMemberInfo")) {
            Map<String, Object> m = st.first("member", "groupid", q.get("groupid"), "userid", me);
            if (m == null) {
                return ret("not exist");
            }
            // key name/mobile/email/remark: the member's card, read back as membername, membermobile, ...
            m.put("member" + q.get("key"), q.get("value"));
            return ret("ok");
        }
        // departments
        if (k.equals("GET v2/department")) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> d : st.coll("department")) {
                l.add(Store.packet(map("departid", d.get("departid"), "departname", d.get("departname"),
                        "parentid", d.get("parentid")), "XNS_DEPART", "DEPART_ITEM"));
            }
            for (Map<String, Object> item : departMembers()) {
                l.add(Store.packet(item, "XNS_DEPART", "DEPART_MEMBER_ITEM"));
            }
            return l.isEmpty() ? ret("Empty") : l;
        }
        if (k.equals("GET v2/department/item/{id}") || k.equals("GET v2/department/search")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> item : departMembers()) {
                if (k.endsWith("{id}") ? q.pathValue.equals(Store.str(item.get("departid")))
                        : Store.matches(item, map2("key", q.get("key")))) {
                    l.add(item);
                }
            }
            return packets(Store.page(l, q.query), "XNS_DEPART", "DEPART_MEMBER_ITEM");
        }
        // bulletins (the to-do list)
        if (k.equals("GET v1/bulletin") || k.equals("GET v2/bulletin")) {
            List<Object> l = new ArrayList<Object>();
            List<Map<String, Object>> mine = st.where("bulletin", "owner", me);
            Collections.reverse(mine);
            for (Map<String, Object> b : Store.page(mine, q.query)) {
                int type = Store.toInt(b.get("type"), 0);
                boolean grp = type == 4 || type == 5 || type == 66 || type == 77;
                l.add(Store.packet(b, grp ? "XNS_GROUP" : "XNS_IM", grp ? "BULLETIN_ITEM" : "FETCH_BULLETIN"));
            }
            return l.isEmpty() ? ret("Empty") : l;
        }
        if (k.equals("PUT v2/bulletin/ignore/{id}") || k.equals("DELETE v2/bulletin/{id}")) {
            Map<String, Object> b = st.find("bulletin", q.pathValue);
            if (b == null) {
                return ret("not exist");
            }
            if (r.verb.equals("DELETE")) {
                st.remove("bulletin", b);
            } else {
                b.put("result", "7");
            }
            return ret("ok");
        }
        if (k.equals("POST v1/bulletin") || k.equals("POST v2/webservice/zwt/sendmsg")) {
            if (me.length() == 0) {
                return error("not logged in");
            }
            for (String to : ids(q.get("touserid"))) {
                // a consultation keeps the sender's "name,mobile" (what its detail screen reads back)
                bulletin(to, 0, me, "0", q.get("title"), q.get("message"), k.startsWith("POST v1") ? q.get("name") + "," + q.get("mobile")
                        : q.get("mobile"));
            }
            return ret("ok");
        }
        if (k.equals("POST v1/sendnotice")) {
            for (String to : ids(q.get("userids"))) {
                bulletin(to, 0, q.get("senduser"), "0", q.get("msgtitle"), q.get("msgintro"), "");
            }
            return ret("ok");
        }
        if (k.equals("GET v1/bulletin/list")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> b : st.where("bulletin", "owner", me)) {
                if (q.get("ids").length() == 0 || ids(q.get("ids")).contains(Store.str(b.get("type")))) {
                    Map<String, Object> v = st.typed(b, "ToDoModel");
                    v.put("time", Store.toLong(v.get("time"), 0) * 1000); // this list's reader takes milliseconds
                    l.add(v);
                }
            }
            return Store.page(l, q.query);
        }
        if (k.equals("GET v1/bulletin/sendmsg")) {
            return st.typedList(Store.page(st.where("bulletin", "fromuid", me), q.query), "ToDoModel");
        }
        if (k.equals("GET rong/cmd")) {
            // the IM command messages held for the user the IM token names ("rong/cmd" {touid, fromuid, name,
            // data}), handed to the IM stand-in once, when that user connects
            Map<String, Object> u = st.first("users", "token", q.get("token"));
            List<Map<String, Object>> l = u == null ? new ArrayList<Map<String, Object>>() : st.where("rong/cmd", "touid", Store.str(u.get("userid")));
            st.coll("rong/cmd").removeAll(l);
            return l;
        }
        if (k.equals("GET v1/immsg")) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> m : st.where("immsg", "owner", q.get("userid"))) {
                l.add(Store.packet(m, Store.str(m.get("xns")), Store.str(m.get("cmd"))));
            }
            return l.isEmpty() ? ret("Empty") : l;
        }
        // files
        if (k.equals("POST v2/user/file/{id}") || k.equals("POST v1/chat/image") || k.equals("POST v1/image/header")
                || k.equals("POST AppHandler.ashx")) {
            String owner = pathUser(q);
            if (q.files.isEmpty()) {
                return k.endsWith("ashx") ? map("IsSucess", false, "NetFile", "", "ErrorMsg", "no file") : error("no file");
            }
            String link = "";
            for (BackendServer.Upload f : q.files) {
                String fid = String.valueOf(st.newId());
                s.putBlob(fid, f.data);
                link = url(fid, f.filename);
                if (k.startsWith("POST v2/user/file")) {
                    Map<String, Object> same = st.first("user/file", "owner", owner, "filename", f.filename);
                    if (same != null) {
                        st.remove("user/file", same);
                    }
                    st.add("user/file", map("id", fid, "fileid", fid, "userid", owner, "filename", f.filename,
                            "filelength", String.valueOf(f.data.length), "filetype", "0",
                            "modifytime", String.valueOf(now()), "url", link), Store.toLong(owner, 0));
                } else if (k.endsWith("header")) {
                    Map<String, Object> u = user(owner);
                    if (u != null) {
                        u.put("headerphoto", String.valueOf(Store.toLong(u.get("headerphoto"), 0) + 1));
                        u.put("headerurl", link);
                    }
                }
            }
            if (k.endsWith("ashx")) {
                return map("IsSucess", true, "NetFile", link, "ErrorMsg", "");
            }
            return k.startsWith("POST v2") ? ret("ok") : ret(link);
        }
        if (k.equals("GET v2/user/file")) {
            return packets(st.query("user/file", map2("startrow", q.get("startrow"), "rowcount", q.get("rowcount")),
                    meId(q)), null, null);
        }
        if (k.equals("GET v2/user/file/used")) {
            Map<String, Object> u = user(me);
            return u == null ? ret("Empty") : map("ret", "ok", "space", String.valueOf(Store.toLong(u.get("space"), 0)),
                    "used", String.valueOf(used("user/file", "owner", me)));
        }
        if (k.equals("GET v2/user/file/isrepeat/{id}")) {
            return ret(st.first("user/file", "owner", pathUser(q), "filename", q.get("filename")) == null ? "ok" : "repeat");
        }
        if (k.equals("GET v2/group/file/isrepeat/{id}")) {
            return ret(st.first("group/file", "groupid", q.pathValue, "filename", q.get("filename")) == null
                    ? "ok" : "repeat");
        }
        if (k.equals("GET v2/user/file/{id}")) {
            // a news attachment ("news/file" {newsid, filename, filelength, content}) when type=news
            Map<String, Object> f = q.get("type").equals("news") ? st.first("news/file", "newsid", q.get("newsid"),
                    "filename", q.get("filename")) : st.first("user/file", "owner", pathUser(q), "filename", q.get("filename"));
            if (f == null) {
                f = st.first("group/file", "filename", q.get("filename"));
            }
            byte[] data = f == null ? null : f.get("content") != null ? Store.str(f.get("content")).getBytes(BackendServer.UTF8)
                    : s.blob(Store.str(f.get("fileid")));
            sendBytes(ex, data, (int) Store.toLong(q.get("start"), 0), -1);
            return SENT;
        }
        if (k.equals("DELETE v2/user/file")) {
            Map<String, Object> f = st.first("user/file", "owner", me, "filename", q.get("filename"));
            if (f == null && q.get("uid").length() > 0) {
                f = st.first("user/file", "owner", me, "fileid", q.get("uid"));
            }
            if (f == null) {
                return ret("not exist");
            }
            st.remove("user/file", f);
            return ret("ok");
        }
        if (k.equals("POST v2/user/file/newsFile")) {
            if (st.first("user/file", "owner", me, "filename", q.get("filename")) != null) {
                return ret("FILE_EXIST");
            }
            Map<String, Object> src = null;
            for (Map<String, Object> nf : st.coll("news/file")) {
                if (q.get("filename").equals(Store.str(nf.get("filename")))) {
                    src = nf;
                }
            }
            Map<String, Object> u = user(me);
            long len = src == null ? 0 : Store.toLong(src.get("filelength"), 0);
            if (u == null || used("user/file", "owner", me) + len > Store.toLong(u.get("space"), 0)) {
                return ret("OUT_OF_SAPCE");
            }
            String fid = src != null && src.get("fileid") != null ? Store.str(src.get("fileid")) : String.valueOf(st.newId());
            st.add("user/file", map("fileid", fid, "userid", me, "filename", q.get("filename"), "filelength",
                    String.valueOf(len), "filetype", "0", "modifytime", String.valueOf(now())), meId(q));
            return ret("ok");
        }
        if (k.equals("GET v2/group/file/")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            String parent = q.get("parentid").length() == 0 ? "0" : q.get("parentid");
            for (Map<String, Object> f : st.where("group/file", "groupid", q.get("groupid"))) {
                if (parent.equals(Store.str(f.get("parentid")))) {
                    if ("1".equals(Store.str(f.get("filetype")))) {
                        f.put("delete", st.first("group/file", "parentid", Store.str(f.get("fileid"))) == null ? "1" : "0"); // 1: empty
                    }
                    l.add(f);
                }
            }
            return packets(Store.page(l, q.query), null, null);
        }
        if (k.equals("GET v2/group/file/used/{groupid}")) {
            Map<String, Object> g = group(q.pathValue);
            return g == null ? ret("Empty") : map("ret", "ok", "space", String.valueOf(Store.toLong(g.get("groupfilespace"), 0)),
                    "used", String.valueOf(used("group/file", "groupid", q.pathValue)));
        }
        if (k.equals("POST v2/group/file/{id}")) {
            String owner = pathUser(q);
            Map<String, Object> u = user(owner);
            String parent = q.get("parentid").length() == 0 ? "0" : q.get("parentid");
            Map<String, Object> f = map("userid", owner, "memberid", owner, "username", u == null ? "" : u.get("nickname"),
                    "groupid", q.get("groupid"), "parentid", parent, "modifytime", String.valueOf(now()));
            if (q.get("folder").length() > 0) {
                f.put("filename", q.get("folder"));
                f.put("filetype", "1");
                f.put("filelength", "0");
            } else {
                String name = q.get("path").substring(q.get("path").lastIndexOf('/') + 1);
                Map<String, Object> src = st.first("user/file", "owner", owner, "filename", name);
                if (src == null) {
                    return ret("not exist");
                }
                f.put("filename", name);
                f.put("filetype", "0");
                f.put("filelength", src.get("filelength"));
                f.put("fileid", src.get("fileid"));
            }
            Map<String, Object> added = st.add("group/file", f, Store.toLong(owner, 0));
            if (!added.containsKey("fileid")) {
                added.put("fileid", added.get("id"));
            }
            return ret("ok");
        }
        if (k.equals("POST v2/group/file/{groupid}/{id}")) {
            // a local file uploaded into a group's space (multipart "upload"; path, parentid)
            String owner = pathUser(q);
            Map<String, Object> u = user(owner);
            String gid = q.path.get("groupid");
            if (group(gid) == null || q.files.isEmpty()) {
                return ret("not exist");
            }
            for (BackendServer.Upload up : q.files) {
                String fid = String.valueOf(st.newId());
                s.putBlob(fid, up.data);
                Map<String, Object> same = st.first("group/file", "groupid", gid, "filename", up.filename);
                if (same != null) {
                    st.remove("group/file", same);
                }
                st.add("group/file", map("fileid", fid, "userid", owner, "memberid", owner, "username",
                        u == null ? "" : u.get("nickname"), "groupid", gid, "parentid", q.get("parentid").length() == 0 ? "0"
                        : q.get("parentid"), "filename", up.filename, "filelength", String.valueOf(up.data.length),
                        "filetype", "0", "modifytime", String.valueOf(now())), Store.toLong(owner, 0));
            }
            return ret("ok");
        }
        if (k.equals("GET v2/group/file/{id}")) {
            // a group file's bytes from start (the session id in the path)
            Map<String, Object> f = st.first("group/file", "groupid", q.get("groupid"), "filename", q.get("filename"));
            byte[] data = f == null ? null : s.blob(Store.str(f.get("fileid")));
            sendBytes(ex, data, (int) Store.toLong(q.get("start"), 0), -1);
            return SENT;
        }
        if (k.equals("DELETE v2/group/file")) {
            Map<String, Object> f = st.first("group/file", "groupid", q.get("groupid"), "filename", q.get("filename"));
            if (f == null) {
                return ret("not exist");
            }
            st.remove("group/file", f);
            return ret("ok");
        }
        // meetings
        if (k.equals("POST v1/meeting")) {
            Map<String, Object> rec = formRecord(q);
            // kept as the readers read it: each time (sent in seconds under one of the pair's names) in seconds for
            // the m_ul fields and in milliseconds for the detail's texts, the region as the district, the category
            // as an object with its name (and as the type the list filters on)
            for (String[] t : new String[][]{{"starttime", "startTime"}, {"endtime", "endTime"}, {"ticket_selltime", "ticketSelltime"},
                    {"ticket_overtime", "ticketOvertime"}}) {
                String sec = q.get(t[0]) + q.get(t[1]);
                rec.put(t[0], sec);
                rec.put(t[1], String.valueOf(Store.toLong(sec, 0) * 1000));
            }
            rec.put("district", q.get("region"));
            rec.put("category", map("base_Name", q.get("category")));
            rec.put("type", q.get("category"));
            Map<String, Object> old = st.find("meeting", q.get("meetingid"));
            if (old != null) {
                old.putAll(rec);
            } else {
                rec.remove("meetingid");
                rec = st.add("meeting", rec, meId(q));
                rec.put("meetingid", rec.get("id"));
                rec.put("creatorid", me);
            }
            return ret("OK");
        }
        if (k.equals("DELETE v1/meeting/{id}")) {
            Map<String, Object> m = st.find("meeting", q.pathValue);
            if (m == null) {
                return ret("Null");
            }
            if (me.equals(Store.str(m.get("owner")))) {
                st.remove("meeting", m);
                return ret("ok");
            }
            Map<String, Object> fav = st.first("fav", "kind", "meeting", "owner", me, "relId", q.pathValue);
            if (fav == null) {
                return ret("unable");
            }
            st.remove("fav", fav);
            return ret("ok");
        }
        if (k.equals("GET v1/meeting/group")) {
            // grouplist "{0:12,1:34}": an index and a group id each; the groups' base info
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (String e : q.get("grouplist").replaceAll("[{}\\s]", "").split(",")) {
                Map<String, Object> g = group(e.substring(e.indexOf(':') + 1));
                if (g != null) {
                    l.add(groupItem(g));
                }
            }
            return packets(l, "XNS_GROUP", "FETCH_GROUP_BASEINFO");
        }
        if (k.equals("GET v1/meeting/{meetingid}")) {
            Map<String, Object> m = st.find("meeting", q.pathValue);
            if (m == null) {
                return ret("Empty");
            }
            Map<String, Object> d = new LinkedHashMap<String, Object>(m);
            d.put("isCollection", st.first("fav", "kind", "meeting", "owner", me, "relId", Store.str(m.get("id"))) == null ? "0" : "1");
            Map<String, Object> t = st.first("meeting/ticket", "owner", me, "meetingid", Store.str(m.get("id")));
            if (t != null) {
                d.put("m_szMajorTicketID", t.get("id"));
            }
            Map<String, Object> u = user(Store.str(m.get("owner")));
            if (u != null) {
                d.put("imsUserInfo", userKeys(u));
            }
            return st.typed(d, r.model);
        }
        if (k.equals("POST v1/meeting/ticket")) {
            Map<String, Object> m = st.find("meeting", q.get("meetingid"));
            if (m == null) {
                return error("not exist");
            }
            // a ticket named by ticketId is changed; otherwise one is added (under majorticketid for a second
            // person) unless the mobile already joined the meeting
            Map<String, Object> t = q.get("ticketId").length() > 0 ? st.find("meeting/ticket", q.get("ticketId"))
                    : st.first("meeting/ticket", "meetingid", Store.str(m.get("id")), "mobile", q.get("mobile"));
            if (t != null && q.get("ticketId").length() == 0) {
                Map<String, Object> out = ticket(t);
                out.put("ret", "Already Join");
                return out;
            }
            long over = Store.toLong(m.get("ticketOvertime"), 0);
            if (over > 0 && over < System.currentTimeMillis()) {
                return map("ret", "Time Out");
            }
            if (t == null) {
                t = st.add("meeting/ticket", formRecord(q), meId(q));
                t.put("code", String.valueOf(100000 + s.random.nextInt(900000)));
                t.put("userid", me);
                t.put("status", "0");
                t.put("signin", "0");
            } else {
                t.putAll(formRecord(q));
            }
            return ticket(t);
        }
        if (k.equals("GET v1/meeting/ticket/list") || k.equals("GET v1/meeting/ticket/list/{id}")) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> t : st.where("meeting/ticket", "owner", me)) {
                if (k.endsWith("{id}") && !q.pathValue.equals(Store.str(t.get("meetingid")))) {
                    continue;
                }
                l.add(ticket(t));
            }
            return l;
        }
        if (k.equals("GET v1/meeting/ticket") || k.equals("GET v1/meeting/member/{meetingid}")
                || k.equals("GET v1/meeting/signin")) {
            String mid = k.contains("{") ? q.pathValue : q.get("meetingid");
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> t : st.where("meeting/ticket", "meetingid", mid)) {
                boolean in = "1".equals(Store.str(t.get("signin")));
                if (k.endsWith("signin") && !in || k.contains("member") && "0".equals(q.get("type")) && in
                        || !Store.matches(t, map2("name", q.get("name")))) {
                    continue;
                }
                l.add(ticket(t));
            }
            return Store.page(l, q.query);
        }
        if (k.startsWith("GET v1/meeting/management/")) {
            // the organiser's views of a meeting's tickets
            String view = r.segs.length > 4 ? r.segs[3] : "";
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> t : st.where("meeting/ticket", "meetingid", q.pathValue)) {
                boolean in = "1".equals(Store.str(t.get("signin")));
                if (view.equals("signin") && !in || view.equals("unsignin") && in || view.equals("unsignup")
                        || view.equals("invitation") || view.equals("approved") && !"1".equals(Store.str(t.get("status")))) {
                    continue;
                }
                l.add(manage(t));
            }
            return l;
        }
        if (k.equals("GET v1/meeting/ticket/signin") || k.equals("GET v1/meeting/ticket/signin/independent")) {
            // independent: the holder of ticket "ticketid" scanned its meeting's sign-in QR code ("code")
            boolean own = k.endsWith("independent");
            Map<String, Object> t = own ? st.find("meeting/ticket", q.get("ticketid")) : st.first("meeting/ticket", "code", q.get("code"));
            Map<String, Object> m = t == null ? null : st.find("meeting", Store.str(t.get("meetingid")));
            if (own && (t == null || q.get("code").length() == 0)) {
                return error(t == null ? "Ticket Error" : "Code Null Error");
            }
            if (own && (m == null || !q.get("code").equals(Store.str(m.get("qrcode"))))) {
                return error("Code Error");
            }
            if (t == null || q.get("meetingid").length() > 0 && !q.get("meetingid").equals(Store.str(t.get("meetingid")))) {
                return error("票不存在");
            }
            t.put("signin", "1");
            t.put("signintime", String.valueOf(now()));
            t.put("placeid", q.get("placeid"));
            return ticket(t);
        }
        if (k.equals("GET v1/meeting/ticket/usercount")) {
            String mid = q.get("meetingid");
            List<Map<String, Object>> ts = st.where("meeting/ticket", "meetingid", mid);
            int in = 0;
            for (Map<String, Object> t : ts) {
                if ("1".equals(Store.str(t.get("signin")))) {
                    in++;
                }
            }
            Map<String, Object> m = st.find("meeting", mid);
            long end = m == null ? 0 : Store.toLong(m.get("endtime"), 0);
            return map("ret", "ok", "signupcount", String.valueOf(ts.size()), "checkcount", String.valueOf(ts.size()),
                    "uncheckcount", "0", "helpsignupcount", "0", "totalSigninCount", String.valueOf(in),
                    "todaysignincount", String.valueOf(in), "todayunsignincount", String.valueOf(ts.size() - in),
                    "invitationCount", "0", "invitationUnSignupCount", "0",
                    "meetingover", end > 0 && end < now() ? "1" : "0");
        }
        if (k.equals("GET v1/meeting/ticket/{id}")) {
            Map<String, Object> t = st.find("meeting/ticket", q.pathValue);
            if (t == null) {
                return ret("Empty");
            }
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : t.entrySet()) {
                p.put("ticket_" + e.getKey(), e.getValue());
            }
            p.put("ticket_ticketid", t.get("id"));
            return packet(p, null, null);
        }
        if (k.equals("POST v1/meeting/place")) {
            Map<String, Object> p = st.find("meeting/place", q.get("placeid"));
            if (p == null) {
                p = st.add("meeting/place", map("meetingId", q.get("meetingid"), "meetingid", q.get("meetingid")), meId(q));
            }
            p.put("name", q.get("placename"));
            return map("ret", "OK", "placeid", Store.str(p.get("id")));
        }
        if (k.equals("DELETE v1/meeting/place/{id}")) {
            Map<String, Object> p = st.find("meeting/place", q.pathValue);
            if (p == null) {
                return error("not exist");
            }
            st.remove("meeting/place", p);
            return map("ret", "OK", "placeid", q.pathValue);
        }
        if (k.equals("GET v1/meeting/QrCode/{meetingId}") || k.equals("PUT v1/meeting/QrCode/{meetingId}")) {
            Map<String, Object> m = st.find("meeting", q.pathValue.length() > 0 ? q.pathValue : q.get("meetingId"));
            if (m == null) {
                return ret("Empty");
            }
            if (r.verb.equals("PUT") || !m.containsKey("qrcode")) {
                m.put("qrcode", Long.toHexString(s.random.nextLong() & Long.MAX_VALUE));
            }
            return ret(Store.str(m.get("qrcode")));
        }
        if (k.equals("POST v1/user/businesCard")) {
            Map<String, Object> c = st.first("user/businesCard", "userid", q.get("userid"));
            if (c == null) {
                st.add("user/businesCard", formRecord(q), Store.toLong(q.get("userid"), 0));
            } else {
                c.putAll(formRecord(q));
            }
            return ret("Update Success");
        }
        if (k.equals("GET v1/user/businesCard/{userid}")) {
            Map<String, Object> c = st.first("user/businesCard", "userid", q.pathValue);
            if (c == null) {
                return ret("NoCard");
            }
            Map<String, Object> m = Store.strings(c);
            m.put("ret", "CardHave");
            return m;
        }
        if (k.equals("GET v1/user/businesCard") || k.equals("GET v1/meeting/ticket/myContacts")) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> c : st.coll("user/businesCard")) {
                String uid = Store.str(c.get("userid"));
                if (uid.equals(me) || k.endsWith("myContacts") && q.get("meetingid").length() > 0
                        && st.first("meeting/ticket", "meetingid", q.get("meetingid"), "owner", uid) == null) {
                    continue;
                }
                Map<String, Object> card = new LinkedHashMap<String, Object>(c);
                Map<String, Object> u = user(uid);
                if (u != null) {
                    card.put("imsUserInfo", userKeys(u));
                }
                l.add(st.typed(card, Store.modelClass("ImsUserInfoCard")));
            }
            return Store.page(l, q.query);
        }
        // services and orders
        if (k.equals("POST v1/sysOrder")) {
            for (Map<String, Object> o : st.where("sysOrder", "owner", me, "productId", q.get("productId"))) {
                if ("1".equals(Store.str(o.get("orderStatus"))) && "1".equals(Store.str(o.get("payStatus")))) {
                    return map("statue", "exist", "orderNo", Store.str(o.get("order_No")));
                }
            }
            Map<String, Object> o = st.add("sysOrder", formRecord(q), meId(q));
            String no = String.valueOf(System.currentTimeMillis()) + o.get("id");
            o.put("order_No", no);
            o.put("orderStatus", "1"); // 1/1: waiting for payment, as the app reads it
            o.put("payStatus", "1");
            o.put("commentStatus", "0");
            o.put("product_Name", q.get("productName"));
            o.put("product_Pic", q.get("productPic"));
            o.put("product_Id", q.get("productId"));
            o.put("amount", q.get("price"));
            return map("statue", "ok", "orderNo", no);
        }
        if (k.equals("GET v1/sysOrder/myOrder") || k.equals("GET v1/sysOrder/myServiceOrder")) {
            Map<String, String> f = q.all();
            List<Map<String, Object>> l = k.endsWith("myOrder") ? st.where("sysOrder", "owner", me)
                    : st.where("sysOrder", "agencyUserId", me);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : l) {
                Map<String, Object> v = new LinkedHashMap<String, Object>(o);
                v.put("order_Status", o.get("orderStatus"));
                v.put("pay_Status", o.get("payStatus"));
                v.put("comment_Status", o.get("commentStatus"));
                if (Store.matches(v, f)) {
                    out.add(v);
                }
            }
            return st.typedList(Store.page(out, q.query), r.model);
        }
        if (k.equals("PUT v1/sysOrder/{id}")) {
            Map<String, Object> o = st.find("sysOrder", q.pathValue);
            if (o == null) {
                return ret("not exist");
            }
            // the states the app moves an order through (cancel, confirm, complete, refuse); paying is billing's
            for (String f : new String[]{"orderStatus", "payStatus", "commentStatus"}) {
                if (q.get(f).length() > 0) {
                    o.put(f, q.get(f));
                }
            }
            return ret("ok");
        }
        if (k.equals("GET v2/fwtorder/status")) {
            Map<String, Object> o = st.find("sysOrder", q.get("orderid"));
            if (o == null) {
                o = st.first("sysOrder", "order_No", q.get("orderid"));
            }
            return o == null ? map("ret", "error") : map("ret", "ok", "status", Store.str(o.get("orderStatus")));
        }
        if (k.equals("POST Payment/OrderPayPingxxAPP")) {
            // a charge for the order (no "ret"): the app hands it to Ping++, which never pays; the order stays unpaid
            Map<String, Object> o = st.first("sysOrder", "order_No", q.get("orderid"));
            if (o == null) {
                return ret("not exist");
            }
            return map("id", "ch_" + o.get("id"), "object", "charge", "livemode", "false", "paid", "false",
                    "channel", "21".equals(q.get("type")) ? "wx" : "32".equals(q.get("type")) ? "alipay" : "",
                    "order_no", q.get("orderid"), "amount", Store.str(o.get("amount")), "currency", "cny",
                    "subject", Store.str(o.get("product_Name")));
        }
        if (k.equals("POST v1/pingpay/pay")) {
            return map("ret", "unpaid", "error", "unpaid");
        }
        if (k.equals("GET v2/fwtservice/{id}")) {
            return ret(st.first("fwagency", "owner", q.pathValue) != null
                    || user(q.pathValue) != null && "ok".equals(user(q.pathValue).get("isAgency")) ? "ok" : "no");
        }
        if (k.equals("POST v1/sysOrderComment") || k.equals("POST v2/fwtevaluation/")) {
            String oid = q.get("orderId").length() > 0 ? q.get("orderId") : q.get("orderid");
            if (st.first(r.coll, "owner", me, k.contains("Comment") ? "orderId" : "orderid", oid) != null) {
                return ret("exist");
            }
            st.add(r.coll, formRecord(q), meId(q));
            Map<String, Object> o = st.find("sysOrder", oid);
            if (o != null) {
                o.put("commentStatus", "1");
            }
            return ret("ok");
        }
        if (k.equals("POST v3/fwtorderDemand")) {
            if (st.first("fwtorderDemand", "owner", me, "demandid", q.get("demandid")) != null) {
                return ret("exist");
            }
            Map<String, Object> d = st.find("fwtdemand", q.get("demandid"));
            Map<String, Object> o = st.add("fwtorderDemand", formRecord(q), meId(q));
            o.put("status", "submit");
            o.put("userid", me);
            o.put("agencyid", me);
            o.put("demandName", d == null ? "" : d.get("title"));
            return ret("ok");
        }
        if (k.equals("GET v3/fwtorderDemand")) {
            // type 0: the orders I applied for; type 1: applications to my needs
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : st.coll("fwtorderDemand")) {
                String who = Store.str(o.get("1".equals(q.get("type")) ? "demanduserid" : "owner"));
                if (who.equals(me) && (q.get("status").length() == 0 || q.get("status").equals(Store.str(o.get("status"))))) {
                    l.add(o);
                }
            }
            return packets(Store.page(l, q.query), null, null);
        }
        if (k.equals("POST v1/live/reservation/{id}")) {
            Map<String, Object> live = st.find("live", q.pathValue);
            if (live == null) {
                return error("not exist");
            }
            Map<String, Object> res = st.first("live/reservation", "owner", me, "liveid", q.pathValue);
            if (res == null && !"0".equals(q.get("reservation"))) {
                st.add("live/reservation", map("liveid", q.pathValue, "mobile", q.get("mobile")), meId(q));
            } else if (res != null && "0".equals(q.get("reservation"))) {
                st.remove("live/reservation", res);
            }
            int n = st.where("live/reservation", "liveid", q.pathValue).size();
            live.put("reservationNum", String.valueOf(n));
            Map<String, Object> m = ret("ok");
            m.put("reservationNum", (double) n);
            return m;
        }
        if (k.equals("POST v1/pingpay/red")) {
            Map<String, Object> red = st.find("pingpay", q.get("id"));
            if (red == null) {
                return error("not exist");
            }
            if (st.first("pingpay/red", "owner", me, "redid", q.get("id")) != null) {
                return ret("exist");
            }
            st.add("pingpay/red", map("redid", q.get("id"), "nickname", q.get("nickname")), meId(q));
            return map("ret", "ok", "money", "0");
        }
        if (k.equals("GET v1/oa/admin")) {
            Map<String, Object> u = user(me);
            return map("ret", u == null ? "0" : Store.str(u.get("oaadmin")).length() == 0 ? "0" : Store.str(u.get("oaadmin")),
                    "count", String.valueOf(st.where("oa", "owner", me).size()));
        }
        if (k.equals("POST v1/oa/signin")) {
            Map<String, Object> rec = st.add("oa", formRecord(q), meId(q));
            Map<String, Object> u = user(me);
            rec.put("name", u == null ? "" : u.get("nickname"));
            return map("ret", "ok", "count", String.valueOf(st.where("oa", "owner", me).size()));
        }
        if (k.equals("GET v1/oa/list") && me.length() > 0 && !q.query.containsKey("name")) {
            return st.typedList(Store.page(st.where("oa", "owner", me), q.query), r.model);
        }
        if (k.equals("GET v1/oa/footprint")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : st.where("oa", "owner", me)) {
                if (new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(Store.toLong(o.get("createtime"), 0)))
                        .equals(q.get("year") + "-" + q.get("month"))) {
                    l.add(o);
                }
            }
            return st.typedList(l, r.model);
        }
        if (k.equals("GET v1/expert/{id}")) {
            // an expert by its id, or by its user's id (the favourites list knows only that)
            Map<String, Object> e = st.find("expert", q.pathValue);
            if (e == null) {
                e = st.first("expert", "userid", q.pathValue);
            }
            if (e == null) {
                return ret("Empty");
            }
            Map<String, Object> d = st.typed(e, r.model);
            d.put("m_ulIsCollection", st.first("fav", "kind", "expert", "owner", me, "relId", Store.str(d.get("m_ulExpertID"))) == null ? 0 : 1);
            return d;
        }
        if (k.equals("GET v1/technology/Supply/{id}") || k.equals("GET v1/technology/Demand/{id}")) {
            Map<String, Object> t = st.find(r.coll, q.pathValue);
            Map<String, Object> u = t == null ? null : user(Store.str(t.get("owner")));
            if (u != null) {
                Map<String, Object> d = new LinkedHashMap<String, Object>(t);
                d.put("imsUserInfo", userKeys(u)); // the detail shows its publisher
                return st.typed(d, r.model);
            }
        }
        if (k.equals("POST Search/SearchService")) {
            List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
            // type meeting searches the meetings: each as a search row (BaseId its id, ImagePath its banner)
            boolean meet = "meeting".equals(q.get("type"));
            // type fuwu searches the services (field FwService), else the service organisations, as search rows too
            String fw = !"fuwu".equals(q.get("type")) ? null : "FwService".equals(q.get("field")) ? "fwservice" : "fwagency";
            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>(st.coll(meet ? "meeting" : fw != null ? fw : "news"));
            int news = records.size(); // the interpretations (news/read) follow the news, as ZcRead rows that open them
            if (!meet && fw == null) {
                records.addAll(st.coll("news/read"));
            }
            for (int i = 0; i < records.size(); i++) {
                Map<String, Object> n = records.get(i);
                boolean read = i >= news;
                // a news record is a policy row (field ShenBao for 申报快讯, else Policy) unless it is a search row (Name) itself
                Map<String, Object> v = st.typed(n, Store.modelClass("ImsNews"));
                Map<String, Object> row = !meet && fw == null ? n.containsKey("Name") ? new LinkedHashMap<String, Object>(n)
                        : map("BaseId", v.get("m_szNewsID"), "Name", v.get("m_szTitle"), "ImagePath", v.get("m_szPic"), "UpdateTime", v.get("m_ulDate"),
                        "Type", "zhengce", "Field", read ? "ZcRead" : "申报快讯".equals(n.get("newstype")) ? "ShenBao" : "Policy", "m_ulIsCollection",
                        read && st.first("fav", "kind", "news/read", "owner", me, "relId", Store.str(v.get("m_szNewsID"))) != null ? "1" : "0")
                        : map("BaseId", n.get("id"), "Name", n.containsKey("name") ? n.get("name") : n.get("agencyname"),
                            "ImagePath", n.get("banner"), "UpdateTime", n.get("starttime"), "Type", q.get("type"), "Field", q.get("field"), "m_ulIsCollection",
                            st.first("fav", "kind", "meeting", "owner", me, "relId", Store.str(n.get("id"))) == null ? "0" : "1");
                String nField = Store.str(row.get("Field")); // a field asked for (ShenBao, ZcRead) keeps to it
                String nType = Store.str(row.get("Type")); // so does a type asked for (shuangchuangxm, zhengce)
                if (Store.matches(n, map2("keyword", q.get("keyword"))) && (nField.isEmpty() || q.get("field").isEmpty() || nField.equals(q.get("field")))
                        && (nType.isEmpty() || Store.str(q.get("type")).isEmpty() || nType.equals(q.get("type")))) {
                    // the row's time in seconds, as the rows' adapters read it (milliseconds cut; none: the record's create time)
                    String t = Store.str(row.get("UpdateTime")).replaceAll("[^0-9]", "");
                    t = t.isEmpty() ? Store.str(n.get("createtime")) : t;
                    row.put("UpdateTime", t.length() > 11 ? t.substring(0, t.length() - 3) : t);
                    hits.add(row);
                }
            }
            int size = Math.max(1, Store.toInt(q.get("size"), 10));
            int index = Math.max(1, Store.toInt(q.get("index"), 1));
            int from = Math.min(hits.size(), (index - 1) * size);
            List<Object> datas = new ArrayList<Object>();
            for (Map<String, Object> n : hits.subList(from, Math.min(hits.size(), from + size))) {
                datas.add(st.typed(n, Store.modelClass("ImsNewsWebDatas")));
            }
            return map("status", true, "message", "", "pageIndex", index, "pageSize", size, "dataCount", hits.size(),
                    "dataStart", from, "dataSize", datas.size(), "pageCount", (hits.size() + size - 1) / size,
                    "datas", map("datas", datas));
        }
        if (k.equals("GET v1/news/read/{id}")) {
            // an interpretation, with whether the caller has it among the favourites
            Map<String, Object> n = st.find("news/read", q.pathValue);
            if (n == null) {
                return ret("Empty");
            }
            Map<String, Object> d = st.typed(n, r.model);
            d.put("m_ulIsCollection", st.first("fav", "owner", me, "relId", q.pathValue) == null ? 0 : 1);
            return d;
        }
        if (k.equals("GET v1/news/{id}")) {
            Map<String, Object> n = st.find("news", q.pathValue);
            if (n == null) {
                return ret("Empty");
            }
            Map<String, Object> d = new LinkedHashMap<String, Object>(n);
            d.put("m_ulIsCollection", st.first("fav", "kind", "news", "owner", me, "relId", Store.str(n.get("id"))) == null ? "0" : "1");
            List<Object> related = new ArrayList<Object>();
            Class<?> c = Store.modelClass("ImsNews");
            for (Map<String, Object> o : st.coll("news")) {
                if (o != n && Store.str(o.get("type")).equals(Store.str(n.get("type"))) && related.size() < 5) {
                    related.add(st.typed(o, c));
                }
            }
            return map("news", st.typed(d, c), "related", related);
        }
        if (k.equals("DELETE v1/policyalert/{szAlertID}")) {
            // the app names a project subscription by its policy id; the reply packet carries it
            Map<String, Object> a = st.first("policyalert", "owner", me, "policyid", q.pathValue);
            if (a == null) {
                return ret("not exist");
            }
            st.remove("policyalert", a);
            return packet(map("ret", "ok", "policyid", q.pathValue), null, null);
        }
        if (k.equals("POST v1/newsalert") || k.equals("POST v1/policyalert")) {
            Map<String, Object> a = st.add(r.coll, formRecord(q), meId(q));
            a.put("userid", me);
            a.put("addtime", String.valueOf(now()));
            if (k.endsWith("policyalert")) {
                return packet(a, null, null);
            }
            return st.typedList(Collections.singletonList(a), r.model); // the alert just added
        }
        if (k.equals("GET v1/newsalert") || k.equals("GET v1/policyalert")) {
            return list(r, st.where(r.coll, "owner", me));
        }
        if (k.equals("GET v1/news/newsalert/list/{alertid}")) {
            Map<String, Object> a = st.find("newsalert", q.pathValue);
            if (a == null) {
                return new ArrayList<Object>();
            }
            Map<String, String> f = new LinkedHashMap<String, String>();
            for (String key : new String[]{"type", "place", "department", "province", "city", "district"}) {
                f.put(key, Store.str(a.get(key)));
            }
            List<Map<String, Object>> l = st.query("news", f, 0);
            return st.typedList(Store.page(l, q.query), r.model);
        }
        if (k.equals("GET v1/meeting") && q.query.containsKey("key")) {
            // the meeting search reads packets; the meeting list (same path) reads typed meetings
            return packets(st.query("meeting", q.query, 0), null, null);
        }
        if (k.equals("GET v1/news/top") || k.equals("GET v1/technology/Supply") || k.equals("GET v1/technology/Demand")) {
            q.query.remove("type"); // these lists' type names the list (the subscriptions covered, cg/xq), not a record's type
        }
        if (k.equals("GET v2/zwt/markanalysis/markvalue")) {
            q.query.remove("areaid"); // lists of the areas and keywords asked for; each row names its own
            q.query.remove("keywordid");
        }
        if (k.equals("GET v1/zwt/myconcern/list")) {
            q.query.put("newstype", q.get("type")); // the decision list's type is the kind a news record holds as its newstype
            q.query.remove("type");
        }
        if (k.equals("GET v1/fwservice")) {
            q.query.put("publishtype", q.get("status")); // the list's status is the publishtype a service was given
            q.query.remove("status");
        }
        if (k.equals("GET v1/fwservice/{id}")) {
            Map<String, Object> sv = st.find("fwservice", q.pathValue);
            Map<String, Object> kind = sv == null ? null : st.find("syscode", Store.str(sv.get("kind1")));
            if (kind != null) {
                sv.put("kindFirst", kind); // the detail nests the service's kind
            }
        }
        if ((k.equals("GET v1/fwservice") || k.equals("GET v1/fwagency")) && q.get("order").matches("[1-6]")) {
            // the lists' sort codes: good rate (organisations 1 high first, 2 low first; services 3 low first,
            // 4 high first), deals made (services 5 few first, 6 many first)
            final String key = q.get("order").compareTo("5") >= 0 ? "exchange" : "goodrate";
            final int dir = q.get("order").matches("[146]") ? -1 : 1;
            Map<String, String> f = q.all();
            f.remove("startrow");
            f.remove("rowcount");
            List<Map<String, Object>> l = st.query(r.coll, f, 0);
            Collections.sort(l, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return dir * Double.compare(num(a.get(key)), num(b.get(key)));
                }

                private double num(Object o) {
                    try {
                        return Double.parseDouble(Store.str(o));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            });
            return list(r, Store.page(l, q.query));
        }
        if (k.equals("GET v3/fwtagency/service/{id}")) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> sv : st.coll("fwservice")) {
                if (q.pathValue.equals(Store.str(sv.get("agencyid"))) || q.pathValue.equals(Store.str(sv.get("owner")))) {
                    l.add(sv);
                }
            }
            return packets(Store.page(l, q.query), null, null);
        }
        if (k.equals("GET v1/sysOrderComment/getCommentsBySeviceId")) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> c : st.coll("sysOrderComment")) {
                Map<String, Object> o = st.find("sysOrder", Store.str(c.get("orderId")));
                // the rating tabs' merit "1", "2", "3" (good, middle, bad) from the service stars, graded as evaluationcount does
                long rank = Store.toLong(c.get("rank1"), 0);
                String merit = rank >= 4 ? "1" : rank == 3 ? "2" : "3";
                if (o != null && q.get("serviceId").equals(Store.str(o.get("productId")))
                        && (q.get("merit").length() == 0 || q.get("merit").equals(merit))) {
                    Map<String, Object> v = new LinkedHashMap<String, Object>(c);
                    v.put("amount", o.get("amount"));
                    v.put("comment_Date", c.get("createtime"));
                    Map<String, Object> u = user(Store.str(c.get("owner")));
                    v.put("username", u == null ? "" : u.get("nickname"));
                    l.add(v);
                }
            }
            Map<String, Object> out = map("orderComment", Store.page(l, q.query));
            return st.typed(out, r.model);
        }
        if (k.equals("GET v2/fwtevaluation/evaluationcount")) {
            int all = 0;
            int good = 0;
            int mid = 0;
            for (Map<String, Object> e : st.where("fwtevaluation", "serviceid", q.get("serviceid"))) {
                long merit = Store.toLong(e.get("merit"), 0);
                all++;
                if (merit >= 4) {
                    good++;
                } else if (merit == 3) {
                    mid++;
                }
            }
            return packet(map("countall", String.valueOf(all), "countgood", String.valueOf(good), "countmiddle",
                    String.valueOf(mid), "countbad", String.valueOf(all - good - mid)), null, null);
        }
        if (k.equals("GET v1/policy")) {
            long from = Store.toLong(q.get("starttime"), Long.MIN_VALUE);
            long to = Store.toLong(q.get("endtime"), Long.MAX_VALUE);
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> n : st.coll("policy")) {
                if (Store.toLong(n.get("starttime"), 0) <= to && Store.toLong(n.get("endtime"), Long.MAX_VALUE) >= from) {
                    l.add(n);
                }
            }
            return st.typedList(l, r.model);
        }
        if (k.equals("GET ReportServer")) {
            // the report server is not to be had: a plain page naming the report asked for (formlet)
            String name = q.get("formlet").replace("&", "&amp;").replace("<", "&lt;");
            BackendServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><h3>报表 " + name + "</h3><p>报表服务器不可用（后端替身）。</p></body></html>").getBytes(BackendServer.UTF8));
            return SENT;
        }
        return null;
    }

    private static Map<String, String> map2(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A meeting ticket with its meeting nested as the app reads it. */
    private Map<String, Object> ticket(Map<String, Object> t) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(t);
        out.put("majorTicketid", Store.str(t.get("majorticketid")));
        out.put("isSignin", Store.str(t.get("signin")));
        out.put("m_szCode", Store.str(t.get("code")));
        out.put("m_ulSignin", Store.str(t.get("signin")));
        out.put("m_ulTicketMeetingID", Store.str(t.get("meetingid")));
        out.put("m_szTicketName", Store.str(t.get("name")));
        Map<String, Object> m = st.find("meeting", Store.str(t.get("meetingid")));
        if (m != null) {
            out.put("meeting", m);
            out.put("m_imsMeeting", m);
        }
        return st.typed(out, Store.modelClass("ImsMeetingTicket"));
    }

    /** A meeting ticket as the organiser's lists read it (MeetingManage). */
    private Map<String, Object> manage(Map<String, Object> t) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(t);
        String s = Store.str(t.get("status"));
        // a ticket's status (0 not checked yet, 1 approved, 2 refused) and sign-in as MeetingManage's
        // (1 waiting for checking, 2 waiting for sign-in, 3 signed in, -1 refused)
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        out.put("status", "1".equals(Store.str(t.get("signin"))) ? "3" : "1".equals(s) ? "2" : "2".equals(s) ? "-1" : "1");
        out.put("signupTime", f.format(new java.util.Date(Store.toLong(t.get("createtime"), 0))));
        if (t.get("signintime") != null) {
            out.put("signinTime", f.format(new java.util.Date(Store.toLong(t.get("signintime"), 0) * 1000)));
        }
        return st.typed(out, Store.modelClass("MeetingManage"));
    }

    // ---- favourites ----

    private Object favourite(BackendServer.Route r, BackendServer.Req q) {
        String kind = r.coll.substring(4);
        String me = me(q);
        String category = q.get("category");
        if (r.verb.equals("POST")) {
            String rel = "";
            for (String k : REL_KEYS) {
                if (q.get(k).length() > 0) {
                    rel = q.get(k);
                    break;
                }
            }
            if (me.length() == 0 || rel.length() == 0) {
                return error("not logged in");
            }
            if (!st.where("fav", "kind", kind, "owner", me, "relId", rel).isEmpty()) {
                return ret("exist");
            }
            st.add("fav", map("kind", kind, "relId", rel, "category", category, "type", q.get("type")), Store.toLong(me, 0));
            return ret("ok");
        }
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : st.where("fav", "owner", me)) {
            // one favourites store: the list (kind sys) holds the news favourites too
            boolean same = kind.equals(Store.str(f.get("kind"))) || kind.equals("sys") && "news".equals(f.get("kind"));
            if (same && (category.length() == 0 || category.equals(Store.str(f.get("category"))))) {
                mine.add(f);
            }
        }
        if (r.verb.equals("DELETE")) {
            List<String> which = new ArrayList<String>();
            if (q.pathValue.length() > 0) {
                which.add(q.pathValue);
            }
            which.addAll(ids(q.get("ids")));
            for (String k : REL_KEYS) {
                if (q.query.containsKey(k)) {
                    which.add(q.query.get(k));
                }
            }
            boolean all = r.path.endsWith("all") || r.path.endsWith("alldel");
            int n = 0;
            // a favourite named by its relId in the path goes whatever its kind
            for (Map<String, Object> f : all || q.pathValue.length() == 0 ? mine : st.where("fav", "owner", me)) {
                if (all || which.contains(Store.str(f.get("relId"))) || which.contains(Store.str(f.get("id")))) {
                    st.remove("fav", f);
                    n++;
                }
            }
            return n == 0 && !all ? ret("not exist") : ret("ok");
        }
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : Store.page(mine, q.query)) {
            Map<String, Object> item = st.findAny(Store.str(f.get("relId")));
            if (item == null) {
                continue;
            }
            Map<String, Object> v = new LinkedHashMap<String, Object>(item);
            for (String c : new String[]{"isCollection", "m_ulIsCollection", "iscollection"}) {
                v.put(c, "1");
            }
            v.put("rel_Id", f.get("relId"));
            v.put("m_szRelId", f.get("relId"));
            if ("ImsCollect".equals(r.model)) {
                // a news favourite is listed as a policy (政策)
                out.add(map("value", st.typed(v, Store.modelClass("ImsCollectValue")), "category", "news".equals(f.get("kind")) ? "政策" : Store.str(f.get("category")),
                        "relId", Store.str(f.get("relId")), "createtime", Store.str(f.get("createtime"))));
            } else {
                items.add(v);
            }
        }
        if ("ImsCollect".equals(r.model)) {
            return out;
        }
        if (r.kind.equals("CMD")) {
            return packets(items, null, null);
        }
        return st.typedList(items, r.model);
    }

    // ---- every other endpoint ----

    private Object generic(BackendServer.Route r, BackendServer.Req q) {
        long owner = (r.path.contains("/my") || r.path.endsWith("mine") || r.path.contains("myconcern")
                || r.coll.startsWith("jifen")) && !r.coll.equals("news") ? meId(q) : 0;
        if (r.verb.equals("GET")) {
            Map<String, String> f = q.all();
            String pname = "";
            for (String p : q.path.keySet()) {
                pname = p;
            }
            if (r.kind.equals("TOBJ") || r.kind.equals("MAP") || pname.equalsIgnoreCase("id") || pname.equals("baseId")) {
                Map<String, Object> rec = pname.length() > 0 ? st.find(r.coll, q.pathValue) : null;
                if (rec == null && pname.length() == 0) {
                    List<Map<String, Object>> l = st.query(r.coll, f, owner);
                    rec = l.isEmpty() ? null : l.get(0);
                }
                if (rec == null && pname.length() > 0 && !r.kind.equals("TOBJ") && !r.kind.equals("MAP")) {
                    f.put(pname, q.pathValue);
                    return list(r, st.query(r.coll, f, owner));
                }
                if (rec == null) {
                    return ret("Empty");
                }
                if (r.kind.equals("TOBJ")) {
                    return st.typed(rec, r.model);
                }
                if (r.kind.equals("MAP")) {
                    Map<String, Object> m = Store.strings(rec);
                    if (!m.containsKey("ret")) {
                        m.put("ret", "ok");
                    }
                    return m;
                }
                return list(r, Collections.singletonList(rec));
            }
            if (pname.length() > 0) {
                f.put(pname, q.pathValue);
            }
            return list(r, st.query(r.coll, f, owner));
        }
        if (r.verb.equals("DELETE")) {
            Map<String, Object> rec = q.pathValue.length() > 0 ? st.find(r.coll, q.pathValue) : null;
            for (int i = 0; rec == null && i < DEL_KEYS.length; i++) {
                rec = st.find(r.coll, q.get(DEL_KEYS[i]));
            }
            if (rec == null) {
                return ret("not exist");
            }
            st.remove(r.coll, rec);
            return ret(r.literal);
        }
        // POST / PUT: update the record the request names, else add one
        Map<String, Object> rec = formRecord(q);
        if (q.get("deadlinedate").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            // a deadline picked as a date is kept in seconds, as the models read it
            rec.put("deadlinedate", String.valueOf(java.sql.Date.valueOf(q.get("deadlinedate")).getTime() / 1000));
        }
        Map<String, Object> old = q.pathValue.length() > 0 ? st.find(r.coll, q.pathValue) : null;
        if (old == null && rec.get("id") != null) {
            old = st.find(r.coll, Store.str(rec.get("id")));
        }
        if (old == null && r.verb.equals("PUT")) {
            return ret("not exist");
        }
        if (old != null) {
            if (r.path.contains("submit")) {
                old.put("publishtype", "02"); // submitted: checking
            }
            rec.remove("id");
            old.putAll(rec);
            rec = old;
        } else {
            if ("".equals(rec.get("id"))) {
                rec.remove("id");
            }
            String sub = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (!r.coll.endsWith(sub) && !sub.startsWith("{")) {
                rec.put("kind", sub);
            }
            for (int i = 0; i < TECH_TYPES.length; i += 2) {
                if (r.path.equals("v1/technology/" + TECH_TYPES[i])) {
                    rec.put("type", TECH_TYPES[i + 1]);
                }
            }
            rec = st.add(r.coll, rec, meId(q));
            if (!rec.containsKey("uid")) {
                rec.put("uid", rec.get("id"));
            }
            if (r.coll.equals("fwtdemand")) {
                rec.put("demandid", rec.get("id"));
            }
            if (!rec.containsKey("userid") && meId(q) != 0) {
                rec.put("userid", me(q));
            }
        }
        if (r.kind.equals("CMD")) {
            return packet(rec, null, null);
        }
        if (r.kind.equals("TLIST")) {
            return st.typedList(st.where(r.coll, "owner", me(q)), r.model);
        }
        if (r.kind.equals("TOBJ")) {
            return st.typed(rec, r.model);
        }
        return map("ret", r.literal, "id", Store.str(rec.get("id")));
    }

    private Object list(BackendServer.Route r, List<Map<String, Object>> l) {
        if (r.kind.equals("TLIST")) {
            return st.typedList(l, r.model);
        }
        if (r.kind.equals("OLIST")) {
            return new ArrayList<Object>(l);
        }
        if (r.kind.equals("CMDX") && r.model.contains("/")) {
            String[] xc = r.model.split("/");
            return packets(l, xc[0], xc[1]);
        }
        return packets(l, null, null);
    }

    // ---- stored files ----

    void serveFile(HttpExchange ex, BackendServer.Req q, String rest) throws IOException {
        String id = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        int start = 0;
        int end = -1;
        if (q.range != null && q.range.startsWith("bytes=")) {
            String[] p = q.range.substring(6).split("-", -1);
            start = (int) Store.toLong(p[0], 0);
            end = p.length > 1 && p[1].length() > 0 ? (int) Store.toLong(p[1], -1) : -1;
        }
        sendBytes(ex, s.blob(id), start, end);
    }

    /** The bytes from start to end (inclusive; -1 = to the end), or 404 when there are none. */
    private static void sendBytes(HttpExchange ex, byte[] data, int start, int end) throws IOException {
        if (data == null) {
            BackendServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int from = Math.max(0, Math.min(start, data.length));
        int to = end < 0 ? data.length : Math.min(data.length, end + 1);
        int len = Math.max(0, to - from);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0 || to < data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(from > 0 || to < data.length ? 206 : 200, len == 0 ? -1 : len);
        OutputStream os = ex.getResponseBody();
        os.write(data, from, len);
        os.close();
    }
}
