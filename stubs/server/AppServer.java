// Stands in for the app's backend: the API (api/*), uploads and the file server, the pay pages, the IM relay
// (im/*) and the video-room registry (rtc/*). State is kept in memory; seed data is /server/seed.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppServer implements HttpHandler {
    private static final int NORMAL = 1, VIP = 2, SVIP = 4, ANCHOR = 8;
    private static final int PASSED = 0, VERIFYING = 1; // verify status: 0 shows no label, 1 is under review
    private static final int RANDOM_MODE = 2;

    public static class Acc {
        public int id, type = NORMAL, coin, isNewbie = 1, visitLeft, wechatViews, firstdiscount, dontDisturb;
        public int price, weight, stature, constellation, wechatStatus;
        public long vipExpire, lastSeen, imSeen, queuedAt, busyUntil, day = -1;
        public String code, nickname, avatar = "", cover = "", slogen = "", profile = "", hobby = "", city = "";
        public String wechat = "", wechatNew = "", alipay = "", imSig;
        public boolean isunion, openMatching;
        public List<Integer> selfTags = new ArrayList<>();
        public List<JSONObject> photos = new ArrayList<>(), videos = new ArrayList<>();
        public List<JSONObject> evaluations = new ArrayList<>(), income = new ArrayList<>(), withdrawals = new ArrayList<>();
        public JSONObject voice;
        Set<String> sigs = new HashSet<>();

        boolean anchor() { return type == ANCHOR; }
    }

    public static class Robot {
        public int id, price;
        public String nickname, avatar, cover, city, wechat = "";
        public JSONObject video;
        public List<String> lines = new ArrayList<>();
    }

    static class Call {
        Acc caller, anchor;
        int price, minutes, charged, talkIncome, wechatIncome, duration;
        long start, lastPunch;
        boolean settled;
    }

    static class Order {
        int id, userId;
        JSONObject product;
        boolean paid, credited;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject seed, rules;
    private final Random random = new Random();
    private final Map<Integer, Acc> accounts = new LinkedHashMap<>();
    private final Map<String, Acc> logins = new HashMap<>();
    private final Map<String, Acc> tokens = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<Integer, Robot> robots = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> fans = new HashMap<>();
    private final Set<String> unlocked = new HashSet<>();
    private final Map<String, Integer> robotLine = new HashMap<>();
    private final Map<Integer, Call> calls = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, List<JSONObject>> inboxes = new HashMap<>();
    private final Map<String, Map<Integer, Long>> rooms = new HashMap<>(); // channel -> uid -> seq of its join
    private final Map<String, List<JSONObject>> roomEvents = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 100001, nextMedia = 1, nextRecord = 1, nextFile = 1, nextRobot, installs;
    private long nextSeq;

    private AppServer(int port) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("/server/seed.json")) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        rules = seed.getJSONObject("rules");
        for (Object o : seed.getJSONArray("anchors")) {
            Acc a = ((JSONObject) o).toJavaObject(Acc.class);
            a.type = ANCHOR;
            a.isNewbie = 0;
            for (JSONObject m : a.videos) placeholder(m.getString("cover"), m.getIntValue("w"), m.getIntValue("h"));
            for (JSONObject m : concat(a.photos, a.videos)) {
                placeholder(m.getString("url"), m.getIntValue("w"), m.getIntValue("h"));
                m.put("id", nextMedia++);
                m.put("status", PASSED);
            }
            if (a.voice != null) a.voice.put("status", PASSED);
            if (a.voice != null) placeholder(a.voice.getString("url"), 0, 0);
            placeholder(a.avatar, 240, 240);
            placeholder(a.cover, 480, 640);
            accounts.put(a.id, a);
            logins.put("1:" + a.code, a);
        }
        for (Object o : seed.getJSONArray("robots")) {
            Robot r = ((JSONObject) o).toJavaObject(Robot.class);
            placeholder(r.avatar, 240, 240);
            placeholder(r.cover, 480, 640);
            placeholder(r.video.getString("cover"), r.video.getIntValue("w"), r.video.getIntValue("h"));
            placeholder(r.video.getString("url"), 0, 0);
            robots.put(r.id, r);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    public static AppServer start(int port) {
        try {
            AppServer s = new AppServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Marks the user's latest order paid (a test's call); the next payCheckOrder credits it once. */
    public synchronized void markOrderPaid(int userId) {
        Order o = latestOrder(userId);
        if (o == null) throw new IllegalStateException("no order for user " + userId);
        o.paid = true;
    }

    public static void main(String[] args) {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String area = slash < 0 ? path : path.substring(0, slash), name = slash < 0 ? "" : path.substring(slash + 1);
            if (area.equals("files")) {
                serveFile(ex, name);
                return;
            }
            if (area.equals("pages")) {
                String page = seed.getJSONObject("pages").getString(name);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "not found" : page);
                return;
            }
            Object out = null;
            synchronized (this) {
                if (area.equals("upload")) {
                    out = upload(ex, name);
                } else {
                    Map<String, String> p = params(ex);
                    if (area.equals("mapi")) { // mapi/public/index.php/api/Pay_Api/<page>, as the pay popups name them
                        pay(ex, name.substring(name.lastIndexOf('/') + 1), p);
                        return;
                    }
                    if (area.equals("api")) out = api(name, p);
                    else if (area.equals("im")) out = im(name, p);
                    else if (area.equals("rtc")) out = rtc(name, p);
                    else if (area.equals("geo")) out = geo(name, p);
                }
            }
            if (out == null) send(ex, 404, "application/json", JSON.toJSONString(err(404, "unknown path " + path)));
            else send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect));
        } catch (Exception e) {
            send(ex, 500, "application/json", JSON.toJSONString(err(500, String.valueOf(e))));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static float num(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int i(Map<String, String> p, String k) {
        return (int) num(p.get(k));
    }

    private static boolean bool(Map<String, String> p, String k) {
        return "true".equalsIgnoreCase(p.get(k)) || "1".equals(p.get(k));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    private static JSONObject ok(Object data) {
        return obj("code", 0, "msg", "", "data", data);
    }

    private static JSONObject err(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static List<JSONObject> concat(List<JSONObject> a, List<JSONObject> b) {
        List<JSONObject> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private String abs(String key) {
        return empty(key) || key.startsWith("http") ? key : url() + "files/" + key;
    }

    /** A plain coloured picture for a seed image, a bare file header for a seed video or voice, so seeded pages show something. */
    private void placeholder(String key, int w, int h) throws IOException {
        if (empty(key)) return;
        if (!key.endsWith(".png")) {
            files.put(key, (key.endsWith(".amr") ? "#!AMR\n" : "\0\0\0\020ftypisom\0\0\0\0").getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.35f, 0.95f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        files.put(key, out.toByteArray());
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        int bang = key.indexOf('!');
        if (bang >= 0) key = key.substring(0, bang);
        byte[] body;
        synchronized (this) {
            body = files.get(key);
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(key);
        send(ex, 200, type == null ? "application/octet-stream" : type, body);
    }

    private Object upload(HttpExchange ex, String kind) throws IOException {
        if (!Arrays.asList("image", "video", "voice").contains(kind)) return null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        byte[] body = readAll(ex.getRequestBody());
        if (!bm.find()) return err(1, "not multipart");
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        for (int pos = s.indexOf(delim); pos >= 0; ) {
            int head = s.indexOf("\r\n\r\n", pos), next = s.indexOf("\r\n" + delim, head);
            if (head < 0 || next < 0) break;
            String headers = s.substring(pos, head);
            if (Pattern.compile("[;\\s]name=\"file\"").matcher(headers).find()) {
                Matcher fn = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(headers);
                String key = kind + "/" + (nextFile++) + (fn.find() && fn.group(1) != null ? fn.group(1).toLowerCase() : "");
                files.put(key, Arrays.copyOfRange(body, head + 4, next));
                return ok(obj("url", key));
            }
            pos = next + 2;
        }
        return err(1, "没有文件");
    }

    private JSONObject product(int id) {
        for (Object o : seed.getJSONArray("products")) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    private Order latestOrder(int userId) {
        for (int k = orders.size() - 1; k >= 0; k--) {
            if (orders.get(k).userId == userId) return orders.get(k);
        }
        return null;
    }

    private void pay(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        String scheme = name.equals("pay_wechat") ? "weixin://wap/pay?order=" : name.equals("pay_aili") ? "alipays://platformapi/startapp?order=" : null;
        Acc a = account(p.get("token"));
        JSONObject product = product(i(p, "productid"));
        if (scheme == null || a == null || product == null || a.anchor()) {
            send(ex, 400, "text/plain; charset=utf-8", "下单失败");
            return;
        }
        Order o = new Order();
        o.id = orders.size() + 1;
        o.userId = a.id;
        o.product = product;
        orders.add(o);
        ex.getResponseHeaders().set("Location", scheme + o.id);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private Acc account(String token) {
        Acc a = tokens.get(token);
        if (a == null || tokenExpiry.get(token) < System.currentTimeMillis()) return null;
        refresh(a);
        return a;
    }

    /** VIP expiry and the daily allowances (visits, SVIP WeChat views). */
    private void refresh(Acc a) {
        if ((a.type & (VIP | SVIP)) != 0 && a.vipExpire < System.currentTimeMillis() / 1000) a.type &= ~(VIP | SVIP);
        long day = LocalDate.now().toEpochDay();
        if (a.day != day) {
            a.day = day;
            a.visitLeft = rules.getIntValue("visitQuota");
            a.wechatViews = rules.getIntValue("svipWechatViews");
        }
    }

    private boolean isVip(Acc a) {
        return (a.type & (VIP | SVIP)) != 0;
    }

    private int visitCount(Acc a) {
        return a.anchor() || isVip(a) ? -1 : a.visitLeft;
    }

    private int wechatViews(Acc a) {
        return (a.type & SVIP) != 0 ? a.wechatViews : 0;
    }

    private JSONObject signIn(int platform, String key) {
        if (platform != 3 && empty(key)) return err(1, "登录参数错误");
        Acc a = platform == 3 ? null : logins.get(platform + ":" + key);
        if (a == null) {
            a = new Acc();
            a.id = nextId++;
            a.nickname = "用户" + a.id;
            accounts.put(a.id, a);
            if (platform != 3) logins.put(platform + ":" + key, a);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        tokenExpiry.put(token, System.currentTimeMillis() + rules.getLongValue("tokenDays") * 86400000L);
        return payload(a, token);
    }

    private JSONObject payload(Acc a, String token) {
        refresh(a);
        a.lastSeen = System.currentTimeMillis();
        String sig = UUID.randomUUID().toString();
        a.sigs.add(sig);
        int follows = 0;
        for (Set<Integer> f : fans.values()) follows += f.contains(a.id) ? 1 : 0;
        JSONObject d = obj("userID", a.id, "token", token, "user_sign", sig, "accountType", a.type,
                "nickname", a.nickname, "avatar", abs(a.avatar), "slogen", a.slogen, "cover", abs(a.cover), "coin", a.coin,
                "vip", isVip(a) ? 1 : 0, "visitUserPageCount", visitCount(a), "photoCount", a.photos.size(),
                "videoCount", a.videos.size(), "dontDisturb", a.dontDisturb, "isNewbie", a.isNewbie,
                "fansCount", fanSet(a.id).size(), "price", a.price, "follow", follows,
                "wechat", obj("wechat", a.wechat, "status", a.wechatStatus, "newvalue", a.wechatNew),
                "firstdiscount", a.firstdiscount, "wechatCanViewCount", wechatViews(a), "vipexpiretime", a.vipExpire,
                "alipay", a.alipay, "openMatching", a.openMatching, "isunion", a.isunion);
        JSONObject r = ok(d);
        if (a.anchor()) {
            r.put("anchor", obj("avatar", obj("url", abs(a.avatar), "status", PASSED), "cover", obj("url", abs(a.cover), "status", PASSED),
                    "photobookList", media(a.photos, false), "videobookList", media(a.videos, false), "voiceSayHi", voice(a, false)));
        }
        return r;
    }

    private Set<Integer> fanSet(int id) {
        Set<Integer> f = fans.get(id);
        if (f == null) fans.put(id, f = new LinkedHashSet<>());
        return f;
    }

    private List<JSONObject> media(List<JSONObject> list, boolean passedOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list) {
            if (passedOnly && m.getIntValue("status") != PASSED) continue;
            JSONObject c = new JSONObject(new LinkedHashMap<>(m));
            c.put("url", abs(m.getString("url")));
            if (m.containsKey("cover")) c.put("cover", abs(m.getString("cover")));
            out.add(c);
        }
        return out;
    }

    private JSONObject voice(Acc a, boolean passedOnly) {
        if (a.voice == null || passedOnly && a.voice.getIntValue("status") != PASSED) return null;
        return obj("url", abs(a.voice.getString("url")), "time", a.voice.get("time"), "status", a.voice.get("status"));
    }

    private boolean online(Acc a) {
        return System.currentTimeMillis() - a.lastSeen < rules.getLongValue("onlineSeconds") * 1000;
    }

    private boolean inCall(Acc a) {
        long now = System.currentTimeMillis();
        if (a.busyUntil > now) return true;
        for (Call c : calls.values()) {
            if (!c.settled && (c.anchor == a || c.caller == a) && now - c.lastPunch < rules.getLongValue("onlineSeconds") * 1000) return true;
        }
        return false;
    }

    private boolean available(Acc a) {
        return online(a) && !inCall(a) && a.dontDisturb != 1;
    }

    private JSONObject preview(Acc a) {
        return obj("userid", a.id, "nickName", a.nickname, "avatar", abs(a.avatar), "cover", abs(a.cover),
                "slogen", a.slogen, "price", a.price, "status", available(a) ? 1 : 0);
    }

    private JSONObject list(List<Acc> accs) {
        List<JSONObject> out = new ArrayList<>();
        for (Acc a : accs) out.add(preview(a));
        return ok(obj("list", out));
    }

    private List<Acc> anchors(boolean wantAnchors) {
        List<Acc> out = new ArrayList<>();
        for (Acc a : accounts.values()) {
            if (a.anchor() == wantAnchors) out.add(a);
        }
        return out;
    }

    private String wechatFor(Acc viewer, Acc a) {
        if (empty(a.wechat)) return null;
        return viewer == a || unlocked.contains(viewer.id + ":" + a.id) ? a.wechat : "";
    }

    /** The anchor card the call screens show (an account or a robot): one video, or all of them for a match. */
    private JSONObject card(Acc me, int id, boolean match) {
        Acc a = accounts.get(id);
        Robot r = robots.get(id);
        if (a == null && r == null) return null;
        List<JSONObject> videos = a != null ? media(a.videos, true) : media(Collections.singletonList(r.video), false);
        JSONObject c = a != null
                ? obj("nickName", a.nickname, "avatar", abs(a.avatar), "cover", abs(a.cover), "price", a.price, "wechat", wechatFor(me, a))
                : obj("nickName", r.nickname, "avatar", abs(r.avatar), "cover", abs(r.cover), "price", r.price, "wechat", empty(r.wechat) ? null : "");
        c.put(match ? "peerId" : "userid", id);
        c.put("video", match ? videos : videos.isEmpty() ? null : videos.get(0));
        return c;
    }

    private JSONObject visitPage(Acc me, int id) {
        Acc a = accounts.get(id);
        Robot r = robots.get(id);
        if (a == null && r == null) return null;
        if (a == null) {
            return obj("userId", r.id, "nickname", r.nickname, "avatar", abs(r.avatar), "cover", abs(r.cover), "slogen", "",
                    "profile", "", "status", 0, "price", r.price, "photoBookList", new ArrayList<>(),
                    "videoBookList", media(Collections.singletonList(r.video), false), "closeFansIconList", new ArrayList<>(),
                    "city", r.city, "hobby", "", "fansCount", 0, "selfTagList", new ArrayList<>(), "customerTagList", new ArrayList<>(),
                    "evaluateList", new ArrayList<>(), "follow", 0, "wechat", empty(r.wechat) ? null : "");
        }
        List<String> fanIcons = new ArrayList<>();
        List<Integer> fanIds = new ArrayList<>(fanSet(a.id));
        for (int k = fanIds.size() - 1; k >= 0 && fanIcons.size() < 3; k--) fanIcons.add(abs(accounts.get(fanIds.get(k)).avatar));
        final Map<Integer, Integer> tagCount = new HashMap<>();
        List<JSONObject> evaluations = new ArrayList<>();
        for (JSONObject e : a.evaluations) {
            for (Object t : e.getJSONArray("list")) tagCount.merge((Integer) t, 1, Integer::sum);
            evaluations.add(obj("icon", abs(e.getString("icon")), "nickname", e.getString("nickname"), "list", e.get("list")));
        }
        List<Integer> top = new ArrayList<>(tagCount.keySet());
        top.sort((x, y) -> tagCount.get(y) - tagCount.get(x));
        return obj("userId", a.id, "nickname", a.nickname, "avatar", abs(a.avatar), "cover", abs(a.cover), "slogen", a.slogen,
                "profile", a.profile, "status", available(a) ? 1 : 0, "price", a.price,
                "photoBookList", media(a.photos, true), "videoBookList", media(a.videos, true), "closeFansIconList", fanIcons,
                "weight", a.weight, "stature", a.stature, "constellation", a.constellation, "hobby", a.hobby, "city", a.city,
                "fansCount", fanSet(a.id).size(), "selfTagList", a.selfTags, "customerTagList", top.subList(0, Math.min(3, top.size())),
                "evaluateList", evaluations, "follow", fanSet(a.id).contains(me.id) ? 1 : 0, "wechat", wechatFor(me, a),
                "voiceSayHi", voice(a, true));
    }

    private void addIncome(Acc anchor, int amount, int type, Acc from, int duration) {
        anchor.coin += amount;
        anchor.income.add(0, obj("id", nextRecord++, "time", System.currentTimeMillis() / 1000, "amount", amount,
                "call_duration", duration, "type", type, "userid", from.id, "user_nick_name", from.nickname));
    }

    private boolean knownId(String table, int id) {
        for (Object o : seed.getJSONObject(table).getJSONArray("list")) {
            if (((JSONObject) o).getIntValue("id") == id) return true;
        }
        return false;
    }

    private Object api(String m, Map<String, String> p) {
        long now = System.currentTimeMillis();
        switch (m) {
            case "wechatLogin":
                return signIn(1, p.get("code"));
            case "tencentLogin":
                return empty(p.get("access_token")) ? err(1, "登录参数错误") : signIn(2, p.get("openid"));
            case "guestLogin":
                return signIn(3, null);
            case "quickLogin": {
                Acc a = account(p.get("token"));
                return a == null ? err(1020, "登录已过期，请重新登录") : payload(a, p.get("token"));
            }
            case "getConfig":
                return config(i(p, "version"));
            case "reportInstall":
                installs++;
                return ok(null);
            case "getBaseDataConfig": {
                JSONObject r = obj("code", 0, "msg", "");
                for (String k : new String[]{"constellation", "stature", "weight", "evaluate", "videoPrice", "robotMsg", "nickname", "sayHi"}) {
                    r.put(k, seed.get(k));
                }
                r.put("robot", obj("data", new ArrayList<>(robots.keySet())));
                return r;
            }
            case "getChancedToMeet": {
                List<JSONObject> people = new ArrayList<>();
                for (Acc a : anchors(true)) people.add(obj("icon", abs(a.avatar), "loc", a.city));
                for (Robot r : robots.values()) people.add(obj("icon", abs(r.avatar), "loc", r.city));
                return obj("code", 0, "msg", "", "dataList", people, "tips", seed.get("tips"), "addr", "");
            }
        }
        Acc me = account(p.get("token"));
        if (me == null) return err(1020, "登录已过期，请重新登录");
        me.lastSeen = now;
        Acc peer = accounts.get(i(p, "peerid"));
        Acc user = accounts.get(i(p, "userid"));
        switch (m) {
            case "getFollowList": {
                List<Acc> out = new ArrayList<>();
                for (Acc a : accounts.values()) {
                    if (fanSet(a.id).contains(me.id)) out.add(a);
                }
                return list(out);
            }
            case "getRecommendList": {
                List<Acc> out = anchors(!me.anchor());
                out.remove(me);
                out.sort(Comparator.comparing(a -> available(a) ? 0 : 1));
                return list(out);
            }
            case "getNewcomersList": {
                List<Acc> out = anchors(true);
                out.sort((x, y) -> y.id - x.id);
                return list(out);
            }
            case "requestOnlineStatus":
                return ok(null);
            case "checkIMOnlineStatus":
                return ok(obj("status", me.imSig != null && now - me.imSeen < rules.getLongValue("onlineSeconds") * 1000));
            case "getAnchorOnlineStatus":
                return user == null ? err(1, "用户不存在") : ok(obj("status", available(user)));
            case "getVisitUserPageData": {
                if (accounts.get(i(p, "userid")) == null && robots.get(i(p, "userid")) == null) return err(1, "用户不存在");
                if (bool(p, "needcount")) {
                    if (visitCount(me) == 0) return err(10061, "今日免费查看次数已用完，开通VIP无限查看");
                    if (visitCount(me) > 0) me.visitLeft--;
                }
                return ok(visitPage(me, i(p, "userid")));
            }
            case "setFollowStatus":
                if (user == null || user == me) return err(1, "用户不存在");
                if (i(p, "follow") == 1) fanSet(user.id).add(me.id);
                else fanSet(user.id).remove(me.id);
                return ok(null);
            case "getUserCallPhoneStatus": {
                int id = i(p, "peerid");
                if (id == -1) {
                    List<Acc> free = new ArrayList<>();
                    for (Acc a : anchors(true)) {
                        if (a != me && available(a)) free.add(a);
                    }
                    if (free.isEmpty()) return err(1, "暂无空闲主播");
                    id = free.get(random.nextInt(free.size())).id;
                }
                JSONObject c = card(me, id, false);
                return c == null ? err(1, "用户不存在") : ok(c);
            }
            case "matchRandomAnchor": {
                Acc pick = null;
                List<Acc> free = new ArrayList<>();
                for (Acc a : anchors(true)) {
                    if (a == me || !available(a)) continue;
                    free.add(a);
                    if (a.openMatching && (pick == null || a.queuedAt < pick.queuedAt)) pick = a;
                }
                if (pick == null && !free.isEmpty()) pick = free.get(random.nextInt(free.size()));
                if (pick == null) return err(1, "暂无空闲主播");
                pick.openMatching = false;
                pick.busyUntil = now + rules.getLongValue("matchHoldSeconds") * 1000;
                return ok(card(me, pick.id, true));
            }
            case "videoCallTalkStart":
            case "videoCallTalkPunch":
            case "videoCallTalkEnd":
                return call(m, me, peer, p, now);
            case "videoCallTalkEndEvaluate": {
                if (user == null || !user.anchor()) return err(1, "主播不存在");
                List<Integer> tags = new ArrayList<>();
                for (String t : String.valueOf(p.get("tags")).split(",")) {
                    for (Object e : seed.getJSONObject("evaluate").getJSONArray("data")) {
                        if (((JSONObject) e).getString("id").equals(t.trim()) && !tags.contains(Integer.valueOf(t.trim()))) tags.add(Integer.valueOf(t.trim()));
                    }
                }
                if (tags.isEmpty()) return err(1, "请选择评价");
                user.evaluations.add(0, obj("userid", me.id, "icon", me.avatar, "nickname", me.nickname, "list", tags));
                return ok(null);
            }
            case "requestBuyWechat": {
                if (user == null || empty(user.wechat)) return err(1, "对方未提供微信");
                if (!unlocked.contains(me.id + ":" + user.id)) {
                    if (bool(p, "bylady")) {
                        int price = seed.getJSONObject("client").getIntValue("wechatBuyPrice");
                        if (me.coin < price) return err(2, "花瓣儿不足");
                        me.coin -= price;
                        int income = price * rules.getIntValue("anchorSharePercent") / 100;
                        addIncome(user, income, 2, me, 0);
                        Call c = calls.get(i(p, "snid"));
                        if (c != null && c.anchor == user && c.caller == me) c.wechatIncome += income;
                    } else {
                        if (wechatViews(me) <= 0) return err(3, "今日免费查看次数已用完");
                        me.wechatViews--;
                    }
                    unlocked.add(me.id + ":" + user.id);
                }
                return ok(obj("wechat", user.wechat, "coin", me.coin, "wechatCanViewCount", wechatViews(me)));
            }
            case "payCheckOrder": {
                Order o = latestOrder(me.id);
                if (o == null) return err(1, "没有订单");
                if (!o.paid) return err(2, "订单未支付");
                if (!o.credited) {
                    o.credited = true;
                    if (o.product.getString("kind").equals("coin")) {
                        me.coin += o.product.getIntValue("coins");
                    } else {
                        me.type |= o.product.getIntValue("bits");
                        me.vipExpire = Math.max(now / 1000, me.vipExpire) + o.product.getIntValue("months") * 30L * 86400;
                    }
                    me.firstdiscount = 1;
                }
                return ok(null);
            }
            case "updageAccountStatus":
                return ok(obj("coin", me.coin, "accountType", me.type, "vipexpiretime", me.vipExpire));
            case "requestRobotSendTxt": {
                Robot r = robots.get(i(p, "peerid"));
                if (r == null || empty(p.get("content"))) return err(1, "机器人不存在");
                robotSay(r, me, p.get("content"));
                return ok(null);
            }
            case "requestRobotSendMessage": {
                Robot r = robots.get(i(p, "peerid"));
                if (r == null) return err(1, "机器人不存在");
                return robotNext(r, me) ? ok(null) : err(2, "没有新消息");
            }
            case "requestRobotRoundSayHi": {
                List<Robot> all = new ArrayList<>(robots.values());
                for (int k = 0; k < all.size(); k++) {
                    if (robotNext(all.get((nextRobot + k) % all.size()), me)) {
                        nextRobot = (nextRobot + k + 1) % all.size();
                        return ok(null);
                    }
                }
                return err(2, "没有新消息");
            }
            case "anchorEditAvatar":
            case "anchorEditCover":
                if (empty(p.get("url"))) return err(1, "图片地址为空");
                if (m.equals("anchorEditAvatar")) me.avatar = p.get("url");
                else me.cover = p.get("url");
                return ok(null);
            case "anchorEditTextData": {
                String f = String.valueOf(p.get("field")).toLowerCase(), v = p.get("value");
                if (v == null) return err(1, "内容为空");
                if (f.equals("nickname") || f.equals("slogen")) {
                    if (f.equals("nickname") && empty(v)) return err(1, "昵称不能为空");
                    if (f.equals("nickname")) me.nickname = v;
                    else me.slogen = v;
                    return ok(null);
                }
                break;
            }
        }
        if (!me.anchor()) return m.startsWith("anchor") ? err(1, "仅主播可用") : null;
        switch (m) {
            case "anchorMathingOpen":
                if (!me.openMatching) me.queuedAt = now;
                me.openMatching = true;
                return ok(queueInfo(me));
            case "anchorMathingClose":
                me.openMatching = false;
                return ok(null);
            case "anchorMathingInfo":
                return ok(queueInfo(me));
            case "anchorEditPhotoAdd":
            case "anchorEditVideoAdd": {
                String url = m.equals("anchorEditPhotoAdd") ? p.get("url") : p.get("video");
                if (empty(url) || i(p, "w") <= 0 || i(p, "h") <= 0) return err(1, "参数错误");
                JSONObject item = obj("id", nextMedia++, "url", url, "w", i(p, "w"), "h", i(p, "h"), "status", VERIFYING);
                if (m.equals("anchorEditPhotoAdd")) {
                    me.photos.add(item);
                } else {
                    item.put("cover", p.get("cover"));
                    item.put("time", num(p.get("time")));
                    me.videos.add(item);
                }
                return ok(obj("id", item.get("id")));
            }
            case "anchorEditPhotoDelete":
            case "anchorEditVideoDelete": {
                List<JSONObject> book = m.equals("anchorEditPhotoDelete") ? me.photos : me.videos;
                int missing = 0;
                for (String id : String.valueOf(p.get("ids")).split(",")) {
                    JSONObject found = null;
                    for (JSONObject item : book) {
                        if (item.getString("id").equals(id.trim())) found = item;
                    }
                    if (found == null) missing++;
                    else book.remove(found);
                }
                return missing == 0 ? ok(null) : err(1, missing + "项不存在");
            }
            case "anchorEditVoiceSayHi":
                if (empty(p.get("url"))) return err(1, "语音地址为空");
                me.voice = obj("url", p.get("url"), "time", num(p.get("time")), "status", VERIFYING);
                return ok(null);
            case "anchorEditSelectorData": {
                String f = String.valueOf(p.get("field")).toLowerCase();
                int v = i(p, "value");
                if (f.equals("price") && seed.getJSONObject("videoPrice").getJSONArray("data").contains(v)) me.price = v;
                else if (f.equals("weight") && knownId("weight", v)) me.weight = v;
                else if (f.equals("stature") && knownId("stature", v)) me.stature = v;
                else if (f.equals("constellation") && knownId("constellation", v)) me.constellation = v;
                else return err(1, "无效的选项");
                return ok(null);
            }
            case "anchorEditTextData": {
                String f = String.valueOf(p.get("field")).toLowerCase(), v = p.get("value");
                if (f.equals("wechat")) {
                    if (empty(v)) return err(1, "微信号不能为空");
                    if (me.wechatStatus == VERIFYING) return err(2, "微信号审核中");
                    me.wechatNew = v;
                    me.wechatStatus = VERIFYING;
                } else if (f.equals("profile")) {
                    me.profile = v;
                } else if (f.equals("hobby")) {
                    me.hobby = v;
                } else if (f.equals("city")) {
                    me.city = v;
                } else {
                    return err(1, "不支持的字段");
                }
                return ok(null);
            }
            case "anchorEditAlipayAccount":
                if (empty(p.get("account"))) return err(1, "账户不能为空");
                me.alipay = p.get("account").trim();
                return ok(null);
            case "anchorGetIncomePageData":
                return ok(obj("list", me.income));
            case "anchorGetIncomeCollectingPageData":
                return ok(obj("list", me.withdrawals));
            case "anchorRequestIncomeCollect": {
                int amount = i(p, "amount");
                if (me.isunion) return err(1, "工会主播不可自助提现");
                if (empty(me.alipay)) return err(2, "请先设置支付宝账户");
                if (amount < rules.getIntValue("withdrawMin")) return err(3, "每次提现额度必须大于￥" + rules.getIntValue("withdrawMin") / 100 + ".00元");
                if (amount > me.coin) return err(4, "余额不足");
                me.coin -= amount;
                me.withdrawals.add(0, obj("id", nextRecord++, "time", now / 1000, "status", 0, "amount", amount));
                return ok(null);
            }
        }
        return null;
    }

    private JSONObject config(int version) {
        JSONObject d = new JSONObject(true);
        for (Map.Entry<String, Object> e : seed.getJSONObject("client").entrySet()) {
            d.put(e.getKey(), e.getKey().endsWith("URL") ? url() + e.getValue() : e.getValue());
        }
        d.put("domain", url() + "files/");
        JSONObject up = seed.getJSONObject("upgrade");
        JSONObject r = ok(d);
        r.put("upgrade", obj("version", up.getIntValue("version"),
                "url", version > 0 && version < up.getIntValue("version") ? url() + up.getString("url") : ""));
        return r;
    }

    private JSONObject queueInfo(Acc me) {
        List<Acc> queue = new ArrayList<>();
        for (Acc a : anchors(true)) {
            if (a.openMatching) queue.add(a);
        }
        queue.sort(Comparator.comparingLong(a -> a.queuedAt));
        return obj("count", queue.size(), "index", queue.indexOf(me) + 1);
    }

    /** Billing by elapsed time (see the notes): minute n is due once n-1 whole minutes have passed. */
    private JSONObject call(String m, Acc me, Acc peer, Map<String, String> p, long now) {
        int snid = i(p, "snid");
        Call c = calls.get(snid);
        boolean end = m.equals("videoCallTalkEnd");
        if (c == null) {
            if (end) {
                JSONObject r = err(1, "通话不存在");
                r.put("data", obj("duration", 0, "coin", me.coin, "bill", obj("talk", 0, "gift", 0, "wechat", 0)));
                return r;
            }
            if (peer == null || peer.anchor() == me.anchor()) return err(1, "通话对象无效");
            c = new Call();
            c.caller = me.anchor() ? peer : me;
            c.anchor = me.anchor() ? me : peer;
            c.price = i(p, "roommode") == RANDOM_MODE ? rules.getIntValue(isVip(c.caller) ? "randomPriceVip" : "randomPrice") : c.anchor.price;
            c.start = c.lastPunch = now;
            c.caller.isNewbie = 0;
            c.anchor.busyUntil = 0;
            calls.put(snid, c);
        } else if (me != c.caller && me != c.anchor) {
            return err(1, "不在此通话中");
        }
        if (!end) {
            boolean hangup = c.settled;
            long due = (now - c.start) / 60000 + 1;
            while (!c.settled && c.minutes < due) {
                if (c.caller.coin < c.price) {
                    hangup = true;
                    break;
                }
                c.caller.coin -= c.price;
                c.charged += c.price;
                c.minutes++;
            }
            if (!c.settled) c.lastPunch = now;
            return ok(obj("hangup", hangup, "lastminute", c.caller.coin < c.price, "coin", c.caller.coin));
        }
        if (!c.settled) {
            c.settled = true;
            c.duration = (int) ((Math.min(now, c.lastPunch + 30000) - c.start) / 1000);
            c.talkIncome = c.charged * rules.getIntValue("anchorSharePercent") / 100;
            if (c.talkIncome > 0) addIncome(c.anchor, c.talkIncome, 1, c.caller, c.duration);
        }
        return ok(obj("duration", c.duration, "coin", me == c.anchor ? c.anchor.coin : c.caller.coin,
                "bill", obj("talk", c.talkIncome, "gift", 0, "wechat", c.wechatIncome)));
    }

    private void robotSay(Robot r, Acc to, String text) {
        deliver(String.valueOf(r.id), String.valueOf(to.id),
                new JSONArray(Collections.<Object>singletonList(obj("type", "text", "text", text))), System.currentTimeMillis() / 1000, false);
    }

    /** Sends the robot's next line this user has not had yet; false when the pool is used up. */
    private boolean robotNext(Robot r, Acc to) {
        String key = to.id + ":" + r.id;
        int next = robotLine.containsKey(key) ? robotLine.get(key) : 0;
        if (next >= r.lines.size()) return false;
        robotLine.put(key, next + 1);
        robotSay(r, to, r.lines.get(next));
        return true;
    }

    /** an online message goes to the receiver's listeners only; the receiver does not keep it */
    private long deliver(String from, String to, JSONArray elems, long time, boolean online) {
        JSONObject msg = obj("seq", ++nextSeq, "from", from, "to", to, "time", time, "elems", elems, "online", online);
        List<JSONObject> box = inboxes.get(to);
        if (box == null) inboxes.put(to, box = new ArrayList<>());
        box.add(msg);
        return nextSeq;
    }

    private Object im(String m, Map<String, String> p) {
        if (m.equals("profile")) {
            List<JSONObject> out = new ArrayList<>();
            for (String id : String.valueOf(p.get("ids")).split(",")) {
                Acc a = accounts.get((int) num(id));
                Robot r = robots.get((int) num(id));
                if (a != null) out.add(obj("identifier", id.trim(), "nickname", a.nickname, "faceurl", abs(a.avatar), "gender", a.anchor() ? 2 : 1));
                else if (r != null) out.add(obj("identifier", id.trim(), "nickname", r.nickname, "faceurl", abs(r.avatar), "gender", 2));
            }
            return obj("code", 0, "profiles", out);
        }
        String id = String.valueOf(p.get("identifier")), sig = p.get("usersig");
        Acc a = accounts.get(i(p, "identifier"));
        if (a == null || !a.sigs.contains(sig)) return err(70013, "usersig is invalid");
        a.lastSeen = a.imSeen = System.currentTimeMillis();
        switch (m) {
            case "login":
                a.imSig = sig;
                return obj("code", 0);
            case "send": {
                JSONObject msg = JSON.parseObject(p.get("msg"));
                if (empty(p.get("to")) || msg == null || msg.getJSONArray("elems") == null) return err(1, "bad message");
                long time = msg.getLongValue("time") > 0 ? msg.getLongValue("time") : System.currentTimeMillis() / 1000;
                for (Object e : msg.getJSONArray("elems")) { // as the app charges a non-anchor's text to a non-robot
                    if ("text".equals(((JSONObject) e).getString("type")) && !a.anchor() && !robots.containsKey(i(p, "to"))) {
                        a.coin -= seed.getJSONObject("client").getIntValue("c2CMessagePrice");
                    }
                }
                return obj("code", 0, "seq", deliver(id, p.get("to"), msg.getJSONArray("elems"), time, msg.getBooleanValue("online")));
            }
            case "inbox": {
                long after = (long) num(p.get("after"));
                List<JSONObject> out = new ArrayList<>();
                List<JSONObject> box = inboxes.get(id);
                if (box != null) {
                    for (JSONObject msg : box) {
                        if (msg.getLongValue("seq") > after) out.add(msg);
                    }
                    if (sig.equals(a.imSig)) box.clear(); // a message reaches the signed-in client once
                }
                return obj("code", 0, "kicked", !sig.equals(a.imSig), "messages", out);
            }
        }
        return null;
    }

    private Object rtc(String m, Map<String, String> p) {
        String channel = String.valueOf(p.get("channel"));
        int uid = i(p, "uid");
        Map<Integer, Long> in = rooms.get(channel);
        if (in == null) rooms.put(channel, in = new HashMap<>());
        List<JSONObject> events = roomEvents.get(channel);
        if (events == null) roomEvents.put(channel, events = new ArrayList<>());
        switch (m) {
            case "join":
                if (!in.containsKey(uid)) {
                    in.put(uid, ++nextSeq);
                    events.add(obj("seq", nextSeq, "type", "joined", "uid", uid));
                }
                return obj("code", 0);
            case "leave":
                if (in.remove(uid) != null) events.add(obj("seq", ++nextSeq, "type", "offline", "uid", uid));
                return obj("code", 0);
            case "events": {
                // a session sees what happens after its join, and the joins of those already in the room
                long after = (long) num(p.get("after")), since = in.getOrDefault(uid, 0L);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : events) {
                    long seq = e.getLongValue("seq");
                    boolean present = Long.valueOf(seq).equals(in.get(e.getIntValue("uid")));
                    if (e.getIntValue("uid") != uid && seq > after && (seq > since || present)) out.add(e);
                }
                return obj("code", 0, "events", out);
            }
        }
        return null;
    }

    /** Reverse geocoding for the AMap stand-in: the seed's place nearest to lat, lon, with an address made from its parts. */
    private Object geo(String m, Map<String, String> p) {
        if (!m.equals("regeo")) return null;
        JSONObject near = null;
        double best = Double.MAX_VALUE;
        for (Object o : seed.getJSONArray("places")) {
            JSONObject place = (JSONObject) o;
            double dLat = place.getDoubleValue("lat") - num(p.get("lat"));
            double dLon = (place.getDoubleValue("lon") - num(p.get("lon"))) * Math.cos(Math.toRadians(place.getDoubleValue("lat")));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                near = place;
            }
        }
        JSONObject address = (JSONObject) near.clone();
        address.put("roads", Collections.singletonList(near.getString("road")));
        address.put("formatAddress", near.getString("city") + near.getString("district") + near.getString("neighborhood")
                + near.getString("road") + near.getString("building"));
        return obj("code", 0, "address", address);
    }
}
