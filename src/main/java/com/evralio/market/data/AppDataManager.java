/*
 * Keeps one process-wide instance that fronts an AppListManager cache of installed, pending,
 * unavailable and completed apps, and passes cache events on to observers. The cache gets the
 * main-looper handler when it is built, so messages posted to that handler become observer
 * notifications on the main thread. Each handled what code maps to a String key or to a Pair of
 * key and value. Most public methods just delegate to the cache. toJsonString serializes the
 * system and user app maps, and the download status and tags are plain fields kept here.
 */
package com.evralio.market.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evralio.market.mode.App;
import com.evralio.market.mode.InstalledApp;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AppDataManager extends DataEvent {

    private static final String TAG = AppDataManager.class.getSimpleName();

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile AppDataManager instance;

    private AppListManager cache;

    private Context context;

    private String[] tags ;

    /**
     * Starts at 2 and changes only through setDownloadStatus, which also notifies observers.
     */
    private int downloadStatus = 2;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Posts what 22 rather than notifying directly, so observers hear of the change on the main
     * thread whichever thread calls this. sendEmptyMessage leaves obj null, so the file-status
     * Pair sent by case 22 carries a null value.
     */
    public void setDownloadStatus(int status) {
        this.downloadStatus = status;
        this.handler.sendEmptyMessage(22);
    }


    /**
     * Runs on the main looper whichever thread posts to it. Codes 4, 5 and 8 put arg1 in the Pair,
     * 9 and 10 cast obj to String, and 16 passes the whole Message. Codes with no case are
     * dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 20:
                    notifyObservers(new Pair<>("pref.show.del.dialog", msg.obj));
                    break;
                case 19:
                    notifyObservers(new Pair<>("pref.download.notify.uri", msg.obj));
                    break;
                case 4:
                    notifyObservers(new Pair<>("pref.upgrade.num", Integer.valueOf(msg.arg1)));
                    break;
                case 5:
                    notifyObservers(new Pair<>("pref.ignore.num", Integer.valueOf(msg.arg1)));
                    break;
                case 15:
                    notifyObservers("pref.add.new.download");
                    break;
                case 8:
                    notifyObservers(new Pair<>("pref.downloading.count", Integer.valueOf(msg.arg1)));
                    break;
                case 16:
                    notifyObservers(new Pair<>("pref.download.status.change", msg));
                    break;
                case 17:
                    notifyObservers("pref.download.load.completed");
                    break;
                case 23:
                    notifyObservers(new Pair<>("pref.download.file.status.change", msg.obj));
                    break;
                case 21:
                    notifyObservers("pref.varify.md5.end");
                    break;
                case 18:
                    notifyObservers("pref.installed.remove.file");
                    break;
                case 9:
                    notifyObservers(new Pair<>("pref.app.install", (String) msg.obj));
                    break;
                case 10:
                    notifyObservers(new Pair<>("pref.app.remove", (String) msg.obj));
                    break;
                case 22:
                    notifyObservers("update_status_change");
                    // also sends the file status notification, as message 23 does
                    notifyObservers(new Pair<>("pref.download.file.status.change", msg.obj));
                    break;
                case 14:
                    // Shows a fixed short toast using the stored context instead of notifying
                    // observers.
                    Toast.makeText(context,"安装包下载地址有误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The cache is built with this handler, which is already set because field initialisers run
     * before the constructor body.
     */
    private AppDataManager(Context context){
        this.context = context;
        this.cache = new AppListManager(this.context, this.handler);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static AppDataManager getInstance(Context appContext){
        if (instance == null){
            synchronized(AppDataManager.class){
                if (instance == null){
                    instance = new AppDataManager(appContext);
                }
            }
        }
        return instance;
    }


    public Handler getHandler(){
        return handler;
    }

    public AppListManager getCache(){
        return cache;
    }

    /**
     * getUpgradeCount returns the cache's pending count, and getIgnoreCount returns its completed
     * count.
     */
    public int getUpgradeCount(){
        return cache.getPendingCount();
    }

    public int getIgnoreCount(){
        return cache.getCompletedCount();
    }

    public ConcurrentHashMap<String, InstalledApp> getInstalledApps(){
        return cache.getInstalledApps();
    }

    public ConcurrentHashMap<String, InstalledApp> getSystemApps(){
        return cache.getSystemApps();
    }
    public ConcurrentHashMap<String, InstalledApp> getUserApps(){
        return cache.getUserApps();
    }


    /*生成JSON字符串*/
    public String toJsonString(){

        // Builds {"sys":[...],"user":[...]}, where each entry is {"pn": package name, "vc":
        // version code}. "sys" takes the entries from getSystemApps() and "user" takes those from
        // getUserApps(). One app gives {"sys":[{"pn":"a.b","vc":3}],"user":[]}.
        ConcurrentHashMap<String, InstalledApp> systemApps = getSystemApps();

        JsonArray sys = new JsonArray();
        // Iteration over a ConcurrentHashMap is weakly consistent, so apps added or removed during
        // the loop may or may not appear, and array order follows the map, not insertion.
        for(InstalledApp app : systemApps.values()){
            JsonObject app_msg = new JsonObject();
            app_msg.addProperty("pn", app.packageName);
            app_msg.addProperty("vc", Integer.valueOf(app.versionCode));
            sys.add(app_msg);
        }

        ConcurrentHashMap<String, InstalledApp> userApps = getUserApps();
        JsonArray user = new JsonArray();
        for(InstalledApp app : userApps.values()){
            JsonObject app_info = new JsonObject();
            app_info.addProperty("pn", app.packageName);
            app_info.addProperty("vc", Integer.valueOf(app.versionCode));
            user.add(app_info);
        }

        JsonObject json = new JsonObject();
        json.add("sys", sys);
        json.add("user", user);
        return json.toString();
    }


    /**
     * True only when the cache returns a non-null entry for pn.
     */
    public boolean isInstalled(String pn){
        return getInstalledApp(pn) != null;
    }

    public InstalledApp getInstalledApp(String pn){
        return cache.getInstalledApp(pn);
    }

    public void refreshInstalledApp(final String pn){
        // Passes the entry already cached for pn back to addInstalledApp under the same key; it is
        // null when pn is absent.
        cache.addInstalledApp(pn, cache.getInstalledApp(pn));
    }

    public void removeInstalledApp(String pn){
        cache.removeInstalledApp(pn);
    }

    /**
     * Only delegates to removePendingApp for pn.
     */
    public void deleteApp(String pn){
        cache.removePendingApp(pn);
    }


    public HashMap<String, App> getPendingApps(){
        return cache.getPendingApps();
    }


    public HashMap<String, App> getUnavailableApps(){
        return cache.getUnavailableApps();
    }

    public HashMap<String, App> getIgnoredApps(){
        return cache.getCompletedApps();
    }

    /**
     * Returns the result of the cache's completeApp; getIgnoredApps reads that same completed set.
     */
    public boolean ignoreApp(App app){
        return cache.completeApp(app);
    }

    public boolean reinstateApp(App app) {
        return cache.reinstateApp(app);
    }

    /**
     * Passes the given map to setPendingApps as the new pending set.
     */
    public void restoreApps(HashMap<String, App> restored_apps){
        cache.setPendingApps(restored_apps);
    }

    /**
     * Keeps the array reference as given; getTags returns that same array, null until first set.
     */
    public void setTags(String[] tags){
        this.tags = tags;
    }

    public String[] getTags(){
        return this.tags;
    }

}
