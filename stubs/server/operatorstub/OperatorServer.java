// Stands in for the operator's server, which can't be had here. A small HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver) that answers every request type the app sends, from in-memory state:
// subscribers, SMS codes, tokens, balances, the current plan and connected services. The catalogue
// (services, plans, roaming, offices, exchange units) comes from catalogue.json beside this file.
// Run alone: java operatorstub.OperatorServer [port]   (default 1405)
package operatorstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorServer {
    /** Unit value meaning "unlimited" (sent as "∞"). */
    public static final int UNLIM = -1;
    static final String INF = "\u221e";
    /** Unit kinds, and the catalogue field holding each one's start balance. */
    static final String[] UNITS = {"onnet", "ofnet", "sms", "mb"};
    static final String[] START_KEYS = {"invoice_start_balance", "outvoice_start_balance", "sms_start_balance", "internet_start_balance"};
    static final long ACCESS_LIFE = 3600, REFRESH_LIFE = 60L * 86400;
    static final int OK = 45, REFUSED = 46;

    /** One subscriber's state. Public so tests can look at it and set it up. */
    public static final class Subscriber {
        public final String ctn;
        public double balance;
        public int credit;
        public String plan;                                                // ensemble of the current plan
        public final Map<String, String> services = new LinkedHashMap<>(); // soc -> next charge date or "0"
        public final Map<String, Integer> now = new HashMap<>(), start = new HashMap<>();
        final Map<String, int[]> beforeUnlim = new HashMap<>();            // unit -> {now, start} before a package made it unlimited
        Subscriber(String ctn) { this.ctn = ctn; }
    }

    private static final class Token {
        final String ctn; final long exp; final boolean refresh;
        Token(String ctn, long exp, boolean refresh) { this.ctn = ctn; this.exp = exp; this.refresh = refresh; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject cat;
    private final Map<String, Subscriber> subs = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();

    private OperatorServer(int port) throws Exception {
        try (InputStream in = OperatorServer.class.getResourceAsStream("/operatorstub/catalogue.json")) {
            if (in == null) throw new IllegalStateException("operatorstub/catalogue.json not on the class path");
            cat = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        JSONArray demo = cat.getJSONArray("demo_subscribers");
        for (int i = 0; i < demo.length(); i++) subs.put(demo.getString(i), newSubscriber(demo.getString(i)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "operatorstub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static OperatorServer start(int port) {
        try {
            return new OperatorServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String address() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        OperatorServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 1405);
        System.out.println("Operator server stand-in listening at " + s.address());
    }

    // ---- test hooks ----

    /** The last SMS code sent to ctn (9 digits, without 992), or null. */
    public synchronized String sentCode(String ctn) { return codes.get(ctn); }

    /** The live state of ctn, or null if no such subscriber. */
    public synchronized Subscriber subscriber(String ctn) { return subs.get(ctn); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            readAll(ex.getRequestBody());
            JSONObject resp;
            try {
                synchronized (this) { resp = answer(params(ex.getRequestURI())); }
            } catch (Exception e) {
                resp = fail(500, String.valueOf(e));
            }
            byte[] body = rawUnicode(new JSONObject().put("response", resp).toString()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Parameters sit in the path after "/" ("type=1&subs=992...&key=..."), no '?'; a query string is read too. */
    static Map<String, String> params(URI uri) {
        Map<String, String> m = new HashMap<>();
        String raw = uri.getRawPath().replaceFirst("^/+", "") + (uri.getRawQuery() == null ? "" : "&" + uri.getRawQuery());
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) m.put(decode(part.substring(0, i)), decode(part.substring(i + 1)));
        }
        return m;
    }

    /** Puts back raw any non-ASCII char that the JSON library wrote as a backslash-u escape: the app wants raw UTF-8. */
    static String rawUnicode(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c != '\\') { sb.append(c); continue; }
            if (json.charAt(i + 1) == 'u' && Integer.parseInt(json.substring(i + 2, i + 6), 16) >= 0x80) {
                sb.append((char) Integer.parseInt(json.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                sb.append(c).append(json.charAt(++i));
            }
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
    }

    private JSONObject answer(Map<String, String> p) throws Exception {
        int type;
        try { type = Integer.parseInt(p.get("type")); } catch (Exception e) { return fail(400, "no type"); }
        String ctn = ctn(p.get("subs"));
        String key = p.get("key");
        switch (type) {
            case 3: return ok(list(cat.getJSONArray("services")));
            case 32: return ok(list(cat.getJSONArray("roaming")));
            case 36: return ok(list(cat.getJSONArray("offices")));
            case 18: return ok(plans(valid(ctn, key, false) ? subs.get(ctn) : null));
            case 15: return sendCode(ctn);
            case 27: return issueTokens(ctn);
            case 28: return refresh(ctn, key);
            default:
        }
        JSONObject unit = unitByApiType(type);
        if (unit == null && type != 1 && type != 2 && type != 7 && type != 11 && type != 12 && type != 37 && type != 38)
            return fail(400, "unknown type " + type);
        if (!subs.containsKey(ctn)) return fail(404, "unknown subscriber");
        if (!valid(ctn, key, false)) return fail(401, "bad or expired key");
        Subscriber s = subs.get(ctn);
        switch (type) {
            case 1: return ok(connected(s));
            case 2: return ok(balances(s));
            case 7: {
                JSONObject plan = plan(s.plan);
                return ok(new JSONObject().put("ensemble_priceplan", plan.getString("ensemble"))
                        .put("commercial_name", plan.getString("commercial")).put("description_name", plan.getString("description")));
            }
            case 11: return ok(switchService(s, p.get("service"), p.get("switch")));
            case 12: return ok(changePlan(s, p.get("new_priceplan")));
            case 37: return ok(gift(s, p.get("tosubs")));
            case 38: return ok(list(cat.getJSONArray("exchange_units")));
            default:
                int kind = Integer.parseInt(unit.getString("type"));
                return ok(kind <= 3 ? transfer(s, unit, ctn(p.get("in_subs")), p.get("charge")) : exchange(s, unit, p.get("charge")));
        }
    }

    // ---- sign-in: 15, 27, 28 ----

    private JSONObject sendCode(String ctn) throws Exception {
        if (ctn == null || !ctn.matches("\\d{9}")) return fail(400, "bad number");
        boolean ours = false;
        JSONArray prefixes = cat.getJSONArray("prefixes");
        for (int i = 0; i < prefixes.length(); i++) ours |= ctn.startsWith(prefixes.getString(i));
        if (!ours) return fail(403, "not a ZET-MOBILE number");
        if (!subs.containsKey(ctn)) subs.put(ctn, newSubscriber(ctn));
        String code = String.valueOf(100000 + rnd.nextInt(900000));
        codes.put(ctn, code);
        pending.add(ctn);
        System.out.println("SMS to 992" + ctn + ": code " + code);
        return ok(new JSONObject().put("sms_code", code).put("ctn", ctn));
    }

    private JSONObject issueTokens(String ctn) throws Exception {
        if (!subs.containsKey(ctn)) return fail(404, "unknown subscriber");
        if (!pending.remove(ctn)) return fail(401, "no SMS code was sent to this number");
        long t = now();
        String refresh = token(ctn, t + REFRESH_LIFE, true);
        return ok(new JSONObject().put("access_token", token(ctn, t + ACCESS_LIFE, false))
                .put("refresh_token", refresh).put("exp", t + ACCESS_LIFE).put("refresh_exp", t + REFRESH_LIFE));
    }

    private JSONObject refresh(String ctn, String key) throws Exception {
        if (!valid(ctn, key, true)) return fail(401, "bad or expired refresh token");
        long exp = now() + ACCESS_LIFE;
        return ok(new JSONObject().put("access_token", token(ctn, exp, false)).put("refresh_token", key).put("exp", exp));
    }

    private String token(String ctn, long exp, boolean refresh) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), new Token(ctn, exp, refresh));
        return sb.toString();
    }

    private boolean valid(String ctn, String key, boolean refresh) {
        Token t = key == null ? null : tokens.get(key);
        return t != null && t.refresh == refresh && t.ctn.equals(ctn) && t.exp > now();
    }

    // ---- subscriber state ----

    private Subscriber newSubscriber(String ctn) throws Exception {
        JSONObject init = cat.getJSONObject("new_subscriber");
        Subscriber s = new Subscriber(ctn);
        s.balance = init.getDouble("balance");
        s.credit = init.getInt("credit");
        setPlan(s, plan(init.getString("plan")));
        JSONArray socs = init.getJSONArray("services");
        for (int i = 0; i < socs.length(); i++) {
            JSONObject svc = service(socs.getString(i));
            s.services.put(svc.getString("soc"), nextCharge(svc.getInt("lifetime")));
            addUnits(s, svc);
        }
        return s;
    }

    /** The plan becomes current and the unit balances start again from its values. */
    private static void setPlan(Subscriber s, JSONObject plan) throws Exception {
        s.plan = plan.getString("ensemble");
        s.beforeUnlim.clear();
        for (int i = 0; i < UNITS.length; i++) {
            String v = plan.getString(START_KEYS[i]);
            int n = INF.equals(v) ? UNLIM : Integer.parseInt(v);
            s.now.put(UNITS[i], n);
            s.start.put(UNITS[i], n == UNLIM ? 0 : n);
        }
    }

    /** A connected package adds its units; an unlimited one makes that unit unlimited. */
    private static void addUnits(Subscriber s, JSONObject svc) throws Exception {
        for (int i = 0; i < UNITS.length; i++) {
            String v = svc.getString(START_KEYS[i]);
            if (!INF.equals(v)) add(s, UNITS[i], Integer.parseInt(v));
            else if (s.now.get(UNITS[i]) != UNLIM) {
                s.beforeUnlim.put(UNITS[i], new int[]{s.now.get(UNITS[i]), s.start.get(UNITS[i])});
                s.now.put(UNITS[i], UNLIM);
                s.start.put(UNITS[i], 0);
            }
        }
    }

    /** After a disconnect: a unit that no package keeps unlimited any more gets back what it had before. */
    private void dropUnlimited(Subscriber s) throws Exception {
        for (int i = 0; i < UNITS.length; i++) {
            boolean still = INF.equals(plan(s.plan).getString(START_KEYS[i]));
            for (String soc : s.services.keySet()) still |= INF.equals(service(soc).getString(START_KEYS[i]));
            int[] was = s.beforeUnlim.remove(UNITS[i]);
            if (still) { if (was != null) s.beforeUnlim.put(UNITS[i], was); }
            else if (was != null) { s.now.put(UNITS[i], was[0]); s.start.put(UNITS[i], was[1]); }
        }
    }

    private static void add(Subscriber s, String unit, int n) {
        if (s.now.get(unit) == UNLIM || n == 0) return;
        s.now.put(unit, s.now.get(unit) + n);
        if (n > 0) s.start.put(unit, s.start.get(unit) + n);
    }

    private static JSONObject balances(Subscriber s) throws Exception {
        JSONObject d = new JSONObject();
        for (String u : UNITS) {
            int n = s.now.get(u);
            d.put(u, new JSONObject().put("now", n == UNLIM ? (Object) INF : (Object) n).put("start", s.start.get(u)));
        }
        return d.put("bal", new JSONObject().put("now", s.balance).put("credit", s.credit));
    }

    private JSONObject connected(Subscriber s) throws Exception {
        JSONObject d = new JSONObject();
        String base = plan(s.plan).optString("base", "");
        if (!base.isEmpty()) d.put("0", row(service(base), "0"));
        for (Map.Entry<String, String> e : s.services.entrySet()) d.put(String.valueOf(d.length()), row(service(e.getKey()), e.getValue()));
        return d;
    }

    private static JSONObject row(JSONObject svc, String date) throws Exception {
        return new JSONObject().put("commercial", svc.getString("commercial")).put("description", svc.getString("description"))
                .put("is_self_shutdown", svc.getString("is_self_shutdown")).put("soc", svc.getString("soc"))
                .put("date", date).put("service_type", svc.getString("service_type"));
    }

    private JSONObject plans(Subscriber s) throws Exception {
        JSONObject d = new JSONObject();
        if (s != null) {
            JSONObject plan = plan(s.plan);
            d.put("connected", new JSONObject().put("ensemble", plan.getString("ensemble"))
                    .put("commercial", plan.getString("commercial")).put("description", plan.getString("description")));
        }
        return d.put("available", list(cat.getJSONArray("plans")));
    }

    // ---- 11, 12, 37 ----

    private JSONObject switchService(Subscriber s, String soc, String sw) throws Exception {
        JSONObject svc = soc == null ? null : service(soc);
        if (svc == null) return result(REFUSED, "Услуга " + soc + " не найдена");
        String name = "«" + svc.getString("commercial") + "»";
        if ("0".equals(svc.getString("service_type")))
            return result(REFUSED, "Услуга " + name + " входит в тарифный план и отдельно не подключается и не отключается");
        if ("0".equals(sw)) {
            if (!s.services.containsKey(soc)) return result(REFUSED, "Услуга " + name + " не подключена");
            if ("false".equals(svc.getString("is_self_shutdown")))
                return result(REFUSED, "Услугу " + name + " нельзя отключить самостоятельно, обратитесь в офис обслуживания");
            s.services.remove(soc);
            dropUnlimited(s);
            return result(OK, "Услуга " + name + " отключена");
        }
        if (!"1".equals(sw)) return result(REFUSED, "Неверный запрос");
        if (s.services.containsKey(soc)) return result(REFUSED, "Услуга " + name + " уже подключена");
        String type = svc.getString("service_type");
        if ("2".equals(type) && !connectedTypes(s).contains("1") || "4".equals(type) && !connectedTypes(s).contains("0"))
            return result(REFUSED, "Услуга " + name + " доступна только при наличии основного пакета");
        double price = Double.parseDouble(svc.getString("init_money").replace("$", ""));
        if (s.balance < price) return result(REFUSED, "Недостаточно средств на балансе для подключения услуги " + name);
        s.balance = round2(s.balance - price);
        s.services.put(soc, nextCharge(svc.getInt("lifetime")));
        addUnits(s, svc);
        return result(OK, "Услуга " + name + " подключена. Списано " + money(price) + " TJS");
    }

    private Set<String> connectedTypes(Subscriber s) throws Exception {
        Set<String> types = new HashSet<>();
        JSONObject rows = connected(s);
        for (int i = 0; i < rows.length(); i++) types.add(rows.getJSONObject(String.valueOf(i)).getString("service_type"));
        return types;
    }

    private JSONObject changePlan(Subscriber s, String neu) throws Exception {
        JSONObject plan = neu == null ? null : plan(neu);
        if (plan == null) return result(REFUSED, "Тарифный план " + neu + " не найден");
        String name = "«" + plan.getString("commercial") + "»";
        if (plan.getString("ensemble").equals(s.plan)) return result(REFUSED, "Тарифный план " + name + " уже подключён");
        double price = Double.parseDouble(plan.getString("charge"));
        if (s.balance < price) return result(REFUSED, "Недостаточно средств на балансе для перехода на тариф " + name);
        s.balance = round2(s.balance - price);
        setPlan(s, plan);
        return result(OK, "Тарифный план изменён на " + name + ". Списано " + money(price) + " TJS");
    }

    /** tosubs is the recipient with the 992 prefix (992 and 9 digits). */
    private JSONObject gift(Subscriber s, String tosubs) throws Exception {
        int mb = cat.getInt("gift_mb");
        String to = tosubs != null && tosubs.matches("992\\d{9}") ? tosubs.substring(3) : null;
        Subscriber r = to == null ? null : subs.get(to);
        if (r == null) return result(REFUSED, "Номер " + tosubs + " не обслуживается ZET-MOBILE");
        if (r == s) return result(REFUSED, "Нельзя отправить подарок на свой номер");
        String why = move(s, r, "mb", mb);
        if (why != null) return result(REFUSED, why);
        return result(OK, "Подарок отправлен: " + mb + " МБ на номер 992" + to);
    }

    // ---- transfers and exchanges (request types named by api_type in 38) ----

    private JSONObject unitByApiType(int type) throws Exception {
        JSONArray units = cat.getJSONArray("exchange_units");
        for (int i = 0; i < units.length(); i++)
            if (units.getJSONObject(i).getString("api_type").equals(String.valueOf(type))) return units.getJSONObject(i);
        return null;
    }

    /** Types 1-3: amount units go to another subscriber; price as PageTraficFragmentFirst shows it. */
    private JSONObject transfer(Subscriber s, JSONObject unit, String to, String charge) throws Exception {
        int amount;
        try { amount = Integer.parseInt(charge); } catch (Exception e) { amount = 0; }
        if (amount <= 0) return result(REFUSED, "Неверное количество");
        String label = unit.getString("unit_ru");
        double price = 1;
        if ("мб".equals(label)) {
            if (amount > 10000) return result(REFUSED, "Превышен максимальный лимит");
            price = Math.ceil(amount / 1000.0);
        }
        Subscriber r = subs.get(to);
        if (r == null) return result(REFUSED, "Номер 992" + to + " не обслуживается ZET-MOBILE");
        if (r == s) return result(REFUSED, "Нельзя передать на свой номер");
        if (s.balance < price) return result(REFUSED, "Недостаточно средств на балансе");
        String why = move(s, r, unit.getString("balanceUnit"), amount);
        if (why != null) return result(REFUSED, why);
        s.balance = round2(s.balance - price);
        return result(OK, "Передано " + amount + " " + label + " на номер 992" + to + ". Списано " + money(price) + " TJS");
    }

    private static String move(Subscriber s, Subscriber r, String unit, int amount) {
        int have = s.now.get(unit);
        if (have == UNLIM) return "Безлимитный остаток передать нельзя";
        if (have < amount) return "Недостаточно остатка: " + have;
        if (r.now.get(unit) == UNLIM) return "У получателя безлимит, передача не нужна";
        add(s, unit, -amount);
        add(r, unit, amount);
        return null;
    }

    /** Types 4-6: amount of balanceUnit becomes amount*rate of in_unit; price per PageTraficFragmentSecond's bands. */
    private JSONObject exchange(Subscriber s, JSONObject unit, String charge) throws Exception {
        double amount;
        try { amount = Double.parseDouble(charge); } catch (Exception e) { amount = -1; }
        if (amount != Math.rint(amount) || amount < unit.getDouble("min_value") || amount > unit.getDouble("max_value"))
            return result(REFUSED, "Количество должно быть целым, от " + unit.getInt("min_value") + " до " + unit.getInt("max_value"));
        double price = amount <= unit.getDouble("midPoint") ? unit.getDouble("midPrice")
                : round2(amount * unit.getDouble("cost_price") * unit.getDouble("comission"));
        int got = (int) (amount * unit.getDouble("rate"));
        String from = unit.getString("balanceUnit"), to = unit.getString("in_unit");
        if (s.now.get(from) == UNLIM) return result(REFUSED, "Безлимитный остаток обменять нельзя");
        if (s.now.get(from) < amount) return result(REFUSED, "Недостаточно остатка: " + s.now.get(from));
        if (s.now.get(to) == UNLIM) return result(REFUSED, "У вас уже безлимит: " + unit.getString("in_unit_ru"));
        if (s.balance < price) return result(REFUSED, "Недостаточно средств на балансе");
        add(s, from, -(int) amount);
        add(s, to, got);
        s.balance = round2(s.balance - price);
        return result(OK, "Обменяно " + (int) amount + " " + unit.getString("unit_ru") + " на " + got + " "
                + unit.getString("in_unit_ru") + ". Списано " + money(price) + " TJS");
    }

    // ---- helpers ----

    private JSONObject plan(String name) throws Exception {
        JSONArray plans = cat.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject p = plans.getJSONObject(i);
            if (p.getString("ensemble_kit").equals(name) || p.getString("ensemble").equals(name)) return p;
        }
        return null;
    }

    private JSONObject service(String soc) throws Exception {
        for (String list : new String[]{"services", "base_services"}) {
            JSONArray a = cat.getJSONArray(list);
            for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("soc").equals(soc)) return a.getJSONObject(i);
        }
        return null;
    }

    /** A JSON array as the app wants lists: an object keyed "0".."n-1". */
    private static JSONObject list(JSONArray a) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < a.length(); i++) o.put(String.valueOf(i), a.get(i));
        return o;
    }

    private static JSONObject ok(JSONObject data) throws Exception { return new JSONObject().put("status", 200).put("data", data); }

    private static JSONObject fail(int status, String message) {
        try { return new JSONObject().put("status", status).put("message", message); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static JSONObject result(int status, String comment) throws Exception {
        return new JSONObject().put("status", status).put("comment", comment);
    }

    private static String ctn(String subs) {
        if (subs == null) return null;
        return subs.startsWith("992") && subs.length() > 9 ? subs.substring(3) : subs;
    }

    private static String nextCharge(int lifetime) { return lifetime > 0 ? LocalDate.now().plusDays(lifetime).toString() : "0"; }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static double round2(double x) { return Math.round(x * 100) / 100.0; }

    private static String money(double x) { return String.format(Locale.ROOT, "%.2f", x); }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
