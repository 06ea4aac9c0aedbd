/*
 * Builds an in-memory index of installed packages once from the PackageManager, then keeps it
 * current through addInstalledApp and removeInstalledApp. Each package sits in installedApps and
 * in either systemApps or userApps. The upgrade-check result is held separately in two maps:
 * pendingApps holds offered upgrades and completedApps holds ignored ones. setPendingApps sorts
 * each app using the persistent ignored store, while completeApp and reinstateApp move a single
 * app between the two maps and update that store. Changes are posted to the handler as messages: 9
 * and 10 carry the installed or removed package name, and 4 and 5 carry the pending and completed
 * counts in arg1.
 */
package com.evralio.market.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;

import com.evralio.market.mode.App;
import com.evralio.market.mode.AppBAWLocal;
import com.evralio.market.mode.InstalledApp;
import com.evralio.market.store.RepositoryFactory;
import com.evralio.market.store.UpdateAppFacade;
import com.evralio.market.util.PackageLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本机已安装应用（系统应用、用户应用），可升级（pending）和已忽略升级（completed）的应用。
 * 忽略的应用保存在updateappslist中，重启后仍被忽略。变化以AppDataManager的消息发出。
 */
public class AppListManager {
    private final Context context;
    private final Handler handler;
    /**
     * Persistent store named "updateappslist". Its entries are AppBAWLocal values made by toLocal
     * from package name, version and versionCode.
     */
    private final UpdateAppFacade ignoredApps;

    /**
     * The three installed maps are keyed by package name. The same InstalledApp object is put in
     * installedApps and in exactly one of the other two.
     */
    private final ConcurrentHashMap<String, InstalledApp> installedApps = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, InstalledApp> systemApps = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, InstalledApp> userApps = new ConcurrentHashMap<>();

    /**
     * setPendingApps swaps whole new maps into these fields. A map reference a caller got from a
     * getter earlier keeps the old contents after a swap.
     */
    private volatile HashMap<String, App> pendingApps = new HashMap<>();
    private volatile HashMap<String, App> completedApps = new HashMap<>();
    private final HashMap<String, App> unavailableApps = new HashMap<>();

