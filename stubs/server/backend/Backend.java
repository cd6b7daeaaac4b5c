/*
 * Stand-in for the app's backend, which can't be had here: a small working replacement on the JDK's
 * com.sun.net.httpserver. It listens on port 80 of the address that stubs/hosts (the file given as
 * -Djdk.net.hosts.file) gives every .example host the code names, and answers each /api/ path that the
 * code calls from a small data set. Any other path is a file (downloads, images), served with Range.
 * The course app's answers are in CourseApi, the kids' library's in LibraryApi.
 */
package backend;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    /** One /api/ path: the request's parameters in, the reply's body out. */
    public interface Api {
        String answer(Map<String, String> params) throws Exception;
    }

    /** A file path: the whole file's bytes, or null when there is none. */
    public interface Files_ {
        byte[] file(String path) throws Exception;
    }

    private static final Map<String, Api> APIS = new HashMap<String, Api>();
    private static final java.util.List<Files_> FILES = new java.util.ArrayList<Files_>();
    private static HttpServer server;
    /** Held: a ranged file transfer sends its first bytes and waits for the release (see holdFiles). */
    private static java.util.concurrent.CountDownLatch held;
    /** A test's own setting: answer ranged file requests whole, with 200, as a server that ignores Range does. */
    public static volatile boolean wholeFiles;

    private Backend() {
    }

    /** Answers the path NAME with API from now on; returns the answer it had. */
    public static Api api(String name, Api api) {
        return APIS.put(name, api);
    }

    public static void files(Files_ files) {
        FILES.add(files);
    }

    /**
     * A test's own call: hold (true) ranged file transfers after their first bytes, so that downloads
     * stay in progress, or release them (false).
     */
    public static synchronized void holdFiles(boolean hold) {
        if (held != null) {
            held.countDown();
        }
        held = hold ? new java.util.concurrent.CountDownLatch(1) : null;
    }

    /** A fresh data set: what earlier writes changed is forgotten. */
    public static synchronized void reset() {
        holdFiles(false);
        wholeFiles = false;
        CourseApi.reset();
        LibraryApi.reset();
    }

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        CourseApi.register();
        LibraryApi.register();
        server = HttpServer.create(new InetSocketAddress(address(), 80), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", Backend::handle);
        server.start();
    }

    /** The address that the hosts file gives the code's hosts. */
    static InetAddress address() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        String ip = new String(Files.readAllBytes(Paths.get(hosts)), StandardCharsets.UTF_8).trim().split("\\s+")[0];
        return InetAddress.getByName(ip);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // From the raw request target, as a path that starts with "//" would read as a host.
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
            // A plus is escaped first so that it stays a plus, since URLDecoder would turn it into
            // a space.
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            if (path.startsWith("/api/")) {
                Map<String, String> params = params(ex);
                Api api = APIS.get(path.substring(5));
                if (api == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", api.answer(params).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            byte[] body = null;
            for (Files_ f : FILES) {
                body = f.file(path);
                if (body != null) {
                    break;
                }
            }
            if (body == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                sendRange(ex, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query string and form or multipart body; a multipart file part is kept as its size. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                if (part.substring(0, head).contains("filename=")) {
                    value = "file:" + value.length();
                }
                p.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A file with Content-Length on HEAD, and 206 with the asked part for "Range: bytes=a-b". */
    private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = body.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=") && !wholeFiles) {
            String[] ab = range.substring(6).split("-", -1);
            // A suffix range such as bytes=-500 leaves the start empty, fails to parse and ends as
            // a 500 from handle, where an HTTP server sends the last 500 bytes.
            from = Integer.parseInt(ab[0].trim());
            if (ab.length > 1 && !ab[1].trim().isEmpty()) {
                to = (int) Math.min(to, Long.parseLong(ab[1].trim()));
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A start past the end, such as bytes=5000- on a 3000-byte file, gives length 0 on the 206
        // path here, rather than the 416 an HTTP server answers.
        int length = Math.max(0, to - from + 1);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        // Only requests that carry Range are held, so a plain GET is sent whole at once even while
        // holdFiles(true) is in force.
        java.util.concurrent.CountDownLatch hold = range == null ? null : held;
        int head = hold == null ? length : Math.min(length, 64);
        out.write(body, from, head);
        out.flush();
        try {
            if (hold != null) {
                hold.await();
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        out.write(body, from + head, length - head);
        out.close();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }
}
