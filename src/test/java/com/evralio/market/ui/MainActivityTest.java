/*
 * Robolectric tests that start MainActivity as the launcher does and check its bottom tabs, the
 * must-have apps dialog, notification routing and back handling against StubServer. Before each
 * test the server is started and the Downloads helper is set to a Wi-Fi network. Tests that do not
 * concern the dialog set the "must_app_shown" preference first, so the dialog is left out; the
 * dialog tests look it up as the fragment tagged "must_app". shownFragment finds the page on
 * screen, and the Downloads helper fakes installed packages and reports download statuses by URL.
 */
package com.evralio.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evralio.framework.http.bean.PageListResponse;
import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.Views;
import com.evralio.market.applist.home.GameTabFragment;
import com.evralio.market.applist.ranking.RankingFragment;
import com.evralio.market.applist.recommend.RecommendFragment;
import com.evralio.market.applist.tab.TabFragment;
import com.evralio.market.api.HttpClient;
import com.evralio.market.download.Downloads;
import com.evralio.market.download.notification.NotificationReceiver;
import com.evralio.market.manger.download.DownloadActivity;
import com.evralio.market.manger.updae.UpdateAppActivity;
import com.evralio.market.mode.App;
import com.evralio.market.mustapp.MustAppDialog;
import com.evralio.market.manger.management.ManagementFragment;
import com.yyp.market.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Wi-Fi is the default; the wifi-download test switches to a mobile network before it
        // launches.
        Downloads.network(ConnectivityManager.TYPE_WIFI);
    }

    private static void mustAppShown() {
        // commit writes the flag before the activity is built, so the activity sees it at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("must_app_shown", true).commit();
    }

    /** The manifest's launcher activity, started as the host starts it. */
    private static MainActivity launch() {
        // The intent comes from the package manager, so the activity declared as the launcher in
        // the manifest is the one that must be MainActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // Window focus is given after setup, so every test starts from an activity that has focus.
        return controller.setup().windowFocusChanged(true).get();
    }

    private static View mustAppDialog(final MainActivity activity) throws Exception {
        // The dialog fragment is added after launch, and its view later still, so both must exist
        // before the caller reads from the view.
        Loopers.idleUntil(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("must_app");
            return dialog != null && dialog.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag("must_app").getView();
    }

    /**
     * Gives the first visible fragment or null while none is visible, which the tests wait past.
     */
    private static Fragment shownFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void opensOnTheRecommendTabWithTheServersList() throws Exception {
        mustAppShown();
        final MainActivity activity = launch();
        Loopers.idleUntil(() -> Views.withText(activity.getWindow().getDecorView(), "聊天星球") != null);
        assertTrue(shownFragment(activity) instanceof RecommendFragment);
    }

    @Test
    public void eachBottomTabShowsItsPage() throws Exception {
        mustAppShown();
        MainActivity activity = launch();
        Loopers.idleUntil(() -> shownFragment(activity) != null);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.bottom_view);
        Class<?>[] pages = {RecommendFragment.class, TabFragment.class, GameTabFragment.class,
                RankingFragment.class, ManagementFragment.class};
        // Tabs are clicked from last to first, so each click changes the page, and the recommend
        // tab, shown at start, is only checked after leaving it.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            final Class<?> page = pages[i];
            Loopers.idleUntil(() -> page.isInstance(shownFragment(activity)));
        }
    }

    @Test
    public void manageTabBadgeShowsTheUpgradeCount() throws Exception {
        mustAppShown();
        // One installed package at version 1, older than the catalog, makes the update check
        // report one upgrade, shown on the badge of the fifth tab.
        Downloads.install("com.example.joymusic", 1);
        MainActivity activity = launch();
        final TextView badge = (TextView) ((ViewGroup) activity.findViewById(R.id.bottom_view)).getChildAt(4)
                .findViewById(R.id.countview);
        Loopers.idleUntil(() -> badge.isShown());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void firstStartShowsMustHaveAppsAndInstallAllQueuesTheCheckedOnes() throws Exception {
        View dialog = mustAppDialog(launch());
        GridView grid = (GridView) dialog.findViewById(R.id.app_grid);
        assertEquals(12, grid.getAdapter().getCount());
        // The same list is fetched through HttpClient to learn each app's URL in the order the
        // grid shows it.
        List<App> mustApps = ((PageListResponse<App>) HttpClient.get().getMustAppList("list_zjbb", 50).execute())
                .getData().getList();
        App skipped = mustApps.get(0);
        App queued = mustApps.get(1);
        // Items start checked, so clicking the first one unchecks it: after Install all only the
        // second app gets status 190 and the first has none (-1).
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        dialog.findViewById(R.id.install_all).performClick();
        Loopers.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && DownloadActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(-1, Downloads.status(skipped.url));
        assertEquals(190, Downloads.status(queued.url));
    }

    @Test
    public void mustHaveButtonsNeedACheckedAppAndWifiDownloadWaitsForWifi() throws Exception {
        Downloads.network(ConnectivityManager.TYPE_MOBILE);
        View dialog = mustAppDialog(launch());
        GridView grid = (GridView) dialog.findViewById(R.id.app_grid);
        // Clicking every item unchecks all, which disables both buttons; checking the third again
        // enables Wi-Fi download.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertFalse(dialog.findViewById(R.id.install_all).isEnabled());
        assertFalse(dialog.findViewById(R.id.wifi_download).isEnabled());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(dialog.findViewById(R.id.wifi_download).isEnabled());
        dialog.findViewById(R.id.wifi_download).performClick();
        App app = ((PageListResponse<App>) HttpClient.get().getMustAppList("list_zjbb", 50).execute())
                .getData().getList().get(2);
        // On a mobile network the download of that app is expected to reach status 196, as the
        // test name says, rather than start.
        Downloads.awaitStatus(app.url, 196);
    }

    @Test
    public void aMustHaveAppWhoseSizeIsNoNumberStillShows() throws Exception {
        mustAppShown();
        MainActivity activity = launch();
        List<App> mustApps = ((PageListResponse<App>) HttpClient.get().getMustAppList("list_zjbb", 50).execute())
                .getData().getList();
        // A size that is not a number is set on one app, and the dialog is shown by hand under the
        // same tag; twelve items still means that app is kept in the grid.
        mustApps.get(0).fileLength = "未知";
        MustAppDialog dialog = new MustAppDialog();
        dialog.setApps(mustApps);
        dialog.show(activity.getSupportFragmentManager(), "must_app");
        GridView grid = (GridView) mustAppDialog(activity).findViewById(R.id.app_grid);
        assertEquals(12, grid.getAdapter().getCount());
    }

    @Test
    public void notificationClicksOpenTheDownloadCentreOrTheUpdates() throws Exception {
        mustAppShown();
        // Each pair is a notification action and the screen it should open in the end.
        String[][] routes = {{"action.ym.open.self", DownloadActivity.class.getName()},
                {"action.ym.open.update", UpdateAppActivity.class.getName()}};
        for (String[] route : routes) {
            // The receiver opens MainActivity first; building that activity from the started
            // intent then makes it open the target screen.
            new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(route[0]));
            Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            Robolectric.buildActivity(MainActivity.class, main).setup().windowFocusChanged(true);
            Loopers.idleUntil(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && route[1].equals(next.getComponent().getClassName());
            });
        }
    }

    @Test
    public void backFinishesOnlyWhenPressedTwice() throws Exception {
        mustAppShown();
        MainActivity activity = launch();
        // The first back press only leaves the activity running; a second one right after it
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
