/*
 * Stand-in for WeChat's login API (https://api.weixin.qq.com): sns/oauth2/access_token,
 * sns/oauth2/refresh_token and sns/userinfo, as the app's WXEntryActivity calls them.
 * An HTTPS server on 127.0.0.2 (the hosts file sends api.weixin.qq.com there) with the
 * certificate in the keystore named by the system property "stub.keystore"
 * (password "changeit"). Codes are issued by the WeChat app stand-in (WeChatAppStub)
 * through issueCode; codes, tokens and the one test user live in memory.
 */
package com.cyvenix.stubserver.wechat;

import com.cyvenix.stubserver.StubServer;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Answers the three sns endpoints over HTTPS from in-memory maps of one-time codes, access tokens
 * and refresh tokens, and every grant carries the single User held in the user field. Unlike the
 * WeChat API, which serves every registered app and many users, this stub knows one app and one
 * user, and all grants are lost when the object is dropped.
 */
public class WeChatApiStub implements AutoCloseable {
    /** The app id and secret the app sends (WXEntryActivity). */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /** The WeChat user who signs in. */
    public static class User {
        /**
         * The openid and unionid are drawn at random for each User object, so they change with
         * every new instance, unlike WeChat, where they stay the same for a given user.
         */
        public final String openid = "o" + random(27);
        public final String unionid = "o" + random(27);
        public String nickname = "微信用户";
        public int sex = 1;
        public String province = "广东";
        public String city = "深圳";
        public String country = "中国";
        public String headimgurl = "https://service.example/recommend/images/avatar2.png";
    }

    /** What a code or a token stands for. */
    private static class Grant {
        final String appid, scope;
        final User user;
        final long expires;

        Grant(String appid, String scope, User user, long lifeSeconds) {
            this.appid = appid;
            this.scope = scope;
            this.user = user;
            this.expires = System.currentTimeMillis() + lifeSeconds * 1000;
        }

        boolean expired() {
            return System.currentTimeMillis() > expires;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    public User user = new User();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public WeChatApiStub(int port) throws Exception {
        // its own loopback address (stubs/hosts), as the app server's stand-in holds 443 on stub.ip
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.wechat.ip", "127.0.0.2"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubServer.tls()));
        server.createContext("/sns/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public WeChatApiStub() throws Exception {
        this(443);
    }

    public WeChatApiStub start() {
        server.start();
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** A one-time code for the test user, valid 5 minutes, as WeChat hands it back in SendAuth.Resp. */
    public String issueCode(String appid, String scope) {
        String code = random(32);
        codes.put(code, new Grant(appid, scope, user, 300));
        return code;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        Map<String, Object> out;
        if (path.equals("/sns/oauth2/access_token")) {
            Grant code = codes.remove(q.getOrDefault("code", ""));
            if (!APP_ID.equals(q.get("appid"))) {
                out = error(40013, "invalid appid");
            } else if (!APP_SECRET.equals(q.get("secret"))) {
                out = error(40125, "invalid appsecret");
            } else if (!"authorization_code".equals(q.get("grant_type"))) {
                out = error(40002, "invalid grant_type");
            } else if (code == null || code.expired() || !code.appid.equals(q.get("appid"))) {
                out = error(40029, "invalid code");
            } else {
                out = grant(code, null);
            }
        } else if (path.equals("/sns/oauth2/refresh_token")) {
            Grant refresh = refreshTokens.get(q.getOrDefault("refresh_token", ""));
            if (!APP_ID.equals(q.get("appid"))) {
                out = error(40013, "invalid appid");
            } else if (!"refresh_token".equals(q.get("grant_type"))) {
                out = error(40002, "invalid grant_type");
            } else if (refresh == null || !refresh.appid.equals(q.get("appid"))) {
                out = error(40030, "invalid refresh_token");
            } else if (refresh.expired()) {
                out = error(42002, "refresh_token timeout");
            } else {
                out = grant(refresh, q.get("refresh_token"));
                out.remove("unionid");
            }
        } else if (path.equals("/sns/userinfo")) {
            Grant token = accessTokens.get(q.getOrDefault("access_token", ""));
            if (token == null) {
                out = error(40001, "invalid credential, access_token is invalid or not latest");
            } else if (token.expired()) {
                out = error(42001, "access_token expired");
            } else if (!token.user.openid.equals(q.get("openid"))) {
                out = error(40003, "invalid openid");
            } else if (!token.scope.contains("snsapi_userinfo")) {
                out = error(48001, "api unauthorized");
            } else {
                User u = token.user;
                out = new LinkedHashMap<>();
                out.put("openid", u.openid);
                out.put("nickname", u.nickname);
                out.put("sex", u.sex);
                out.put("province", u.province);
                out.put("city", u.city);
                out.put("country", u.country);
                out.put("headimgurl", u.headimgurl);
                out.put("privilege", new String[0]);
                out.put("unionid", u.unionid);
            }
        } else {
            out = error(40066, "invalid url");
        }
        byte[] body = new GsonBuilder().disableHtmlEscaping().create().toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; encoding=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A new access token (2 hours); for a code (refresh null) also a new refresh token (30 days). */
    private Map<String, Object> grant(Grant from, String refresh) {
        String access = random(64);
        accessTokens.put(access, new Grant(from.appid, from.scope, from.user, 7200));
        if (refresh == null) {
            refresh = random(64);
            refreshTokens.put(refresh, new Grant(from.appid, from.scope, from.user, 30 * 24 * 3600));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", access);
        out.put("expires_in", 7200);
        out.put("refresh_token", refresh);
        out.put("openid", from.user.openid);
        out.put("scope", from.scope);
        out.put("unionid", from.user.unionid);
        return out;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errcode", code);
        out.put("errmsg", msg);
        return out;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return s.toString();
    }
}
