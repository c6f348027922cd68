// Stand-in for the app's backend: the api/v1 endpoints the app calls (ApiService), over an in-memory store, on loopback.
package com.zalnevex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * handle is synchronized, so each request runs alone against the in-memory tables. Rows are
 * LinkedHashMaps. A single autoId counter is shared by the news items and every table, so each new
 * or refreshed row gets a higher number than any before it, and page() sorts newest first by that
 * number.
 */
public class StubServer {
    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    private static final long CODE_LIFE_MS = 5 * 60 * 1000;
    /**
     * fillCar copies these form keys into a car row as plain strings whenever they are present.
     * Keys not listed here, apart from prices and the brand and model ids, are dropped.
     */
    private static final String[] CAR_TEXT = {"carImage", "remarks", "city", "cityName", "citywr", "citywrName",
            "carGearbox", "carEngine", "carDischarge", "cardTime", "carKilometre", "carHorsepower", "speedRatio",
            "isbaoxian", "catTitle", "carPhone", "carContent", "bargaining", "personalCar", "carPhoneVip", "totckcity",
            "xungtype", "cltype", "catyouxiang", "catheight", "drivingForm", "catadder", "cub", "stockNub", "stockTime",
            "iscountry"};

    private final HttpServer http;
    /**
     * serializeNulls keeps "data": null in failure replies and in endpoints that return nothing.
     * Without HTML escaping, characters such as < and & in stored text reach the app unchanged.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Used only to draw the six-digit SMS codes.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * The parsed stub-data.json, holding config, banners, brands, models, cities, dealers and
     * news. The endpoints read it, and the news items are given autoIds at load.
     */
    private JsonObject ref;
    private final List<Map<String, Object>> users = new ArrayList<>(), cars = new ArrayList<>(), favs = new ArrayList<>(),
            messages = new ArrayList<>(), records = new ArrayList<>(), videos = new ArrayList<>(), posts = new ArrayList<>();
    /**
     * Maps a phone number to {code, expiry time in epoch ms}. A newer code for the same phone
     * replaces the older one.
     */
    private final Map<String, Object[]> codes = new HashMap<>();
    /**
     * Maps a relative path such as uploadFile/image/file/<id>.png to the uploaded bytes. Any
     * request path outside api/v1/ is looked up here.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Starts at 0, and every ++autoId hands out the next number, so the first row ever gets 1.
     */
    private int autoId;

    /**
     * Thrown by endpoints. handle turns it into a code-1 reply whose message is this text.
     */
    private static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private StubServer(int port) throws IOException {
        // Binds to loopback only. A backlog of 0 lets the system pick its default queue length.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context for "/" sends every path, file or API, to handle.
        http.createContext("/", this::handle);
    }

    /**
     * Port 0 makes the system pick a free port. load() runs before start() so that no request sees
     * an empty store.
     */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.load();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lazily created by shared() and kept for the life of the JVM.
     */
    private static StubServer shared;

