package com.evralio.framework;

/**
 * App信息
 */
public interface AppInfo {

    /**
     * 是否开启调试
     *
     * @return true-开发，false-关闭
     */
    boolean isDebug();

    /**
     * 获取应用程序名字
     *
     * @return 名字
     */
    String getAppName();

    /**
     * 获取应用程序包名
     */
    String getPackageName();

    /**
     * 获取应用程序版本号
     */
    long getVersionCode();

    /**
     * 获取版本名称
     */
    String getVersionName();

    /**
     * 获取渠道
     */
    String getChannel();

    /**
     * 是否为正式发布版本
     */
    boolean isReleaseBuild();

    /**
     * 是否开启日志打印
     * @return 是否开启
     */
    boolean isLogEnabled();

}
