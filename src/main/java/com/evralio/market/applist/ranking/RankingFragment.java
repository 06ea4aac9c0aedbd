/*
 * Four ranking tabs. Each is described by parallel arrays: a list type key, a header icon
 * drawable, a header background drawable and a statistic event name. buildFragments pairs the
 * entries at each index into one RankingListFragment. The tab titles come from a string-array
 * resource and pair with the fragments by index.
 */
package com.evralio.market.applist.ranking;

import com.evralio.market.base.BaseFragment;
import com.yyp.market.R;

import java.util.ArrayList;

public class RankingFragment extends AbstractRankingTabFragment {

    @Override
    protected String[] getTitles() {
        // Entry i titles the fragment built from the entries at index i of the arrays below.
        return getResources().getStringArray(R.array.title_ranking);
    }

    @Override
    protected String[] getTypeKeys() {
        // Sent as the list type to the server, and also used to pick ranking event ids in
        // RankingListFragment.
        return new String[]{"list_top", "list_hot_search", "list_danji", "list_fast_up"};
    }

    protected int[] getBgResources() {
        return new int[]{R.drawable.ranking_bg_star, R.drawable.ranking_bg_hotsearch, R.drawable.ranking_bg_single, R.drawable.ranking_bg_soar};
    }

    protected int[] getIconResources() {
        return new int[]{R.drawable.ranking_name_star, R.drawable.ranking_name_hotsearch, R.drawable.ranking_name_single, R.drawable.ranking_name_soar};
    }

    /**
     * Returned by each RankingListFragment as its title, so the tab handler reports this name on
     * load.
     */
    protected String[] getTypeEvents() {
        return new String[]{"ranking_mingxing", "ranking_resou", "ranking_danji", "ranking_biaosheng"};
    }

    @Override
    protected void buildFragments() {
        String[] typeKeys = getTypeKeys();
        int[] iconResIds = getIconResources();
        int[] bgResIds = getBgResources();
        String[] typeEvents = getTypeEvents();
        rankList = new ArrayList<BaseFragment>();
        // The tab count is the shortest of the key, icon and background arrays: 4, 4 and 4 give 4
        // tabs. typeEvents is not part of the min, so it needs at least that many entries or the
        // loop throws.
        int size = Math.min(bgResIds.length, Math.min(typeKeys.length, iconResIds.length));
        for(int i = 0; i < size; i++) {
            // Tab i's arguments come from index i of all four arrays.
            RankingListFragment fragment = RankingListFragment.newInstance(typeKeys[i], iconResIds[i], bgResIds[i], typeEvents[i]);
            rankList.add(fragment);
        }
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
    }

    @Override
    protected void onTabClicked(int position, String title) {
        super.onTabClicked(position, title);
    }
}
