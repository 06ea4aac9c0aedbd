/*
 * Launches installed apps and reads an APK's signing certificates as MD5 hex strings, with small
 * helpers for version text, view ids and URL characters. getApkCertMd5 builds on getSignatures,
 * which hashes each certificate with md5.
 */
package com.evralio.market.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 启动应用与安装包签名证书
 */
public class PackageLauncher {

    /**
     * 启动已安装应用的主界面；没有主界面时不做任何事
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage also gives null for a package that is not installed, so that
        // case is a no-op too.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 安装包各签名证书的MD5（证书DER字节，小写十六进制）
     */
    public static List<String> getSignatures(File apk) throws IOException {
        List<String> md5s = new ArrayList<>();
        JarFile jar = new JarFile(apk);
        try {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            // An APK without AndroidManifest.xml gives an empty list rather than an error.
            if (entry == null) {
                return md5s;
            }
            // 证书在读完条目内容后才可取得
            InputStream in = jar.getInputStream(entry);
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
            }
            in.close();
            // Null for an unsigned entry, which leaves the list empty.
            Certificate[] certificates = entry.getCertificates();
            if (certificates != null) {
                for (Certificate certificate : certificates) {
                    md5s.add(md5(certificate.getEncoded()));
                }
            }
        } catch (CertificateEncodingException e) {
            // An encoding failure is rethrown as IOException, so callers handle one exception type
            // and getApkCertMd5 turns it into its fallback.
            throw new IOException(e);
        } finally {
            // Runs on every path, including the early return above.
            jar.close();
        }
        return md5s;
    }

    /**
     * 安装包签名证书的MD5，无法读取时为空字符串
     */
    public static String getApkCertMd5(String apkPath) {
        try {
            List<String> md5s = getSignatures(new File(apkPath));
            // Only the first certificate is used when there are several.
            return md5s.isEmpty() ? "" : md5s.get(0);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 版本名相同时附加的版本号，例如 "(123)"
     */
    public static String formatVersionCode(String versionCode) {
        return "(" + versionCode + ")";
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            // The formatter maps a negative byte to its unsigned value, so -1 prints as "ff"; the
            // 16-byte digest gives 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int generateViewId() {
        return ViewCompat.generateViewId();
    }

    /**
     * 下载地址中需要URL编码的字符：空白、非ASCII字符和URL中不允许的符号
     */
    public static boolean needsEncoding(char c) {
        // Space, tab and control characters fall under c <= ' ', DEL and any non-ASCII letter
        // under c >= 127, '|' is in the list, while '/', '?' and '%' return false.
        return c <= ' ' || c >= 127 || "\"<>{}|\\^`".indexOf(c) >= 0;
    }
}
