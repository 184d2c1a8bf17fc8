// Stand-in for the app's three servers: the health server (login/upload over HTTPS),
// the update server (update check and package download) and the hot-patch server.
// Run: java stubs/server/HealthServer.java <dataDir> <keystore.p12> <storePassword>
// Listens on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP), prints "ready" once both listen.
// Every answer is computed from the request and the data folder, which is re-read on each request.

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import javax.net.ssl.*;

/**
 * Routes each request by method and path to login, upload, hot-patch lookup or file sending,
 * answering 404 for anything else and 500 with the exception text on failure, and closes the
 * exchange in every case. Login and upload read a form-encoded body whose named field must hold
 * JSON, and pull values out with a regex rather than a full JSON parser. Login matches "name
 * password" lines from users.txt and issues a random 16-byte hex token, kept only in memory in a
 * set shared by both listeners, so an upload is accepted only after a login since the last start.
 * Accepted uploads are written under uploads with a timestamp and counter in the file name.
 * Package names containing slashes, backslashes or ".." get 404. The data folder is set in main,
 * so handle works only after main has run.
 */
public class HealthServer {
    static Path data;
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final SecureRandom random = new SecureRandom();
    static final AtomicLong uploadCount = new AtomicLong();

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java HealthServer.java <dataDir> <keystore.p12> <storePassword>");
            System.exit(2);
        }
        data = Paths.get(args[0]);
        char[] pass = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) { ks.load(in, pass); }
        if (!ks.isKeyEntry("server")) throw new IllegalArgumentException("keystore has no key 'server'");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", HealthServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("ready");
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            boolean get = method.equals("GET"), post = method.equals("POST");
            if (post && path.equals("/index.php/post/login")) login(ex);
            else if (post && path.equals("/index.php/post/upload")) upload(ex);
            else if ((get || post) && path.equals("/api/jp2011")) sendFile(ex, data.resolve("update.json"), "application/json; charset=utf-8");
            else if (get && path.startsWith("/packages/")) {
                String name = path.substring("/packages/".length());
                if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) send(ex, 404, "not found", "text/plain");
                else sendFile(ex, data.resolve("packages").resolve(name), "application/vnd.android.package-archive");
            } else if (get && path.equals("/hotfix/hotfix.php")) hotfix(ex);
            else send(ex, 404, "not found", "text/plain");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "error: " + e, "text/plain");
        } finally {
            ex.close();
        }
    }

    static void login(HttpExchange ex) throws IOException {
        String json = jsonField(ex, "Login");
        if (json == null) return;
        String name = jsonString(json, "name"), password = jsonString(json, "password");
        boolean ok = false;
        for (String line : lines(data.resolve("users.txt"))) {
            String[] p = line.split("\\s+", 2);
            if (p.length == 2 && p[0].equals(name) && p[1].equals(password)) ok = true;
        }
        if (!ok) { send(ex, 200, "{\"response\":\"1\"}", "application/json"); return; }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.add(token);
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        send(ex, 200, "{\"response\":\"0\",\"token\":\"" + token + "\",\"time\":\"" + time + "\"}", "application/json");
    }

    static void upload(HttpExchange ex) throws IOException {
        String json = jsonField(ex, "Upload");
        if (json == null) return;
        String token = jsonString(json, "token");
        if (token == null || !tokens.contains(token)) { send(ex, 200, "{\"response\":\"2\"}", "application/json"); return; }
        Path dir = Files.createDirectories(data.resolve("uploads"));
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS"));
        Files.writeString(dir.resolve("upload-" + stamp + "-" + uploadCount.incrementAndGet() + ".json"), json);
        send(ex, 200, "{\"response\":\"0\"}", "application/json");
    }

    static void hotfix(HttpExchange ex) throws IOException {
        String version = form(ex.getRequestURI().getRawQuery()).get("version");
        String answer = "{\"error\":1,\"version\":0}";
        for (String line : lines(data.resolve("hotfix.txt"))) {
            String[] p = line.split("\\s+");
            if (p.length == 2 && p[0].equals(version) && p[1].matches("\\d+")) answer = "{\"error\":0,\"version\":" + p[1] + "}";
        }
        send(ex, 200, answer, "application/json");
    }

    /** The named form field of the body if it holds a JSON object; otherwise answers 400 and returns null. */
    static String jsonField(HttpExchange ex, String field) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String value = form(body).get(field);
        if (value == null || !value.trim().startsWith("{")) { send(ex, 400, "bad request", "text/plain"); return null; }
        return value;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                             URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The string value of "key" in json (first occurrence), with JSON escapes undone; null if absent. */
    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        StringBuilder sb = new StringBuilder();
        String v = m.group(1);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '\\' || i + 1 >= v.length()) { sb.append(c); continue; }
            char e = v.charAt(++i);
            switch (e) {
                case 'n' -> sb.append('\n'); case 't' -> sb.append('\t'); case 'r' -> sb.append('\r');
                case 'b' -> sb.append('\b'); case 'f' -> sb.append('\f');
                case 'u' -> { if (i + 4 < v.length()) { sb.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; } }
                default -> sb.append(e);
            }
        }
        return sb.toString();
    }

    /** Non-blank lines of a file that do not start with #, trimmed; empty if the file is missing. */
    static List<String> lines(Path p) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.isRegularFile(p)) return out;
        for (String l : Files.readAllLines(p, StandardCharsets.UTF_8))
            if (!l.isBlank() && !l.trim().startsWith("#")) out.add(l.trim());
        return out;
    }

    static void sendFile(HttpExchange ex, Path p, String type) throws IOException {
        if (!Files.isRegularFile(p)) { send(ex, 404, "not found", "text/plain"); return; }
        send(ex, 200, Files.readAllBytes(p), type);
    }

    static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), type.contains("charset") ? type : type + "; charset=utf-8");
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
