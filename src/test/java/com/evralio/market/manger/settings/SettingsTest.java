/*
 * Exercises SettingsActivity rows against the stub server. Rows are found by their title text and
 * switched by clicking. Each switch's effect is checked where it shows: in the stored setting, in
 * whether a downloaded APK survives its install, and in whether an install screen or an update
 * notification appears. Other rows clear Fresco's disk cache after a confirm dialog and run a
 * self-update check that opens UpdateLogActivity. setUp starts the stub with no throttle, reports
 * Wi‑Fi and builds a fresh activity for each test.
 */
package com.evralio.market.manger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.api.HttpClient;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.download.Downloads;
import com.evralio.market.download.notification.NotificationHelper;
import com.evralio.market.manger.settings.widget.NoneSettingItemView;
import com.evralio.market.manger.updae.UpdateLogActivity;
import com.evralio.market.manger.updae.UpgradeInfo;
import com.evralio.market.mode.App;
import com.evralio.market.site.SettingUtils;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start().setThrottle(0);
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(SettingsActivity.class);
    }

    /** The settings row whose title is the given text. */
    private View row(String title) {
        return find(activity.findViewById(R.id.settings_container), title);
    }

    /**
     * Depth-first search that tests a view before its children. The first NoneSettingItemView
     * whose title child matches is returned, so a matching row's own children are never searched;
     * null comes back when no row has that title.
     */
    private static View find(View view, String title) {
        if (view instanceof NoneSettingItemView
                && title.equals(((TextView) view.findViewById(R.id.title)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the app record for softId from the stub server with a synchronous call on the shared
     * client.
     */
    private static App app(int softId) throws Exception {
        return HttpClient.get().getDetailById(softId).execute().getData();
    }

    /** Downloads the app to its end and returns the APK file. */
    private File download(App app) throws Exception {
        // Waits for status 200 on the app's URL, then builds the file from the name the download
        // task recorded.
        DownloadManager.getInstance(context).download(app);
        Downloads.awaitStatus(app.url, 200);
        return new File(DownloadManager.getInstance(context).getTask(app.url).fileName);
    }

    @Test
    public void deleteApkSwitchIsPersistedAndDecidesWhetherTheInstalledApkGoes() throws Exception {
        // The switch starts checked. One click turns it off and writes false under DEL_APK;
        // reading with default true proves the value is stored, not defaulted.
        assertTrue(((CompoundButton) row("安装后删除安装包").findViewById(R.id.switch_btn)).isChecked());
        row("安装后删除安装包").performClick();
        assertFalse(SettingUtils.getSetting(context, SettingUtils.SETTING.DEL_APK, true));
        // A new activity is built, so the unchecked state must come from the stored setting and
        // not from the old view.
        activity = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(((CompoundButton) row("安装后删除安装包").findViewById(R.id.switch_btn)).isChecked());
        App kept = app(9);
        File keptApk = download(kept);
        // With the switch off, the first app is installed and its task reaches status 602; its APK
        // is only checked at the end.
        Downloads.install(kept.packageName, kept.versionCode);
        Downloads.awaitStatus(kept.url, 602);

        // The switch is turned back on before the second app's download.
        row("安装后删除安装包").performClick();
        App deleted = app(10);
        File deletedApk = download(deleted);
        Downloads.install(deleted.packageName, deleted.versionCode);
        // Each poll runs Downloads.runServices before checking the file, and polling ends once the
        // second APK is gone.
        Loopers.idleUntil(() -> {
            Downloads.runServices();
            return !deletedApk.exists();
        });
        // The APK installed while the switch was off must still exist.
        assertTrue(keptApk.exists());
    }

    @Test
    public void installPromptSwitchOffSkipsTheInstallAfterDownload() throws Exception {
        row("下载完成提示").performClick();
        App app = app(11);
        download(app);
        // Waiting until the manager holds no futures means no start can arrive after the null
        // assertion.
        Loopers.idleUntil(() -> DownloadManager.getInstance(context).getFutures().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void updatePromptSwitchDecidesTheUpdateNotification() throws Exception {
        HashMap<String, App> updates = new HashMap<>();
        App app = app(12);
        updates.put(app.packageName, app);
        // One pending update is stored, so the notification call has something to report.
        AppDataManager.getInstance(context).restoreApps(updates);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first click turns the prompt off, as the null check shows. The second turns it back
        // on, and the same call then posts under ID_UPDATE.
        row("应用升级提示").performClick();
        NotificationHelper.getInstance().showUpdateNotification();
        assertNull(shadowOf(nm).getNotification(NotificationHelper.ID_UPDATE));
        row("应用升级提示").performClick();
        NotificationHelper.getInstance().showUpdateNotification();
        assertNotNull(shadowOf(nm).getNotification(NotificationHelper.ID_UPDATE));
    }

    @Test
    public void clearImageCacheEmptiesFrescoCachesAfterConfirm() throws Exception {
        final FileCache cache = ImagePipelineFactory.getInstance().getMainFileCache();
        final CacheKey key = new SimpleCacheKey("http://app.market.example/img/icon1.png");
        // Three bytes are written under the key, so hasKey is true before the clear.
        cache.insert(key, out -> out.write(new byte[]{1, 2, 3}));
        assertTrue(cache.hasKey(key));

        row("清除图片缓存").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定清除图片缓存？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // btn1 confirms and must close the dialog at once; the toast and the key's removal are
        // awaited because they can come later.
        dialog.findViewById(R.id.btn1).performClick();
        assertFalse(dialog.isShowing());
        Loopers.idleUntil(() -> "图片缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        Loopers.idleUntil(() -> !cache.hasKey(key));
    }

    @Test
    public void checkUpdateRowShowsTheSelfUpdateFromTheServer() throws Exception {
        View row = row("检查更新");
        row.performClick();
        // Right after the click, before any idle, the row's img_load indicator shows; it must be
        // hidden again once the check ends.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_load).getVisibility());
        Loopers.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateLogActivity.class.getName(), started.getComponent().getClassName());
        // The stub serves the self update as version code 100.
        assertEquals(100, ((UpgradeInfo) started.getSerializableExtra("info")).getInfo().getVersionCode());
        Loopers.idleUntil(() -> row.findViewById(R.id.img_load).getVisibility() != View.VISIBLE);
    }
}
