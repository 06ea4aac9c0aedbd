package com.evralio.market.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yyp.market.R;

/**
 * 页面中的Fragment基类：加载中、加载失败（可重试）的状态，列表底部的加载状态
 */
public abstract class BaseFragment extends Fragment {

    protected String supportTag;

    protected String logTag = getClass().getSimpleName();

    private View loadingView;
    private View errorView;
    private View footLoading;
    private View footRetry;
    private View footNoMore;

    public abstract void restoreTag(String tag);

    public abstract String getSupportTag();

    public abstract void loadData();

    /**
     * 统计用的页面名称
     */
    public String getTitle() {
        return null;
    }

    public boolean isActivityNull() {
        return getActivity() == null;
    }

    /**
     * 布局中包含layout/loading_views
     */
    protected void bindLoadingViews(View content) {
        loadingView = content.findViewById(R.id.rl_loading);
        errorView = content.findViewById(R.id.rl_error);
    }

    /**
     * 0、3 显示内容，1 加载中，2 加载失败
     */
    protected void setLoadingState(int state) {
        if (loadingView != null) {
            loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRetryListener(View.OnClickListener listener) {
        if (errorView != null) {
            errorView.findViewById(R.id.btn_error_retry).setOnClickListener(listener);
        }
    }

    /**
     * 列表底部：加载中、加载失败点击重试、没有更多
     */
    protected View createFootView(ViewGroup parent, View.OnClickListener retryListener) {
        View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer, parent, false);
        footLoading = footView.findViewById(R.id.footer_loading);
        footRetry = footView.findViewById(R.id.footer_retry);
        footNoMore = footView.findViewById(R.id.footer_no_more);
        footRetry.setOnClickListener(retryListener);
        return footView;
    }

    /**
     * 0 隐藏，1 加载中，2 加载失败，3 没有更多
     */
    protected void setFootState(int state) {
        if (footLoading != null) {
            footLoading.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            footRetry.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
            footNoMore.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        }
    }
}
