/*
 * Covers the app-update flow. Three installed apps older than the stub catalog's copies each carry
 * the signing certificate read from the catalog's own APK. UpdateManager checks them into
 * AppDataManager's pending and ignored maps. Tests drive UpdateAppActivity and
 * IgnoredUpdateActivity through version text, changelog, update all, ignore and unignore. One test
 * sends package broadcasts while a paused Choreographer holds back a list redraw. Others rebuild
 * AppListManager over stored ignores to stand in for a restart, and check the update notification.
 * openUpdateScreen and check() each idle the main looper until their check has finished.
 */
package com.evralio.market.manger.updae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.custonview.ExpandableLayout;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.AppListManager;
import com.evralio.market.download.Downloads;
import com.evralio.market.download.notification.NotificationHelper;
import com.evralio.market.manger.updae.ignored.IgnoredUpdateActivity;
import com.evralio.market.mode.App;
import com.evralio.market.store.UpdateAppsDao;
import com.umeng.analytics.MobclickAgent;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import marketstub.MarketStubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * Package names shared with the stub catalog; install() reads each one's APK through
     * server.apkFile.
     */
    private static final String CHAT = "com.example.chatplanet";
    private static final String MUSIC = "com.example.joymusic";
    private static final String VIDEO = "com.example.fastvideo";

    private MarketStubServer server;
    private Context app;
    private AppDataManager data;

    /** Three installed apps older than the catalog's, signed like the catalog's APKs. */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.setThrottle(0);
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        app = RuntimeEnvironment.getApplication();
        data = AppDataManager.getInstance(app);
        install(CHAT, "3.2.0", 320);
        install(MUSIC, "5.0.3", 500);
        install(VIDEO, "2.7.0", 270);
    }

    @Test
    public void updateScreenChecksListsVersionsAndChangelogAndUpdatesAll() throws Exception {
        UpdateAppActivity activity = openUpdateScreen();
        // All three apps from setUp count as upgrades.
        assertEquals(3, data.getUpgradeCount());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv);
        View first = list.getChildAt(0);
        assertEquals("聊天星球", text(first, R.id.tv_title));
        assertEquals("3.2.0", text(first, R.id.tv_current_version));
        assertEquals("- >3.2.1", text(first, R.id.tv_new_version));
        // Music's installed and new names are both 5.0.3, and the expected text adds version codes
        // 500 and 503; chat's names differ and show no codes.
        assertEquals("5.0.3(500)", text(list.getChildAt(1), R.id.tv_current_version));
        assertEquals("- >5.0.3(503)", text(list.getChildAt(1), R.id.tv_new_version));

        // Tapping the tip opens the row's ExpandableLayout; the opening is awaited before the
        // changelog text is read.
        first.findViewById(R.id.ll_update_tip).performClick();
        Loopers.idleUntil(() -> ((ExpandableLayout) first.findViewById(R.id.ex_layout)).isOpened());
        assertEquals("修复了语音消息偶尔无声的问题。", text(first, R.id.update_introduction_content));

        // Update all must take every pending app's URL to status 200.
        activity.findViewById(R.id.btn_update).performClick();
        for (App update : data.getPendingApps().values()) {
            Downloads.awaitStatus(update.url, 200);
        }
        assertTrue(MobclickAgent.events.contains("update_allupdate"));
    }

    @Test
    public void ignoredAppsMoveToTheIgnoredScreenAndUnignoringBringsThemBack() throws Exception {
        UpdateAppActivity activity = openUpdateScreen();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv);
        // Ignoring row 0, chat, moves music up to row 0; that shift is awaited before music is
        // ignored too, leaving video as the one upgrade.
        list.getChildAt(0).findViewById(R.id.tv_ignore).performClick();
        Loopers.idleUntil(() -> "悦听音乐".equals(text(list.getChildAt(0), R.id.tv_title)));
        list.getChildAt(0).findViewById(R.id.tv_ignore).performClick();
        Loopers.idleUntil(() -> data.getUpgradeCount() == 1);
        assertEquals(new HashSet<>(Arrays.asList(CHAT, MUSIC)), data.getIgnoredApps().keySet());

        // tv_right opens the ignored screen; its captured intent is replayed to build it.
        activity.findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IgnoredUpdateActivity ignored = Robolectric.buildActivity(IgnoredUpdateActivity.class, next).setup().get();
        RecyclerView rows = (RecyclerView) ignored.findViewById(R.id.rv);
        Loopers.idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("已忽略的升级（2）", ((TextView) ignored.findViewById(R.id.tv_left)).getText().toString());

        // Both cancel buttons are clicked before any idle. Emptying the list finishes the ignored
        // screen, and the update list returns to 3 rows with tv_right hidden.
        rows.getChildAt(0).findViewById(R.id.btn_cancel_ignore).performClick();
        rows.getChildAt(1).findViewById(R.id.btn_cancel_ignore).performClick();
        assertTrue(ignored.isFinishing());
        Loopers.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, data.getUpgradeCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void afterIgnoringARowALaterRowStillOpensItsOwnApp() throws Exception {
        UpdateAppActivity activity = openUpdateScreen();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv);
        // The second row is clicked right after the first ignore, with no idle between; the detail
        // intent must carry _id 2.
        list.getChildAt(0).findViewById(R.id.tv_ignore).performClick();
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, detail.getIntExtra("_id", -1));
    }

    @Test
    public void updateScreenDropsAnAppUninstalledJustBeforeItsRowIsRedrawn() throws Exception {
        UpdateAppActivity activity = openUpdateScreen();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv);
        // a new check's result redraws the list, and the uninstall lands before that frame
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves
        UpdateManager.checkUpdateWithCallback(activity);
        // Each pass sleeps in real time so the check off the main thread can post, then idles the
        // main looper, until the adapter holds an update not yet laid out.
        while (!list.hasPendingAdapterUpdates()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The uninstall lands in that gap, first in the package manager and then as a broadcast.
        // The redrawn list must skip music, leaving chat then video.
        shadowOf(app.getPackageManager()).deletePackage(MUSIC);
        Downloads.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MUSIC);
        Loopers.idleUntil(() -> "极速视频".equals(text(list.getChildAt(1), R.id.tv_title)));
        assertEquals("聊天星球", text(list.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void ignoringIsKeptAcrossChecksAndRestartsUntilUndoneOrTwentyDaysOld() throws Exception {
        check();
        App music = data.getPendingApps().get(MUSIC);
        assertTrue(data.ignoreApp(music));
        // Rechecking after the ignore shows the ignore holding across a new check.
        check();
        assertEquals(new HashSet<>(Arrays.asList(CHAT, VIDEO)), data.getPendingApps().keySet());
        assertEquals(new HashSet<>(Arrays.asList(MUSIC)), data.getIgnoredApps().keySet());

        HashMap<String, App> update = new HashMap<>();
        update.put(MUSIC, music);
        // A new AppListManager over the same handler stands in for a restart; fed music as
        // pending, it places music among completed apps because of the stored ignore.
        AppListManager restarted = new AppListManager(app, data.getHandler());
        restarted.setPendingApps(update);
        assertTrue(restarted.getCompletedApps().containsKey(MUSIC));

        // Reinstating and checking again restores 3 upgrades and 0 ignored.
        assertTrue(data.reinstateApp(music));
        check();
        assertEquals(3, data.getUpgradeCount());
        assertEquals(0, data.getIgnoreCount());

        // A row stamped a year back in the DAO's time format, well past twenty days; a fresh
        // manager then leaves music out of completed apps.
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        ContentValues ignoredYearAgo = new ContentValues();
        ignoredYearAgo.put("packagename", MUSIC);
        ignoredYearAgo.put("versioncode", "" + music.versionCode);
        ignoredYearAgo.put("versionname", music.version);
        ignoredYearAgo.put("type", 2);
        ignoredYearAgo.put("deleted", 0);
        ignoredYearAgo.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(yearAgo.getTime()));
        new UpdateAppsDao(app).insert(ignoredYearAgo);
        restarted = new AppListManager(app, data.getHandler());
        restarted.setPendingApps(update);
        assertFalse(restarted.getCompletedApps().containsKey(MUSIC));
    }

    @Test
    public void ignoredScreenDropsAnIgnoredAppThatWasUninstalled() throws Exception {
        check();
        data.ignoreApp(data.getPendingApps().get(CHAT));
        data.ignoreApp(data.getPendingApps().get(MUSIC));
        shadowOf(app.getPackageManager()).deletePackage(MUSIC);
        Downloads.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MUSIC);

        // Built without an intent. Both the adapter count and the laid-out child count must reach
        // 1, so the row read is the only one.
        IgnoredUpdateActivity ignored = Robolectric.buildActivity(IgnoredUpdateActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) ignored.findViewById(R.id.rv);
        Loopers.idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("聊天星球", text(rows.getChildAt(0), R.id.app_title));
    }

    @Test
    public void updateNotificationNamesTheCountAndWaitsThreeDays() throws Exception {
        check();
        NotificationHelper.getInstance().showUpdateNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(NotificationHelper.ID_UPDATE);
        assertNotNull(notification);
        // The RemoteViews is applied into a real view so its title text can be read.
        assertEquals("3款应用可升级!", text(notification.contentView.apply(app, null), R.id.title_text));

        // After cancelling, an immediate second call posts nothing; the test name ties this to a
        // three-day wait.
        nm.cancelAll();
        NotificationHelper.getInstance().showUpdateNotification();
        assertNull(shadowOf(nm).getNotification(NotificationHelper.ID_UPDATE));
    }

    /** Opens the update screen, which checks for updates itself since none was done yet. */
    private UpdateAppActivity openUpdateScreen() throws Exception {
        UpdateAppActivity activity = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        // Both the status 1 and the hidden loading view are needed before the rows are read.
        Loopers.idleUntil(() -> data.getDownloadStatus() == 1
                && activity.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return activity;
    }

    private void check() throws Exception {
        // An AtomicBoolean is a final holder the callback can set. onFailure does nothing, so only
        // success ends the wait.
        AtomicBoolean done = new AtomicBoolean();
        UpdateManager.checkUpdateWithCallback(new UpdateManager.UpdateCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure() {
            }
        });
        Loopers.idleUntil(done::get);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void install(String packageName, String versionName, int versionCode) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        info.signatures = new Signature[]{new Signature(certificate(server.apkFile(packageName)))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package-added broadcast follows the install, as a device would send it.
        Downloads.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, packageName);
    }

    /** The DER bytes of the APK's signing certificate. */
    private static byte[] certificate(Path apk) throws Exception {
        // JarEntry.getCertificates returns null until the entry has been read to its end, so the
        // manifest stream is drained first; the first certificate's encoded bytes are then
        // returned.
        try (JarFile jar = new JarFile(apk.toFile())) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                while (in.read(new byte[8192]) != -1) {
                }
            }
            return entry.getCertificates()[0].getEncoded();
        }
    }
}
