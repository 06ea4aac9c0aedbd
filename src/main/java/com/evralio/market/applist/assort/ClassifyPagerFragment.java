/*
 * Shows a tabbed pager for one category: an "all" tab for the whole category, then one tab per tag
 * string from the arguments. Each page is a TagAppListFragment. The arguments are read in
 * onActivityCreated. Tabs are built only when tags is not empty and both classtype and categoryid
 * are present; otherwise the pager stays empty. Selecting a page, including the first one chosen
 * from categorytag, posts a delayed message to PageSwitchHandler, which calls loadData on that
 * page's fragment 300 ms later.
 */
package com.evralio.market.applist.assort;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.market.applist.adapter.TabsPagerAdapter;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.custonview.PagerSlidingTabStripNative;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.ui.WeakBaseHandler;
import com.yyp.market.R;

import java.util.ArrayList;

public class ClassifyPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private String[] tags;
    private String classType;
    private String categoryId;
    private String categoryTag;
    protected ViewPager viewPager;
    protected PagerSlidingTabStripNative tabStrip;
    protected PagerAdapter pagerAdapter;
    protected ArrayList<BaseFragment> fragments;
    /**
     * The message's what value carries the page position to PageSwitchHandler.
     */
    private Handler pageHandler = new PageSwitchHandler(this);

    public ClassifyPagerFragment() {
    }

    public static ClassifyPagerFragment newInstance() {
        return new ClassifyPagerFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_view_page, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bundle is the intent extras that ClassifyListActivity passes on.
        tags = getArguments().getStringArray("tags");
        classType = getArguments().getString("classtype");
        categoryId = getArguments().getString("categoryid");
        categoryTag = getArguments().getString("categorytag");
        setupPages();
    }

    private void setupPages() {
        if (tags != null && tags.length > 0 && !TextUtils.isEmpty(classType) && !TextUtils.isEmpty(categoryId)) {
            // One extra slot for the "all" tab: three tags give four titles, with the tags at
            // indexes 1 to 3.
            int tabSize = tags.length + 1;
            String[] titles = new String[tabSize];
            titles[0] = getString(R.string.classfy_all);
            for (int i = 0; i < tags.length; i++) {
                titles[i + 1] = tags[i];
            }
            TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), titles);
            fragments = new ArrayList<>();
            // The first page lists the whole category, the others one tag each
            for (int i = 0; i < tabSize; i++) {
                // Page 0 passes categoryId as its tag. TagAppListFragment sees tag equal to
                // category and requests the whole category.
                fragments.add(TagAppListFragment.newInstance((i == 0 ? categoryId : titles[i]), categoryId, classType));
            }
            adapter.setFragments(fragments);
            setAdapter(adapter);
            // Runs after the adapter is set, so setCurrentItem has pages to move to.
            int position = findTagPosition(categoryTag);
            viewPager.setCurrentItem(position);
            // Keeps every page alive offscreen, so switching tabs does not rebuild them.
            setPageLimit(fragments.size());
            // Called directly so the page shown first also loads its data.
            onPageSelected(position);
        }
    }

    /**
     * Returns the tab index for a tag, shifted by one for the "all" tab. With tags [a, b], "b"
     * gives 2; an empty or unknown tag gives 0.
     */
    private int findTagPosition(String categoryTag) {
        if (!TextUtils.isEmpty(categoryTag)) {
            for (int i = 0; i < tags.length; i++) {
                if (categoryTag.equals(tags[i])) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStripNative) view.findViewById(R.id.tabs);
        // Page changes reach onPageSelected through the tab strip.
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setIndicatorColorResource(R.color.colorMain);
        tabStrip.setShouldExpand(false);
        tabStrip.setFixedIndicatorWidth(true);
        tabStrip.setTabPaddingLeftRight(DensityUtils.dip2px(AppPrefs.getAppContext(), 20.0F));
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        // Before bindViews has run, the adapter is only stored.
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view is no longer referenced.
        viewPager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The load runs only when the delayed message fires, so quick swipes queue one load per
        // page selected.
        pageHandler.sendEmptyMessageDelayed(position, 300);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void restoreTag(String tag) {
        supportTag = tag;
    }

    @Override
    public void loadData() {

    }

    @Override
    public String getSupportTag() {
        // Falls back to the class name when no tag was restored.
        return supportTag == null ? getClass().getName().toString() : supportTag;
    }

    public void setPageLimit(int limit) {
        // A limit of 1 or less is left to the ViewPager default.
        if (limit > 1) {
            viewPager.setOffscreenPageLimit(limit);
        }
    }

    public static class PageSwitchHandler extends WeakBaseHandler<ClassifyPagerFragment> {

        public PageSwitchHandler(ClassifyPagerFragment realInstance) {
            super(realInstance);
        }

        @Override
        public void dispatchMessage(Message msg, ClassifyPagerFragment instance) {
            // The selected position indexes fragments, which setupPages built in tab order.
            int pos = msg.what;
            BaseFragment fragment = instance.fragments.get(pos);
            fragment.loadData();
        }
    }
}
