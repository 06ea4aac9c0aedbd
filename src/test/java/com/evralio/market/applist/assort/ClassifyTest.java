/*
 * Drives the categories page of the games tab in MainActivity against the stub server, then
 * follows a tag into ClassifyListActivity. setUp presets the network type through Downloads and
 * sets the must_app_shown preference to true before any activity is built. The tall w360dp-h2400dp
 * screen lets long lists lay out far enough that the tests read their texts without scrolling.
 * Each test waits with Loopers.idleUntil after every step that loads data, because responses come
 * back on the main looper.
 */
package com.evralio.market.applist.assort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.Views;
import com.evralio.market.applist.home.GameTabFragment;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ClassifyTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("must_app_shown", true).commit();
    }

    @Test
    public void categoriesShowTheirTagsAndATagOpensItsAppList() throws Exception {
        MainActivity activity = openGameCategories();
        // the game categories, each with the tags of its apps
        Loopers.idleUntil(() -> Views.withText(activity.getWindow().getDecorView(), "休闲益智") != null
                && Views.withText(activity.getWindow().getDecorView(), "益智") != null);
        // Goes two parents up from the category title to reach its row. Reading tags only inside
        // that row keeps other categories' tags from satisfying the check.
        ViewGroup row = (ViewGroup) Views.withText(activity.getWindow().getDecorView(), "休闲益智").getParent().getParent();
        // The row's texts serve as the failure message, so a failing run shows which tags were
        // actually found.
        assertTrue(Views.texts(row).toString(), Views.texts(row).containsAll(Arrays.asList("消除", "休闲", "单机", "益智")));

        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the application's shadow.
        Views.withText(row, "休闲").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassifyListActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the list screen from the exact intent the tag click produced, so it gets the
        // extras the row set.
        ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) list.findViewById(R.id.viewpager);
        // The tabs are "全部" followed by the category's tags in order. The clicked tag "休闲" is the
        // second tag, so with "全部" in front it sits at index 2, the page the pager opens on.
        assertEquals(Arrays.asList("全部", "消除", "休闲", "单机", "益智"), Views.texts(list.findViewById(R.id.tabs)));
        assertEquals(2, pager.getCurrentItem());
        // the games tagged 休闲
        Loopers.idleUntil(() -> Views.texts(list.getWindow().getDecorView()).containsAll(
                Arrays.asList("消除乐园", "欢乐斗牌", "开心农场主", "数独挑战")));
    }

    @Test
    public void categoriesShowAgainWhenTheirViewIsRebuilt() throws Exception {
        MainActivity activity = openGameCategories();
        Loopers.idleUntil(() -> Views.withText(activity.getWindow().getDecorView(), "休闲益智") != null);
        Fragment categories = null;
        // Searches the child fragments of GameTabFragment for the categories page. If there is
        // more than one ClassifyChildFragment, the last one found is kept.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GameTabFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    categories = page instanceof ClassifyChildFragment ? page : categories;
                }
            }
        }
        // the pager drops the page's view and builds it again, then the tab is selected again
        categories.getFragmentManager().beginTransaction().detach(categories).commitNow();
        categories.getFragmentManager().beginTransaction().attach(categories).commitNow();
        // Switching to "精选" and back to "分类" selects the categories tab again. The wait below
        // passes only if the rebuilt view loads its categories once more.
        Views.withText(activity.getWindow().getDecorView(), "精选").performClick();
        Views.withText(activity.getWindow().getDecorView(), "分类").performClick();
        Loopers.idleUntil(() -> Views.withText(activity.getWindow().getDecorView(), "休闲益智") != null);
    }

    /** A new main screen, on the games tab's categories page. */
    private static MainActivity openGameCategories() throws Exception {
        // Waits for rv_listview before touching the bottom bar, then clicks its third child, the
        // games tab. It clicks "分类" only after that label has appeared. The method returns before
        // the categories have loaded, so each caller waits for its own content.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        Loopers.idleUntil(() -> activity.findViewById(R.id.rv_listview) != null);
        ((ViewGroup) activity.findViewById(R.id.bottom_view)).getChildAt(2).performClick();
        Loopers.idleUntil(() -> Views.withText(activity.getWindow().getDecorView(), "分类") != null);
        Views.withText(activity.getWindow().getDecorView(), "分类").performClick();
        return activity;
    }

    @Test
    public void theCategoryRowOpensAtItsAllTab() throws Exception {
        // These are the extras a category row sends. No tag is chosen, so the pager should open on
        // index 0, "全部".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyListActivity.class)
                .putExtra("categoryid", "2001").putExtra("categoryname", "休闲益智").putExtra("classtype", "18")
                .putExtra("tags", new String[]{"消除", "休闲", "单机", "益智"});
        ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, intent).setup().get();
        assertEquals(0, ((ViewPager) list.findViewById(R.id.viewpager)).getCurrentItem());
        // the category's own games only
        Loopers.idleUntil(() -> Views.texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("消除乐园", "数独挑战")));
        // The first test lists "欢乐斗牌" under the tag "休闲", but it is absent here. So the "全部" tab
        // shows the category's own games rather than every game that carries one of its tags.
        assertFalse(Views.texts(list.getWindow().getDecorView()).contains("欢乐斗牌"));
    }
}
