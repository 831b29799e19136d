// Stand-in for the app's API server (not available): a small working replacement for tests and local runs.
// JDK only. Run: java stubs/server/apiserver/ApiServer.java [port]   (listens on 127.0.0.1, default port 8080)
// Replies are JSON, AES/ECB/PKCS5 encrypted with "YOUR_AES_KEY" (zero-padded to 32 bytes), Base64, text/plain, HTTP 200.
// All state (users, tokens, lines, orders, feedback, events) lives in memory and is lost on stop.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    static final String AES_KEY = "YOUR_AES_KEY", CONTENT_KEY = "YOUR_CONTENT_KEY", SIGN_SALT = "YOUR_SIGN_SALT";
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final double DAY_MS = 86_400_000.0;
    static final SecureRandom RND = new SecureRandom();

    static final class User {
        final long id; String name; final long createdMs; final double freeDays;
        String clientUserId, account, pwSalt, pwHash;
        boolean isVip; LocalDate vipEnd;          // nothing in this server ever sets these
        boolean verified; String realName = "", idnum = "";
        User(long id, String name, double freeDays) { this.id = id; this.name = name; this.freeDays = freeDays; this.createdMs = System.currentTimeMillis(); }
        double daysLeft() { return Math.max(0, freeDays - (System.currentTimeMillis() - createdMs) / DAY_MS); }
    }
    record Line(String nodeId, String name, String type, String load, String content) {}
    record Plan(String key, String name, String price) {}
    record Order(long id, long userId, String plan, String prepayId, long createdMs, boolean paid) {}
    record Feedback(long userId, String content, long atMs) {}
    record Event(String clientUserId, Long userId, String event, Map<String, String> params, long atMs) {}

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, User> tokens = new HashMap<>(), byClient = new HashMap<>(), byAccount = new HashMap<>();
    private final List<Line> lines = new ArrayList<>();
    private final Map<String, Plan> plans = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private long nextUserId = 1, nextOrderId = 1;

    public ApiServer(int port) {
        for (Plan p : List.of(new Plan("vip_30", "30天会员", "1800"), new Plan("vip_90", "90天会员", "4800"),
                new Plan("vip_365", "365天会员", "16800"))) plans.put(p.key(), p);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        int actual = server.getAddress().getPort();
        String[][] defs = {{"1", "试用线路 1", "2", "1"}, {"2", "试用线路 2", "2", "2"}, {"3", "会员线路 1", "1", "3"}, {"4", "会员线路 2", "1", "4"}};
        for (String[] d : defs) {
            Map<String, Object> user = obj("id", UUID.randomUUID().toString());
            Map<String, Object> vnext = obj("address", "127.0.0.1", "port", actual, "users", List.of(user));
            String cfg = json(obj("outbounds", List.of(obj("protocol", "vmess", "settings", obj("vnext", List.of(vnext))))));
            lines.add(new Line(d[0], d[1], d[2], d[3], encrypt(cfg, CONTENT_KEY)));
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "apiserver"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer listening on http://127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (raw.length > 0 && (ct == null || ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")))
                parseForm(new String(raw, StandardCharsets.UTF_8), p);
            body = json(dispatch(ex.getRequestURI().getPath(), p));
        } catch (Exception e) {
            body = json(err(0, "server error: " + e));
        }
        byte[] out = encrypt(body, AES_KEY).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- endpoints

    synchronized Map<String, Object> dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "/api/config": {
                if (!signed(p, "version", "platform")) return signErr();
                return ok(obj("free_days", freeDays(), "az_status", System.getProperty("apiserver.az_status", "0"),
                        "az_func_module", System.getProperty("apiserver.az_func_module", "2,3")));
            }
            case "/api/lines": {
                List<Object> arr = new ArrayList<>();
                for (Line l : lines) arr.add(obj("node_id", l.nodeId(), "name", l.name(), "type", l.type(),
                        "load_status", l.load(), "node_content_scret", l.content()));
                return ok(arr);
            }
            case "/api/proxy/verify": {
                if (!signed(p, "token", "version", "package", "node_id")) return signErr();
                User u = user(p);
                if (u == null) return noUser();
                Line line = lines.stream().filter(l -> l.nodeId().equals(p.get("node_id"))).findFirst().orElse(null);
                if (line == null) return err(-1, "线路不存在");
                if (!u.verified) return err(-5, "请先完成实名认证");
                if (line.type().equals("1") && !u.isVip) return err(-2002, "该线路仅限会员使用");
                if (line.type().equals("2") && !u.isVip && u.daysLeft() <= 0) return err(-2001, "试用已结束");
                return ok(null);
            }
            case "/api/user/info": {
                if (!signed(p, "token", "package")) return signErr();
                User u = user(p);
                if (u == null) return noUser();
                double left = u.daysLeft();
                String days = left <= 0 ? "0" : BigDecimal.valueOf(left).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
                return ok(obj("name", u.name, "headimgurl", "", "is_vip", u.isVip ? 1 : 0,
                        "user_end_date", u.isVip && u.vipEnd != null ? u.vipEnd.toString() : "", "days", days,
                        "is_cert_status", u.verified ? "1" : "0", "real_name", u.realName, "idnum", u.idnum));
            }
            case "/api/user/wechat_login": {
                if (!signed(p, "code", "package", "model", "os_version", "client_user_id")) return signErr();
                if (p.getOrDefault("code", "").isEmpty()) return err(0, "code不能为空");
                String cid = p.getOrDefault("client_user_id", "");
                if (cid.isEmpty()) return err(0, "client_user_id不能为空");
                User u = byClient.get(cid);
                boolean newer = u == null;
                if (newer) {
                    u = newUser("微信用户" + hex(2));
                    u.clientUserId = cid;
                    byClient.put(cid, u);
                }
                return ok(obj("user_token", newToken(u), "is_newer", newer ? 1 : 0));
            }
            case "/api/user/login": {
                if (!signed(p, "account", "password", "package")) return signErr();
                User u = byAccount.get(p.getOrDefault("account", ""));
                if (u == null || !u.pwHash.equals(sha256(u.pwSalt + p.getOrDefault("password", ""))))
                    return err(0, "账号或密码错误");
                return ok(obj("user_token", newToken(u), "is_newer", 0));
            }
            case "/api/user/signup": {
                if (!signed(p, "account", "password", "password_again", "package", "model", "os_version", "device_id")) return signErr();
                String acc = p.getOrDefault("account", ""), pw = p.getOrDefault("password", "");
                if (acc.isBlank() || pw.isEmpty()) return err(0, "账号或密码不能为空");
                if (byAccount.containsKey(acc)) return err(0, "账号已存在");
                if (!pw.equals(p.getOrDefault("password_again", ""))) return err(0, "两次密码不一致");
                User u = newUser(acc);
                u.account = acc;
                u.pwSalt = hex(8);
                u.pwHash = sha256(u.pwSalt + pw);
                byAccount.put(acc, u);
                return ok(null);
            }
            case "/api/user/verify_check": {
                String name, idn;
                try {
                    name = decrypt(p.getOrDefault("real_name", ""), AES_KEY);
                    idn = decrypt(p.getOrDefault("id_number", ""), AES_KEY);
                } catch (Exception e) {
                    return err(0, "身份信息有误");
                }
                Map<String, String> q = new HashMap<>(p);
                q.put("real_name", name);
                q.put("id_number", idn);
                if (!signed(q, "token", "package", "real_name", "id_number")) return signErr();
                User u = user(p);
                if (u == null) return noUser();
                name = name.trim();
                idn = idn.trim();
                if (name.codePointCount(0, name.length()) < 2 || !idn.matches("\\d{17}[\\dXx]")) return err(0, "身份信息有误");
                u.verified = true;
                u.realName = name;
                u.idnum = idn;
                return ok(null);
            }
            case "/api/user/update": {
                if (!signed(p, "token", "package", "name")) return signErr();
                User u = user(p);
                if (u == null) return noUser();
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) return err(0, "昵称不能为空");
                u.name = name;
                return ok(null);
            }
            case "/api/help": {
                return ok(List.of(
                        obj("title", "如何连接", "content", "登录后在首页选择一条线路，点击连接按钮，按系统提示允许建立VPN连接即可。"),
                        obj("title", "试用线路与会员线路", "content", "新用户可免费使用试用线路若干天；会员线路需要开通会员后才能使用。"),
                        obj("title", "为什么需要实名认证", "content", "根据相关规定，使用线路前需要完成实名认证，认证信息仅用于身份核验。"),
                        obj("title", "连接失败怎么办", "content", "请检查网络是否正常，尝试切换其他线路；如仍无法连接，请在意见反馈中告诉我们。")));
            }
            case "/api/user/logout": {
                if (!signed(p, "token", "package", "type")) return signErr();
                User u = user(p);
                if (u == null) return noUser();
                tokens.values().removeIf(x -> x == u);
                if (u.clientUserId != null) byClient.remove(u.clientUserId);
                if (u.account != null) byAccount.remove(u.account);
                return ok(null);
            }
            case "/api/feedback": {
                if (!signed(p, "token", "package", "content")) return signErr();
                User u = user(p);
                if (u == null) return noUser();
                String c = p.getOrDefault("content", "");
                if (c.isBlank()) return err(0, "反馈内容不能为空");
                feedback.add(new Feedback(u.id, c, System.currentTimeMillis()));
                return ok(null);
            }
            case "/api/price_list": {
                if (!signed(p, "package")) return signErr();
                List<Object> arr = new ArrayList<>();
                for (Plan pl : plans.values()) arr.add(obj("name", pl.name(), "price", pl.price(), "apple_key", pl.key()));
                return ok(arr);
            }
            case "/api/order/create": {
                if (!signed(p, "token", "package", "apple_key", "model", "os_version")) return signErr();
                User u = user(p);
                if (u == null) return noUser();
                Plan pl = plans.get(p.getOrDefault("apple_key", ""));
                if (pl == null) return err(0, "套餐不存在");
                Order o = new Order(nextOrderId++, u.id, pl.key(), "wx" + hex(14), System.currentTimeMillis(), false);
                orders.add(o);
                String nonce = hex(16), ts = String.valueOf(Instant.now().getEpochSecond());
                String partnerId = System.getProperty("apiserver.partnerid", "1900000000");
                String paySign = md5(WECHAT_APP_ID + partnerId + o.prepayId() + nonce + ts + SIGN_SALT);
                return ok(obj("param", obj("appId", WECHAT_APP_ID, "partnerid", partnerId, "prepay_id", o.prepayId(),
                        "nonceStr", nonce, "timeStamp", ts, "paySign", paySign)));
            }
            case "/api/track": {
                if (!signed(p, "package", "client_user_id", "event", "version", "model", "language")) return signErr();
                User u = user(p);
                events.add(new Event(p.getOrDefault("client_user_id", ""), u == null ? null : u.id,
                        p.getOrDefault("event", ""), Map.copyOf(p), System.currentTimeMillis()));
                return ok(null);
            }
            default:
                return err(0, "not found");
        }
    }

    private static String freeDays() { return System.getProperty("apiserver.free_days", "3"); }

    /** The names of the usage events recorded so far, oldest first. */
    public synchronized List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (Event e : events) names.add(e.event());
        return names;
    }

    private User newUser(String name) {
        double fd;
        try { fd = Double.parseDouble(freeDays().trim()); } catch (NumberFormatException e) { fd = 3; }
        return new User(nextUserId++, name, fd);
    }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    private User user(Map<String, String> p) { return tokens.get(p.getOrDefault("token", "")); }

    private static boolean signed(Map<String, String> p, String... keys) {
        String sign = p.get("sign");
        if (sign == null || sign.isEmpty()) return false;
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append(p.getOrDefault(k, ""));
        return md5(sb + SIGN_SALT).equalsIgnoreCase(sign);
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = err(1, "ok");
        if (data != null) m.put("data", data);
        return m;
    }
    static Map<String, Object> err(int code, String msg) { return obj("code", code, "msg", msg); }
    static Map<String, Object> signErr() { return err(0, "sign error"); }
    static Map<String, Object> noUser() { return err(-3, "用户不存在"); }

    // ---------------------------------------------------------------- JSON, crypto, hashing

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(quote(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof Collection<?> c) {
            sb.append('[');
            for (Object x : c) { if (sb.length() > 1) sb.append(','); sb.append(json(x)); }
            return sb.append(']').toString();
        }
        return quote(o.toString());
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static SecretKeySpec key(String k) {
        byte[] b = new byte[32], src = k.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, b, 0, Math.min(src.length, 32));
        return new SecretKeySpec(b, "AES");
    }

    static String encrypt(String plain, String k) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key(k));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws on anything that is not valid Base64 of an AES/ECB/PKCS5 ciphertext (including empty input). */
    static String decrypt(String b64, String k) throws Exception {
        byte[] in = Base64.getMimeDecoder().decode(b64.trim().replace(" ", "+")); // tolerate unencoded "+"
        if (in.length == 0) throw new IllegalArgumentException("empty");
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key(k));
        return new String(c.doFinal(in), StandardCharsets.UTF_8);
    }

    static String md5(String s) { return digest("MD5", s); }
    static String sha256(String s) { return digest("SHA-256", s); }

    static String digest(String alg, String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
