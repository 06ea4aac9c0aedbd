/*
 * Carries the market's self-upgrade response; the nested Info holds the new package's details and
 * turns them into an App for downloading. Both classes are Serializable, which lets
 * UpdateLogActivity read the object from an Intent extra.
 */
package com.evralio.market.manger.updae;

import com.evralio.framework.app.AppContext;
import com.evralio.market.mode.App;

import java.io.Serializable;

/**
 * 市场自身的升级信息：code为1时info为新版本
 */
public class UpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private Info info;

    public int getCode() {
        return code;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        private static final long serialVersionUID = 1L;

        private String packageName;
        private int versionCode;
        private String url;
        private String fileLength;
        private String updateLog;
        private String certMd5;

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getUrl() {
            return url;
        }

        public String getFileLength() {
            return fileLength;
        }

        public String getUpdateLog() {
            return updateLog;
        }

        public String getCertMd5() {
            return certMd5;
        }

        /**
         * 作为下载任务的应用
         */
        public App translateApp() {
            // Each call builds a new App named after AppContext.appName; updateLog is not copied,
            // so the App carries only the package, version, URL, size and certificate MD5.
            App app = new App(AppContext.appName);
            app.packageName = packageName;
            app.versionCode = versionCode;
            app.url = url;
            app.fileLength = fileLength;
            app.certMd5 = certMd5;
            return app;
        }
    }
}
