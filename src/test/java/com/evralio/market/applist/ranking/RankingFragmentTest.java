/*
 * Opens the fourth bottom tab of MainActivity and checks the ranking list the stub server returns.
 * The first three apps sit in a header (rl_root), and rows carry on from rank 4. A second page of
 * 10 is appended, and after it the footer_no_more footer shows.
 */
package com.evralio.market.applist.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.Views;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RankingFragmentTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("must_app_shown", true).commit();
    }

    @Test
    public void rankingListsTheTopThreeInItsHeaderAndTheRestRankedAndPaged() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        Loopers.idleUntil(() -> activity.findViewById(R.id.rv_listview) != null);
        ((ViewGroup) activity.findViewById(R.id.bottom_view)).getChildAt(3).performClick();
        Loopers.idleUntil(() -> activity.findViewById(R.id.rl_root) != null && activity.findViewById(R.id.rl_root).isShown());

        // the first ranking (list_top): 聊天星球, 星际战场, 悦听音乐 on the podium, the first in the middle
        View header = activity.findViewById(R.id.rl_root);
        List<String> podium = Views.texts(header);
        // Views.texts walks the children in order, so the index order of the names is their
        // left-to-right order in the header.
        assertTrue(podium.toString(), podium.indexOf("星际战场") < podium.indexOf("聊天星球")
                && podium.indexOf("聊天星球") < podium.indexOf("悦听音乐"));

        // the list goes on from rank 4
        RecyclerView list = (RecyclerView) header.getParent();
        // Child 0 of the list is the header, so child 1 is the first ordinary row, which shows
        // rank 4.
        View fourth = list.getChildAt(1);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("剑侠传说", ((TextView) fourth.findViewById(R.id.tv_title)).getText().toString());

        // 16 apps in pages of 10: header + 7 + 6 + footer once the second page is in
        Loopers.idleUntil(() -> list.getAdapter().getItemCount() == 15);
        // With the header at position 0 and the footer at 14, position 13 is the last app row.
        // Scrolling there binds the end of the list.
        list.scrollToPosition(13);
        Loopers.idleUntil(() -> Views.texts(list).contains("同城生活"));
        TextView last = Views.withText(list, "同城生活");
        // Goes two parents up from the title to the row view that holds tv_rank.
        View row = (View) last.getParent().getParent();
        assertEquals("15", ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
        // the last page ends the paging
        assertTrue(activity.findViewById(R.id.footer_no_more).isShown());
    }
}
