/*
 * Shows the recommended app list with a header that holds a sliding banner carousel and its
 * indicator dots. The base list fragment drives the flow: createHeaderView builds the header,
 * createSpecialCall supplies the request for the "list_index" feed, and showBanners receives the
 * banners. showBanners builds the pager adapter on the first non-empty batch and only swaps
 * contents on later ones. A scroll listener posts a TopEvent on the default EventBus whenever the
 * list reaches or leaves its top. Auto-scrolling is started in onResume and stopped in onPause,
 * and the lazily built PushState supplies the statistic event reported on banner clicks.
 */
package com.evralio.market.applist.recommend;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evralio.framework.http.SpecialCall;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.SpecialListFragment;
import com.evralio.market.applist.event.TopEvent;
import com.evralio.market.applist.subject.TopicRouter;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.PushState;
import com.evralio.market.custonview.AutoScrollViewPager;
import com.evralio.market.custonview.ImagePagerAdapter;
import com.evralio.market.custonview.IndicatorListener;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.ListUtils;
import com.evralio.market.mode.App;
import com.evralio.market.mode.Banner;
import com.evralio.market.mode.Topic;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.nineoldandroids.view.ViewHelper;
import com.yyp.market.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐
 */
public class RecommendFragment extends SpecialListFragment {
    /**
     * Banners currently shown; created on the first showBanners call and refilled only when size
     * or topic ids change.
     */
    private List<Banner> banners;
    private ImagePagerAdapter bannerAdapter;
    protected View bannerContainer;
    protected AutoScrollViewPager bannerPager;
    protected RadioGroup indicatorGroup;
    /**
     * Feed type passed to getIndexList in createSpecialCall.
     */
    protected String indexType = "list_index";

