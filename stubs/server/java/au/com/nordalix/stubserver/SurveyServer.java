/*
 * Stand-in for the survey server, which can't be had. It answers the calls the app makes
 * from the files in stubs/server/data, using only the JDK.
 *
 * Run from the repository root:
 *     java stubs/server/java/au/com/nordalix/stubserver/SurveyServer.java [port] [dataDir] [logDir]
 * Defaults: port 8080, dataDir stubs/server/data, logDir = the system property stubserver.logdir,
 * else the parent of dataDir (stubs/server). In tests: SurveyServer s = SurveyServer.start(8080,
 * new File("stubs/server/data")); ... s.stop();
 *
 * API, under http://localhost:<port>/Remote/v1/ (names case-insensitive, trailing "/" optional):
 *   GET  Auth?email=&password=&appid=[&notificationToken=]  users.txt -> {"PersonId":..,"AuthToken":".."};
 *        wrong email or password -> 401 (the JDK always sends the standard reason phrase "Unauthorized")
 *   GET  Content?appid=                  content.json
 *   GET  Branding?appid=                 zip built from branding/, entry names = paths under it
 *   GET  Channels?appid=                 channels.json                   (X-Authorization token, else 401)
 *   GET  Surveys/?&appid=                surveys.json                    (token)
 *   GET  Questions/?SurveyId=<id>&appid= questions/<id>.json, or []      (token)
 *   POST Answers/?appid=                 JSON array appended to <logDir>/answers.log, 201 (token)
 *   POST AcraException/                  report appended to <logDir>/acra.log, 200
 * Any other path is a static file under www/ (pages, channel logos, audio), e.g. /audio/clip1.wav.
 */
