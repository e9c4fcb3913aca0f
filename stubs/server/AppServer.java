// Stand-in for the app's PHP server (http://app-server.example/aping/NAME.php), as ../shared/API.md describes it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.Json.obj;

/**
 * The app's server with its data in memory: users, tokens, records, plans, reviews, sign-ins,
 * shares and planet savings. Every reply is computed from what was stored. SMS codes are printed
 * on System.out and kept for {@link #lastCode(String)}.
 */
public class AppServer {
    private static final String LOGIN_KEY = "YOUR_16_CHAR_KEY";
    private static final String REG_KEY = "YOUR_AES_KEY_16B";
    /** Points a sign-in earns. */
    public static final int SIGN_POINTS = 5;
    private static final byte[] APK = "PK\u0003\u0004 stand-in apk of the app's server".getBytes(UTF_8);

    private final HttpServer http;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Rec> recs = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> icons = new HashMap<>();
    private int nextRecId = 1;

    private static final class User {
        String id, phone = "", pwd, uid, name, icon = "";
        final LocalDate joined = LocalDate.now();
        final Set<String> signs = new TreeSet<>();
        /** "add|date", "cqxq|date", "share|date": what the user did on a day. */
        final Set<String> done = new HashSet<>();
        final Map<String, Double> plans = new HashMap<>();
        /** "xq|date" -> money. */
        final Map<String, Double> saves = new HashMap<>();
        final Map<String, String> fupan = new HashMap<>();
    }

    private static final class Rec {
        int id;
        String userId, chose, date, type, desc;
        double money;
    }

