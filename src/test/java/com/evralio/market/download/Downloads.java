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
import com.evralio.market.StubServer;
import com.evralio.market.threading.ThreadExecutors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test plumbing for the download engine: the network type, the service starts that Android
 * would deliver to DownloadService (Robolectric only records them), and the engine's end with
 * its test.
 */
public final class Downloads {
    private static ServiceController<DownloadService> service;
    private static int startId;

    /**
     * Ends the test's download engine, as the end of the app's process would, before the next
     * test's application starts: the service is destroyed as Android destroys it, its handler
     * threads end, transfers still running finish at full speed and its pools end, and the shared
     * pool that restores tasks has no work left.
     */
    public static void stop() throws Exception {
        if (service != null) {
            final DownloadService stopped = service.destroy().get();
            service = null;
            final Thread updateThread = (Thread) field(stopped, "updateThread");
            final Thread notifyThread = (Thread) field(stopped, "notifyThread");
            Loopers.idleUntil(() -> !updateThread.isAlive() && !notifyThread.isAlive());
            StubServer.start().setThrottle(0);
            final ExecutorService updateExecutor = (ExecutorService) field(stopped, "updateExecutor");
            final ExecutorService taskExecutor = (ExecutorService) field(stopped, "taskExecutor");
            updateExecutor.shutdown();
            taskExecutor.shutdown();
            Loopers.idleUntil(() -> updateExecutor.isTerminated() && taskExecutor.isTerminated());
        }
        final ThreadPoolExecutor shared = (ThreadPoolExecutor) ThreadExecutors.cachedThreadPool;
        Loopers.idleUntil(() -> shared.getActiveCount() == 0);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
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
                service = Robolectric.buildService(DownloadService.class).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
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
