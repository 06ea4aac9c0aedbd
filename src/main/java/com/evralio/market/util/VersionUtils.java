/*
 * Cuts a version name for display to at most 12 characters, so a 15-character name keeps its first
 * 12.
 */
package com.evralio.market.util;

public class VersionUtils {

    /**
     * 显示用的版本名，过长时截为12个字符
     */
    public static String formatVersion(String versionName) {
        return versionName.length() > 12 ? versionName.substring(0, 12) : versionName;
    }
}
