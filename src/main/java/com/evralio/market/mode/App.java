/*
 * Serializable record of a store app. The adapter uses softId to find rows, packageName to look up
 * the installed copy, and version and versionCode for display.
 */
package com.evralio.market.mode;

import android.text.TextUtils;

import java.io.Serializable;

public class App implements Serializable {

    /**
     * Fixed so saved objects still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public int softId;

    public int cateId;

    public int isAd;

    public String title;

    public String cateTitle;

    public String sNotice;

    public String icon;

    public String mark;

    public String version;

    public String fileLength;

    public String totalDown;

    public String url;

    public String packageName;

    public int minSDK;

    public int versionCode;

    public String publicDate;

    public String sysIng;

    public String certMd5;

    public String seoKey;

    public int type_id;

    /**
     * Starts at 1 for every new instance unless set.
     */
    public int mSourceFrom = 1;

    public int mDownPartial = 0;

    public App(){
    }

    public App(String title) {
        this.title = title;
    }

    public String getVersion(){
        // getVersion also normalizes the field itself: null or empty becomes "", and anything over
        // 12 characters is cut. Example: "1.2.3-beta-build-7" is stored and returned as
        // "1.2.3-beta-b".
        if(TextUtils.isEmpty(version)){
            version = "";
        }
        if (version.length() > 12){
            version = version.substring(0, 12);
        }
        return version;
    }

    public String getPublicDate() {
        return publicDate;
    }

    public String getSysIng() {
        return sysIng;
    }
}
