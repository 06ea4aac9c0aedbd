/*
 * Checks free space where a download will be stored, failing with StopRequestException when too
 * little remains.
 */
package com.evralio.market.util;

import android.content.Context;

import com.evralio.market.ex.StopRequestException;

import java.io.File;

/**
 * 下载存储空间检查
 */
public class PathResolver {

    /**
     * 返回可用的存储目录；空间不足时停止下载（198）
     */
    public String resolveStorageDir(Context context, String baseDir, long bytesNeeded) throws StopRequestException {
        checkSpace(context, baseDir, bytesNeeded);
        return baseDir;
    }

    public void checkSpace(Context context, String path, long bytes) throws StopRequestException {
        // Having exactly the needed bytes passes, and a request of 0 bytes always passes since
        // usable space is never negative.
        if (availableSpace(path) < bytes) {
            throw new StopRequestException(198, "insufficient space on " + path);
        }
    }

    public void forceCheckSpace(Context context, String path, long bytes) throws StopRequestException {
        checkSpace(context, path, bytes);
    }

    /**
     * 路径所在分区的可用字节数，路径不存在时取最近的已存在的上级目录
     */
    public long availableSpace(String path) {
        File file = new File(path);
        // For example a missing /a/b/c is measured at /a/b, or at /a; a relative path with no
        // existing ancestor reports 0.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }
}
