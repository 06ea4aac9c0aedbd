/*
 * Drives the management tab of MainActivity under Robolectric, using a stub catalog server, Wi‑Fi
 * as the reported network and a shadowed ActivityManager whose memory reading changes when a
 * background process is killed. setUp seeds one cached foreign process, 1.6 GB free of 4 GB and an
 * older catalog app. It then builds the activity, waits for the start-up update check, switches to
 * the fifth bottom tab and waits for the 60% reading. The tests tap the memory pellet, read row
 * subtitles, open each row's screen and check the analytics event log. One test also reads, by
 * reflection, the data manager's observer list after the activity is destroyed.
 */
package com.evralio.market.manger.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.api.HttpClient;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.download.Downloads;
import com.evralio.market.manger.about.AboutActivity;
import com.evralio.market.manger.download.DownloadActivity;
import com.evralio.market.manger.settings.SettingsActivity;
import com.evralio.market.manger.uninstall.AppUninstallActivity;
import com.evralio.market.manger.updae.UpdateAppActivity;
import com.evralio.market.mode.App;
import com.evralio.market.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ManagementFragmentTest.CleaningActivityManager.class)
public class ManagementFragmentTest {
    /**
     * Bytes in one gigabyte, 2^30, so every memory figure below is in binary units.
     */
    private static final long GB = 1L << 30;