package au.com.nordalix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SurveyServer {
    private static final String API = "/Remote/v1/";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File data;
    private final File www;
    public final File answersLog;
    public final File acraLog;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();              // AuthToken -> PersonId
    private final Map<Long, String> notificationTokens = new ConcurrentHashMap<>();  // PersonId -> token
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File logDir = args.length > 2 ? new File(args[2]) : null;
        SurveyServer s = start(port, dataDir, logDir);
        System.out.println("Survey server stand-in on http://localhost:" + s.port() + "/ data "
                + dataDir.getAbsolutePath() + ", answers " + s.answersLog.getAbsolutePath());
    }

    /** Starts on localhost:port (0 picks a free port), logs beside dataDir unless stubserver.logdir is set. */
    public static SurveyServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, null);
    }

    public static SurveyServer start(int port, File dataDir, File logDir) throws IOException {
        if (!new File(dataDir, "content.json").isFile())
            throw new IOException("not a stand-in data folder: " + dataDir.getAbsolutePath());
        if (logDir == null) {
            String p = System.getProperty("stubserver.logdir");
            logDir = p != null ? new File(p) : dataDir.getAbsoluteFile().getParentFile();
        }
        logDir.mkdirs();
        return new SurveyServer(port, dataDir, logDir);
    }

    private SurveyServer(int port, File dataDir, File logDir) throws IOException {
        data = dataDir;
        www = new File(dataDir, "www");
        answersLog = new File(logDir, "answers.log");
        acraLog = new File(logDir, "acra.log");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The notificationToken last sent at Auth by this person, or null. */
    public String notificationToken(long personId) {
        return notificationTokens.get(personId);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code;
        try {
            String path = ex.getRequestURI().getPath();
            code = path.startsWith(API) ? api(ex, path.substring(API.length())) : staticFile(ex, path);
        } catch (Exception e) {
            code = send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
        System.out.println("stub-server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    }

    private int api(HttpExchange ex, String name) throws IOException {
        String op = name.replaceAll("/+$", "").toLowerCase(Locale.ROOT);
        boolean post = op.equals("answers") || op.equals("acraexception");
        boolean needsToken = op.equals("channels") || op.equals("surveys") || op.equals("questions") || op.equals("answers");
        if (!post && !needsToken && !op.equals("auth") && !op.equals("content") && !op.equals("branding"))
            return text(ex, 404, "No such call: " + name);
        if (!ex.getRequestMethod().equals(post ? "POST" : "GET"))
            return text(ex, 405, "Use " + (post ? "POST" : "GET"));
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String token = ex.getRequestHeaders().getFirst("X-Authorization");
        Long person = token == null ? null : tokens.get(token);
        if (needsToken && person == null)
            return text(ex, 401, "Missing or unknown X-Authorization token");
        switch (op) {
            case "auth": return auth(ex, q);
            case "content": return json(ex, new File(data, "content.json"), null);
            case "branding": return send(ex, 200, "application/zip", zip(new File(data, "branding")));
            case "channels": return json(ex, new File(data, "channels.json"), null);
            case "surveys": return json(ex, new File(data, "surveys.json"), null);
            case "questions":
                String id = q.getOrDefault("SurveyId", "");
                if (!id.matches("\\d{1,18}")) return text(ex, 400, "SurveyId must be a number");
                return json(ex, new File(data, "questions/" + Long.parseLong(id) + ".json"), "[]");
            case "answers":
                String body = body(ex).trim();
                if (!body.startsWith("[") || !body.endsWith("]")) return text(ex, 400, "Expected a JSON array of answers");
                append(answersLog, "{\"PersonId\":" + person + ",\"Received\":\"" + Instant.now() + "\",\"Answers\":"
                        + body.replaceAll("[\r\n]+", " ") + "}\n");
                return send(ex, 201, null, null);
            default: // acraexception
                append(acraLog, "--- crash report received " + Instant.now() + "\n" + body(ex) + "\n");
                return text(ex, 200, "OK");
        }
    }

    private int auth(HttpExchange ex, Map<String, String> q) throws IOException {
        String email = q.get("email"), password = q.get("password");
        if (email == null || password == null) return text(ex, 400, "email and password are required");
        for (String line : Files.readAllLines(new File(data, "users.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (line.trim().startsWith("#") || f.length < 3) continue;
            if (f[0].equalsIgnoreCase(email.trim()) && f[1].equals(password)) {
                long personId = Long.parseLong(f[2]);
                byte[] b = new byte[16];
                random.nextBytes(b);
                StringBuilder t = new StringBuilder();
                for (byte x : b) t.append(String.format("%02x", x));
                tokens.put(t.toString(), personId);
                String nt = q.get("notificationToken");
                if (nt != null && !nt.isEmpty() && !nt.equals("null")) notificationTokens.put(personId, nt);
                return send(ex, 200, "application/json; charset=utf-8",
                        ("{\"PersonId\":" + personId + ",\"AuthToken\":\"" + t + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        }
        return text(ex, 401, "Invalid email address or password");
    }

    private int json(HttpExchange ex, File f, String ifMissing) throws IOException {
        if (!f.isFile() && ifMissing == null) return text(ex, 500, "Missing data file " + f.getName());
        byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : ifMissing.getBytes(StandardCharsets.UTF_8);
        return send(ex, 200, "application/json; charset=utf-8", b);
    }

    /** Entry names are the paths under dir with "/", e.g. drawable-normal/application/logo.png. */
    private static byte[] zip(File dir) throws IOException {
        Path root = dir.toPath();
        List<Path> files;
        try (Stream<Path> s = Files.walk(root)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Path p : files) {
                z.putNextEntry(new ZipEntry(root.relativize(p).toString().replace(File.separatorChar, '/')));
                z.write(Files.readAllBytes(p));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private int staticFile(HttpExchange ex, String path) throws IOException {
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) return text(ex, 405, "Use GET");
        File f = new File(www, path);
        if (path.contains("..") || !f.isFile()) return text(ex, 404, "Not found: " + path);
        String n = f.getName().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".wav") ? "audio/wav"
                : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".json") ? "application/json" : "application/octet-stream";
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        return send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private synchronized void append(File f, String s) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8)) {
            w.write(s);
        }
    }

    private static int text(HttpExchange ex, int code, String msg) throws IOException {
        return send(ex, code, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        return code;
    }
}
