/*
 * Replacement of the app's backend server, for runs and tests: it serves in memory the paths the
 * app posts to (accounts, verification codes, tokens, PM2.5 records, device names, feedback,
 * country codes, weather stand-in) and the small web pages the app opens.
 * Run alone: java stub.server.ServerReplacement <port>; in tests: start(port) ... stop().
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritarel.airdoctor.core.crypto.PasswordCipher;
import com.pritarel.airdoctor.security.HashEncryptionUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

public class ServerReplacement {

    static final String MAS = "/vc-mas-ws-1.0.2/api/", CSS = "/vc-css-ws-1.0.2/api/all/",
            PMS = "/vc-pms-ws-1.0.2/api/", PSS = "/vc-pss-airDoctor-ws-1.0.2/api/m/";

    /** Reply codes: the app's own (1003, 1007, 1008, 1009) and the older screens' (1005, 1006, 1010). */
    static final int TOKEN = 1003, CODE = 1005, EXISTS = 1006, NO_ACCOUNT = 1007, PWD = 1008,
            ORIG_PWD = 1009, BAD = 1010;

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Account {
        final String userId;
        String name, mobile, email, pwd, deviceName;
        final TreeMap<LocalDateTime, Integer> records = new TreeMap<>();

        Account(String userId) {
            this.userId = userId;
        }

        String field(String type) {
            return "100".equals(type) ? name : "101".equals(type) ? mobile : email;
        }
    }

    record Code(String code, long expires) {
    }

    public record Feedback(String userId, String timeZone, String language, String content) {
    }

    record Req(Map<String, String> p, String tk, Account me) {
        String get(String key) {
            return p.get(key);
        }
    }

    interface Api {
        Object call(Req r) throws Exception;
    }

    static final List<Account> accounts = new ArrayList<>();
    static final Map<String, Account> sessions = new HashMap<>();   // tk header (encrypted token) -> account
    static final Map<String, Code> codes = new HashMap<>();         // account + " " + scene -> code
    static final Map<String, String> lastCodes = new HashMap<>();   // account -> latest code
    static final List<Feedback> feedbacks = new ArrayList<>();
    static final SecureRandom random = new SecureRandom();
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static HttpServer server;
    static int nextUserId = 1;

    static final Map<String, Api> routes = new HashMap<>();

    static {
        routes.put(MAS + "m/login", ServerReplacement::login);
        routes.put(MAS + "m/register", ServerReplacement::register);
        routes.put(MAS + "m/recoveryPassword", ServerReplacement::recoveryPassword);
        routes.put(MAS + "m/updatePassword", ServerReplacement::updatePassword);
        routes.put(MAS + "m/queryUserAccount", ServerReplacement::queryUserAccount);
        routes.put(MAS + "m/updateOhterAccountBinding", ServerReplacement::updateAccountBinding);
        routes.put(MAS + "m/updateAccountBinding", ServerReplacement::updateAccountBinding);
        routes.put(MAS + "all/queryAccountStatus", ServerReplacement::queryAccountStatus);
        routes.put(MAS + "m/logout", ServerReplacement::logout);
        routes.put(MAS + "m/perpetualLogout", ServerReplacement::perpetualLogout);
        routes.put(CSS + "newSendVerificationCodeByMobile", ServerReplacement::sendSms);
        routes.put(CSS + "sendVerificationCodeByEmail", ServerReplacement::sendEmail);
        routes.put(CSS + "queryCountryCode", ServerReplacement::queryCountryCode);
        routes.put(CSS + "queryWeatherInfo", ServerReplacement::queryWeatherInfo);
        routes.put(PMS + "all/questionFeedback", ServerReplacement::questionFeedback);
        routes.put(PMS + "m/updateBluetoothDeviceName", ServerReplacement::updateBluetoothDeviceName);
        routes.put(PMS + "m/queryBluetoothDeviceName", ServerReplacement::queryBluetoothDeviceName);
        routes.put(PSS + "saveRecords", ServerReplacement::saveRecords);
        routes.put(PSS + "queryRecords", ServerReplacement::queryRecords);
        routes.put(PSS + "queryMostRecentlyDetailRecords", ServerReplacement::queryMostRecentlyDetailRecords);
        routes.put(PSS + "initializeDevice", ServerReplacement::initializeDevice);
    }

    // ---------------------------------------------------------------- server

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("server replacement listening on port " + args[0]);
    }

    /** Starts on the port with empty state. */
    public static synchronized void start(int port) throws IOException {
        accounts.clear();
        sessions.clear();
        codes.clear();
        lastCodes.clear();
        feedbacks.clear();
        weatherFirstDay = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ServerReplacement::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The latest verification code sent to this mobile (with or without "code-") or e-mail. */
    public static synchronized String lastCode(String account) {
        return lastCodes.get(codeKey(account));
    }

    /** The records stored for this mobile: time → value. */
    public static synchronized Map<LocalDateTime, Integer> records(String mobile) {
        Account a = find("101", mobile);
        return a == null ? Map.of() : new TreeMap<>(a.records);
    }

    public static synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String page = page(path.substring(path.lastIndexOf('/') + 1));
        Api api = routes.get(path);
        if (page != null || api == null) {
            send(ex, page != null ? 200 : 404, "text/html;charset=UTF-8", page != null ? page : "not found");
            return;
        }
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String tk = ex.getRequestHeaders().getFirst("tk");
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Account me = tk == null ? null : sessions.get(tk);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (me == null && path.contains("/api/m/")
                    && !List.of("login", "register", "recoveryPassword").contains(name)) {
                throw new Fail(TOKEN, "登录已失效，请重新登录");
            }
            Object result = api.call(new Req(p, tk, me));
            reply.put("retCode", "0");
            reply.put("result", result);
        } catch (Fail f) {
            reply.put("retCode", String.valueOf(f.code));
            reply.put("result", f.getMessage());
        } catch (Exception e) {
            reply.put("retCode", String.valueOf(BAD));
            reply.put("result", "参数错误：" + e);
        }
        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply));
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- accounts and sessions

    static String need(Req r, String key) {
        String value = r.get(key);
        if (value == null || value.isEmpty()) throw new Fail(BAD, "缺少参数 " + key);
        return value;
    }

    /**
     * The account whose name (100), mobile (101) or e-mail (102) is the value. A mobile is kept as
     * registered ("86" region: bare number, else "code-number"); login and the status query send the
     * bare number, which also matches the number part of a "code-number".
     */
    static Account find(String type, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Account a : accounts) {
            String f = a.field(type);
            if (f != null && (f.equals(value)
                    || "101".equals(type) && !value.contains("-") && codeKey(f).equals(value))) {
                return a;
            }
        }
        return null;
    }

    /** The account's session view, with a new token; the tk header will be the token encrypted. */
    static Map<String, Object> session(Account a) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(PasswordCipher.encrypt(token), a);
        Map<String, Object> m = view(a);
        m.put("tk", token);
        m.put("userId", a.userId);
        m.put("userType", "1");
        return m;
    }

    static Map<String, Object> view(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", a.name);
        m.put("mobile", a.mobile);
        m.put("email", a.email);
        return m;
    }

    static Object login(Req r) throws Exception {
        Account a = find(need(r, "accountType"), need(r, "name"));
        if (a == null) throw new Fail(NO_ACCOUNT, "账户不存在");
        if (!a.pwd.equals(r.get("pwd"))) throw new Fail(PWD, "密码错误");
        return session(a);
    }

    /** Phone: mobile + mobileVerifyCode; e-mail: email + emailVerifyCode; older screens add a name. */
    static Object register(Req r) throws Exception {
        boolean email = r.get("email") != null;
        String type = email ? "102" : "101";
        String key = need(r, email ? "email" : "mobile"), pwd = need(r, "pwd");
        if (find(type, key) != null || find("100", r.get("name")) != null) {
            throw new Fail(EXISTS, "账户已存在");
        }
        checkCode(key, "1001", pwd, r.get(email ? "emailVerifyCode" : "mobileVerifyCode"));
        Account a = new Account(String.valueOf(nextUserId++));
        a.name = r.get("name");
        if (email) a.email = key;
        else a.mobile = key;
        a.pwd = pwd;
        accounts.add(a);
        return session(a);
    }

    static Object recoveryPassword(Req r) throws Exception {
        boolean email = r.get("email") != null;
        String key = need(r, email ? "email" : "mobile"), pwd = need(r, "pwd");
        Account a = find(email ? "102" : "101", key);
        if (a == null) throw new Fail(NO_ACCOUNT, "账户不存在");
        checkCode(key, "1002", pwd, r.get(email ? "emailVerifyCode" : "mobileVerifyCode"));
        a.pwd = pwd;
        return session(a);
    }

    static Object updatePassword(Req r) throws Exception {
        if (!r.me.pwd.equals(r.get("originalPwd"))) throw new Fail(ORIG_PWD, "原密码错误");
        r.me.pwd = need(r, "newPwd");
        sessions.values().removeIf(a -> a == r.me);
        return session(r.me);
    }

    static Object queryUserAccount(Req r) {
        return view(r.me);
    }

    /** Sets the name (100, older screens), mobile (101) or e-mail (102) of the session's account. */
    static Object updateAccountBinding(Req r) throws Exception {
        String type = need(r, "accountType"), pwd = r.get("pwd");
        if (!r.me.pwd.equals(pwd)) throw new Fail(PWD, "密码错误");
        String key = need(r, "100".equals(type) ? "name" : "101".equals(type) ? "mobile" : "email");
        Account other = find(type, key);
        if (other != null && other != r.me) throw new Fail(EXISTS, "账户已存在");
        switch (type) {
            case "100" -> r.me.name = key;
            case "101" -> {
                checkCode(key, "1003", pwd, r.get("mobileVerifyCode"));
                r.me.mobile = key;
            }
            case "102" -> {
                checkCode(key, "1003", pwd, r.get("emailVerifyCode"));
                r.me.email = key;
            }
            default -> throw new Fail(BAD, "账户类型错误");
        }
        return session(r.me);
    }

    /** status "0": an account with this name of this type exists; "1": free. */
    static Object queryAccountStatus(Req r) {
        return Map.of("status", find(need(r, "accountType"), need(r, "name")) != null ? "0" : "1");
    }

    static Object logout(Req r) {
        sessions.remove(r.tk);
        return null;
    }

    static Object perpetualLogout(Req r) {
        accounts.remove(r.me);
        sessions.values().removeIf(a -> a == r.me);
        return null;
    }

    // ---------------------------------------------------------------- verification codes

    /** Codes are kept per e-mail or per phone number (without any "code-" prefix). */
    static String codeKey(String account) {
        return account.contains("@") ? account : account.substring(account.lastIndexOf('-') + 1);
    }

    static Object sendSms(Req r) {
        String mobile = need(r, "mobile");
        if (!HashEncryptionUtil.sha384(r.get("timestamp") + mobile).equals(r.get("signature"))) {
            throw new Fail(BAD, "签名错误");
        }
        return issue(mobile, need(r, "scene"));
    }

    static Object sendEmail(Req r) {
        return issue(need(r, "email"), need(r, "scene"));
    }

    static Object issue(String account, String scene) {
        String key = codeKey(account), code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key + " " + scene, new Code(code, System.currentTimeMillis() + 10 * 60_000));
        lastCodes.put(key, code);
        System.out.println("verification code for " + key + " (" + scene + "): " + code);
        return null;
    }

    /** The app sends sha384(encrypted password + code); a code is good for one use within 10 minutes. */
    static void checkCode(String account, String scene, String pwd, String digest) {
        Code c = codes.get(codeKey(account) + " " + scene);
        if (c == null || c.expires < System.currentTimeMillis()
                || !HashEncryptionUtil.sha384(pwd + c.code).equals(digest)) {
            throw new Fail(CODE, "验证码错误或已过期");
        }
        codes.remove(codeKey(account) + " " + scene);
    }

    // ---------------------------------------------------------------- records

    /** Times as sent ("yyyy-MM-dd HH:mm:ss", or the digits "yyyyMMddHHmm"), in the phone's local time. */
    static LocalDateTime time(String text) {
        String digits = (text.replaceAll("\\D", "") + "00000000000000").substring(0, 14);
        return LocalDateTime.parse(digits, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    static Object saveRecords(Req r) {
        for (JsonElement e : JsonParser.parseString(need(r, "recordsSetJson")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            r.me.records.put(time(o.get("time").getAsString()),
                    (int) Math.round(Double.parseDouble(o.get("value").getAsString())));
        }
        return null;
    }

    static ZoneId zone(String timeZone) {
        try {
            return ZoneOffset.of(timeZone.replace("GMT", "").replace("UTC", ""));
        } catch (Exception e) {
            return ZoneId.systemDefault();
        }
    }

    /**
     * timeType 1: today's records ("yyyy-MM-dd HH:mm"); 4: the month's daily averages
     * ("yyyy-MM-dd"); 5: the day's hourly averages ("yyyy-MM-dd HH").
     */
    static Object queryRecords(Req r) {
        String type = need(r, "timeType");
        LocalDateTime from, to;
        String pattern;
        if ("1".equals(type)) {
            from = LocalDate.now(zone(String.valueOf(r.get("timeZone")))).atStartOfDay();
            to = from.plusDays(1);
            pattern = "yyyy-MM-dd HH:mm";
        } else if ("4".equals(type)) {
            from = YearMonth.parse(need(r, "month").replaceAll("\\D", "").substring(0, 6),
                    DateTimeFormatter.ofPattern("yyyyMM")).atDay(1).atStartOfDay();
            to = from.plusMonths(1);
            pattern = "yyyy-MM-dd";
        } else if ("5".equals(type)) {
            from = LocalDate.parse(need(r, "day").replaceAll("\\D", "").substring(0, 8),
                    DateTimeFormatter.ofPattern("yyyyMMdd")).atStartOfDay();
            to = from.plusDays(1);
            pattern = "yyyy-MM-dd HH";
        } else {
            throw new Fail(BAD, "时间类型错误");
        }
        Map<String, List<Integer>> groups = new TreeMap<>();
        r.me.records.subMap(from, to).forEach((t, v) -> groups
                .computeIfAbsent(t.format(DateTimeFormatter.ofPattern(pattern)), k -> new ArrayList<>()).add(v));
        List<Map<String, Object>> list = new ArrayList<>();
        groups.forEach((t, vs) -> list.add(Map.of("time", t,
                "value", (int) Math.round(vs.stream().mapToInt(Integer::intValue).average().orElse(0)))));
        return Map.of("recordsList", list);
    }

    /** The newest record; no result at all when there is none. */
    static Object queryMostRecentlyDetailRecords(Req r) {
        Map.Entry<LocalDateTime, Integer> last = r.me.records.lastEntry();
        return last == null ? null : Map.of("time",
                last.getKey().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "value", last.getValue());
    }

    static Object initializeDevice(Req r) {
        r.me.records.clear();
        return null;
    }

    // ---------------------------------------------------------------- device, feedback

    static Object updateBluetoothDeviceName(Req r) {
        r.me.deviceName = need(r, "deviceName");
        return null;
    }

    /** No result while no name has been stored. */
    static Object queryBluetoothDeviceName(Req r) {
        return r.me.deviceName == null ? null : Map.of("deviceName", r.me.deviceName);
    }

    static Object questionFeedback(Req r) {
        feedbacks.add(new Feedback(r.me == null ? null : r.me.userId, r.get("timeZone"), r.get("language"),
                need(r, "content")));
        return null;
    }

    // ---------------------------------------------------------------- country codes, weather, pages

    static final String[][] COUNTRIES = {
            {"86", "China", "中国"}, {"852", "Hong Kong", "中国香港"}, {"853", "Macao", "中国澳门"},
            {"886", "Taiwan", "中国台湾"}, {"1", "United States", "美国"}, {"1", "Canada", "加拿大"},
            {"44", "United Kingdom", "英国"}, {"33", "France", "法国"}, {"49", "Germany", "德国"},
            {"39", "Italy", "意大利"}, {"34", "Spain", "西班牙"}, {"31", "Netherlands", "荷兰"},
            {"41", "Switzerland", "瑞士"}, {"46", "Sweden", "瑞典"}, {"7", "Russia", "俄罗斯"},
            {"81", "Japan", "日本"}, {"82", "South Korea", "韩国"}, {"65", "Singapore", "新加坡"},
            {"60", "Malaysia", "马来西亚"}, {"66", "Thailand", "泰国"}, {"84", "Vietnam", "越南"},
            {"63", "Philippines", "菲律宾"}, {"62", "Indonesia", "印度尼西亚"}, {"91", "India", "印度"},
            {"61", "Australia", "澳大利亚"}, {"64", "New Zealand", "新西兰"}, {"55", "Brazil", "巴西"},
            {"52", "Mexico", "墨西哥"}, {"27", "South Africa", "南非"}, {"971", "United Arab Emirates", "阿联酋"},
            {"90", "Turkey", "土耳其"}, {"20", "Egypt", "埃及"}};

    static Object queryCountryCode(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] c : COUNTRIES) list.add(Map.of("code", c[0], "name", Map.of("en", c[1], "zh", c[2])));
        return Map.of("countryCodeList", list);
    }

    /** {code, zh, zhTw, en, fr}: codes the app has icons for. */
    static final String[][] WEATHER = {
            {"100", "晴", "晴", "Sunny", "Ensoleillé"}, {"101", "多云", "多雲", "Cloudy", "Nuageux"},
            {"305", "小雨", "小雨", "Light rain", "Pluie légère"},
            {"306", "中雨", "中雨", "Moderate rain", "Pluie modérée"},
            {"400", "小雪", "小雪", "Light snow", "Neige légère"}};

    /** The day the forecast list starts, relative to today (a forecast issued earlier starts in the past). */
    public static int weatherFirstDay;

    /** Seven days from weatherFirstDay, computed from the date and the place (the older screens send "logitude"). */
    static Object queryWeatherInfo(Req r) {
        double lon = coordinate(r.get("longitude") != null ? r.get("longitude") : r.get("logitude"));
        double lat = coordinate(r.get("latitude"));
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = LocalDate.now().plusDays(i + weatherFirstDay);
            int seed = (Objects.hash(d.toString(), Math.round(lat), Math.round(lon)) * 0x9E3779B1) >>> 16;
            double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.0) * Math.signum(lat + 1e-9);
            int max = (int) Math.round(30 - Math.abs(lat) * 0.4 + 8 * season) + seed % 5;
            int min = max - 5 - seed % 6;
            String[] w = WEATHER[max < 3 ? 4 : seed % 4];
            days.add(Map.of("time", d.toString(), "code", w[0],
                    "txt", Map.of("zh", w[1], "zhTw", w[2], "en", w[3], "fr", w[4]),
                    "tmpMax", String.valueOf(max), "tmpMin", String.valueOf(min), "hum", String.valueOf(30 + seed % 60)));
        }
        return Map.of("dailyForecastList", days);
    }

    /** 0 where the app has no location yet (it sends an empty value). */
    static double coordinate(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** The shop page and the agreement pages, by their last path segment (whatever comes before it). */
    static String page(String file) {
        String title = switch (file) {
            case "onlineShop" -> "在线商城";
            case "privacyPolicy_cn.html" -> "隐私政策";
            case "privacyPolicy_en.html" -> "Privacy Policy";
            case "serviceAgreement_cn.html" -> "服务协议";
            case "serviceAgreement_en.html" -> "Service Agreement";
            default -> null;
        };
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + title + "</p></body></html>";
    }
}
