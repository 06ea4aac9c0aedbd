/*
 * Robolectric tests of the download engine, with catalog apps fetched from the stub server by soft
 * id. A download is started through a bound button, DownloadManager.download or downloadApps.
 * Downloads.awaitStatus then delivers the recorded service starts and runs the main looper until
 * the provider row and the engine's task reach a status. The cases cover a full fetch with its
 * install intent and notification, pause and resume, certificate checks, batch queuing, the
 * content providers, waiting for Wi-Fi, and package add and remove broadcasts. setUp resets the
 * throttle and the network, and opens DownloadActivity to host dialogs and view tags.
 */
package com.evralio.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.api.HttpClient;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.ex.SignatureErrorActivity;
import com.evralio.market.manger.download.DownloadActivity;
import com.evralio.market.mode.App;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.util.ViewTagUtils;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.umeng.analytics.MobclickAgent;

import marketstub.MarketStubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * A shared stub server. Tests that change its throttle or a certificate digest set it back,
     * and setUp resets the throttle again.
     */
    private MarketStubServer server;
    /**
     * DownloadActivity hosts the buttons and dialogs, and its context reaches the package manager
     * and notification manager.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.setThrottle(0);
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        activity = Robolectric.setupActivity(DownloadActivity.class);
    }

    /**
     * Runs the detail request synchronously on the test thread; each test uses its own soft id, so
     * tests do not share a download row.
     */
    private static App app(int softId) throws Exception {
        return HttpClient.get().getDetailById(softId).execute().getData();
    }

    /**
     * Builds a plain TextView that acts as a download button: the app goes under download_item,
     * the activity goes under hold_activty through ViewTagUtils, and DownloadManager binds the
     * click listener, which reads both tags.
     */
    private TextView button(App app) {
        TextView button = new TextView(activity);
        button.setText(R.string.app_download);
        button.setTag(R.id.download_item, app);
        ViewTagUtils.setTag(button, R.id.hold_activty, activity);
        DownloadManager.getInstance(activity).bindClickListener(button);
        return button;
    }

    @Test
    public void downloadButtonFetchesTheApkAndOffersTheInstall() throws Exception {
        App app = app(2);
        TextView button = button(app);
        // The push_event tag carries the analytics event name that the click records.
        button.setTag(R.id.push_event, PushEvent.buildEvent("main_list_download"));
        button.performClick();
        Downloads.awaitStatus(app.url, 200);
        assertTrue(MobclickAgent.events.contains("main_list_download"));

        // The task's fileName is the path the engine wrote to; its length must equal the size of
        // the apk the server serves.
        File apk = new File(DownloadManager.getInstance(activity).getTask(app.url).fileName);
        assertEquals(Files.size(server.apkFile(app.packageName)), apk.length());
        // A finished download starts an ACTION_VIEW intent on the apk file, offering the install.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(4));
    }

    @Test
    public void pausedDownloadResumesTheSameFileWithARangeRequest() throws Exception {
        final App app = app(3);
        final DownloadManager manager = DownloadManager.getInstance(activity);
        // A large throttle slows the transfer so that the test can click again partway through.
        server.setThrottle(300000);
        TextView button = button(app);
        button.performClick();
        // The engine only moves as the recorded service starts are delivered, so each poll
        // delivers them before reading progress; more than 100000 bytes means the pause lands
        // mid-file.
        Loopers.idleUntil(() -> {
            Downloads.runServices();
            DownloadInfo task = manager.getTask(app.url);
            return task != null && task.currentBytes > 100000;
        });
        // The second click on the same button stops the transfer, and the row and task settle at
        // status 193.
        button.performClick();
        Downloads.awaitStatus(app.url, 193);
        // Waiting until no transfer future remains means the file has stopped growing before its
        // length is read.
        Loopers.idleUntil(() -> manager.getFutures().isEmpty());
        File apk = new File(manager.getTask(app.url).fileName);
        long partial = apk.length();
        long whole = Files.size(server.apkFile(app.packageName));
        // A length strictly between zero and the whole size proves the stop came partway through.
        assertTrue(partial > 0 && partial < whole);

        server.setThrottle(0);
        button.performClick();
        Downloads.awaitStatus(app.url, 200);
        assertEquals(whole, apk.length());
        // The server must have logged a Range header that starts at the partial length, e.g.
        // bytes=123456- for a 123456-byte file, so the engine resumed instead of starting over.
        assertTrue(server.apkRanges().contains("bytes=" + partial + "-"));
    }

    @Test
    public void apkSignedWithAnotherCertificateEndsInTheSignatureError() throws Exception {
        App app = app(4);
        // An installed version one lower, with a different certificate from the catalog's, makes
        // this download an update whose signature does not match.
        install(app.packageName, app.versionCode - 1);
        button(app).performClick();
        Downloads.awaitStatus(app.url, 200);

        // The signature error screen is started instead of the install intent, with the app's
        // title as its extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignatureErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.title, next.getStringExtra("key_app_name"));
        assertEquals(1, DownloadManager.getInstance(activity).getTask(app.url).signatureErrorCode);
    }

    @Test
    public void freshInstallWhoseCertificateIsNotTheCatalogsIsFetchedAgainThenDropped() throws Exception {
        String packageName = "com.example.phoneclean";
        // The digest is saved before it is changed and is restored in finally, so later tests see
        // the catalog as it was.
        String md5 = server.certMd5(packageName);
        server.setCertMd5(packageName, "00000000000000000000000000000000");
        try {
            final App app = app(5);
            // Counts the apk requests logged before the click, so the wait below counts only the
            // new ones.
            final int fetched = server.apkRanges().size();
            button(app).performClick();
            Loopers.idleUntil(() -> {
                Downloads.runServices();
                // Ends when the apk has been requested twice more and both the row (status -1) and
                // the task are gone.
                return server.apkRanges().size() == fetched + 2 && Downloads.status(app.url) == -1
                        && DownloadManager.getInstance(activity).getTask(app.url) == null;
            });
        } finally {
            server.setCertMd5(packageName, md5);
        }
        // Neither an install screen nor an error screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void batchDownloadQueuesAppsThatAreNotInstalled() throws Exception {
        App first = app(8);
        App second = app(9);
        // Neither app is installed in this test, so both are queued and both must finish.
        DownloadManager.getInstance(activity).downloadApps(activity, first, second);
        Downloads.awaitStatus(first.url, 200);
        Downloads.awaitStatus(second.url, 200);
    }

    /** Each provider acts on the row its uri names, and the download provider takes its uri without an id. */
    @Test
    public void providersActOnTheRowsTheirUrisName() throws Exception {
        // The download must finish first so the download provider holds a row whose id the update
        // can name.
        App app = app(10);
        DownloadManager.getInstance(activity).download(app);
        Downloads.awaitStatus(app.url, 200);
        ContentResolver resolver = activity.getContentResolver();
        ContentValues description = new ContentValues();
        description.put("description", "");
        String rowId = String.valueOf(DownloadManager.getInstance(activity).getTask(app.url).rowId);
        // The selection argument is the task's rowId, so a count of 1 shows the update reached
        // only that row.
        assertEquals(1, resolver.update(DownloadContract.Downloads.cancelAllDownloadsUri, description, "_id = ?", new String[]{rowId}));

        ContentValues report = new ContentValues();
        report.put("type", 1);
        // Two report rows are inserted with the same values; the uri returned for the first names
        // that row alone.
        Uri first = resolver.insert(DownloadReportProvider.CONTENT_URI, report);
        resolver.insert(DownloadReportProvider.CONTENT_URI, report);
        final AtomicBoolean changed = new AtomicBoolean();
        // Registered after both inserts, so the flag is set by the change notification of the
        // update below.
        resolver.registerContentObserver(DownloadReportProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed.set(true);
            }
        });
        ContentValues reported = new ContentValues();
        reported.put("reported", 1);
        // Updating through the row's own uri changes one row, although two rows hold the same
        // values.
        assertEquals(1, resolver.update(first, reported, null, null));
        Loopers.idleUntil(changed::get);
        // Querying through the same uri finds only that row, and deleting through it removes one
        // row.
        try (Cursor cursor = resolver.query(first, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, resolver.delete(first, null, null));
    }

    @Test
    public void downloadWaitingForWifiStartsWhenWifiConnects() throws Exception {
        App app = app(6);
        // On mobile data the click opens a dialog, and btn0 leaves the download waiting at status
        // 196.
        Downloads.network(ConnectivityManager.TYPE_MOBILE);
        button(app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn0).performClick();
        Downloads.awaitStatus(app.url, 196);

        Downloads.network(ConnectivityManager.TYPE_WIFI);
        // Changing the shadow network alone is not seen by the engine; the connectivity broadcast
        // makes it start the waiting download.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Downloads.awaitStatus(app.url, 200);
    }

    @Test
    public void installedAndRemovedPackagesUpdateTheListsCountsAndReports() throws Exception {
        AppDataManager data = AppDataManager.getInstance(activity);
        final App app = app(7);
        HashMap<String, App> updates = new HashMap<>();
        updates.put(app.packageName, app);
        // Installing one version below the catalog's makes the catalog app an upgrade, which is
        // counted once restoreApps has the catalog entry.
        install(app.packageName, app.versionCode - 1);
        assertTrue(data.isInstalled(app.packageName));
        assertTrue(data.getUserApps().containsKey(app.packageName));
        data.restoreApps(updates);
        assertEquals(1, data.getUpgradeCount());

        DownloadManager.getInstance(activity).download(app);
        Downloads.awaitStatus(app.url, 200);
        // Installing the catalog version after the download moves the row to status 602, clears
        // the upgrade count and lists the task among the installing tasks.
        install(app.packageName, app.versionCode);
        Downloads.awaitStatus(app.url, 602);
        assertEquals(0, data.getUpgradeCount());
        assertTrue(DownloadManager.getInstance(activity).getInstallingTasks().containsKey(app.url));
        // Reports reach the server in the background, so the loop waits for types 1, 2 and 4 to
        // appear for this soft id.
        Loopers.idleUntil(() -> reported(app.softId).containsAll(Arrays.asList("1", "2", "4")));

        // Removal reaches the data manager through the same manifest receivers, and the package
        // leaves both the installed check and the user apps.
        Downloads.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, app.packageName);
        assertFalse(data.isInstalled(app.packageName));
        assertFalse(data.getUserApps().containsKey(app.packageName));
    }

    /**
     * Collects, in log order, the downStatus of each logged report whose softId matches; with no
     * reports it returns an empty list.
     */
    private List<String> reported(int softId) {
        List<String> types = new ArrayList<>();
        for (Map<String, String> report : server.downLogs()) {
            if (String.valueOf(softId).equals(report.get("softId"))) {
                types.add(report.get("downStatus"));
            }
        }
        return types;
    }

    /** Installs the package (signed with another certificate than the catalog's) and tells the app. */
    private void install(String packageName, int versionCode) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Unlike Downloads.install, this sets a signature, so the installed package has a
        // certificate to compare with the downloaded apk's.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        Downloads.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, packageName);
        // Waits for the exact version and not just the package, which matters when a lower version
        // was installed earlier, as in the upgrade test.
        Loopers.idleUntil(() -> AppDataManager.getInstance(activity).getInstalledApp(packageName) != null
                && AppDataManager.getInstance(activity).getInstalledApp(packageName).versionCode == versionCode);
    }
}
