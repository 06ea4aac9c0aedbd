/*
 * Chooses where a download's file goes and creates it empty. resolveTargetPath picks a directory,
 * builds a base name from package and version or from the URL, and estimates the needed space for
 * PathResolver. createTargetFile then adds an extension and a free "(n)" suffix under a class-wide
 * lock. Failures surface as StopRequestException with code 492. Separate helpers build a per-day
 * folder that prunes old day folders, delete file trees, normalize MIME types and parse numeric
 * headers.
 */
package com.evralio.market.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.config.AppConstants;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.ex.StopRequestException;
import com.evralio.market.util.PathResolver;
import com.evralio.market.mode.InstalledApp;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DownloadStorage {
    /**
     * Serializes picking an unused name and creating the file, so two tasks in this process cannot
     * claim the same path.
     */
    private static final Object lock = new Object();
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final String TAG = DownloadStorage.class.getSimpleName();

    private DownloadStorage() {
    }

    /**
     * Returns the path of a newly created empty file; a negative contentLength is clamped to 0 on
     * taskInfo itself before it is used as a size.
     */
    static String resolveTargetPath(DownloadInfo info, DownloadTask.DownloadState taskInfo, PathResolver resolver) throws StopRequestException {
        if (taskInfo.contentLength < 0L)
            taskInfo.contentLength = 0L;
        File downloadDir;
        // When mounted, the public Downloads directory is used only if AppConstants.DOWNLOAD_DIR
        // cannot be created; otherwise files go to an apk folder in internal storage.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            downloadDir = new File(AppConstants.DOWNLOAD_DIR);
            if ((!downloadDir.exists()) && (!downloadDir.mkdirs()))
                downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        } else {
            downloadDir = new File(AppPrefs.getAppContext().getFilesDir(), "apk");
        }

        // Only mkdir is used here, so the chosen directory's parent must already exist. A directory
        // that another task made in the meantime counts as made.
        if ((!downloadDir.exists()) && (!downloadDir.mkdir()) && (!downloadDir.isDirectory()))
            throw new StopRequestException(492, "unable to create external downloads directory " + downloadDir.getPath());
        String baseName;
        // Both package and version must be non-empty, e.g. pkg and 2.1 give pkg_2.1.
        if (!TextUtils.isEmpty(info.versionName) && !(TextUtils.isEmpty(info.packageName))) {
            baseName = info.packageName + "_" + info.versionName;
        } else if (taskInfo.sourceUrl.endsWith(".apk")) {
            // The last dot is the one before "apk", so ".../dl/app-1.2.apk" yields app-1.2; with
            // no slash the name starts at index 0.
            int lastIndex = taskInfo.sourceUrl.lastIndexOf(".");
            baseName = taskInfo.sourceUrl.substring(taskInfo.sourceUrl.lastIndexOf("/") + 1, lastIndex);
        } else {
            baseName = "download_def";
        }
        long totalBytes = 0L;
        Context context = AppPrefs.getAppContext();
        // The estimate sums the installed APK's length, this response's length and targetSize; if
        // the package is not installed it stays 0.
        if (DownloadTask.partialSizeOf(context, info) == 1) {
            InstalledApp installedApp = AppDataManager.getInstance(context).getInstalledApp(info.packageName);
            if (installedApp != null) {
                totalBytes = new File(installedApp.storeLocation).length() + taskInfo.contentLength + info.targetSize;
            }
        } else {
            totalBytes = taskInfo.contentLength;
        }
        // The directory returned by PathResolver for the chosen directory and estimate is where
        // the file is created.
        String path = resolver.resolveStorageDir(AppPrefs.getAppContext(), downloadDir.getAbsolutePath(), totalBytes);
        return createTargetFile(path, baseName, taskInfo.mimeType, taskInfo.sourceUrl);
    }

    private static String createTargetFile(String path, String fileName, String mimeType, String sourceUrl) throws StopRequestException {
        String extension = chooseExtension(mimeType, sourceUrl);
        String filePath = path + File.separator + fileName;
        synchronized (lock) {
            filePath = uniqueFileName(filePath, extension);
            try {
                // createNewFile is atomic, so a file made by another process after
                // uniqueFileName's check makes this throw rather than reuse it.
                boolean newCreate = new File(filePath).createNewFile();
                if (!newCreate) {
                    throw new StopRequestException(492, "Failed to create target file " + filePath);
                }
            } catch (IOException e) {
                throw new StopRequestException(492, "Failed to create target file " + filePath, e);
            }
        }
        return filePath;
    }

    /**
     * Chooses filename extension
     */
    private static String chooseExtension(String mimeType, String sourceUrl) {
        // Passing generic false makes unknown types return null, so the URL's extension and then
        // .bin get a chance.
        String extension = mimeExtension(mimeType, false);
        if (TextUtils.isEmpty(extension)) {
            extension = fileExtension(sourceUrl);
            if (TextUtils.isEmpty(extension)) {
                extension = ".bin";
            }
        }
        return extension;
    }

    /**
     * Gets the extension of a filename that matches the mime type. For example, "text/plain" converts to ".txt".
     */
    private static String mimeExtension(String mimeType, boolean generic) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                extension = "." + extension;
            }
        }
        // Reached when MimeTypeMap has no entry: text/html still gives .html; other text types
        // give .txt and non-text types .bin only when generic is true, else null.
        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase(Locale.getDefault()).startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    extension = ".html";
                } else if (generic) {
                    extension = ".txt";
                }
            } else if (generic) {
                extension = ".bin";
            }
        }
        return extension;
    }

    /**
     * Gets the extension of a filename.
     */
    private static String fileExtension(String fileName) {
        String extension = null;
        int dotIndex = fileName.lastIndexOf('.');
        int slashIndex = fileName.lastIndexOf('/');
        // The dot must follow the last slash, so "host.net/file" gives null while ".../a.apk"
        // gives .apk; anything after the dot, such as a query string, is kept.
        if (dotIndex >= 0 && dotIndex >= slashIndex) {
            extension = fileName.substring(dotIndex);
        }
        return extension;
    }

    /**
     * Appends "(n)" to the name until no file with that name exists.
     */
    private static String uniqueFileName(String path, String extension) throws StopRequestException {
        // Plain name first, then (1), (2) and so on: if app.apk exists, app(1).apk is tried next.
        String candidate = path + extension;
        if (new File(candidate).exists()) {
            int index = 1;
            for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
                candidate = path + '(' + index + ')' + extension;
                if (!new File(candidate).exists()) {
                    return candidate;
                }
                index++;
            }
            throw new StopRequestException(492, "failed to generate an unused filename on internal download storage");
        }
        return candidate;
    }

    /**
     * 按当天日期建子目录，并删除三天前的日期目录
     */
    public static String getDownloadDirectory(String dirName) {
        String root;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File externalDir = AppPrefs.getAppContext().getExternalFilesDir(dirName);
            if (externalDir != null) {
                root = externalDir.getAbsolutePath();
            } else {
                root = AppPrefs.getAppContext().getFileStreamPath(dirName).getAbsolutePath();
            }
        } else {
            root = AppPrefs.getAppContext().getFileStreamPath(dirName).getAbsolutePath();
        }
        GregorianCalendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // Clearing and setting only year, month and day gives local midnight today, so every call
        // on the same day names the same folder.
        calendar.clear();
        calendar.set(year, month, day);
        long dayStart = calendar.getTimeInMillis();
        File dayDir = new File(root, String.valueOf(dayStart));
        // Pruning runs only when today's folder does not exist yet, which is the first call of a
        // day.
        if (!dayDir.exists()) {
            File[] dirs = dayDir.getParentFile().listFiles();
            // The cutoff is 259,200,000 ms before today's midnight; older names are deleted, and a
            // name exactly at the cutoff is kept.
            long cutoff = dayStart - (DateUtils.DAY_IN_MILLIS * 3L);
            String fileName = null;
            if (dirs != null) {
                for (File dir : dirs) {
                    fileName = dir.getName();

                    try {
                        // Non-numeric names throw NumberFormatException, which is caught so that
                        // entry is skipped and the loop goes on.
                        long dirTime = Long.parseLong(fileName);
                        if (dirTime < cutoff) {
                            deleteRecursively(dir);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            dayDir.mkdirs();
        }
        return dayDir.getAbsolutePath();
    }

    /**
     * Children go before their directory because File.delete fails on a non-empty directory;
     * delete results are ignored and a missing path does nothing.
     */
    public static void deleteRecursively(File fileRoot) {
        if (fileRoot.exists()) {
            if (fileRoot.isDirectory()) {
                File[] files = fileRoot.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
            }
            fileRoot.delete();
        }
    }

    public static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        }
        // E.g. " Text/HTML; charset=UTF-8" becomes text/html.
        type = type.trim().toLowerCase(Locale.getDefault());
        final int semicolonIndex = type.indexOf(';');
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }

    public static long parseHeaderLong(URLConnection conn, String header, long def) {
        try {
            // A missing header yields null, and null or non-numeric text makes parseLong throw
            // NumberFormatException, so def is returned.
            return Long.parseLong(conn.getHeaderField(header));
        } catch (NumberFormatException e) {
            return def;
        }
    }

}