    /** One server for the whole test run, started on first use; it sets "api.base.url" and "file.base.url" for the app. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = start(0);
            // The properties are set only after start, since baseUrl() reads the port that was
            // actually bound.
            System.setProperty("api.base.url", shared.baseUrl());
            System.setProperty("file.base.url", shared.baseUrl());
        }
        return shared;
    }

    /**
     * Always ends in "/", so a relative path such as uploadFile/… can be appended directly.
     */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** The SMS code last issued to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        // Expiry is not checked here, so an expired code is still returned until a login with it
        // removes it.
        Object[] c = codes.get(phone);
        return c == null ? null : (String) c[0];
    }

    public static void main(String[] args) throws InterruptedException {
        // Runs standalone on port 8089 unless a port is given. The join on the current thread
        // never returns, which keeps the process alive while the server threads serve requests.
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void load() throws IOException {
        // Read from the classpath root. A missing resource gives a null stream and a failure in
        // readAll.
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            // Every {base} in the data becomes this server's own URL before parsing, so image
            // links in the reference data point back here. baseUrl() already works at this point
            // because the socket is bound in the constructor.
            ref = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", baseUrl()))
                    .getAsJsonObject();
        }
        // News items are numbered before the seeded users, so their autoIds are the lowest ones.
        for (JsonElement n : ref.getAsJsonArray("news")) n.getAsJsonObject().addProperty("autoId", ++autoId);
        // Each seeded user gets a fresh random userId and has every JSON value copied as a string.
        // No userToken is stored until the user logs in.
        for (JsonElement u : ref.getAsJsonArray("users")) {
            Map<String, Object> m = row(users);
            m.put("userId", newId());
            for (Map.Entry<String, JsonElement> e : u.getAsJsonObject().entrySet()) m.put(e.getKey(), e.getValue().getAsString());
            // Forced to empty after the copy, so any logo in the seed data is ignored.
            m.put("userlogo", "");
        }
    }

    // ---- transport

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // The leading "/" is dropped, so the path matches the keys in files and the "api/v1/"
            // prefix.
            String path = ex.getRequestURI().getPath().substring(1);
            if (!path.startsWith("api/v1/")) {
                byte[] f = files.get(path);
                // The content type is guessed from the file extension.
                send(ex, f == null ? 404 : 200, f == null ? "text/plain" : URLConnection.guessContentTypeFromName(path),
                        f == null ? "not found".getBytes(StandardCharsets.UTF_8) : f);
                return;
            }
            Map<String, String> p = new HashMap<>();
            List<Object[]> parts = new ArrayList<>();
            // Query parameters are read first, so body fields with the same name override them.
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Any multipart type goes to parseMultipart. Anything else, including a missing
            // Content-Type, is treated as a URL-encoded form.
            if (type != null && type.startsWith("multipart/")) parseMultipart(body, type, p, parts);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            Map<String, Object> out = new LinkedHashMap<>();
            try {
                // substring(7) strips "api/v1/" (7 characters), so api/v1/user/login dispatches as
                // "user/login".
                Object data = api(path.substring(7), p, parts, ex.getRequestHeaders());
                out.put("code", 0);
                out.put("message", "ok");
                out.put("data", data);
            } catch (Fail | NumberFormatException e) {
                out.put("code", 1);
                out.put("message", e instanceof Fail ? e.getMessage() : "参数错误");
                out.put("data", null);
            }
            // Every known endpoint replies with HTTP 200 and reports success or failure only in
            // the code field: 0 for ok, 1 for a failure.
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (UnknownEndpoint e) {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class UnknownEndpoint extends RuntimeException { }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpServer treats a length of 0 as chunked, so an empty stored file is still sent with
        // an empty body.
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the stream ends (read returns -1).
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Pairs without "=" or with an empty name are skipped. A repeated name keeps its last value,
     * so a=1&a=2 gives a=2. URLDecoder also turns + into a space.
     */
    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // Text parts go into p, file parts into parts as {fileName, bytes}.
    private static void parseMultipart(byte[] body, String type, Map<String, String> p, List<Object[]> parts) {
        // The regex keeps only the boundary value, so "multipart/form-data; boundary=xyz" gives
        // "--xyz", and a quoted boundary loses its quotes.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String seg : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int i = seg.indexOf("\r\n\r\n");
            // The preamble before the first boundary and the closing "--" segment have no blank
            // header line, so both are skipped.
            if (i < 0 || !seg.endsWith("\r\n")) continue;
            String head = seg.substring(0, i);
            // Drops the 4-character CRLF CRLF after the headers and the CRLF that comes before the
            // next boundary.
            byte[] value = seg.substring(i + 4, seg.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            // The lookbehind stops name= from matching inside filename=. A part with a filename is
            // treated as a file even if it also has a name.
            String name = match(head, "(?<![a-z])name=\"([^\"]*)\""), file = match(head, "filename=\"([^\"]*)\"");
            if (file != null) parts.add(new Object[]{file, value});
            else if (name != null) p.put(name, new String(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns group 1 of the first match, or null when there is none.
     */
    private static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    // ---- endpoints

    private Object api(String ep, Map<String, String> p, List<Object[]> parts, Headers h) {
        switch (ep) {
            case "sms/getCode": {
                // nz turns a missing phone into "", which then fails the format check.
                String phone = nz(p.get("phone"));
                // Eleven digits starting with 1, such as 13900000132.
                if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
                // Always six digits, zero-padded, so 4213 becomes 004213.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, new Object[]{code, System.currentTimeMillis() + CODE_LIFE_MS});
                // The code is printed to stdout. Tests can also read it with lastCode.
                System.out.println("sms code for " + phone + ": " + code);
                return null;
            }
            case "user/login": {
                String phone = nz(p.get("phoneNumber"));
                Object[] c = codes.get(phone);
                // A wrong code leaves the stored code in place, so the user can try again.
                if (c == null || !c[0].equals(p.get("vailteCode"))) throw new Fail("验证码错误");
                // A matching code is removed before the expiry check, so an expired code cannot be
                // tried twice.
                codes.remove(phone);
                if ((long) c[1] < System.currentTimeMillis()) throw new Fail("验证码已过期");
                // An unknown phone creates a new non-member account on its first login.
                Map<String, Object> u = find(users, "phoneNumber", phone);
                if (u == null) {
                    u = row(users);
                    u.put("userId", newId());
                    u.put("phoneNumber", phone);
                    // The default name is 用户 followed by the last four digits, so 13900000132
                    // becomes 用户0132.
                    u.put("username", "用户" + phone.substring(phone.length() - 4));
                    u.put("userlogo", "");
                    u.put("isvip", "0");
                }
                // Each login issues a new token. user() then rejects an older token sent in the
                // request-user-token header.
                u.put("userToken", newId());
                Map<String, Object> view = userView(u);
                // The token appears only in the login reply. userView never includes it.
                view.put("userToken", u.get("userToken"));
                return view;
            }
            case "personaluser/getUser":
                return userView(user(p, "userid", h, true));
            case "personaluser/updateUser": {
                Map<String, Object> u = user(p, "userid", h, true);
                // Only the fields that are sent are changed. A name is trimmed, and a name that is
                // empty after trimming is refused.
                if (p.containsKey("username")) {
                    String name = p.get("username").trim();
                    if (name.isEmpty()) throw new Fail("昵称不能为空");
                    u.put("username", name);
                }
                // The value is stored as given. For avatars it is the bare file name returned by a
                // userLogo upload, and userView adds the directory.
                if (p.containsKey("userlogo")) u.put("userlogo", p.get("userlogo"));
                return null;
            }
            case "file/uploadFiles": {
                // The module must be one or more word characters, so it always forms a single path
                // segment.
                String module = p.getOrDefault("moduleName", "file");
                if (!module.matches("\\w+")) throw new Fail("参数错误");
                if (parts.isEmpty()) throw new Fail("请选择文件");
                List<String> names = new ArrayList<>();
                for (Object[] f : parts) {
                    // The extension comes from the original file name, so photo.png gives .png and
                    // a name without an extension gives "".
                    String ext = nz(match((String) f[0], "(\\.\\w+)$"));
                    String name = newId() + ext, path = "uploadFile/image/" + module + "/" + name;
                    files.put(path, (byte[]) f[1]);
                    // The userLogo module returns bare names, which updateUser stores and userView
                    // prefixes with uploadFile/image/userLogo/. Other modules return the full
                    // path, which can be fetched from baseUrl() directly.
                    names.add("userLogo".equals(module) ? name : path);
                }
                // Several files give one comma-separated string in upload order.
                return String.join(",", names);
            }
            case "banner/setuplist": {
                JsonArray a = new JsonArray();
                // The single config object is returned as a one-element array.
                a.add(ref.get("config"));
                return a;
            }
            case "banner/bannerImg": return ref.get("banners");
            case "cartype/indexItem": return ref.get("menus");
            case "cartype/getAdminItemList": {
                Map<String, Object> u = user(p, "toei", h, false);
                // Anonymous users and users whose isvip is "0" get an empty list. The user id is
                // read from the form key toei.
                return u == null || "0".equals(u.get("isvip")) ? new JsonArray() : ref.get("adminMenus");
            }
            case "car/video/getUserPostList": {
                List<JsonElement> news = new ArrayList<>();
                ref.getAsJsonArray("news").forEach(news::add);
                // Sorted newest first by comparing createDate strings. This only matches time
                // order while every date has the same fixed-width format.
                news.sort(Comparator.comparing((JsonElement n) -> n.getAsJsonObject().get("createDate").getAsString()).reversed());
                return news;
            }
            case "cartype/getCarType": {
                JsonObject t = new JsonObject();
                // The four option lists are returned together in one object inside a one-element
                // array.
                t.add("v1", ref.get("models"));
                t.add("v2", ref.get("brands"));
                t.add("v3", ref.get("ageOptions"));
                t.add("v4", ref.get("priceOptions"));
                JsonArray a = new JsonArray();
                a.add(t);
                return a;
            }
            case "cartype/getNewCarType": {
                List<Object> hot = new ArrayList<>();
                // TreeMap orders the groups by brand code. Hot brands also appear in their code
                // group.
                Map<String, List<Object>> byCode = new TreeMap<>();
                for (JsonElement e : ref.getAsJsonArray("brands")) {
                    JsonObject b = e.getAsJsonObject();
                    Map<String, Object> brand = new LinkedHashMap<>();
                    brand.put("code", b.get("code").getAsString());
                    brand.put("name", b.get("name").getAsString());
                    brand.put("carImage", b.get("carImage").getAsString());
                    brand.put("namevalue", b.get("id").getAsString());
                    if (b.get("hot").getAsBoolean()) hot.add(brand);
                    byCode.computeIfAbsent(b.get("code").getAsString(), k -> new ArrayList<>()).add(brand);
                }
                Map<String, Object> more = new LinkedHashMap<>();  // the last entry, which the app shows as "more"
                more.put("name", "更多");
                hot.add(more);
                List<Object> groups = new ArrayList<>();
                byCode.forEach((code, list) -> groups.add(map("code", code, "codeVlaue", list)));
                return map("v1", hot, "v2", groups);
            }
            case "cartype/getTrailertype":
            case "cartype/getTrailertype2": {
                List<Object> types = new ArrayList<>();
                // Only getTrailertype, not getTrailertype2, starts with 全部. Its empty typeValue
                // makes the trailerType filter in car lists accept every car.
                if (ep.endsWith("getTrailertype")) types.add(map("type", "全部", "typeValue", ""));
                for (JsonElement e : ref.getAsJsonArray("trailerTypes")) types.add(map("type", e.getAsString(), "typeValue", e.getAsString()));
                return types;
            }
            case "cartype/getCity": return ref.get("cities");
            case "car/addcarInit": return ref.get("publish");

            case "car/getCarListByCondition": {
                // carIsNew is stored as an Integer, so String.valueOf gives "1" to compare with
                // carType. A request without carType matches no car.
                Predicate<Map<String, Object>> f = c -> String.valueOf(c.get("carIsNew")).equals(p.get("carType"));
                // Each opt filter applies only when its field is sent and non-empty. A cityName
                // match also accepts cars with totckcity "1". A car without a price scores -1. A
                // car without a parseable cardTime year scores -1, so it fails any non-negative
                // minCarAge and is explicitly excluded by maxCarAge.
                f = f.and(opt(p, "isBAtchCar", (c, v) -> v.equals(c.get("isBatchCar"))))
                        .and(opt(p, "catTitle", (c, v) -> nz((String) c.get("catTitle")).toLowerCase().contains(v.toLowerCase())))
                        .and(opt(p, "cityName", (c, v) -> v.equals(c.get("cityName")) || "1".equals(c.get("totckcity"))))
                        .and(opt(p, "carBrandId", (c, v) -> v.equals(refId(c, "carBrand"))))
                        .and(opt(p, "carModelsId", (c, v) -> v.equals(refId(c, "carModels"))))
                        .and(opt(p, "minPrice", (c, v) -> price(c) >= Double.parseDouble(v)))
                        .and(opt(p, "maxPrice", (c, v) -> price(c) <= Double.parseDouble(v)))
                        .and(opt(p, "minCarAge", (c, v) -> year(c) >= Integer.parseInt(v)))
                        .and(opt(p, "maxCarAge", (c, v) -> year(c) > 0 && year(c) <= Integer.parseInt(v)))
                        .and(opt(p, "trailerType", (c, v) -> v.equals(c.get("cltype"))))
                        .and(opt(p, "carIsHomePage", (c, v) -> v.equals(String.valueOf(c.get("carIsHomePage")))));
                return page(listed(cars).filter(f), p);
            }
            case "car/getCarListByCondition2": {
                // Lists only the caller's own listed cars, which requires a logged-in user.
                Object uid = user(p, "userid", h, true).get("userId");
                return page(listed(cars).filter(c -> uid.equals(c.get("userId"))
                        && String.valueOf(c.get("carIsNew")).equals(p.get("carType")))
                        .filter(opt(p, "isBAtchCar", (c, v) -> v.equals(c.get("isBatchCar")))), p);
            }
            // Unlisted or deleted cars fail with 车辆不存在.
            case "car/carinformation/getCarInfor": return car(p.get("id"));
            case "car/getRecommendSameType": {
                // Cars within 20% of the given price are kept, so a price of 100000 keeps 80000 to
                // 120000. With no price given the bound is 0, and only cars priced exactly 0 pass.
                double price = Double.parseDouble(p.getOrDefault("price", "0"));
                return page(listed(cars).filter(opt(p, "carType", (c, v) -> v.equals(refId(c, "carModels"))))
                        .filter(c -> Math.abs(price(c) - price) <= price * 0.2), p);
            }
            case "car/getRecommendSameBrand":
                return page(listed(cars).filter(opt(p, "carType", (c, v) -> v.equals(refId(c, "carModels"))))
                        .filter(opt(p, "brandId", (c, v) -> v.equals(refId(c, "carBrand")))), p);
            case "car/getNewCar": {
                Map<String, List<Object>> out = new LinkedHashMap<>();
                for (String v : new String[]{"v1", "v2", "v3", "v4"}) out.put(v, new ArrayList<>());
                // New-car catalog: listed cars with carIsNew 9 whose brand matches carBrand.id,
                // newest first, without paging.
                listed(cars).filter(c -> "9".equals(String.valueOf(c.get("carIsNew"))) && nz(p.get("carBrand.id")).equals(refId(c, "carBrand")))
                        .sorted(byAutoIdDesc()).forEach(c -> {
                            Map<String, Object> row = new LinkedHashMap<>(c);
                            // stripTrailingZeros with toPlainString gives 12.5 for 12.50 and
                            // 120000 for 120000.0, with no exponent form.
                            row.put("carPricefw", java.math.BigDecimal.valueOf(price(c)).stripTrailingZeros().toPlainString());
                            String section = String.valueOf(c.get("bbCarType"));
                            // bbCarType 1, 2 or 3 selects section v1 to v3. Any other value,
                            // including a missing one ("null"), goes to v4.
                            out.get(section.matches("[123]") ? "v" + section : "v4").add(row);
                        });
                return out;
            }
            case "car/addcar":
            case "car/addBatchcar": {
                Map<String, Object> u = user(p, "userid", h, true);
                // carPrice is required before anything is stored. A car map built after this is
                // added to cars only at the end, so a later Fail or bad number leaves no row.
                if (!p.containsKey("carPrice")) throw new Fail("请输入价格");
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", newId());
                c.put("userId", u.get("userId"));
                c.put("status", "listed");
                // A missing carIsNew parses "" and is answered as 参数错误.
                c.put("carIsNew", Integer.parseInt(nz(p.get("carIsNew"))));
                if (p.containsKey("isBatchCar")) c.put("isBatchCar", p.get("isBatchCar"));
                c.put("carIsHomePage", "0".equals(u.get("isvip")) ? 1 : 0);  // members' listings are the recommended ones
                c.put("createDate", now());
                fillCar(c, p);
                // The autoId is assigned last, after fillCar has passed, so a failed add uses no
                // number.
                c.put("autoId", ++autoId);
                cars.add(c);
                return c.get("id");
            }
            case "car/updatecar": {  // answers the id, as adding does: the edit form reads a non-null result
                // The car must be listed and belong to the caller. fillCar then changes only the
                // fields that were sent.
                Map<String, Object> c = owned(cars, p.get("id"), user(p, "userid", h, true), "车辆不存在");
                fillCar(c, p);
                return c.get("id");
            }
            case "car/carUp":
            case "car/video/videoUp": {
                // Type 1 deletes softly: the status change hides the row from every listed()
                // query. Type 2 gives the row a new autoId, which moves it to the top of
                // newest-first pages. Any other type fails.
                Map<String, Object> r = owned(ep.equals("car/carUp") ? cars : videos, p.get("id"), user(p, "userid", h, true),
                        ep.equals("car/carUp") ? "车辆不存在" : "视频不存在");
                String type = nz(p.get("type"));
                if (type.equals("1")) r.put("status", "deleted");
                else if (type.equals("2")) {
                    r.put("autoId", ++autoId);
                    r.put("updateDate", now());
                } else throw new Fail("操作类型错误");
                return null;
            }

            case "ca/collection/collectOrCancel": {
                // This endpoint reads the user from the form key userId, not userid.
                Object uid = user(p, "userId", h, true).get("userId");
                String carId = nz(p.get("carId"));
                Map<String, Object> fav = favs.stream().filter(f -> uid.equals(f.get("userId")) && carId.equals(f.get("carId")))
                        .findFirst().orElse(null);
                // Collecting checks that the car is listed and adds at most one favourite per user
                // and car. Any other value of collectOrCancel removes the favourite, and removing
                // a missing one does nothing.
                if ("true".equals(p.get("collectOrCancel"))) {
                    car(carId);
                    if (fav == null) {
                        fav = row(favs);
                        fav.put("userId", uid);
                        fav.put("carId", carId);
                        fav.put("createDate", now());
                    }
                } else favs.remove(fav);
                return null;
            }
            case "ca/collection/myfindCollectionList": {
                Object uid = user(p, "userid", h, true).get("userId");
                // Favourites are paged by their own autoId, and each row gets its car attached
                // under carInformationRecord.
                return withCar(page(favs.stream().filter(f -> uid.equals(f.get("userId"))), p));
            }
            case "car/message/saveMessage": {
                // The car is checked before the phone, so an unknown car fails first. A logged-out
                // sender is allowed and stored with a null userid.
                Map<String, Object> c = car(p.get("carId")), u = user(p, "userId", h, false);
                if (nz(p.get("phone")).trim().isEmpty()) throw new Fail("请输入手机号");
                // p.get("phone") cannot be null here, because the check above failed on an empty
                // value.
                if (!p.get("phone").trim().matches("1\\d{10}")) throw new Fail("手机号格式不正确");
                Map<String, Object> m = row(messages);
                m.put("id", newId());
                m.put("userid", u == null ? null : u.get("userId"));
                m.put("carOwner", c.get("userId"));
                m.put("carInformationRecord", c.get("catTitle"));
                m.put("type", Integer.parseInt(nz(p.get("type"))));
                m.put("phone", p.get("phone").trim());
                m.put("message", nz(p.get("message")));
                m.put("createDate", now());
                return null;
            }
            case "car/message/myMessage": {
                Object uid = user(p, "userid", h, true).get("userId");
                // Lists the messages left on the caller's cars, not the ones the caller sent.
                return page(messages.stream().filter(m -> uid.equals(m.get("carOwner"))), p);
            }
            case "cat/tel/add/record": {
                Map<String, Object> u = user(p, "userId", h, false);
                // The car must be listed even when no one is logged in.
                String carId = car(p.get("carId")).get("id").toString();
                if (u == null) return null;  // a logged-out visit leaves no history to list
                int type = Integer.parseInt(nz(p.get("type")));
                // A type-0 record replaces the caller's earlier type-0 record for the same car, so
                // only the latest visit is kept. Records of other types accumulate.
                records.removeIf(r -> type == 0 && r.get("type").equals(0) && u.get("userId").equals(r.get("userId"))
                        && carId.equals(r.get("carId")));
                Map<String, Object> r = row(records);
                r.put("id", newId());
                r.put("userId", u.get("userId"));
                r.put("carId", carId);
                r.put("type", type);
                r.put("ipAddress", p.get("ipAddress"));
                r.put("catTel", p.get("callPhoneNumber"));
                r.put("createDate", now());
                return null;
            }
            case "cat/tel/get/record/list": {
                Object uid = user(p, "userId", h, true).get("userId");
                // The type filter compares as strings, so a request without type matches nothing.
                return withCar(page(records.stream().filter(r -> uid.equals(r.get("userId"))
                        && String.valueOf(r.get("type")).equals(p.get("type"))), p));
            }

            case "car/video/saveVideo": {
                Map<String, Object> u = user(p, "userId", h, true);
                // Only videoUrl is required. The other form fields, camel-cased, are stored under
                // lower-case keys such as imageurl and videourl.
                if (nz(p.get("videoUrl")).isEmpty()) throw new Fail("请上传视频");
                Map<String, Object> v = row(videos);
                v.put("id", newId());
                v.put("userId", u.get("userId"));
                v.put("remarks", nz(p.get("remarks")));
                v.put("imageurl", nz(p.get("imageUrl")));
                v.put("videourl", p.get("videoUrl"));
                v.put("carBrandId", p.get("carBrandId"));
                v.put("carModleId", p.get("carModleId"));
                v.put("createDate", now());
                v.put("updateDate", v.get("createDate"));
                v.put("videoshow", "0");
                v.put("videoHits", "0");
                v.put("status", "listed");
                return null;
            }
            case "car/video/getVideoByCondition":
                // Brand and model filters apply only when sent. videoRows then adds the uploader's
                // name, logo and phone.
                return videoRows(page(listed(videos).filter(opt(p, "carBrandId", (v, x) -> x.equals(v.get("carBrandId"))))
                        .filter(opt(p, "carModleId", (v, x) -> x.equals(v.get("carModleId")))), p));
            case "car/video/getVideoList": {
                Object uid = user(p, "userId", h, true).get("userId");
                return videoRows(page(listed(videos).filter(v -> uid.equals(v.get("userId"))), p));
            }

            // Lists everyone's posts, newest first, with no filter.
            case "cartype/getuserpostList": return page(posts.stream(), p);
            case "cartype/adduserpost": {
                // The poster is read from the form key tUser.id.
                Map<String, Object> u = user(p, "tUser.id", h, true);
                if (nz(p.get("effecttel")).isEmpty()) throw new Fail("请输入联系电话");
                Map<String, Object> post = row(posts);
                post.put("id", newId());
                post.put("userId", u.get("userId"));
                for (String k : new String[]{"wantCattype", "effeccolor", "effectDate", "effeccx", "postsize", "effecttel", "remarks", "effectname"})
                    post.put(k, nz(p.get(k)));
                String size = nz(p.get("postsize"));
                // With wantCattype X, effeccolor Y and postsize 2 the title is 求购XY 2台. An empty
                // size adds nothing.
                post.put("postTitle", "求购" + nz(p.get("wantCattype")) + nz(p.get("effeccolor")) + (size.isEmpty() ? "" : " " + size + "台"));
                post.put("createDate", now());
                post.put("updateDate", post.get("createDate"));
                post.put("browsingNub", 0);
                return null;
            }

            case "dealer/getDealer": {
                List<Object> out = new ArrayList<>();
                for (JsonElement e : ref.getAsJsonArray("dealers")) {
                    JsonObject d = e.getAsJsonObject();
                    // carNumber counts all of the dealer's cars, whatever their isBatchCar value.
                    out.add(map("id", d.get("id").getAsString(), "userLogo", d.get("userLogo").getAsString(),
                            "companyName", d.get("companyName").getAsString(), "carNumber", d.getAsJsonArray("cars").size()));
                }
                return out;
            }
            case "dealer/getDealerInit": {
                JsonArray out = new JsonArray();
                // An unknown dealer gives an empty array rather than a failure.
                JsonObject d = dealer(p.get("id"));
                if (d != null) {
                    JsonObject o = d.deepCopy();
                    o.remove("cars");
                    // The cars array is removed from the copy and replaced by counts: isBatchCar
                    // "0" for the cars and "1" for the stock cars.
                    o.addProperty("carsNumber", dealerCars(d, "0").size());
                    o.addProperty("stockcarsNumber", dealerCars(d, "1").size());
                    out.add(o);
                }
                return out;
            }
            case "dealer/getDealerCars": {
                JsonObject d = dealer(p.get("id"));
                // Unlike getDealerInit, an unknown dealer here is a failure.
                if (d == null) throw new Fail("经销商不存在");
                return dealerCars(d, nz(p.get("isBatchCar")));
            }
            default:
                throw new UnknownEndpoint();
        }
    }

    // ---- store helpers

    private Map<String, Object> row(List<Map<String, Object>> table) {
        // Appends an empty row that already has the next autoId. The caller fills in the remaining
        // fields.
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("autoId", ++autoId);
        table.add(r);
        return r;
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, String key, Object value) {
        // Returns the first row whose key equals value. A null value never matches, even a row
        // whose field is missing.
        return table.stream().filter(r -> value != null && value.equals(r.get(key))).findFirst().orElse(null);
    }

    private static Stream<Map<String, Object>> listed(List<Map<String, Object>> table) {
        // Rows without status "listed", whether deleted or lacking a status, are left out.
        return table.stream().filter(r -> "listed".equals(r.get("status")));
    }

    private static Comparator<Map<String, Object>> byAutoIdDesc() {
        // autoId must be an Integer in every row compared, as row() and the other writers store
        // it.
        return Comparator.comparing((Map<String, Object> r) -> (Integer) r.get("autoId")).reversed();
    }

    // Newest first; autoId 0 starts at the top, otherwise rows below the given autoId; at most pageSize rows.
    private static List<Map<String, Object>> page(Stream<Map<String, Object>> rows, Map<String, String> p) {
        // With autoId 0 and pageSize 10 the ten newest rows are returned. Sending the last row's
        // autoId, for example 42, then gives the next rows below 42.
        int from = Integer.parseInt(p.getOrDefault("autoId", "0")), size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        return rows.filter(r -> from <= 0 || (Integer) r.get("autoId") < from).sorted(byAutoIdDesc()).limit(size)
                .collect(Collectors.toList());
    }

    private static Predicate<Map<String, Object>> opt(Map<String, String> p, String key, BiPredicate<Map<String, Object>, String> test) {
        String v = p.get(key);
        // A missing or empty field gives a predicate that accepts every row.
        return v == null || v.isEmpty() ? r -> true : r -> test.test(r, v);
    }

    // The user named by the form key, else by the request-user-id header; a token sent with that id must be that user's.
    private Map<String, Object> user(Map<String, String> p, String key, Headers h, boolean required) {
        // The form key wins over the request-user-id header.
        String id = nz(p.get(key)), headerId = nz(h.getFirst("request-user-id"));
        if (id.isEmpty()) id = headerId;
        if (id.isEmpty()) {
            if (required) throw new Fail("请先登录");
            return null;
        }
        Map<String, Object> u = find(users, "userId", id);
        if (u == null) throw new Fail("用户不存在");
        String token = nz(h.getFirst("request-user-token"));
        // The token is checked only when the id equals the header id and a token is sent. A seeded
        // user who has never logged in has no stored token, so any token sent for them fails.
        if (id.equals(headerId) && !token.isEmpty() && !token.equals(u.get("userToken"))) throw new Fail("登录已失效，请重新登录");
        return u;
    }

    private static Map<String, Object> userView(Map<String, Object> u) {
        String logo = nz((String) u.get("userlogo"));
        // A stored bare logo name is returned as uploadFile/image/userLogo/<name>. An empty logo
        // stays "".
        return map("userId", u.get("userId"), "username", u.get("username"), "phoneNumber", u.get("phoneNumber"),
                "isvip", u.get("isvip"), "userlogo", logo.isEmpty() ? "" : "uploadFile/image/userLogo/" + logo);
    }

    private Map<String, Object> car(String id) {
        Map<String, Object> c = find(cars, "id", id);
        // A missing id and an unlisted car give the same failure.
        if (c == null || !"listed".equals(c.get("status"))) throw new Fail("车辆不存在");
        return c;
    }

    private static Map<String, Object> owned(List<Map<String, Object>> table, String id, Map<String, Object> u, String missing) {
        Map<String, Object> r = find(table, "id", id);
        if (r == null || !"listed".equals(r.get("status"))) throw new Fail(missing);
        // The row exists and is listed, but only its owner may change it.
        if (!u.get("userId").equals(r.get("userId"))) throw new Fail("无权操作");
        return r;
    }

    private void fillCar(Map<String, Object> c, Map<String, String> p) {
        for (String k : CAR_TEXT) if (p.containsKey(k)) c.put(k, p.get(k));
        for (String k : new String[]{"carPrice", "carActualPrice"})
            if (p.containsKey(k)) c.put(k, Double.parseDouble(p.get(k)));
        if (p.containsKey("carBrand.id")) {
            JsonObject b = named("brands", p.get("carBrand.id"));
            // The brand is stored as {id, name}, and refId reads the id back for filtering. An
            // unknown id fails with 品牌不存在.
            c.put("carBrand", map("id", b.get("id").getAsString(), "name", b.get("name").getAsString()));
        }
        if (p.containsKey("carModels.id")) {
            JsonObject m = named("models", p.get("carModels.id"));
            c.put("carModels", map("id", m.get("id").getAsString(), "name", m.get("name").getAsString()));
            // The model's bbCarType decides which getNewCar section the car appears in.
            c.put("bbCarType", m.get("bbCarType").getAsString());
        }
        c.put("updateDate", now());
    }

    private JsonObject named(String table, String id) {
        for (JsonElement e : ref.getAsJsonArray(table))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new Fail(table.equals("brands") ? "品牌不存在" : "车型不存在");
    }

    private static String refId(Map<String, Object> c, String key) {
        Object o = c.get(key);
        // Returns null when the car has no such object, so a filter on that id does not match the
        // car.
        return o instanceof Map ? (String) ((Map<?, ?>) o).get("id") : null;
    }

    private static double price(Map<String, Object> c) {
        Object v = c.get("carPrice");
        // -1 when no price is stored, so range filters with non-negative bounds treat the car as
        // below any minimum.
        return v instanceof Double ? (Double) v : -1;
    }

    private static int year(Map<String, Object> c) {
        String t = nz((String) c.get("cardTime"));
        // The year is the first four digits, so "2018-05" gives 2018. Anything not starting with
        // four digits gives -1.
        return t.matches("\\d{4}.*") ? Integer.parseInt(t.substring(0, 4)) : -1;
    }

    private List<Map<String, Object>> withCar(List<Map<String, Object>> rows) {
        return rows.stream().map(r -> {
            Map<String, Object> o = new LinkedHashMap<>(r);
            // The car is attached whatever its status. An id with no car gives null.
            o.put("carInformationRecord", find(cars, "id", r.get("carId")));
            return o;
        }).collect(Collectors.toList());
    }

    private List<Map<String, Object>> videoRows(List<Map<String, Object>> rows) {
        return rows.stream().map(v -> {
            Map<String, Object> o = new LinkedHashMap<>(v), u = find(users, "userId", v.get("userId"));
            for (String k : new String[]{"imageurl", "videourl"}) {
                String url = nz((String) v.get(k));
                // Relative media paths get this server's base URL. Values starting with http are
                // kept as they are.
                if (!url.isEmpty() && !url.startsWith("http")) o.put(k, baseUrl() + url);
            }
            // The uploader's row must still exist, or this lookup throws.
            o.put("username", u.get("username"));
            o.put("userlogo", u.get("userlogo"));
            o.put("userTel", u.get("phoneNumber"));
            return o;
        }).collect(Collectors.toList());
    }

    private JsonObject dealer(String id) {
        for (JsonElement e : ref.getAsJsonArray("dealers"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        // null for an unknown id, which each caller handles itself.
        return null;
    }

    private static JsonArray dealerCars(JsonObject d, String isBatchCar) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("cars"))
            if (e.getAsJsonObject().get("isBatchCar").getAsString().equals(isBatchCar)) out.add(e);
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // kv alternates String keys and their values, and insertion order is kept in the JSON.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * A random UUID without its dashes: 32 hex characters.
     */
    private static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    /**
     * Local time in a fixed-width format, so string order matches time order within one time zone.
     */
    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /**
     * Lets callers call String methods without null checks: a missing value reads as "".
     */
    private static String nz(String s) { return s == null ? "" : s; }
}
