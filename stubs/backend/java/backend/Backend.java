// Stands in for the app's server (the backend behind WebServices.baseUrl), which can't be had.
// A small working replacement: it keeps users, OTPs, orders, contacts, groups and uploaded
// pictures in memory, computes every answer from what it was sent and what it holds, and serves
// its own data files (packs, cities, templates, spam words, ad image). Where the real server would
// send an SMS (the OTP, a bulk message) it prints it to stdout instead.
// Run: java stubs/backend/java/backend/Backend.java 8080   (from the project root; 0 = any port)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class Backend {

    /** An app user, keyed by phone number in {@link #users}. */
    public static final class User {
        public int id;
        public String phone, firstname = "", lastname = "", email = "", city = "", senderId = "";
        public String pic = "";          // name of an uploaded picture in {@link #uploads}, or ""
        public String deviceToken = "", created, otp, orderDate;
        public boolean verified;
        public int packId, remainSms;
        public final Map<String, String> contacts = new LinkedHashMap<>(); // no -> name
    }

    public static final class Group {
        public int id, owner;
        public String name;
        public List<Map<String, Object>> members = new ArrayList<>(); // [{name, no}]
    }

    public static final class Order {
        public int userId, packId;
        public String paymentData, date;
    }

    private record Upload(String filename, byte[] bytes) {}

    // ---- state reachable by tests ----
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Every SMS it "sent", as "to: text", OTPs included. */
    public final List<String> sentSms = new ArrayList<>();

    private final Path dataDir;
    private final Map<String, Object> settings;
    private final List<Object> packs, cities, templates;
    private final List<String> spamWords;
    private final Random random = new Random();
    private int nextUserId = 1, nextGroupId = 1, nextUpload = 1;
    private HttpServer server;

    private Backend(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        settings = asMap(Json.parse(read("settings.json")));
        packs = asList(Json.parse(read("packs.json")));
        cities = asList(Json.parse(read("cities.json")));
        templates = asList(Json.parse(read("templates.json")));
        spamWords = new ArrayList<>();
        for (String line : read("spam_words.txt").split("\n")) if (!line.trim().isEmpty()) spamWords.add(line.trim());
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized String otpOf(String phone) { User u = users.get(phone); return u == null ? null : u.otp; }

    public synchronized User user(String phone) { return users.get(phone); }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API: http://127.0.0.1:" + b.port() + "/webservice/api.php");
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("GET".equals(ex.getRequestMethod())) { serveFile(ex); return; }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, Upload> files = new LinkedHashMap<>();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, ct, fields, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), fields);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, fields);
            StringBuilder log = new StringBuilder("[backend] " + fields.get("request"));
            fields.forEach((k, v) -> { if (!k.equals("request")) log.append(' ').append(k).append('=').append(v); });
            files.forEach((k, f) -> log.append(' ').append(k).append("=<file ").append(f.filename()).append(", ").append(f.bytes().length).append(" bytes>"));
            System.out.println(log);
            Map<String, Object> answer;
            synchronized (this) { answer = answer(fields, files, baseUrl(ex)); }
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Json.write(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        byte[] bytes = null;
        String name = p.substring(p.lastIndexOf('/') + 1);
        if (p.startsWith("/uploads/")) synchronized (this) { bytes = uploads.get(name); }
        else if (p.startsWith("/ads/") && !name.isEmpty()) {
            Path f = dataDir.resolve("ads").resolve(name);
            if (Files.isRegularFile(f)) bytes = Files.readAllBytes(f);
        }
        System.out.println("[backend] GET " + p + (bytes == null ? " (not found)" : ""));
        if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes());
        else send(ex, 200, contentType(name), bytes);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private static void parseForm(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body; text parts go to fields (UTF-8), parts with a filename to files. */
    private static void parseMultipart(byte[] body, String ct, Map<String, String> fields, Map<String, Upload> files) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length(), next = all.indexOf(delim, start);
            if (next < 0 || all.startsWith("--", start)) break;
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int hEnd = part.indexOf("\r\n\r\n");
            if (hEnd >= 0) {
                String headers = part.substring(0, hEnd), content = part.substring(hEnd + 4);
                String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (filename != null) files.put(name, new Upload(filename, bytes));
                else if (name != null) fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        for (String piece : headers.replace("\r\n", ";").split(";")) {
            String t = piece.trim();
            if (t.startsWith(param + "=")) return t.substring(param.length() + 1).replace("\"", "");
        }
        return null;
    }

    // ---- API ----
    private Map<String, Object> answer(Map<String, String> f, Map<String, Upload> files, String base) {
        String req = String.valueOf(f.get("request"));
        switch (req) {
            case "get_version": {
                Map<String, Object> a = obj("data", str(settings.get("version")), "charlimit", str(settings.get("charlimit")),
                        "ad_link", base + "/ads/" + settings.get("ad_image"), "ad_url", str(settings.get("ad_url")));
                User u = byId(f.get("user_id"));
                a.put("general_text", u == null ? "" : u.senderId);
                if (u != null) putPack(a, u);
                return a;
            }
            case "spam_list": {
                List<Object> data = new ArrayList<>();
                for (String w : spamWords) data.add(obj("spam_word", w));
                return obj("status", true, "data", data);
            }
            case "add_no": {
                String phone = f.getOrDefault("user_phone_number", "").trim();
                if (phone.isEmpty()) return fail("Please enter mobile no.");
                User u = users.get(phone);
                if (u == null) {
                    u = new User();
                    u.id = nextUserId++;
                    u.phone = phone;
                    u.created = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    users.put(phone, u);
                }
                u.deviceToken = f.getOrDefault("user_device_token", "");
                u.otp = String.format("%04d", random.nextInt(10000));
                sms(phone, "Your OTP is: " + u.otp);
                Map<String, Object> a = obj("status", true, "msg", "OTP sent to " + phone, "userdata", List.of(obj(
                        "user_id", "" + u.id, "user_email", u.email, "user_phone_number", u.phone, "user_pic", picUrl(u, base),
                        "user_firstname", u.firstname, "user_create", u.created, "user_city", u.city)));
                putPack(a, u);
                return a;
            }
            case "verify_otp": {
                User u = users.get(f.getOrDefault("user_phone_number", ""));
                if (u == null || u.otp == null || !u.otp.equals(f.get("otp"))) return fail("Invalid OTP");
                u.verified = true;
                return obj("status", true, "msg", "Mobile number verified");
            }
            case "get_pack":
                return obj("status", true, "data", packs);
            case "purchase": {
                User u = byId(f.get("user_id"));
                Map<String, Object> pack = find(packs, "pack_id", f.get("pack_id"));
                if (u == null) return fail("Unknown user");
                if (pack == null) return fail("Unknown pack");
                Order o = new Order();
                o.userId = u.id;
                o.packId = num(pack.get("pack_id"));
                o.paymentData = f.getOrDefault("payment_data", "");
                o.date = LocalDate.now().toString();
                orders.add(o);
                u.packId = o.packId;
                u.orderDate = o.date;
                u.remainSms = num(pack.get("pack_sms"));
                return obj("status", true, "msg", "Pack purchased", "total_remaining_sms", u.remainSms);
            }
            case "add_contact": {
                User owner = byId(f.get("contact_user"));
                List<Object> response = new ArrayList<>();
                for (Map<String, Object> c : members(f.get("contact_data"))) {
                    String name = str(c.get("name")), no = str(c.get("no"));
                    if (owner != null) owner.contacts.put(no, name);
                    User app = byPhone(no);
                    response.add(obj("name", name, "no", no, "user_id", app == null ? "0" : "" + app.id,
                            "user_pic", app == null ? "" : picUrl(app, base)));
                }
                return obj("status", true, "response", response);
            }
            case "get_profile": {
                User u = byId(f.get("user_id"));
                return u == null ? fail("Unknown user") : obj("status", true, "data", List.of(profile(u, base)));
            }
            case "update_profile": {
                User u = byId(f.get("user_id"));
                if (u == null) return fail("Unknown user");
                if (f.containsKey("user_firstname")) u.firstname = f.get("user_firstname");
                if (f.containsKey("user_lastname")) u.lastname = f.get("user_lastname");
                if (f.containsKey("user_email")) u.email = f.get("user_email");
                if (f.containsKey("user_city")) u.city = f.get("user_city");
                if (f.containsKey("user_sender_id")) u.senderId = f.get("user_sender_id");
                Upload pic = files.get("user_pic");
                if (pic != null) {
                    String fn = pic.filename(), ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
                    u.pic = "user" + u.id + "_" + (nextUpload++) + ext;
                    uploads.put(u.pic, pic.bytes());
                }
                return obj("status", true, "msg", "Profile updated", "data", List.of(profile(u, base)));
            }
            case "get_city":
                return obj("status", true, "data", cities);
            case "get_group": {
                List<Object> all = new ArrayList<>();
                for (Group g : groups.values())
                    if (String.valueOf(g.owner).equals(f.get("group_user"))) all.add(obj("group_id", "" + g.id, "group_name", g.name));
                return all.isEmpty() ? fail("No group found") : obj("status", true, "alldata", all);
            }
            case "get_groupid": {
                Group g = group(f.get("group_id"));
                return g == null ? fail("Group not found") : obj("status", true, "alldata", obj("data", g.members));
            }
            case "add_group": {
                User u = byId(f.get("group_user"));
                if (u == null) return fail("Unknown user");
                Group g = new Group();
                g.id = nextGroupId++;
                g.owner = u.id;
                g.name = f.getOrDefault("group_name", "");
                g.members = members(f.get("group_data"));
                groups.put(g.id, g);
                return obj("status", true, "msg", "Group created", "group_id", "" + g.id);
            }
            case "update_group": {
                Group g = group(f.get("group_id"));
                if (g == null) return fail("Group not found");
                g.name = f.getOrDefault("group_name", g.name);
                if (f.containsKey("group_data")) g.members = members(f.get("group_data"));
                return obj("status", true, "msg", "Group updated");
            }
            case "delete_group": {
                Group g = group(f.get("group_id"));
                if (g == null) return fail("Group not found");
                groups.remove(g.id);
                return obj("status", true, "msg", "Group deleted");
            }
            case "get_template": {
                List<Object> data = new ArrayList<>();
                for (Object o : templates) {
                    Map<String, Object> c = asMap(o);
                    List<Object> texts = new ArrayList<>();
                    for (Object t : asList(c.get("templates"))) texts.add(obj("temp_text", t));
                    data.add(obj("tc_id", str(c.get("tc_id")), "tc_name", c.get("tc_name"), "templates", texts));
                }
                return obj("status", true, "data", data);
            }
            case "send_message":
            case "send_message_unicode": {
                User u = byId(f.get("user_id"));
                if (u == null) return fail("Unknown user");
                List<String> nos = new ArrayList<>();
                for (String n : f.getOrDefault("user_phone_number", "").split(",")) if (!n.trim().isEmpty()) nos.add(n.trim());
                if (nos.isEmpty()) return fail("No number to send to");
                if (nos.size() > u.remainSms)
                    return fail("Insufficient SMS balance: " + u.remainSms + " left, " + nos.size() + " needed");
                List<Object> all = new ArrayList<>();
                String text = f.getOrDefault("text", "");
                for (String no : nos) {
                    sms(no, text);
                    u.remainSms--;
                    all.add(obj("no", no, "status", "sent"));
                }
                return obj("status", true, "msg", "Message sent", "remain", u.remainSms, "alldata", all);
            }
            default:
                return fail("Unknown request: " + req);
        }
    }

    private void sms(String to, String text) {
        sentSms.add(to + ": " + text);
        System.out.println("SMS to " + to + ": " + text);
    }

    private void putPack(Map<String, Object> a, User u) {
        Map<String, Object> p = u.packId == 0 ? null : find(packs, "pack_id", "" + u.packId);
        if (p == null) return;
        a.put("pack_id", str(p.get("pack_id")));
        a.put("pack_name", str(p.get("pack_name")));
        a.put("pack_sms", str(p.get("pack_sms")));
        a.put("pack_amt", str(p.get("pack_amt")));
        a.put("pack_days", str(p.get("pack_days")));
        a.put("remain_sms", "" + u.remainSms);
        a.put("totalSms", str(p.get("pack_sms")));
        a.put("order_date", u.orderDate);
    }

    private Map<String, Object> profile(User u, String base) {
        Map<String, Object> c = find(cities, "city_id", u.city);
        return obj("user_id", "" + u.id, "user_phone_number", u.phone, "user_email", u.email, "user_firstname", u.firstname,
                "user_lastname", u.lastname, "user_pic", picUrl(u, base), "user_city", c == null ? "" : str(c.get("city_name")),
                "user_sender_id", u.senderId);
    }

    private static String picUrl(User u, String base) { return u.pic.isEmpty() ? "" : base + "/uploads/" + u.pic; }

    private User byId(String id) {
        for (User u : users.values()) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    /** Matches a contact number to a user on its last 10 digits (contacts may carry a country code). */
    private User byPhone(String no) {
        String d = no.replaceAll("\\D", "");
        if (d.length() > 10) d = d.substring(d.length() - 10);
        if (d.isEmpty()) return null;
        for (User u : users.values()) if (u.phone.replaceAll("\\D", "").endsWith(d)) return u;
        return null;
    }

    private Group group(String id) {
        try { return groups.get(Integer.parseInt(String.valueOf(id))); } catch (NumberFormatException e) { return null; }
    }

    /** Reads a {"data":[{name, no}]} string into a list of {name, no}. */
    private static List<Map<String, Object>> members(String json) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return out;
        for (Object o : asList(asMap(Json.parse(json)).get("data"))) {
            Map<String, Object> m = asMap(o);
            out.add(obj("name", str(m.get("name")), "no", str(m.get("no"))));
        }
        return out;
    }

    private static Map<String, Object> find(List<Object> list, String key, String value) {
        for (Object o : list) if (str(asMap(o).get(key)).equals(value)) return asMap(o);
        return null;
    }

    private static Map<String, Object> fail(String msg) { return obj("status", false, "msg", msg); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Text of a value; whole numbers without ".0". */
    private static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double d && d == Math.rint(d)) return "" + d.longValue();
        return o.toString();
    }

    private static int num(Object o) { return (int) Double.parseDouble(str(o)); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Minimal JSON: parse gives Map / List / String / Double / Boolean / null; write takes the same (any Number). */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws(); String k = string(); ws(); expect(':');
                    m.put(k, value()); ws();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value()); ws();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (st == i) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + i);
            return Double.parseDouble(s.substring(st, i));
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof Map<?, ?> m) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Collection<?> l) {
                b.append('[');
                boolean first = true;
                for (Object o : l) { if (!first) b.append(','); first = false; write(o, b); }
                b.append(']');
            } else if (v instanceof Double d) b.append(d == Math.rint(d) ? "" + d.longValue() : d.toString());
            else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else quote(v.toString(), b);
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
