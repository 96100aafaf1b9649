/*
 * Stand-in for the app's own server: every https://<host>.example/recommend/... address in the app
 * (api.example, app.example, app-server.example, service.example, api.tweets.example, sms.example,
 * wxapp.adserver.example, wxapp.newsfeed.example; stubs/hosts points them all at 127.0.0.1).
 * The real server can't be had here. This small replacement keeps users, categories, articles,
 * reads, sends (publishes and forwards), favourites, ads, uploaded pictures and SMS codes in
 * memory, seeded from stubs/server/data/server.json, and answers the calls in
 * /recommend/api/actions/{article,user,web,base}.php?a=<action> from that store as
 * {"code":"200","msg":"...","data":...}; a bad request gets another code and a msg the app shows.
 * It also serves its pictures, the APK of the update check, uploaded pictures and placeholders
 * for the web pages the app opens (they belong to the browser engine, which Robolectric doesn't run).
 * send_msg stands for the SMS gateway: it answers the code it "sent".
 * Nothing here makes a user a paying member; only test code may, through setEndTime.
 *
 * Run it alone: java -cp <test-classes>:<gson.jar> com.cyvenix.stubserver.StubServer [port] [dataDir]
 */
package com.cyvenix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    /** 用户发布（转发后编辑）的文章所在的表，app 里 UserDetails/IndexArticleFragment 用的就是这个名字 */
    static final String USER_TABLE = "r_user_article";
    static final int PAGE = 10;
    static final Set<String> PAGES = new HashSet<>(Arrays.asList("article_edit.php", "preview.html",
            "chart.html", "order1.html", "tip.html", "recom1.html", "guide/index.html", "share.html",
            "share/share.html", "share/share1.html", "contact.html"));

    // ---- 存储（字段名即数据文件里的名字） ----
    static class Version { String version = "", title = "", apk = ""; }
    static class Rewards { String read = "0.10", recommend = "1.00"; }
    static class Cat { String id, name, table_name; }
    static class Art {
        String id, table_name, title = "", remark = "", source = "", thumb = "", icon = "", url = "";
        String user_id = "0", origin_id = "";
        long time;
    }
    static class User {
        String id, usercode, unionid = "", nickname = "", thumb = "", mobile = "";
        long created, end_time;
        List<String> cats = new ArrayList<>();
        String start_ad = "", down_ad = "";
    }
    static class Send { String id, user_id, article_id; long time; }
    static class Read { String user_id, article_id; long time; }
    static class Collect { String id, user_id, article_id; long time; }
    static class Ad { String id, kind, user_id = "0", thumb = "", url = "", title = "", remark = "", adver_type = ""; long time; }
    static class Data {
        Version version = new Version();
        Rewards rewards = new Rewards();
        String start_ad = "";
        List<Cat> categories = new ArrayList<>();
        List<Art> articles = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Send> sends = new ArrayList<>();
        List<Read> reads = new ArrayList<>();
        List<Collect> collects = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final File dir;
    private final Data d;
    private final List<String[]> visits = new ArrayList<>();      // {user_id, 秒}
    private final Map<String, byte[]> uploads = new HashMap<>();  // 文件名 -> 内容
    private final Map<String, String> codes = new HashMap<>();    // 手机号 -> 最近发出的验证码
    private HttpServer http;
    private String base; // set by start(), with the port it bound
    private String msg;
    private int seq = 1000;

    StubServer(File dataDir) throws IOException {
        dir = dataDir;
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dir, "server.json").toPath()), StandardCharsets.UTF_8)) {
            d = gson.fromJson(r, Data.class);
        }
        for (Art a : d.articles) seq = Math.max(seq, num(a.id));
        for (User u : d.users) seq = Math.max(seq, num(u.id));
        for (Send s : d.sends) seq = Math.max(seq, num(s.id));
        for (Collect c : d.collects) seq = Math.max(seq, num(c.id));
        for (Ad a : d.ads) seq = Math.max(seq, num(a.id));
    }

    /** 数据文件里的图片写的是 images/x.png，这里换成本服务器的地址 */
    private void resolveImages() {
        for (Art a : d.articles) { a.thumb = img(a.thumb); a.icon = img(a.icon); }
        for (User u : d.users) u.thumb = img(u.thumb);
        for (Ad a : d.ads) a.thumb = img(a.thumb);
    }

    private String img(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + "/recommend/" + path;
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer s = new StubServer(dataDir);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1")), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.http = https;
        int bound = s.http.getAddress().getPort();
        s.base = "https://service.example" + (bound == 443 ? "" : ":" + bound);
        s.resolveImages();
        s.http.createContext("/", s);
        s.http.setExecutor(Executors.newCachedThreadPool()); // one slow TLS exchange holds up no other
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** TLS with the certificate in the stub.keystore file (made by the build, for the stand-ins' host names). */
    public static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("stub.data", "stubs/server/data"));
        start(port, dir);
        System.out.println("StubServer (stand-in for the app's server) on https://127.0.0.1:" + port + ", data " + dir.getAbsolutePath());
    }

    // ---- 仅供测试代码使用 ----

    /** 设置会员到期时间（秒）。HTTP 接口里没有任何办法让用户成为会员。 */
    public synchronized void setEndTime(String userId, long seconds) {
        userById(userId).end_time = seconds;
    }

    /** 改变 getAndroidVersion 报出的版本号 */
    public synchronized void setVersion(String version) {
        d.version.version = version;
    }

    /** 某个 openid（usercode）的 user_id，没有则为 null */
    public synchronized String userId(String openid) {
        User u = userByCode(openid, false);
        return u == null ? null : u.id;
    }

    /** 某用户的记录数：sends, reads, collects, ads, visits；uploads 不分用户 */
    public synchronized int count(String what, String userId) {
        int n = 0;
        switch (what) {
            case "sends": for (Send s : d.sends) if (s.user_id.equals(userId)) n++; return n;
            case "reads": for (Read r : d.reads) if (r.user_id.equals(userId)) n++; return n;
            case "collects": for (Collect c : d.collects) if (c.user_id.equals(userId)) n++; return n;
            case "ads": for (Ad a : d.ads) if (a.user_id.equals(userId)) n++; return n;
            case "visits": for (String[] v : visits) if (v[0].equals(userId)) n++; return n;
            case "uploads": return uploads.size();
            default: throw new IllegalArgumentException(what);
        }
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/recommend/api/actions/")) {
                api(ex, path.substring("/recommend/api/actions/".length()), body);
            } else if (path.startsWith("/recommend/images/")) {
                String name = path.substring("/recommend/images/".length());
                File f = new File(dir, "images/" + name);
                send(ex, 200, type(name), name.matches("[\\w.-]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null);
            } else if (path.startsWith("/recommend/uploads/")) {
                String name = path.substring("/recommend/uploads/".length());
                send(ex, 200, type(name), uploads.get(name));
            } else if (path.equals("/recommend/download/" + d.version.apk) && !d.version.apk.isEmpty()) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dir, d.version.apk).toPath()));
            } else if (path.startsWith("/recommend/tweets_assistant/") && PAGES.contains(path.substring(28))) {
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path.substring(28)
                        + "</title></head><body>" + path.substring(28) + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", null);
            }
        } finally {
            ex.close();
        }
    }

    private static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (bytes == null) {
            status = 404;
            type = "text/plain";
            bytes = "not found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void api(HttpExchange ex, String file, byte[] body) throws IOException {
        Map<String, String> query = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), query);
        Map<String, String> p = new HashMap<>(query);
        Map<String, byte[]> files = new HashMap<>();
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype == null ? "" : ctype);
        if (ctype != null && ctype.toLowerCase().startsWith("multipart/") && m.find()) {
            multipart(body, m.group(1), p, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            msg = "成功";
            Object data = call(file + "?" + query.get("a"), p, files, ex.getRequestHeaders().getFirst("Host"));
            answer.put("code", "200");
            answer.put("msg", msg);
            answer.put("data", data);
        } catch (Fail f) {
            answer.put("code", f.code);
            answer.put("msg", f.getMessage());
            answer.put("data", "");
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.put("code", "500");
            answer.put("msg", "服务器错误");
            answer.put("data", "");
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object call(String action, Map<String, String> p, Map<String, byte[]> files, String host) {
        switch (action) {
            case "article.php?getIndex": return getIndex(p);
            case "article.php?getNewArticle": return getNewArticle(p);
            case "user.php?getStartAdver": return getStartAdver();
            case "user.php?getAndroidVersion": return getAndroidVersion();
            case "user.php?setUserArticleLog": return setUserArticleLog(p);
            case "user.php?insertUserInfo1": return insertUserInfo1(p);
            case "user.php?getUserInfo": return info(userByCode(req(p, "usercode"), true));
            case "user.php?updateUserMobile": return updateUserMobile(p);
            case "user.php?getUserArticleList": return getUserArticleList(p);
            case "user.php?setUserArticleList": return setUserArticleList(p);
            case "user.php?readArticle": return readArticle(p);
            case "user.php?getReadList": return getReadList(p);
            case "user.php?searchArticle": return searchArticle(p);
            case "user.php?sendArticle": return sendArticle(p);
            case "user.php?delSend": return delSend(p);
            case "user.php?userSendList": return userSendList(p);
            case "user.php?collectArticle": return collectArticle(p);
            case "user.php?userCollectList": return userCollectList(p);
            case "user.php?delCollect": return delCollect(p);
            case "user.php?getUserInfoToday": return getUserInfoToday(p);
            case "user.php?getArticleSort": return getArticleSort();
            case "user.php?getUserSort": return getUserSort(p);
            case "user.php?getOverLog": return getOverLog(p);
            case "user.php?getRecommendList": return getRecommendList(p);
            case "user.php?getUrlInfo": return getUrlInfo(p);
            case "user.php?getAdvertisementList": return getAdvertisementList(p);
            case "user.php?setUserAdvertisement": return setUserAdvertisement(p);
            case "user.php?unsetUserAdvertisement": return unsetUserAdvertisement(p);
            case "user.php?deleteAdvertisement": return deleteAdvertisement(p);
            case "user.php?insertUserDownAdvertisement": return insertAd(p, "2");
            case "user.php?insertUserStartAdvertisement": return insertAd(p, "1");
            case "web.php?getUserEdit": return getUserEdit(p);
            case "base.php?send_msg": return sendMsg(p);
            case "base.php?uploadFile": return uploadFile(p, files, host);
            default: throw new Fail("404", "接口不存在");
        }
    }

    // ---- article.php ----

    /** user_id → 该用户的分类（没选过则全部）；再带 table_name 和 pages → 该分类那一页的文章 */
    private Object getIndex(Map<String, String> p) {
        User u = opt(p, "user_id").isEmpty() ? null : userById(opt(p, "user_id"));
        List<Object> sort = new ArrayList<>();
        for (Cat c : chosen(u)) sort.add(sortRow(c));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sort", sort);
        String table = opt(p, "table_name");
        if (!table.isEmpty()) {
            if (catByTable(table) == null) throw new Fail("404", "分类不存在");
            List<Art> list = new ArrayList<>();
            for (Art a : d.articles) if (table.equals(a.table_name)) list.add(a);
            List<Object> rows = new ArrayList<>();
            for (Art a : page(newest(list, x -> x.time), p)) rows.add(row(a, u));
            data.put("article_list", Collections.singletonMap("article", rows));
        }
        return data;
    }

    /** 用户发布的文章，最新的在前，带发布者头像 */
    private Object getNewArticle(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Art a : page(newest(userArticles(), x -> x.time), p)) rows.add(row(a, null));
        return Collections.singletonMap("list", rows);
    }

    // ---- user.php ----

    private Object getStartAdver() {
        Ad ad = adById(d.start_ad);
        if (ad == null) throw new Fail("404", "暂无开屏广告");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("thumb", ad.thumb);
        m.put("url", ad.url);
        return m;
    }

    private Object getAndroidVersion() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version", d.version.version);
        m.put("title", d.version.title);
        m.put("url", base + "/recommend/download/" + d.version.apk);
        return m;
    }

    private Object setUserArticleLog(Map<String, String> p) {
        User u = user(p);
        visits.add(new String[]{u.id, String.valueOf(now())});
        msg = "记录成功";
        return "";
    }

    /** usercode 是微信 openid；已有的 openid 保留原用户（资料更新），新用户的会员到期时间在过去 */
    private Object insertUserInfo1(Map<String, String> p) {
        String code = req(p, "usercode");
        User u = userByCode(code, false);
        if (u == null) {
            u = new User();
            u.id = nextId();
            u.usercode = code;
            u.created = now();
            u.end_time = u.created - 1;
            d.users.add(u);
        }
        if (!opt(p, "unionid").isEmpty()) u.unionid = opt(p, "unionid");
        if (!opt(p, "nickname").isEmpty()) u.nickname = opt(p, "nickname");
        if (!opt(p, "thumb").isEmpty()) u.thumb = opt(p, "thumb");
        if (!opt(p, "mobile").isEmpty()) u.mobile = opt(p, "mobile");
        msg = "登录成功";
        return u.id;
    }

    private Object info(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("usercode", u.usercode);
        m.put("nickname", u.nickname);
        m.put("thumb", u.thumb);
        m.put("mobile", u.mobile);
        m.put("end_time", String.valueOf(u.end_time));
        m.putAll(counts(u));
        int collects = 0;
        for (Collect c : d.collects) if (c.user_id.equals(u.id) && art(c.article_id) != null) collects++;
        m.put("collect_num", String.valueOf(collects));
        return m;
    }

    /** 发布数（自己发布的文章）、阅读数（别人读自己发布的文章的次数）、发送数（自己的发布和转发记录） */
    private Map<String, Object> counts(User u) {
        int release = 0, look = 0, sends = 0;
        for (Art a : d.articles) if (USER_TABLE.equals(a.table_name) && a.user_id.equals(u.id)) release++;
        for (Read r : d.reads) if (!r.user_id.equals(u.id) && ownedBy(r.article_id, u)) look++;
        for (Send s : d.sends) if (s.user_id.equals(u.id)) sends++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("release_num", String.valueOf(release));
        m.put("look_num", String.valueOf(look));
        m.put("send_num", String.valueOf(sends));
        return m;
    }

    /** 手机号须先收到过验证码（send_msg），app 在本地比对验证码后才调这个接口 */
    private Object updateUserMobile(Map<String, String> p) {
        User u = userByCode(req(p, "usercode"), true);
        String mobile = req(p, "mobile");
        if (!codes.containsKey(mobile)) throw new Fail("400", "请先获取验证码");
        codes.remove(mobile);
        u.mobile = mobile;
        msg = "手机号修改成功";
        return "";
    }

    /** user_list：用户选的分类（按其顺序）；all_list：其余分类 */
    private Object getUserArticleList(Map<String, String> p) {
        User u = user(p);
        List<Object> mine = new ArrayList<>(), others = new ArrayList<>();
        for (String id : u.cats) if (catById(id) != null) mine.add(sortRow(catById(id)));
        for (Cat c : d.categories) if (!u.cats.contains(c.id)) others.add(sortRow(c));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("all_list", others);
        m.put("user_list", mine);
        return m;
    }

    /** value：用户选的分类 id，逗号分隔，按顺序；空则回到全部分类 */
    private Object setUserArticleList(Map<String, String> p) {
        User u = user(p);
        List<String> ids = new ArrayList<>();
        for (String id : opt(p, "value").split(",")) {
            id = id.trim();
            if (id.isEmpty() || ids.contains(id)) continue;
            if (catById(id) == null) throw new Fail("404", "分类不存在");
            ids.add(id);
        }
        u.cats = ids;
        msg = "设置成功";
        return "";
    }

    private Object readArticle(Map<String, String> p) {
        User u = user(p);
        Art a = article(req(p, "article_id"), opt(p, "table_name"));
        Read r = new Read();
        r.user_id = u.id;
        r.article_id = a.id;
        r.time = now();
        d.reads.add(r);
        return "";
    }

    /** 读过的文章，每篇一行，按最近一次阅读排序；create_time 是那次阅读的时间 */
    private Object getReadList(Map<String, String> p) {
        User u = user(p);
        Map<String, Read> last = new LinkedHashMap<>();
        for (Read r : newest(d.reads, x -> x.time)) {
            if (r.user_id.equals(u.id) && art(r.article_id) != null && !last.containsKey(r.article_id)) last.put(r.article_id, r);
        }
        List<Object> rows = new ArrayList<>();
        for (Read r : page(new ArrayList<>(last.values()), p)) {
            Map<String, Object> m = row(art(r.article_id), u);
            m.put("create_time", time(r.time));
            rows.add(m);
        }
        return rows;
    }

    /** 标题或摘要里含关键词的分类文章 */
    private Object searchArticle(Map<String, String> p) {
        String kw = req(p, "keywords").toLowerCase();
        List<Art> found = new ArrayList<>();
        for (Art a : d.articles) if (!USER_TABLE.equals(a.table_name) && (a.title.toLowerCase().contains(kw) || a.remark.toLowerCase().contains(kw))) found.add(a);
        List<Object> rows = new ArrayList<>();
        for (Art a : page(newest(found, x -> x.time), p)) rows.add(row(a, null));
        return rows;
    }

    /**
     * new_id（编辑页保存的文章，ForwardArticleActivity 转发时即该文章）优先，否则 article_id。
     * 分类文章：编辑页不在这里运行，由服务器为用户复制一份到 r_user_article 作为其发布的文章；
     * 用户发布的文章：直接记一次转发。返回发送记录（article_id、send_id 等）。
     */
    private Object sendArticle(Map<String, String> p) {
        User u = user(p);
        Art src = art(opt(p, "new_id"));
        if (src == null) src = art(opt(p, "article_id"));
        if (src == null) throw new Fail("404", "文章不存在");
        Art a = src;
        if (!USER_TABLE.equals(src.table_name)) {
            a = new Art();
            a.id = nextId();
            a.table_name = USER_TABLE;
            a.user_id = u.id;
            a.origin_id = src.id;
            a.title = src.title;
            a.remark = src.remark;
            a.source = src.source;
            a.thumb = src.thumb;
            a.icon = src.icon;
            a.url = src.url;
            a.time = now();
            d.articles.add(a);
        }
        Send s = new Send();
        s.id = nextId();
        s.user_id = u.id;
        s.article_id = a.id;
        s.time = now();
        d.sends.add(s);
        msg = "发布成功";
        return sendRow(s);
    }

    /** 删除发送记录；用户自己发布的文章没有发送记录了就一并撤下 */
    private Object delSend(Map<String, String> p) {
        String sendId = req(p, "send_id"), uid = opt(p, "user_id"), aid = opt(p, "article_id");
        Send s = null;
        for (Send x : d.sends) if (x.id.equals(sendId)) s = x;
        if (s == null || !uid.isEmpty() && !uid.equals(s.user_id) || !aid.isEmpty() && !aid.equals(s.article_id)) {
            throw new Fail("404", "发布记录不存在");
        }
        d.sends.remove(s);
        Art a = art(s.article_id);
        boolean left = false;
        for (Send x : d.sends) left |= x.article_id.equals(s.article_id);
        if (a != null && !left && a.user_id.equals(s.user_id)) d.articles.remove(a);
        msg = "删除成功";
        return "";
    }

    /** 用户的发送记录，最新在前；date_time 是按天分组的日期 */
    private Object userSendList(Map<String, String> p) {
        User u = user(p);
        List<Send> mine = new ArrayList<>();
        for (Send s : d.sends) if (s.user_id.equals(u.id) && art(s.article_id) != null) mine.add(s);
        List<Object> rows = new ArrayList<>();
        for (Send s : page(newest(mine, x -> x.time), p)) rows.add(sendRow(s));
        return rows;
    }

    private Map<String, Object> sendRow(Send s) {
        Map<String, Object> m = row(art(s.article_id), null);
        m.put("send_id", s.id);
        m.put("article_time", time(s.time));
        m.put("date_time", day(s.time));
        return m;
    }

    private Object collectArticle(Map<String, String> p) {
        User u = user(p);
        Art a = article(req(p, "article_id"), opt(p, "table_name"));
        Collect c = collectOf(u, a);
        if (c != null) {
            msg = "已收藏";
            return c.id;
        }
        c = new Collect();
        c.id = nextId();
        c.user_id = u.id;
        c.article_id = a.id;
        c.time = now();
        d.collects.add(c);
        msg = "收藏成功";
        return c.id;
    }

    private Object userCollectList(Map<String, String> p) {
        User u = user(p);
        List<Collect> mine = new ArrayList<>();
        for (Collect c : d.collects) if (c.user_id.equals(u.id) && art(c.article_id) != null) mine.add(c);
        List<Object> rows = new ArrayList<>();
        for (Collect c : page(newest(mine, x -> x.time), p)) {
            Map<String, Object> m = row(art(c.article_id), u);
            m.put("create_time", time(c.time));
            rows.add(m);
        }
        return rows;
    }

    private Object delCollect(Map<String, String> p) {
        User u = user(p);
        String cid = opt(p, "collect_id"), aid = opt(p, "article_id");
        if (cid.isEmpty() && aid.isEmpty()) throw new Fail("400", "缺少参数collect_id");
        Collect c = null;
        for (Collect x : d.collects) {
            if (x.user_id.equals(u.id) && (cid.isEmpty() ? x.article_id.equals(aid) : x.id.equals(cid))) c = x;
        }
        if (c == null) throw new Fail("404", "收藏不存在");
        d.collects.remove(c);
        msg = "已取消收藏";
        return "";
    }

    /** 今天：read 别人读自己发布的文章的次数，send 自己的发送记录数，user_send 别人转发自己发布的文章的次数 */
    private Object getUserInfoToday(Map<String, String> p) {
        User u = user(p);
        int read = 0, send = 0, userSend = 0;
        for (Read r : d.reads) if (today(r.time) && !r.user_id.equals(u.id) && ownedBy(r.article_id, u)) read++;
        for (Send s : d.sends) {
            if (!today(s.time)) continue;
            if (s.user_id.equals(u.id)) send++;
            else if (ownedBy(s.article_id, u)) userSend++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("read", String.valueOf(read));
        m.put("send", String.valueOf(send));
        m.put("user_send", String.valueOf(userSend));
        return m;
    }

    /** 文章排行：用户发布的文章按阅读数、再按转发数排，取前 20 */
    private Object getArticleSort() {
        List<Art> list = newest(userArticles(), x -> x.time);
        final Map<String, Long> score = new HashMap<>();
        for (Art a : list) score.put(a.id, reads(a) * 100000L + sends(a));
        list.sort(Comparator.comparingLong((Art a) -> -score.get(a.id)));
        List<Object> rows = new ArrayList<>();
        for (Art a : list.subList(0, Math.min(20, list.size()))) rows.add(row(a, null));
        return Collections.singletonMap("sort", rows);
    }

    /** 用户排行：发布过文章的用户，按阅读数、再按发布数排 */
    private Object getUserSort(Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (User u : d.users) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.id);
            m.put("id", u.id);
            m.put("nickname", u.nickname);
            m.put("thumb", u.thumb);
            m.putAll(counts(u));
            if (num((String) m.get("release_num")) > 0) all.add(m);
        }
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> -num((String) m.get("look_num")) * 100000L
                - num((String) m.get("release_num"))));
        return Collections.singletonMap("sort", new ArrayList<Object>(page(all, p)));
    }

    /**
     * 推荐关系（由已存的阅读和用户推出）：用户 B 的推荐人是 B 最早读过的、由比 B 先注册的用户 A 发布的文章
     * （r_user_article）的发布者 A；那次阅读就是推荐发生的时刻。A 总比 B 先注册，所以不会成环。
     */
    private Read referral(User b) {
        List<Read> reads = new ArrayList<>(d.reads);
        reads.sort(Comparator.comparingLong(r -> r.time));
        for (Read r : reads) {
            Art a = art(r.article_id);
            if (!r.user_id.equals(b.id) || a == null || !USER_TABLE.equals(a.table_name)) continue;
            User f = userOrNull(a.user_id);
            if (f != null && (f.created < b.created || f.created == b.created && num(f.id) < num(b.id))) return r;
        }
        return null;
    }

    private User father(User b) {
        Read r = b == null ? null : referral(b);
        return r == null ? null : userOrNull(art(r.article_id).user_id);
    }

    /**
     * 收益明细（由已存的阅读和用户推出）：别的用户每读一次自己发布的文章得 rewards.read；
     * 每推荐来一个用户（见 referral）得 rewards.recommend。create_time 为秒。
     */
    private Object getOverLog(Map<String, String> p) {
        User u = user(p);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Read r : d.reads) {
            Art a = art(r.article_id);
            if (r.user_id.equals(u.id) || !ownedBy(r.article_id, u)) continue;
            User reader = userOrNull(r.user_id);
            list.add(money(d.rewards.read, "《" + a.title + "》被" + (reader == null ? "读者" : reader.nickname) + "阅读", r.time));
        }
        for (User b : d.users) {
            Read r = referral(b);
            if (r != null && u.id.equals(art(r.article_id).user_id)) list.add(money(d.rewards.recommend, "推荐新用户" + b.nickname, r.time));
        }
        List<Map<String, Object>> sorted = newest(list, m -> num((String) m.get("create_time")));
        return Collections.singletonMap("list", new ArrayList<Object>(page(sorted, p)));
    }

    private static Map<String, Object> money(String amount, String reason, long time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", amount);
        m.put("reason", reason);
        m.put("create_time", String.valueOf(time));
        return m;
    }

    /** 推荐列表：自己直接推荐的用户和他们推荐的用户（两级），各带推荐人链 father.father */
    private Object getRecommendList(Map<String, String> p) {
        User u = user(p);
        List<User> list = new ArrayList<>();
        for (User b : d.users) {
            User f = father(b);
            if (f != null && (f == u || father(f) == u)) list.add(b);
        }
        List<Object> rows = new ArrayList<>();
        for (User b : page(newest(list, x -> x.created), p)) {
            Map<String, Object> m = person(b);
            User f = father(b);
            Map<String, Object> fm = person(f);
            User ff = father(f);
            if (ff != null) fm.put("father", person(ff));
            m.put("father", fm);
            rows.add(m);
        }
        return Collections.singletonMap("list", rows);
    }

    private static Map<String, Object> person(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("nickname", u.nickname);
        m.put("thumb", u.thumb);
        m.put("create_time", String.valueOf(u.created));
        return m;
    }

    /** url 是微信文章链接（可夹在别的文字里）的 Base64；只认得服务器已有的文章 */
    private Object getUrlInfo(Map<String, String> p) {
        String b64 = req(p, "url").replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        while (b64.length() % 4 != 0) b64 += "=";
        String text;
        try {
            text = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail("400", "链接格式不正确");
        }
        Matcher m = Pattern.compile("https?://[\\w\\-.~/?=&%:+]+").matcher(text);
        if (!m.find()) throw new Fail("400", "链接格式不正确");
        String link = m.group();
        for (Art a : d.articles) {
            if (!a.url.isEmpty() && (link.equals(a.url) || link.startsWith(a.url + "?"))) return row(a, null);
        }
        throw new Fail("404", "未找到该文章");
    }

    /** type 1 开屏、2 底部：系统模板（user_id 0）和用户自己的；返回的 type "1" 表示用户的默认模板 */
    private Object getAdvertisementList(Map<String, String> p) {
        User u = user(p);
        String kind = kind(p);
        List<Ad> own = new ArrayList<>(), system = new ArrayList<>();
        for (Ad a : d.ads) {
            if (!a.kind.equals(kind)) continue;
            if (a.user_id.equals(u.id)) own.add(a);
            else if (a.user_id.equals("0")) system.add(a);
        }
        List<Ad> all = newest(own, x -> x.time);
        all.addAll(system);
        String def = kind.equals("1") ? u.start_ad : u.down_ad;
        List<Object> rows = new ArrayList<>();
        for (Ad a : page(all, p)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id);
            m.put("adver_id", a.id);
            m.put("user_id", a.user_id);
            m.put("thumb", a.thumb);
            m.put("title", a.title);
            m.put("remark", a.remark);
            m.put("url", a.url);
            m.put("adver_type", a.adver_type);
            m.put("type", a.id.equals(def) ? "1" : "0");
            rows.add(m);
        }
        return rows;
    }

    private Object setUserAdvertisement(Map<String, String> p) {
        User u = user(p);
        String kind = kind(p);
        Ad a = adById(req(p, "id"));
        if (a == null || !a.kind.equals(kind) || !a.user_id.equals("0") && !a.user_id.equals(u.id)) throw new Fail("404", "模板不存在");
        if (kind.equals("1")) u.start_ad = a.id;
        else u.down_ad = a.id;
        msg = "设置成功";
        return "";
    }

    private Object unsetUserAdvertisement(Map<String, String> p) {
        User u = user(p);
        String kind = kind(p), id = req(p, "id");
        if (!id.equals(kind.equals("1") ? u.start_ad : u.down_ad)) throw new Fail("400", "该模板不是默认模板");
        if (kind.equals("1")) u.start_ad = "";
        else u.down_ad = "";
        msg = "已取消默认";
        return "";
    }

    private Object deleteAdvertisement(Map<String, String> p) {
        String kind = kind(p);
        Ad a = adById(req(p, "id"));
        if (a == null || !a.kind.equals(kind)) throw new Fail("404", "模板不存在");
        if (a.user_id.equals("0")) throw new Fail("400", "系统模板不能删除");
        d.ads.remove(a);
        for (User u : d.users) {
            if (u.start_ad.equals(a.id)) u.start_ad = "";
            if (u.down_ad.equals(a.id)) u.down_ad = "";
        }
        msg = "删除成功";
        return "";
    }

    /** kind 2 底部广告（type：1 仅图片、2 图片+文字、3 扫码），kind 1 开屏广告；返回新模板的 id */
    private Object insertAd(Map<String, String> p, String kind) {
        User u = user(p);
        Ad a = new Ad();
        a.kind = kind;
        a.user_id = u.id;
        a.thumb = req(p, "thumb");
        a.url = opt(p, "url");
        if (kind.equals("2")) {
            a.adver_type = req(p, "type");
            if (!a.adver_type.matches("[123]")) throw new Fail("400", "广告类型不正确");
            a.title = opt(p, "title");
            a.remark = opt(p, "remark");
            if (!a.adver_type.equals("1") && a.title.isEmpty()) throw new Fail("400", "请输入主标题");
            if (!a.adver_type.equals("1") && a.remark.isEmpty()) throw new Fail("400", "请输入描述文字");
        }
        if (a.url.isEmpty() && !a.adver_type.equals("3")) throw new Fail("400", "请填写链接");
        a.id = nextId();
        a.time = now();
        d.ads.add(a);
        msg = "模板上传成功";
        return a.id;
    }

    // ---- web.php / base.php ----

    /** id：app 服务器链接里的 article_id → 该文章的标题和图片（insert_id 里） */
    private Object getUserEdit(Map<String, String> p) {
        Art a = art(req(p, "id"));
        if (a == null) throw new Fail("404", "文章不存在");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", a.title);
        m.put("thumb", a.thumb);
        return Collections.singletonMap("insert_id", m);
    }

    /** 代替短信网关：生成新验证码并记下，data 就是验证码（app 拿它和用户输入的比对） */
    private Object sendMsg(Map<String, String> p) {
        String phone = req(p, "phone");
        if (!phone.matches("1\\d{10}")) throw new Fail("400", "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        msg = "发送成功";
        return code;
    }

    /** multipart 字段 image → 存下的图片地址（UploadPicInfo.data） */
    private Object uploadFile(Map<String, String> p, Map<String, byte[]> files, String host) {
        byte[] image = files.get("image");
        if (image == null || image.length == 0) throw new Fail("400", "请选择图片");
        String ext = opt(p, "image.filename").toLowerCase().replaceAll(".*\\.", "");
        String name = nextId() + "." + (ext.matches("png|jpe?g|gif") ? ext : "jpg");
        uploads.put(name, image);
        msg = "上传成功";
        return (host == null ? base : "https://" + host) + "/recommend/uploads/" + name;
    }

    // ---- 查找和行 ----

    private Map<String, Object> row(Art a, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("article_id", a.id);
        m.put("table_name", a.table_name);
        Cat c = catByTable(a.table_name);
        Art origin = art(a.origin_id);
        if (c == null && origin != null) c = catByTable(origin.table_name);
        m.put("sort_id", c == null ? "" : c.id);
        m.put("title", a.title);
        m.put("remark", a.remark);
        m.put("source", a.source);
        m.put("thumb", a.thumb);
        m.put("icon", a.icon);
        m.put("url", a.url);
        m.put("user_id", a.user_id);
        User owner = userOrNull(a.user_id);
        m.put("user_thumb", owner == null ? "" : owner.thumb);
        m.put("create_time", time(a.time));
        String reads = String.valueOf(reads(a)), sends = String.valueOf(sends(a));
        m.put("read_num", reads);
        m.put("look_num", reads);
        m.put("visits", reads);
        m.put("send_num", sends);
        m.put("forward", sends);
        Collect col = viewer == null ? null : collectOf(viewer, a);
        m.put("collect", col == null ? "0" : "1");
        m.put("collect_id", col == null ? "" : col.id);
        return m;
    }

    private static Map<String, Object> sortRow(Cat c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("sort_id", c.id);
        m.put("name", c.name);
        m.put("table_name", c.table_name);
        return m;
    }

    /** 读/发了 a 本身，或读/发了复制自 a 的用户文章 */
    private boolean of(String articleId, Art a) {
        if (articleId.equals(a.id)) return true;
        Art x = art(articleId);
        return x != null && a.id.equals(x.origin_id);
    }

    private long reads(Art a) {
        long n = 0;
        for (Read r : d.reads) if (of(r.article_id, a)) n++;
        return n;
    }

    private long sends(Art a) {
        long n = 0;
        for (Send s : d.sends) if (of(s.article_id, a)) n++;
        return n;
    }

    private boolean ownedBy(String articleId, User u) {
        Art a = art(articleId);
        return a != null && USER_TABLE.equals(a.table_name) && a.user_id.equals(u.id);
    }

    private List<Art> userArticles() {
        List<Art> list = new ArrayList<>();
        for (Art a : d.articles) if (USER_TABLE.equals(a.table_name)) list.add(a);
        return list;
    }

    private List<Cat> chosen(User u) {
        if (u == null || u.cats.isEmpty()) return d.categories;
        List<Cat> list = new ArrayList<>();
        for (String id : u.cats) if (catById(id) != null) list.add(catById(id));
        return list;
    }

    private Collect collectOf(User u, Art a) {
        for (Collect c : d.collects) if (c.user_id.equals(u.id) && c.article_id.equals(a.id)) return c;
        return null;
    }

    private Art art(String id) {
        for (Art a : d.articles) if (a.id.equals(id)) return a;
        return null;
    }

    private Art article(String id, String table) {
        Art a = art(id);
        if (a == null || !table.isEmpty() && !table.equals(a.table_name)) throw new Fail("404", "文章不存在");
        return a;
    }

    private Cat catById(String id) {
        for (Cat c : d.categories) if (c.id.equals(id)) return c;
        return null;
    }

    private Cat catByTable(String table) {
        for (Cat c : d.categories) if (c.table_name.equals(table)) return c;
        return null;
    }

    private Ad adById(String id) {
        for (Ad a : d.ads) if (a.id.equals(id)) return a;
        return null;
    }

    private User userOrNull(String id) {
        for (User u : d.users) if (u.id.equals(id)) return u;
        return null;
    }

    private User userById(String id) {
        User u = userOrNull(id);
        if (u == null) throw new Fail("404", "用户不存在");
        return u;
    }

    private User userByCode(String code, boolean required) {
        for (User u : d.users) if (u.usercode.equals(code)) return u;
        if (required) throw new Fail("404", "用户不存在");
        return null;
    }

    private User user(Map<String, String> p) {
        return userById(req(p, "user_id"));
    }

    private static String kind(Map<String, String> p) {
        String kind = req(p, "type");
        if (!kind.equals("1") && !kind.equals("2")) throw new Fail("400", "广告类型不正确");
        return kind;
    }

    private static String req(Map<String, String> p, String key) {
        String v = opt(p, key);
        if (v.isEmpty()) throw new Fail("400", "缺少参数" + key);
        return v;
    }

    private static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** pages 从 1 开始，每页 10 条；第一页可以是空的，之后的页超出末尾则报错 */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int n;
        try {
            n = Integer.parseInt(opt(p, "pages").isEmpty() ? "1" : opt(p, "pages"));
        } catch (NumberFormatException e) {
            throw new Fail("400", "页码不正确");
        }
        int from = (n - 1) * PAGE;
        if (n < 1) throw new Fail("400", "页码不正确");
        if (n > 1 && from >= all.size()) throw new Fail("400", "没有更多数据了");
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
    }

    /** 新的在前；时间相同时后存的在前 */
    private static <T> List<T> newest(List<T> list, ToLongFunction<T> time) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        copy.sort(Comparator.comparingLong((T x) -> -time.applyAsLong(x)));
        return copy;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static boolean today(long seconds) {
        return day(seconds).equals(day(now()));
    }

    // ---- 请求解析 ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded（android-async-http 的 RequestParams）或 GET 查询串 */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data：文本字段进 p，文件进 files（文件名记为 p 里的 <字段>.filename） */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null && filename != null) {
                files.put(name, value);
                p.put(name + ".filename", filename);
            } else if (name != null) {
                p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
