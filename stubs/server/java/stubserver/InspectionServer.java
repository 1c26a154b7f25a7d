// Stand-in for the inspection server: a small in-memory backend that answers the app's calls by path.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the inspection server. Every start loads fresh state from data.json (users, offices,
 * work types, works) and the XForm templates beside it on the class path; uploads live in memory
 * only. Requests are matched by path alone, whatever the host. Instance XML is built at request
 * time: the template's instance root, with each leaf named like a work row key (workName,
 * registrationNo, contractorName) filled from that work.
 */
public class InspectionServer {
    private static final Set<String> HIDDEN = Set.of("kind", "owner", "office");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8", XML = "text/xml; charset=utf-8";

    private record Reply(int status, String type, byte[] body) {
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String baseUrl;
    private final JsonArray users, offices, workTypes, works;
    /** Inspection id -> last uploaded XML. */
    private final Map<String, String> xmls = new HashMap<>();
    /** Inspection id -> stored images / other files, by name. */
    private final Map<String, Map<String, byte[]>> images = new HashMap<>(), files = new HashMap<>();
    /** One record per random upload; randomXml holds each record's XML by record id. */
    private final List<JsonObject> randomDone = new ArrayList<>();
    private final Map<Integer, String> randomXml = new HashMap<>();

    private InspectionServer(int port) throws IOException {
        JsonObject data = JsonParser.parseString(resource("data.json")).getAsJsonObject();
        users = data.getAsJsonArray("users");
        offices = data.getAsJsonArray("offices");
        workTypes = data.getAsJsonArray("workTypes");
        works = data.getAsJsonArray("works");
        for (JsonElement w : works) {
            for (Map.Entry<String, JsonElement> d : data.getAsJsonObject("defaults").entrySet()) {
                if (!w.getAsJsonObject().has(d.getKey())) w.getAsJsonObject().add(d.getKey(), d.getValue());
            }
        }
        for (JsonElement d : data.getAsJsonArray("randomDone")) {
            randomDone.add(d.getAsJsonObject());
            randomXml.put(d.getAsJsonObject().get("id").getAsInt(), instanceXml(randomWork(get(d, "workId"))));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static InspectionServer start(int port) {
        try {
            return new InspectionServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String uploadedXml(String id) {
        return xmls.get(id);
    }

    public synchronized List<String> uploadedFileNames(String id) {
        List<String> names = new ArrayList<>(images.getOrDefault(id, Map.of()).keySet());
        names.addAll(files.getOrDefault(id, Map.of()).keySet());
        return names;
    }

    public synchronized String passwordHash(String userName) {
        JsonObject u = find(users, "userId", userName);
        return u == null ? null : u.get("passwordHash").getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> path = new ArrayList<>(Arrays.asList(ex.getRequestURI().getPath().split("/")));
            path.removeIf(String::isEmpty);
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, form(ex.getRequestURI().getRawQuery()), body);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) reply = new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private Reply route(String method, List<String> p, Map<String, String> q, String body) throws Exception {
        String path = String.join("/", p);
        if (method.equals("POST")) {
            if (path.equals("authenticateUserByMobileApp")) return login(form(body));
            JsonObject b = JsonParser.parseString(body).getAsJsonObject();
            switch (path) {
                case "ws/changePasswordMobileApp": return changePassword(b);
                case "ws/resetPasswordMobileApp": return resetPassword(b);
                case "ws/saveInspection": return saveXml(b);
                case "ws/saveInspectionImages": return saveFiles(b, "image", images);
                case "ws/saveInspectionFiles": return saveFiles(b, "file", files);
                case "ws/submitRandomInspectionAsCompleteAnswer": return submitRandom(b);
                default: return null;
            }
        }
        String[] a;
        if ((a = match(p, "ws/fetchInspectionPendingBills", 1)) != null) return json(rows(a[0], "RES", false, 0));
        if ((a = match(p, "ws/fetchCCInspectionPendingWorks", 1)) != null) return json(rows(a[0], "CC", false, 0));
        if ((a = match(p, "ws/fetchRandomInspection", 1)) != null) return json(rows(a[0], "RANDOM", false, 0));
        if ((a = match(p, "sqm/ws/fetchInspectionPendingWorks", 1)) != null) return json(rows(a[0], "SQM", false, 0));
        if ((a = match(p, "ws/fetchInspectionPendingBillsForGP", 2)) != null)
            return json(rows(a[1], "GP", false, Integer.parseInt(a[0])));
        if ((a = match(p, "ws/fetchInspectionCompletedRESBills", 1)) != null) return json(rows(a[0], "RES", true, 0));
        if ((a = match(p, "ws/fetchCCInspectionCompletedWorks", 1)) != null) return json(rows(a[0], "CC", true, 0));
        if ((a = match(p, "ws/fetchInspectionCompletedRandom", 1)) != null) return json(rows(a[0], "RANDOM", true, 0));
        if ((a = match(p, "ws/fetchInspectionCompletedGPBills", 1)) != null) return json(rows(a[0], "GP", true, 0));
        if ((a = match(p, "sqm/ws/fetchInspectionCompletedWorks", 1)) != null) return json(rows(a[0], "SQM", true, 0));
        if ((a = match(p, "ws/fetchUploadedInspectionAnswers", 2)) != null) return answers(find(works, "id", a[0]), xmls.get(a[0]));
        if ((a = match(p, "ws/fetchUploadedInspectionAnswers", 4)) != null)
            return answers(randomWork(a[0]), randomXml.get(Integer.parseInt(a[3])));
        if ((a = match(p, "ws/fetchUploadedInspectionAnswersCC", 2)) != null) return answers(find(works, "id", a[1]), xmls.get(a[1]));
        if ((a = match(p, "sqm/ws/fetchUploadedInspectionAnswersSqm", 1)) != null) {
            JsonObject w = find(works, "sqmAllocationId", a[0]);
            return answers(w, w == null ? null : xmls.get(w.get("id").getAsString()));
        }
        JsonArray out = new JsonArray();
        if ((a = match(p, "ws/fetchAlreadyDoneRandomInspectionList", 2)) != null) {
            for (JsonObject d : randomDone) {
                if (d.get("workId").getAsString().equals(a[1])) out.add(d);
            }
            return json(out);
        }
        if (match(p, "ws/getWorkTypeList", 0) != null) {
            for (JsonElement t : workTypes) {
                out.add(obj("workTypeId", t.getAsJsonObject().get("workTypeId"), "enabled", 1, "workTypeNameE", get(t, "name"), "workTypeNameH", get(t, "nameH")));
            }
            return json(out);
        }
        if (match(p, "formList", 0) != null) {
            for (JsonElement t : workTypes) {
                out.add(obj("formID", get(t, "workTypeId"), "formName", get(t, "name"), "downloadUrl", baseUrl + "/templates/" + get(t, "template")));
            }
            return json(out);
        }
        if (match(p, "statusWiseWorkStatus", 0) != null) return chart(q, w -> w.has("inspectionUploadedDate") ? "Uploaded" : "Pending");
        if (match(p, "districtWisePieChart", 0) != null || match(p, "districtWiseWorkStatus", 0) != null)
            return chart(q, w -> get(find(offices, "officeId", get(w, "office")), "name"));
        if (match(p, "workTypeWiseStatus", 0) != null) return chart(q, w -> get(find(workTypes, "workTypeId", get(w, "workTypeId")), "name"));
        if ((a = match(p, "templates", 1)) != null)
            return find(workTypes, "template", a[0]) == null ? null : new Reply(200, XML, resource(a[0]).getBytes(StandardCharsets.UTF_8));
        if (match(p, "ws/getInstance", 0) != null) return instance(q);
        if ((a = match(p, "files", 2)) != null) {
            byte[] bytes = images.getOrDefault(a[0], Map.of()).get(a[1]);
            if (bytes == null) bytes = files.getOrDefault(a[0], Map.of()).get(a[1]);
            String type = URLConnection.guessContentTypeFromName(a[1]);
            return bytes == null ? null : new Reply(200, type == null ? "application/octet-stream" : type, bytes);
        }
        return null;
    }

    private Reply login(Map<String, String> f) {
        JsonObject u = find(users, "userId", f.get("username"));
        if (u == null || !get(u, "passwordHash").equals(f.get("password")))
            return json(obj("statusCode", 401, "statusDesc", "Invalid login id or password"));
        return json(obj("statusCode", 200, "userId", u.get("userId"), "tokenId", UUID.randomUUID().toString(), "roles", u.get("role"),
                "loggedInUserRole", u.get("role"), "officeId", u.get("officeId"), "userIdInt", u.get("userIdInt")));
    }

    private Reply changePassword(JsonObject b) {
        JsonObject u = find(users, "userId", get(b, "userName"));
        if (u == null) return json(obj("errorMessage", "Unknown user"));
        if (!get(u, "passwordHash").equals(sha256(get(b, "currentPassword")))) return json(obj("errorMessage", "Current password is wrong"));
        if (!get(b, "password").equals(get(b, "confirmPassword"))) return json(obj("errorMessage", "Password and confirm password do not match"));
        u.addProperty("passwordHash", sha256(get(b, "password")));
        return json(obj("successMessage", "Password changed successfully"));
    }

    private Reply resetPassword(JsonObject b) {
        JsonObject u = find(users, "userId", get(b, "userName"));
        if (u == null) return json(obj("errorMessage", "Unknown user"));
        u.addProperty("passwordHash", sha256(UUID.randomUUID().toString().substring(0, 8)));
        return json(obj("successMessage", "A new password has been sent to your registered mobile number"));
    }

    /** Uploads name the inspection by "id", or by "workId" for random works (whose id equals it). */
    private JsonObject target(JsonObject b) {
        return b.has("id") ? find(works, "id", get(b, "id")) : randomWork(get(b, "workId"));
    }

    /** The random inspection of a work; bills of the same work share its workId. */
    private JsonObject randomWork(String workId) {
        for (JsonElement e : works) {
            if (get(e, "kind").equals("RANDOM") && get(e, "workId").equals(workId)) return e.getAsJsonObject();
        }
        return null;
    }

    private Reply saveXml(JsonObject b) {
        JsonObject w = target(b);
        if (w == null) return result("404", "Error", "Inspection not found");
        String now = LocalDateTime.now().format(TIME);
        xmls.put(get(w, "id"), get(b, "xml"));
        if (get(w, "kind").equals("RANDOM")) {
            JsonObject u = find(users, "userIdInt", get(b, "userId"));
            randomDone.add(obj("id", randomDone.size() + 1, "code", "RANDOM", "questionText", w.get("workName"), "answer", "Uploaded",
                    "billId", w.get("id"), "workId", w.get("workId"), "answerBy", u == null ? 0 : u.get("userIdInt"),
                    "answerByName", u == null ? null : u.get("name"), "answerByRole", get(b, "role"), "group", 0,
                    "random_inspection_date_time", now));
            randomXml.put(randomDone.size(), get(b, "xml"));
        } else {
            w.addProperty("inspectionUploadedDate", now);
        }
        return json(obj("code", "200", "saveTime", now, "message", "Success", "DetailMessage", "Inspection saved"));
    }

    /** kind is "image" or "file": reads {kind}NameArray of {kind}Name/{kind}Base64, and a plain imageArray. */
    private Reply saveFiles(JsonObject b, String kind, Map<String, Map<String, byte[]>> into) {
        JsonObject w = target(b);
        if (w == null) return result("404", "Error", "Inspection not found");
        Map<String, byte[]> store = into.computeIfAbsent(get(w, "id"), k -> new LinkedHashMap<>());
        if (b.has(kind + "NameArray")) {
            for (JsonElement f : b.getAsJsonArray(kind + "NameArray")) {
                store.put(get(f, kind + "Name"), Base64.getMimeDecoder().decode(get(f, kind + "Base64")));
            }
        }
        if (b.has("imageArray")) {
            JsonArray list = b.getAsJsonArray("imageArray");
            for (int i = 0; i < list.size(); i++) {
                store.put("image_" + (i + 1) + ".jpg", Base64.getMimeDecoder().decode(list.get(i).getAsString()));
            }
        }
        return result("200", "Success", "Files saved");
    }

    private Reply submitRandom(JsonObject b) {
        // The chosen random inspection of the work becomes the bill's inspection.
        JsonObject d = find(randomDone, "id", get(b, "inspectionAnswerid")), bill = find(works, "id", get(b, "billId"));
        if (d == null || bill == null || !get(bill, "workId").equals(get(d, "workId")))
            return result("404", "Error", "Random inspection record not found");
        bill.add("inspectionUploadedDate", d.get("random_inspection_date_time"));
        xmls.put(get(bill, "id"), randomXml.get(d.get("id").getAsInt()));
        return result("200", "Success", "Submitted");
    }

    private Reply instance(Map<String, String> q) throws Exception {
        JsonObject w = "true".equals(q.get("isWorkId")) ? randomWork(q.get("id")) : find(works, "id", q.get("id"));
        return w == null ? null : new Reply(200, XML, instanceXml(w).getBytes(StandardCharsets.UTF_8));
    }

    private String instanceXml(JsonObject w) {
        try {
            return fillInstance(row(w));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String fillInstance(JsonObject row) throws Exception {
        Node instance = parse(resource(get(row, "templateName"))).getElementsByTagName("instance").item(0);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Node n = instance.getFirstChild();
        while (!(n instanceof Element)) n = n.getNextSibling();
        Element root = (Element) doc.importNode(n, true);
        doc.setXmlStandalone(true);
        doc.appendChild(root);
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getElementsByTagName("*").getLength() == 0 && row.has(e.getTagName()) && row.get(e.getTagName()).isJsonPrimitive())
                e.setTextContent(get(row, e.getTagName()));
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** The works of that kind of the user (login id or userIdInt), uploaded or not yet, as the rows the app reads. */
    private JsonArray rows(String user, String kind, boolean uploaded, int workTypeId) {
        JsonObject u = find(users, "userId", user);
        if (u == null) u = find(users, "userIdInt", user);
        JsonArray out = new JsonArray();
        for (JsonElement e : works) {
            JsonObject w = e.getAsJsonObject();
            if (u != null && get(w, "kind").equals(kind) && get(w, "owner").equals(get(u, "userIdInt")) && w.has("inspectionUploadedDate") == uploaded
                    && (workTypeId == 0 || w.get("workTypeId").getAsInt() == workTypeId))
                out.add(row(w));
        }
        return out;
    }

    private JsonObject row(JsonObject w) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : w.entrySet()) {
            if (!HIDDEN.contains(e.getKey())) r.add(e.getKey(), e.getValue());
        }
        JsonObject t = find(workTypes, "workTypeId", get(w, "workTypeId")), o = find(offices, "officeId", get(w, "office"));
        r.add("templateName", t.get("template"));
        r.add("workTypeName", t.get("name"));
        r.add("executiveEngineerOfficeId", o.get("officeId"));
        r.add("executiveEngineerOfficeName", o.get("name"));
        r.add("latitude", o.get("latitude"));
        r.add("longitude", o.get("longitude"));
        r.addProperty("templateURL", baseUrl + "/templates/");
        r.addProperty("instanceURL", baseUrl + "/ws/getInstance");
        r.addProperty("uploadURL", baseUrl + "/ws/saveInspection");
        r.addProperty("imageUploadURL", baseUrl + "/ws/saveInspectionImages");
        r.addProperty("fileUploadURL", baseUrl + "/ws/saveInspectionFiles");
        if (get(w, "kind").equals("SQM")) {
            // quality monitoring works also carry the fields that their list stores and searches
            r.add("INSPECTION_TYPE", w.get("inspectionName"));
            r.addProperty("INSPECTION_BUILDING_NAME", get(t, "name") + " : " + get(w, "worksubTypeName") + " , Bill Type : " + get(w, "billType"));
            r.add("INSPECTION_COMPANY_NAME", w.get("contractorName"));
            r.add("INSPECTION_DATE", w.get("billDate"));
        }
        return r;
    }

    /** Rows of the uploaded XML (a group element gives group 1, a leaf its answer) and the stored files' URLs. */
    private Reply answers(JsonObject w, String xml) throws Exception {
        JsonArray qa = new JsonArray();
        if (xml != null) addAnswers(parse(xml).getDocumentElement(), qa);
        String id = w == null || xml == null ? "" : get(w, "id");
        return json(obj("inspectionAnswerBean", qa, "imageBean", urls(id, images), "fileBean", urls(id, files)));
    }

    private void addAnswers(Element parent, JsonArray out) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            boolean group = e.getElementsByTagName("*").getLength() > 0;
            out.add(group ? obj("questionText", e.getTagName(), "group", 1) : obj("questionText", e.getTagName(), "answer", e.getTextContent(), "group", 0));
            if (group) addAnswers(e, out);
        }
    }

    private JsonArray urls(String id, Map<String, Map<String, byte[]>> from) {
        JsonArray out = new JsonArray();
        for (String name : from.getOrDefault(id, Map.of()).keySet()) {
            out.add(obj("imageUrl", baseUrl + "/files/" + id + "/" + name));
        }
        return out;
    }

    /** Counts the works of the user named by the userId query parameter (its userIdInt). */
    private Reply chart(Map<String, String> q, Function<JsonObject, String> key) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : works) {
            if (get(e, "owner").equals(q.get("userId"))) counts.merge(key.apply(e.getAsJsonObject()), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        counts.forEach((name, count) -> out.add(obj("name", name, "count1", count)));
        return json(out);
    }

    /** The trailing n segments when the path is route plus exactly n more segments, else null. */
    private static String[] match(List<String> p, String route, int n) {
        List<String> r = Arrays.asList(route.split("/"));
        if (p.size() != r.size() + n || !p.subList(0, r.size()).equals(r)) return null;
        return p.subList(r.size(), p.size()).toArray(new String[0]);
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement e : list) {
            if (get(e, key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The key's value as text, "" when missing or null. */
    private static String get(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static Reply result(String code, String message, String detail) {
        return json(obj("code", code, "message", message, "DetailMessage", detail));
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, JSON, e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static String sha256(String s) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = InspectionServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
