/*
 * Static helpers for updates. One sends the local app list to the server and stores the returned
 * updatable apps in AppDataManager, recording the download status there as 0 while running, 1 when
 * done and -1 on error. A self-update check fetches UpgradeInfo, opens UpdateLogActivity when an
 * upgrade exists and records the check time that shouldCheckUpgrade compares against one day.
 * installOrDownloadApk installs the self-update apk from cacheDir or from a finished download, but
 * only after certificate checks.
 */
package com.evralio.market.manger.updae;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evralio.framework.http.Call;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.api.HttpClient;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.MarketApp;
import com.evralio.market.config.AppConstants;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.mode.App;
import com.evralio.market.util.ApkInstaller;
import com.evralio.market.util.PackageLauncher;
import com.evralio.market.util.PrefsUtil;
import com.evralio.market.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateManager {

    /**
     * Chosen once at class load: the external download directory when storage is mounted,
     * otherwise an apk folder under the app's internal files directory.
     */
    public static String cacheDir = null;

    static {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = AppConstants.DOWNLOAD_DIR;
        } else {
            cacheDir = AppPrefs.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "apk";
        }
    }

    public static void checkUpdate() {
        checkUpdateWithCallback(null);
    }

    /**
     * Each call builds a new OnSubscribe, so lastRequestTime starts at 0 and the first
     * subscription always passes the 7 s check. The network call runs on the io scheduler, and the
     * results reach the subscriber on the main thread.
     */
    public static void checkUpdateWithCallback(final UpdateCallback callback) {
        Observable.create(new Observable.OnSubscribe<Response<List<UpdateApp>>>() {
            private volatile long lastRequestTime;

            @Override
            public void call(Subscriber<? super Response<List<UpdateApp>>> subscriber) {
                // When this is skipped, nothing is emitted and no completion is sent, so the
                // callback gets neither onSuccess nor onFailure.
                if (System.currentTimeMillis() - lastRequestTime > 1000 * 7) {
                    AppDataManager dataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
                    dataManager.setDownloadStatus(0);
                    lastRequestTime = System.currentTimeMillis();
                    String localAppInfo = dataManager.toJsonString();
                    Call<Response<List<UpdateApp>>> call = HttpClient.get().checkUpdateSoftList(localAppInfo);
                    try {
                        Response<List<UpdateApp>> response = call.execute();
                        subscriber.onNext(response);
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).filter(new Func1<Response<List<UpdateApp>>, Boolean>() {
            @Override
            public Boolean call(Response<List<UpdateApp>> response) {
                // Responses without a success code are dropped. The stream still completes, so the
                // status becomes 1 and onSuccess runs.
                return ServiceProxy.isSuccess(response.getCode());
            }
        }).map(new Func1<Response<List<UpdateApp>>, List<UpdateApp>>() {
            @Override
            public List<UpdateApp> call(Response<List<UpdateApp>> r) {
                // Null data becomes an empty list, so restoreApps then receives an empty map.
                if (r.getData() == null) {
                    r.setData(new ArrayList<UpdateApp>());
                }
                return r.getData();
            }
        }).map(new Func1<List<UpdateApp>, Void>() {
            @Override
            public Void call(List<UpdateApp> updateApps) {
                // Keyed by package name in server order. A duplicate package keeps its first
                // position but takes the later app.
                LinkedHashMap<String, App> appMap = new LinkedHashMap<String, App>();
                for (UpdateApp app : updateApps) {
                    appMap.put(app.packageName, app);
                }
                updateApps.clear();
                AppDataManager.getInstance(AppPrefs.getAppContext()).restoreApps(appMap);
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                AppDataManager.getInstance(AppPrefs.getAppContext()).setDownloadStatus(1);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                AppDataManager.getInstance(AppPrefs.getAppContext()).setDownloadStatus(-1);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    /**
     * Converts the info to an App and hands it to DownloadManager as a one-element batch.
     */
    public static void startDownload(UpgradeInfo.Info info) {
        DownloadManager manager = DownloadManager.getInstance(AppPrefs.getAppContext());
        App app = info.translateApp();
        manager.download(new App[]{app});
    }

    public static void installOrDownloadApk(final UpgradeInfo.Info info) {
        // Works only for a newer version code than the running market's, with a package name
        // present.
        if (info != null && !TextUtils.isEmpty(info.getPackageName()) && info.getVersionCode() > MarketApp.versionCode) {
            final File file = new File(cacheDir, info.getPackageName());
            if (file.exists()) {
                // The certificate MD5 is read on the io thread. An apk that does not match both
                // the expected certMd5 and this app's own certificate is deleted and replaced by
                // null, which the main-thread step reports as a damaged file.
                Observable.just(file).map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        File result = file;
                        String md5 = PackageLauncher.getApkCertMd5(file.getAbsolutePath());
                        if (!md5.equals(info.getCertMd5()) || !hasOwnCertificate(file.getAbsolutePath())) {
                            file.delete();
                            result = null;
                        }
                        return result;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        if (file != null) {
                            ApkInstaller.install(AppPrefs.getAppContext(), file.getAbsolutePath(), false);
                        } else {
                            Toast.makeText(AppPrefs.getAppContext(), "文件已损坏，请重新下载!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // With no cached file, only a download task whose status is 200 is used, and only
                // if it is signed with this app's certificate. Any other case does nothing.
                DownloadInfo di = DownloadManager.getInstance(AppPrefs.getAppContext()).getTask(info.getUrl());
                if (di != null && di.status == 200) {
                    if (hasOwnCertificate(di.fileName)) {
                        ApkInstaller.install(AppPrefs.getAppContext(), di.fileName, false);
                    } else {
                        Toast.makeText(AppPrefs.getAppContext(), "文件已损坏，请重新下载!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Compares the apk's certificate MD5 with that of this app's own installed package. An empty
     * own value always gives false.
     */
    private static boolean hasOwnCertificate(String apkPath) {
        String own = PackageLauncher.getApkCertMd5(AppPrefs.getAppContext().getPackageCodePath());
        String md5 = PackageLauncher.getApkCertMd5(apkPath);
        return !TextUtils.isEmpty(own) && own.equals(md5);
    }

    public interface SelfUpdateCallback {
        void onStart();

        void onComplete();

        void onFailure();
    }

    public static void checkSelfUpdate(SelfUpdateCallback callback) {
        doCheckSelfUpdate(true, callback);
    }

    private static void doCheckSelfUpdate(final boolean showToast, final SelfUpdateCallback callback) {
        Observable.create(new Observable.OnSubscribe<Response<UpgradeInfo>>() {
            @Override
            public void call(Subscriber<? super Response<UpgradeInfo>> subscriber) {
                // The check time is stored before the request, so a failed check still counts for
                // shouldCheckUpgrade.
                subscriber.onStart();
                PrefsUtil.putLong(AppPrefs.getAppContext(), "", "last_check_time_for_upgrade", System.currentTimeMillis());
                Call<Response<UpgradeInfo>> call = HttpClient.get().checkSelfUpdate();
                try {
                    Response<UpgradeInfo> response = call.execute();
                    subscriber.onNext(response);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<UpgradeInfo>>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onNext(Response<UpgradeInfo> infoResponse) {
                UpgradeInfo info = infoResponse.getData();
                // A code of 1 opens the update log screen. Anything else counts as up to date,
                // which is only shown as a toast when showToast is set.
                if (info != null && info.getCode() == 1) {
                    openUpdateLog(info);
                } else {
                    if (showToast) {
                        ToastUtils.show("已是最新版本!");
                    }
                }
            }
        });
    }

    public static void checkSelfUpdateSilently(SelfUpdateCallback callback) {
        doCheckSelfUpdate(false, callback);
    }

    /**
     * Started from the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK is
     * required.
     */
    private static void openUpdateLog(final UpgradeInfo info) {
        Intent i = new Intent(AppPrefs.getAppContext(), UpdateLogActivity.class);
        i.putExtra("info", info);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppPrefs.getAppContext().startActivity(i);
    }

    /**
     * True once more than 24 hours (86,400,000 ms) have passed since the last stored check. With
     * no stored time, last is 0 and this is true.
     */
    public static boolean shouldCheckUpgrade() {
        long last = PrefsUtil.getLong(AppPrefs.getAppContext(), "", "last_check_time_for_upgrade", 0L);
        return System.currentTimeMillis() - last > 1000L * 60 * 60 * 24;
    }

    public interface UpdateCallback {
        void onSuccess();

        void onFailure();
    }
}
