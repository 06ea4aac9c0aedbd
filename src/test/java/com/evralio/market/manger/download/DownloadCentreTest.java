/*
 * Robolectric tests of the download centre screen over a finished download of catalog app 8. The
 * first lists the app under a header, deletes it through the confirm dialog, and waits until the
 * provider row and the apk file are gone and the empty view shows. The second installs the package
 * so the task moves among the installing tasks, and checks that the header and title lay out. It
 * then clears the history while the test thread holds the provider's database in a transaction,
 * destroys the screen, and fails if any thread died uncaught.
 */
package com.evralio.market.manger.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.api.HttpClient;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.download.DownloadProvider;
import com.evralio.market.download.Downloads;
import com.evralio.market.mode.App;
import com.evralio.market.threading.ThreadExecutors;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadCentreTest {

    @Before
    public void setUp() throws Exception {
        // Throttle 0 and active Wi-Fi let each download finish without a prompt and at full speed.
        StubServer.start().setThrottle(0);
        Downloads.network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void listsTheDownloadAndDeletesItWithItsFile() throws Exception {
        // The download must reach status 200 before the screen opens so that the screen lists it.
        final App app = HttpClient.get().getDetailById(8).execute().getData();
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).download(app);
        Downloads.awaitStatus(app.url, 200);
        final File apk = new File(DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getTask(app.url).fileName);

        DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.rv);
        // Two children: the group header and the single app row.
        Loopers.idleUntil(() -> list.getChildCount() == 2);
        // The header shows its group's count in parentheses.
        assertEquals("待安装(1)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals(app.title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.img_delete).performClick();
        // btn1 on the confirm dialog carries out the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        // Deletion needs the recorded service starts delivered; status -1 means the provider row
        // is gone.
        Loopers.idleUntil(() -> {
            Downloads.runServices();
            return Downloads.status(app.url) == -1 && !apk.exists();
        });
        Loopers.idleUntil(() -> activity.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertFalse(list.isShown());
    }

    @Test
    public void finishedRowShowsItsNameWithRoomAndClearingItsHistoryOutlivesTheScreen() throws Exception {
        final App app = HttpClient.get().getDetailById(8).execute().getData();
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).download(app);
        Downloads.awaitStatus(app.url, 200);
        // Installing at the catalog's version is what moves the finished download out of the
        // waiting state.
        Downloads.install(app.packageName, app.versionCode);
        // the engine's thread sets the status before it moves the task into the finished map
        Loopers.idleUntil(() -> {
            Downloads.runServices();
            return DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getInstallingTasks().containsKey(app.url);
        });

        // A controller is used instead of setupActivity so the test can pause, stop and destroy
        // the screen later.
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        ViewGroup list = (ViewGroup) controller.get().findViewById(R.id.rv);
        Loopers.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("已完成(1)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.tv_title);
        assertEquals(app.title, title.getText().toString());
        // A positive width shows the title got room in the row's layout.
        assertTrue(title.getWidth() > 0);

        // the clearing waits for the database until the user has left the screen
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        // The provider's private dbHelper is reached by reflection to open the same database the
        // clearing writes to.
        Field helper = DownloadProvider.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        SQLiteDatabase db = ((SQLiteOpenHelper) helper.get(RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("market_ym_downloads").getLocalContentProvider())).getWritableDatabase();
        // A transaction held on the test thread blocks the clearing's database access until
        // endTransaction, so it can only finish after the screen is destroyed.
        db.beginTransaction();
        list.getChildAt(0).findViewById(R.id.clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        controller.pause().stop().destroy();
        db.endTransaction();
        // Waits until the shared cached pool has no active task.
        Loopers.idleUntil(() -> ((ThreadPoolExecutor) ThreadExecutors.cachedThreadPool).getActiveCount() == 0);
        Thread.sleep(100); // a failed task's thread reports it just after it counts as idle
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Any exception a background thread threw during the clearing fails the test here.
        assertNull(crash.get());
    }
}