    /** A reply with a code other than 1. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/aping/", this::handle);
        String assets = System.getProperty("niangao.assets", "src/main/assets");
        icons.put("expend", readIcons(Path.of(assets, "expend_type.json")));
        icons.put("income", readIcons(Path.of(assets, "income_type.json")));
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code get_code sent to the phone, or null. */
    public String lastCode(String phone) {
        synchronized (lock) {
            return codes.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer on http://127.0.0.1:" + server.port() + "/aping/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (name.equals("app.apk")) {
            body = APK;
            type = "application/vnd.android.package-archive";
        } else {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery(), false);
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8), true));
            Object out;
            synchronized (lock) {
                try {
                    out = answer(name.replace(".php", ""), q);
                } catch (Fail f) {
                    out = obj("code", f.code, "msg", f.getMessage());
                } catch (RuntimeException e) {
                    out = obj("code", 0, "msg", "参数错误");
                }
            }
            // get_start answers with the settings file's text as it is.
            body = (out instanceof String ? (String) out : Json.write(out)).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object answer(String name, Map<String, String> q) throws IOException {
        Map<String, String> p = Json.read(q.get("postData"));
        User u = tokens.get(q.get("token"));
        switch (name) {
            case "get_start":
                return start();
            case "get_code":
                return getCode(decrypt(q.get("enPhoneNum"), REG_KEY, "手机号码不正确"));
            case "user_reg":
                return register(decrypt(p.get("enPhoneNum"), REG_KEY, "手机号码不正确"), p.get("code"));
            case "user_login":
                return login(decrypt(p.get("enPhoneNum"), LOGIN_KEY, "手机号码不正确"),
                        decrypt(p.get("enPwd"), LOGIN_KEY, "密码不正确"));
            case "other_login":
                return otherLogin(p);
            case "search_hot":
                return hot(u);
            default:
                break;
        }
        if (u == null) {
            throw new Fail(1000, "请先登录");
        }
        switch (name) {
            case "user_set_pwd":
                String pwd = decrypt(p.get("enPwd"), REG_KEY, "密码不正确");
                if (pwd.isEmpty()) {
                    throw new Fail(0, "密码不能为空");
                }
                u.pwd = pwd;
                return ok("密码设置成功");
            case "user_info":
                return userInfo(u);
            case "item_list":
                return itemList(u, month(q.get("month")));
            case "add_record":
                Rec r = fill(new Rec(), p);
                r.id = nextRecId++;
                r.userId = u.id;
                recs.add(r);
                u.done.add("add|" + LocalDate.now());
                return ok("记账成功");
            case "get_mx_by_id":
                Rec mx = rec(u, q.get("mxId"));
                return obj("code", 1, "msg", "", "id", "" + mx.id, "type", mx.type, "money", mx.money,
                        "date", mx.date, "desc", mx.desc);
            case "update_record":
                Rec old = rec(u, p.get("id"));
                if ("yes".equals(p.get("delete"))) {
                    recs.remove(old);
                    return ok("删除成功");
                }
                fill(old, p);
                return ok("修改成功");
            case "bill_list":
                return billList(u, q.getOrDefault("month", ""));
            case "chart":
                return chart(u, month(q.get("month")), "income".equals(q.get("type")) ? "income" : "expend");
            case "add_fupan":
                u.fupan.put(month(p.get("month")).toString(), urlDecode(p.getOrDefault("fupan", "")));
                return ok("保存成功");
            case "get_list_by_type":
                YearMonth ym = month(q.get("month"));
                String type = q.getOrDefault("type", "");
                List<Rec> rs = mine(u, x -> in(x, ym) && x.type.equals(type));
                return obj("code", 1, "msg", "", "type", type, "month", ym.toString(),
                        "moneyCount", sum(rs, null), "data", rows(rs));
            case "search":
                String word = q.getOrDefault("keyWord", "");
                if (word.isEmpty()) {
                    throw new Fail(0, "请输入搜索内容");
                }
                List<Rec> found = mine(u, x -> x.type.contains(word) || x.desc.contains(word));
                return obj("code", 1, "msg", "", "moneyCount", sum(found, null), "data", rows(found));
            case "plan":
                return plan(u, month(q.get("month")));
            case "set_plan":
                YearMonth planMonth = month(q.get("month"));
                u.plans.put(planMonth.toString(), number(q.get("money"), false, "请输入正确的预算金额"));
                return ok("预算设置成功");
            case "sign":
                return sign(u);
            case "share_ok":
                u.done.add("share|" + LocalDate.now());
                return ok("分享成功");
            case "cqxq_list":
                return cqxqList(u, q.getOrDefault("xq", ""));
            case "set_cqxq":
                return setCqxq(u, q.getOrDefault("xq", ""), q.getOrDefault("date", ""), q.get("money"));
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private String start() throws IOException {
        String file = System.getProperty("niangao.start", "stubs/server/start.json");
        String s = Files.readString(Path.of(file), UTF_8).trim();
        String apkUrl = "http://127.0.0.1:" + port() + "/aping/app.apk";
        s = s.replaceFirst("\"apkUrl\"\\s*:\\s*\"\"", "\"apkUrl\":\"" + apkUrl + "\"");
        return "{\"code\":1,\"serTime\":" + System.currentTimeMillis() + "," + s.substring(s.indexOf('{') + 1);
    }

    private Object getCode(String phone) {
        if (!phone.matches("\\d{11}")) {
            throw new Fail(0, "手机号码不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private Object register(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new Fail(0, "验证码错误");
        }
        User u = find(x -> x.phone.equals(phone));
        if (u == null) {
            u = newUser("用户" + phone.substring(7), "");
            u.phone = phone;
        }
        return token(u, "注册成功");
    }

    private Object login(String phone, String pwd) {
        User u = find(x -> x.phone.equals(phone));
        if (u == null || u.pwd == null || !u.pwd.equals(pwd)) {
            throw new Fail(0, "手机号或密码错误");
        }
        return token(u, "登录成功");
    }

    private Object otherLogin(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        if (uid.isEmpty()) {
            throw new Fail(0, "登录失败");
        }
        User u = find(x -> uid.equals(x.uid));
        if (u == null) {
            u = newUser(p.getOrDefault("userName", "用户"), p.getOrDefault("icon", ""));
            u.uid = uid;
        }
        return token(u, "登录成功");
    }

    private User newUser(String name, String icon) {
        User u = new User();
        u.id = String.valueOf(10001 + users.size());
        u.name = name;
        u.icon = icon;
        users.add(u);
        return u;
    }

    private User find(Predicate<User> p) {
        return users.stream().filter(p).findFirst().orElse(null);
    }

    /** A new token of four parts, the user id second. */
    private Object token(User u, String msg) {
        String t = "t_" + u.id + "_" + System.currentTimeMillis() + "_" + (100000 + random.nextInt(900000));
        tokens.put(t, u);
        return obj("code", 1, "msg", msg, "token", t);
    }

    private Object userInfo(User u) {
        double saved = u.saves.values().stream().mapToDouble(Double::doubleValue).sum();
        return obj("code", 1, "msg", "", "userId", u.id, "userName", u.name, "phoneNum", u.phone,
                "icon", u.icon, "score", u.signs.size() * SIGN_POINTS, "signDays", u.signs.size(),
                "useDays", ChronoUnit.DAYS.between(u.joined, LocalDate.now()) + 1, "allSaveMoney", saved);
    }

    private Object itemList(User u, YearMonth ym) {
        List<Rec> rs = mine(u, x -> in(x, ym));
        List<Object> days = new ArrayList<>();
        Map<String, List<Rec>> byDay = rs.stream()
                .collect(Collectors.groupingBy(x -> x.date, LinkedHashMap::new, Collectors.toList()));
        byDay.forEach((date, list) -> days.add(obj("date", date, "dayExpend", sum(list, "expend"),
                "dayIncome", sum(list, "income"), "mxList", list.stream().map(x -> obj("id", "" + x.id,
                        "icon", icon(x), "type", x.type, "money", x.money, "desc", x.desc))
                        .collect(Collectors.toList()))));
        return obj("code", 1, "msg", "", "monthPlan", u.plans.getOrDefault(ym.toString(), 0.0),
                "monthIncome", sum(rs, "income"), "monthExpend", sum(rs, "expend"), "data", days);
    }

    private Object billList(User u, String month) {
        Set<String> months = new TreeSet<>(Comparator.reverseOrder());
        if (month.isEmpty()) {
            mine(u, x -> true).forEach(x -> months.add(x.date.substring(0, 7)));
        } else {
            months.add(month(month).toString());
        }
        List<Object> data = new ArrayList<>();
        for (String m : months) {
            List<Rec> rs = mine(u, x -> x.date.startsWith(m + "-"));
            if (!rs.isEmpty()) {
                data.add(obj("formatMonth", m, "month", m.substring(5), "year", m.substring(0, 4),
                        "monthExpend", sum(rs, "expend"), "monthPlan", u.plans.getOrDefault(m, 0.0),
                        "monthIncome", sum(rs, "income"), "billMxList", ranks(rs, null)));
            }
        }
        return obj("code", 1, "msg", "", "data", data);
    }

    private Object chart(User u, YearMonth ym, String chose) {
        List<Rec> rs = mine(u, x -> in(x, ym) && x.chose.equals(chose));
        double total = sum(rs, chose);
        List<Object> days = new ArrayList<>();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            String date = ym.atDay(d).toString();
            days.add(obj("date", date, "day", "" + d,
                    "money", sum(rs.stream().filter(x -> x.date.equals(date)).collect(Collectors.toList()), chose)));
        }
        String m = ym.toString();
        return obj("code", 1, "msg", "", "month", m.substring(5), "year", m.substring(0, 4), "monthMoneyNum", rs.size(),
                "monthMoneyCount", total, "fuPan", u.fupan.getOrDefault(m, ""),
                "billMxList", ranks(rs, total), "dayMoneyList", days);
    }

    /** One row per category, largest sum first; with a total, each row's percent of it. */
    private List<Object> ranks(List<Rec> rs, Double total) {
        Map<String, List<Rec>> groups = rs.stream().collect(Collectors.groupingBy(x -> x.chose + "|" + x.type,
                LinkedHashMap::new, Collectors.toList()));
        return groups.values().stream().sorted(Comparator.comparingDouble((List<Rec> g) -> sum(g, null)).reversed())
                .map(g -> {
                    Map<String, Object> row = obj("icon", icon(g.get(0)), "type", g.get(0).type,
                            "moneyNum", g.size(), "moneyCount", sum(g, null));
                    if (total != null) {
                        row.put("percent", total > 0 ? sum(g, null) * 100 / total : 0.0);
                    }
                    return row;
                }).collect(Collectors.toList());
    }

    private Object plan(User u, YearMonth ym) {
        List<Rec> rs = mine(u, x -> in(x, ym));
        double plan = u.plans.getOrDefault(ym.toString(), 0.0);
        double expend = sum(rs, "expend");
        double left = plan - expend;
        int percent = plan > 0 ? (int) Math.max(0, Math.floor(left * 100 / plan)) : 0;
        return obj("code", 1, "msg", "", "month", ym.toString(), "monthPlan", plan, "monthIncome", sum(rs, "income"),
                "monthExpend", expend, "monthLeft", left, "percent", percent);
    }

    private Object sign(User u) {
        LocalDate today = LocalDate.now();
        boolean first = u.signs.add(today.toString());
        List<String> dayList = new ArrayList<>();
        List<Integer> scoreList = new ArrayList<>();
        for (LocalDate d = today.with(DayOfWeek.MONDAY); dayList.size() < 7; d = d.plusDays(1)) {
            dayList.add(d.toString().substring(5));
            scoreList.add(u.signs.contains(d.toString()) ? SIGN_POINTS : 0);
        }
        return obj("code", 1, "msg", first ? "签到成功" : "今日已签到", "score", u.signs.size() * SIGN_POINTS,
                "signDays", u.signs.size(), "isAddRecord", u.done.contains("add|" + today),
                "isUseCqxq", u.done.contains("cqxq|" + today), "isInvite", u.done.contains("share|" + today),
                "dayList", dayList, "scoreList", scoreList);
    }

    private Object cqxqList(User u, String xq) {
        List<String[]> entries = entries(xq);
        String today = LocalDate.now().toString();
        List<Object> data = new ArrayList<>();
        int cur = 0;
        for (String[] e : entries) {
            if (e[0].compareTo(today) <= 0) {
                cur = data.size();
            }
            Double money = u.saves.get(xq + "|" + e[0]);
            data.add(obj("date", e[0], "dateDesc", e[1], "money", money == null ? 0.0 : money, "isSign", money != null));
        }
        double count = u.saves.entrySet().stream().filter(e -> e.getKey().startsWith(xq + "|"))
                .mapToDouble(Map.Entry::getValue).sum();
        return obj("code", 1, "msg", "", "moneyCount", count, "curNum", cur, "data", data);
    }

    private Object setCqxq(User u, String xq, String date, String money) {
        if (entries(xq).stream().noneMatch(e -> e[0].equals(date))) {
            throw new Fail(0, "日期不正确");
        }
        String key = xq + "|" + date;
        if (money == null || money.isEmpty()) {
            if (u.saves.remove(key) == null) {
                throw new Fail(0, "请输入金额");
            }
            return ok("已取消打卡");
        }
        u.saves.put(key, number(money, true, "请输入正确的金额"));
        u.done.add("cqxq|" + LocalDate.now());
        return ok("打卡成功");
    }

    /** A planet's entries of {date, dateDesc}. */
    private static List<String[]> entries(String xq) {
        LocalDate now = LocalDate.now();
        LocalDate jan1 = now.withDayOfYear(1);
        List<String[]> list = new ArrayList<>();
        switch (xq) {
            case "365星球":
                for (LocalDate d = jan1; d.getYear() == now.getYear(); d = d.plusDays(1)) {
                    list.add(new String[]{d.toString(), d.getMonthValue() + "月" + d.getDayOfMonth() + "日"});
                }
                break;
            case "52星球":
                for (int i = 0; i < 52; i++) {
                    list.add(new String[]{jan1.plusWeeks(i).toString(), "第" + (i + 1) + "周"});
                }
                break;
            case "12星球":
            case "333星球":
                for (int i = 0; i < 12; i++) {
                    list.add(new String[]{jan1.plusMonths(i).toString(), (i + 1) + "月"});
                }
                break;
            case "30倒计星球":
                for (int i = 0; i < 30; i++) {
                    LocalDate d = now.withDayOfMonth(1).plusDays(i);
                    list.add(new String[]{d.toString(), d.getMonthValue() + "月" + d.getDayOfMonth() + "日"});
                }
                break;
            default:
                throw new Fail(0, "星球不存在");
        }
        return list;
    }

    private List<String> hot(User u) {
        Map<String, Long> counts = recs.stream().filter(x -> u == null || x.userId.equals(u.id))
                .collect(Collectors.groupingBy(x -> x.type, Collectors.counting()));
        return counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(8).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /** Checks the record fields of postData, then sets them all. */
    private Rec fill(Rec r, Map<String, String> p) {
        String chose = "income".equals(p.get("chose")) ? "income" : "expend";
        double money = number(p.get("money"), true, "请输入正确的金额");
        String date;
        try {
            date = LocalDate.parse(p.getOrDefault("date", "")).toString();
        } catch (RuntimeException e) {
            throw new Fail(0, "日期不正确");
        }
        String type = p.getOrDefault("type", "");
        if (type.isEmpty()) {
            throw new Fail(0, "请选择分类");
        }
        r.chose = chose;
        r.money = chose.equals("expend") ? -money : money;
        r.date = date;
        r.type = type;
        r.desc = p.getOrDefault("desc", "");
        return r;
    }

    private Rec rec(User u, String id) {
        return recs.stream().filter(x -> x.userId.equals(u.id) && String.valueOf(x.id).equals(id))
                .findFirst().orElseThrow(() -> new Fail(0, "记录不存在"));
    }

    /** The user's records that match, newest first. */
    private List<Rec> mine(User u, Predicate<Rec> p) {
        return recs.stream().filter(x -> x.userId.equals(u.id) && p.test(x))
                .sorted(Comparator.comparing((Rec x) -> x.date).thenComparingInt(x -> x.id).reversed())
                .collect(Collectors.toList());
    }

    private static boolean in(Rec r, YearMonth ym) {
        return r.date.startsWith(ym + "-");
    }

    /** The positive sum of the records of one kind (null: all). */
    private static double sum(List<Rec> rs, String chose) {
        return rs.stream().filter(x -> chose == null || x.chose.equals(chose)).mapToDouble(x -> Math.abs(x.money)).sum();
    }

    private List<Object> rows(List<Rec> rs) {
        return rs.stream().map(x -> obj("mxId", "" + x.id, "icon", icon(x), "type", x.type, "date", x.date,
                "desc", x.desc, "money", x.money)).collect(Collectors.toList());
    }

    private String icon(Rec r) {
        return "file:///android_asset/" + icons.get(r.chose).getOrDefault(r.type, "icon/type_zdy.png");
    }

    private static Map<String, String> readIcons(Path file) {
        Map<String, String> m = new HashMap<>();
        try {
            Matcher o = Pattern.compile("\\{[^{}]*\\}").matcher(Files.readString(file, UTF_8));
            while (o.find()) {
                Map<String, String> e = Json.read(o.group());
                if (e.containsKey("name") && e.containsKey("icon")) {
                    m.put(e.get("name"), e.get("icon"));
                }
            }
        } catch (IOException e) {
            System.err.println("AppServer: no " + file + ", every category gets icon/type_zdy.png");
        }
        return m;
    }

    private static YearMonth month(String s) {
        try {
            return YearMonth.parse(s);
        } catch (RuntimeException e) {
            throw new Fail(0, "月份不正确");
        }
    }

    /** A finite number above 0 (or, when not above, at least 0). */
    private static double number(String s, boolean above, String msg) {
        double d;
        try {
            d = Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(0, msg);
        }
        if (!Double.isFinite(d) || d < 0 || (above && d == 0)) {
            throw new Fail(0, msg);
        }
        return d;
    }

    private static String decrypt(String s, String key, String msg) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(s.replace(' ', '+'))), UTF_8);
        } catch (Exception e) {
            throw new Fail(0, msg);
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Query (a '+' stays '+', as the app puts Base64 there unencoded) or form body parameters. */
    private static Map<String, String> params(String raw, boolean form) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(urlDecode(form ? k : k.replace("+", "%2B")), urlDecode(form ? v : v.replace("+", "%2B")));
        }
        return m;
    }

    private static Object ok(String msg) {
        return obj("code", 1, "msg", msg);
    }
}
