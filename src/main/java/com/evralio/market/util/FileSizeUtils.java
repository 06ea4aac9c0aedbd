/*
 * Formats byte counts, download counts and timestamps for display; each call builds its own
 * formatter.
 */
package com.evralio.market.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件大小与时间的显示格式
 */
public class FileSizeUtils {

    /**
     * 例如 0 显示为 ".00B"，1536 显示为 "1.50KB"，13107200 显示为 "12.50MB"
     */
    public static String formatFileSize(long bytes) {
        DecimalFormat format = new DecimalFormat("#.00");
        // Negative sizes are shown as 0.
        double size = Math.max(bytes, 0);
        // Each step divides by 1024 and moves on at 1024, so 1073741824 bytes reaches 1024 MB and
        // prints "1.00GB".
        if (size < 1024) {
            return format.format(size) + "B";
        }
        size /= 1024;
        if (size < 1024) {
            return format.format(size) + "KB";
        }
        size /= 1024;
        if (size < 1024) {
            return format.format(size) + "MB";
        }
        return format.format(size / 1024) + "GB";
    }

    /**
     * 下载次数，例如 "35000" 显示为 "3.5万次下载"；无法解析时原样返回
     */
    public static String formatDownloadCount(String totalDown) {
        long count;
        try {
            // Null or non-numeric text, including "1.5", ends here and is returned unchanged.
            count = Long.parseLong(totalDown);
        } catch (NumberFormatException e) {
            return totalDown;
        }
        DecimalFormat format = new DecimalFormat("0.#");
        // "0.#" keeps at most one decimal: 150000000 gives "1.5亿次下载", 12345 gives "1.2万次下载", and
        // 9999 stays "9999次下载".
        if (count >= 100000000L) {
            return format.format(count / 100000000.0) + "亿次下载";
        } else if (count >= 10000) {
            return format.format(count / 10000.0) + "万次下载";
        }
        return count + "次下载";
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
