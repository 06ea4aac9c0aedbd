/*
 * One ranking list, shown as a paged grid loaded by getTuiJianList(typeKey). From each bound page,
 * the first three apps are moved into a header with their icon, name, download count and download
 * button. The rest stay in the grid. The fragment registers as a DataObserver in onActivityCreated
 * and unregisters in onDetach. In between, install, remove, upgrade and download events redraw the
 * header. Type key, header icon, background and event name travel through the arguments bundle
 * written by newInstance and read in onCreate.
 */
package com.evralio.market.applist.ranking;

import android.support.v4.util.Pair;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evralio.framework.http.PageCall;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.bean.PageListResponse;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.PageListFragment;
import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.PushState;
import com.evralio.market.custonview.DownloadStatusProgressView;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.download.Refreshable;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.ListUtils;
import com.evralio.market.util.LogUtil;
import com.evralio.market.util.ViewTagUtils;
import com.evralio.market.mode.App;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.RankingEventIds;
import com.evralio.market.statistic.RankingEventNames;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.List;

public class RankingListFragment extends PageListFragment implements DataObserver {
    private ImageView rankNameView;
    private View headView;
    private View rootView;
    private List<App> apps;
    private DownloadManager downloadManager;
    private AppDataManager dataManager;
    private String typeKey = null;
    private int iconResId;
    private int bgResId;
    private String eventName;
    /**
     * Three header slots; the slot index also selects the entries in RankingEventNames.
     */
    private ImageView[] iconViews = new ImageView[3];
    private TextView[] nameViews = new TextView[3];
    private TextView[] countViews = new TextView[3];
    private DownloadStatusProgressView[] buttons = new DownloadStatusProgressView[3];

    @Override
    public String getTitle() {
        // The event name doubles as the title that the tab handler reports when this page loads.
        return eventName;
    }

