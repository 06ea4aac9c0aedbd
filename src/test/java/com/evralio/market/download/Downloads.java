package com.evralio.market.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evralio.market.Loopers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test plumbing for the download engine: the network type, and the service starts that Android
 * would deliver to DownloadService (Robolectric only records them).
 */
public final class Downloads {
    private static DownloadService service;
    private static int startId;

    public static void reset() {
        service = null;
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Delivers every recorded start of DownloadService, creating the service on the first. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Sends a package broadcast to the receivers the manifest registers for it. Robolectric
     * leaves the data scheme out of manifest filters, so sendBroadcast would not reach them.
     */
    public static void packageBroadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        }
    }

    /** Installs the package at that version and tells the app, as the system would. */
    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, packageName);
    }

    /** The download row's status, or -1 while there is none. */
    public static int status(String url) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DownloadContract.Downloads.allDownloadsUri, new String[]{"status"}, "uri = ?", new String[]{url}, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** Runs the engine (services, main looper) until the row for url and its task have the status. */
    public static void awaitStatus(final String url, final int status) throws Exception {
        Loopers.idleUntil(() -> {
            runServices();
            DownloadInfo task = DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getTask(url);
            return status(url) == status && task != null && task.status == status;
        });
    }
}
