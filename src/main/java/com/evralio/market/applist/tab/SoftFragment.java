/*
 * Shows the soft_choice app list with a header of four fixed image slots filled from the feed's
 * banners. createHeaderView builds the header hidden, createSpecialCall asks for the "list_soft"
 * feed, and showBanners fills the slots. showBanners also wires each slot's click to open its
 * banner and report a soft_grid statistic, then shows the header. The PushState from
 * createCacheKeyProvider supplies the event names.
 */
package com.evralio.market.applist.tab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.evralio.framework.http.SpecialCall;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.SpecialListFragment;
import com.evralio.market.applist.subject.TopicRouter;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.PushState;
import com.evralio.market.util.ListUtils;
import com.evralio.market.mode.App;
import com.evralio.market.mode.Banner;
import com.evralio.market.mode.Topic;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.List;

public class SoftFragment extends SpecialListFragment {
    protected String indexType = "list_soft";
    /**
     * Four slots, sv1 to sv4, in display order; null until createHeaderView runs.
     */
    private ImageView[] softIcons;
    private View softHead;

    @Override
    public String getTitle() {
        return "soft_choice";
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        softHead = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.soft_head, parent, false);
        softIcons = new ImageView[4];
        softIcons[0] = (ImageView) softHead.findViewById(R.id.sv1);
        softIcons[1] = (ImageView) softHead.findViewById(R.id.sv2);
        softIcons[2] = (ImageView) softHead.findViewById(R.id.sv3);
        softIcons[3] = (ImageView) softHead.findViewById(R.id.sv4);
        // Hidden until showBanners fills at least one slot.
        softHead.setVisibility(View.GONE);
        return softHead;
    }

    @Override
    protected SpecialCall<App, Banner, Topic> createSpecialCall() {
        return HttpClient.get().getIndexList(indexType);
    }

    @Override
    protected void showBanners(List<Banner> banners) {
        if (!isAdded()) {
            return;
        }
        // Nothing happens for an empty batch or before the header exists, so the header stays
        // hidden.
        if (ListUtils.isEmpty(banners) || softIcons == null || softIcons.length == 0) {
            return;
        }
        // Fills min(count, 4) slots: six banners fill all four, while two fill sv1 and sv2 and
        // leave sv3 and sv4 as they were.
        int count = Math.min(banners.size(), softIcons.length);
        for (int i = 0; i < count; i++) {
            final Banner banner = banners.get(i);
            // Copied to a final local so each click listener reports its own slot index.
            final int index = i;
            softIcons[i].setImageURI(UriUtil.parseUriOrNull(banner.getImg_url()));
            softIcons[i].setClickable(true);
            softIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicRouter.open(getActivity(), banner);
                    // The reported item_position is the slot index, starting at 0.
                    if (cacheKeys != null && cacheKeys.getUpdateEvent() != null)
                        StatisticReporter.sendPushEvent(PushEvent.buildEvent(
                                cacheKeys.getUpdateEvent(), "item_position",
                                String.valueOf(index)));
                }
            });
        }
        softHead.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showHasMore() {

    }

    @Override
    protected void showNoMore() {

    }

    @Override
    public PushState createCacheKeyProvider() {
        // Created once and cached in the inherited cacheKeys field; its update event is the one
        // the slot clicks report.
        if (cacheKeys == null) {
            cacheKeys = new PushState();
            cacheKeys.setTitle("soft_f");
            cacheKeys.setPackageName("soft_data");
            cacheKeys.setIconUrl("soft_time");

            cacheKeys.setDownloadEvent(PushEvent.buildEvent("soft_list_download_"));
            cacheKeys.setInstallEvent(PushEvent.buildEvent("soft_list_click"));

            cacheKeys.setUpdateEvent(PushEvent.buildEvent("soft_grid"));
        }
        return cacheKeys;
    }
}
