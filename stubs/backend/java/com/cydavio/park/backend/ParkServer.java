// Stands in for the park backend that every biz/*Biz calls (the real one can't be had): a small
// JDK-only HTTP server with real state, seeded from stubs/backend/seed.json. Runs point the JVM's
// HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>) at it, so the app's host names stay
// as they are; requests are told apart by path, and by Host where a site's domain matters.
package com.cydavio.park.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Every answer of the API is {"success": true|false, "info": ..., "message": ...} with HTTP 200
 * (404 for an unknown path). Passwords arrive as AESCipher.encryptAES gives them: Base64 (IV of 16
 * bytes, then AES/CBC/PKCS5Padding cipher text) under the app's key.
 */
public class ParkServer implements HttpHandler {
    /** The key every caller hands AESCipher.encryptAES (LoginCheckUserBiz, LoginUserLoginBiz, ...). */
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String SEED = "stubs/backend/seed.json";
    static final String AD_PAGE = "http://m.park-portal.example/app/appAd/toAd.htm?pushId=";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Digits 0-9 in a 3x5 pixel font, row by row, for the captcha pictures. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111",
            "111001001001001", "111101111101111", "111101111001111"};

    private final HttpServer server;
    private final List<Map<String, Object>> sites;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> ads;
    private final Map<String, Object> privacy;
    private final Map<String, Object> version;
    private final Set<String> pictures = new HashSet<>();
    private final Set<String> videos = new HashSet<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>(); // appToken -> user
    private final Map<String, String> captchas = new HashMap<>(); // mobile -> captcha text
    private final Map<String, String[]> messages = new HashMap<>(); // msgId -> purpose, mobile, unionId, code
    private final Map<String, String> lastSms = new HashMap<>(); // mobile -> last SMS code
    private final Set<String> verified = new HashSet<>(); // purpose:mobile:unionId after a code check
    private final Random random = new SecureRandom();

    @SuppressWarnings("unchecked")
    private ParkServer(int port) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(SEED)), UTF8));
        sites = (List<Map<String, Object>>) seed.get("sites");
        users = (List<Map<String, Object>>) seed.get("users");
        ads = (List<Map<String, Object>>) seed.get("ads");
        privacy = (Map<String, Object>) seed.get("privacy");
        version = (Map<String, Object>) seed.get("version");
        for (Map<String, Object> site : sites) {
            pictures.add((String) site.get("loginBgFileUrl"));
            pictures.add((String) site.get("loginLogoFileUrl"));
            pictures.add((String) site.get("appLoginImgUrl"));
        }
        for (Map<String, Object> ad : ads) {
            if ("10".equals(ad.get("adType"))) pictures.add((String) ad.get("adPicUrl"));
            if ("11".equals(ad.get("adType"))) videos.add((String) ad.get("adPicUrl"));
            // Show and click counters start at zero on every start of this stub, whatever the seed
            // holds. They are counted in memory only.
            ad.put("showNum", 0L);
            ad.put("clickNum", 0L);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port); the seed is read from the working directory. */
    public static ParkServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new ParkServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The text drawn on the last captcha picture for this mobile (what a person reads off it). */
    public synchronized String captchaText(String mobile) {
        return captchas.get(mobile);
    }

    /** The last SMS code sent to this mobile (what the phone would receive). */
    public synchronized String smsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** Sets the newest and the lowest supported version codes the server offers (tests only). */
    public synchronized void setVersion(long lastVersion, long minVersion) {
        version.put("lastVersion", lastVersion);
        version.put("minVersion", minVersion);
    }

    public static void main(String[] args) throws IOException {
        ParkServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Park backend on 127.0.0.1:" + s.getPort() + " (use it as the HTTP proxy)");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = uri.getHost();
            String path = uri.getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> p = params(ex, uri.getRawQuery());
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, host, path, uri.getRawQuery(), p);
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            int status = 200;
            try {
                answer.put("success", true);
                answer.put("info", api(path, p, host));
                answer.put("message", "");
            } catch (Fail f) {
                status = f.status;
                answer.put("success", false);
                answer.put("info", "");
                answer.put("message", f.getMessage());
            }
            send(ex, status, "application/json;charset=UTF-8", Json.write(answer).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Map<String, String> p, String host) throws Fail {
        String[] seg = path.split("/");
        String name = seg.length > 1 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
        switch (name) {
            case "login/checkUser.json":
                return obj("sites", sitesOf(userWithPassword(p.get("account"), p.get("password"))));
            case "login/login.json": {
                Map<String, Object> user = userWithPassword(p.get("account"), p.get("password"));
                userSite(user, p.get("unionId"));
                return obj("appToken", newToken(user), "sites", sitesOf(user));
            }
            case "login/appTokenLogin.json": {
                Map<String, Object> user = tokens.get(p.get("appToken"));
                if (user == null) throw new Fail("登录已失效，请重新登录");
                Map<String, Object> site = siteByDomain(host);
                site = userSite(user, site != null ? (String) site.get("id") : p.get("unionId"));
                return obj("account", user.get("mobile"), "siteId", site.get("id"));
            }
            case "login/logout.json": {
                Map<String, Object> user = need(user(p.get("account")), "用户不存在");
                for (Iterator<Map<String, Object>> it = tokens.values().iterator(); it.hasNext(); ) {
                    if (it.next() == user) it.remove();
                }
                return "";
            }
            case "register/getSite.json": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> site : sites) {
                    if (empty(p.get("appType")) || site.get("appType").equals(p.get("appType"))) list.add(site);
                }
                return obj("sites", list);
            }
            case "register/checkMobile.json":
                notRegistered(p.get("mobile"), p.get("unionId"));
                return "";
            case "register/vcode.json": {
                String mobile = required(p, "mobile", "请输入手机号");
                String text = String.format("%04d", random.nextInt(10000));
                captchas.put(mobile, text);
                return captchaPng(text);
            }
            case "register/sendPhoneCode.json":
                captcha(p.get("mobile"), p.get("vcode"));
                notRegistered(p.get("mobile"), p.get("unionId"));
                return sms("register", p.get("mobile"), p.get("unionId"));
            case "register/validateRegistInfo.json":
                return checkSms("register", p);
            case "register/registerUserInfo.json": {
                String mobile = required(p, "mobilePhoneNo", "请输入手机号");
                Map<String, Object> site = need(site(p.get("unionId")), "站点不存在");
                String password = decrypt(p.get("password"));
                if (!verified.remove("register:" + mobile + ":" + p.get("unionId"))) throw new Fail("请先验证短信验证码");
                Map<String, Object> user = user(mobile);
                if (user == null) {
                    user = obj("mobile", mobile, "account", mobile, "sites", new ArrayList<Object>());
                    // A new registration is added to the in-memory list parsed from the seed.
                    // Nothing is ever written back to seed.json, so users, passwords, tokens and
                    // share counts all vanish when the process stops.
                    users.add(user);
                }
                user.put("password", password);
                if (!sitesIds(user).contains(site.get("id"))) sitesIds(user).add(site.get("id"));
                return obj("appToken", newToken(user), "sites", sitesOf(user));
            }
            case "resetPassword/checkUser.json":
                return obj("sites", sitesOf(need(user(p.get("account")), "该手机号未注册")));
            case "resetPassword/sendPhoneCode.json":
                captcha(p.get("mobile"), p.get("vcode"));
                userSite(need(user(p.get("mobile")), "该手机号未注册"), p.get("unionId"));
                return sms("reset", p.get("mobile"), p.get("unionId"));
            case "resetPassword/validateRegistInfo.json":
                return checkSms("reset", p);
            case "resetPassword/resetPassword.json": {
                Map<String, Object> user = need(user(p.get("mobile")), "该手机号未注册");
                String password = decrypt(p.get("newPassword"));
                if (!verified.remove("reset:" + p.get("mobile") + ":" + p.get("unionId"))) throw new Fail("请先验证短信验证码");
                user.put("password", password);
                return "";
            }
            case "privacyAuthoriza/getPrivacyAuthoriza.json":
                return privacy;
            case "appAd/getAppAdInfo.json": {
                Object siteId = need(site(p.get("siteId")), "站点不存在").get("id");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> ad : ads) if (ad.get("siteId").equals(siteId)) list.add(ad);
                return list;
            }
            case "appAd/checkAdStatus.json": {
                Map<String, Object> ad = ad(p.get("pushId"));
                return obj("pushId", ad.get("pushId"), "status", inDates(ad) ? 1 : 0);
            }
            case "appAd/recordShowNum.json":
            case "appAd/recordClickNum.json": {
                Map<String, Object> ad = ad(p.get("pushId"));
                String counter = name.endsWith("ShowNum.json") ? "showNum" : "clickNum";
                ad.put(counter, (Long) ad.get(counter) + 1);
                return obj("pushId", ad.get("pushId"), "showNum", ad.get("showNum"), "clickNum", ad.get("clickNum"));
            }
            case "request/getAppAdList.json": {
                // The app reads one ad (adPicUrl, adUrl): the site's first image ad inside its dates
                Object siteId = need(site(p.get("siteId")), "站点不存在").get("id");
                for (Map<String, Object> ad : ads) {
                    if (ad.get("siteId").equals(siteId) && "10".equals(ad.get("adType")) && inDates(ad)) {
                        String url = "2".equals(ad.get("contentType")) ? (String) ad.get("outerUrl")
                                : "1".equals(ad.get("contentType")) ? AD_PAGE + ad.get("pushId") : "";
                        return obj("pushId", ad.get("pushId"), "adPicUrl", ad.get("adPicUrl"), "adUrl", url);
                    }
                }
                return "";
            }
            case "about/checkNewVersion.json":
                if (!required(p, "code", "缺少版本号").matches("\\d+")) throw new Fail("版本号错误");
                return version;
            case "common/getSiteByCityCode.json": {
                String cityCode = required(p, "cityCode", "缺少城市编码");
                for (Map<String, Object> site : sites) {
                    if (cityCode.equals(site.get("cityCode"))) return obj("cityCode", cityCode, "site", site);
                }
                throw new Fail("该城市暂无站点");
            }
            case "common/appShareReceive.json": {
                Map<String, Object> user = tokens.get(p.get("token"));
                if (user == null) throw new Fail("登录已失效，请重新登录");
                user.put("shareNum", user.containsKey("shareNum") ? (Long) user.get("shareNum") + 1 : 1L);
                return obj("shareNum", user.get("shareNum"));
            }
            default:
                throw new Fail(404, "没有这个接口: " + path);
        }
    }

    // ---- state helpers ----

    private Map<String, Object> user(String account) {
        for (Map<String, Object> u : users) {
            if (u.get("mobile").equals(account) || u.get("account").equals(account)) return u;
        }
        return null;
    }

    private Map<String, Object> userWithPassword(String account, String encrypted) throws Fail {
        Map<String, Object> user = need(user(account), "用户不存在");
        if (!user.get("password").equals(decrypt(encrypted))) throw new Fail("密码错误");
        return user;
    }

    /** A site by id or unionId (the app sends either under the name unionId). */
    private Map<String, Object> site(String key) {
        for (Map<String, Object> s : sites) {
            if (s.get("id").equals(key) || s.get("unionId").equals(key)) return s;
        }
        return null;
    }

    private Map<String, Object> siteByDomain(String host) {
        String h = host == null ? "" : host.replaceAll(":\\d+$", "");
        for (Map<String, Object> s : sites) {
            if (((String) s.get("domainName")).replaceAll("^https?://|[:/].*$", "").equals(h)) return s;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> sitesIds(Map<String, Object> user) {
        return (List<Object>) user.get("sites");
    }

    private List<Object> sitesOf(Map<String, Object> user) {
        List<Object> list = new ArrayList<>();
        for (Object id : sitesIds(user)) list.add(site((String) id));
        return list;
    }

    private Map<String, Object> userSite(Map<String, Object> user, String siteKey) throws Fail {
        Map<String, Object> site = need(site(siteKey), "站点不存在");
        if (!sitesIds(user).contains(site.get("id"))) throw new Fail("该账户不属于此站点");
        return site;
    }

    private void notRegistered(String mobile, String unionId) throws Fail {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        Map<String, Object> site = need(site(unionId), "站点不存在");
        Map<String, Object> user = user(mobile);
        if (user != null && sitesIds(user).contains(site.get("id"))) throw new Fail("该手机号已在此站点注册");
    }

    private void captcha(String mobile, String vcode) throws Fail {
        String text = captchas.get(mobile);
        if (text == null || !text.equalsIgnoreCase(vcode)) throw new Fail("图形验证码错误");
    }

    /** Sends an SMS code (printed: this server stands in for the SMS gateway) and answers its msgId. */
    private String sms(String purpose, String mobile, String unionId) {
        String code = String.format("%06d", random.nextInt(1000000));
        String msgId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        messages.put(msgId, new String[]{purpose, mobile, unionId, code});
        lastSms.put(mobile, code);
        System.out.println("[SMS to " + mobile + "] code " + code + " (msgId " + msgId + ", " + purpose + ")");
        return msgId;
    }

    private Object checkSms(String purpose, Map<String, String> p) throws Fail {
        String[] m = messages.get(p.get("msgId"));
        if (m == null || !m[0].equals(purpose) || !m[1].equals(p.get("mobilePhoneNo"))) throw new Fail("请先获取短信验证码");
        if (!m[3].equals(p.get("authCode"))) throw new Fail("短信验证码错误");
        messages.remove(p.get("msgId"));
        verified.add(purpose + ":" + m[1] + ":" + m[2]);
        return "";
    }

    private String newToken(Map<String, Object> user) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, user);
        return token;
    }

    private Map<String, Object> ad(String pushId) throws Fail {
        for (Map<String, Object> ad : ads) if (ad.get("pushId").equals(pushId)) return ad;
        throw new Fail("广告不存在");
    }

    private static boolean inDates(Map<String, Object> ad) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return today.compareTo((String) ad.get("beginTime")) >= 0 && today.compareTo((String) ad.get("endTime")) <= 0;
    }

    private static String decrypt(String base64) throws Fail {
        try {
            byte[] all = Base64.getDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF8), "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), UTF8);
        } catch (Exception e) {
            throw new Fail("密码无法解密");
        }
    }

    private static <T> T need(T value, String message) throws Fail {
        if (value == null) throw new Fail(message);
        return value;
    }

    private static String required(Map<String, String> p, String name, String message) throws Fail {
        if (empty(p.get(name))) throw new Fail(message);
        return p.get(name);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ---- pictures and pages ----

    private void get(HttpExchange ex, String host, String path, String query, Map<String, String> p) throws IOException {
        String url = "http://" + host + path;
        if (pictures.contains(url)) {
            // A picture URL from the seed is answered in this stub with a 32x32 PNG of one flat
            // colour, not with a stored picture file. The hue comes from the path's hash code, so
            // the same path always gets the same colour. For example, a path whose hash ends in
            // the byte 0x80 gets hue 128/256, a cyan.
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.6f, 0.9f));
            g.fillRect(0, 0, 32, 32);
            g.dispose();
            send(ex, 200, "image/png", png(img));
            return;
        }
        if (videos.contains(url)) {
            // The body of a seeded video URL is one line of text sent as video/mp4. It is not MP4
            // data, so a player handed this URL gets nothing it can decode.
            send(ex, 200, "video/mp4", ("placeholder video " + path + "\n").getBytes(UTF8));
            return;
        }
        String title = null;
        Map<String, Object> site = path.endsWith("/registerAgreement.htm") ? site(p.get("siteId")) : siteByDomain(host);
        if (path.endsWith("/app/index/index.htm") && site != null) title = site.get("name") + " 门户";
        if (path.endsWith("/registerAgreement.htm") && site != null) title = site.get("name") + " 用户注册协议";
        for (Map<String, Object> ad : ads) {
            if (path.endsWith("/toAd.htm") && ad.get("pushId").equals(p.get("pushId"))
                    || ad.get("outerUrl").equals(url + (query == null ? "" : "?" + query))) title = "广告 " + ad.get("pushId");
        }
        if (title == null) {
            send(ex, 404, "text/plain;charset=UTF-8", ("Not found: " + url).getBytes(UTF8));
            return;
        }
        // Known pages come back as a bare HTML document. It holds only the chosen title as heading
        // and the requested URL. There is no portal, agreement or ad content behind it.
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + url + "</p></body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF8));
    }

    private static String captchaPng(String text) {
        int s = 6;
        BufferedImage img = new BufferedImage((text.length() * 4 + 1) * s, 7 * s, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < text.length(); i++) {
            String d = DIGITS[text.charAt(i) - '0'];
            for (int b = 0; b < 15; b++) {
                if (d.charAt(b) == '1') g.fillRect((1 + i * 4 + b % 3) * s, (1 + b / 3) * s, s, s);
            }
        }
        g.dispose();
        try {
            return Base64.getEncoder().encodeToString(png(img));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP ----

    /**
     * The query and the body as HttpParams.writeParams writes them: a form body is "k=v&k=v" with
     * keys and values URL-encoded, a multipart body has its text parts as they are.
     */
    private static Map<String, String> params(HttpExchange ex, String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(read(ex.getRequestBody()), "ISO-8859-1");
        if (type != null && type.startsWith("multipart/form-data")) {
            String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
            for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head || part.substring(0, head).contains("filename=")) continue;
                String value = new String(part.substring(head + 4).trim().getBytes("ISO-8859-1"), UTF8);
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
            }
            body = "";
        }
        String form = new String(body.getBytes("ISO-8859-1"), UTF8);
        for (String pairs : new String[]{query, form}) {
            if (empty(pairs)) continue;
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static class Fail extends Exception {
        final int status;

        Fail(String message) {
            this(200, message);
        }

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
