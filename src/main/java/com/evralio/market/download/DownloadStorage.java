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

/**
 * Static helpers for placing download files on disk; the class is not instantiable.
 */
public class DownloadStorage {
    private static final Object lock = new Object();
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final String TAG = DownloadStorage.class.getSimpleName();

    private DownloadStorage() {
    }

    /**
     * Picks a storage root, derives a base name and a size estimate, then creates an empty, unused
     * target file and returns its path. Failures throw StopRequestException with code 492.
     */
    static String resolveTargetPath(DownloadInfo info, DownloadTask.DownloadState taskInfo, PathResolver resolver) throws StopRequestException {
        // A negative content length is clamped to 0, so the size estimate never goes below zero.
        if (taskInfo.contentLength < 0L)
            taskInfo.contentLength = 0L;
        File localObject;
        // With external storage mounted, DOWNLOAD_DIR is used, falling back to the public
        // Downloads directory if it cannot be created. Otherwise the internal files/apk directory
        // is used.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            localObject = new File(AppConstants.DOWNLOAD_DIR);
            if ((!((File) localObject).exists()) && (!((File) localObject).mkdirs()))
                localObject = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        } else {
            localObject = new File(AppPrefs.getAppContext().getFilesDir(), "apk");
        }

        // Only mkdir is used here, so the chosen directory's parent must already exist. A directory
        // that another task made in the meantime counts as made.
        if ((!((File) localObject).exists()) && (!((File) localObject).mkdir()) && (!((File) localObject).isDirectory()))
            throw new StopRequestException(492, "unable to create external downloads directory " + ((File) localObject).getPath());
        String baseName;
        // Name preference: packageName_versionName when both are set; otherwise the URL's last
        // segment without ".apk" (e.g. ".../x/app.apk" gives "app"); otherwise "download_def".
        if (!TextUtils.isEmpty(info.versionName) && !(TextUtils.isEmpty(info.packageName))) {
            baseName = info.packageName + "_" + info.versionName;
        } else if (taskInfo.sourceUrl.endsWith(".apk")) {
            int lastIndex = taskInfo.sourceUrl.lastIndexOf(".");
            baseName = taskInfo.sourceUrl.substring(taskInfo.sourceUrl.lastIndexOf("/") + 1, lastIndex);
        } else {
            baseName = "download_def";
        }
        long totalBytes = 0L;
        Context context = AppPrefs.getAppContext();
        // For download type 1, the estimate adds the installed app's file, the content length and
        // targetSize. If the package is not installed, the estimate stays 0.
        if (DownloadTask.partialSizeOf(context, info) == 1) {
            InstalledApp installedApp = AppDataManager.getInstance(context).getInstalledApp(info.packageName);
            if (installedApp != null) {
                totalBytes = new File(installedApp.storeLocation).length() + taskInfo.contentLength + info.targetSize;
            }
        } else {
            totalBytes = taskInfo.contentLength;
        }
        String path = resolver.resolveStorageDir(AppPrefs.getAppContext(), ((File) localObject).getAbsolutePath(), totalBytes);
        return createTargetFile(path, baseName, taskInfo.mimeType, taskInfo.sourceUrl);
    }

    private static String createTargetFile(String path, String fileName, String mimeType, String sourceUrl) throws StopRequestException {
        String str2 = chooseExtension(mimeType, sourceUrl);
        String str3 = path + File.separator + fileName;
        // One static lock covers both choosing the name and creating the file, so two tasks in
        // this process cannot claim the same free name.
        synchronized (lock) {
            str3 = uniqueFileName(str3, str2);
            try {
                boolean newCreate = new File(str3).createNewFile();
                if (!newCreate) {
                    throw new StopRequestException(492, "Failed to create target file " + str3);
                }
            } catch (IOException e) {
                throw new StopRequestException(492, "Failed to create target file " + str3, e);
            }
        }
        return str3;
    }

    /**
     * Chooses filename extension
     */
    private static String chooseExtension(String mimeType, String sourceUrl) {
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
        String str1 = null;
        if (mimeType != null) {
            str1 = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (str1 != null) {
                str1 = "." + str1;
            }
        }
        if (str1 == null) {
            if (mimeType != null && mimeType.toLowerCase(Locale.getDefault()).startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    str1 = ".html";
                } else if (generic) {
                    str1 = ".txt";
                }
            } else if (generic) {
                str1 = ".bin";
            }
        }
        return str1;
    }

    /**
     * Gets the extension of a filename.
     */
    private static String fileExtension(String fileName) {
        // Returns everything from the last dot, including the dot and any query string, but only
        // if that dot comes after the last slash. Otherwise returns null.
        String str = null;
        int i = fileName.lastIndexOf('.');
        int j = fileName.lastIndexOf('/');
        if (i >= 0 && i >= j) {
            str = fileName.substring(i);
        }
        return str;
    }

    /**
     * Appends "(n)" to the name until no file with that name exists.
     */
    private static String uniqueFileName(String path, String extension) throws StopRequestException {
        // For example, if "app.apk" is taken, this tries "app(1).apk", then "app(2).apk".
        String str = path + extension;
        if (new File(str).exists()) {
            int index = 1;
            for (int attempt = 0; attempt < Integer.MAX_VALUE; attempt++) {
                str = path + '(' + index + ')' + extension;
                if (!new File(str).exists()) {
                    return str;
                }
                index++;
            }
            throw new StopRequestException(492, "failed to generate an unused filename on internal download storage");
        }
        return str;
    }

    /**
     * 按当天日期建子目录，并删除三天前的日期目录
     */
    public static String getDownloadDirectory(String paramString) {
        String str;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File localFile = AppPrefs.getAppContext().getExternalFilesDir(paramString);
            if (localFile != null) {
                str = localFile.getAbsolutePath();
            } else {
                str = AppPrefs.getAppContext().getFileStreamPath(paramString).getAbsolutePath();
            }
        } else {
            str = AppPrefs.getAppContext().getFileStreamPath(paramString).getAbsolutePath();
        }
        GregorianCalendar localGregorianCalendar = new GregorianCalendar();
        int tempYear = localGregorianCalendar.get(Calendar.YEAR);
        int tempMonth = localGregorianCalendar.get(Calendar.MONTH);
        int tempDay = localGregorianCalendar.get(Calendar.DATE);
        // Clearing and then setting the date drops the time of day, so every call on the same
        // local day yields the same directory name, in milliseconds.
        localGregorianCalendar.clear();
        localGregorianCalendar.set(tempYear, tempMonth, tempDay);
        long tempTime = localGregorianCalendar.getTimeInMillis();
        File tempFile = new File(str, String.valueOf(tempTime));
        // Cleanup runs only when today's directory is first created, so at most once per day per
        // root. Directories named before midnight three days ago are removed. Names that are not
        // numbers throw NumberFormatException, which is caught and skipped.
        if (!tempFile.exists()) {
            File[] arrayOfFile = tempFile.getParentFile().listFiles();
            long tempLong = tempTime - (DateUtils.DAY_IN_MILLIS * 3L);
            String fileName = null;
            if (arrayOfFile != null) {
                for (File localFile1 : arrayOfFile) {
                    fileName = localFile1.getName();

                    try {
                        long timeS = Long.parseLong(fileName);
                        if (timeS < tempLong) {
                            deleteRecursively(localFile1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            tempFile.mkdirs();
        }
        return tempFile.getAbsolutePath();
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory.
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

    /**
     * For example, " Text/HTML; charset=UTF-8" becomes "text/html"; null stays null.
     */
    public static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        }
        type = type.trim().toLowerCase(Locale.getDefault());
        final int semicolonIndex = type.indexOf(';');
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }

    /**
     * A missing header yields null, which Long.parseLong rejects with NumberFormatException, so
     * def is returned in that case as well.
     */
    public static long parseHeaderLong(URLConnection conn, String header, long def) {
        try {
            return Long.parseLong(conn.getHeaderField(header));
        } catch (NumberFormatException e) {
            return def;
        }
    }

}
