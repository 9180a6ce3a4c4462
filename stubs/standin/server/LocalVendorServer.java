/*
 * Stand-in for the vendor's REST servers (banners, the splash advertisement, capabilities, cloud disk and its file transfer,
 * coin tasks, group devices, phone-number rules, feedback and log upload). A small local HTTP
 * server on 127.0.0.1 and a free port, for runs and tests: it keeps what it is sent and answers
 * from it. What a real server would hold before the app asks (banners, coin tasks, capabilities,
 * country rules, group devices, device records, web pages) is given to it by the run or test through the /_admin/ paths or
 * give(); nothing is answered from canned data. A cloud-disk plan is unpaid (expired, no space)
 * unless a test's own call gives one, so disk writes are refused.
 *
 * Start: LocalVendorServer server = LocalVendorServer.start(); server.pointAppAtIt();
 * (sets the system property vendor.server.url that app.core.net.api.ServerConfig reads), or run
 * main() and start the app with -Dvendor.server.url=<printed address>. Stop with stop().
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalVendorServer {
    /** The setting that app.core.net.api.ServerConfig reads. */
    public static final String URL_PROPERTY = "vendor.server.url";

    private static final int OK = 200;
    private static final int ERR_NOT_FOUND = 4004;
    private static final int ERR_BAD_REQUEST = 4000;
    private static final int ERR_PLAN = 4030;
    private static final int ERR_SPACE = 4031;
    private static final int ERR_TOKEN = 4010;
    /** The vendor's key that signs the access tokens the account server hands out at login. */
    private static final byte[] TOKEN_KEY = "standin-vendor-token-key".getBytes(StandardCharsets.UTF_8);
    private static final long GIB = 1024L * 1024L * 1024L;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Object lock = new Object();

    // What the server was given (admin) -------------------------------------------------------
    private final List<JsonObject> banners = new ArrayList<>();
    private final Map<String, JsonObject> coinTasks = new LinkedHashMap<>();
    private final JsonObject caps = new JsonObject();
    private final Map<String, JsonObject> deviceCaps = new HashMap<>();
    private JsonArray loginThirdParty = new JsonArray();
    private final Map<String, JsonElement> groupDevices = new HashMap<>();
    private JsonArray countries = new JsonArray();
    private final Map<String, JsonObject> plans = new HashMap<>();
    private final Map<String, JsonElement> devices = new HashMap<>();
    private final Map<String, JsonObject> diskConfigs = new HashMap<>();
    private final Map<String, Boolean> voiceBindings = new HashMap<>();
    private final Map<String, JsonObject> adverts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> pages = new HashMap<>();

    // What the app sent ---------------------------------------------------------------------
    private final List<JsonObject> requests = new ArrayList<>();
    private final List<JsonObject> coinReports = new ArrayList<>();
    private final Map<String, Integer> syncSwitch = new HashMap<>();
    private final Map<String, List<JsonObject>> diskRecords = new HashMap<>();
    private final Map<String, byte[]> diskContent = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> partialUploads = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private long nextFileId = 1;

    private LocalVendorServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static LocalVendorServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        LocalVendorServer vendor = new LocalVendorServer(http, executor);
        http.createContext("/", vendor::handle);
        http.setExecutor(executor);
        http.start();
        return vendor;
    }

    public static void main(String[] args) throws IOException {
        LocalVendorServer vendor = start();
        System.out.println(vendor.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(vendor::stop));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app, for example "http://127.0.0.1:40123/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Points the app's server setting (same JVM) at this server. */
    public void pointAppAtIt() {
        System.setProperty(URL_PROPERTY, baseUrl());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl().equals(System.getProperty(URL_PROPERTY))) {
            System.clearProperty(URL_PROPERTY);
        }
    }

    /** The access token handed out at login to the account userId: its id and the vendor's signature of it. */
    public static String accessToken(String userId) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(TOKEN_KEY, "HmacSHA256"));
            byte[] sig = mac.doFinal(userId.getBytes(StandardCharsets.UTF_8));
            return userId + "." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account of a token signed by accessToken, else null. */
    private static String tokenUser(String token) {
        int dot = token == null ? -1 : token.lastIndexOf('.');
        return dot > 0 && accessToken(token.substring(0, dot)).equals(token) ? token.substring(0, dot) : null;
    }

    /**
     * Gives the server what a real one would already hold, as JSON (the same as POST
     * /_admin/{what}): "banners" (a banner or a list), "coin_tasks" (task definitions with
     * taskCode, taskName, awardCoins, vipAwardCoins, taskTimes), "caps" (capability values by
     * name, for every device), "caps:<sn>" (capability values of one device, e.g. its cloud video
     * service "xmc.css.vid.support" / "xmc.css.vid.normal"; a test's own call only), "login_caps" ({"thd": [...]}), "group_devices" ({"pid", "data"}), "countries" (the
     * phone-rule list), "devices" ({"sn", "device": {...}}, answered by api/queryDevice), "plan"
     * ({"uid", "memory_size" in GiB, "expiry_date" in epoch seconds}; a test's own call only),
     * "disk_config" ({"uid", "disk": bool, "spk": [voice-assistant ids]}, answered by api/disk/config;
     * an account never given one has the disk off), "voice_binding" ({"userId", "platform" e.g.
     * "ghome"/"alexa", "binding": bool}, answered by api/voice/binding; not bound unless given),
     * "advert" (a splash ad {"appkey", "advertShow", "adTargetUrl", "timeLong", "advertResourcePos":
     * [{"resourceUrl"}]}, answered by api/advert/info for its appkey; none shown unless given),
     * "file:<name>" (here the file's bytes in base64, not JSON; POST /_admin/file:<name> takes the
     * bytes as the body), served at GET /files/<name>; "page:<path>" (here a web page's HTML, not
     * JSON; POST /_admin/page:<path> takes it as the body), served at GET /<path>: the vendor's web
     * pages (terms, feedback form, shop and coin pages) that the app opens at its server setting.
     */
    public void give(String what, String json) {
        if (what.startsWith("file:")) {
            synchronized (lock) {
                files.put(what.substring("file:".length()), java.util.Base64.getDecoder().decode(json));
            }
            return;
        }
        if (what.startsWith("page:")) {
            synchronized (lock) {
                pages.put(what.substring("page:".length()), json.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JsonElement body = json == null || json.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(json);
        synchronized (lock) {
            admin(what, body);
        }
    }

    /**
     * What the server keeps, as JSON: "requests", "coin_reports", "disk_records", "feedback",
     * "logs", "banners", "coin_tasks", "plans" (the same as GET /_admin/{what}).
     */
    public String read(String what) {
        synchronized (lock) {
            JsonElement e = dump(what);
            return e == null ? null : gson.toJson(e);
        }
    }

    // HTTP ------------------------------------------------------------------------------------

    private static final class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body;
        String contentType;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String text() {
            return body == null ? "" : new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String t = text().trim();
            if (t.isEmpty()) {
                return new JsonObject();
            }
            return JsonParser.parseString(t);
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private static final class Resp {
        final int status;
        final String contentType;
        final byte[] body;

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            Req req = read(exchange);
            synchronized (lock) {
                log(req);
                resp = route(req);
            }
        } catch (RuntimeException e) {
            resp = json(400, fail(ERR_BAD_REQUEST, String.valueOf(e.getMessage())));
        }
        exchange.getResponseHeaders().set("Content-Type", resp.contentType);
        exchange.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(resp.body);
        }
        exchange.close();
    }

    private static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        req.path = path.startsWith("/") ? path.substring(1) : path;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                req.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        req.contentType = req.header("content-type");
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            req.body = out.toByteArray();
        }
        return req;
    }

    private void log(Req req) {
        JsonObject entry = new JsonObject();
        entry.addProperty("method", req.method);
        entry.addProperty("path", req.path);
        entry.add("query", gson.toJsonTree(req.query));
        String pid = req.header("pid");
        if (pid != null) {
            entry.addProperty("pid", pid);
        }
        boolean multipart = req.contentType != null && req.contentType.startsWith("multipart/");
        entry.addProperty("body", multipart ? "(multipart, " + req.body.length + " bytes)" : req.text());
        requests.add(entry);
    }

    private Resp route(Req req) {
        String p = req.path;
        if (p.startsWith("_admin/")) {
            String what = p.substring("_admin/".length());
            if ("GET".equals(req.method)) {
                JsonElement e = dump(what);
                return e == null ? json(404, fail(ERR_NOT_FOUND, "unknown store " + what)) : json(OK, ok(e));
            }
            if (what.startsWith("file:") || what.startsWith("page:")) {
                (what.startsWith("file:") ? files : pages).put(what.substring(5), req.body);
                return json(OK, ok(null));
            }
            if ("group_devices".equals(what) && req.query.containsKey("pid")) {
                JsonObject wrapped = new JsonObject();
                wrapped.addProperty("pid", req.query.get("pid"));
                wrapped.add("data", req.json());
                return admin(what, wrapped) ? json(OK, ok(null)) : json(404, fail(ERR_NOT_FOUND, "unknown store " + what));
            }
            return admin(what, req.json()) ? json(OK, ok(null)) : json(404, fail(ERR_NOT_FOUND, "unknown store " + what));
        }
        switch (p) {
            case "api/campaign/list":
                return json(OK, ok(banners(req.query.get("campaignType"))));
            case "api/advert/info":
                JsonObject advert = adverts.get(String.valueOf(req.query.get("appKey")));
                if (advert == null) {
                    advert = new JsonObject();
                    advert.addProperty("advertShow", false);
                }
                return json(OK, ok(advert));
            case "api/caps/login":
                return json(OK, loginCaps());
            case "api/caps":
                return json(OK, caps(req.jsonObject()));
            case "index":
                // The cloud service page, for the account whose access token it is given.
                String uid = tokenUser(req.query.get("authorization"));
                return uid == null ? json(401, fail(ERR_TOKEN, "invalid access token"))
                        : new Resp(OK, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body data-uid=\"" + uid
                        + "\"></body></html>").getBytes(StandardCharsets.UTF_8));
            case "api/disk/info":
                return json(OK, ok(cloudInfo(str(req.jsonObject(), "uid"))));
            case "api/disk/config":
                return json(OK, ok(diskConfig(str(req.jsonObject(), "uid"))));
            case "api/disk/sync":
                return json(OK, setSync(req.jsonObject()));
            case "api/disk/save":
                return json(OK, saveToDisk(req.jsonObject()));
            case "api/disk/records":
                return json(OK, records(req.jsonObject()));
            case "api/disk/delete":
                return json(OK, delete(req.jsonObject()));
            case "api/disk/uploaded":
                return json(OK, uploaded(req.jsonObject()));
            case "api/coin/points":
                return json(OK, ok(new JsonPrimitive(coinTotal())));
            case "api/coin/task":
                return json(OK, coinTask(req.query.get("taskCode"), req.query.get("tz")));
            case "api/queryDevice":
                return json(OK, queryDevice(req.query.get("sn")));
            case "api/group/devices":
                return json(OK, ok(groupDevices.get(req.header("pid"))));
            case "api/voice/binding":
                JsonObject voice = req.jsonObject();
                return json(OK, ok(voiceBinding(str(voice, "userId") + "/" + str(voice, "platform"))));
            case "api/feedback":
                feedback.add(req.jsonObject());
                return json(OK, ok(null));
            case "api/qrcode/login":
                // The confirmation of a login shown as a QR code elsewhere; kept in "requests".
                return json(OK, qrLogin(req.jsonObject()));
            case "api/log/upload":
                return json(OK, logUpload(req));
            case "file/download":
                return json(OK, download(req.jsonObject()));
            case "file/uploadoffset":
                return json(OK, uploadOffset(req.jsonObject()));
            case "file/upload":
                return json(OK, upload(req, false));
            case "file/uploadvideo":
                return json(OK, upload(req, true));
            default:
                break;
        }
        if (p.startsWith("api/phone/local")) {
            return json(OK, ok(countries));
        }
        if (p.startsWith("files/")) {
            byte[] file = files.get(p.substring("files/".length()));
            return file == null
                    ? json(404, fail(ERR_NOT_FOUND, "no such file"))
                    : new Resp(200, "application/octet-stream", file);
        }
        if (p.startsWith("file/content/")) {
            byte[] content = diskContent.get(p.substring("file/content/".length()));
            return content == null
                    ? json(404, fail(ERR_NOT_FOUND, "no such file"))
                    : new Resp(200, "application/octet-stream", content);
        }
        if (pages.containsKey(p) && "GET".equals(req.method)) {
            return new Resp(200, "text/html; charset=utf-8", pages.get(p));
        }
        return json(404, fail(ERR_NOT_FOUND, "unknown path " + p));
    }

    // Admin -----------------------------------------------------------------------------------

    private boolean admin(String what, JsonElement body) {
        switch (what) {
            case "banners":
                for (JsonElement e : asList(body)) {
                    banners.add(e.getAsJsonObject());
                }
                return true;
            case "coin_tasks":
                for (JsonElement e : asList(body)) {
                    JsonObject task = e.getAsJsonObject();
                    coinTasks.put(str(task, "taskCode"), task);
                }
                return true;
            case "caps":
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                    caps.add(e.getKey(), e.getValue());
                }
                return true;
            case "login_caps":
                JsonElement thd = body.isJsonObject() ? body.getAsJsonObject().get("thd") : body;
                loginThirdParty = thd != null && thd.isJsonArray() ? thd.getAsJsonArray() : new JsonArray();
                return true;
            case "group_devices":
                JsonObject g = body.getAsJsonObject();
                groupDevices.put(str(g, "pid"), g.get("data"));
                return true;
            case "countries":
                countries = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
                return true;
            case "plan":
                JsonObject plan = body.getAsJsonObject();
                plans.put(str(plan, "uid"), plan);
                return true;
            case "devices":
                JsonObject d = body.getAsJsonObject();
                devices.put(str(d, "sn"), d.get("device"));
                return true;
            case "advert":
                JsonObject ad = body.getAsJsonObject();
                adverts.put(str(ad, "appkey"), ad);
                return true;
            case "disk_config":
                JsonObject config = body.getAsJsonObject();
                diskConfigs.put(str(config, "uid"), config);
                return true;
            case "voice_binding":
                JsonObject vb = body.getAsJsonObject();
                voiceBindings.put(str(vb, "userId") + "/" + str(vb, "platform"), vb.has("binding") && vb.get("binding").getAsBoolean());
                return true;
            default:
                if (what.startsWith("caps:") && body.isJsonObject()) {
                    JsonObject one = deviceCaps.computeIfAbsent(what.substring("caps:".length()), k -> new JsonObject());
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                        one.add(e.getKey(), e.getValue());
                    }
                    return true;
                }
                return false;
        }
    }

    private JsonElement dump(String what) {
        switch (what) {
            case "requests":
                return gson.toJsonTree(requests);
            case "coin_reports":
                return gson.toJsonTree(coinReports);
            case "disk_records":
                return gson.toJsonTree(diskRecords);
            case "feedback":
                return gson.toJsonTree(feedback);
            case "logs":
                return gson.toJsonTree(logs);
            case "banners":
                return gson.toJsonTree(banners);
            case "coin_tasks":
                return gson.toJsonTree(coinTasks);
            case "plans":
                return gson.toJsonTree(plans);
            default:
                return null;
        }
    }

    // App endpoints ---------------------------------------------------------------------------

    private JsonArray banners(String campaignType) {
        JsonArray out = new JsonArray();
        for (JsonObject b : banners) {
            if (campaignType == null || !b.has("campaignType")
                    || campaignType.equals(b.get("campaignType").getAsString())) {
                out.add(b);
            }
        }
        return out;
    }

    private JsonObject qrLogin(JsonObject body) {
        String code = str(body, "code");
        String userId = str(body, "userId");
        if (code == null || code.isEmpty() || userId == null || userId.isEmpty()) {
            return fail(ERR_BAD_REQUEST, "code and userId are required");
        }
        return ok(null);
    }

    private JsonObject loginCaps() {
        JsonObject stat = new JsonObject();
        stat.add("thd", loginThirdParty);
        JsonObject out = new JsonObject();
        out.addProperty("ret", OK);
        out.add("stat", stat);
        return out;
    }

    /** Each capability given (for every device, then for the device sn) whose name starts with a name asked for. */
    private JsonObject caps(JsonObject body) {
        JsonObject answer = new JsonObject();
        JsonElement asked = body.get("caps");
        JsonObject own = deviceCaps.getOrDefault(String.valueOf(str(body, "sn")), new JsonObject());
        for (JsonElement name : asList(asked)) {
            for (JsonObject given : new JsonObject[]{caps, own}) {
                for (Map.Entry<String, JsonElement> e : given.entrySet()) {
                    if (e.getKey().startsWith(name.getAsString())) {
                        answer.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("ret", OK);
        out.add("caps", answer);
        return out;
    }

    /** The disk switch and voice-assistant ids given for the account; off (no ids) when none was given. */
    private JsonObject diskConfig(String uid) {
        JsonObject given = diskConfigs.get(uid);
        JsonObject out = new JsonObject();
        out.addProperty("disk", given != null && given.has("disk") && given.get("disk").getAsBoolean());
        if (given != null && given.has("spk")) {
            out.add("spk", given.get("spk"));
        }
        return out;
    }

    /** Whether the account was given as bound to the voice platform ("<userId>/<platform>"); not bound otherwise. */
    private JsonObject voiceBinding(String key) {
        JsonObject out = new JsonObject();
        out.addProperty("binding", voiceBindings.getOrDefault(key, false));
        return out;
    }

    private boolean planActive(String uid) {
        JsonObject plan = plans.get(uid);
        if (plan == null || !plan.has("memory_size") || plan.get("memory_size").getAsLong() <= 0) {
            return false;
        }
        return plan.has("expiry_date") && plan.get("expiry_date").getAsLong() * 1000L > System.currentTimeMillis();
    }

    private long usedBytes(String uid) {
        long used = 0;
        for (JsonObject r : recordsOf(uid)) {
            used += r.get("size").getAsLong();
        }
        return used;
    }

    private long freeBytes(String uid) {
        if (!planActive(uid)) {
            return 0;
        }
        return plans.get(uid).get("memory_size").getAsLong() * GIB - usedBytes(uid);
    }

    private JsonObject cloudInfo(String uid) {
        JsonObject plan = plans.get(uid);
        boolean active = planActive(uid);
        JsonObject info = new JsonObject();
        info.addProperty("uid", uid);
        info.addProperty("memory_size", active ? plan.get("memory_size").getAsLong() : 0L);
        info.addProperty("memory_size_used", usedBytes(uid));
        info.addProperty("expiry_date", plan != null && plan.has("expiry_date") ? plan.get("expiry_date").getAsString() : "0");
        info.addProperty("is_sync", syncSwitch.getOrDefault(uid, 0));
        info.addProperty("is_4G_download", 0);
        info.addProperty("is_expire", active ? 0 : 1);
        return info;
    }

    private JsonObject setSync(JsonObject body) {
        String uid = str(body, "uid");
        if (uid == null || !body.has("is_sync")) {
            return fail(ERR_BAD_REQUEST, "uid and is_sync required");
        }
        syncSwitch.put(uid, body.get("is_sync").getAsInt());
        return ok(null);
    }

    private List<JsonObject> recordsOf(String uid) {
        return diskRecords.computeIfAbsent(uid == null ? "" : uid, k -> new ArrayList<>());
    }

    private JsonObject addRecord(String uid, String name, String uuid, long size, String fileType, byte[] content) {
        long id = nextFileId++;
        String code = "F" + id;
        JsonObject r = new JsonObject();
        r.addProperty("file_id", id);
        r.addProperty("file_code", code);
        r.addProperty("file_name", name);
        r.addProperty("file_uuid", uuid);
        r.addProperty("size", size);
        r.addProperty("file_type", fileType);
        r.addProperty("create_time_str", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        r.addProperty("download_url", baseUrl() + "file/content/" + code);
        recordsOf(uid).add(r);
        if (content != null) {
            diskContent.put(code, content);
        }
        return r;
    }

    /** Cloud-storage events copied to the disk: refused without an active plan or space. */
    private JsonObject saveToDisk(JsonObject body) {
        String uid = str(body, "uid");
        List<JsonElement> items = asList(body.get("storagetojdrive"));
        long total = 0;
        for (JsonElement e : items) {
            total += e.getAsJsonObject().has("file_size") ? e.getAsJsonObject().get("file_size").getAsLong() : 0;
        }
        if (!planActive(uid)) {
            return fail(ERR_PLAN, "cloud disk plan not active");
        }
        if (freeBytes(uid) < total) {
            return fail(ERR_SPACE, "cloud disk full");
        }
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            addRecord(uid, str(o, "file_name"), str(o, "file_uuid"),
                    o.has("file_size") ? o.get("file_size").getAsLong() : 0, str(o, "file_type"), null);
        }
        return ok(null);
    }

    /** Newest first; after the file_id cursor when one is sent, else by page (from 0). */
    private JsonObject records(JsonObject body) {
        List<JsonObject> all = new ArrayList<>(recordsOf(str(body, "uid")));
        all.sort((a, b) -> Long.compare(b.get("file_id").getAsLong(), a.get("file_id").getAsLong()));
        int pageSize = body.has("page_size") ? body.get("page_size").getAsInt() : 10;
        List<JsonObject> candidates = new ArrayList<>();
        if (body.has("file_id")) {
            long cursor = body.get("file_id").getAsLong();
            for (JsonObject r : all) {
                if (r.get("file_id").getAsLong() < cursor) {
                    candidates.add(r);
                }
            }
        } else {
            int page = body.has("page") ? body.get("page").getAsInt() : 0;
            int from = Math.min(all.size(), Math.max(0, page) * pageSize);
            candidates.addAll(all.subList(from, all.size()));
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(pageSize, candidates.size()); i++) {
            list.add(candidates.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("endPage", candidates.size() <= pageSize);
        return ok(data);
    }

    private JsonObject delete(JsonObject body) {
        List<JsonObject> records = recordsOf(str(body, "uid"));
        int removed = 0;
        for (JsonElement code : asList(body.get("file_code"))) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (code.getAsString().equals(str(records.get(i), "file_code"))) {
                    records.remove(i);
                    diskContent.remove(code.getAsString());
                    removed++;
                }
            }
        }
        return ok(new JsonPrimitive(removed));
    }

    private JsonObject uploaded(JsonObject body) {
        JsonArray out = new JsonArray();
        List<JsonObject> records = recordsOf(str(body, "uid"));
        for (JsonElement uuid : asList(body.get("file_uuid"))) {
            for (JsonObject r : records) {
                if (uuid.getAsString().equals(str(r, "file_uuid"))) {
                    out.add(uuid);
                    break;
                }
            }
        }
        return ok(out);
    }

    private long coinTotal() {
        long total = 0;
        for (JsonObject r : coinReports) {
            total += r.get("awardCoins").getAsLong();
        }
        return total;
    }

    /**
     * A reported task is answered with its award while the day's count is within the task's
     * times (taskTimes 0: no limit); past that the data is null. An unknown task is an error.
     */
    private JsonObject coinTask(String taskCode, String tz) {
        JsonObject task = taskCode == null ? null : coinTasks.get(taskCode);
        if (task == null) {
            return fail(ERR_NOT_FOUND, "unknown task " + taskCode);
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        int done = 0;
        for (JsonObject r : coinReports) {
            if (taskCode.equals(str(r, "taskCode")) && day.equals(str(r, "execDay"))) {
                done++;
            }
        }
        int times = task.has("taskTimes") ? task.get("taskTimes").getAsInt() : 0;
        if (times > 0 && done >= times) {
            return ok(null);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("taskCode", taskCode);
        bean.addProperty("taskName", str(task, "taskName"));
        bean.addProperty("awardCoins", task.has("awardCoins") ? task.get("awardCoins").getAsInt() : 0);
        bean.addProperty("vipAwardCoins", task.has("vipAwardCoins") ? task.get("vipAwardCoins").getAsInt() : 0);
        bean.addProperty("taskTimes", times);
        bean.addProperty("execTimes", done + 1);
        bean.addProperty("execDay", day);
        JsonObject report = bean.deepCopy();
        report.addProperty("tz", tz);
        coinReports.add(report);
        return ok(bean);
    }

    /** The device record given for a serial number, under "device" (absent when none). */
    private JsonObject queryDevice(String sn) {
        JsonObject out = new JsonObject();
        out.addProperty("code", OK);
        JsonElement device = sn == null ? null : devices.get(sn);
        if (device != null) {
            out.add("device", device);
        }
        return out;
    }

    private JsonObject logUpload(Req req) {
        Map<String, Part> parts = multipart(req);
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            Part part = e.getValue();
            if (part.filename != null) {
                entry.addProperty("file_name", part.filename);
                entry.addProperty("size", part.data.length);
                entry.addProperty("content", new String(part.data, StandardCharsets.UTF_8));
            } else {
                entry.addProperty(e.getKey(), new String(part.data, StandardCharsets.UTF_8));
            }
        }
        logs.add(entry);
        return ok(null);
    }

    private JsonObject download(JsonObject body) {
        JsonArray out = new JsonArray();
        List<JsonObject> records = recordsOf(str(body, "uid"));
        for (JsonElement code : asList(body.get("file_code"))) {
            for (JsonObject r : records) {
                if (code.getAsString().equals(str(r, "file_code"))) {
                    out.add(r);
                }
            }
        }
        return ok(out);
    }

    private JsonObject uploadOffset(JsonObject body) {
        String uid = str(body, "uid");
        String uuid = str(body, "file_uuid");
        for (JsonObject r : recordsOf(uid)) {
            if (uuid != null && uuid.equals(str(r, "file_uuid"))) {
                return ok(new JsonPrimitive(r.get("size").getAsLong()));
            }
        }
        ByteArrayOutputStream partial = partialUploads.get(uid + "/" + uuid);
        return ok(new JsonPrimitive(partial == null ? 0L : (long) partial.size()));
    }

    /**
     * A file to the cloud disk (form fields file, file_name, file_uuid, uid, source_type). With
     * resume, the headers give offset and file_size, and the bytes are added at the offset; the
     * record is made once file_size bytes are there.
     */
    private JsonObject upload(Req req, boolean resume) {
        Map<String, Part> parts = multipart(req);
        Part file = parts.get("file");
        String uid = field(parts, req, "uid");
        String uuid = field(parts, req, "file_uuid");
        String name = field(parts, req, "file_name");
        String type = field(parts, req, "source_type");
        if (file == null || uid == null) {
            return fail(ERR_BAD_REQUEST, "file and uid required");
        }
        if (!planActive(uid)) {
            return fail(ERR_PLAN, "cloud disk plan not active");
        }
        byte[] content;
        if (resume) {
            String key = uid + "/" + uuid;
            long offset = parseLong(req.header("offset"), 0);
            ByteArrayOutputStream partial = partialUploads.computeIfAbsent(key, k -> new ByteArrayOutputStream());
            if (offset != partial.size()) {
                return fail(ERR_BAD_REQUEST, "offset " + offset + " but " + partial.size() + " bytes held");
            }
            partial.write(file.data, 0, file.data.length);
            long expected = parseLong(req.header("file_size"), partial.size());
            if (partial.size() < expected) {
                return ok(new JsonPrimitive((long) partial.size()));
            }
            partialUploads.remove(key);
            content = partial.toByteArray();
        } else {
            content = file.data;
        }
        if (freeBytes(uid) < content.length) {
            return fail(ERR_SPACE, "cloud disk full");
        }
        return ok(addRecord(uid, name != null ? name : file.filename, uuid, content.length, type, content));
    }

    // Multipart -------------------------------------------------------------------------------

    private static final class Part {
        String filename;
        byte[] data;
    }

    private static String field(Map<String, Part> parts, Req req, String name) {
        Part p = parts.get(name);
        if (p != null && p.filename == null) {
            return new String(p.data, StandardCharsets.UTF_8);
        }
        return req.header(name);
    }

    /** Form parts by name; the boundary comes from the content type or the body's first line. */
    private static Map<String, Part> multipart(Req req) {
        Map<String, Part> parts = new HashMap<>();
        byte[] body = req.body;
        String boundary = null;
        if (req.contentType != null) {
            int i = req.contentType.indexOf("boundary=");
            if (i >= 0) {
                boundary = req.contentType.substring(i + "boundary=".length()).replace("\"", "").trim();
            }
        }
        if (boundary == null) {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol > 2 && body[0] == '-' && body[1] == '-') {
                boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
            } else {
                return parts;
            }
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                Part part = new Part();
                part.filename = attribute(headers, "filename");
                part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + key.length());
        return end < 0 ? null : headers.substring(i + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // Helpers ---------------------------------------------------------------------------------

    private static List<JsonElement> asList(JsonElement e) {
        List<JsonElement> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item);
            }
        } else {
            out.add(e);
        }
        return out;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    private Resp json(int status, JsonObject body) {
        return new Resp(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
