/*
 * Plain record of one installed app, with public mutable fields and no validation or defaults.
 */
package com.evralio.market.mode;

import java.util.List;

/**
 * 本机已安装的应用；signatures为各签名证书的MD5
 */
public class InstalledApp {
    public String packageName;
    public String appName;
    public String versionName;
    public int versionCode;
    public long totalFileSize;
    public String storeLocation;
    public List<String> signatures;
}
