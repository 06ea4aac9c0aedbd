// Local stand-in for the market server (a replacement, not the real thing).
// The download host app.market.example: the built APKs (with Range, ETag, If-Match) and plain placeholder PNGs.
package marketstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FileHost {

    /** URL path (e.g. /appsoft/x.apk) to file. */
    private final Map<String, Path> apks = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** 0 means as fast as possible. */
    volatile long bytesPerSecond;
    /** The Range header of each APK request, "" when it had none (for tests). */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<>());

    void addApk(String urlPath, Path file) {
        apks.put(urlPath, file);
    }

    void serve(HttpExchange ex, String path) throws IOException {
        if (apks.containsKey(path)) {
            serveApk(ex, apks.get(path));
        } else if (path.matches("/img/[A-Za-z0-9_-]+\\.png")) {
            byte[] png = images.computeIfAbsent(path, FileHost::placeholderPng);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private void serveApk(HttpExchange ex, Path file) throws IOException {
        long length = Files.size(file);
        String etag = "\"" + Long.toHexString(length) + "-" + Long.toHexString(Files.getLastModifiedTime(file).toMillis()) + "\"";
        Headers in = ex.getRequestHeaders();
        Headers out = ex.getResponseHeaders();
        out.set("ETag", etag);
        out.set("Accept-Ranges", "bytes");

        String ifMatch = in.getFirst("If-Match");
        if (ifMatch != null && !ifMatch.trim().equals("*") && !ifMatch.trim().equals(etag)) {
            ex.sendResponseHeaders(412, -1);
            return;
        }

        long start = 0;
        long end = length - 1;
        String range = in.getFirst("Range");
        ranges.add(range == null ? "" : range);
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] parts = range.substring(6).split("-", 2);
            try {
                start = Long.parseLong(parts[0].trim());
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    end = Math.min(end, Long.parseLong(parts[1].trim()));
                }
            } catch (NumberFormatException e) {
                start = length;    // unusable range: answered as not satisfiable
            }
            if (start >= length || start > end) {
                out.set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            out.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        out.set("Content-Type", "application/vnd.android.package-archive");
        long count = end - start + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, count);
        copy(file, start, count, ex.getResponseBody());
    }

    /** Copies count bytes from the offset, sleeping between chunks when a rate is set. */
    private void copy(Path file, long offset, long count, OutputStream out) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            long skipped = 0;
            while (skipped < offset) {
                skipped += in.skip(offset - skipped);
            }
            byte[] buf = new byte[8192];
            long left = count;
            while (left > 0) {
                long rate = bytesPerSecond;
                int chunk = (int) Math.min(left, rate > 0 ? Math.max(256, Math.min(buf.length, rate / 20)) : buf.length);
                int n = in.read(buf, 0, chunk);
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                out.flush();
                left -= n;
                if (rate > 0) {
                    Thread.sleep(n * 1000L / rate);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("transfer interrupted", e);
        }
    }

    /** A solid PNG whose colour comes from its name; banners and screenshots get their own shapes. */
    private static byte[] placeholderPng(String path) {
        String name = path.substring("/img/".length());
        int w = 96;
        int h = 96;
        if (name.startsWith("banner") || name.startsWith("topic")) {
            w = 480;
            h = 200;
        } else if (name.startsWith("shot")) {
            w = 240;
            h = 400;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
