/*
 * Robolectric tests of the about screen and the two settings pages it links to, with the stub
 * server answering the update check. One test reads the version line, follows the site link and
 * the licence and user-plan buttons, and runs an update check whose result reaches the update log.
 * Another makes the running version equal the served one to get the up-to-date toast, then removes
 * the network to get the failure toast. The last checks the user-plan checkbox and the asset pages
 * that both activities load.
 */
package com.evralio.market.manger.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.base.MarketApp;
import com.evralio.market.download.Downloads;
import com.evralio.market.manger.settings.UsageAgreementActivity;
import com.evralio.market.manger.settings.UserPlanActivity;
import com.evralio.market.manger.updae.UpdateLogActivity;
import com.evralio.market.manger.updae.UpgradeInfo;
import com.evralio.market.site.SettingUtils;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        // A new screen for each test, after Wi-Fi is set active, so that the update check can go
        // out.
        activity = Robolectric.setupActivity(AboutActivity.class);
    }

    /**
     * Each call consumes the next recorded start, so calls must follow the order of the clicks;
     * null means nothing more was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheVersionOpensItsLinksAndChecksForUpdate() throws Exception {
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertTrue(((TextView) activity.findViewById(R.id.version_info)).getText().toString()
                .startsWith(MarketApp.appName + " V" + version));

        // The site link is a ClickableSpan inside the text, not a view, so the first span's
        // onClick is called directly with the text view.
        Spanned official = (Spanned) ((TextView) activity.findViewById(R.id.official_info)).getText();
        official.getSpans(0, official.length(), ClickableSpan.class)[0].onClick(activity.findViewById(R.id.official_info));
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.market.example"), site.getData());

        activity.findViewById(R.id.go_to_license).performClick();
        assertEquals(UsageAgreementActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.go_to_userplan).performClick();
        assertEquals(UserPlanActivity.class.getName(), nextStarted().getComponent().getClassName());

        View spinner = activity.findViewById(R.id.iv_new_version);
        activity.findViewById(R.id.check_update).performClick();
        // The spinner shows right after the click, before the response arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // It hides once the response is handled; by then the update log screen has been started.
        Loopers.idleUntil(() -> spinner.getVisibility() != View.VISIBLE);
        Intent update = nextStarted();
        assertEquals(UpdateLogActivity.class.getName(), update.getComponent().getClassName());
        // The upgrade info passed along carries the served versionCode 100.
        assertEquals(100, ((UpgradeInfo) update.getSerializableExtra("info")).getInfo().getVersionCode());
    }

    @Test
    public void checkUpdateTellsWhenUpToDateAndWhenOffline() throws Exception {
        int running = MarketApp.versionCode;
        // With the running version set to the served 100, the check finds nothing newer. The
        // static value is restored in finally so it does not leak into later tests.
        MarketApp.versionCode = 100;
        try {
            activity.findViewById(R.id.check_update).performClick();
            Loopers.idleUntil(() -> "已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            MarketApp.versionCode = running;
        }
        // An up-to-date result starts no activity.
        assertNull(nextStarted());

        // With no active network, the failure toast is read right after the click with no looper
        // wait.
        shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.check_update).performClick();
        assertEquals(activity.getString(R.string.show_status_too_many_retires), ShadowToast.getTextOfLatestToast());
        // After the failed check the spinner is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_new_version).getVisibility());
    }

    @Test
    public void userPlanAndUsageAgreementShowTheirPages() throws Exception {
        UserPlanActivity plan = Robolectric.setupActivity(UserPlanActivity.class);
        assertEquals("file:///android_asset/user_plan.html", shadowOf((WebView) plan.findViewById(R.id.webview)).getLastLoadedUrl());
        CheckBox join = (CheckBox) plan.findViewById(R.id.cb_checkbox);
        assertTrue(join.isChecked());
        join.performClick();
        // The default passed is true, so reading false proves that the click wrote the setting.
        assertFalse(SettingUtils.getSetting(plan, SettingUtils.SETTING.USER_PLAN, true));

        UsageAgreementActivity agreement = Robolectric.setupActivity(UsageAgreementActivity.class);
        assertEquals("使用协议", ((TextView) agreement.findViewById(R.id.tv_left)).getText().toString());
        // The title and the page are fixed by the activity itself, with no extras in the intent.
        assertEquals("file:///android_asset/usage_agreement.html", shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
