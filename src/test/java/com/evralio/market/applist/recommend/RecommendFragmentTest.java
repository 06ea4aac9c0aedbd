/*
 * Checks the list MainActivity opens with, fed by the stub server. It covers the banners and their
 * carousel, a topic placed among the apps, an icon landing in Fresco's disk cache, and the second
 * page appended. It also checks the cached first page shown when there is no network, and the
 * error view and its retry when the server cannot be reached. The last test points http.proxyPort
 * at a closed port and then calls StubServer.start to point it back.
 */
package com.evralio.market.applist.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.Views;
import com.evralio.market.download.Downloads;
import com.evralio.market.ui.MainActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RecommendFragmentTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("must_app_shown", true).commit();
    }

    /**
     * More than 2 items means rows beyond the header and footer have been bound. The list is
     * looked up again after the wait because it may not exist before it.
     */
    private static RecyclerView awaitList(MainActivity activity) throws Exception {
        Loopers.idleUntil(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_listview);
            return list != null && list.getAdapter().getItemCount() > 2;
        });
        return (RecyclerView) activity.findViewById(R.id.rv_listview);
    }

    @Test
    public void showsBannersTopicsAndAppsAndAppendsTheNextPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        RecyclerView list = awaitList(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_banner).getVisibility());
        // Three indicator buttons, one for each banner the stub sends.
        assertEquals(3, ((RadioGroup) activity.findViewById(R.id.indicator)).getChildCount());
        // the carousel turns every 6 s
        ViewPager banners = (ViewPager) activity.findViewById(R.id.view_pager);
        int shown = banners.getCurrentItem();
        // Moves Robolectric's clock forward exactly 6 s, so the carousel should step exactly once,
        // from shown to shown + 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown + 1, banners.getCurrentItem());
        List<String> texts = Views.texts(list);
        // four apps, then a topic in the fifth slot, then the next apps
        int topic = texts.indexOf("装机必备软件");
        assertTrue(texts.toString(), texts.indexOf("消除乐园") < topic && topic < texts.indexOf("悦听音乐"));
        // the first app's icon gets its image from the stand-in (Robolectric's legacy graphics
        // can't decode it, so the check is the image pipeline's disk cache)
        Uri iconUri = Uri.parse("http://app.market.example/img/icon_1.png");
        Loopers.idleUntil(() -> Fresco.getImagePipeline().isInDiskCacheSync(iconUri));

        // the whole first page fits on this screen, so binding its last row asks for page 2:
        // header + 10 apps + 2 topics + 4 apps + footer
        Loopers.idleUntil(() -> list.getAdapter().getItemCount() == 18);
        // Out of 18 items, position 17 is the footer, so 16 is the last app row. Binding it brings
        // page 2's last app into view.
        list.scrollToPosition(16);
        Loopers.idleUntil(() -> Views.texts(list).contains("开心农场主"));
    }

    @Test
    public void offlineShowsTheCachedFirstPage() throws Exception {
        // The controller is kept so the online activity can be torn down before the offline one is
        // built.
        ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        awaitList(online.get());
        // Waits until recommend_time has been written, so that a cached first page exists before
        // the network goes away.
        Loopers.idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("recommend_f", Context.MODE_PRIVATE)
                .contains("recommend_time"));
        online.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        RecyclerView list = awaitList(offline);
        // The count is the header, 10 apps, 2 topics and the footer, which makes 14. That is the
        // cached first page alone, with no second page appended (the online count with page 2 is
        // 18).
        assertEquals(14, list.getAdapter().getItemCount());
        assertTrue(Views.texts(list).contains("聊天星球"));
    }

    @Test
    public void aFailedFirstPageShowsTheErrorViewAndRetryLoadsIt() throws Exception {
        int closed;
        // Opening and then closing a server socket yields a port that nothing listens on. With the
        // proxy pointed there, every request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        Loopers.idleUntil(() -> activity.findViewById(R.id.rl_error) != null && activity.findViewById(R.id.rl_error).isShown());

        // StubServer.start sets http.proxyPort back to the running server, so the retry reaches
        // it.
        StubServer.start();
        activity.findViewById(R.id.btn_error_retry).performClick();
        RecyclerView list = awaitList(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_error).getVisibility());
        assertTrue(Views.texts(list).contains("聊天星球"));
    }
}
