/*
 * Checks the two pager pages of AppUninstallActivity, user apps and system apps. A test
 * application puts one user package and one system package into the shadow package manager before
 * the market's own onCreate runs. Each page's list starts with a "共N款" header row, followed by
 * rows with a name, a version-and-size text and an uninstall button. Tests click that button to
 * get an ACTION_DELETE intent or, for a vanished package, a dialog. They also send removal
 * broadcasts and watch rows and empty views, and check that a destroyed screen leaves no
 * AppListUpdater among the data manager's observers.
 */
package com.evralio.market.manger.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.base.TestMarketApp;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.download.Downloads;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppUninstallTest.DeviceWithApps.class)
public class AppUninstallTest {

    /** The device already holds a user app and a system app when the market's process starts. */
    public static class DeviceWithApps extends TestMarketApp {
        @Override
        public void onCreate() {
            // The installs run before super.onCreate, so both packages already exist when the
            // market application initialises.
            install("com.example.chatplanet", "聊天星球", "v3.2.1", 0);
            install("com.android.settings", "设置", "15", ApplicationInfo.FLAG_SYSTEM);
            super.onCreate();
        }

        /**
         * flags 0 makes a user app and FLAG_SYSTEM a system app. nonLocalizedLabel supplies the
         * name the rows show, and versionCode is left at 0.
         */
        private void install(String packageName, String label, String versionName, int flags) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionName = versionName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            info.applicationInfo.flags = flags;
            shadowOf(getPackageManager()).installPackage(info);
        }
    }

    private ActivityController<AppUninstallActivity> controller;
    private AppUninstallActivity activity;
    private RecyclerView userList;
    private RecyclerView systemList;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(AppUninstallActivity.class).setup();
        activity = controller.get();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        // The pages appear asynchronously, so the test waits for both pager children before taking
        // each page's rv.
        Loopers.idleUntil(() -> pager.getChildCount() == 2);
        userList = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv);
        systemList = (RecyclerView) pager.getChildAt(1).findViewById(R.id.rv);
    }

    /** The text of view id in row of list; row 0 is the "共N款" header. */
    private static String text(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row);
        // id 0 is a sentinel for the header row: its first child is read instead of looking an id
        // up.
        return ((TextView) (id == 0 ? ((ViewGroup) view).getChildAt(0) : view.findViewById(id))).getText().toString();
    }

    /** The user page's row for the package's name. */
    private View userRow(String name) {
        // Starts at 1 to skip the header; returns null when no row bears the name.
        for (int i = 1; i < userList.getChildCount(); i++) {
            if (name.equals(text(userList, i, R.id.tv_name))) {
                return userList.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsUserAndSystemAppsAndUninstallsAUserApp() throws Exception {
        // The user header must read 共2款, while the system page counts and lists only the settings
        // app.
        assertEquals("共2款", text(userList, 0, 0));
        assertEquals("V3.2.1 | .00B", ((TextView) userRow("聊天星球").findViewById(R.id.tv_size)).getText().toString());
        assertEquals("共1款", text(systemList, 0, 0));
        assertEquals("设置", text(systemList, 1, R.id.tv_name));
        // A system app's row keeps its uninstall button GONE.
        assertEquals(View.GONE, systemList.getChildAt(1).findViewById(R.id.btn).getVisibility());
        // The tab strip's first child holds the labels; its second label is the system tab, and
        // clicking it moves the pager to page 1.
        TextView systemTab = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1);
        assertEquals("系统应用", systemTab.getText().toString());
        systemTab.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        userRow("聊天星球").findViewById(R.id.btn).performClick();
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete intent names the row's package through a package: URI.
        assertEquals(Uri.parse("package:com.example.chatplanet"), delete.getData());
    }

    @Test
    public void missingPackageShowsTheDialogAndLeavesTheList() throws Exception {
        // The package leaves the package manager with no broadcast, so the row stays listed until
        // the dialog is dismissed.
        shadowOf(activity.getPackageManager()).removePackage("com.example.chatplanet");
        userRow("聊天星球").findViewById(R.id.btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_no_exists), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After btn0 dismisses the dialog, the header drops to 1 and the row is gone.
        dialog.findViewById(R.id.btn0).performClick();
        Loopers.idleUntil(() -> "共1款".equals(text(userList, 0, 0)));
        assertEquals(null, userRow("聊天星球"));
    }

    @Test
    public void closedScreenIsNoLongerObserved() throws Exception {
        controller.pause().stop().destroy();
        Field observers = DataEvent.class.getDeclaredField("observers");
        observers.setAccessible(true);
        // The private observers list is read off the AppDataManager singleton after destroy; no
        // AppListUpdater may remain.
        for (Object observer : (List<?>) observers.get(AppDataManager.getInstance(RuntimeEnvironment.getApplication()))) {
            assertFalse(observer instanceof AppListUpdater);
        }
    }

    @Test
    public void removedPackageLeavesItsPageAndAnEmptyPageSaysSo() throws Exception {
        // Only the broadcast is sent and the package stays in the package manager. The system page
        // then has no rows, so its list is GONE and the empty view shows no_uninstalled_app.
        Downloads.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.android.settings");
        View page = ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(1);
        Loopers.idleUntil(() -> page.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, systemList.getVisibility());
        assertEquals(activity.getString(R.string.no_uninstalled_app), ((TextView) page.findViewById(R.id.tv_empty_content)).getText().toString());
    }
}
