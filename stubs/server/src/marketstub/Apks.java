// Local stand-in for the market server (a replacement, not the real thing).
// Builds the small signed APKs it serves (through make-apks.sh) and reads their certificate MD5.
package marketstub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class Apks {

    /** One APK served by the download host: where it lives and what the catalog says about it. */
    static final class Apk {
        final String packageName;
        final int versionCode;
        final String version;
        final String urlPath;   // e.g. /appsoft/com.example.chatplanet_321.apk
        Path file;
        String fileLength;      // e.g. "1.23MB"
        volatile String certMd5;

        Apk(String packageName, int versionCode, String version, String urlPath) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.version = version;
            this.urlPath = urlPath;
        }
    }

    /** Several servers in one JVM share the output folder, so builds take turns. */
    private static final Object BUILD_LOCK = new Object();

    private final Path script;
    private final Path outDir;

    Apks(Path script, Path outDir) {
        this.script = script;
        this.outDir = outDir;
    }

    Path outDir() {
        return outDir;
    }

    /** Makes (or reuses) the APK for each entry, signed with the given key alias ("market" or "other"). */
    void build(List<Apk> apks, String alias) throws IOException {
        StringBuilder list = new StringBuilder();
        for (Apk apk : apks) {
            list.append(relative(apk.urlPath)).append('\t')
                    .append(apk.packageName).append('\t')
                    .append(apk.versionCode).append('\t')
                    .append(apk.version).append('\t')
                    .append(paddingBytes(apk.packageName)).append('\t')
                    .append(alias).append('\n');
        }
        synchronized (BUILD_LOCK) {
            Files.createDirectories(outDir);
            Path listFile = Files.createTempFile(outDir, "apks-", ".list");
            try {
                Files.write(listFile, list.toString().getBytes(StandardCharsets.UTF_8));
                Process p = new ProcessBuilder("bash", script.toString(), listFile.toString(), outDir.toString())
                        .inheritIO()
                        .start();
                if (p.waitFor() != 0) {
                    throw new IOException("make-apks.sh failed with exit code " + p.exitValue());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while building APKs", e);
            } finally {
                Files.deleteIfExists(listFile);
            }
        }
        for (Apk apk : apks) {
            apk.file = outDir.resolve(relative(apk.urlPath));
            apk.fileLength = fileLength(Files.size(apk.file));
            apk.certMd5 = certMd5(apk.file);
        }
    }

    private static String relative(String urlPath) {
        return urlPath.startsWith("/") ? urlPath.substring(1) : urlPath;
    }

    /** A few hundred KB up to about 2 MB, always the same for one package. */
    static int paddingBytes(String packageName) {
        return 200_000 + new Random(packageName.hashCode()).nextInt(1_800_000);
    }

    /** Size as the app shows it: megabytes with two decimals and a two-letter unit. */
    static String fileLength(long bytes) {
        return String.format(Locale.ROOT, "%.2fMB", bytes / (1024.0 * 1024.0));
    }

    /** Lowercase hex MD5 of the DER bytes of the APK's signing certificate. */
    static String certMd5(Path apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                String name = e.getName().toUpperCase(Locale.ROOT);
                if (name.startsWith("META-INF/")
                        && (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        Collection<? extends Certificate> certs =
                                CertificateFactory.getInstance("X.509").generateCertificates(in);
                        if (!certs.isEmpty()) {
                            return md5Hex(certs.iterator().next().getEncoded());
                        }
                    }
                }
            }
        } catch (CertificateException e) {
            throw new IOException("bad signature block in " + apk, e);
        }
        throw new IOException("no signature block in " + apk);
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