    /** Killing a background process frees memory, as on a device: 4 GB total, 2.4 GB free after. */
    @Implements(ActivityManager.class)
    public static class CleaningActivityManager extends ShadowActivityManager {
        /**
         * The base shadow's handling runs first, then free memory is set to a fixed 2.4 GB of 4
         * GB. Each call sets the same value, so a second kill frees no more than the first.
         * Against setUp's 1.6 GB that is 0.8 GB freed, or 0.8 × 1024 = 819.2 MB, the figure the
         * first test expects in the prompt.
         */
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            setMemoryInfo(memory(2.4));
        }
    }

    private Context context;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    /**
     * Builds a reading with a fixed 4 GB total; availMem is the product truncated to whole bytes,
     * so 1.6 gives 1717986918 bytes.
     */
    private static ActivityManager.MemoryInfo memory(double freeGb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4 * GB;
        info.availMem = (long) (freeGb * GB);
        return info;
    }

    @Before
    public void setUp() throws Exception {
        // Throttle 0 here; the first test raises it to 20000 before the one download it needs to
        // catch while still running.
        StubServer.start().setThrottle(0);
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        MobclickAgent.events.clear();
        context = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, so the preference already holds true when
        // MainActivity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("must_app_shown", true).commit();
        // A cached process of another package; the last test replaces this list with the market's
        // own process alone.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.other.app", 99, new String[]{"com.other.app"});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The cast only works because @Config registers CleaningActivityManager as the shadow.
        // With 1.6 GB free of 4 GB, 2.4 GB is in use, which is the 60% setUp waits for below.
        CleaningActivityManager am = (CleaningActivityManager) shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Collections.singletonList(process));
        am.setMemoryInfo(memory(1.6));
        // An older build of a catalog app is installed, so the start-up update check finds one upgrade.
        install(300);

        // windowFocusChanged(true) after setup() gives the activity window focus, as a shown
        // screen would have.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        // The tab is opened only after the data manager reports download status 1, so the start-up
        // check named above has run first.
        Loopers.idleUntil(() -> AppDataManager.getInstance(context).getDownloadStatus() == 1);
        ((ViewGroup) activity.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        // The null test comes first because tv_progress may not be inflated yet on the first
        // polls.
        Loopers.idleUntil(() -> activity.findViewById(R.id.tv_progress) != null && "60%".equals(text(R.id.tv_progress)));
        // Rows read by subtitle() and clicked in the first test live in this list; rows 1 to 5 are
        // used, row 0 never.
        list = (RecyclerView) activity.findViewById(R.id.rv);
    }

    /**
     * Installs the catalog app at the given version code in the shadow package manager and sends
     * the package-added broadcast a device would send. The first test calls it again with 321 to
     * replace the build at 300.
     */
    private void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chatplanet";
        info.versionName = "3.0";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        Downloads.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, info.packageName);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads by child position, so the row must already be laid out at that index.
     */
    private String subtitle(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_subtitle)).getText().toString();
    }

    @Test
    public void cleansRamAndOpensEachRowWithLiveCounts() throws Exception {
        assertEquals("一键加速", text(R.id.tv_ram_prompt));
        activity.findViewById(R.id.iv_pellet_floating_layer).performClick();
        // Asserted right after the click, before any looper idle, so the "accelerating" text has
        // to be set synchronously.
        assertEquals("正在加速…", text(R.id.tv_ram_prompt));
        Loopers.idleUntil(() -> text(R.id.tv_ram_prompt).startsWith("加速完成"));
        // After the clean, 2.4 GB free leaves 1.6 GB of 4 GB in use, which is 40%.
        assertEquals("40%", text(R.id.tv_progress));
        assertEquals("加速完成，释放了819.20MB内存", text(R.id.tv_ram_prompt));

        // Row 1 counts the single upgrade from setUp's version 300 build; row 2 has no download
        // yet.
        assertEquals("1个应用可升级", subtitle(1));
        assertEquals("暂无下载任务", subtitle(2));
        // Version 321 replaces the older build, after which row 1 must report every app up to
        // date.
        install(321);
        Loopers.idleUntil(() -> "所有应用都是最新版本".equals(subtitle(1)));
        // The throttle goes up before this download so it is caught at status 192 rather than
        // finished, and row 2 can count it as one running download.
        StubServer.start().setThrottle(20000);
        App app = HttpClient.get().getDetailById(8).execute().getData();
        DownloadManager.getInstance(context).download(app);
        Downloads.awaitStatus(app.url, 192);
        Loopers.idleUntil(() -> "1个应用正在下载".equals(subtitle(2)));

        List<Class<? extends Activity>> screens = Arrays.asList(UpdateAppActivity.class, DownloadActivity.class,
                AppUninstallActivity.class, SettingsActivity.class, AboutActivity.class);
        List<String> stats = Arrays.asList("manage_update", "manage_downloadcenter", "manage_uninstall", "manage_setting", "manage_about");
        // Row r maps to index r − 1 of both lists. getNextStartedActivity removes the intent it
        // returns, so each pass reads only the screen its own click started.
        for (int row = 1; row <= screens.size(); row++) {
            list.getChildAt(row).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens.get(row - 1).getName(), started.getComponent().getClassName());
            // The event log was cleared in setUp, so each name must come from the row click in
            // this pass or an earlier one.
            assertTrue(MobclickAgent.events.contains(stats.get(row - 1)));
        }
    }

    @Test
    public void closedScreenIsNoLongerObserved() throws Exception {
        // Runs the lifecycle in order through destroy; the fragment must be gone from the
        // observers by the end of this sequence.
        controller.pause().stop().destroy();
        // observers is declared on DataEvent but read off the AppDataManager singleton, so that
        // singleton is a DataEvent.
        Field observers = DataEvent.class.getDeclaredField("observers");
        observers.setAccessible(true);
        for (Object observer : (List<?>) observers.get(AppDataManager.getInstance(context))) {
            assertFalse(observer instanceof ManagementFragment);
        }
    }

    @Test
    public void anotherCleanWithin30SecondsOnlySaysItIsAlreadyBest() throws Exception {
        activity.findViewById(R.id.iv_pellet_floating_layer).performClick();
        Loopers.idleUntil(() -> text(R.id.tv_ram_prompt).startsWith("加速完成"));
        // The second tap goes to the prompt text, not the pellet. The test waits for the
        // already-best message, and progress must still read the first clean's 40%.
        activity.findViewById(R.id.tv_ram_prompt).performClick();
        Loopers.idleUntil(() -> "刚刚加速过，手机已是最佳状态".equals(text(R.id.tv_ram_prompt)));
        assertEquals("40%", text(R.id.tv_progress));
    }

    @Test
    public void cleanThatFreesNothingSaysThePhoneIsAlreadySmooth() throws Exception {
        // Only the market's own process is left in the list; the prompt must then settle on the
        // ram_0 string.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()})));
        activity.findViewById(R.id.iv_pellet_floating_layer).performClick();
        Loopers.idleUntil(() -> context.getString(R.string.ram_0).equals(text(R.id.tv_ram_prompt)));
    }
}
