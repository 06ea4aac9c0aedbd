// Local stand-in for the market server (a replacement, not the real thing), for tests and manual runs.
// One port serves both api.market.example (the JSON API) and app.market.example (APKs, images); the app reaches it as its HTTP proxy.
package marketstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MarketStubServer {

    public static final String API_HOST = "api.market.example";
    public static final String FILE_HOST = "app.market.example";
    private static final String API_PREFIX = "/api/android/";

    private final Catalog catalog;
    private final Apks builder;
    private final Api api;
    private final FileHost files = new FileHost();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    private MarketStubServer(Catalog catalog, Apks builder) {
        this.catalog = catalog;
        this.builder = builder;
        this.api = new Api(catalog);
    }

    /**
     * Loads the catalog, builds the APKs that are missing and starts serving on 127.0.0.1.
     * Port 0 picks a free port. Paths resolve against the working directory (the project root) unless
     * overridden: -Dmarketstub.catalog (stubs/server/catalog.json), -Dmarketstub.script
     * (stubs/server/make-apks.sh), -Dmarketstub.apkDir (target/stub-apks).
     */
    public static MarketStubServer start(int port) throws IOException {
        Catalog catalog = Catalog.load(path("marketstub.catalog", "stubs/server/catalog.json"));
        Apks builder = new Apks(path("marketstub.script", "stubs/server/make-apks.sh"),
                path("marketstub.apkDir", "target/stub-apks"));
        builder.build(new ArrayList<>(catalog.apks.values()), "market");
        MarketStubServer s = new MarketStubServer(catalog, builder);
        for (Apks.Apk apk : catalog.apks.values()) {
            s.files.addApk(apk.urlPath, apk.file);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "market-stub");
            t.setDaemon(true);
            return t;
        });
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    private static Path path(String property, String defaultPath) {
        return Paths.get(System.getProperty(property, defaultPath)).toAbsolutePath();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- for tests ----

    /** Every downLog call so far, oldest first; each is the map of its parameters. */
    public List<Map<String, String>> downLogs() {
        synchronized (api.downLogs()) {
            return Collections.unmodifiableList(new ArrayList<>(api.downLogs()));
        }
    }

    public void clearDownLogs() {
        api.downLogs().clear();
    }

    /** The Range header of every APK request so far ("" for a whole-file request). */
    public List<String> apkRanges() {
        synchronized (files.ranges) {
            return new ArrayList<>(files.ranges);
        }
    }

    /** Slows APK transfers to this many bytes per second; 0 (the default) is full speed. */
    public void setThrottle(long bytesPerSecond) {
        files.bytesPerSecond = bytesPerSecond;
    }

    /** The served APK of a catalog app or of the market's own update (com.yyp.market). */
    public Path apkFile(String packageName) {
        return apk(packageName).file;
    }

    /** The certMd5 the API currently reports for the package. */
    public String certMd5(String packageName) {
        return apk(packageName).certMd5;
    }

    /** Makes the API report another certMd5 for the package (e.g. to fake a wrong certificate). */
    public void setCertMd5(String packageName, String md5) {
        apk(packageName).certMd5 = md5;
    }

    /**
     * An APK with the same package and versionCode but signed with a second key, so its certificate MD5
     * differs from the catalog's. Built on first use under the APK folder's other/ subfolder.
     */
    public Path otherSignedApk(String packageName) throws IOException {
        Apks.Apk served = apk(packageName);
        Apks.Apk other = new Apks.Apk(served.packageName, served.versionCode, served.version, "/other" + served.urlPath);
        builder.build(Collections.singletonList(other), "other");
        return other.file;
    }

    /** Lowercase hex MD5 of the signing certificate's DER bytes, read from any APK. */
    public static String certMd5Of(Path apk) throws IOException {
        return Apks.certMd5(apk);
    }

    private Apks.Apk apk(String packageName) {
        Apks.Apk apk = catalog.apks.get(packageName);
        if (apk == null) {
            throw new IllegalArgumentException("no APK for package " + packageName);
        }
        return apk;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // Through a proxy the request line is absolute (http://host/path), otherwise the Host header names it.
            String host = uri.getHost();
            if (host == null) {
                String header = ex.getRequestHeaders().getFirst("Host");
                host = header == null ? "" : header.replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath() == null ? "/" : uri.getPath();
            boolean isApi = host.equalsIgnoreCase(API_HOST)
                    || (!host.equalsIgnoreCase(FILE_HOST) && path.startsWith(API_PREFIX));
            if (isApi) {
                serveApi(ex, path);
            } else {
                files.serve(ex, path);
            }
        } catch (IOException e) {
            // Usually the client went away mid-transfer; nothing more can be sent.
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                ex.sendResponseHeaders(500, -1);
            }
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        boolean repeated = parseForm(ex.getRequestURI().getRawQuery(), params);
        repeated |= parseForm(readBody(ex.getRequestBody()), params);

        String endpoint = path.startsWith(API_PREFIX) ? path.substring(API_PREFIX.length()) : "";
        // A parameter sent twice is a malformed request, whichever value would win.
        JsonObject answer = repeated ? Api.error(400, "repeated parameter") : api.call(endpoint, params);
        byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, json.length);
        ex.getResponseBody().write(json);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Adds the k=v pairs of a query string or form body, URL-decoded as UTF-8; true if a key repeats. */
    private static boolean parseForm(String text, Map<String, String> params) {
        boolean repeated = false;
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            repeated |= params.put(decode(key), decode(value)) != null;
        }
        return repeated;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;   // not valid URL encoding: take it as sent
        }
    }

    /** Starts the server alone: optional port argument (default 8090, 0 = any free port). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        MarketStubServer s = start(port);
        System.out.println("Market stub server (local stand-in) listening on 127.0.0.1:" + s.port());
        System.out.println("Point the app's JVM at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
        System.out.println("Try: curl -x http://127.0.0.1:" + s.port()
                + " 'http://" + API_HOST + API_PREFIX + "getDetail?softId=1&vercode=1&channel=x'");
        System.out.println("APKs in " + s.builder.outDir());
        Thread.currentThread().join();
    }
}