    public static RankingListFragment newInstance(String typeKey, int iconResId, int bgresId, String eventName) {

        RankingListFragment fragment = new RankingListFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putString("typekey", typeKey);
        args.putInt("image", iconResId);
        args.putInt("bg", bgresId);
        args.putString("event", eventName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments typeKey stays null and both resource ids stay 0, so refreshHead skips
        // the header image and background.
        if (getArguments() != null) {
            typeKey = getArguments().getString("typekey");
            iconResId = getArguments().getInt("image");
            bgResId = getArguments().getInt("bg");
            eventName = getArguments().getString("event");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pairs with unregisterObserver in onDetach; while registered, onDataChanged can redraw
        // the header.
        AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        headView = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.rank_head, parent, false);
        rootView = headView.findViewById(R.id.rl_root);
        rankNameView = (ImageView) headView.findViewById(R.id.iv_rank_name);
        // Slot 0 uses the views suffixed 2 and slot 1 those suffixed 1, so apps[0] is drawn into
        // the "2" views; slot 2 uses the "3" views.
        iconViews[0] = (ImageView) headView.findViewById(R.id.iv_app_icon2);
        nameViews[0] = (TextView) headView.findViewById(R.id.tv_name2);
        countViews[0] = (TextView) headView.findViewById(R.id.tv_download_count2);
        buttons[0] = (DownloadStatusProgressView) headView.findViewById(R.id.btn2);

        iconViews[1] = (ImageView) headView.findViewById(R.id.iv_app_icon1);
        nameViews[1] = (TextView) headView.findViewById(R.id.tv_name1);
        countViews[1] = (TextView) headView.findViewById(R.id.tv_download_count1);
        buttons[1] = (DownloadStatusProgressView) headView.findViewById(R.id.btn1);

        iconViews[2] = (ImageView) headView.findViewById(R.id.iv_app_icon3);
        nameViews[2] = (TextView) headView.findViewById(R.id.tv_name3);
        countViews[2] = (TextView) headView.findViewById(R.id.tv_download_count3);
        buttons[2] = (DownloadStatusProgressView) headView.findViewById(R.id.btn3);
        // Hidden until refreshHead has apps to show.
        headView.setVisibility(View.GONE);
        return headView;
    }

    @Override
    protected PushState createCacheKeyProvider() {
        if (cacheKeys == null) {
            cacheKeys = new PushState();
            cacheKeys.setSelected(true);
            // Position is set to the header slot count, 3.
            cacheKeys.setPosition(nameViews.length);
            cacheKeys.setDownloadEvent(PushEvent.buildEvent(RankingEventIds.getRankingDownloadEvent(typeKey)));
            cacheKeys.setInstallEvent(PushEvent.buildEvent(RankingEventIds.getRankingClickEvent(typeKey)));
        }
        return cacheKeys;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    private void refreshHead() {
        // apps is null before the first successful bindItems; the null check on headView covers
        // calls that arrive before the header is created.
        if (ListUtils.isEmpty(apps)) {
            if (headView != null) {
                headView.setVisibility(View.GONE);
            }
        } else {
            headView.setVisibility(View.VISIBLE);
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
            }
            if (dataManager == null) {
                dataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
            }
            // bindItems always stores exactly three apps, so i stays within the three-slot arrays.
            int size = apps.size();
            // A resource id of 0 means none was passed, so the layout's default image and
            // background are kept.
            if (iconResId != 0) {
                rankNameView.setImageResource(iconResId);
            }
            if (bgResId != 0) {
                rootView.setBackgroundResource(bgResId);
            }
            for (int i = 0; i < size; i++) {
                final App app = apps.get(i);
                nameViews[i].setText(app.title);
                countViews[i].setText(FileSizeUtils.formatDownloadCount(app.totalDown));
                iconViews[i].setImageURI(UriUtil.parseUriOrNull(app.icon));
                // Built once per slot here, so the click listener reports the event for the slot
                // it belongs to.
                final PushEvent clickEvent = buildClickEvent(i);
                iconViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), DetailActivity.class).putExtra("_id", app.softId));
                        StatisticReporter.sendPushEvent(clickEvent);
                    }
                });
                // The button carries its app, URL, activity and push event as tags.
                buttons[i].setTag(R.id.download_item, app);
                buttons[i].setTag(R.id.download_url, app.url);
                ViewTagUtils.setTag(buttons[i], R.id.hold_activty, getActivity());
                buttons[i].setTag(R.id.push_event, buildDownloadEvent(i));
                downloadManager.bindClickListener(buttons[i]);
                // An existing task takes over the button's display; otherwise the label comes from
                // the app cache.
                DownloadInfo info = downloadManager.getTask(app.url);
                final ImageView iconView = iconViews[i];
                // Run on a download-result click; the app icon is animated to the cart only when
                // the host activity is an AnimatedBaseActivity.
                buttons[i].setTag(R.id.download_result_click, new Refreshable() {
                    @Override
                    public void refresh() {
                        if (getActivity() instanceof AnimatedBaseActivity) {
                            ((AnimatedBaseActivity) getActivity())
                                    .flyToCart(iconView,
                                            app.icon);
                        }
                    }
                });
                if (info != null) {
                    info.registerViews(buttons[i]);
                    info.updateViews(getActivity());
                } else {
                    // Upgrade is checked before installed, so an installed app with an upgrade
                    // shows the upgrade label.
                    if (dataManager.getCache().isUpgradable(app.packageName)){
                        buttons[i].setDownloadText(true, R.string.app_upgrade,R.color.app_update_text_color_bg,R.drawable.app_update_bg,0);
                    }else if(dataManager.getCache().isInstalled(app.packageName)){
                        buttons[i].setDownloadText(true, R.string.app_open,R.color.app_download_text_color_bg,R.drawable.app_download_bg,0);
                    }else{
                            buttons[i].setDownloadText(true,R.string.app_download,R.color.app_download_text_color_bg,R.drawable.app_download_bg,0);
                    }
                }
            }
        }
    }

    @Override
    protected void bindItems(List<App> items) {
        if (!ListUtils.isEmpty(items)) {
            try {
                // the first three apps are shown in the header instead of the list
                apps = new ArrayList<App>(items.subList(0, 3));
                // Removes by equals from the caller's list, so the grid gets what remains: 20
                // items leave 17.
                items.removeAll(apps);
                if (apps == null) {
                    throw new IllegalArgumentException("head size is null "
                            + 3);
                }
                refreshHead();
            } catch (Exception e) {
                LogUtil.error(tag, e.toString());
                if (headView != null) {
                    headView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected boolean isGridLayout() {
        return true;
    }

    @Override
    protected void onFirstPageLoaded() {

    }

    @Override
    protected PageListBean<App> extractPageList(
            PageListResponse<App> response) {
        // A null response gives a null page.
        return response != null ? response.getData() : null;
    }

    @Override
    protected PageCall<App> createPageCall() {
        return HttpClient.get().getTuiJianList(typeKey);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration in onActivityCreated, so no events reach a detached fragment.
        AppDataManager.getInstance(AppPrefs.getAppContext()).unregisterObserver(this);
    }

    @Override
    public void onDataChanged(DataEvent event, Object data) {
        // Pairs are matched on their first element, plain strings on their whole value; any other
        // key is ignored.
        if (data instanceof Pair) {
            Pair pair = (Pair) data;
            if ("pref.app.install".equals(pair.first)
                    || "pref.app.remove".equals(pair.first)
                    || "pref.upgrade.num".equals(pair.first)) {
                refreshHead();
            }
        } else if (data instanceof String) {
            String updateType = (String) data;
            if ("pref.add.new.download".equals(updateType)
                    || "pref.download.load.completed".equals(updateType)) {
                refreshHead();
            }
        }
    }

    public PushEvent buildClickEvent(int position) {
        // The position is a header slot (0 to 2) and indexes the click-event id table; typeKey is
        // attached as "type".
        return PushEvent.buildEvent(RankingEventNames.clickEventIds[position], "type", typeKey);
    }

    public PushEvent buildDownloadEvent(int position) {
        // Same indexing as buildClickEvent, but into the download-event id table.
        return PushEvent.buildEvent(RankingEventNames.downloadEventIds[position], "type", typeKey);
    }
}
