/*
 * Tests the market's self update against the stub server, which offers the APK for the market's
 * own package as version code 100. setUp copies that APK in as the running market's code, so the
 * update's signature matches; one test swaps in a differently signed copy so the install is
 * refused. A check starts UpdateLogActivity, and a helper builds it from the captured intent to
 * reach its update_log dialog. Its button then downloads, or installs an already downloaded APK
 * through an ACTION_VIEW intent on the file. A third test sets the running version to 100 to
 * follow the up-to-date path.
 */
package com.evralio.market.manger.updae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.evralio.framework.app.AppContext;
import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.api.HttpClient;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.download.Downloads;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import marketstub.MarketStubServer;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private static final String SELF = "com.yyp.market";

    private MarketStubServer server;
    private Application app;

    /** The running market is signed like the served update (its code path is a copy of it). */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.setThrottle(0);
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        app = RuntimeEnvironment.getApplication();
        runningApk(server.apkFile(SELF));
    }

    @Test
    public void newerMarketShowsTheChangelogAndItsButtonDownloadsAndInstalls() throws Exception {
        // A silent check with no callback still starts UpdateLogActivity when a newer version is
        // served.
        UpdateManager.checkSelfUpdateSilently(null);
        UpdateLogDialog dialog = awaitDialog();
        UpgradeInfo.Info info = info(dialog);
        assertEquals(100, info.getVersionCode());
        assertEquals("1. 下载更稳定\n2. 新增装机必备\n3. 修复已知问题", text(dialog, R.id.tv_content));
        // The button label is the apk_size string formatted with the served file length.
        assertEquals(app.getString(R.string.apk_size, info.getFileLength()), text(dialog, R.id.btn1));

        dialog.getDialog().findViewById(R.id.btn1).performClick();
        // Clicking finishes the activity at once, before the download is awaited.
        assertTrue(dialog.getActivity().isFinishing());
        Downloads.awaitStatus(info.getUrl(), 200);
        File apk = new File(DownloadManager.getInstance(app).getTask(info.getUrl()).fileName);
        // The downloaded file must match the served APK's size exactly.
        assertEquals(Files.size(server.apkFile(SELF)), apk.length());
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void downloadedUpdateInstallsOnlyWhenSignedLikeTheRunningMarket() throws Exception {
        // The update info is fetched directly and the download started with no dialog.
        // awaitStarted then removes the install intent, so later null checks see only new starts.
        UpgradeInfo.Info info = HttpClient.get().checkSelfUpdate().execute().getData().getInfo();
        UpdateManager.startDownload(info);
        Downloads.awaitStatus(info.getUrl(), 200);
        assertEquals(Intent.ACTION_VIEW, awaitStarted().getAction());

        // The running code now carries a different signature from the downloaded APK.
        runningApk(server.otherSignedApk(SELF));
        UpdateManager.checkSelfUpdate(null);
        UpdateLogDialog dialog = awaitDialog();
        // With the APK already downloaded, the button reads 立即安装 instead of a size.
        assertEquals("立即安装", text(dialog, R.id.btn1));
        dialog.getDialog().findViewById(R.id.btn1).performClick();
        // The toast and the empty start queue show the mismatched signature stopped the install.
        assertEquals("文件已损坏，请重新下载!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the matching APK restored, the same downloaded file installs.
        runningApk(server.apkFile(SELF));
        UpdateManager.checkSelfUpdate(null);
        awaitDialog().getDialog().findViewById(R.id.btn1).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(DownloadManager.getInstance(app).getTask(info.getUrl()).fileName)), install.getData());
    }

    @Test
    public void upToDateMarketOpensNothingAndOnlyTheAskedCheckSaysSo() throws Exception {
        // This matches the served version code 100. shouldCheckUpgrade is true before any check
        // and false after the silent one.
        AppContext.versionCode = 100;
        assertTrue(UpdateManager.shouldCheckUpgrade());
        check(false);
        // The silent check ends with no toast; only the asked check shows one, and neither starts
        // an activity.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(UpdateManager.shouldCheckUpgrade());
        check(true);
        assertEquals("已是最新版本!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void check(boolean asked) throws Exception {
        // A one-element array, because the anonymous callback cannot assign a local; only
        // onComplete sets it, so check() waits for a completed check.
        final boolean[] done = {false};
        UpdateManager.SelfUpdateCallback callback = new UpdateManager.SelfUpdateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        };
        if (asked) {
            UpdateManager.checkSelfUpdate(callback);
        } else {
            UpdateManager.checkSelfUpdateSilently(callback);
        }
        Loopers.idleUntil(() -> done[0]);
    }

    /** Waits for the check to start UpdateLogActivity, starts it and returns its dialog. */
    private UpdateLogDialog awaitDialog() throws Exception {
        Intent next = awaitStarted();
        assertEquals(UpdateLogActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the captured intent is
        // replayed into a new activity to get its dialog.
        UpdateLogActivity activity = Robolectric.buildActivity(UpdateLogActivity.class, next).setup().get();
        return (UpdateLogDialog) activity.getSupportFragmentManager().findFragmentByTag("update_log");
    }

    private Intent awaitStarted() throws Exception {
        // peek leaves the intent queued while polling; get then removes it.
        Loopers.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static UpgradeInfo.Info info(UpdateLogDialog dialog) {
        return ((UpgradeInfo) dialog.getActivity().getIntent().getSerializableExtra("info")).getInfo();
    }

    private static String text(UpdateLogDialog dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** Makes apk the running market's own APK (getPackageCodePath). */
    private void runningApk(Path apk) throws Exception {
        // The copy goes to the cache dir under a fixed name and replaces the previous one on each
        // call.
        File own = new File(app.getCacheDir(), "running.apk");
        Files.copy(apk, own.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Both sourceDir and the base context's package info mAppDir are pointed at the copy, the
        // second by reflection on private fields.
        app.getApplicationInfo().sourceDir = own.getPath();
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"), "mAppDir", own.getPath());
    }
}
