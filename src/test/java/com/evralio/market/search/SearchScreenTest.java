/*
 * Robolectric tests that drive SearchActivity only through its views and check what the user would
 * see. open builds the activity from createIntent with an optional hint and fills the three
 * fields, so it must run before any helper; search types a word, clicks the search menu and waits
 * for result rows. texts and row read only the rows the RecyclerViewP has laid out, while
 * contentCount asks its adapter, which also counts rows off screen. The expected words and counts
 * are what StubServer answers. SearchHistoryManager is used directly to seed and check history,
 * which a new instance reads back.
 */
package com.evralio.market.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.config.AppConstants;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.search.cache.HotWordsCache;
import com.evralio.market.search.cache.SearchCacheJsonCodec;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchHistoryItem;
import com.evralio.market.search.view.activity.SearchActivity;
import com.evralio.market.storage.ApiConfig;
import com.yyp.market.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    /**
     * Set by open and read by every helper below; each test starts with a fresh activity.
     */
    private SearchActivity activity;
    private RecyclerViewP list;
    private EditText box;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; failedSearchShowsRetryAndRetryLoadsTheResults calls it again
        // after changing http.proxyPort, and its retry then expects results from the server.
        StubServer.start();
    }

    /** A bound click re-enables ButterKnife's (static) debounce by a main-looper post: let it run. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * createIntent needs a Context, so a plain Activity set up by Robolectric supplies one. The
     * wait ends only once the first hot words are in the grid, so every test starts after the
     * start screen has loaded.
     */
    private void open(String hint) throws Exception {
        Intent intent = SearchActivity.createIntent(Robolectric.setupActivity(Activity.class), hint);
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = (RecyclerViewP) activity.findViewById(R.id.rv_search_result);
        box = (EditText) activity.findViewById(R.id.search_edittext);
        Loopers.idleUntil(() -> !hotWords().isEmpty());
    }

    /**
     * The grid is looked up inside the result list, and while it is not laid out the lookup gives
     * null; the loop then yields an empty list, which is what open waits past.
     */
    private List<String> hotWords() {
        List<String> words = new ArrayList<>();
        ViewGroup grid = (ViewGroup) list.findViewById(R.id.search_recommendation_content);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            words.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return words;
    }

    private void search(String word) throws Exception {
        box.setText(word);
        activity.findViewById(R.id.menu_search).performClick();
        waitForResults();
    }

    private void waitForResults() throws Exception {
        View progress = activity.findViewById(R.id.rl_progress);
        // At least one titled row is needed, so a search that showed no rows would never end this
        // wait; the no-match case still ends because the recommended apps fill tv_title rows too.
        Loopers.idleUntil(() -> !progress.isShown() && !texts(R.id.tv_title).isEmpty());
    }

    /** Texts of the views with this id in the rows now laid out. */
    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            // Rows reused by the list can hold hidden views of another row type, so only shown
            // views count.
            if (view != null && view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Unlike texts, this matches hidden views too and needs the exact text; it fails the test by
     * throwing when no laid-out row matches.
     */
    private View row(int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Counts what the adapter holds, headers and footers excluded, so rows scrolled off screen are
     * included.
     */
    private int contentCount() {
        return ((RecyclerViewP.HeaderFooterItemAdapter) list.getAdapter()).getContentItemCount();
    }

    @Test
    public void startScreenShowsHotWordsAndHistoryNewestFirst() throws Exception {
        // The second argument orders the history: the item recorded with 2000 is listed before the
        // one with 1000.
        SearchHistoryManager history = new SearchHistoryManager();
        history.recordSearch(new SearchHistoryItem("赛车", 1000));
        history.recordSearch(new SearchHistoryItem("钢铁 坦克", 2000));
        open(null);
        Loopers.idleUntil(() -> !texts(R.id.history_item).isEmpty());

        // The eight hot words in the server's order; 赛车 is also a history word but appears in both
        // places.
        assertEquals(Arrays.asList("星际战场", "消除", "聊天星球", "赛车", "壁纸", "清理", "视频", "单机"), hotWords());
        assertEquals(Arrays.asList("钢铁 坦克", "赛车"), texts(R.id.history_item));
        assertTrue(activity.findViewById(R.id.rl_clear_history_area).isShown());

        // typing a letter and deleting it, twice, brings the history back once
        box.setText("a");
        box.setText("");
        box.setText("a");
        box.setText("");
        // Two seconds of wall time let any delayed updates from the four edits run before checking
        // that the history shows each word once.
        long end = System.currentTimeMillis() + 2000;
        Loopers.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList("钢铁 坦克", "赛车"), texts(R.id.history_item));
    }

    @Test
    public void typingShowsSuggestions() throws Exception {
        open(null);
        // Both suggestions contain 单: one matches a title, the other is a tag or hot word.
        box.setText("单");
        Loopers.idleUntil(() -> !texts(R.id.tv_suggestion).isEmpty());
        assertEquals(Arrays.asList("单词口袋", "单机"), texts(R.id.tv_suggestion));
    }

    @Test
    public void searchListsMatchesAndNextPageAppends() throws Exception {
        open(null);
        // This word matches more than one page: ten rows come first and three more on the next
        // page.
        search("，");
        assertEquals(10, contentCount());
        assertEquals("聊天星球", texts(R.id.tv_title).get(0));

        // Scrolling to the last row of the first page makes the list load the next page; scrolling
        // again lays out the appended rows so their titles can be read.
        list.scrollToPosition(9);
        Loopers.idleUntil(() -> contentCount() == 13);
        list.scrollToPosition(12);
        Loopers.idleUntil(() -> texts(R.id.tv_title).contains("数独挑战"));
    }

    @Test
    public void wordWithNoMatchShowsRecommendedApps() throws Exception {
        open(null);
        search("无此应用");
        // The first child is the no-match message, placed ahead of the recommended apps; five
        // recommended apps fill the content rows.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("没有找到相关应用"));
        assertEquals(Arrays.asList("星际战场", "聊天星球", "消除乐园"), texts(R.id.tv_title).subList(0, 3));
        assertEquals(5, contentCount());
    }

    @Test
    public void searchesGoToHistoryAndCanBeDeletedOneOrAll() throws Exception {
        open(null);
        search("赛车");
        search("单机");
        // An empty box brings the history back, newest search first.
        box.setText("");
        Loopers.idleUntil(() -> texts(R.id.history_item).size() == 2);
        assertEquals(Arrays.asList("单机", "赛车"), texts(R.id.history_item));

        // A long click asks for confirmation in a dialog and btn1 confirms; a new
        // SearchHistoryManager then sees one entry, so the deletion is stored, not only hidden.
        row(R.id.history_item, "单机").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        Loopers.idleUntil(() -> texts(R.id.history_item).size() == 1);
        assertEquals(Arrays.asList("赛车"), texts(R.id.history_item));
        assertEquals(1, new SearchHistoryManager().getSearchHistory().size());

        // Clearing all goes through the same kind of confirm dialog.
        activity.findViewById(R.id.rl_clear_history_area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        Loopers.idleUntil(() -> texts(R.id.history_item).isEmpty());
        assertTrue(new SearchHistoryManager().getSearchHistory().isEmpty());
    }

    @Test
    public void emptyBoxSearchesTheHint() throws Exception {
        // With an empty box the hint is copied into it and searched, so the first result is the 赛车
        // app.
        open("赛车");
        activity.findViewById(R.id.menu_search).performClick();
        waitForResults();
        assertEquals("赛车", box.getText().toString());
        assertEquals("极速赛车", texts(R.id.tv_title).get(0));
    }

    @Test
    public void resultRowOpensDetail() throws Exception {
        open(null);
        search("单机");
        row(R.id.tv_title, "消除乐园").performClick();
        // The detail screen gets the app id as the "_id" extra; -1 as the default makes a missing
        // extra fail the check.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(21, started.getIntExtra("_id", -1));
    }

    @Test
    public void hotWordsComeFromTheCacheForAnHourThenFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HotSearchResult cached = new HotSearchResult();
        cached.hotWords = new ArrayList<>(Arrays.asList("缓存词"));
        // The cache is written to hot_recommend_search in the cache dir and may land later, so the
        // test waits for the file before opening.
        new HotWordsCache(app, new SearchCacheJsonCodec(), new ApiConfig()).saveCache(cached);
        File file = new File(app.getCacheDir(), "hot_recommend_search");
        Loopers.idleUntil(file::exists);
        open(null);
        assertEquals(Arrays.asList("缓存词"), hotWords());

        // Backdating the last cache update by 61 minutes puts it just past the hour, so the next
        // open ignores the cache and shows the server's eight words.
        app.getSharedPreferences(AppConstants.packageName + ".CACHES", Context.MODE_PRIVATE).edit()
                .putLong("last_cache_update", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        // A separate entry in the cache dir must still exist after the refresh, so rewriting the
        // hot words file leaves other entries in place.
        File other = new File(app.getCacheDir(), "image_cache");
        assertTrue(other.mkdir());
        open(null);
        assertEquals(8, hotWords().size());
        // The cache file is rewritten after the server answer, so the test waits until it no
        // longer holds the cached word.
        Loopers.idleUntil(() -> !String.valueOf(new ApiConfig().readString(file)).contains("缓存词"));
        assertTrue(other.exists());
    }

    @Test
    public void historyKeepsTheTenNewestWords() {
        SearchHistoryManager history = new SearchHistoryManager();
        for (int i = 1; i <= 11; i++) {
            history.recordSearch(new SearchHistoryItem("w" + i, i));
        }
        // Recording w5 again moves it to the front instead of adding a copy; the ten kept are w5,
        // w11 down to w6, then w4 to w2, so the oldest word, w1, is gone.
        history.recordSearch(new SearchHistoryItem("w5", 12));
        List<String> words = history.getSearchHistory();
        assertEquals(10, words.size());
        assertEquals(Arrays.asList("w5", "w11", "w10"), words.subList(0, 3));
        assertFalse(words.contains("w1"));
    }

    @Test
    public void failedSearchShowsRetryAndRetryLoadsTheResults() throws Exception {
        open(null);
        // While this property is set, the search request fails: the retry view shows and no rows
        // are added.
        System.setProperty("http.proxyPort", "1");
        try {
            box.setText("单机");
            activity.findViewById(R.id.menu_search).performClick();
            Loopers.idleUntil(() -> activity.findViewById(R.id.rl_retry).isShown());
            assertEquals(0, contentCount());
        } finally {
            StubServer.start();
        }
        activity.findViewById(R.id.btn_retry).performClick();
        // Retrying the same word after the server is back fills seven rows for 单机 and hides the
        // retry view.
        Loopers.idleUntil(() -> contentCount() == 7);
        assertFalse(activity.findViewById(R.id.rl_retry).isShown());
    }

    @Test
    public void blankInputIsNotSearched() throws Exception {
        open(null);
        // Blank input shows a toast, empties the box and leaves the start screen as it was: eight
        // hot words, no result rows and nothing added to history.
        box.setText("  ");
        activity.findViewById(R.id.menu_search).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertEquals("", box.getText().toString());
        Loopers.idleUntil(() -> !activity.findViewById(R.id.rl_progress).isShown());
        assertEquals(8, hotWords().size());
        assertTrue(texts(R.id.tv_title).isEmpty());
        assertTrue(new SearchHistoryManager().getSearchHistory().isEmpty());
    }
}
