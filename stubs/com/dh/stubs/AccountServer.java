// Stand-in for the maker's account and SDK server (the paths of com.dh.server.DHUrl), on 127.0.0.1 only.
package com.dh.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP server with an in-memory account table: guest accounts per device, channel accounts per
 * channel user, tokens that expire after tokenSeconds, links to channels, real-name checks, orders
 * and logs. Answers are JSON ({"result":1,...} for success) or small HTML pages.
 */
public class AccountServer {

    static final String VISITOR = "LoginType_Quick_Visitor";
    static final int MAX_LINKS = 3;
    /** Keys of a channel's login params that carry the channel's user id, in order. */
    static final String[] CHANNEL_USER_KEYS = {"uid", "userid", "userID", "openid", "facebookid", "googleid", "code", "id"};

    static class Account {
        long id;
        String name;
        String logintype;
        String region;
        String token = "";
        long expiry;
        boolean registered;
        boolean realName;
        final Map<String, String> links = new LinkedHashMap<String, String>(); // channel name -> channel user id
    }

    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private final Map<String, Long> byDevice = new HashMap<String, Long>();
    private final Map<String, Long> byChannelUser = new HashMap<String, Long>(); // "name:uid" -> account id
    private final Map<Integer, String> channelNames = new HashMap<Integer, String>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
    private final List<String> logs = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private final String secret = newToken();
    private long nextId = 10001;
    private long tokenSeconds = 7200;
    private HttpServer server;

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public static AccountServer start(int port) throws IOException {
        AccountServer s = new AccountServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.serve(exchange);
            }
        });
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How long a new token lives. */
    public synchronized void tokenSeconds(long seconds) {
        tokenSeconds = seconds;
    }

    /** The name a channel id has in answers (bindChannel's channel); unnamed ids answer as their number. */
    public synchronized void nameChannel(int id, String name) {
        channelNames.put(id, name);
    }

    public synchronized List<String> logs() {
        return new ArrayList<String>(logs);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseForm(readBody(exchange.getRequestBody()), p);
        Object answer;
        synchronized (this) {
            answer = answer(path.replaceAll("^/+|/+$", ""), p);
        }
        byte[] bytes;
        String type;
        int status = 200;
        if (answer instanceof JsonObject) {
            bytes = answer.toString().getBytes("UTF-8");
            type = "application/json; charset=UTF-8";
        } else if (answer != null) {
            bytes = answer.toString().getBytes("UTF-8");
            type = "text/html; charset=UTF-8";
        } else {
            status = 404;
            bytes = fail(0, "no such path: " + path).toString().getBytes("UTF-8");
            type = "application/json; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object answer(String path, Map<String, String> p) {
        if (path.equals("app/config")) {
            return appConfig(p);
        } else if (path.equals("app/domestic")) {
            JsonObject data = new JsonObject();
            data.addProperty("appid", (int) number(p.get("appid")));
            data.addProperty("logintype", "qq|wechat|renberex");
            return ok(data);
        } else if (path.equals("app/signin")) {
            return signinConfig(p);
        } else if (path.equals("account/quick")) {
            return quickSignin(p);
        } else if (path.equals("sso/login")) {
            return ssoLogin(p);
        } else if (path.equals("sso/check")) {
            Account a = signedIn(p);
            if (a == null) {
                return fail(-1, "token invalid or expired");
            }
            JsonObject r = flatResult(a, a.registered ? 1 : 20, p.get("memo"));
            r.add("data", loginResult(a));
            return r;
        } else if (path.equals("account/login")) {
            // The maker's sign-in SDK: the account of accountid, else a new one.
            Account a = accounts.get(number(p.get("accountid")));
            if (a == null) {
                a = newAccount("dh", "LoginType_Account", p.get("region"));
                a.registered = true;
            }
            if (System.currentTimeMillis() / 1000 >= a.expiry) {
                issueToken(a);
            }
            return ok(loginResult(a));
        } else if (path.equals("account/register")) {
            Account a = accounts.get(number(p.get("accountid")));
            if (a == null) {
                return fail(0, "no such account");
            }
            a.registered = true;
            JsonObject r = ok(null);
            r.addProperty("accountid", "" + a.id);
            return r;
        } else if (path.equals("account/refresh")) {
            Account a = accounts.get(number(p.get("accountid")));
            if (a == null || a.token.length() == 0 || !a.token.equals(p.get("token"))) {
                return fail(0, "token mismatch");
            }
            issueToken(a);
            return ok(loginResult(a));
        } else if (path.equals("account/valid")) {
            return signedIn(p) == null ? fail(0, "token invalid or expired") : ok(null);
        } else if (path.equals("account/link")) {
            return link(p);
        } else if (path.equals("account/linked")) {
            Account a = signedIn(p);
            if (a == null) {
                return fail(-1, "token invalid or expired");
            }
            JsonObject r = ok(null);
            r.addProperty("canBind", a.links.size() < MAX_LINKS);
            r.add("bindChannel", linkedInfo(a));
            return r;
        } else if (path.equals("account/type")) {
            Account a = accounts.get(number(p.get("userid")));
            if (a == null) {
                return fail(0, "no such account");
            }
            JsonObject r = ok(null);
            r.addProperty("accountType", a.links.containsKey("renberex") ? 1 : a.links.isEmpty() && VISITOR.equals(a.logintype) ? 3 : 2);
            return r;
        } else if (path.equals("account/ajax")) {
            return ajax(p);
        } else if (path.equals("addict/query")) {
            Account a = signedIn(renameUser(p));
            if (a == null) {
                return fail(-1, "token invalid or expired");
            }
            JsonObject data = new JsonObject();
            data.addProperty("userid", "" + a.id);
            data.addProperty("isRealNameAuth", a.realName ? 1 : 0);
            return ok(data);
        } else if (path.equals("addict/page")) {
            return realNamePage(p);
        } else if (path.startsWith("page/")) {
            return page(path.substring(5), p);
        } else if (path.equals("pay/order")) {
            String orderid = "DH" + System.currentTimeMillis() + random.nextInt(1000);
            Map<String, String> order = new HashMap<String, String>(p);
            order.put("status", "unpaid");
            orders.put(orderid, order);
            JsonObject data = new JsonObject();
            data.addProperty("orderid", orderid);
            data.addProperty("dhorder", p.get("dhorder"));
            data.addProperty("status", "unpaid");
            return ok(data);
        } else if (path.equals("voice/log")) {
            logs.add("voice " + p.get("data"));
            return ok(null);
        } else if (path.equals("log")) {
            logs.add("log " + p);
            return ok(null);
        }
        return null;
    }

    private JsonObject appConfig(Map<String, String> p) {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("userCenterSite", url() + "page/usercenter");
        cfg.addProperty("logSite", url() + "log");
        cfg.addProperty("ForgePwdSite", url() + "page/forgetpwd");
        cfg.addProperty("serviceAgreeSite", url() + "page/terms");
        JsonObject item = new JsonObject();
        item.addProperty("appid", (int) number(p.get("appid")));
        item.addProperty("appname", "xgame");
        cfg.add("item", item);
        return cfg;
    }

    private JsonObject signinConfig(Map<String, String> p) {
        JsonObject app = new JsonObject();
        app.addProperty("appid", (int) number(p.get("appid")));
        JsonArray oauth = new JsonArray();
        oauth.add("6");
        oauth.add("2");
        app.add("oauthValue", oauth);
        JsonArray list = new JsonArray();
        list.add(app);
        JsonObject r = ok(null);
        r.add("appList", list);
        r.addProperty("ptype", "13|14");
        return r;
    }

    /** 1: signed in; 20: a new guest that must register first; 5: the guest is linked, sign in through bindChannel. */
    private JsonObject quickSignin(Map<String, String> p) {
        String device = value(p.get("imei"));
        Long id = device.length() == 0 ? null : byDevice.get(device);
        Account a = id == null ? null : accounts.get(id);
        if (a == null) {
            a = newAccount("guest", VISITOR, p.get("region"));
            if (device.length() > 0) {
                byDevice.put(device, a.id);
            }
        }
        int result;
        if (!a.links.isEmpty()) {
            result = 5;
        } else {
            issueToken(a);
            result = a.registered ? 1 : 20;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", a.id);
        data.addProperty("account", a.name);
        data.addProperty("accountview", a.name);
        data.addProperty("mobileinfo", a.name);
        data.addProperty("token", result == 5 ? "" : a.token);
        data.addProperty("timestamp", result == 5 ? "0" : "" + a.expiry);
        data.addProperty("sign", result == 5 ? "" : sign(a));
        data.addProperty("region", a.region);
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.add("data", data);
        r.add("bindChannel", linkedInfo(a));
        r.addProperty("canBind", a.links.size() < MAX_LINKS);
        return r;
    }

    /**
     * A channel's sign-in: params is the channel's login JSON; a new channel user gets an account, which must
     * register before sso/check signs it in to the union (20 until then).
     */
    private JsonObject ssoLogin(Map<String, String> p) {
        String channel = channelName(p.get("channel"));
        String user = channelUser(p.get("params"));
        if (user == null) {
            return fail(0, "no channel user in params");
        }
        Long id = byChannelUser.get(channel + ":" + user);
        Account a = id == null ? null : accounts.get(id);
        if (a == null) {
            a = newAccount(channel + "_", "LoginType_" + channel, p.get("region"));
            a.links.put(channel, user);
            byChannelUser.put(channel + ":" + user, a.id);
        }
        if (System.currentTimeMillis() / 1000 >= a.expiry) {
            issueToken(a); // a signed-in session keeps its token
        }
        JsonObject r = flatResult(a, 1, p.get("memo"));
        r.add("data", loginResult(a));
        return r;
    }

    /** -1 not signed in, -3 already linked to that channel, -4 the channel user has another account, -5 too many links. */
    private JsonObject link(Map<String, String> p) {
        Account a = signedIn(p);
        if (a == null) {
            return fail(-1, "token invalid or expired");
        }
        String channel = channelName(p.get("channel"));
        String user = channelUser(p.get("params"));
        if (user == null) {
            return fail(0, "no channel user in params");
        }
        Long owner = byChannelUser.get(channel + ":" + user);
        // A channel user that never registered its own account is free to link.
        Account other = owner == null || owner == a.id ? null : accounts.get(owner);
        if (a.links.containsKey(channel)) {
            return fail(-3, "already linked to " + channel);
        } else if (other != null && other.registered) {
            return fail(-4, "the " + channel + " user has an account");
        } else if (a.links.size() >= MAX_LINKS) {
            return fail(-5, "too many links");
        }
        if (other != null) {
            other.links.remove(channel);
        }
        a.links.put(channel, user);
        byChannelUser.put(channel + ":" + user, a.id);
        a.logintype = "LoginType_" + channel;
        return flatResult(a, 1, p.get("memo"));
    }

    private JsonObject ajax(Map<String, String> p) {
        if (!"getoauthfriendid".equals(p.get("action"))) {
            return fail(0, "unknown action");
        }
        if (signedIn(renameUser(p)) == null) {
            return fail(-1, "token invalid or expired");
        }
        String channel = channelName(p.get("channel"));
        JsonArray friends = new JsonArray();
        for (String friend : value(p.get("friendids")).replaceAll("[\\[\\]\\s]", "").split(",")) {
            Long id = byChannelUser.get(channel + ":" + friend);
            if (friend.length() > 0 && id != null) {
                JsonObject f = new JsonObject();
                f.addProperty("id", friend);
                f.addProperty("accountid", "" + id);
                friends.add(f);
            }
        }
        JsonObject r = ok(null);
        r.add("data", friends);
        return r;
    }

    private String realNamePage(Map<String, String> p) {
        Account a = signedIn(renameUser(p));
        if (a == null) {
            return html("Real name", "<p>Please sign in again.</p>");
        }
        String name = value(p.get("realname")).trim();
        String idcard = value(p.get("idcard")).trim();
        if (name.length() > 0 && idcard.matches("\\d{17}[\\dXx]")) {
            a.realName = true;
            return html("Real name", "<p id=\"done\">Verified.</p>");
        }
        return html("Real name", "<form method=\"post\"><input type=\"hidden\" name=\"userid\" value=\"" + a.id
                + "\"><input type=\"hidden\" name=\"token\" value=\"" + escape(a.token)
                + "\"><input name=\"realname\"><input name=\"idcard\"><button>OK</button></form>");
    }

    private String page(String name, Map<String, String> p) {
        Account a = signedIn(renameUser(p));
        String who = a == null ? "" : "<p id=\"account\">" + escape(a.name) + " (" + a.id + ")</p>";
        if (name.equals("passport") || name.equals("usercenter")) {
            return html("User center", who + "<p>Linked: " + (a == null ? "" : escape(a.links.keySet().toString())) + "</p>");
        } else if (name.equals("link")) {
            return html("Link account", who + "<p>Link this guest account to qq, wechat or renberex.</p>");
        } else if (name.equals("forgetpwd")) {
            return html("Forgot password", "<form method=\"post\"><input name=\"account\"><button>Send</button></form>");
        } else if (name.equals("terms")) {
            return html("Terms of service", "<p>Terms of service.</p>");
        }
        return null;
    }

    /** The signed-in account of accountid and token, or null when the token is wrong or expired. */
    private Account signedIn(Map<String, String> p) {
        Account a = accounts.get(number(p.get("accountid")));
        if (a == null || a.token.length() == 0 || !a.token.equals(p.get("token"))) {
            return null;
        }
        return System.currentTimeMillis() / 1000 < a.expiry ? a : null;
    }

    private static Map<String, String> renameUser(Map<String, String> p) {
        if (!p.containsKey("accountid")) {
            p.put("accountid", value(p.get("userid")));
        }
        return p;
    }

    private Account newAccount(String prefix, String logintype, String region) {
        Account a = new Account();
        a.id = nextId++;
        a.name = prefix + a.id;
        a.logintype = logintype;
        a.region = value(region).matches("\\d+") ? region : "1";
        accounts.put(a.id, a);
        return a;
    }

    private void issueToken(Account a) {
        a.token = newToken();
        a.expiry = System.currentTimeMillis() / 1000 + tokenSeconds;
    }

    /** A login in the fields of DHPlatformLoginResult (bindChannel as JSON text). */
    private JsonObject loginResult(Account a) {
        boolean visitor = VISITOR.equals(a.logintype);
        JsonObject r = new JsonObject();
        r.addProperty("accountid", "" + a.id);
        r.addProperty("account", a.name);
        r.addProperty("accountview", a.name);
        r.addProperty("guestid", visitor ? "" + a.id : "");
        r.addProperty("mobileinfo", visitor ? a.name : "");
        r.addProperty("logintype", a.logintype);
        r.addProperty("token", a.token);
        r.addProperty("timestamp", "" + a.expiry);
        r.addProperty("sign", sign(a));
        r.addProperty("memo", "");
        r.addProperty("region", a.region);
        r.addProperty("bindChannel", linkedInfo(a).toString());
        return r;
    }

    /** The flat answer of channel sign-in and linking: uid, uname, token, memo, logintype, region. */
    private JsonObject flatResult(Account a, int result, String memo) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("uid", a.id);
        r.addProperty("uname", a.name);
        r.addProperty("token", a.token);
        r.addProperty("timestamp", "" + a.expiry);
        r.addProperty("sign", sign(a));
        r.addProperty("memo", value(memo));
        r.addProperty("logintype", a.logintype);
        r.addProperty("region", a.region);
        r.add("bindChannel", linkedInfo(a));
        return r;
    }

    private JsonArray linkedInfo(Account a) {
        JsonArray list = new JsonArray();
        for (String channel : a.links.keySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("channel", channel);
            info.addProperty("account", a.name);
            info.addProperty("accountid", "" + a.id);
            list.add(info);
        }
        return list;
    }

    private String channelName(String id) {
        String name = channelNames.get((int) number(id));
        return name != null ? name : value(id);
    }

    private static String channelUser(String params) {
        try {
            JsonObject o = JsonParser.parseString(value(params)).getAsJsonObject();
            for (String key : CHANNEL_USER_KEYS) {
                if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().length() > 0) {
                    return o.get(key).getAsString();
                }
            }
        } catch (RuntimeException e) {
            // not a JSON object
        }
        return null;
    }

    private String sign(Account a) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((a.id + "|" + a.token + "|" + a.expiry + "|" + secret).getBytes("UTF-8"));
            return hex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", 1);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static JsonObject fail(int result, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("msg", msg);
        return r;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static long number(String s) {
        try {
            return Long.parseLong(value(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
