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
     * 例如 1536 显示为 "1.50KB"，13107200 显示为 "12.50MB"
     */
    public static String formatFileSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        double size = Math.max(bytes, 0) / 1024.0;
        if (size < 1024) {
            return format.format(size) + "KB";
        }
        size /= 1024;
        if (size < 1024) {
            return format.format(size) + "MB";
        }
        return format.format(size / 1024) + "GB";
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
