/*
 * Stand-in for the app's backend, which can't be had here. Written from the app's callers (the api/
 * loaders and the code that reads their answers). HTTPS on the loopback address, port 443, answering
 * api.service.example, api.item-alerts.example and api.lanvevio.net alike. All state is in memory,
 * kept per caller (the user of the fmwAccessToken header, else the deviceid header); the items come
 * from catalog.json, listed "hours" before the server started.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    static final long DAY = 86400;
    static final int SAMPLE = 1500; // the catalog samples the markets: one item in it for this many listings there
    static final String IMG = "https://api.service.example/img/";
    static final String NOT_SIGNED_IN = "ログインしていません。", NOT_FOUND = "指定されたデータが見つかりません。";
    static final String[] CONDITIONS = {"", "新品、未使用", "未使用に近い", "目立った傷や汚れなし", "やや傷や汚れあり", "傷や汚れあり", "全体的に状態が悪い"};
    static final String[] QUERY = {"kws", "kwes", "nickname", "nicknameExs", "sve", "pmin", "pmax", "itemStatuses", "freeShipping"};
    static HttpsServer server;
    static final List<JSONObject> catalog = new ArrayList<>();
    static final Map<String, String> deviceIds = new HashMap<>();          // id a device sent -> id issued to it
    static final Map<String, JSONObject> accounts = new LinkedHashMap<>(); // "service:userId" -> account
    static final Map<String, JSONObject> sessions = new HashMap<>();       // access token -> {uid, service, userId, rt, expire}
    static final Map<String, JSONObject> refreshTokens = new HashMap<>();
    static final Map<String, String> deviceTokens = new HashMap<>();       // push token -> caller
    static final Map<String, List<JSONObject>> lists = new HashMap<>();    // caller/kind -> watches, searches, likes, ...
    static final Map<String, JSONObject> timeline = new LinkedHashMap<>(); // caller/watch seq/iid -> {seq, deleted}
    static final List<JSONObject> reports = new ArrayList<>(), logs = new ArrayList<>();
    static long counter;
    // The request being answered; requests are answered one at a time.
    static Map<String, String> p;
    static JSONObject session;
    static String caller;

    public static synchronized void start() {
        if (server != null) return;
        try {
            catalog.clear();
            JSONArray items = new JSONObject(read(StubServer.class.getResourceAsStream("/stubserver/catalog.json"))).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                int copies = it.optInt("copies");
                for (int n = copies > 0 ? 1 : 0; n <= copies; n++) { // copies: n listings <id>-<n>, each an hour older
                    JSONObject c = n == 0 ? it : new JSONObject(it.toString()).put("id", it.getString("id") + "-" + n).put("hours", it.getDouble("hours") + n);
                    catalog.add(c.put("iid", c.getString("sv") + "-" + c.getString("id")).put("modified", now() - (long) (c.getDouble("hours") * 3600)));
                }
            }
            char[] pass = "stubpass".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine(); // sets up the JDK's TLS tables now, before Robolectric adds its own security provider
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        if (path.startsWith("/img/")) { // item pictures: a square of one colour per name
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, path.hashCode() | 0x404040);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            out = png.toByteArray();
            type = "image/png";
        } else {
            JSONObject res;
            synchronized (StubServer.class) {
                try {
                    res = answer(ex, path);
                } catch (IllegalArgumentException e) {
                    res = err(400, e.getMessage());
                } catch (Exception e) {
                    res = err(500, String.valueOf(e));
                }
            }
            code = Integer.parseInt(res.optString("status"));
            out = res.toString().getBytes(StandardCharsets.UTF_8);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, head ? -1 : out.length);
        if (!head) ex.getResponseBody().write(out);
        ex.close();
    }

    static JSONObject answer(HttpExchange ex, String path) throws Exception {
        p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery());
        form(read(ex.getRequestBody()));
        String token = ex.getRequestHeaders().getFirst("fmwAccessToken"), device = ex.getRequestHeaders().getFirst("deviceid");
        String route = path.replaceFirst("^/[a-z]+-api/", ""), kind = route.substring(0, Math.max(0, route.indexOf('/')));
        long now = now();
        session = token == null || token.isEmpty() ? null : sessions.get(token);
        if (token != null && !token.isEmpty() && !route.equals("user/accessToken") && (session == null || session.getLong("expire") < now))
            return err(401, "ログインの有効期限が切れました。もう一度ログインしてください。");
        caller = session != null ? "user:" + session.getString("uid") : "device:" + deviceIds.getOrDefault(device, device);
        switch (route) {
            case "user/deviceid": {
                String tmp = ex.getRequestHeaders().getFirst("deviceidNew");
                String id = deviceIds.containsKey(tmp) ? deviceIds.get(tmp) : deviceIds.get(device);
                if (id == null) id = "DEV-" + UUID.randomUUID();
                deviceIds.put(need(device, "deviceid"), id);
                if (tmp != null) deviceIds.put(tmp, id);
                return ok("deviceid", id);
            }
            case "user/account": {
                String[] who = who(arg("accessToken"));
                int service = num("tokenService", 1);
                boolean spare = "true".equals(p.get("asSpareAccount"));
                if (spare && session == null) return err(400, NOT_SIGNED_IN);
                String key = service + ":" + who[0];
                JSONObject acc = accounts.get(key);
                if (acc == null) accounts.put(key, acc = obj("accountId", "A" + ++counter, "service", service, "userId", who[0], "name", who[2], "email", who[1], "created", now));
                if (spare || !acc.has("uid")) acc.put("uid", spare ? session.getString("uid") : "U" + ++counter);
                acc.put("modified", now);
                return ok("tokenInfo", login(acc.getString("uid"), service, who[0], null));
            }
            case "user/accessToken": {
                JSONObject s = refreshTokens.get(arg("refreshToken"));
                if (s == null) return err(400, "refreshToken が無効です。");
                JSONObject info = login(s.getString("uid"), s.getInt("service"), s.getString("userId"), s.getString("rt"));
                info.remove("refreshToken");
                return ok("tokenInfo", info);
            }
            case "user/profiles": {
                if (session == null) return ok("uid", caller.substring(7), "currentLoginService", 0, "accounts", new JSONArray()); // a guest: its device's id, no accounts
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject a : accounts.values()) if (a.getString("uid").equals(session.getString("uid"))) mine.add(a);
                boolean linked = accounts.containsKey(session.getInt("service") + ":" + session.getString("userId"));
                return ok("uid", session.getString("uid"), "currentLoginService", session.getInt("service"),
                        "currentLoginUserId", linked ? session.getString("userId") : null, "accounts", mine);
            }
            case "user/logout": {
                if (session == null) return err(400, NOT_SIGNED_IN);
                String rt = session.getString("rt");
                sessions.values().removeIf(s -> rt.equals(s.optString("rt")));
                refreshTokens.remove(rt);
                return ok();
            }
            case "user/release":
                if (session == null) return err(400, NOT_SIGNED_IN);
                if (accounts.remove(session.getInt("service") + ":" + session.getString("userId")) == null) return err(404, NOT_FOUND);
                return ok("successMessage", "アカウント連携を解除しました。");
            case "user/log/openAlert":
            case "user/log/receiveAlert":
                logs.add(obj("caller", caller, "type", route.substring(9), "wSeq", p.get("wSeq"), "tSeq", p.get("tSeq"), "at", now));
                return ok();
            case "other/devicetoken/regist":
                deviceTokens.put(arg("devicetoken"), caller);
                return ok();
            case "other/devicetoken/check":
                if ("true".equals(p.get("allDevice")) ? deviceTokens.containsValue(caller) : caller.equals(deviceTokens.get(arg("devicetoken"))))
                    return ok();
                return err(404, "通知先が登録されていません。");
            case "other/devicetoken/delete":
                return deviceTokens.remove(arg("devicetoken")) != null ? ok() : err(404, NOT_FOUND);
            case "like/save": {
                List<JSONObject> likes = rows("like");
                JSONObject old = findLike(likes, arg("service"), arg("itemid"));
                likes.remove(old);
                JSONObject like = obj("likeId", old != null ? old.getString("likeId") : "L" + ++counter, "uid", session != null ? session.getString("uid") : caller,
                        "service", p.get("service"), "itemid", p.get("itemid"), "created", now, "title", p.get("title"), "imgUrl", p.get("imgUrl"),
                        "price", num("price"), "salesStatus", num("salesStatus"));
                likes.add(like);
                return ok("like", like);
            }
            case "like/delete":
                return rows("like").remove(findLike(rows("like"), arg("service"), arg("itemid"))) ? ok() : err(404, NOT_FOUND);
            case "like/list":
                return ok("likeList", page(newestFirst(rows("like")), num("from", 0), num("count", 100)));
            // In the official search API an item is its marketplace (sv) and that marketplace's own id (iid):
            // the app builds the marketplace link from them.
            case "search/official/search": {
                JSONObject q = new JSONObject(p);
                List<JSONObject> hits = matching(q), list = new ArrayList<>();
                Comparator<JSONObject> newest = (a, b) -> Long.compare(b.optLong("modified"), a.optLong("modified"));
                String sort = p.containsKey("sort") ? p.get("sort") : "new";
                hits.sort(sort.equals("old") ? newest.reversed()
                        : sort.equals("cheap") ? Comparator.comparingInt(a -> a.optInt("price"))
                        : sort.equals("expensive") ? Comparator.comparingInt(a -> -a.optInt("price"))
                        : sort.equals("like") ? Comparator.<JSONObject>comparingInt(a -> -a.optInt("likes")).thenComparing(newest)
                        : sort.equals("score") ? Comparator.<JSONObject>comparingInt(a -> -score(a, q)).thenComparing(newest) : newest);
                String sv = p.get("sv");
                int size = "mercari".equals(sv) ? 48 : "otamart".equals(sv) ? 60 : "yauc".equals(sv) ? 50 : 40;
                for (JSONObject it : page(hits, p.containsKey("start") ? num("start", 0) : (num("page", 1) - 1) * size, size))
                    list.add(obj("iid", it.getString("id"), "itemid", it.getString("id"), "sv", it.getString("sv"), "title", it.getString("title"),
                            "price", it.getInt("price"), "soldout", it.getBoolean("sold"), "freeShipping", it.getBoolean("free"),
                            "imgUrl", images(it).get(0), "likeCount", it.getInt("likes"), "itemUrl", url(it)));
                return ok("list", list);
            }
            case "search/official/item":
                for (JSONObject it : catalog)
                    if (it.getString("id").equals(arg("iid")) && (!p.containsKey("sv") || it.getString("sv").equals(p.get("sv"))))
                        return ok("item", obj("brand", it.optString("brand", null), "commentCount", it.getInt("comments"), "created", it.getLong("modified"),
                                "description", desc(it), "freeShipping", it.getBoolean("free"), "iid", it.getString("id"), "imgUrlList", images(it),
                                "itemid", it.getString("id"), "itemUrl", url(it), "likeCount", it.getInt("likes"), "nickname", it.getString("nick"),
                                "price", it.getInt("price"), "quality", CONDITIONS[it.getInt("cond")], "size", it.optString("size", null),
                                "soldout", it.getBoolean("sold"), "sv", it.getString("sv"), "title", it.getString("title"), "updated", it.getLong("modified")));
                return err(404, NOT_FOUND);
            case "search/official/save":
                rows("official").add(obj("officialSearchId", "S" + ++counter, "seq", counter, "deleted", false, "service", p.get("service"),
                        "kws", p.get("kws"), "pmin", num("pmin"), "pmax", num("pmax"), "freeShipping", num("freeShipping"),
                        "itemStatuses", p.get("itemStatuses"), "salesStatus", num("salesStatus"), "created", now));
                return ok("successMessage", "検索条件を保存しました。");
            case "search/official/list":
                return ok("officialSearchList", page(newestFirst(rows("official")), num("from", 0), num("count", 100)));
            case "search/official/delete": {
                JSONObject s = bySeq(rows("official"), Long.parseLong(arg("seq")));
                if (s == null || s.getBoolean("deleted")) return err(404, NOT_FOUND);
                s.put("deleted", true);
                return ok("successMessage", "検索条件を削除しました。");
            }
            case "watch/regist":
            case "search/regist":
                rows(kind).add(setWatch(obj("seq", ++counter, "ver", "v3", "watchid", "W" + counter)));
                return ok();
            case "watch/update":
            case "search/update": {
                JSONObject w = bySeq(rows(kind), Long.parseLong(arg("seq")));
                if (w == null) return err(404, NOT_FOUND);
                setWatch(w);
                return ok();
            }
            case "watch/delete":
            case "search/delete":
                return rows(kind).remove(bySeq(rows(kind), Long.parseLong(arg("seq")))) ? ok() : err(404, NOT_FOUND);
            case "watch/list2":
            case "search/list2":
                return ok(kind + "List", page(rows(kind), num("from", 0), num("count", 100)));
            case "preview/item": {
                List<JSONObject> hits = matching(new JSONObject(p)), items = new ArrayList<>();
                long oldest = now;
                for (JSONObject it : hits) {
                    items.add(item(it));
                    oldest = Math.min(oldest, it.getLong("modified"));
                }
                return ok("itemList", items, "speed", hits.size() * (double) SAMPLE * DAY / Math.max(DAY, now - oldest));
            }
            case "timeline/list3":
            case "timeline/list": {
                long max = Long.parseLong(arg(route.endsWith("3") ? "seqMax" : "from"));
                int count = Math.max(1, num("count", 10)), before = 0;
                String watchid = p.get("watchid");
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : timelineRows()) {
                    if (watchid != null && !watchid.equals(r.getJSONObject("query").getString("watchid"))) continue;
                    if (max >= 0 && r.getLong("seq") > max) before++;
                    else if (rows.size() < count) rows.add(r);
                }
                return ok("page", before / count + 1, "from", rows.isEmpty() ? max : rows.get(0).getLong("seq"), "timelineRowList", rows);
            }
            case "timeline/delete": {
                long seq = Long.parseLong(arg("seq"));
                timelineRows();
                for (Map.Entry<String, JSONObject> e : timeline.entrySet())
                    if (e.getKey().startsWith(caller + "/") && e.getValue().getLong("seq") == seq && !e.getValue().getBoolean("deleted")) {
                        e.getValue().put("deleted", true);
                        return ok();
                    }
                return err(404, NOT_FOUND);
            }
            case "timeline/deleteAll":
                timelineRows();
                for (Map.Entry<String, JSONObject> e : timeline.entrySet()) if (e.getKey().startsWith(caller + "/")) e.getValue().put("deleted", true);
                return ok();
            case "report/regist":
                arg("message");
                reports.add(new JSONObject(p).put("caller", caller).put("at", now));
                return ok("successMessage", "ご報告ありがとうございました。");
            default:
                return err(404, "unknown API: " + path);
        }
    }

    /** Issues an access token (and a refresh token unless one is given) for a user, valid 90 days. */
    static JSONObject login(String uid, int service, String userId, String rt) throws Exception {
        String at = "AT-" + UUID.randomUUID();
        if (rt == null) rt = "RT-" + UUID.randomUUID();
        JSONObject s = obj("uid", uid, "service", service, "userId", userId, "rt", rt, "expire", now() + 90 * DAY);
        sessions.put(at, s);
        refreshTokens.put(rt, s);
        return obj("accessToken", at, "refreshToken", rt, "expire", s.getLong("expire"));
    }

    /** {userId, email, name} from a sign-in ID token: a JWT's claims, else the token text itself. */
    static String[] who(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) try {
            JSONObject c = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return new String[]{c.getString("sub"), c.optString("email", null), c.optString("name", null)};
        } catch (Exception e) {
            // not a JWT: fall through
        }
        return new String[]{token, token.contains("@") ? token : null, null};
    }

    /** Sets a watch (or saved search) from the form: name and switches kept when not sent, the query replaced. */
    static JSONObject setWatch(JSONObject w) throws Exception {
        w.put("name", p.containsKey("name") ? p.get("name") : w.optString("name"));
        for (String s : new String[]{"switchAll", "switchTimeline", "switchPopup"})
            w.put(s, p.containsKey(s) ? Boolean.parseBoolean(p.get(s)) : w.optBoolean(s, true));
        for (String k : QUERY) {
            w.remove(k);
            String v = p.get(k);
            if (v != null && !v.isEmpty()) w.put(k, k.matches("pmin|pmax|freeShipping") ? (Object) Integer.valueOf(v) : v);
        }
        return w;
    }

    /** The caller's timeline: every catalog item matching one of its watches, newest row (highest seq) first. */
    static List<JSONObject> timelineRows() throws Exception {
        List<JSONObject> out = new ArrayList<>(), fresh = new ArrayList<>();
        List<JSONObject[]> hits = new ArrayList<>(); // {row, item, watch}
        for (JSONObject w : rows("watch")) {
            if (!w.optBoolean("switchTimeline", true)) continue;
            for (JSONObject it : matching(w)) {
                String key = caller + "/" + w.get("seq") + "/" + it.getString("iid");
                if (!timeline.containsKey(key)) {
                    timeline.put(key, obj("created", it.getLong("modified"), "deleted", false));
                    fresh.add(timeline.get(key));
                }
                hits.add(new JSONObject[]{timeline.get(key), it, w});
            }
        }
        fresh.sort((a, b) -> Long.compare(a.optLong("created"), b.optLong("created"))); // rows first seen now: the older item, the lower seq
        for (JSONObject r : fresh) r.put("seq", ++counter);
        for (JSONObject[] h : hits)
            if (!h[0].getBoolean("deleted")) out.add(obj("seq", h[0].getLong("seq"), "created", h[1].getLong("modified"), "item", item(h[1]), "query", h[2]));
        out.sort((a, b) -> Long.compare(b.optLong("seq"), a.optLong("seq")));
        return out;
    }

    /** Catalog items matching a query (request parameters or a watch), newest first. */
    static List<JSONObject> matching(JSONObject q) {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject it : catalog) if (matches(it, q)) hits.add(it);
        hits.sort((a, b) -> Long.compare(b.optLong("modified"), a.optLong("modified")));
        return hits;
    }

    static boolean matches(JSONObject it, JSONObject q) {
        String text = text(it), nick = it.optString("nick").toLowerCase(), sv = it.optString("sv");
        for (String w : words(q, "kws", "[,\\s\u3000]+")) { // all words; "a|b" is either
            boolean any = false;
            for (String a : w.split("\\|")) any |= !a.isEmpty() && text.contains(a);
            if (!any) return false;
        }
        for (String w : words(q, "kwes", "[,|\\s\u3000]+")) if (text.contains(w)) return false;
        for (String w : words(q, "nickname", "[,|\\s\u3000]+")) if (!nick.contains(w)) return false;
        for (String w : words(q, "nicknameExs", "[,|\\s\u3000]+")) if (nick.contains(w)) return false;
        List<String> statuses = words(q, "itemStatuses", ",");
        int price = it.optInt("price"), sales = q.optInt("salesStatus", -1);
        return !words(q, "sve", ",").contains(sv) && (q.optString("sv").isEmpty() || q.optString("sv").equals(sv))
                && price >= q.optInt("pmin", 0) && price <= q.optInt("pmax", Integer.MAX_VALUE)
                && (statuses.isEmpty() || statuses.contains(it.optString("cond")))
                && (q.optInt("freeShipping", 0) != 1 || it.optBoolean("free"))
                && (sales != 1 || it.optBoolean("sold")) && (sales != 0 || !it.optBoolean("sold"));
    }

    static int score(JSONObject it, JSONObject q) {
        int s = 0;
        for (String w : words(q, "kws", "[,|\\s\u3000]+")) s += (it.optString("title").toLowerCase().contains(w) ? 2 : 0) + (text(it).contains(w) ? 1 : 0);
        return s;
    }

    static String text(JSONObject it) {
        return (it.optString("title") + " " + it.optString("brand") + " " + it.optString("tags") + " " + it.optString("desc")).toLowerCase();
    }

    static List<String> words(JSONObject q, String key, String sep) {
        List<String> l = new ArrayList<>();
        for (String w : q.optString(key).toLowerCase().split(sep)) if (!w.isEmpty()) l.add(w);
        return l;
    }

    /** The item shape ItemParser reads. */
    static JSONObject item(JSONObject it) throws Exception {
        String[] cat = it.getString("cat").split("/");
        String sv = it.getString("sv");
        return obj("iid", it.getString("iid"), "service", sv, "itemid", it.getString("id"), "name", it.getString("title"),
                "nickname", it.getString("nick"), "images", "mercari".equals(sv) ? IMG + "thumb/" + it.getString("id") + "_1.png" : String.join(",", images(it)),
                "modified", it.getLong("modified"), "price", it.getInt("price"), "postageType", it.getBoolean("free") ? 1 : 2,
                "description", desc(it), "categoryName1", cat[0], "categoryName2", cat[1], "categoryName3", cat[2],
                "tags", it.optString("tags", null), "brandName", it.optString("brand", null), "sizeName", it.optString("size", null),
                "conditionType", it.getInt("cond"), "linkType", 1, "link", url(it));
    }

    static List<String> images(JSONObject it) {
        List<String> l = new ArrayList<>();
        for (int n = 1; n <= Math.max(1, it.optInt("imgs")); n++) l.add(IMG + it.optString("id") + "_" + n + ".png");
        return l;
    }

    static String url(JSONObject it) {
        return "https://item." + it.optString("sv") + ".example/" + it.optString("id");
    }

    static String desc(JSONObject it) {
        return it.optString("desc", it.optString("title") + "\n状態：" + CONDITIONS[it.optInt("cond")]);
    }

    static List<JSONObject> rows(String kind) {
        return lists.computeIfAbsent(caller + "/" + kind, k -> new ArrayList<>());
    }

    static JSONObject bySeq(List<JSONObject> l, long seq) {
        for (JSONObject o : l) if (o.optLong("seq") == seq) return o;
        return null;
    }

    static JSONObject findLike(List<JSONObject> l, String service, String itemid) {
        for (JSONObject o : l) if (o.optString("service").equals(service) && o.optString("itemid").equals(itemid)) return o;
        return null;
    }

    static List<JSONObject> newestFirst(List<JSONObject> l) {
        List<JSONObject> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static <T> List<T> page(List<T> l, int from, int count) {
        int a = Math.min(Math.max(0, from), l.size());
        return new ArrayList<>(l.subList(a, Math.min(l.size(), a + Math.max(0, count))));
    }

    /** A JSON object from key/value pairs; null values are left out. Lists become arrays. */
    static JSONObject obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return new JSONObject(m);
    }

    static JSONObject ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "status";
        all[1] = "200";
        System.arraycopy(kv, 0, all, 2, kv.length);
        return obj(all);
    }

    static JSONObject err(int status, String message) {
        return obj("status", String.valueOf(status), "errorMessage", message);
    }

    static String need(String v, String name) {
        if (v == null || v.isEmpty()) throw new IllegalArgumentException(name + " がありません。");
        return v;
    }

    static String arg(String name) {
        return need(p.get(name), name);
    }

    static Integer num(String name) {
        String v = p.get(name);
        return v == null || v.isEmpty() ? null : Integer.valueOf(v);
    }

    static int num(String name, int fallback) {
        Integer v = num(name);
        return v == null ? fallback : v;
    }

    static void form(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
