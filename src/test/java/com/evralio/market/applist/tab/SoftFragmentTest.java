/*
 * Opens the second bottom tab of MainActivity and checks the list the stub server returns. It then
 * checks where the two icon banners lead: sv1 to DetailActivity for app 2, and sv2 to
 * TopicActivity for topic 2. Robolectric records each started intent instead of launching the
 * activity, so the test reads the intents back from the application's shadow.
 */
package com.evralio.market.applist.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.Views;
import com.evralio.market.applist.subject.TopicActivity;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.download.Downloads;
import com.evralio.market.ui.MainActivity;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SoftFragmentTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("must_app_shown", true).commit();
    }

    @Test
    public void softPicksShowTheIconBannersAndTheList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        Loopers.idleUntil(() -> activity.findViewById(R.id.rv_listview) != null);
        ((ViewGroup) activity.findViewById(R.id.bottom_view)).getChildAt(1).performClick();
        // sv1 being shown means the banner row at the top of the list has been bound.
        Loopers.idleUntil(() -> activity.findViewById(R.id.sv1) != null && activity.findViewById(R.id.sv1).isShown());

        // The banner's grandparent is the RecyclerView, so the texts are read across the whole
        // list and not just the banner row.
        RecyclerView list = (RecyclerView) ((View) activity.findViewById(R.id.sv1).getParent()).getParent();
        assertTrue(Views.texts(list).containsAll(java.util.Arrays.asList("聊天星球", "悦听音乐", "每日新闻")));

        // the banners: an app detail, then a topic
        activity.findViewById(R.id.sv1).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the second
        // banner's intent.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check, since -1 can never equal 2.
        assertEquals(2, detail.getIntExtra("_id", -1));
        activity.findViewById(R.id.sv2).performClick();
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra(TopicActivity.TOP_ID_KEY, -1));
    }
}
