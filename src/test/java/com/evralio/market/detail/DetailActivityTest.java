/*
 * Robolectric tests of the app detail screen, run against the stub server with Wi-Fi active. setUp
 * opens DetailActivity for catalog id 1 and waits until its bottom bar shows. The tests check the
 * fields shown, the screenshot viewer, the tag chips and the TagListActivity they open, the
 * download button, and the error view for an unknown id. Each wait runs the main looper through
 * Loopers.idleUntil. The only fixed wait is the two-second window in the tag-list test.
 */
package com.evralio.market.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.Views;
import com.evralio.market.api.HttpClient;
import com.evralio.market.download.Downloads;
import com.yyp.market.R;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The 2400dp-tall screen keeps the lower parts of the page inside the window, which is where
 * RecyclerView lays out children such as the screenshot clicked below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DetailActivityTest {
    /**
     * A new one is built in setUp for each test; every test except the unknown-app one acts on it
     * after its details have loaded.
     */
    private DetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // Throttle 0 lets the stub server answer at full speed, so the page loads within the idle
        // loop.
        StubServer.start().setThrottle(0);
        // The download button test needs Wi-Fi active; on mobile data the engine asks first, as
        // the Wi-Fi test in DownloadEngineTest shows.
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        // The _id extra selects the catalog entry, and 1 is the app whose fields the tests below
        // expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("_id", 1);
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The bottom bar shows once the detail request has succeeded; the unknown-app test shows
        // it stays hidden when the request fails.
        Loopers.idleUntil(() -> activity.findViewById(R.id.ll_buttom).isShown());
    }

    /**
     * Casts without checking, so the id must name a TextView in the activity's layout.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppsFields() throws Exception {
        assertEquals("聊天星球", text(R.id.app_name));
        assertEquals("语音文字随心聊，好友就在身边", text(R.id.tv_description));
        assertEquals("3.2.1", text(R.id.tv_version));
        assertEquals("2016-05-10", text(R.id.tv_update));
        assertEquals("星球工作室", text(R.id.tv_author));
        assertTrue(text(R.id.tv_support_system).startsWith("安卓"));
        // containsAll lets the tag row hold other texts besides these three.
        assertTrue(Views.texts(activity.findViewById(R.id.ll_tag)).containsAll(Arrays.asList("聊天", "社交", "交友")));
        // Three screenshots, the same count the viewer test expects as its number of pages.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void aScreenshotOpensTheViewerAtThatImage() throws Exception {
        RecyclerView shots = (RecyclerView) activity.findViewById(R.id.rv);
        // Clicks the second screenshot, index 1, which is the page the viewer must open at.
        shots.getChildAt(1).performClick();
        // The dialog fragment is added later and its view is created later still, so both must
        // exist before the pager is read.
        Loopers.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && ((ImagePagerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView() != null);
        View viewer = ((ImagePagerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Current item 1 matches the child clicked above.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aTagChipOpensItsAppList() throws Exception {
        // Robolectric records the started intent instead of launching it, so the test reads it
        // back and builds the tag list itself.
        Views.withText(activity.findViewById(R.id.ll_tag), "社交").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), intent.getComponent().getClassName());

        TagListActivity tagList = Robolectric.buildActivity(TagListActivity.class, intent).setup().get();
        // The tag name arrives through the intent and is shown as the title; the list then loads
        // later and must come to contain the app.
        assertEquals("社交", ((TextView) tagList.findViewById(R.id.tv_left)).getText().toString());
        Loopers.idleUntil(() -> Views.texts(tagList.findViewById(R.id.content)).contains("聊天星球"));
    }

    @Test
    public void theTagListLoadsItsFirstPageOnceAndShowsItAgainWhenItsViewIsRebuilt() throws Exception {
        // The activity reads its tag from the name extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagListActivity.class).putExtra("name", "社交");
        TagListActivity tagList = Robolectric.buildActivity(TagListActivity.class, intent).setup().get();
        Loopers.idleUntil(() -> Views.texts(tagList.findViewById(R.id.content)).contains("聊天星球"));
        TagAppListFragment list = (TagAppListFragment) tagList.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.getView().findViewById(R.id.lv)).getAdapter();
        // Row count after the first page, kept to compare after a second load.
        int rows = adapter.getItemCount();
        // a second load request, as a tab selection sends, leaves the first page as it is
        list.loadData();
        // No event marks a load that changes nothing, so the looper runs for two seconds of wall
        // time to give any second response a chance to arrive.
        long end = System.currentTimeMillis() + 2000;
        Loopers.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(rows, adapter.getItemCount());
        // the view is rebuilt, as a pager or the back stack does, and shows the same list
        tagList.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        tagList.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        Loopers.idleUntil(() -> Views.texts(tagList.findViewById(R.id.content)).contains("聊天星球"));
    }

    @Test
    public void theDownloadButtonStartsTheDownload() throws Exception {
        activity.findViewById(R.id.btn_downlod).performClick();
        // The test fetches the same detail itself to learn the apk url that the engine keys its
        // row and task by.
        String url = HttpClient.get().getDetailById(1).execute().getData().url;
        // Waits until both the provider row and the engine's task reach status 200.
        Downloads.awaitStatus(url, 200);
        // The detail screen's download records this analytics event name.
        assertTrue(MobclickAgent.events.contains("appdetail_download"));
    }

    @Test
    public void anUnknownAppShowsTheErrorView() throws Exception {
        // Id 999 is not in the stub catalog, so the detail request fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("_id", 999);
        DetailActivity missing = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Loopers.idleUntil(() -> missing.findViewById(R.id.rl_error).isShown());
        // The bottom bar stays hidden once the error view shows.
        assertFalse(missing.findViewById(R.id.ll_buttom).isShown());
    }
}
