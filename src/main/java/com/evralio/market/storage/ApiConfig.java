/*
 * Caches data in files and SharedPreferences: strings as UTF-8 files, deletion through
 * DownloadStorage, longs through PrefsUtil. Read and write failures are caught here, so callers
 * get null or nothing instead of an exception.
 */
package com.evralio.market.storage;

import android.content.Context;

import com.evralio.market.download.DownloadStorage;
import com.evralio.market.util.PrefsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件和SharedPreferences中的缓存读写
 */
public class ApiConfig {

    /**
     * 文件内容，无法读取时为null
     */
    public String readString(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Bytes are collected first and decoded once, so a UTF-8 character split across
                // two 4096-byte reads still decodes correctly.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public void writeString(File file, String content) {
        try {
            file.getParentFile().mkdirs();
            // Opening truncates an existing file, so content replaces it entirely.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean exists(File file) {
        return file.exists();
    }

    /**
     * 删除文件，或连同内容删除目录
     */
    public void deleteFile(File file) {
        DownloadStorage.deleteRecursively(file);
    }

    public void putLong(Context context, String prefs, String key, long value) {
        PrefsUtil.putLong(context, prefs, key, value);
    }

    public long getLong(Context context, String prefs, String key) {
        // A key never written reads as 0.
        return PrefsUtil.getLong(context, prefs, key, 0);
    }
}
