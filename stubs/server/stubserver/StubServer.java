// Stand-in for the app's back end, the device maker's API and live feed, and Qiniu's form upload, in one MockWebServer.
package stubserver;

import static stubserver.Nights.map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1"), UTF8 = Charset.forName("UTF-8");
    private static final String ACCESS_KEY = "sleepkeep-ak", BUCKET = "sleepkeep";
    private static final int DAILY_QUOTA = 10000;
    // MockWebServer logs every request at INFO; kept quiet so the console shows the SMS codes.
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final byte[] secretKey = new byte[20];
    private final Nights nights;
    private final Map<String, Sms> sms = new HashMap<String, Sms>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    private final Map<String, List<WebSocket>> feeds = new HashMap<String, List<WebSocket>>();
    private final Map<String, Long> lastReading = new HashMap<String, Long>();
    private int nextId = 1, quota = DAILY_QUOTA;
    private String quotaDay = Nights.day(Calendar.getInstance());

    private static final class Sms {
        String code;
        long sentAt;
        boolean used;
    }

    private static final class User {
        String phone, token;
        final List<Person> people = new ArrayList<Person>();
        final List<Map<String, Object>> reminds = new ArrayList<Map<String, Object>>(), deviceMsgs = new ArrayList<Map<String, Object>>();
    }

    private static final class Person {
        int id, equipId;
        String name, sex, birthday, email, equipNo, created, updated;
        double height, weight;
    }

    private StubServer(Nights nights) {
        this.nights = nights;
        random.nextBytes(secretKey);
    }

    /** Starts on port (0: any free port) with the seed nights from nights.txt (classpath, else stubs/server/stubserver/). */
    public static StubServer start(int port) {
        try {
            InputStream in = StubServer.class.getResourceAsStream("nights.txt");
            if (in == null) in = new FileInputStream("stubs/server/stubserver/nights.txt");
            List<String> lines = new ArrayList<String>();
            Scanner scanner = new Scanner(in, "UTF-8");
            while (scanner.hasNextLine()) lines.add(scanner.nextLine());
            scanner.close();
            LOG.setLevel(Level.WARNING);
            final StubServer stub = new StubServer(new Nights(lines, Calendar.getInstance()));
            stub.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return stub.dispatch(request);
                }
            });
            stub.server.start(InetAddress.getByName("127.0.0.1"), port);
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + stub.baseUrl());
        System.out.println("App settings: -Dokgo.baseUrl=" + stub.baseUrl());
        System.out.println("Qiniu settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.port());
        Thread.currentThread().join();
    }

    public synchronized String lastSmsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<String, byte[]>(uploads);
    }

    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<Map<String, Object>>(feedbacks);
    }

    /** Relays a RealDataVO to the live feed of its sn and marks that device online; returns the subscribers reached. */
    public synchronized int postReading(String json) {
        JsonObject reading = JsonParser.parseString(json).getAsJsonObject();
        String sn = str(reading, "sn");
        if (sn.isEmpty()) throw new IllegalArgumentException("sn missing");
        lastReading.put(sn, System.currentTimeMillis());
        List<WebSocket> list = feeds.containsKey(sn) ? feeds.get(sn) : new ArrayList<WebSocket>();
        for (WebSocket ws : list) ws.send(GSON.toJson(bobo(0, "success", "success", reading)));
        return list.size();
    }

    private synchronized MockResponse dispatch(RecordedRequest req) {
        // The request line, not getPath(): MockWebServer turns a proxy-form target into "/".
        String line = req.getRequestLine();
        String path = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')), query = "";
        if (path.startsWith("http")) path = path.indexOf('/', 8) < 0 ? "/" : path.substring(path.indexOf('/', 8));
        if (path.contains("?")) {
            query = path.substring(path.indexOf('?') + 1);
            path = path.substring(0, path.indexOf('?'));
        }
        byte[] body = req.getBody().readByteArray();
        String type = String.valueOf(req.getHeader("Content-Type")), text = new String(body, UTF8).trim();
        try {
            if (path.equals("/") && type.startsWith("multipart/form-data")) return qiniuUpload(body, type);
            if (path.equals("/websocket/realdata")) return new MockResponse().withWebSocketUpgrade(new Feed());
            boolean isJson = text.startsWith("{");
            JsonObject json = isJson ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            Map<String, String> params = form(query + "&" + (isJson ? "" : text));
            if (path.startsWith("/app/")) return backend(path.substring(5), req.getHeader("token"), params, json);
            if (path.startsWith("/get/")) return maker(path.substring(5), json);
            if (path.equals("/device/realdata")) return result(0, "ok", postReading(text));
            if (path.equals("/device/message")) return result(0, "ok", deviceMessage(json));
            return new MockResponse().setResponseCode(404).setBody("not found: " + path);
        } catch (RuntimeException e) {
            if (path.startsWith("/get/")) return json(bobo(1, "参数错误", "invalid parameter", null));
            return result(1, "参数错误", null).setResponseCode(path.startsWith("/app/") ? 200 : 400);
        }
    }

    // ---- the app's back end ----

    private MockResponse backend(String api, String token, Map<String, String> p, JsonObject j) {
        if (api.startsWith("page/")) return page(api.substring(5), "en".equals(p.get("lang")));
        if (api.equals("api/sendSms")) return sendSms(val(p.get("phone")));
        if (api.equals("login")) return login(val(p.get("phone")), val(p.get("captcha")));
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null) return result(4, "登录已失效，请重新登录", null);
        int pageNum = Math.max(1, Integer.parseInt(p.containsKey("pageNum") ? p.get("pageNum") : "1"));
        int pageSize = Math.max(1, Integer.parseInt(p.containsKey("pageSize") ? p.get("pageSize") : "10"));
        if (api.equals("public/getEquipUsers")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Person person : page(u.people, pageNum, pageSize)) list.add(equipUser(u, person));
            return result(0, "ok", map("equipUsers", list, "pageSize", pageSize));
        }
        if (api.equals("public/checkBindEquip")) {
            if (val(p.get("equipNo")).isEmpty()) return result(1, "设备编号不能为空", null);
            return owner(val(p.get("equipNo"))) ? result(1, "该设备已被绑定", null) : result(0, "ok", null);
        }
        if (api.equals("public/addEquipUser")) {
            String equipNo = str(j, "equipNo");
            if (equipNo.isEmpty() || str(j, "userName").isEmpty()) return result(1, "请填写完整信息", null);
            if (owner(equipNo)) return result(1, "该设备已被绑定", null);
            Person person = new Person();
            fill(person, j);
            person.id = nextId++;
            person.equipId = nextId++;
            person.equipNo = equipNo;
            person.created = now();
            person.email = str(j, "email");
            u.people.add(person);
            remind(u, "设备绑定成功", "已为" + person.name + "绑定设备" + equipNo);
            return result(0, "ok", "" + person.id);
        }
        Person person = null;
        for (Person each : u.people) if (("" + each.id).equals(str(j, "equipUserId"))) person = each;
        if (api.equals("public/updateEquipUser")) {
            if (person == null) return result(1, "设备用户不存在", null);
            fill(person, j);
            return result(0, "ok", null);
        }
        if (api.equals("public/unbindEquip")) {
            if (person == null || !person.equipNo.equals(str(j, "equipNo"))) return result(1, "未绑定该设备", null);
            u.people.remove(person);
            remind(u, "设备已解绑", person.name + "已解绑设备" + person.equipNo);
            return result(0, "ok", null);
        }
        if (api.equals("public/getReminds") || api.equals("public/getDeviceMsg")) {
            boolean reminds = api.endsWith("Reminds");
            List<Map<String, Object>> all = reminds ? u.reminds : u.deviceMsgs, items = page(all, pageNum, pageSize);
            MockResponse response = result(0, "ok", map("pages", (all.size() + pageSize - 1) / pageSize,
                    "reminds", reminds ? items : new ArrayList<Object>(), "deviceMsg", reminds ? new ArrayList<Object>() : items));
            for (Map<String, Object> item : items) if (reminds) item.put("isRead", "1");
            return response;
        }
        if (api.equals("public/addFeedback")) {
            if (str(j, "feedback").isEmpty()) return result(1, "反馈内容不能为空", null);
            feedbacks.add(map("phone", u.phone, "feedback", str(j, "feedback"), "pictures", str(j, "pictures"), "time", now()));
            remind(u, "已收到您的反馈", "感谢您的反馈，我们会尽快处理");
            return result(0, "ok", null);
        }
        if (api.equals("public/getAccessKey")) {
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = b64(("{\"scope\":\"" + BUCKET + "\",\"deadline\":" + deadline + "}").getBytes(UTF8));
            return result(0, "ok", map("upToken", ACCESS_KEY + ":" + b64(sign(policy)) + ":" + policy));
        }
        return result(1, "接口不存在", null);
    }

    private MockResponse sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) return result(1, "请输入正确的手机号", null);
        Sms s = new Sms();
        s.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        s.sentAt = System.currentTimeMillis();
        sms.put(phone, s);
        System.out.println("[SMS] " + phone + " 验证码 " + s.code + "，5分钟内有效");
        return result(0, "ok", null);
    }

    private MockResponse login(String phone, String captcha) {
        Sms s = sms.get(phone);
        if (s == null || s.used || System.currentTimeMillis() - s.sentAt > 5 * 60 * 1000) {
            return result(2, "验证码已失效，请重新获取", null);
        }
        if (!s.code.equals(captcha)) return result(1, "验证码错误", null);
        s.used = true;
        User u = users.get(phone);
        if (u == null) users.put(phone, u = new User());
        u.phone = phone;
        tokens.remove(u.token);
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        u.token = b64(raw).replace("=", "");
        tokens.put(u.token, phone);
        return result(0, "ok", map("userToken", u.token));
    }

    private Map<String, Object> equipUser(User u, Person p) {
        String id = "" + p.id;
        Map<String, Object> equip = map("bindTime", p.created, "createTime", p.created, "equipInfo", "睡眠监测仪",
                "equipNo", p.equipNo, "equipType", "1", "equipUserId", id, "id", p.equipId, "isBind", "1",
                "nowTime", now(), "params", map(), "updateTime", p.created);
        return map("age", age(p.birthday), "appUserPhone", u.phone, "birthday", p.birthday, "createTime", p.created,
                "email", p.email, "equip", equip, "equipNo", p.equipNo, "equipUserId", id, "height", p.height,
                "isDefault", u.people.indexOf(p) == 0 ? "1" : "0", "nowTime", now(), "params", map(),
                "updateTime", p.updated, "userName", p.name, "userSex", p.sex, "weight", p.weight);
    }

    private void fill(Person p, JsonObject j) {
        if (age(str(j, "birthday")) < 0 || str(j, "userName").isEmpty()) throw new IllegalArgumentException("person");
        double height = Double.parseDouble(str(j, "height")), weight = Double.parseDouble(str(j, "weight"));
        p.name = str(j, "userName");
        p.sex = "1".equals(str(j, "userSex")) ? "1" : "0";
        p.birthday = str(j, "birthday");
        p.height = height;
        p.weight = weight;
        p.updated = now();
    }

    private boolean owner(String equipNo) {
        for (User u : users.values()) for (Person p : u.people) if (p.equipNo.equals(equipNo)) return true;
        return false;
    }

    private void remind(User u, String title, String info) {
        u.reminds.add(0, map("remindId", "" + nextId++, "remindTitle", title, "remindInfo", info, "remindTime", now(), "isRead", "0"));
    }

    private int deviceMessage(JsonObject j) {
        int count = 0;
        for (User u : users.values()) {
            for (Person p : u.people) {
                if (!p.equipNo.equals(str(j, "sn"))) continue;
                u.deviceMsgs.add(0, map("message", str(j, "message"), "timestamp", "" + System.currentTimeMillis() / 1000,
                        "sn", p.equipNo, "type", str(j, "type"), "userName", p.name, "createTime", now()));
                count++;
            }
        }
        return count;
    }

    private MockResponse page(String name, boolean en) {
        String title, text;
        if (name.equals("agreement")) {
            title = en ? "User Agreement" : "用户协议";
            text = en ? "By signing in you agree that your sleep records are kept to give you the reports in this app."
                    : "登录即表示您同意我们保存您的睡眠数据，用于在本应用中为您提供睡眠报告。";
        } else if (name.equals("problems")) {
            title = en ? "FAQ" : "常见问题";
            text = en ? "Device offline? Check its power and set up its Wi-Fi again." : "设备显示离线？请检查设备电源，并重新为设备配置Wi-Fi网络。";
        } else if (name.equals("sleepScience")) {
            title = en ? "Sleep Science" : "睡眠科普";
            text = en ? "Adults need 7 to 9 hours of sleep; deep sleep is usually 15% to 30% of it."
                    : "成年人每晚需要7到9小时睡眠，深睡通常占15%到30%。";
        } else {
            return new MockResponse().setResponseCode(404).setBody("<html><head><title>404</title></head></html>");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html><html lang=\""
                + (en ? "en" : "zh") + "\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>");
    }

    // ---- the device maker's API ----

    private MockResponse maker(String api, JsonObject j) {
        if (!Nights.day(Calendar.getInstance()).equals(quotaDay)) {
            quotaDay = Nights.day(Calendar.getInstance());
            quota = DAILY_QUOTA;
        }
        if (quota == 0) return json(bobo(1, "今日调用次数已用完", "daily quota used up", null));
        quota--;
        if (api.startsWith("isHardwareOnline/")) {
            Long last = lastReading.get(api.substring(17));
            return json(bobo(0, "success", "success", last != null && System.currentTimeMillis() - last < 60000));
        }
        String sn = str(j, "sn"), date = str(j, "date");
        Calendar c = Calendar.getInstance();
        if (parseDay(date) == null) return json(bobo(1, "参数错误", "invalid parameter", null));
        c.setTime(parseDay(date));
        Nights.Night n = nights.find(sn, date);
        Object data;
        if (api.equals("report/day")) {
            data = n == null ? null : nights.report(n);
        } else if (api.equals("boxplot/day")) {
            data = n == null ? null : nights.boxplot(n);
        } else if (api.equals("af/day")) {
            data = n == null ? null : nights.af(n);
        } else if (api.equals("report/week")) {
            c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            data = nights.history(sn, c, 7);
        } else if (api.equals("report/month")) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            data = nights.history(sn, c, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            return json(bobo(1, "接口不存在", "no such api", null));
        }
        return json(bobo(0, "success", "success", data));
    }

    private Map<String, Object> bobo(int code, String message, String messageEn, Object data) {
        return map("code", code, "message", message, "messageEn", messageEn,
                "apiAccount", map("account", "sleepkeep", "remaining", quota), "data", data);
    }

    /** One live-feed connection: its text message {accessToken, sn} names the sn it follows. */
    private final class Feed extends WebSocketListener {
        private String sn;

        @Override
        public void onMessage(WebSocket ws, String text) {
            String wanted = str(JsonParser.parseString(text).getAsJsonObject(), "sn");
            synchronized (StubServer.this) {
                drop(ws);
                if (!feeds.containsKey(sn = wanted)) feeds.put(sn, new ArrayList<WebSocket>());
                feeds.get(sn).add(ws);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            drop(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            drop(ws);
        }

        private void drop(WebSocket ws) {
            synchronized (StubServer.this) {
                if (sn != null) feeds.get(sn).remove(ws);
            }
        }
    }

    // ---- Qiniu's form upload ----

    private MockResponse qiniuUpload(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (String part : new String(body, LATIN1).split("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"") + 6;
            if (split < 0 || name < 6 || name > split) continue;
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name, part.indexOf('"', name)), content.getBytes(LATIN1));
        }
        String[] t = (parts.containsKey("token") ? new String(parts.get("token"), UTF8) : "").split(":");
        if (t.length != 3 || !t[0].equals(ACCESS_KEY) || !MessageDigest.isEqual(b64(sign(t[2])).getBytes(UTF8), t[1].getBytes(UTF8))) {
            return qiniu(401, map("error", "bad token"));
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), UTF8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return qiniu(401, map("error", "expired token"));
        byte[] file = parts.get("file");
        if (file == null) return qiniu(400, map("error", "file is empty"));
        byte[] etag = new byte[21];
        try {
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(file), 0, etag, 1, 20);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The hash is always 0x16 plus the SHA-1 of the whole file; Qiniu's etag does that only up
        // to 4 MB, and for larger files hashes the SHA-1s of its 4 MB blocks under the prefix
        // 0x96.
        etag[0] = 0x16;
        String hash = b64(etag), key = parts.containsKey("key") ? new String(parts.get("key"), UTF8) : hash;
        // Only scope and deadline of the put policy are read; Qiniu also applies fields such as
        // returnBody, fsizeLimit and mimeLimit, which this stub ignores.
        String scope = str(policy, "scope");
        if (!scope.equals(BUCKET) && !scope.equals(BUCKET + ":" + key)) return qiniu(401, map("error", "key doesn't match with scope"));
        // A key already stored is overwritten even under a bare-bucket scope, unlike Qiniu, which
        // then allows only new keys and fails when the key exists with different content.
        uploads.put(key, file);
        return qiniu(200, map("hash", hash, "key", key));
    }

    private MockResponse qiniu(int status, Map<String, Object> body) {
        byte[] id = new byte[9];
        random.nextBytes(id);
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", b64(id)).setBody(GSON.toJson(body));
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return mac.doFinal(data.getBytes(UTF8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private static MockResponse result(int code, String msg, Object data) {
        return json(map("code", code, "msg", msg, "data", data));
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int from = (int) Math.min(all.size(), (long) (pageNum - 1) * pageSize);
        return all.subList(from, (int) Math.min(all.size(), (long) from + pageSize));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> r = new HashMap<String, String>();
        try {
            for (String pair : text.split("&")) {
                if (pair.indexOf('=') > 0) {
                    r.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static String val(String s) {
        return s == null ? "" : s.trim();
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static Date parseDay(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setLenient(false);
        try {
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole years since birthday (yyyy-MM-dd); -1 when it is not such a date. */
    private static int age(String birthday) {
        Calendar birth = Calendar.getInstance(), today = Calendar.getInstance();
        if (parseDay(birthday) == null) return -1;
        birth.setTime(parseDay(birthday));
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) * 32 + today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 32 + birth.get(Calendar.DAY_OF_MONTH)) age--;
        return Math.max(0, age);
    }
}