    public AppListManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.ignoredApps = (UpdateAppFacade) RepositoryFactory.create("updateappslist", context);
        // GET_SIGNATURES is requested so toInstalledApp can hash each signing certificate.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            InstalledApp app = toInstalledApp(info);
            installedApps.put(app.packageName, app);
            // A package without applicationInfo counts as a user app.
            boolean system = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            (system ? systemApps : userApps).put(app.packageName, app);
        }
    }

    /**
     * 读取一个已安装应用，未安装时返回null
     */
    InstalledApp loadInstalledApp(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes the null return.
            return toInstalledApp(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Copies name and version fields, and turns each signature into an MD5 string, leaving an
     * empty list when there are none. Label, path and size stay unset when applicationInfo is
     * absent. The size is the length of the sourceDir file, or 0 when there is no path.
     */
    private InstalledApp toInstalledApp(PackageInfo info) {
        InstalledApp app = new InstalledApp();
        app.packageName = info.packageName;
        app.versionName = info.versionName;
        app.versionCode = info.versionCode;
        app.signatures = new ArrayList<>();
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                app.signatures.add(PackageLauncher.md5(signature.toByteArray()));
            }
        }
        ApplicationInfo applicationInfo = info.applicationInfo;
        if (applicationInfo != null) {
            app.appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
            app.storeLocation = applicationInfo.sourceDir;
            app.totalFileSize = applicationInfo.sourceDir == null ? 0 : new File(applicationInfo.sourceDir).length();
        }
        return app;
    }

    public ConcurrentHashMap<String, InstalledApp> getInstalledApps() {
        return installedApps;
    }

    public ConcurrentHashMap<String, InstalledApp> getSystemApps() {
        return systemApps;
    }

    public ConcurrentHashMap<String, InstalledApp> getUserApps() {
        return userApps;
    }

    public InstalledApp getInstalledApp(String packageName) {
        return packageName == null ? null : installedApps.get(packageName);
    }

    public boolean isInstalled(String packageName) {
        return getInstalledApp(packageName) != null;
    }

    /**
     * 新安装或更新了应用；已安装的版本不低于可升级的版本时，不再可升级
     */
    public void addInstalledApp(String packageName, InstalledApp app) {
        installedApps.put(packageName, app);
        (systemApps.containsKey(packageName) ? systemApps : userApps).put(packageName, app);
        App pending = pendingApps.get(packageName);
        // An upgrade is dropped once the installed versionCode reaches it. For example, pending
        // 120 with installed 120 is removed, while installed 119 keeps the upgrade pending.
        if (pending != null && pending.versionCode <= app.versionCode) {
            removePendingApp(packageName);
        }
        // Message 9 is sent on every call, whether or not the pending map changed.
        handler.obtainMessage(9, packageName).sendToTarget();
    }

    public void removeInstalledApp(String packageName) {
        installedApps.remove(packageName);
        systemApps.remove(packageName);
        userApps.remove(packageName);
        // Only the pending entry is dropped. An ignored entry in completedApps stays.
        removePendingApp(packageName);
        handler.obtainMessage(10, packageName).sendToTarget();
    }

    public HashMap<String, App> getPendingApps() {
        return pendingApps;
    }

    public HashMap<String, App> getCompletedApps() {
        return completedApps;
    }

    public HashMap<String, App> getUnavailableApps() {
        return unavailableApps;
    }

    public int getPendingCount() {
        return pendingApps.size();
    }

    public int getCompletedCount() {
        return completedApps.size();
    }

    public boolean isUpgradable(String packageName) {
        return packageName != null && pendingApps.containsKey(packageName);
    }

    /**
     * 检查更新的结果：忽略过的应用进入completed，其余进入pending
     */
    public void setPendingApps(HashMap<String, App> apps) {
        // Builds fresh maps keyed by each app's own packageName, not by the input map's keys. If
        // two apps share a package name, the one seen last wins.
        HashMap<String, App> pending = new HashMap<>();
        HashMap<String, App> completed = new HashMap<>();
        for (App app : apps.values()) {
            (ignoredApps.contains(toLocal(app)) ? completed : pending).put(app.packageName, app);
        }
        pendingApps = pending;
        completedApps = completed;
        // Both counts are sent on every call, even when they did not change.
        sendCounts();
    }

    public void removePendingApp(String packageName) {
        // Counts are sent only when an entry was really removed, so unknown or repeated names post
        // nothing.
        if (pendingApps.remove(packageName) != null) {
            sendCounts();
        }
    }

    /**
     * 忽略一个应用的升级
     */
    public boolean completeApp(App app) {
        // Returns false and leaves the store untouched when the app is not pending, for example
        // when it is already ignored.
        if (pendingApps.remove(app.packageName) == null) {
            return false;
        }
        completedApps.put(app.packageName, app);
        ignoredApps.add(toLocal(app));
        sendCounts();
        return true;
    }

    /**
     * 取消忽略，应用回到可升级列表
     */
    public boolean reinstateApp(App app) {
        // Returns false when the app is not in the ignored map, and then moves nothing.
        if (completedApps.remove(app.packageName) == null) {
            return false;
        }
        pendingApps.put(app.packageName, app);
        ignoredApps.remove(toLocal(app));
        sendCounts();
        return true;
    }

    private static AppBAWLocal toLocal(App app) {
        AppBAWLocal local = new AppBAWLocal();
        local.packageName = app.packageName;
        local.version = app.version;
        local.versionCode = app.versionCode;
        return local;
    }

    /**
     * The pending count goes in arg1 of message 4 and the completed count in arg1 of message 5.
     * Both are read after the change being announced.
     */
    private void sendCounts() {
        handler.obtainMessage(4, pendingApps.size(), 0).sendToTarget();
        handler.obtainMessage(5, completedApps.size(), 0).sendToTarget();
    }
}