    public static RecommendFragment newInstance() {
        final RecommendFragment fragment = new RecommendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // attachToRoot is false, so the header is only returned here, not added to parent.
        View headerView = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.recommend_head, parent, false);
        bannerContainer = headerView.findViewById(R.id.rl_banner);
        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.view_pager);
        indicatorGroup = (RadioGroup) headerView.findViewById(R.id.indicator);
        // Pages are drawn in reverse order with ScaleTransformer shrinking the side pages, and the
        // 15dp margin is converted to pixels before use.
        bannerPager.setPageTransformer(true, new ScaleTransformer());
        bannerPager.setPageMargin(DensityUtils.dip2px(AppPrefs.getAppContext(), 15f));
        return headerView;
    }

    /**
     * Scales pages that are off center down to 0.86 and pivots them toward the centered page, so
     * neighbours shrink inward rather than away from it.
     */
    private static class ScaleTransformer implements ViewPager.PageTransformer {
        private float scale = 0.86f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            // 使用前先置为默认的值
            ViewHelper.setPivotY(view, pageHeight / 2);
            ViewHelper.setPivotX(view, pageWidth / 2);
            // 边缘处理
            if (position < -1) {
                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
                ViewHelper.setPivotX(view, pageWidth);
                ViewHelper.setPivotY(view, pageHeight / 2);

            } else if (position <= 1) {
                if (position < 0) { // 从center->left 缩小
                    // Linear from 1 at position 0 to 0.86 at -1; at -0.5 the factor is
                    // 0.5*0.14+0.86=0.93 and pivotX is 0.75 of the width.
                    float scaleFactor = (1 + position) * (1 - scale) + scale;
                    ViewHelper.setScaleX(view, scaleFactor);
                    ViewHelper.setScaleY(view, scaleFactor);
                    ViewHelper.setPivotX(view, pageWidth * ((-position) * 0.5f + 0.5f));
                } else {    // 从right->center 增大
                    // Mirror of the left case: at 0.5 the factor is 0.93 and pivotX is 0.25 of the
                    // width; at 0 the page is full size with a centered pivot.
                    float scaleFactor = (1 - position) * (1 - scale) + scale;
                    ViewHelper.setScaleX(view, scaleFactor);
                    ViewHelper.setScaleY(view, scaleFactor);
                    ViewHelper.setPivotX(view, pageWidth * ((1 - position) * 0.5f));
                }

            } else { // 仅仅右侧大于1 的
                // Page fully off to the right: minimum scale, with the pivot on its left edge.
                ViewHelper.setPivotX(view, 0);
                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        recyclerView.setScrollListener(new RecyclerViewP.ScrollListener() {
            private TopEvent topEvent;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the first visible child matters: the list counts as at top when adapter
                // position 0 is visible and its top is not above the list's top less its padding.
                View topView =  recyclerView.getLayoutManager().getChildAt(0);
                if(recyclerView.getLayoutManager().getPosition(topView) == 0){ //ture表示RecyclerView滑到顶部
                    boolean isTop  = topView.getTop() >= recyclerView.getTop() - recyclerView.getPaddingTop();
                    // The first scroll that shows position 0 always posts once, creating the
                    // single TopEvent reused for every later post.
                    if(topEvent == null){
                        topEvent = new TopEvent();
                        setTopState(isTop);
                    }
                    // True when the stored state differs from the new one, so events are posted
                    // only on changes between top and not top.
                    if( topEvent.isTop == (isTop?false:true)){
                        setTopState(isTop);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            // Mutates and reposts the same TopEvent object, so subscribers see its latest value.
            private void setTopState(boolean isTop) {
                topEvent.isTop = isTop;
                EventBus.getDefault().post(topEvent);
            }
        });
    }

    @Override
    protected SpecialCall<App, Banner, Topic> createSpecialCall() {
        return HttpClient.get().getIndexList(indexType);
    }

    @Override
    protected void showHasMore() {
    }

    @Override
    protected void showNoMore() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll only starts for a visible pager with more than one child page that is not
        // already scrolling, so resuming does not restart a running or single-page carousel.
        if (bannerPager != null && bannerPager.getVisibility() == View.VISIBLE && bannerPager.getChildCount() > 1 && !bannerPager.isCurrentAutoScroll()) {
            bannerPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel while paused; onResume starts it again.
        if (bannerPager != null && bannerPager.getVisibility() == View.VISIBLE)
            bannerPager.stopAutoScroll();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public PushState createCacheKeyProvider() {
        // Built once and kept in the inherited cacheKeys field, so later calls and the banner
        // click listener share the same PushState.
        if (cacheKeys == null) {
            cacheKeys = new PushState();
            cacheKeys.setTitle("recommend_f");
            cacheKeys.setPackageName("recommend_data");
            cacheKeys.setIconUrl("recommend_time");

            cacheKeys.setDownloadEvent(PushEvent.buildEvent("main_list_download"));
            cacheKeys.setInstallEvent(PushEvent.buildEvent("main_list_click"));
            cacheKeys.setOpenEvent(PushEvent.buildEvent("main_topic"));

            // The update event doubles as the banner-click statistic in showBanners.
            cacheKeys.setUpdateEvent(PushEvent.buildEvent("main_banner"));
        }
        return cacheKeys;
    }

    @Override
    protected void showBanners(List<Banner> newBanners) {
        // Results arriving after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        if (banners == null) {
            banners = new ArrayList<Banner>();
        }
        // An empty batch hides the header only when no banners were ever shown; otherwise the
        // previous banners stay.
        if (ListUtils.isEmpty(newBanners)) {
            if (banners.isEmpty()) {
                bannerContainer.setVisibility(View.GONE);
            }
            return;
        }
        // The header views are null until createHeaderView runs.
        if (bannerPager == null || indicatorGroup == null || bannerContainer == null) {
            return;
        }
        // First non-empty batch: build the pager, listener and dots here; every later batch takes
        // the else branch.
        if (banners.isEmpty()) {
            banners.addAll(newBanners);
            int bannerSize = banners.size();
            if (bannerSize > 0) {
                // The adapter, click listener and 6000 interval are set up only once.
                if (bannerAdapter == null) {
                    bannerAdapter = new ImagePagerAdapter(AppPrefs.getAppContext(), banners);
                    bannerAdapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClicked(Banner banner, String tag, int position) {
                            // Opens the banner's target and, when an update event is configured,
                            // reports it with the clicked position as item_position.
                            TopicRouter.open(getActivity(), banner);
                            if (cacheKeys != null && cacheKeys.getUpdateEvent() != null)
                                StatisticReporter.sendPushEvent(PushEvent.buildEvent(
                                        cacheKeys.getUpdateEvent(), "item_position",
                                        String.valueOf(position)));
                        }
                    });
                    bannerPager.setInterval(6000);
                }
                bannerAdapter.resetSize();
                bannerAdapter.setTag(createCacheKeyProvider().getDescription());
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setOffscreenPageLimit(3);
                // The listener receives the banner count and the dot group and keeps the dots in
                // step with page changes.
                bannerPager.setOnPageChangeListener(new IndicatorListener(bannerSize, indicatorGroup));
                indicatorGroup.removeAllViews();
                // Dots are added only for two or more banners; their ids start at 1, so three
                // banners give ids 1, 2 and 3.
                for (int i = 0; i < bannerSize && bannerSize > 1; i++) {
                    final View indicator = View.inflate(AppPrefs.getAppContext(), R.layout.indicator, null);
                    indicator.setId(i + 1);
                    final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) getResources().getDimension(R.dimen.default_4dp);
                    indicator.setClickable(false);
                    indicatorGroup.addView(indicator, params);
                }
                if (bannerSize > 1) {
                    // Starts at a multiple of the count, e.g. 30000 for three banners; a single
                    // banner gets neither this jump nor auto-scroll.
                    bannerPager.setCurrentItem(bannerSize * 10000);
                    bannerPager.startAutoScroll();
                }
                bannerContainer.setVisibility(View.VISIBLE);
                bannerPager.setVisibility(View.VISIBLE);
                indicatorGroup.setVisibility(View.VISIBLE);
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        } else {
            // Contents are replaced only when the size or any topic id differs; either way the
            // pager is laid out again and auto-scroll restarts.
            if (isBannersChanged(newBanners, banners)) {
                banners.clear();
                banners.addAll(newBanners);
                if (bannerAdapter != null) {
                    bannerAdapter.resetSize();
                    bannerAdapter.notifyDataSetChanged();
                }
            }
            bannerPager.requestLayout();
            bannerPager.startAutoScroll();
        }
    }

    /**
     * Null lists or different sizes count as changed; otherwise topic ids are compared position by
     * position, so the same ids in the same order count as unchanged even if other fields differ.
     */
    private boolean isBannersChanged(List<Banner> newBanners, List<Banner> oldBanners) {
        if (newBanners == null || oldBanners == null || newBanners.size() != oldBanners.size())
            return true;
        for (int i = 0; i < newBanners.size(); i++) {
            Banner newBanner = newBanners.get(i);
            Banner oldBanner = oldBanners.get(i);
            if (newBanner.getTopicId() != oldBanner.getTopicId())
                return true;
        }
        return false;
    }
}
