// Stand-in for the app's study servers (no real server can be had here). It answers by the last
// path segment, whatever the host, and works from what the app sends and from its data files in
// stub.data (default stubs/data): categories.xml and one set-<id>.xml per card.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class StudyServer {
    /** Endpoints whose saves are kept per user and set. */
    private static final String TEST = "updateusertestquestions.php", STUDY = "updateuserfib.php",
            SENTENCES = "updateusersentences.php";
    /** Every attribute SummaryXmlHandler reads; the ones not computed below are sent as "". */
    private static final String[] SUMMARY_ATTRIBUTES = ("SENCNT PSGCNT CURRDATE TEST TESTCNT TESTCCNT TESTSTUDYCNT"
            + " TESTDATE DIC DICCCNT DICSTUDYCNT DICDATE SP SPCNT SPCCNT SPSTUDYCNT SPDATE SIGHTTRAN SIGHTTRANCNT"
            + " SIGHTTRANCCNT SIGHTTRANSTUDYCNT SIGHTTRANDATE TRAN TRANCCNT TRANSTUDYCNT TRANDATE COML COMLCCNT"
            + " COMLSTUDYCNT COMLDATE COMM COMMCCNT COMMSTUDYCNT COMMDATE COMH COMHCCNT COMHSTUDYCNT COMHDATE REC"
            + " RECCCNT RECSTUDYCNT RECDATE RBC RBCCNT RBCCCNT RBCSTUDYCNT RBCDATE SPDRC SPDRCCCNT SPDRCDATE SPDLC"
            + " SPDLCCCNT SPDLCDATE INTERPRET INTERPRETCCNT INTERPRETSTUDYCNT INTERPRETDATE WRTSPK WRTSPKCNT"
            + " WRTSPKCCNT WRTSPKSTUDYCNT WRTSPKDATE GRAMMAR GRAMMARCNT GRAMMARCCNT GRAMMARTRLCNT GRAMMARSTUDYCNT"
            + " GRAMMARDATE FIB FIBCNT FIBCCNT FIBTRLCNT FIBSTUDYCNT FIBDATE WAQ WAQCNT WAQCCNT").split(" ");
    /** Sentence-study types (updateusersentences TYP) and the summary attribute each fills. */
    private static final Map<Integer, String> SENTENCE_TYPES = Map.of(5, "TRAN", 20, "SIGHTTRAN", 6, "COML",
            7, "COMM", 8, "COMH");
    /**
     * reset() stores a fresh value here. A server started by another class loader sees the change
     * on its next request and clears its own store, so reset() works whichever copy is running.
     */
    private static final String GENERATION = "host.StudyServer.generation";

    private static boolean started;
    private static String generation = System.getProperty(GENERATION);
    /** "uid/sid" (or "uid" for point and daily records) -> saved requests, oldest first. */
    private static final Map<String, List<Map<String, String>>> STORE = new HashMap<>();

    private record Reply(int status, String type, byte[] body) {}

    /** One content of a set: its id, sentence count, reading question ids, grammar and fib counts. */
    private record Content(int id, int sentences, List<Integer> questions, int grammar, int fib) {}

    private StudyServer() {}

    /**
     * Binds HTTPS on 443 and HTTP on 80 on the address that stubs/hosts gives the servers' names (a
     * loopback address); a port already bound counts as running.
     */
    public static synchronized void start() {
        if (started) return;
        try {
            InetAddress loopback = InetAddress.getByName("portal.example");
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "study-server");
                t.setDaemon(true);
                return t;
            });
            List<HttpServer> servers = new ArrayList<>();
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                servers.add(https);
            } catch (BindException alreadyRunning) { /* started by another class loader */ }
            try {
                servers.add(HttpServer.create(new InetSocketAddress(loopback, 80), 0));
            } catch (BindException alreadyRunning) { /* started by another class loader */ }
            for (HttpServer server : servers) {
                server.createContext("/", StudyServer::handle);
                server.setExecutor(pool);
                // The dispatcher thread inherits daemon status from the thread that starts it,
                // so the server never keeps the JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            }
            started = true;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("study server stand-in could not start", e);
        }
    }

    /** Clears all stored user progress. */
    public static synchronized void reset() {
        STORE.clear();
        generation = UUID.randomUUID().toString();
        System.setProperty(GENERATION, generation);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            form(exchange.getRequestURI().getRawQuery(), params);
            form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            reply = route(exchange.getRequestURI().getPath(), params);
        } catch (NumberFormatException badRequest) { // a missing or non-numeric parameter
            reply = new Reply(400, null, new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, null, new byte[0]);
        }
        if (reply.type() != null) exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        exchange.getResponseBody().write(reply.body());
        exchange.close();
    }

    /** Adds the fields of an application/x-www-form-urlencoded string (UTF-8). */
    private static void form(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isBlank()) return;
        for (String pair : encoded.trim().split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static synchronized Reply route(String path, Map<String, String> p) throws Exception {
        String seen = System.getProperty(GENERATION);
        if (seen != null && !seen.equals(generation)) { // reset() was called from another class loader
            STORE.clear();
            generation = seen;
        }
        // Endpoint names are matched without regard to case.
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        if (path.equals("/")) return text("OK");
        if (path.matches(".*/zsets/\\d{6}\\.zip")) return zip(Integer.parseInt(name.substring(0, 6)));
        switch (name) {
            case "categorylist.php": return file(data("categories.xml"));
            case "set.php": return file(setFile(num(p, "ID")));
            case "setlastmodified.php": {
                File set = setFile(num(p, "ID"));
                if (!set.isFile()) return notFound();
                return text(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(set.lastModified())));
            }
            case "userset.php": return summary(num(p, "UID"), num(p, "SID"));
            case TEST: case STUDY: case SENTENCES:
                if (!setFile(num(p, "SID")).isFile()) return text("0"); // no such set: the save is refused
                return save(num(p, "UID") + "/" + num(p, "SID"), name, p);
            case "point_insert.php": case "study_daily_insert.php":
                return save(String.valueOf(num(p, "user_id")), name, p);
            case "userwronganswered.php": return wrongAnswered(num(p, "UID"), num(p, "SID"));
            case "clearstudy.php": {
                int type = num(p, "TYP");
                records(num(p, "UID") + "/" + num(p, "SID")).removeIf(r -> (type == 12 || type == 13)
                        ? is(r, STUDY, "STUDY", type) : is(r, TEST, "TYP", type) || is(r, SENTENCES, "TYP", type));
                return text(""); // the app takes an empty answer as success
            }
            case "getserverdate.php": return text(LocalDate.now().toString());
            case "appkey2.php": case "web_login.php": return new Reply(403, null, new byte[0]); // licence: always refused
            default: return notFound();
        }
    }

    private static Reply save(String key, String endpoint, Map<String, String> params) {
        Map<String, String> record = new HashMap<>(params);
        record.put("", endpoint);
        records(key).add(record);
        return text("1");
    }

    /** The summary of a set for a user: counts from the set data and from what the user saved. */
    private static Reply summary(int uid, int sid) throws Exception {
        List<Content> set = loadSet(sid);
        if (set == null) return notFound();
        List<Map<String, String>> saved = records(uid + "/" + sid);
        Map<String, Object> a = new LinkedHashMap<>();
        for (String attribute : SUMMARY_ATTRIBUTES) a.put(attribute, "");
        a.put("CURRDATE", LocalDate.now().toString());
        a.put("SENCNT", set.stream().mapToInt(Content::sentences).sum());
        a.put("PSGCNT", set.size());
        a.put("TESTCNT", set.stream().mapToInt(c -> c.questions().size()).sum());
        a.put("TEST", last(saved, TEST, "TYP", 2, "SCnt"));
        a.put("TESTCCNT", last(saved, TEST, "TYP", 2, "CorCnt"));
        a.put("TESTSTUDYCNT", last(saved, TEST, "TYP", 2, "TestStudyCnt"));
        SENTENCE_TYPES.forEach((type, prefix) -> {
            Set<String> done = new HashSet<>();
            for (Map<String, String> r : saved)
                if (is(r, SENTENCES, "TYP", type) && "1".equals(trim(r.get("Point")))) done.add(trim(r.get("SenID")));
            a.put(prefix, done.size());
            a.put(prefix + "CCNT", done.size());
        });
        a.put("GRAMMAR", last(saved, STUDY, "STUDY", 12, "StudyCnt"));
        a.put("GRAMMARCNT", set.stream().mapToInt(Content::grammar).sum());
        a.put("GRAMMARCCNT", last(saved, STUDY, "STUDY", 12, "CorCnt"));
        a.put("FIB", last(saved, STUDY, "STUDY", 13, "StudyCnt"));
        a.put("FIBCNT", set.stream().mapToInt(Content::fib).sum());
        a.put("FIBCCNT", last(saved, STUDY, "STUDY", 13, "CorCnt"));
        Set<Integer> wrongContents = new HashSet<>(), rightInReview = new HashSet<>();
        replayMarks(set, saved, wrongContents, rightInReview);
        a.put("WAQCNT", set.stream().filter(c -> wrongContents.contains(c.id())).mapToInt(c -> c.questions().size()).sum());
        a.put("WAQ", rightInReview.size());
        a.put("WAQCCNT", last(saved, TEST, "TYP", 17, "CorCnt"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sets><summary");
        a.forEach((k, v) -> xml.append(' ').append(k).append("=\"").append(v).append('"'));
        return xml(xml.append("/></sets>\n").toString());
    }

    /** Fills the contents with a reading (TYP 2) mistake and the questions answered right in the replay (TYP 17). */
    private static void replayMarks(List<Content> set, List<Map<String, String>> saved, Set<Integer> wrongContents,
            Set<Integer> rightInReview) {
        for (Map<String, String> r : saved) {
            String[] mark = mark(r);
            if (mark == null) continue;
            int question = Integer.parseInt(mark[0]);
            if (is(r, TEST, "TYP", 2) && mark[1].equals("X")) wrongContents.add(contentOf(set, question, r));
            if (is(r, TEST, "TYP", 17) && mark[1].equals("O")) rightInReview.add(question);
        }
    }

    /**
     * Contents with a reading mistake while any of their questions is not yet answered right in the
     * replay, with how many are left: the list empties just as the summary's WAQ reaches WAQCNT.
     */
    private static Reply wrongAnswered(int uid, int sid) throws Exception {
        List<Content> set = loadSet(sid);
        if (set == null) return notFound();
        Set<Integer> wrongContents = new HashSet<>(), rightInReview = new HashSet<>();
        replayMarks(set, records(uid + "/" + sid), wrongContents, rightInReview);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contents>\n");
        for (Content c : set) {
            long left = c.questions().stream().filter(q -> !rightInReview.contains(q)).count();
            if (wrongContents.contains(c.id()) && left > 0)
                xml.append("<CONTENT ID=\"").append(c.id()).append("\" QUESTIONS=\"").append(left).append("\"/>\n");
        }
        return xml(xml.append("</contents>\n").toString());
    }

    /** A zip with one solid-colour placeholder JPEG per content, named "<setId>_<page>.jpg". */
    private static Reply zip(int sid) throws Exception {
        List<Content> set = loadSet(sid);
        if (set == null) return notFound();
        int[] colours = {0x3366cc, 0xcc6633, 0x33aa55, 0xaa3399, 0xccaa22};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int page = 1; page <= set.size(); page++) {
                BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 48; y++)
                    for (int x = 0; x < 64; x++) image.setRGB(x, y, colours[(page - 1) % colours.length]);
                zip.putNextEntry(new ZipEntry(String.format("%d_%d.jpg", sid, page)));
                ImageIO.write(image, "jpg", zip);
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /** The contents of set-<sid>.xml, in document order, or null when there is no such set. */
    private static List<Content> loadSet(int sid) throws Exception {
        File file = setFile(sid);
        if (!file.isFile()) return null;
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("content");
        List<Content> contents = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element c = (Element) nodes.item(i);
            List<Integer> questions = new ArrayList<>();
            NodeList blocks = c.getElementsByTagName("questions");
            for (int b = 0; b < blocks.getLength(); b++) {
                NodeList qs = ((Element) blocks.item(b)).getElementsByTagName("question");
                for (int q = 0; q < qs.getLength(); q++) questions.add(Integer.parseInt(((Element) qs.item(q)).getAttribute("ID")));
            }
            contents.add(new Content(Integer.parseInt(c.getAttribute("ID")), c.getElementsByTagName("sentence").getLength(),
                    questions, questionsIn(c, "grammar"), questionsIn(c, "fib")));
        }
        return contents;
    }

    private static int questionsIn(Element content, String block) {
        NodeList blocks = content.getElementsByTagName(block);
        int n = 0;
        for (int b = 0; b < blocks.getLength(); b++) n += ((Element) blocks.item(b)).getElementsByTagName("question").getLength();
        return n;
    }

    /** The content holding a reading question, from the set data; the saved CID if the set lacks it. */
    private static int contentOf(List<Content> set, int question, Map<String, String> record) {
        for (Content c : set) if (c.questions().contains(question)) return c.id();
        String cid = trim(record.get("CID"));
        return cid != null && cid.matches("-?\\d+") ? Integer.parseInt(cid) : -1;
    }

    /** {question id, mark} from a test record's Data "questionId|answer|O or X", or null. */
    private static String[] mark(Map<String, String> record) {
        if (!TEST.equals(record.get(""))) return null;
        String[] parts = String.valueOf(record.get("Data")).split("\\|");
        if (parts.length < 3 || !trim(parts[0]).matches("-?\\d+")) return null;
        return new String[]{trim(parts[0]), trim(parts[parts.length - 1])};
    }

    private static boolean is(Map<String, String> record, String endpoint, String field, int value) {
        return endpoint.equals(record.get("")) && String.valueOf(value).equals(trim(record.get(field)));
    }

    /** The field of the last record matching endpoint and field = value, as a number; 0 if none. */
    private static int last(List<Map<String, String>> saved, String endpoint, String field, int value, String wanted) {
        for (int i = saved.size() - 1; i >= 0; i--) {
            if (!is(saved.get(i), endpoint, field, value)) continue;
            try {
                return Integer.parseInt(trim(saved.get(i).get(wanted)));
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }
        return 0;
    }

    private static List<Map<String, String>> records(String key) {
        return STORE.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static int num(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new NumberFormatException("missing " + name);
        return Integer.parseInt(value.trim());
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static File data(String name) {
        return new File(System.getProperty("stub.data", "stubs/data"), name);
    }

    private static File setFile(int sid) {
        return data("set-" + sid + ".xml");
    }

    private static Reply file(File file) throws IOException {
        return file.isFile() ? new Reply(200, "text/xml; charset=UTF-8", Files.readAllBytes(file.toPath())) : notFound();
    }

    private static Reply xml(String body) {
        return new Reply(200, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String body) {
        return new Reply(200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, null, new byte[0]);
    }
}
